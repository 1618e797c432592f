/*
 * Lists a restaurant's booking history from the server and lets the user narrow it by a date
 * range. The restaurant id arrives as the first fragment argument and is sent with every request.
 * loadHistory and loadFilteredHistory both clear the shared bookings list, post a Volley request,
 * fill the list from the "history_booking" array, and end in updateList, which installs a new
 * BookingAdapter or shows the empty message. The date views double as filter state: their
 * placeholder texts "From:" and "To:" mean no date chosen, and filterHistory, getParams and
 * resetFilter all compare against them. updateBookingStatus posts a new status for one row and, on
 * success, patches that list entry in place.
 */
package net.weldevik.speedresto.update.ui.cashier2;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.admin.adapter.BookingAdapter;
import app.model2.Booking;
import app.ui.date.DateSelectorDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.weldevik.speedresto.R;
import net.weldevik.speedresto.app.ApiUrls;
import net.weldevik.speedresto.app.AppController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdminBookingFragment extends Fragment {
    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    /**
     * Only ARG_PARAM1 is read back, into restoId; the value stored under ARG_PARAM2 is not read by
     * this fragment.
     */
    private static final String ARG_PARAM2 = "param2";

    /**
     * Sent as id_resto in every request; it stays null when the fragment is built without
     * arguments.
     */
    private String restoId;

    public AdminBookingFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory rather than the constructor so the id survives re-creation: the system
     * rebuilds fragments with the empty constructor and restores this argument bundle.
     */
    public static AdminBookingFragment newInstance(String param1, String param2) {
        AdminBookingFragment fragment = new AdminBookingFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            restoId = getArguments().getString(ARG_PARAM1);
        }
    }

    View rootView;
    AppCompatTextView fromDateView, toDateView;
    Button filterButton;
    TextView emptyView, clearFilterView;
    ProgressBar progressBar;
    RecyclerView recyclerView;

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_admin_booking, container, false);

        progressBar = rootView.findViewById(R.id.loading);
        progressBar.setVisibility(View.GONE); // wait until i actively change to visible

        emptyView = rootView.findViewById(R.id.tv_empty);

        fromDateView = rootView.findViewById(R.id.tvFromDate);
        // These placeholder strings are the "no date" markers that filterHistory and getParams
        // test by exact equality, so a change here must be matched there and in resetFilter.
        fromDateView.setText("From:");
        fromDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog writes the chosen date into the view as dd-MM-yyyy, the format
                // filterHistory parses for its range check.
                new DateSelectorDialog(getContext(), R.style.DatePickerTheme, getString(R.string.select_from_date), fromDateView, "dd-MM-yyyy", -1);
            }
        });
        toDateView = rootView.findViewById(R.id.tvToDate);
        toDateView.setText("To:");
        toDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DateSelectorDialog(getContext(), R.style.DatePickerTheme, getString(R.string.select_to_date), toDateView, "dd-MM-yyyy", -1);
            }
        });
        filterButton = rootView.findViewById(R.id.btnFilter);
        clearFilterView = rootView.findViewById(R.id.clearFilter);
        clearFilterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetFilter();
            }
        });
        // The clear link stays hidden until a filtered request gets a reply from the server.
        clearFilterView.setVisibility(View.GONE);
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming keeps the comparison with the placeholder exact even if the view text
                // carries spaces.
                String fromDate = fromDateView.getText().toString().trim();
                String toDate = toDateView.getText().toString().trim();
                try {
                    filterHistory(fromDate, toDate);
                } catch (android.net.ParseException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });

        recyclerView = rootView.findViewById(R.id.rv);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(llm);

        // Loads the full, unfiltered history as soon as the view exists.
        loadHistory();

        return rootView;
    }

    @SuppressLint("SetTextI18n")
    private void resetFilter() {
        // Restoring the placeholders puts the filter back to "no date" before the full list is
        // reloaded.
        fromDateView.setText("From:");
        toDateView.setText("To:");
        loadHistory();
        emptyView.setVisibility(View.GONE);
        clearFilterView.setVisibility(View.GONE);
    }

    /**
     * Clears the list before the request, so the old rows go away even if the call fails. On a
     * network error, updateList redraws the emptied list.
     */
    private void loadFilteredHistory(String fromDate, String toDate) {
        bookings.clear();
        progressBar.setVisibility(View.VISIBLE);
        // Tag used to cancel the request
        String tag_string_req = "req_getHistoryBookingFilter";

        StringRequest strReq = new StringRequest(Request.Method.POST,
                ApiUrls.URL_HISTORY_BOOKING_FILTER, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // The clear link appears on any server reply, including an error reply, but not on
                // a network failure.
                clearFilterView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");
                    if (!error) {
                        // Each entry must carry all twelve keys read below; getString throws on a
                        // missing one, the catch then ends the loop, and rows parsed before the
                        // bad entry are still shown.
                        JSONArray jsonArray = (JSONArray) jObj.get("history_booking");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Booking parcelData = new Booking();
                            JSONObject subObject = (JSONObject) jsonArray.get(i);
                            String idBooking = subObject.getString("id_booking");
                            String orderId = subObject.getString("code");
                            String total = subObject.getString("total");
                            String pemesan = subObject.getString("name");
                            String phone = subObject.getString("phone");
                            String date = subObject.getString("date");
                            String pathPhoto = subObject.getString("path_photo");
                            String methodBooking = subObject.getString("metode_booking");
                            String deliveryDate = subObject.getString("delivery_date");
                            String deliveryTime = subObject.getString("delivery_time");
                            String deliveryAddress = subObject.getString("delivery_address");
                            String status = subObject.getString("delivery_status");
                            parcelData.setExtendedDetails(idBooking, orderId, total,
                                    pemesan, phone, date, pathPhoto, methodBooking, deliveryDate,
                                    deliveryTime, deliveryAddress, status);
                            bookings.add(parcelData);
                        }

                    } else {
                        // Get the error message
                        String errorMsg = jObj.getString("error_msg");
                        if (getActivity() != null) Toast.makeText(getActivity().getApplicationContext(),
                                errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                }
                // Runs after success, a server error and a JSON error alike, so the list can end
                // up empty or partial.
                updateList();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // When the fragment is detached, nothing is touched, and the progress bar and list
                // stay as they were.
                if (getActivity() != null) {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(getActivity().getApplicationContext(),
                            error.getMessage(), Toast.LENGTH_LONG).show();
                    updateList();
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                // Only dates that differ from their placeholder are sent. For example, a chosen
                // from date with "To:" still showing posts id_resto and fromDate only. If both are
                // placeholders the map is empty, a case that filterHistory never lets through.
                if (!fromDate.equals("From:") && !toDate.equals("To:")) {
                    params.put("id_resto", restoId);
                    params.put("fromDate", fromDate);
                    params.put("toDate", toDate);
                } else if (!fromDate.equals("From:") && toDate.equals("To:")) {
                    params.put("id_resto", restoId);
                    params.put("fromDate", fromDate);
                } else if (!toDate.equals("To:") && fromDate.equals("From:")) {
                    params.put("id_resto", restoId);
                    params.put("toDate", toDate);
                }
                return params;
            }

        };
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }


    /**
     * Cleared at the start of each load and refilled by that load's response listener; updateList
     * shows whatever it holds.
     */
    final List<Booking> bookings = new ArrayList<>();

    private void loadHistory() {
        progressBar.setVisibility(View.VISIBLE);
        // Tag used to cancel the request
        String tag_string_req = "req_getHistoryBooking";
        // Clearing before the request means a failed load ends with an empty list rather than
        // stale rows.
        bookings.clear();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                ApiUrls.URL_HISTORY_BOOKING, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                progressBar.setVisibility(View.GONE);
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");
                    if (!error) {
                        JSONArray jsonArray = (JSONArray) jObj.get("history_booking");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Booking parcelData = new Booking();
                            JSONObject subObject = (JSONObject) jsonArray.get(i);
                            String idBooking = subObject.getString("id_booking");
                            String orderId = subObject.getString("code");
                            String total = subObject.getString("total");
                            String pemesan = subObject.getString("name");
                            String phone = subObject.getString("phone");
                            String date = subObject.getString("date");
                            String pathPhoto = subObject.getString("path_photo");
                            String methodBooking = subObject.getString("metode_booking");
                            String deliveryDate = subObject.getString("delivery_date");
                            String deliveryTime = subObject.getString("delivery_time");
                            String deliveryAddress = subObject.getString("delivery_address");
                            String status = subObject.getString("delivery_status");
                            parcelData.setExtendedDetails(idBooking, orderId,
                                    total, pemesan, phone, date, pathPhoto, methodBooking,
                                    deliveryDate, deliveryTime, deliveryAddress, status);
                            bookings.add(parcelData);
                        }

                    } else {
                        // Get the error message
                        String errorMsg = jObj.getString("error_msg");
                        if (getActivity() != null) Toast.makeText(getActivity().getApplicationContext(),
                                errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                }
                updateList();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(getActivity(), "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                    updateList();
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                // Unlike the filtered load, the full load always sends just the restaurant id.
                params.put("id_resto", restoId);
                return params;
            }

        };
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    @SuppressLint("SetTextI18n")
    private void updateList() {
        // Hiding the progress bar here stops the spinner on every path that ends in this method,
        // whether it succeeded or failed.
        progressBar.setVisibility(View.GONE);
        if (bookings.size() > 0) {
            // A new adapter is built on each refresh, so the list is redrawn from the start rather
            // than updated in place.
            BookingAdapter adapter = new BookingAdapter(getActivity(), bookings);
            recyclerView.setAdapter(adapter);
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText("No booking found");
            // Detaching the adapter removes old rows from view; the recycler itself stays visible
            // behind the empty message.
            recyclerView.setAdapter(null);
        }
    }

    /**
     * Both placeholders show a prompt. If exactly one date is set, it is sent without a range
     * check. If both are set, they are parsed as dd-MM-yyyy and a range that ends before it starts
     * is refused. Equal dates are allowed.
     */
    private void filterHistory(String fromDate, String toDate) throws ParseException {
        // The pattern must match the text the date dialogs write, or parse throws and the filter
        // is dropped by the click handler.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");

        if (fromDate.equals("From:") && toDate.equals("To:")) {
            Toast.makeText(getActivity(), "Please select date.", Toast.LENGTH_SHORT).show();
        } else {
            // Exactly one date is set at this point, because the case with both empty was handled
            // above.
            if (fromDate.equals("From:") || toDate.equals("To:")) {
                loadFilteredHistory(fromDate, toDate);
            } else {
                Date fromDate2 = dateFormat.parse(fromDate);
                Date toDate2 = dateFormat.parse(toDate);
                if (toDate2.before(fromDate2)) {
                    Toast.makeText(getActivity(), "To date must be greater than From date.", Toast.LENGTH_SHORT).show();
                } else {
                    loadFilteredHistory(fromDate, toDate);
                }
            }
        }
    }

    /**
     * Posts the new status together with the booking id read from the Booking passed in. On
     * success it writes status into detailTwo of the entry at position in bookings and redraws the
     * list. On a server error or a network failure the list is left unchanged.
     */
    public void updateBookingStatus(final String status, Booking parcelData, final int position) {
        // The progress dialog stays up until a reply, a JSON error or a network failure dismisses
        // it.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Updating booking status");
        progressDialog.show();

        // Tag used to cancel the request
        String tag_string_req = "req_updateStatusBooking";

        StringRequest strReq = new StringRequest(Request.Method.POST,
                ApiUrls.URL_UPDATE_STATUS_BOOKING, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");
                    if (!error) {
                        final Booking parcelData = bookings.get(position);
                        parcelData.detailTwo = status;
                        updateList();

                    } else {
                        // Get the error message
                        String errorMsg = jObj.getString("error_msg");
                        if (getActivity() != null) Toast.makeText(getActivity().getApplicationContext(),
                                errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // JSON error
                    progressDialog.dismiss();
                    e.printStackTrace();
                    Toast.makeText(getActivity().getApplicationContext(),
                            "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                if (getActivity() != null) Toast.makeText(getActivity().getApplicationContext(),
                        "Please check your internet connection.", Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                params.put("status_delivery", status);
                params.put("id_booking", parcelData.reference);
                return params;
            }

        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }
}
