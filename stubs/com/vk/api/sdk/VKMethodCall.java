// Stand-in for the VK Android SDK's com.vk.api.sdk.VKMethodCall (sign-in stand-in): an API method and its arguments.
package com.vk.api.sdk;

import java.util.HashMap;
import java.util.Map;

public class VKMethodCall {
    final String method;
    final Map<String, String> args;

    private VKMethodCall(String method, Map<String, String> args) {
        this.method = method;
        this.args = args;
    }

    public static class Builder {
        private String method;
        private final Map<String, String> args = new HashMap<>();

        public Builder method(String method) {
            this.method = method;
            return this;
        }

        public Builder args(String key, String value) {
            args.put(key, value);
            return this;
        }

        public VKMethodCall build() {
            return new VKMethodCall(method, new HashMap<>(args));
        }
    }
}
