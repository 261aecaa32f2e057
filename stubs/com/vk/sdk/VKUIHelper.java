// Stand-in for the old VK Android SDK's com.vk.sdk.VKUIHelper (used by com.vk.sdk.api.photo.VKUploadImage).
package com.vk.sdk;

import android.app.Activity;

public class VKUIHelper {
    /** No activity reports itself to the stand-in, so there is none; callers then use the default temp dir. */
    public static Activity getTopActivity() {
        return null;
    }
}
