// Stand-in for the VK Android SDK's com.vk.api.sdk.auth.VKAuthenticationResult (sign-in stand-in).
package com.vk.api.sdk.auth;

public abstract class VKAuthenticationResult {

    private VKAuthenticationResult() {
    }

    public static final class Success extends VKAuthenticationResult {
        private final VKAccessToken token;

        public Success(VKAccessToken token) {
            this.token = token;
        }

        public VKAccessToken getToken() {
            return token;
        }
    }

    /** The login did not happen (the stand-in's answer when no account is given). */
    public static final class Failed extends VKAuthenticationResult {
    }
}
