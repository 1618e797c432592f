/*
 * Looks up a booking by code and opens its detail screen. The code comes from the text field
 * through the submit button, or from a QR scan started by the scan button. checkBookingCode posts
 * the code with restoId and the current date-time. It turns the returned menu rows into Booking
 * items in orderItems, works out subtotal, discount, service, tax and grand total, and starts
 * HomeUserViewBookingDetailActivity for a result. When that screen returns RESULT_OK,
 * onActivityResult either opens the self-order welcome screen or clears the field; both handlers
 * cast the host to WaiterActivity, so it must be one.
 */
package net.weldevik.speedresto.update.ui.cashier2;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import app.model2.Booking;

import com.google.zxing.integration.android.IntentIntegrator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.weldevik.speedresto.R;
import net.weldevik.speedresto.app.ApiUrls;
import net.weldevik.speedresto.app.AppController;
import net.weldevik.speedresto.update.helper.BarcodeCaptureActivity;
import net.weldevik.speedresto.update.helper.PrintHelper;
import net.weldevik.speedresto.update.ui.waiter.HomeUserViewBookingDetailActivity;
import net.weldevik.speedresto.update.ui.waiter.SelfOrderWelcome;
import net.weldevik.speedresto.update.ui.waiter.WaiterActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.app.Activity.RESULT_OK;

/**
 * Views and helpers are kept in fields so the response listener and the result handler can reach
 * them; they exist only after onCreateView has run setupViews.
 */
public class BookingCodeFragment extends Fragment {

    /**
     * Reused for every check: a successful response clears it before filling it, so items from an
     * earlier booking never mix in. It is declared as a List but created as an ArrayList, which
     * the cast when building the intent depends on.
     */
    final List<Booking> orderItems = new ArrayList<>();
    /**
     * Restaurant id taken from the "param1" argument; it is posted as id_resto and forwarded to
     * the detail screen, and stays null when no arguments were set.
     */
    private String restoId;
    View rootView;
    EditText codeInput;
    /**
     * Used only to supply the current date-time posted as dateTimeUser.
     */
    PrintHelper dateTimeHelper;
    private ProgressDialog progressDialog;

    public BookingCodeFragment() {
        // Required empty public constructor
    }

