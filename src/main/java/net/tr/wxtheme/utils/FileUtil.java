/*
 * Small file helpers for the temp-file cache: listing the .tmp files in a folder, reading a whole
 * file into a String, and writing bytes over a file. IOExceptions are swallowed, so callers see a
 * null result or a missing file rather than an exception.
 */
package net.tr.wxtheme.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;

public class FileUtil {
    private static String TAG = FileUtil.class.getName();

    /**
     * Returns null when the folder did not exist, because it is only created and not listed, and
     * also when listFiles fails; otherwise it returns just the names ending in .tmp.
     */
    public static File[] getAllFiles(String folder) {
        File[] files = null;
        File fobj = new File(folder);
        if (!fobj.exists()) {
            fobj.mkdirs();
        } else {
            FilenameFilter fnFilter = new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return filename.endsWith(".tmp");
                }
            };
            files = fobj.listFiles(fnFilter);
        }

        return files;
    }

    public static String readFile(File file) {
        String result = null;
        FileInputStream fis = null;
        ByteArrayOutputStream baos = null;

        try {
            fis = new FileInputStream(file);
            baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];

            int count;
            // Copies in 1024-byte chunks until read returns -1; toString then decodes with the
            // platform default charset, and any IOException leaves the result null.
            while ((count = fis.read(buffer)) != -1) {
                baos.write(buffer, 0, count);
            }

            result = baos.toString();
        } catch (IOException ex) {
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException ignored) {
                }
            }

            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ignored) {
                }
            }

        }

        return result;
    }

    public static void writeFile(String path, byte[] writeBytes) {
        try {
            File file = new File(path);
            // The file is registered for deletion when the VM exits normally; opening the stream
            // truncates any existing content.
            file.deleteOnExit();
            FileOutputStream stream = new FileOutputStream(file);
            try {
                stream.write(writeBytes);
            } finally {
                stream.close();
            }
        } catch (IOException ignored) {
        }
    }
}
