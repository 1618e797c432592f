/*
 * Collects helpers for a receipt printer and for a few server calls. The print methods write
 * ESC/POS commands and text to the shared static output stream, so that stream must be set before
 * any of them runs. On an IOException they print the stack trace and carry on. Layout assumes a
 * 32-character line. The date helpers turn "year-month-day hour:minute:second" strings into
 * English dates. The network methods queue Volley POST requests through AppController and report
 * results with dialogs or toasts on the stored context.
 */
package net.weldevik.speedresto.update.helper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.weldevik.speedresto.app.ApiUrls;
import net.weldevik.speedresto.app.AppController;

import org.json.JSONException;
import org.json.JSONObject;

public class PrintHelper {

    /**
     * Used for dialogs, toasts and store intents. checkVersion's EXIT button also casts it to an
     * Activity.
     */
    final Context context;
    public PrintHelper(Context context){
        new DecimalFormat("#,###.00", new DecimalFormatSymbols(Locale.GERMAN));
        this.context = context;
    }

    /**
     * Static, so every PrintHelper instance and writeLineFeed write to the same stream. It stays
     * null until it is assigned from outside.
     */
    public static OutputStream output;

    /**
     * Sends the same line-feed byte as feedLine, but can be called without an instance.
     */
    public static void writeLineFeed(){
        try {
            output.write(EscPosCommands.lineFeed);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }



    /**
     * Posts the app version and reads out_of_date and status from the JSON reply. With status "1"
     * it shows a cancelable prompt with CANCEL. With "2" it shows a non-cancelable prompt whose
     * EXIT button finishes the activity. Any other status gets the "Important" title but stays
     * cancelable. When out_of_date is false, nothing is shown.
     */
    public void checkVersion(final String version) {
        // Method value 1 is Volley's POST.
        StringRequest stringRequest = new StringRequest(1, ApiUrls.checkVersionUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("Global method", "Get version: " + response);
                        try {
                            JSONObject object = new JSONObject(response);
                            // A missing key or non-JSON reply throws JSONException, which is
                            // caught below, so no dialog appears.
                            boolean updateAvailable = object.getBoolean("out_of_date");
                            String statusUpdate = object.getString("status");
                            if (updateAvailable){
                                String title; String message;
                                if (statusUpdate.equals("1")){
                                    title = "Update Available";
                                    message = "Please update your application by clicking update button.";
                                }else{
                                    title = "Important Update Available!";
                                    message = "Please update your application by clicking update button. If not, your application can't be use.";
                                }
                                AlertDialog.Builder builder;
                                builder =new AlertDialog.Builder(context);
                                builder.setTitle(title);
                                builder.setMessage(message);
                                builder.setPositiveButton("UPDATE", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        final String appPackageName = context.getPackageName();
                                        try {
                                            // The market: scheme opens the store app. If no
                                            // activity handles it, the web store page is opened
                                            // instead.
                                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                        } catch (ActivityNotFoundException e) {
                                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                        }

                                    }
                                });
                                if (statusUpdate.equals("2")){
                                    builder.setCancelable(false);
                                    builder.setNegativeButton("EXIT", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            ((Activity)context).finish();
                                        }
                                    });
                                }else{
                                    builder.setCancelable(true);
                                    builder.setNegativeButton("CANCEL", null);
                                }
                                builder.show();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Global method", "Error: " + error.getMessage());

                // Any transport or HTTP failure ends here, and the user only sees this toast.
                Toast.makeText(context, "Please check your internet connection.", Toast.LENGTH_SHORT).show();

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to the version check url
                Map<String, String> params = new HashMap<String, String>();
                // Sent as the form field "version" of the POST body.
                params.put("version", version);
                Log.e("inidia versi", version);

                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(stringRequest, "req_checkVersion");

    }

