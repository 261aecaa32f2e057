/*
 * Fetches VK users in one users.get call. The ids are joined into a comma list, the photo_200
 * field is requested, and each element of the reply's response array becomes a VKUser. The call
 * runs through the given VKApiManager, which returns the parsed list.
 */
package tools;

import com.vk.api.sdk.VKApiManager;
import com.vk.api.sdk.VKApiResponseParser;
import com.vk.api.sdk.VKMethodCall;
import com.vk.api.sdk.internal.ApiCommand;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the given VK users (names and a 200px photo) through the users.get API method.
 */
public class VKUsersCommand extends ApiCommand<List<? extends VKUser>> {
    /**
     * VKUser reads the photo under this same key, so the requested field and the parsed key cannot
     * drift apart.
     */
    static final String PHOTO_FIELD = "photo_200";

    private final int[] ids;

    public VKUsersCommand(int[] ids) {
        this.ids = ids;
    }

    @Override
    protected List<? extends VKUser> onExecute(VKApiManager manager) throws Exception {
        StringBuilder userIds = new StringBuilder();
        // Ids {1, 22, 3} give "1,22,3". An empty array gives an empty user_ids argument.
        for (int id : ids) {
            if (userIds.length() > 0)
                userIds.append(',');
            userIds.append(id);
        }
        VKMethodCall call = new VKMethodCall.Builder()
                .method("users.get")
                .args("user_ids", userIds.toString())
                .args("fields", PHOTO_FIELD)
                .build();
        return manager.execute(call, new VKApiResponseParser<List<VKUser>>() {
            @Override
            public List<VKUser> parse(String response) throws Exception {
                JSONArray arr = new JSONObject(response).getJSONArray("response");
                List<VKUser> users = new ArrayList<>();
                for (int i = 0; i < arr.length(); i++)
                    users.add(new VKUser(arr.getJSONObject(i)));
                return users;
            }
        });
    }
}
