/*
 * Shows the user's bookings fetched from the server and lets a tapped row open that order's
 * details or cancel it. onCreateView builds the endpoint URLs from a string resource and reads the
 * user code from the session. It then starts LoadBookingTask, which either fills the adapter or
 * shows the empty panel. Tapping a row stores its code in orderCode and wires that row's buttons:
 * detail runs DetailBookingTask, and cancel goes through a reason dialog and then
 * CancelBookingTask. The tasks pass results through fragment fields: each doInBackground writes a
 * status string that its onPostExecute reads on the main thread.
 */
package com.beltevia;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beltevia.BookingItem;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment tab that lists the user's bookings and lets the user open
 * the details of a booking or cancel it.
 */
public class BookingListFragment extends Fragment implements View.OnClickListener {
    /**
     * Opened on the "cek" file; "jk" is read from it when the view is created, and the booking
     * keys in it are edited after a successful cancel.
     */
    SharedPreferences preferences;
    SessionManager sessionManager;

    // Creating JSON Parser object
    JsonParser jsonParser = new JsonParser();

    // url to get all booking list
    String baseUrl = "http://booking.example/";
    /**
     * These defaults last only until onCreateView rebuilds all three from the base_url resource,
     * so the host is set by that resource.
     */
    String bookingUrl = baseUrl + "android/booking";
    String detailUrl = baseUrl + "android/detail_booking";
    String cancelUrl = baseUrl + "android/cancel";

    Activity activity;
    // FLAGS to keep track of dialog and displayed error messages situation
    String remarkState = "0";

    // booking JSONArray
    JSONArray bookingsArray, detailArray;

    // Values read from the booking responses
    String date, orderStatus, plateNumber, driverName, destAddress, pickupAddress, remark, time, detailSuccess, driverPhoto, cost, cancelMessage;
    /**
     * Both are filled with getInt from the detail record, so a value there that is not a number
     * throws JSONException and ends the detail parse.
     */
    int vehicleNumber, fixedCost;
    /**
     * orderCode is written on each row tap and read by both DetailBookingTask and
     * CancelBookingTask, so the row tapped last decides which order a request names.
     */
    String pickupLatlng, destLatlng, cancelReason, cancelSuccess, userCode, bookType, bookingSuccess, bookingMessage, bookingCode, bookingDate, bookingHour, bookingPickup, bookingDest, orderCode, bookStatus;
    double latitude, longitude;
    String checkInternetMessage;
    /**
     * Shared by the detail and cancel tasks; each onPreExecute replaces it with a new dialog, and
     * the matching onPostExecute dismisses it.
     */
    ProgressDialog progressDialog;

    // Booking list response JSONObject
    JSONObject bookingResponse;

    // UI views
    View rootView;
    RecyclerView recyclerView;
    /**
     * Created before the first load starts, but only set on the RecyclerView once a load succeeds.
     */
    OrderListAdapter adapter;
    /**
     * Reassigned each time the options dialog is built; onClick reads the reason text from these
     * buttons.
     */
    Button reasonButton1, reasonButton2, reasonButton3, reasonButton4, reasonButton5;
    EditText remarkField;
    android.support.v7.app.AlertDialog cancelOptionsDialog, cancelReasonDialog;
    String userGender, bookLabel;
    /**
     * The list handed to the adapter; it is refilled in place on each successful load.
     */
    private ArrayList<BookingItem> bookingItems = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        // A base_url of B gives B/android/booking, B/android/detail_booking and B/android/cancel,
        // so the resource should not end in a slash.
        baseUrl = getString(R.string.base_url) + "/";
        bookingUrl = baseUrl + "android/booking";
        detailUrl = baseUrl + "android/detail_booking";
        cancelUrl = baseUrl + "android/cancel";

        // attachToRoot is false because the fragment returns the view and the framework adds it to
        // the container.
        rootView = layoutInflater.inflate(R.layout.tab_1, container, false);
        checkInternetMessage = getString(R.string.checkInternet);

        activity = getActivity();


        // An absent "jk" key yields an empty string, which is then copied into every item's
        // gender.
        preferences = getActivity().getSharedPreferences("cek", Context.MODE_PRIVATE);
        userGender = preferences.getString("jk", "");