    /**
     * Splits on the space and then on '-', keeping day and year as written. Example: "2020-08-6
     * 15:36:46" gives "6 August 2020". Input without a space still works because index 0 is then
     * the whole string. A month outside 1 to 12 stays as its digits. A non-numeric month throws
     * NumberFormatException.
     */
    public String formatDate(String date){
        // # date format  : 2020-08-6 15:36:46
        String[] dateTime = date.split(" ");
        String[] fullDate =
                dateTime[0].split("-");
        String year = fullDate[0];
        String month = fullDate[1];
        String day = fullDate[2];

        switch (Integer.parseInt(fullDate[1])){
            case 1:
                month = "January";
                break;
            case 2:
                month = "February";
                break;
            case 3:
                month = "March";
                break;
            case 4:
                month = "April";
                break;
            case 5:
                month = "May";
                break;
            case 6:
                month = "June";
                break;
            case 7:
                month = "July";
                break;
            case 8:
                month = "August";
                break;
            case 9:
                month = "September";
                break;
            case 10:
                month = "October";
                break;
            case 11:
                month = "November";
                break;
            case 12:
                month = "December";
                break;
        }

        // The order is day, month name, year. The day is not zero-padded, so "6" stays "6".
        return day+" "+month+" "+year;

    }
    /**
     * Works like formatDate, but also needs the time part after the space and throws
     * ArrayIndexOutOfBoundsException without it. Seconds are dropped. Example: "2020-08-6
     * 15:36:46" gives "6 August 2020 (15:36)".
     */
    public String formatDateTime(String date){
        // # date format  : 2020-08-6 15:36:46
        String[] dateTime = date.split(" ");
        String[] fullDate =
                dateTime[0].split("-");
        String[] time =
                dateTime[1].split(":");
        String year = fullDate[0];
        String month = fullDate[1];
        String day = fullDate[2];

        String hour = time[0];
        String minute = time[1];

        switch (Integer.parseInt(fullDate[1])){
            case 1:
                month = "January";
                break;
            case 2:
                month = "February";
                break;
            case 3:
                month = "March";
                break;
            case 4:
                month = "April";
                break;
            case 5:
                month = "May";
                break;
            case 6:
                month = "June";
                break;
            case 7:
                month = "July";
                break;
            case 8:
                month = "August";
                break;
            case 9:
                month = "September";
                break;
            case 10:
                month = "October";
                break;
            case 11:
                month = "November";
                break;
            case 12:
                month = "December";
                break;
        }
        return day+" "+month+" "+year+" ("+hour+":"+minute+")";
    }

