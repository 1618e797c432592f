/*
 * Downloads a spreadsheet from a URL in the background and saves it in the external storage root
 * under the given name plus ".xls", showing a cancellable percentage dialog meanwhile. The task
 * runs with the URL as its first argument. onPreExecute sets up and shows the dialog on the UI
 * thread, doInBackground copies the response body and publishes progress, and onPostExecute closes
 * the dialog and reports success or failure based on the failed flag.
 */
package net.weldevik.speedresto.update.helper;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ExcelDownloadTask extends AsyncTask<String, String, String> {
    /**
     * Set when an exception is thrown or the server does not reply 200.
     */
    boolean failed = false;
    ProgressDialog progressDialog;
    Context context;
    String fileName,filePath;

    public ExcelDownloadTask(Context context, String fileName) {
        this.context = context;
        this.fileName = fileName;
        // The dialog is created here but is only configured and shown in onPreExecute.
        progressDialog = new ProgressDialog(context);
    }


    /**
     * Shown only after a download that did not set failed, to give the user the file name.
     */
    private void showSuccessDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Successfully");
        String desc = "Your export file has been saved to your phone internal/external memory, File name is " + fileName + " please open the file with Ms. Excel in your PC/Laptop.";
        builder.setMessage(desc);
        builder.setNegativeButton("OK", null);
        builder.show();
    }

    @Override
    protected String doInBackground(String... f_url) {
        int count;
        try {
            URL url = new URL(f_url[0]);
            Log.d("f_url", f_url[0]);

            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            int responseCode = connection.getResponseCode();
            // Only a 200 reply is saved. Any other code marks the task failed and writes nothing.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                String disposition = connection.getHeaderField("Content-Disposition");
                String contentType = connection.getContentType();
                int contentLength = connection.getContentLength();

                Log.d("Content-Type = ",String.valueOf(contentType));
                Log.d("Content-Disposition = ",String.valueOf(disposition));
                Log.d("Content-Length = ",String.valueOf(contentLength));
                Log.d("fileName = ",String.valueOf(fileName));

                // opens input stream from the HTTP connection
                InputStream input = connection.getInputStream();
                // opens an output stream to save into file
                filePath = Environment.getExternalStorageDirectory().getPath() + "/"+fileName+".xls";
                // Overwrites any existing file with the same name.
                FileOutputStream output = new FileOutputStream(filePath);

                // Copies the body in 4096-byte chunks until read returns -1 at the end of the
                // stream.
                byte[] data = new byte[4096];
                long total = 0;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    output.write(data, 0, count);
                    // The percentage is computed in long arithmetic, so total times 100 cannot
                    // overflow an int. For example, 8192 of 16384 bytes gives 819200 / 16384 = 50.
                    publishProgress("" + (int) ((total * 100) / contentLength));
                }
                output.close();
                input.close();
                Log.d("status ", "File downloaded");
            } else {
                System.out.println("No file to download. Server replied HTTP code: " + responseCode);
                this.failed = true;
            }
            connection.disconnect();
        } catch (Exception e) {
            // Any failure, such as a malformed URL or a write error, is logged and recorded only
            // in failed. The return value is always null.
            Log.e("Error: ", e.getMessage());
            this.failed = true;
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        // Runs on the UI thread with the percentage string published from doInBackground.
        progressDialog.setProgress(Integer.parseInt(progress[0]));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        System.out.println("Starting download");
        progressDialog.setMessage("Downloading, Please Wait!");
        progressDialog.setIndeterminate(false);
        progressDialog.setMax(100);
        progressDialog.setProgressStyle(1);
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Cancelling with interruption stops the background copy. A cancelled AsyncTask
                // calls onCancelled instead of onPostExecute, so neither result toast appears.
                cancel(true);
                Toast.makeText(context, "Download Cancelled.", 0).show();
            }
        });
        progressDialog.show();
    }

    @Override
    protected void onPostExecute(String str) {
        progressDialog.dismiss();
        if (failed) {
            Toast.makeText(context, "Download Failed.", 0).show();
        } else {
            Toast.makeText(context, "Download Successfully.", 0).show();
            showSuccessDialog();
        }
    }
}
