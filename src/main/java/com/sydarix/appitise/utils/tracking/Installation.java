/*
 * Gives the app installation a lasting id. On the first call it writes "android:" plus a random
 * UUID to a file in the app's files directory if none exists, then reads the whole file back and
 * keeps it in a static field. The method is synchronized, so concurrent first calls create only
 * one file. Any I/O failure becomes a RuntimeException.
 */
package com.sydarix.appitise.utils.tracking;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.UUID;

public class Installation {
    private static String _id = null;

    public synchronized static String getId(Context context) {
        if (_id == null) {
            File installation = new File(context.getFilesDir(), "INSTALLATION");
            try {
                if (!installation.exists()) {
                    FileOutputStream out = new FileOutputStream(installation);
                    String id = "android:" + UUID.randomUUID().toString();

                    out.write(id.getBytes());
                    out.close();
                }

                RandomAccessFile f = new RandomAccessFile(installation, "r");
                byte[] bytes = new byte[(int) f.length()];
                f.readFully(bytes);
                f.close();
                _id = new String(bytes);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return _id;
    }
}
