/*
 * Keeps an in-memory set of frame image paths under the external cache folder frames/<type>/<name>
 * and checks those files against their expected MD5. Init scans each type subfolder once and
 * records the .png paths it finds. IsExist and PushFile look up and add paths built the same way.
 * Init must run first, because it sets the folder prefix that every path is built from. CheckFile
 * hashes the file on disk and compares the lowercase hex result with frame.md5.
 */
package tools;

import LanreRa.frameInfo;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.security.MessageDigest;
import java.util.HashSet;

public class FileChecker {
    private static boolean _inited = false;
    private static HashSet<String> file_list = new HashSet<String>();
    private static String folderName;
    private static Context contex;
    /**
     * This is a lookup in the set only and does not touch the disk, so a file deleted after Init
     * or PushFile still counts as present.
     */
    public static boolean IsExist(frameInfo frame) {
        String path = folderName + String.valueOf(frame.frameType) + File.separator + frame.name;
        if (file_list.contains(path)) {
            return true;
        } else {
            return false;
        }
    }

    public static void PushFile(frameInfo frame) {
        String path = folderName + String.valueOf(frame.frameType) + File.separator + frame.name;
        file_list.add(path);
    }

    /**
     * Deletes children depth first, since File.delete fails on a non-empty directory.
     */
    private static void deleteFolder(String folderName) {
        File folderToDelete = new File(folderName);
        if(folderToDelete.isDirectory()) {
            String[] fileList = folderToDelete.list();
            for(String fileName : fileList) {
                FileChecker.deleteFolder(folderName+File.separator+fileName);
            }
        }
        folderToDelete.delete();
    }

    /**
     * Acts only on the first call; later calls keep the first context and folder and do not
     * rescan.
     */
    public static void Init(Context context) {
        if (!_inited) {
            contex = context;
            folderName = contex.getExternalCacheDir() + File.separator + "frames" + File.separator;
            (new File(folderName)).mkdirs();
            File dir = new File(folderName);

            FilenameFilter filter = new FilenameFilter() {
                @Override
                public boolean accept(File parent, String name) {
                    return new File(parent, name).isDirectory();
                }
            };

            String category[] = dir.list(filter);

            if (category != null) {
                for (String sub : category) {
                    String path = folderName + sub;
                    File f = new File(path);
                    // Only .png files are recorded, so other frame files are found by IsExist only
                    // after PushFile adds them.
                    File[] list = f.listFiles(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String name) {
                            return name.endsWith(".png");
                        }
                    });
                    for (File l : list)
                        file_list.add(l.getPath());
                }
            }
            _inited = true;
        }
    }


    // returns true when the frame file is missing or does not match its md5
    public static boolean CheckFile(frameInfo frame) {
        // Before Init there is no folder to check, so the frame is treated as needing a download.
        if (!_inited)
            return true;
        String path = folderName + String.valueOf(frame.frameType) + File.separator + frame.name;

        File f = new File(path);
        if (f.exists()) {
            String hash;
            try {
                // The whole file is read into memory. An empty file gives a null hash and so
                // returns true.
                byte[] b = new byte[(int)f.length()];
                FileInputStream fs = new FileInputStream(f);
                fs.read(b);
                fs.close();
                hash = getHash(b);
                if (hash == null)
                    return true;
            } catch (Exception e) {
                return true;
            }
            if (hash.length() > 0) {
                // The match is exact and case-sensitive, so frame.md5 must be lowercase hex to
                // pass.
                if (hash.compareTo(frame.md5) == 0)
                    return false;
                else
                    return true;
            }
        }

        return true;
    }


    /**
     * Returns null for a null or empty array, or when the MD5 algorithm cannot be obtained.
     */
    public static final String getHash(byte[] bytesOfMessage) {
        String result=null;
        if(bytesOfMessage != null && bytesOfMessage.length != 0){
            MessageDigest md;
            try {
                md = MessageDigest.getInstance("MD5");
                md.update(bytesOfMessage, 0, bytesOfMessage.length);
                result = convertToHex(md.digest());
            } catch (Exception e) {
                result = null;
            }
        }
        return result;
    }

    private static final String convertToHex(byte[] bytesOfMessage) {
        String result = null;
        if (bytesOfMessage != null && bytesOfMessage.length != 0) {
            StringBuffer buf = new StringBuffer();
            for (int j = 0; j < bytesOfMessage.length ; j++) {
                // Each byte yields two hex digits, high nibble first. The mask removes sign
                // extension, so byte -1 gives "ff" and byte 10 gives "0a".
                int halfbyte = (bytesOfMessage[j] >>> 4) & 0x0F;
                int two_halfs = 0;
                do {
                    if ((0 <= halfbyte) && (halfbyte <= 9))
                        buf.append((char) ('0' + halfbyte));
                    else
                        buf.append((char) ('a' + (halfbyte - 10)));
                    halfbyte = bytesOfMessage[j] & 0x0F;
                } while(two_halfs++ < 1);
            }
            result = buf.toString();
        }
        return result;
    }
}
