/*
 * Downloads an APK with an HTTP GET in the background, saves it in the app's data directory and
 * opens the system package installer on it, then reports the outcome as a toast. The caller
 * constructs it with its activity, calls setContext before execute, and passes the download URL as
 * the first argument. doInBackground returns a message string, and onPostExecute shows it after
 * closing the caller's progress bar.
 */
package com.welmevan.ubsService;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import com.welmevan.ubsService.common.AboutUs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateApp extends AsyncTask<String, Void, Object>
{

    /**
     * Used for the FileProvider URI, for starting the installer and for the result strings, so it
     * must be set through setContext before execute.
     */
    private Context context;
    Activity mainActivity;

    public UpdateApp(Activity mainActivity)
    {
        this.mainActivity = mainActivity;

    }

    public void setContext(Context context)
    {
        this.context = context;
    }

    @Override
    protected Object doInBackground(String... arg0)
    {
        try {
            URL url = new URL(arg0[0]);
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            c.setRequestMethod("GET");
            c.setDoOutput(false);
            c.connect();
            String dataDir = null;
            try {
                // The data directory is looked up through the package manager for the application
                // id, and a failed lookup is swallowed here.
                dataDir = mainActivity.getPackageManager().getPackageInfo(ApplicationClientsVersion.getApplicationId(mainActivity.getApplication()), 0).applicationInfo.dataDir;
            } catch (Exception e) {
            }
            String PATH = dataDir + "/.download/";
            File file = new File(PATH);
            // The download directory is created if missing. An existing APK of the same name is
            // deleted so the new download starts from an empty file.
            file.mkdirs();
            File outputFile = new File(file, ApplicationClientsVersion.getAPKLocalFileName(mainActivity.getApplication()));
            if (outputFile.exists()) {
                outputFile.delete();
            }
            FileOutputStream fos = null;
            InputStream is = null;
            try {
                fos = new FileOutputStream(outputFile);

                is = c.getInputStream();

                // Copies the response in 1 KB chunks until read returns -1 at the end of the
                // stream.
                byte[] buffer = new byte[1024];
                int len1 = 0;
                while ((len1 = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len1);
                }
            } finally {
                // Both streams are closed and the connection released even when the copy throws.
                // The exception still reaches the outer catch, which returns the failure message.
                if (fos != null) {
                    fos.close();
                }
                if (is != null) {
                    is.close();
                }
                c.disconnect();
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);

            Uri apk = Uri.fromFile(outputFile);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // the installer reads the package through the app's FileProvider (res/xml/update_paths.xml)
                apk = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", outputFile);
            } else {
                // before N the installer opens the file itself, so others must be able to read it
                file.setExecutable(true, false);
                outputFile.setReadable(true, false);
            }
            // The Android package MIME type makes the intent resolve to the package installer.
            intent.setDataAndType(apk, "application/vnd.android.package-archive");

            // FLAG_ACTIVITY_NEW_TASK allows starting the installer from a non-activity context.
            // FLAG_GRANT_READ_URI_PERMISSION gives it access to the FileProvider URI.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);

            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("UpdateAPP", "Update error! " + e.getMessage());
            // Any failure during download or launch returns the failed-update message instead of
            // the save prompt.
            return context.getString(R.string.failed_update_version);
        }
        return context.getString(R.string.please_save);
    }

    @Override
    protected void onPostExecute(Object xmlData)
    {
        try {


            // Only AboutUs and LoginActivity callers have their progress bar closed. Any other
            // caller just gets the toast.
            if (mainActivity instanceof AboutUs) {
                ((AboutUs) mainActivity).closeProgressBar();
            } else if (mainActivity instanceof LoginActivity) {
                ((LoginActivity) mainActivity).closeProgressBar();
            }

            Toast.makeText(context, "" + xmlData, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            // An exception while closing the progress bar or showing the toast is only printed.
            e.printStackTrace();

        }
    }

}