    public void writeNewLine(){
        try {
            // Converts with the platform default charset, with the same effect as feedLine for a
            // plain newline.
            output.write("\n".getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the default locale and time zone and gives minute precision. The result still fits
     * formatDateTime, which reads only the hour and minute fields.
     */
    public String currentDateTime(){
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * Pads with spaces so the two texts fill a 32-character line. Example: "Total" (5) and
     * "10.000" (6) get 21 spaces, for 32 in all. If the texts together are 32 or longer, space is
     * zero or negative, the loop never runs, and they are joined with no gap.
     */
    public String formatLeftRight(String textLeft, String textRight){

        int width = 32;
        int lengthWord = textLeft.length() + textRight.length();
        int i;
        int space = width - lengthWord;
        String spaceString = "";
        for (i = 1; i <= space; i++){
            spaceString += " ";
        }
        return textLeft + spaceString + textRight;
    }

    /**
     * heightSize chooses one whole ESC ! mode byte, so modes replace rather than combine.
     * alignSize 0, 1 and 2 mean left, center and right. A value outside those ranges sends nothing
     * for that setting, and the printer keeps whatever was last sent. Both settings remain active
     * for text printed afterwards.
     */
    public void printStyled(String text, int heightSize, int alignSize){
        // ESC ! n print mode commands, chosen by heightSize 0-3
        byte[] formatNormal = new byte[]{ 0x1B, 0x21, 0x03 };
        byte[] formatHeightLarge = new byte[]{ 0x1B, 0x21, 0x08 };
        byte[] formatWidthLarge = new byte[]{ 0x1B, 0x21, 0x10 };
        byte[] formatWidthHeightLarge = new byte[]{ 0x1B, 0x21, 0x20 };
        try {
            switch (heightSize){
                case 0 : output.write(formatNormal); break;
                case 1 : output.write(formatHeightLarge); break;
                case 2 : output.write(formatWidthLarge); break;
                case 3 : output.write(formatWidthHeightLarge); break;
            }
            switch (alignSize){
                case 0 : output.write(EscPosCommands.alignLeft); break;
                case 1 : output.write(EscPosCommands.alignCenter); break;
                case 2 : output.write(EscPosCommands.alignRight); break;
            }
            // The text is encoded with the platform default charset. A trailing byte 10 then ends
            // the line.
            output.write(text.getBytes());
            output.write((byte) 10);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Begins with a newline, then 32 dashes, and sends no newline after them.
     */
    public void printDashLine(){
        String dashLine = "\n";
        int x;
        for (x = 1; x <= 32; x++){
            dashLine += "-" ;
        }
        try {
            output.write(dashLine.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Unlike printDashLine, sends no leading newline, so callers add line breaks themselves.
     */
    public void printEqualLine(){
        String dashLine = "";
        int i;
        for (i = 1; i <= 32; i++){
            dashLine += "=";
        }
        try {
            output.write(dashLine.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void feedLine(){
        try {
            output.write(EscPosCommands.lineFeed);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Converts the bitmap with BitmapUtil and switches to center alignment before sending the
     * image bytes. The alignment stays centered for any text printed afterwards. A null bitmap
     * only logs.
     */
    public void printBitmap(Bitmap imageArray){
        try {
            byte[] convertedBitmap;
            if(imageArray != null){
                convertedBitmap = BitmapUtil.bitmapToBytes(imageArray);
                //align the image on center
                output.write(EscPosCommands.alignCenter);
                printBytes(convertedBitmap);
            } else
                Log.e("Print Photo error", "the file isn't exists");

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }

    }

    //print normal text
    public void printText(String text) {
        // Writes the text with no line feed, so consecutive calls continue on the same printer
        // line.
        try {
            output.write(text.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends a line feed after the raw bytes. feedLine handles its own IOException.
     */
    public void printBytes(byte[] bytes){
        try {
            output.write(bytes);
            feedLine();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the same mode byte as printStyled with heightSize 2 and leaves that mode active for
     * later text.
     */
    public void printEmphasized(String text){

        try {
            byte[] format = new byte[]{ 0x1B, 0x21, 0x10 };
            output.write(format);
            output.write(text.getBytes());
            feedLine();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a progress dialog, then posts the restaurant id and a transaction id. The dialog is
     * dismissed in both the success and the error listener. A reply with error true shows
     * error_msg in a toast, and success is silent.
     */
    public void sendPrintRequest(final String id_transaction, final String id_resto, final String id_edit, final String isEdit) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setTitle("Sending print request");
        progressDialog.setMessage("Please wait");
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(1, ApiUrls.printRequestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Log.d("Global method", "response: " + response);
                        try {
                            JSONObject jObj = new JSONObject(response);
                            boolean error = jObj.getBoolean("error");
                            if (error) {
                                Toast.makeText(context, jObj.getString("error_msg"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Log.e("Global method", "Error: " + error.getMessage());

                Toast.makeText(context,"Please check your internet connection.", Toast.LENGTH_SHORT).show();

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to the print request url
                Map<String, String> params = new HashMap<String, String>();
                params.put("id_resto", id_resto);
                // When isEdit is "1", the edit id is sent as id_tr in place of the transaction id.
                params.put("id_tr", isEdit.equals("1") ? id_edit : id_transaction);
                params.put("isEdit", isEdit);
                Log.e("inidia Resto", id_resto);
                Log.e("inidia Transaction", id_transaction);

                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(stringRequest, "req_saveToken");

    }


    /**
     * Posts the user's token, status and id. A successful reply shows nothing. Only a transport or
     * HTTP failure gives the user a toast. A malformed reply is just logged through its stack
     * trace.
     */
    public void sendUserToken(final String statusUser, final String userId, final String token) {

        StringRequest stringRequest = new StringRequest(1, ApiUrls.saveUserTokenUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("Global method", "response: " + response);
                        try {
                            JSONObject jObj = new JSONObject(response);
                            boolean error = jObj.getBoolean("error");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Global method", "Error: " + error.getMessage());

                Toast.makeText(context,"Please check your internet connection.", Toast.LENGTH_SHORT).show();

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to the save token url
                Map<String, String> params = new HashMap<String, String>();
                // The server receives the fields token, status_user and userID.
                params.put("token", token);
                params.put("status_user", statusUser);
                params.put("userID", userId);

                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(stringRequest, "req_saveToken");

    }
}
