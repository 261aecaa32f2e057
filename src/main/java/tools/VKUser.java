package tools;

import org.json.JSONObject;

/**
 * One VK user as the users.get method returns it (id, first and last name, photo URL).
 */
public class VKUser {
    private final long id;
    private final String firstName;
    private final String lastName;
    private final String photo;

    /**
     * Missing keys give 0 or an empty string, never null. The photo key must match the field
     * VKUsersCommand requests.
     */
    public VKUser(JSONObject json) {
        id = json.optLong("id", 0);
        firstName = json.optString("first_name", "");
        lastName = json.optString("last_name", "");
        photo = json.optString(VKUsersCommand.PHOTO_FIELD, "");
    }

    public long getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPhoto() {
        return photo;
    }
}
