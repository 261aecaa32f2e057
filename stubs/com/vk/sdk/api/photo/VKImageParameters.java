// Stand-in for the old VK Android SDK's com.vk.sdk.api.photo.VKImageParameters (used by VKUploadImage).
package com.vk.sdk.api.photo;

public class VKImageParameters {
    public enum VKImageType {
        Jpg, Png
    }

    public VKImageType mImageType = VKImageType.Png;
    public float mJpegQuality;

    public String fileExtension() {
        return mImageType == VKImageType.Png ? "png" : "jpg";
    }
}
