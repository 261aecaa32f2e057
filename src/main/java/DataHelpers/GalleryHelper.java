/*
 * Each getInstance(Context) call rescans the save folder, so the array includes files added since
 * the last call. The no-argument getInstance returns the last scan, or null before any context was
 * given. The position-based getters index straight into that array.
 */
package DataHelpers;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Comparator;

import tortevan.es.R;

/**
 * Singleton listing the .jpg files in Pictures/<folder_name>, where the editor saves, oldest first.
 */
public class GalleryHelper {
    private Context contex;
    private File[] fileArray;

    public static GalleryHelper getInstance(Context context) {
        GalleryHelper.SingletonHolder.instance.setContext(context);
        return GalleryHelper.SingletonHolder.instance;
    }

    public static GalleryHelper getInstance() {
        if (GalleryHelper.SingletonHolder.instance.contex != null) {
            return GalleryHelper.SingletonHolder.instance;
        } else {
            return null;
        }
    }

    private static class SingletonHolder {
        private static final GalleryHelper instance = new GalleryHelper();
    }

    private GalleryHelper() {
    }

    public int getFilesCount() {
        if (fileArray != null)
            return fileArray.length;
        else
            return 0;

    }

    /**
     * n must be from 0 to getFilesCount() minus one; any other index, or a null array, throws.
     */
    public String getFilePath(int n) {
        return fileArray[n].getPath();
    }

    public File getFile(int n) {
        return fileArray[n];
    }

    public void setContext(Context cont) {
        this.contex = cont;
        // The folder FrameCanvas.SaveThread saves to. If it does not exist, listFiles returns null
        // and the count is 0.
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator
                + contex.getString(R.string.folder_name) + File.separator;
        File list = new File(path);


        fileArray = list.listFiles(
                new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        // Only the suffix is tested and the test is case-sensitive, so photo.JPG
                        // is skipped.
                        return name.endsWith(".jpg");
                    }
                }
        );
        if (fileArray != null) {
            Arrays.sort(fileArray, new Comparator<File>() {
                public int compare(File o1, File o2) {
                    // Long.compare avoids the overflow that subtracting two timestamps could
                    // cause, and because the sort is stable, files with equal times keep the order
                    // listFiles gave.
                    return Long.compare(o1.lastModified(), o2.lastModified());
                }
            });
        }

    }

}
