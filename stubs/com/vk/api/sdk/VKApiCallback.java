// Stand-in for the VK Android SDK's com.vk.api.sdk.VKApiCallback (sign-in stand-in).
package com.vk.api.sdk;

public interface VKApiCallback<T> {
    void success(T result);

    void fail(Exception error);
}
