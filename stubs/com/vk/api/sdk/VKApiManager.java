// Stand-in for the VK Android SDK's com.vk.api.sdk.VKApiManager (sign-in stand-in). It serves the one
// API method the app calls, users.get, locally for the signed-in stand-in account (see VK), and
// hands the JSON reply ({"response":[...]}, as the VK API sends it) to the caller's parser.
package com.vk.api.sdk;

import org.json.JSONArray;
import org.json.JSONObject;

public class VKApiManager {

    VKApiManager() {
    }

    public <T> T execute(VKMethodCall call, VKApiResponseParser<T> parser) throws Exception {
        String[] a = VK.account();
        if (VK.token == null || a == null || !a[0].equals(String.valueOf(VK.token.getUserId().getValue())))
            throw new IllegalStateException("VK stand-in: not signed in");
        if (!"users.get".equals(call.method))
            throw new IllegalStateException("VK stand-in: method " + call.method + " is not served");

        String ids = call.args.get("user_ids");
        String fields = call.args.get("fields");
        JSONArray users = new JSONArray();
        for (String id : (ids == null || ids.isEmpty() ? a[0] : ids).split(",")) {
            if (!id.trim().equals(a[0]))
                continue; // the stand-in knows only its own account
            JSONObject u = new JSONObject().put("id", Long.parseLong(a[0])).put("first_name", a[1]).put("last_name", a[2]);
            if (fields != null)
                for (String f : fields.split(","))
                    if (f.trim().startsWith("photo_") && !a[4].isEmpty())
                        u.put(f.trim(), a[4]);
            users.put(u);
        }
        return parser.parse(new JSONObject().put("response", users).toString());
    }
}