    /**
     * param1 must be the restaurant id, since onCreate stores it as restoId for the request and
     * the detail intent.
     */
    public static BookingCodeFragment newInstance(String param1, String param2) {
        BookingCodeFragment fragment = new BookingCodeFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    private void setupViews() {
        // Needs the fragment attached to an activity, so this runs from onCreateView, not from the
        // constructor.
        dateTimeHelper = new PrintHelper(getActivity());
        progressDialog = new ProgressDialog(getActivity());

        // These ids must exist in fragment_booking, otherwise findViewById returns null and
        // setting the listeners fails.
        codeInput = rootView.findViewById(R.id.etSubmitCode);
        Button submitCode = rootView.findViewById(R.id.btnSubmitCode);
        Button scanCode = rootView.findViewById(R.id.btnScanCode);

        submitCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means a code of only spaces counts as empty and gets the toast instead
                // of a request, and a code typed as " AB12 " is sent as "AB12".
                String bookingCode = codeInput.getText().toString().trim();
                if (!bookingCode.equals("")) {
                    checkBookingCode(bookingCode);
                } else {
                    Toast.makeText(getActivity(), "Please input booking code.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        scanCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The integrator is built on the activity, so the scan is started from the
                // activity and its result is delivered to the activity's onActivityResult rather
                // than to this fragment's.
                IntentIntegrator scanIntegrator = new IntentIntegrator(getActivity());
                // Restricts scanning to QR codes, uses camera 0, beeps on a hit, keeps no image of
                // the code, lets the scanner rotate and shows it in BarcodeCaptureActivity.
                scanIntegrator.setDesiredBarcodeFormats("QR_CODE");
                scanIntegrator.setPrompt("Place code inside the frame below");
                scanIntegrator.setCameraId(0);
                scanIntegrator.setBeepEnabled(true);
                scanIntegrator.setBarcodeImageEnabled(false);
                scanIntegrator.setOrientationLocked(false);
                scanIntegrator.setCaptureActivity(BarcodeCaptureActivity.class);
                scanIntegrator.initiateScan();
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not compared, so any RESULT_OK reaching this fragment takes this
        // path; the only activity started for a result here is the detail screen under code 4.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // The cast throws ClassCastException if the host is not a WaiterActivity; in
            // self-order mode the next customer gets the welcome screen, otherwise the field is
            // emptied for the next code.
            if (((WaiterActivity) getActivity()).isSelfOrder()) {
                Intent intent = new Intent(getActivity(), SelfOrderWelcome.class);
                startActivity(intent);
            } else {
                codeInput.setText("");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only param1 is kept; without arguments restoId stays null.
        if (getArguments() != null) {
            restoId = getArguments().getString("param1");
            String param2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_booking, container, false);
        // setupViews must follow inflation because it looks its views up in rootView.
        setupViews();
        return rootView;
    }

    /**
     * Shows the progress dialog, then queues a POST to the booking-check endpoint; each response
     * path dismisses the dialog. Success with "error" false builds the order and opens the detail
     * screen, "error" true shows the server's error_msg, and a network failure shows a connection
     * toast.
     */
    public void checkBookingCode(final String codeBooking) {

        progressDialog.setMessage("Checking ...");
        progressDialog.show();

        StringRequest postRequest = new StringRequest(Request.Method.POST, ApiUrls.URL_CHECK_BOOKING_CODE,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d("Booking fragment ", "check booking code response: " + response);
                        progressDialog.dismiss();
                        try {
                            // If the body is not valid JSON or a key is missing, the JSONException
                            // is only logged: the dialog is already gone and nothing else changes
                            // on screen.
                            JSONObject jObj = new JSONObject(response);
                            boolean error = jObj.getBoolean("error");
                            if (!error) {
                                // The field is emptied as soon as the server accepts the code,
                                // before any item is parsed.
                                codeInput.setText("");
                                orderItems.clear();
                                // Booking-level values (booking id, customer, delivery data, tax,
                                // service, discount) are read again from each menu row and
                                // overwritten, so the last row's values are the ones sent on; with
                                // an empty menu array they stay "" and 0, and every amount comes
                                // out 0.
                                String idBooking = "";
                                String idMenu = "";
                                String name = "";
                                String price;
                                String pathPhoto = "";
                                String qty;
                                String note;
                                String pricePromo;
                                String statusPromo;
                                String statusResto = "";
                                String description;
                                String statusPrint;
                                String tanggalMulaiPromo;
                                String tanggalAkhirPromo;
                                String waktuMulaiPromo;
                                String waktuAkhirPromo;
                                String Tax;
                                int tax = 0;
                                int service = 0;
                                int discount = 0;
                                double taxAmount;
                                double serviceAmount;
                                double discountAmount;
                                double totalAmount;

                                JSONArray menuItems = (JSONArray) jObj.get("menu");

                                String customerId = "";
                                String metodeBooking = "";
                                String deliveryDate = "";
                                String deliveryTime = "";
                                String deliveryAddress = "";

                                double Subtotal = 0;
                                int totalUnavailable = 0;
                                for (int i = 0; i < menuItems.length(); i++) {

                                    JSONObject menuItem = (JSONObject) menuItems.get(i);
                                    idBooking = menuItem.getString("id_booking");
                                    idMenu = menuItem.getString("id_menu");
                                    name = menuItem.getString("name");
                                    price = menuItem.getString("price");
                                    pathPhoto = menuItem.getString("path_photo");
                                    qty = menuItem.getString("qty");
                                    note = menuItem.getString("note");
                                    pricePromo = menuItem.getString("price_promo");
                                    statusPromo = menuItem.getString("status_promo");
                                    description = menuItem.getString("description");
                                    statusPrint = menuItem.getString("status_print");
                                    tanggalMulaiPromo = menuItem.getString("tgl_mulai_promo");
                                    tanggalAkhirPromo = menuItem.getString("tgl_akhir_promo");
                                    waktuMulaiPromo = menuItem.getString("waktu_mulai_promo");
                                    waktuAkhirPromo = menuItem.getString("waktu_akhir_promo");
                                    statusResto = menuItem.getString("status");
                                    Tax = menuItem.getString("tax_resto");
                                    String Service = menuItem.getString("service_resto");
                                    String discBooking = menuItem.getString("disc_booking");

                                    // The three percentages must be whole-number strings such as
                                    // "10" for parseInt to accept them.
                                    tax = Integer.parseInt(Tax);
                                    service = Integer.parseInt(Service);
                                    discount = Integer.parseInt(discBooking);


                                    customerId = menuItem.getString("id_cust");
                                    metodeBooking = menuItem.getString("metode_booking");
                                    deliveryDate = menuItem.getString("delivery_date");
                                    deliveryTime = menuItem.getString("delivery_time");
                                    deliveryAddress = menuItem.getString("delivery_address");
                                    String promoId = menuItem.getString("id_promo");

                                    orderItems.add(new Booking(name, price, qty, pathPhoto,
                                            note, pricePromo, statusPromo, tanggalAkhirPromo,
                                            statusResto, idMenu, Tax, Service, discBooking, idBooking, description,
                                            statusPrint, promoId));

                                    // Rows with status "U" still go into orderItems and into
                                    // Subtotal; they are only counted and passed on as
                                    // total_menu_unavailable.
                                    if (statusResto.equals("U")) {
                                        totalUnavailable = totalUnavailable + 1;
                                    }

                                    // The promo price replaces the normal price only when
                                    // status_promo is "1"; for example price 20000, price_promo
                                    // 15000 and qty 2 add 30000 with the promo on and 40000
                                    // without it.
                                    if (statusPromo.equals("1")) {
                                        Subtotal = Subtotal + (Double.parseDouble(pricePromo) * Double.parseDouble(qty));
                                    } else {
                                        Subtotal = Subtotal + (Double.parseDouble(price) * Double.parseDouble(qty));
                                    }
                                }

                                // Discount comes off the subtotal, service is charged on the
                                // discounted amount, and tax on the discounted amount plus
                                // service. With Subtotal 100000, discount 10, service 5 and tax
                                // 10: discount 10000, service 90000 × 5 / 100 = 4500, tax (90000 +
                                // 4500) × 10 / 100 = 9450, total 90000 + 9450 + 4500 = 103950.
                                discountAmount = (discount * Subtotal) / 100;
                                serviceAmount = (Subtotal - discountAmount) * service / 100;
                                taxAmount = ((Subtotal - discountAmount) + serviceAmount) * tax / 100;
                                totalAmount = (Subtotal - discountAmount) + taxAmount + serviceAmount;


                                Intent intent = new Intent(
                                        getActivity(),
                                        HomeUserViewBookingDetailActivity.class);
                                // The cast holds because orderItems is created as an ArrayList.
                                intent.putParcelableArrayListExtra("listOrderUsingBooking", (ArrayList<? extends Parcelable>) orderItems);
                                intent.putExtra("booking_code", codeBooking);
                                // Tells the detail screen whether the host is in self-order mode;
                                // this cast also requires a WaiterActivity host.
                                intent.putExtra("self_order", ((WaiterActivity) getActivity()).isSelfOrder());
                                intent.putExtra("total_menu_unavailable", totalUnavailable);

                                // The three percentages go in as ints and the amounts that follow
                                // as doubles, so the detail screen must read each with the
                                // matching type.
                                intent.putExtra("Tax", tax);
                                intent.putExtra("Service", service);
                                intent.putExtra("Discount", discount);

                                intent.putExtra("Tax_Amount", taxAmount);
                                intent.putExtra("Service_Amount", serviceAmount);
                                intent.putExtra("Discount_Amount", discountAmount);
                                // "Total" carries the subtotal before discount, service and tax;
                                // "GrandTotal" is the final amount.
                                intent.putExtra("Total", Subtotal);
                                intent.putExtra("GrandTotal", totalAmount);
                                intent.putExtra("id_booking", idBooking);
                                intent.putExtra("id_cust", customerId);
                                intent.putExtra("id_resto", restoId);
                                intent.putExtra("metode_booking", metodeBooking);

                                intent.putExtra("delivery_date", deliveryDate);
                                intent.putExtra("delivery_time", deliveryTime);
                                intent.putExtra("delivery_address", deliveryAddress);

                                // Request code 4 brings the result back to onActivityResult above.
                                startActivityForResult(intent, 4);

                            } else {

                                // Get the error message
                                String errorMsg = jObj.getString("error_msg");
                                // The server's own message is shown, and the field keeps the code
                                // so it can be corrected.
                                Toast.makeText(getActivity(),
                                        errorMsg, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // JSON error
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure leaves the field and orderItems as they were.
                Log.e("Booking Fragemnt", "check booking code Error: " + error.getMessage());
                Toast.makeText(getActivity(),
                        "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<>();
                // Volley calls getParams when it builds the form-encoded body, so dateTimeUser is
                // the time the request is sent, not when the button was pressed.
                params.put("kode_booking", codeBooking);
                params.put("id_resto", restoId);
                params.put("dateTimeUser", dateTimeHelper.currentDateTime());

                return params;
            }

        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(postRequest, "req_CheckBookingCode");
    }
}
