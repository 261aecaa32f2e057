// Stand-in for the VK Android SDK's com.vk.dto.common.id.UserId (sign-in stand-in).
package com.vk.dto.common.id;

public class UserId {
    private final long value;

    public UserId(long value) {
        this.value = value;
    }

    public long getValue() {
        return value;
    }
}
