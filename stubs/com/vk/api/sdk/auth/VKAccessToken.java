// Stand-in for the VK Android SDK's com.vk.api.sdk.auth.VKAccessToken (sign-in stand-in).
package com.vk.api.sdk.auth;

import com.vk.dto.common.id.UserId;

public class VKAccessToken {
    private final UserId userId;
    private final String email;

    public VKAccessToken(UserId userId, String email) {
        this.userId = userId;
        this.email = email;
    }

    public UserId getUserId() {
        return userId;
    }

    /** The account's e-mail, or null when it was not granted. */
    public String getEmail() {
        return email;
    }
}
