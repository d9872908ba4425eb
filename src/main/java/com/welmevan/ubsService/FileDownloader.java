/*
 * Downloads a file over HTTP GET on a background thread into a folder under the app's data
 * directory. Execute takes four strings in order: URL, folder name, file name and extension. Any
 * exception is printed and swallowed, a partly written file is deleted, and the result is always
 * an empty string.
 */
package com.welmevan.ubsService;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.welmevan.ubsService.common.InputValidation;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader extends AsyncTask<String, Void, Object> {
    private Context context;
    static final String TAG = "FileDownloader";

    public FileDownloader() {
    }

    /**
     * doInBackground reads context to build the target path. A task made with the no-argument
     * constructor therefore fails at that point and ends in the catch block.
     */
    public FileDownloader(Activity context) {
        this.context = context;
    }

    @Override
    protected Object doInBackground(String... arg0) {
        try {
            URL url = new URL(arg0[0]);
            String folderName = arg0[1];
            String fileName = arg0[2];
            String Extension = arg0[3];
            // An empty folder name falls back to "download", giving a path of dataDir +
            // "/download/".
            if (!InputValidation.isNotEmptyString(folderName)) {
                folderName = "download";
            }
            // create the connection to server
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Prepare Connection
            connection.setRequestMethod("GET");
            connection.setDoOutput(false);
            connection.connect();

            String path = context.getPackageManager().getPackageInfo(
                    ApplicationClientsVersion.getApplicationId(context), 0).applicationInfo.dataDir + "/" + folderName
                    + "/";

            File dir = new File(path);
            dir.mkdirs();
            // The extension is appended directly, so it should carry its own dot. For example,
            // "logo" and ".png" give "logo.png".
            File file = new File(dir, fileName + Extension);
            // An existing file of the same name is removed before the new copy is written.
            if (file.exists()) file.delete();
            FileOutputStream fileOutput = null;
            InputStream inputStream = null;
            boolean complete = false;
            try {
                fileOutput = new FileOutputStream(file);
                inputStream = connection.getInputStream();
                byte[] buffer = new byte[1024];
                int bufferLength = 0;
                while ((bufferLength = inputStream.read(buffer)) != -1) {
                    fileOutput.write(buffer, 0, bufferLength);
                }
                fileOutput.close();
                inputStream.close();
                // Set only after every chunk is written and both streams close without error. It
                // tells the finally block whether to keep the file.
                complete = true;
            } finally {
                closeQuietly(fileOutput);
                closeQuietly(inputStream);
                connection.disconnect();
                // Any failure during the copy leaves complete false, so the half-written file is
                // deleted rather than left behind.
                if (!complete) file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The same empty string is returned whether or not the download succeeded.
        return "";
    }

    @Override
    protected void onPostExecute(Object result) {
    }

    /**
     * Null is ignored and close errors are dropped, so cleanup in the finally block cannot throw
     * over an earlier exception.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }
}