        // Session Manager
        sessionManager = new SessionManager(getContext());
        // Runs before the user details are read, so the code taken below comes after the session
        // check.
        sessionManager.requireLogin();

        // User Details
        userCode = sessionManager.getUserDetails().get("kode");

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The listener runs onItemClick on a single tap over a row; long presses reach the empty
        // onItemLongClick.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getContext(), recyclerView, new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // get the views in the inflated Item
                TextView code = (TextView) view.findViewById(R.id.KODE);
                Button cancelButton = (Button) view.findViewById(R.id.cancel);
                Button detailButton = (Button) view.findViewById(R.id.detail);

                // Kept in a field rather than passed along, because the button listeners and the
                // tasks read it later.
                orderCode = code.getText().toString();

                // Each tap on the row sets new listeners, replacing those from an earlier tap.
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showCancelOptionsDialog();
                    }
                });

                detailButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A new task object is made per click because an AsyncTask instance can be
                        // executed only once.
                        new DetailBookingTask().execute();
                    }
                });
            }

            @Override
            public void onItemLongClick(View view, int position) {}
        }));
        // The adapter must exist before the task starts, since onPostExecute hands it the items.
        adapter = new OrderListAdapter(getContext());
        new LoadBookingTask().execute();
        return rootView;
    }

    /**
     * Free-text reason dialog. An empty OK sets remarkState to "1" and reopens the dialog, whose
     * field then shows the Empty error; a non-empty OK sets "2" and starts the cancel request. The
     * negative button leaves remarkState unchanged, so a dialog opened later after an empty OK
     * still shows the error.
     */
    public void showCancelReasonDialog() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getContext(), R.style.InvitationDialog);
        LayoutInflater inflater = this.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.alert_batal, null);
        builder.setView(dialogView);
        remarkField = (EditText) dialogView.findViewById(R.id.remark);
        if (remarkState.equals("1")) {
            remarkField.setError(getString(R.string.Empty));
        }
        builder.setTitle(getString(R.string.why));
        // Not cancelable, so only the two buttons close it.
        builder.setCancelable(false);

        builder.setPositiveButton(getString(R.string.oke), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                cancelReason = remarkField.getText().toString();
                // isEmpty checks length only, so a reason of one space passes and is sent as is.
                if(cancelReason.isEmpty()) {
                    remarkState = "1";
                    showCancelReasonDialog();
                } else {
                    remarkState = "2";
                    new CancelBookingTask().execute();
                }
            }
        });

        builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {}
        });

        cancelReasonDialog = builder.create();
        cancelReasonDialog.show();

    }

    /**
     * Dialog offering five reason buttons, all routed to this fragment's onClick, which tells them
     * apart by view id.
     */
    public void showCancelOptionsDialog() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getContext(), R.style.InvitationDialog);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.cancel, null);
        builder.setView(dialogView);

        reasonButton1 = (Button) dialogView.findViewById(R.id.c_1);
        reasonButton2 = (Button) dialogView.findViewById(R.id.c_2);
        reasonButton3 = (Button) dialogView.findViewById(R.id.c_3);
        reasonButton4 = (Button) dialogView.findViewById(R.id.c_4);
        reasonButton5 = (Button) dialogView.findViewById(R.id.c_5);

        reasonButton1.setOnClickListener(this);
        reasonButton2.setOnClickListener(this);
        reasonButton3.setOnClickListener(this);
        reasonButton4.setOnClickListener(this);
        reasonButton5.setOnClickListener(this);

        builder.setCancelable(true);

        cancelOptionsDialog = builder.create();
        cancelOptionsDialog.show();
    }

    // The settings action is consumed here; other items go to the default handling
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Returning true marks the settings item as handled here with no further action.
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Fetches the user's bookings: doInBackground posts the user code and stores the status and
     * data array, and onPostExecute turns each record into a BookingItem.
     */
    class LoadBookingTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doInBackground(String... args) {
            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // The server finds the bookings by the user code read from the session.
            params.add(new BasicNameValuePair("kode", userCode));

            try {
                // Getting booking object from url
                bookingResponse = jsonParser.makeHttpRequest(bookingUrl, "POST", params);
                // Check log cat for booking object response
                Log.i("json get booking", String.valueOf(bookingResponse));

                // Checking for SUCCESS TAG
                if(bookingResponse != null){
                    // Got booking object successfully
                    bookingSuccess = bookingResponse.getString("success");
                    // getString throws when "message" is missing, which also sends control to the
                    // catch and sets the status to "11".
                    bookingMessage = bookingResponse.getString("message");
                    // The data array is read only for a "1" status; any other value leaves
                    // bookingsArray as it was.
                    if(bookingSuccess.equals("1")) {

                        // Get the booking data array
                        bookingsArray = bookingResponse.getJSONArray("data");
                    }

                } else {
                    // Probably getting null object
                    bookingSuccess = "11";
                }

            } catch (JSONException e) {
                // "11" is just a non-"1" value, so onPostExecute shows the empty panel for a null
                // response or bad JSON.
                bookingSuccess = "11";
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(String url) {
            super.onPostExecute(url);
            // Any status other than "1" shows the empty panel with a button that starts Ujicoba.
            if (bookingSuccess.equals("1")) {
                try {
                    // A view created again loads the list again, so the rows of the earlier load go.
                    bookingItems.clear();
                    for (int i = 0; i < bookingsArray.length(); i++) {
                        JSONObject obj = bookingsArray.getJSONObject(i);
                        bookingCode = obj.getString("kode");
                        bookingDate = obj.getString("tanggal");
                        bookingHour = obj.getString("jam");
                        bookingPickup = obj.getString("pickup");
                        bookType = obj.getString("book");
                        bookingDest = obj.getString("dest");
                        orderStatus = obj.getString("status_order");
                        // A book value of "1" gives type "Booking" with the later label; every
                        // other value, including an empty string, gives the onGoing type with the
                        // NOW label.
                        if (bookType.equals("1")) {
                            bookType = "Booking";
                            bookLabel = getString(R.string.later);
                        } else {
                            bookType = getString(R.string.onGoing);
                            bookLabel = getString(R.string.NOW);
                        }
                        // An empty destination is replaced by a fixed text so the row never shows
                        // a blank destination.
                        if (bookingDest.equals("")) {
                            bookingDest = "tidak ada tujuan";
                        }
                        BookingItem item = new BookingItem();
                        // Date and hour are joined with a slash: tanggal D and jam H give "D/H".
                        item.setDateTime(bookingDate + "/" + bookingHour);
                        item.setPickup(bookingPickup);
                        item.setType(bookType);
                        item.setLabel(bookLabel);
                        item.setCode(bookingCode);
                        item.setDestination(bookingDest);
                        item.setGender(userGender);
                        item.setStatus(orderStatus);
                        bookingItems.add(item);
                    }
                    // Items are set before the adapter is attached, so the first layout already
                    // has the rows.
                    adapter.setItems(bookingItems);
                    recyclerView.setAdapter(adapter);


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // The empty panel is only made visible here; a later successful load does not hide
                // it.
                LinearLayout kosong = (LinearLayout) rootView.findViewById(R.id.kosong);
                Button order = (Button) rootView.findViewById(R.id.newbook);
                order.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent neworder = new Intent(getActivity(),Ujicoba.class);
                        startActivity(neworder);
                    }
                });
                kosong.setVisibility(View.VISIBLE);
            }
        }
    }

    // Load detail booking
    class DetailBookingTask extends AsyncTask<String, String, String> {

        /**
         * The status is reset to "404" so a null response or a JSON error leaves it not "1", and
         * onPostExecute shows the connection toast.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            detailSuccess = "404";
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        protected String doInBackground(String... args) {
            // Building Parameters
            List<NameValuePair> params = new ArrayList<>();
            // The detail endpoint takes the order code under "kodeOrder", unlike the cancel
            // endpoint's "kode_order".
            params.add(new BasicNameValuePair("kodeOrder", orderCode));

            try {
                // Getting booking object from url
                JSONObject detailObject = jsonParser.makeHttpRequest(detailUrl, "POST", params);
                // Check log cat for booking object response
                Log.i("Tab 1", "Ambil detail booking : " + detailObject);

                // Checking for SUCCESS TAG
                if(detailObject != null){
                    // Got booking object successfully
                    detailSuccess = detailObject.getString("success");
                    // Only a "1" status reads the array; other statuses reach the toast branch.
                    if(detailSuccess.equals("1")){

                        // Get the booking detail array
                        detailArray = detailObject.getJSONArray("data");
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(String url) {
            super.onPostExecute(url);
            if (detailSuccess.equals("1")) {
                try {
                    // Each record overwrites the same fields, so with two records the second one's
                    // values go into the bundle.
                    for (int i = 0; i < detailArray.length(); i++) {
                        JSONObject obj = detailArray.getJSONObject(i);
                        pickupLatlng = obj.getString("pickup_latlng");
                        destLatlng = obj.getString("dest_latlng");
                        pickupAddress = obj.getString("d_pickup");
                        destAddress = obj.getString("d_dest");
                        time = obj.getString("d_time");
                        date = obj.getString("d_date");
                        remark = obj.getString("remark");
                        cost = obj.getString("biaya_fix");
                        // biaya_fix is read twice, as text for "cost" and as an int for
                        // "biaya_fix", and the int read throws if the value is not numeric.
                        fixedCost = obj.getInt("biaya_fix");
                        bookStatus = obj.getString("d_book");
                        latitude = obj.getDouble("lat");
                        longitude = obj.getDouble("lng");
                        driverPhoto = obj.getString("foto_driver");
                        vehicleNumber = obj.getInt("noLambung");
                        plateNumber = obj.getString("plat_mobil");
                        driverName = obj.getString("nama_driver");
                        orderStatus = obj.getString("status_order");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A record that cannot be read opens no screen with fields of an earlier order.
                    Toast.makeText(getActivity(), checkInternetMessage, Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                    return;
                }

                // masukkan ke bundle
                Intent detailIntent = new Intent(getActivity(), OnGoing.class);
                Bundle orderDetail = new Bundle();
                orderDetail.putString("kodeOrder", orderCode);
                orderDetail.putString("pickup_latlng", pickupLatlng);
                orderDetail.putString("dest_latlng", destLatlng);
                orderDetail.putString("pickup", pickupAddress);
                orderDetail.putString("dest", destAddress);
                orderDetail.putString("time", time);
                orderDetail.putString("date", date);
                orderDetail.putString("cost", cost);
                orderDetail.putInt("biaya_fix", fixedCost);
                orderDetail.putString("status", bookStatus);
                orderDetail.putDouble("lat", latitude);
                orderDetail.putDouble("lng", longitude);
                orderDetail.putInt("noLambung", vehicleNumber);
                orderDetail.putString("remark", remark);
                orderDetail.putString("nama_driver", driverName);
                orderDetail.putString("foto_driver", driverPhoto);
                orderDetail.putString("no_polisi", plateNumber);
                orderDetail.putString("status_order", orderStatus);
                // "booking" is always "1" from this screen.
                orderDetail.putString("booking", "1");

                // Mengirimkan variabel ke activity selanjutnya
                detailIntent.putExtras(orderDetail);
                startActivity(detailIntent);
            } else {
                Toast.makeText(getActivity(), checkInternetMessage, Toast.LENGTH_LONG).show();
            }
            // Reached after either the toast or starting the activity, so the dialog closes in
            // both cases.
            progressDialog.dismiss();
        }
    }

    // Load cancel booking
    class CancelBookingTask extends AsyncTask<String, String, String> {

        /**
         * Reset to "404" so a failed request never reads as success or as the "2" cannot-cancel
         * case.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            cancelSuccess = "404";
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage(getString(R.string.tunggu));
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

        protected String doInBackground(String... args) {
            // Building Parameters
            List<NameValuePair> params = new ArrayList<>();
            // The order code and reason come from fields set by the row tap and by the reason
            // dialogs before execute is called.
            params.add(new BasicNameValuePair("kode_order", orderCode));
            params.add(new BasicNameValuePair("keterangan", cancelReason));

            try {
                // Getting cancel object from url
                JSONObject cancelObject = jsonParser.makeHttpRequest(cancelUrl, "POST", params);

                // Checking for SUCCESS TAG
                if(cancelObject != null){
                    // Got cancel object successfully
                    cancelSuccess = cancelObject.getString("success");
                    // A missing "message" throws after success is already stored, so the status
                    // read just before still decides the outcome.
                    cancelMessage = cancelObject.getString("message");

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(String url) {
            super.onPostExecute(url);
            progressDialog.dismiss();
            // "1" clears the stored booking state and starts Booking, "2" shows the cannot-cancel
            // dialog, and any other value shows the connection toast.
            if (cancelSuccess.equals("1")) {
                // Cancel notification

                String ns = Context.NOTIFICATION_SERVICE;
                NotificationManager nMgr = (NotificationManager) getActivity().getSystemService(ns);
                // Removes the app's notification posted with id 0.
                nMgr.cancel(0);

                // Clear the stored booking state
                SharedPreferences.Editor editor = preferences.edit();
                editor.remove("cek_booking");
                editor.putString("cek_finish", "0");
                editor.remove("cek_status");
                // commit writes synchronously, so the cleared keys are stored before Booking
                // starts.
                editor.commit();

                Toast.makeText(getContext(), "Cancel booking success", Toast.LENGTH_LONG).show();

                Intent cancel = new Intent(getContext(), Booking.class);
                startActivity(cancel);

            } else if(cancelSuccess.equals("2")) {
                showCannotCancelDialog();

            } else {
                Toast.makeText(getContext(), checkInternetMessage, Toast.LENGTH_LONG).show();
            }
            progressDialog.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        // Buttons c_1 to c_4 send their own label text as the reason; c_5 opens the free-text
        // dialog instead of sending at once.
        switch (view.getId()){
            case R.id.c_1:
                cancelReason = reasonButton1.getText().toString();
                new CancelBookingTask().execute();

                break;
            case R.id.c_2:
                cancelReason = reasonButton2.getText().toString();
                new CancelBookingTask().execute();

                break;
            case R.id.c_3:
                cancelReason = reasonButton3.getText().toString();
                new CancelBookingTask().execute();

                break;
            case R.id.c_4:
                cancelReason = reasonButton4.getText().toString();
                new CancelBookingTask().execute();

                break;
            case R.id.c_5: // free-text reason
                showCancelReasonDialog();

                break;
            default:
                break;
        }
    }


    /**
     * Callback used by RecyclerTouchListener to report taps and long presses with the child view
     * and its adapter position.
     */
    public interface ItemClickListener {
        void onItemClick(View v, int position);
        void onItemLongClick(View v, int position);
    }

    /**
     * Turns raw touches on the list into row clicks through a GestureDetector while leaving all
     * events for the child views.
     */
    class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
        private GestureDetector gestureDetector;
        private ItemClickListener itemListener;

        public RecyclerTouchListener(Context mContext, final RecyclerView recyclerView, final ItemClickListener listener) {
            this.itemListener = listener;

            gestureDetector = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true makes gestureDetector.onTouchEvent return true on the up
                    // event of a single tap, which is when onItemClick fires.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && listener != null) {
                        // getChildAdapterPosition returns RecyclerView.NO_POSITION for a child
                        // with no adapter position, and that value is passed through unchanged.
                        listener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            // Because of short-circuiting, the detector only sees events over a child and only
            // when a listener is set.
            if (child != null && itemListener != null && gestureDetector.onTouchEvent(e)) {
                itemListener.onItemClick(child, rv.getChildAdapterPosition(child));
            }
            // Returning false never intercepts, so the row's own buttons still get their clicks.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }

    /**
     * Shown when the cancel endpoint answers "2"; the message is a fixed string and OK only
     * dismisses the dialog.
     */
    private void showCannotCancelDialog() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity(), R.style.InvitationDialog);
        builder.setMessage("Order tidak bisa dibatalkan ketika order sedang diproses");
        builder.setCancelable(true);
        builder.setPositiveButton(getString(R.string.oke), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
            dialogInterface.dismiss();
            }
        });

        android.support.v7.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
