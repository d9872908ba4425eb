/*
 * Copies every entry listed under one asset folder into a folder of the same name on external
 * storage, creating that folder when needed. copyAssets lists the entries, opens each one as a
 * stream and hands it to copyFile, which moves the data in 1024-byte chunks. closeQuietly then
 * closes both streams in the finally block, so a failed copy still releases them.
 */
package com.welmevan.ubsService;

import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**

 * Installs resources from /assets/<path> to <external storage>/<path>.

 */

public class ResourceInstaller {



        private static final String TAG = "ResourceInstaller";



        /**

         * Installs all resources from /assets/name/* to <external-storage>/name.

         */

        public void copyAssets(AssetManager assetManager) {
        // The one-argument form always copies from the asset folder "name".
        copyAssets(assetManager, "name");
    }



        public void copyAssets(AssetManager assetManager, String top) {

        String[] files = null;

        File toDir = null;

        try {

        files = assetManager.list(top);

        toDir = new File(Environment.getExternalStorageDirectory()+ File.separator+top);

        if (!toDir.isDirectory()) {

        toDir.mkdirs();

        }

        } catch (IOException e) {

        Log.e(TAG, e.getMessage(), e);

        }



        // An entry that cannot be opened or written is logged and skipped, and the loop moves on
        // to the next entry.
        for (int i = 0; i < files.length; i++) {

        InputStream in = null;

        OutputStream out = null;

        try {

        in = assetManager.open(top + "/" + files[i]);

        out = new FileOutputStream(toDir.getPath() + "/" + files[i]);

        copyFile(in, out);

        in.close();

        out.flush();

        out.close();

        } catch(Exception e) {

        Log.e(TAG, e.getMessage(), e);

        } finally {

        closeQuietly(in);

        closeQuietly(out);

        }



        }

        }



        private void closeQuietly(Closeable c) {

        if (c == null) {

        return;

        }

        try {

        c.close();

        } catch (IOException e) {

        Log.e(TAG, e.getMessage(), e);

        }

        }



        private void copyFile(InputStream in, OutputStream out) throws IOException {

        byte[] buffer = new byte[1024];

        int read;

        // read returns -1 at the end of the stream. Only the count actually read is written, so a
        // short last chunk adds no extra bytes.
        while((read = in.read(buffer)) != -1) {

        out.write(buffer, 0, read);

        }

        }



        }
