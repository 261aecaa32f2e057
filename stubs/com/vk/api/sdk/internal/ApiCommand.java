// Stand-in for the VK Android SDK's com.vk.api.sdk.internal.ApiCommand (sign-in stand-in).
package com.vk.api.sdk.internal;

import com.vk.api.sdk.VKApiManager;

public abstract class ApiCommand<Response> {
    public final Response execute(VKApiManager manager) throws Exception {
        return onExecute(manager);
    }

    protected abstract Response onExecute(VKApiManager manager) throws Exception;
}
