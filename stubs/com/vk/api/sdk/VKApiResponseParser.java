// Stand-in for the VK Android SDK's com.vk.api.sdk.VKApiResponseParser (sign-in stand-in).
package com.vk.api.sdk;

public interface VKApiResponseParser<T> {
    T parse(String response) throws Exception;
}
