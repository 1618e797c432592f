/*
 * Lets an admin put one menu item on promotion and send it to the server. Menu data arrives
 * through intent extras and is shown. The promo price and discount percent fields rewrite each
 * other through two text watchers, and two flags stop them from looping. Four numbered dialogs
 * collect the begin and end dates and times into text views. Pressing the button validates those
 * texts, then setPromo posts them with Volley. A success reply is saved to the local database and
 * opens a dialog whose DONE button ends the activity with RESULT_OK.
 */
package net.weldevik.speedresto.update.ui.admin;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import app.model2.MenuEntry;
import net.weldevik.speedresto.R;
import net.weldevik.speedresto.app.ApiUrls;
import net.weldevik.speedresto.app.AppController;
import net.weldevik.speedresto.update.helper.SpeedRestoDbHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeAdminMenuPromoActivity extends AppCompatActivity {
    private static final String TAG = AdminActivity.class.getSimpleName();
    private SpeedRestoDbHelper dbHelper;
    private ProgressDialog progressDialog;

    EditText promoPriceInput, percentInput, noteInput;
    TextView nameText, normalPriceText, beginDateText, endDateText, beginTimeText, endTimeText;
    ImageView photoView;
    Button setPromoButton;
    Toolbar toolbar;

    /**
     * Both come from intent extras in onCreate. normalPrice is the base for both watcher
     * calculations; menuId is sent to the server and used to build the share text.
     */
    int menuId, normalPrice;
    String menuName, photoPath;

    Bundle extras;

    /**
     * Scratch values shared by onCreateDialog and all four picker listeners, so whichever ran last
     * overwrites them. hour and minute seed the time pickers and stay 0 until a time has been
     * chosen.
     */
    int year, month, day, hour, minute;
    /**
     * Two-digit, zero-padded parts of the chosen times, so the labels match the "HH:mm" pattern
     * used when validating.
     */
    String beginHour = "0", beginMinute = "0", endHour = "0", endMinute = "0";
    /**
     * Each flag is true only while its own field's change callbacks run. The other watcher checks
     * it, so a value written by one watcher does not trigger a write back into the first field.
     */
    private boolean changingPercent = false, changingPromoPrice = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_admin_menu_promo);

        // Toolbar
        toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        // GET EXTRA
        extras = getIntent().getExtras();
        // extras must be non-null or this line throws. A missing int extra reads as 0.
        menuId = extras.getInt("id_menu");
        menuName = extras.getString("name");
        normalPrice = extras.getInt("price_i");
        photoPath = extras.getString("path_photo");
        extras.getString("category");

        // Back
        getSupportActionBar().setTitle(menuName + " Promo");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Calls the superclass back handling directly, so the toolbar arrow behaves like
                // the system back button.
                HomeAdminMenuPromoActivity.super.onBackPressed();
            }
        });

        // GET FORM
        nameText = findViewById(R.id.nameMenuPromo);
        normalPriceText = findViewById(R.id.priceMenuPromo);
        promoPriceInput = findViewById(R.id.priceMenuOnPromo);
        percentInput = findViewById(R.id.etPercent);
        EditText qtyPromo = findViewById(R.id.etQtyPromo);
        beginDateText = findViewById(R.id.dateMenuPromo);
        endDateText = findViewById(R.id.dateEndMenuPromo);
        beginTimeText = findViewById(R.id.timeBeginMenuPromo);
        endTimeText = findViewById(R.id.timeEndMenuPromo);
        photoView = findViewById(R.id.img_photo_menu_promo);
        noteInput = findViewById(R.id.etNotePromo);
        setPromoButton = findViewById(R.id.btnSetPromo);

        // SET TEXT
        nameText.setText(menuName);
        // Validation later parses this label back to an int, so it must keep holding the plain
        // number.
        normalPriceText.setText(Integer.toString(normalPrice));

        // Bound after the name and price labels are set, while both price inputs are still empty.
        bindPriceWatchers();

        // PHOTO
        String[] segmentedPhotoContent = photoPath.split("/");
        photoPath = segmentedPhotoContent[segmentedPhotoContent.length - 1];
        RequestBuilder<Drawable> thumbnail = Glide.with(getApplicationContext()).load(ApiUrls.URL_MENU_PHOTO + photoPath).centerInside();
        thumbnail.transition(DrawableTransitionOptions.withCrossFade());
        // With disk and memory caching both off, the photo is downloaded again each time the
        // screen opens.
        thumbnail.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(photoView);

        // CLICK DATE TIME PICKER
        beginDateText.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The numbers 1 to 4 select the begin-date, end-date, begin-time and end-time
                // branches of onCreateDialog.
                showDialog(1);
            }
        });
        endDateText.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                showDialog(2);
            }
        });
        beginTimeText.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                showDialog(3);
            }
        });
        endTimeText.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                showDialog(4);
            }
        });

        // SET PROMO BUTTON
        setPromoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar c = Calendar.getInstance();
                int yearCurrent = c.get(Calendar.YEAR);
                int monthCurrent = c.get(Calendar.MONTH) + 1;
                int dayCurrent = c.get(Calendar.DAY_OF_MONTH);
                String today;
                today = Integer.toString(yearCurrent) + "-";
                today += Integer.toString(monthCurrent) + "-";
                today += Integer.toString(dayCurrent);

                String beginDateS = beginDateText.getText().toString();

                String errorMessage = null;

                // Only the first failing check is reported. The placeholder labels "Begin Date",
                // "End Date", "Begin Time" and "End Time" mark a value that has not been picked
                // yet. The promo price must be at least 0 and strictly below the normal price.
                if (promoPriceInput.getText().toString().equals("") && beginDateText.getText().toString().equals("Begin Date")) {
                    errorMessage = "Promo price and date cannot be empty.";
                } else if (promoPriceInput.getText().toString().equals("")) {
                    errorMessage = "Promo price cannot be empty.";
                } else if (Integer.parseInt(promoPriceInput.getText().toString()) < 0) {
                    errorMessage = "Promo price cannot be minus.";
                } else if (Integer.parseInt(promoPriceInput.getText().toString()) > Integer.parseInt(normalPriceText.getText().toString())) {
                    errorMessage = "Promo price cannot be higher than normal price.";
                } else if (Integer.parseInt(promoPriceInput.getText().toString()) == Integer.parseInt(normalPriceText.getText().toString())) {
                    errorMessage = "Promo price cannot be equals to normal price.";
                } else if(beginDateText.getText().toString().equals("Begin Date")) {
                    errorMessage = "Please select begin date.";
                } else if(endDateText.getText().toString().equals("End Date")) {
                    errorMessage = "Please select end date.";
                } else if(beginTimeText.getText().toString().equals("Begin Time")) {
                    errorMessage = "Please select begin time.";
                } else if(endTimeText.getText().toString().equals("End Time")) {
                    errorMessage = "Please select end time.";
                }

                // Read before the error check because both the time comparison and setPromo need
                // them.
                String beginTime = beginTimeText.getText().toString();
                String endTime = endTimeText.getText().toString();
                if (errorMessage == null) {
                    long differenceTime = 0;
                    try {
                        // Both times parse onto the same base day, so the difference is plain
                        // milliseconds: 09:30 to 17:00 gives 27,000,000. Times are compared apart
                        // from the dates, so even a promo spanning several days must end at a
                        // later clock time than it starts.
                        SimpleDateFormat inputFormat = new SimpleDateFormat("HH:mm");
                        Date date1 = inputFormat.parse(endTime);
                        Date date2 = inputFormat.parse(beginTime);
                        differenceTime = date1.getTime() - date2.getTime();
                        // Uses the same unpadded year-month-day form that the date listeners
                        // write. Equal dates pass, because before() is false for them.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-M-d");
                        if (dateFormat.parse(endDateText.getText().toString()).before(dateFormat.parse(beginDateS))) {
                            errorMessage = "End Date cannot be before Begin Date";
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // An unparsable time counts as no difference
                    if (differenceTime <= 0) {
                        // Set after the date check, so this message replaces an end-before-begin
                        // date error when both apply.
                        errorMessage = "End Time must be greater than Begin Time";
                    }
                }

                if (errorMessage == null) {
                    // Convert Text to String
                    String menuName = nameText.getText().toString();
                    // Values are parsed again from the labels and trimmed. The fields already
                    // passed the checks above.
                    int price = Integer.parseInt(normalPriceText.getText().toString().trim());
                    int promoPrice = Integer.parseInt(promoPriceInput.getText().toString().trim());
                    String beginDate = beginDateText.getText().toString();
                    String endDate = endDateText.getText().toString();
                    String note = noteInput.getText().toString();

                    // Passes the photoPath field, which is the file name trimmed in onCreate.
                    setPromo(menuId, menuName, price, promoPrice, photoPath, beginDate, endDate, beginTime, endTime, note);
                } else {
                    Toast.makeText(HomeAdminMenuPromoActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Keeps the two price inputs consistent. Typing a promo price fills in the discount percent,
     * and typing a percent fills in the promo price. Empty text is ignored in both directions.
     */
    private void bindPriceWatchers() {
        TextWatcher promoPriceTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Set before percentInput.setText below. That call runs the percent watcher's
                // onTextChanged synchronously, and this flag makes it skip writing the price back.
                changingPromoPrice = true;
                if (!changingPercent) {
                    if (promoPriceInput.getText().toString().equals("")) {
                        // Nothing
                    } else {
                        float normalPriceTemp = (float) normalPrice;
                        float promoPriceText = (float) Integer.parseInt(promoPriceInput.getText().toString());
                        // Float division gives the promo price as a percentage of the normal
                        // price. For example, normal 20000 and promo 15000 give 75, so the
                        // discount field shows 100 - 75 = 25.
                        float percentageTemp = 100 * (promoPriceText / normalPriceTemp);
                        Log.d("andre kurang", String.valueOf(promoPriceText) + "/" + String.valueOf(normalPriceTemp) + "=" + String.valueOf(promoPriceText / normalPriceTemp));
                        Log.d("andre normal", String.valueOf(normalPriceTemp));
                        Log.d("andre promo", String.valueOf(promoPriceText));
                        Log.d("andre percentage", String.valueOf(Math.round(percentageTemp)));
                        percentInput.setText(String.valueOf(100 - Math.round(percentageTemp)));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reset after the change completes, so the percent field can drive the price
                // again.
                changingPromoPrice = false;
            }
        };

        TextWatcher percentTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Mirrors the promo watcher. The flag is raised before promoPriceInput.setText so
                // that the nested promo callback leaves the percent field alone.
                changingPercent = true;
                if (!changingPromoPrice) {
                    if (percentInput.getText().toString().equals("")) {
                        // Nothing
                    } else {
                        // The multiplication and division are integer math, so any remainder is
                        // dropped before subtracting. 25% of 20000 gives 5000, so the price
                        // becomes 15000; 33% of 999 gives 32967 / 100 = 329, so the price becomes
                        // 670. A percent above 100 yields a negative price, which the "cannot be
                        // minus" check rejects.
                        String calculatePrice = String.valueOf(normalPrice - Math.round((Integer.parseInt(percentInput.getText().toString()) * normalPrice) / 100));
                        Log.d("not percentage", calculatePrice);
                        promoPriceInput.setText(calculatePrice);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Cleared only here, so the percent-driven lock lasts for the whole edit.
                changingPercent = false;
            }
        };

        promoPriceInput.addTextChangedListener(promoPriceTextWatcher);
        percentInput.addTextChangedListener(percentTextWatcher);
    }

    /**
     * Activity-managed dialogs: showDialog calls this only the first time for each id and reuses
     * the dialog afterwards. The date and time seeds are therefore taken once. Unknown ids return
     * null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        final Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);

        if (id == 1) {
            DatePickerDialog dpd = new DatePickerDialog(this, R.style.DatePickerTheme, beginDateListener, year, month, day);
            // The minimum is now minus one second, so today stays selectable while earlier days
            // are greyed out.
            dpd.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);

            return dpd;
        }

        if (id == 2) {
            DatePickerDialog dpd = new DatePickerDialog(this, R.style.DatePickerTheme, endDateListener, year, month, day);
            dpd.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);

            return dpd;
        }

        if (id == 3) {
            // The clock shows 12-hour format, but the listener still receives the hour as 0 to 23.
            boolean is24Format = false;
            return new TimePickerDialog(this, R.style.DatePickerTheme, beginTimeListener, hour, minute, is24Format);
        }

        if (id == 4) {
            boolean is24Format = false;
            return new TimePickerDialog(this, R.style.DatePickerTheme, endTimeListener, hour, minute, is24Format);
        }

        return null;
    }

    private DatePickerDialog.OnDateSetListener beginDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int y, int m, int d) {
            // Reapplies the minimum date to the picker that fired, so the limit also holds when
            // the dialog is reopened.
            view.setMinDate(System.currentTimeMillis() - 1000);

            Calendar datePassed = Calendar.getInstance();
            // Calendar.set changes only the date and keeps the current time of day. Picking today
            // therefore compares as roughly now, which is not before now minus one second, so
            // today is accepted.
            datePassed.set(y, m, d);
            if ((datePassed.getTimeInMillis()) < (System.currentTimeMillis() - 1000)) {
                Toast.makeText(HomeAdminMenuPromoActivity.this, "The date you selected has passed.", Toast.LENGTH_SHORT).show();
                String selectDate = "Begin Date";
                beginDateText.setText(selectDate);
            } else {
                year = y;
                // DatePicker months are 0-based. m = 2, d = 5 is written as year-3-5, unpadded,
                // which is the form the "yyyy-M-d" check in onCreate parses.
                month = m + 1;
                day = d;
                String strDate = year + "-" + month + "-" + day;
                beginDateText.setText(strDate);
            }
        }
    };

    private DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int y, int m, int d) {
            // Same handling as the begin-date listener: a past date resets the label to its "End
            // Date" placeholder, so validation then asks for an end date.
            view.setMinDate(System.currentTimeMillis() - 1000);

            Calendar datePassed = Calendar.getInstance();
            datePassed.set(y, m, d);
            if ((datePassed.getTimeInMillis()) < (System.currentTimeMillis() - 1000)) {
                Toast.makeText(HomeAdminMenuPromoActivity.this, "The date you selected has passed.", Toast.LENGTH_SHORT).show();
                String selectDate = "End Date";
                endDateText.setText(selectDate);
            } else {
                year = y;
                month = m + 1;
                day = d;
                String strDate = year + "-" + month + "-" + day;
                endDateText.setText(strDate);
            }
        }
    };

    private TimePickerDialog.OnTimeSetListener beginTimeListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker timePicker, int h, int min) {
            // Shared with the end-time listener. hour and minute end up holding whichever time was
            // set last.
            hour = h;
            minute = min;

            // Pads to two digits, so h = 9 and min = 5 become "09:05".
            if (hour < 10) {
                beginHour = "0" + String.valueOf(hour);
            } else {
                beginHour = String.valueOf(h);
            }

            if (minute < 10) {
                beginMinute = "0" + String.valueOf(min);
            } else {
                beginMinute = String.valueOf(minute);
            }
            beginTimeText.setText(beginHour+":"+beginMinute);
        }
    };

    private TimePickerDialog.OnTimeSetListener endTimeListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker timePicker, int h, int min) {
            // hour is always 0 to 23 here, even though the picker shows a 12-hour clock.
            hour = h;
            minute = min;

            if (hour < 10) {
                endHour = "0" + String.valueOf(hour);
            } else {
                endHour = String.valueOf(h);
            }

            if (minute < 10) {
                endMinute = "0" + String.valueOf(min);
            } else {
                endMinute = String.valueOf(minute);
            }

            // The zero-padded "HH:mm" label is what the validation parses and what setPromo sends
            // as end_time.
            endTimeText.setText(endHour+":"+endMinute);
        }
    };

    /**
     * Turns "year-3-5", or the same with a time after a space, into "5 March year". The day and
     * year are kept as written. A month number outside 1 to 12 stays numeric. A date with fewer
     * than three dash parts throws, and so does a month that is not a number.
     */
    private String formatDate(String date) {
        String[] segmentedDate = date.split(" ")[0].split("-");
        String day = segmentedDate[2];
        String month = segmentedDate[1];
        String year = segmentedDate[0];

        switch (Integer.parseInt(segmentedDate[1])) {
            case 1: month = "January";
                break;
            case 2: month = "February";
                break;
            case 3: month = "March";
                break;
            case 4: month = "April";
                break;
            case 5: month = "May";
                break;
            case 6: month = "June";
                break;
            case 7: month = "July";
                break;
            case 8: month = "August";
                break;
            case 9: month = "September";
                break;
            case 10: month = "October";
                break;
            case 11: month = "November";
                break;
            case 12: month = "December";
                break;
        }

        return day + " " + month + " " + year;
    }

    /**
     * Only valid once setPromo has created progressDialog. The isShowing check makes a second
     * dismiss harmless.
     */
    private void dismissProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Builds the POST request and queues it, and the work continues in the Volley callbacks. A new
     * non-cancelable progress dialog blocks the screen until either the response or the error
     * listener dismisses it.
     */
    private void setPromo(final int menuId, final String menuName, final int price, final int promoPrice, final String photoPath, final String beginDate, final String endDate, final String beginTime, final String endTime, final String note) {
        Log.d(TAG, "harganya:" + String.valueOf(promoPrice));

        String tag_string_req = "req_setPromo";
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        // Created on first use. showSuccessDialog later replaces it with one built on the
        // application context.
        if (dbHelper == null) {
            dbHelper = new SpeedRestoDbHelper(HomeAdminMenuPromoActivity.this);
        }
        progressDialog.setMessage("Set promo ...");
        showProgress();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                ApiUrls.URL_SET_PROMO, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Set promo response: " + response);
                // Dismissed before parsing, so a JSONException below still leaves the screen
                // usable. That case only prints a stack trace.
                dismissProgress();

                try {
                    JSONObject jObj = new JSONObject(response);
                    // The reply must contain a boolean "error". When it is false the reply must
                    // also contain "id_promo"; when it is true, "error_msg" holds the text shown
                    // to the user.
                    boolean error = jObj.getBoolean("error");
                    if (!error) {
                        String idPromo = jObj.getString("id_promo");

                        // This menu entry carries the promo for local storage.
                        MenuEntry menu = new MenuEntry();

                        // The name is taken from the activity's field, not from the menuName
                        // parameter.
                        menu.setName(HomeAdminMenuPromoActivity.this.menuName);
                        menu.setPrice(price);
                        menu.setId(menuId);
                        // "1" marks the local menu row as being on promotion.
                        menu.setPromoStatus("1");
                        menu.setPromoId(idPromo);
                        menu.setPromoPrice(promoPrice);
                        menu.setPromoEndDate(endDate);
                        menu.setPromoStartDate(beginDate);
                        menu.setPromoEndTime(endTime);
                        menu.setPromoStartTime(beginTime);

                        // The local copy changes only after the server has confirmed the promo and
                        // returned its id.
                        dbHelper.updateMenuPromo(menu);

                        // DIALOG
                        showSuccessDialog(menuName, price, promoPrice, beginDate, photoPath);

                    } else {
                        String errorMsg = jObj.getString("error_msg");
                        // Uses the application context, so the toast does not depend on this
                        // activity still being open.
                        Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Set Promo Error: " + error.getMessage());
                // Any Volley failure, including a server error status, shows the same connection
                // message.
                Toast.makeText(getApplicationContext(), "Please check your internet connection.", Toast.LENGTH_SHORT).show();

                dismissProgress();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Form parameters of the promo request
                Map<String, String> params = new HashMap<>();

                // Only the menu id and the promo fields are sent. The name, normal price and photo
                // are used only locally.
                params.put("id_menu", String.valueOf(menuId));
                params.put("promo_price", String.valueOf(promoPrice));
                params.put("begin_date", beginDate);
                params.put("end_date", endDate);
                params.put("begin_time", beginTime);
                params.put("end_time", endTime);
                params.put("note_promo", note);

                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }


    private void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * The dialog uses a custom layout whose share button sends a link to the menu. It cannot be
     * dismissed except through DONE.
     */
    public void showSuccessDialog(String name, int price, int promoPrice, String beginDate, String photoPath) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(HomeAdminMenuPromoActivity.this);

        LayoutInflater inflater = HomeAdminMenuPromoActivity.this.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.activity_home_admin_menu_promo_share, null);
        alertDialogBuilder.setView(dialogView);

        Button btnShare = dialogView.findViewById(R.id.btnShareToAnotherApp);


        // Replaces the helper from setPromo with one built on the application context. getUser
        // supplies the admin's "name" and "address" entries.
        dbHelper = new SpeedRestoDbHelper(getApplicationContext());
        HashMap<String, String> user = dbHelper.getUser();
        String nameAdmin = user.get("name");
        String address = user.get("address");
        String restoDate = formatDate(beginDate);

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share text is the share base URL with the menu id appended, so id 42 gives
                // that base followed by "42".
                String bodyMessage = ApiUrls.URL_SHARE_MENU + menuId;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, bodyMessage);
                // A chooser lets the admin pick any app that accepts plain text.
                startActivity(Intent.createChooser(sharingIntent, "Share to"));
            }
        });

        alertDialogBuilder.setTitle("Success");


        alertDialogBuilder.setPositiveButton("DONE",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent returnIntent = new Intent();
                // The empty result intent carries no data. RESULT_OK only tells the caller that a
                // promo was saved.
                HomeAdminMenuPromoActivity.this.setResult(Activity.RESULT_OK,returnIntent);
                HomeAdminMenuPromoActivity.this.finish();
            }
        });

        //showing the alert dialog
        Dialog alertDialog = alertDialogBuilder.create();
        // With back and outside touches disabled, DONE is the only way out. It also finishes the
        // activity.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }
}
