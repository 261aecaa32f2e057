/*
 * Holds a bitmap together with its upload parameters, and getTmpFile writes that bitmap to a new
 * temporary file in the format those parameters name.
 */
package com.vk.sdk.api.photo;

import android.content.Context;
import android.graphics.Bitmap;

import com.vk.sdk.VKObject;
import com.vk.sdk.VKUIHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Contains image data for uploading.
 */
public class VKUploadImage extends VKObject {
    public final Bitmap mImageData;
    public final VKImageParameters mParameters;

    public VKUploadImage(Bitmap imageData, VKImageParameters parameters) {
        mImageData = imageData;
        mParameters = parameters;
    }

    /**
     * Create tmp file for upload.
     *
     * @return file if success, null otherwise.
     */
    public File getTmpFile() {
        File f = null;
        String fileName = "tmpImg";
        // The extension comes from the parameters with a dot added, so "png" becomes ".png" and
        // the temp file is named like tmpImg123.png.
        String fileExtension = String.format(".%s", mParameters.fileExtension());
        //Choose cache dir for file
        File cacheDir;
        // The external cache is tried first, then the internal cache. With no top activity
        // cacheDir stays null, and File.createTempFile then uses the system default temp
        // directory.
        Context context = VKUIHelper.getTopActivity();
        if (context != null) {
            cacheDir = context.getExternalCacheDir();
            if (cacheDir == null)
                cacheDir = context.getCacheDir();
        } else
            cacheDir = null;
        try {
            f = File.createTempFile(fileName, fileExtension, cacheDir);
            FileOutputStream outStream = new FileOutputStream(f);
            // PNG is lossless, so its quality of 100 has no effect. JPEG quality is a fraction
            // scaled to 0..100 and truncated by the cast, so 0.856 gives 85.
            if (mParameters.mImageType == VKImageParameters.VKImageType.Png)
                mImageData.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            else
                mImageData.compress(Bitmap.CompressFormat.JPEG, (int) (mParameters.mJpegQuality * 100), outStream);
            outStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return f;
    }
}
