// Stand-in for the old VK Android SDK's com.vk.sdk.VKObject (superclass of com.vk.sdk.api.photo.VKUploadImage).
package com.vk.sdk;

public class VKObject {
}
