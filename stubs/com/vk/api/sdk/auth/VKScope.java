// Stand-in for the VK Android SDK's com.vk.api.sdk.auth.VKScope (sign-in stand-in).
package com.vk.api.sdk.auth;

public enum VKScope {
    EMAIL
}
