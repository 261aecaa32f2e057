// Stand-in for the Facebook SDK's com.facebook.GraphRequest (sign-in stand-in): a "me" request is
// answered locally from the account held by the AccessToken, with the fields asked in "fields".
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken token;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** Answers on the main thread, after the caller has returned, as the real request does. */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = token == null ? null : me();
                if (callback != null)
                    callback.onCompleted(me, new GraphResponse());
            }
        });
    }

    private JSONObject me() {
        JSONObject me = new JSONObject();
        String fields = parameters.getString("fields", "id,name");
        try {
            for (String f : fields.split(",")) {
                switch (f.trim()) {
                    case "id":
                        me.put("id", token.userId);
                        break;
                    case "name":
                        me.put("name", token.name);
                        break;
                    case "email":
                        // an account without an e-mail has no "email" field, as with the real Graph API
                        if (token.email != null && !token.email.isEmpty())
                            me.put("email", token.email);
                        break;
                    case "picture":
                        if (token.photoUrl != null && !token.photoUrl.isEmpty())
                            me.put("picture", new JSONObject().put("data", new JSONObject().put("url", token.photoUrl)));
                        break;
                    case "ids_for_business":
                        // the only app of the business is this one, where the user has the given id
                        JSONObject entry = new JSONObject().put("id", token.userId)
                                .put("app", new JSONObject().put("id", token.applicationId));
                        me.put("ids_for_business", new JSONObject().put("data", new JSONArray().put(entry)));
                        break;
                    default:
                        break;
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return me;
    }
}
