/*
 * Runs the main ordering screen: the user sets a pickup on a map, picks a destination in another
 * screen, gets a route, a fare, an optional promo discount and a payment method, then submits an
 * immediate or scheduled order. Pickup and destination state lives in the "cek" SharedPreferences
 * under keys such as awal, tujuan, pickup_lat and dest_lat. The "int" and "ini" flags decide
 * whether map drags still move the pickup and whether a route is redrawn. A map release leads to
 * AddressLookupTask, and GeocodeTask when that fails; a route leads to FareTask, then PromoTask;
 * BookingTask posts the order.
 */
package com.beltevia;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.beltevia.Pengaturan.LocaleWrapper;
import com.beltevia.direction.DirectionFinder;
import com.beltevia.direction.DirectionFinderListener;
import com.beltevia.direction.Route;
import com.beltevia.db.DatabaseHelper;
import com.beltevia.doku.ApiClient;
import com.beltevia.doku.DokuUtils;
import com.beltevia.doku.Pembayaran_doku;
import com.beltevia.fragment.CustomSupportMapFragment;
import com.beltevia.menu.CreditCardAdapter;
import com.beltevia.menu.MenuItem2;
import com.beltevia.promotion.List_promotion;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Ujicoba extends android.support.v7.app.AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener,
        TouchFrameLayout.TouchListener,
        DirectionFinderListener,
        com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks,
        com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener,
        com.google.android.gms.maps.OnMapReadyCallback {


    /**
     * Favorite-table handle; FavoriteLoadTask reopens it as writable and loadFavorites as
     * readable, so whichever of them ran last set it.
     */
    SQLiteDatabase database;
    /**
     * Opens the local database that holds the pembayaran_doku and favorite tables; it is created
     * in onCreate before any loader reads from it.
     */
    DatabaseHelper dbHelper;

    //variable to view---------------------------//
    DecimalFormat currencyFormat;
    TextView navNameText;
    /**
     * Text views of the order form. latText and lngText hold the shown pickup coordinates as text
     * and are read back whenever a pickup or a new favorite is saved; idHome, idOffice, idFavorite
     * and idFavorite1 supply the slot ID that is passed to the Favorite screen as f_ID.
     */
    TextView addressText, destinationText, instructionText, bookingText, countdownText,
            cashText, estimateText, moneyText, distanceText, durationText, estimateFareText,
            promoCodeText, estimateCostText, estimateTimeText, tarifText, navPromoText,
            bookingDateText, bookingTimeText, favoriteText, favoriteText1, homeText, officeText,
            latText, lngText, idHome, idOffice, idFavorite, idFavorite1;
    /**
     * Root of the estimate dialog's layout; showEstimateDialog inflates it again on each call.
     */
    View estimateView;
    private View mapView;
    ImageView setPickImage, infoImage, info1Image, imageView5, creditImage;
    private ImageView markerImage, navImage, myLocationButton;
    /**
     * detailLayout is the fare panel that FareTask shows and resetOrderForm slides away;
     * favoriteGroup is one of the tutorial targets.
     */
    LinearLayout dateLayout, timeLayout, detailLayout, favoriteGroup;
    Button orderButton, nowButton;
    /**
     * progressBar1 is shown while PaymentLoadTask restores a saved route and is hidden by FareTask
     * or resetOrderForm.
     */
    ProgressBar progressBar, progressBar1;
    /**
     * One progress dialog reference shared by PromoTask, BookingTask and ReorderTask; each
     * replaces it, so a later dismiss reaches the one created last.
     */
    ProgressDialog progressDialog;
    //----------------------------------------------------//

    //variable to get and set string or number----------------------//
    String gender, orderCode, userName, userContact, userEmail, userImageUrl, userCode, pickupAddressLine;
    /**
     * The text "null", not a null reference, marks that no fare has been fetched;
     * showEstimateDialog tests for it, and resetOrderForm and onBackPressed restore it.
     */
    String fareResultText = "null";
    /**
     * estimateDistance and routeDuration come from the last drawn route; estimateDuration comes
     * from the fare response and is cleared on reset.
     */
    String estimateDistance, estimateDuration, routeDuration;
    /**
     * Replaced by the harga_fix value of each successful fare response.
     */
    String fixedPriceText = "Rp 0";
    String minimumTarif;
    String homeName, homeNote, homeSet, homeAddress,
            officeName, officeNote, officeSet, officeAddress,
            favoriteSet, favoriteName, favoriteNote, favoriteAddress,
            favorite1Set, favorite1Name, favorite1Note, favorite1Address;
    /**
     * Coordinates of the four favorite slots. Click listeners read these fields at click time
     * instead of copying them, so a later reload of favorites changes where an existing listener
     * moves the pickup.
     */
    double homeLat, homeLng, officeLat, officeLng,
            favoriteLat, favoriteLng, favorite1Lat, favorite1Lng;
    /**
     * Booking date as year-month-day text, for example Y-03-07, stored under a_date and sent by
     * BookingTask as book_date; bookingDateString is the display form "07 Mar Y", stored under
     * tanggalBook.
     */
    StringBuilder bookingDate;
    String bookingDateString, bookingTime, currentTime;
    String favoriteState1 = "0", favoriteState2 = "0", favoriteState3 = "0", favoriteState4 = "0";
    //----------------------------------------------------------//

    Double latitude, longitude;
    /**
     * Geocoder result shared by the background and main-thread steps of AddressLookupTask and by
     * the synchronous lookups in updateCurrentLocation and onActivityResult.
     */
    List<Address> addresses;
    String savedPickup;
    /**
     * Drawable for the check mark of the list row being built, or 0 for no mark; it is recomputed
     * for each row.
     */
    int checkIcon;
    Cursor cursor;
    /**
     * Start values of the time picker; showBookingDialog sets them to the current time and the
     * time listener sets them to the chosen time.
     */
    int bookingHour, bookingMinute;
    /**
     * The app-compat dialog created most recently. PromoTask dismisses it after a successful
     * promo, the now button cancels it, and several button handlers dismiss it, so any new dialog
     * stored here takes over those calls.
     */
    android.support.v7.app.AlertDialog activeDialog;
    private int bookingYear, bookingMonth, bookingMonthIndex, bookingMonthDisplay, bookingDay;
    /**
     * Step of the promo dialog: 1 means the first tap only reveals the code field, 2 means a tap
     * sends the code.
     */
    int promoState = 1;
    /**
     * Amounts in whole currency units. fareCost is the base fare from FareTask; a successful
     * PromoTask overwrites all three with the server's cost, discount and discounted total.
     * Without a successful promo the discount and total keep their earlier values, 0 in a new
     * activity, and BookingTask sends all three.
     */
    int fareCost, fareDiscount, fareFinal;
    /**
     * Promo code, restored from kode_promo in onCreate and updated on every keystroke in the promo
     * dialog; FareTask applies it again whenever it is non-empty.
     */
    String promoCode;
    ListView paymentListView;
    Button paymentCloseButton;
    /**
     * Payment picker sheet; showPaymentSheet builds it once in onCreate, and later code only shows
     * it.
     */
    android.support.design.widget.BottomSheetDialog paymentSheet = null;
    /**
     * Static, so one adapter reference is shared by every instance of this activity; each rebuild
     * of the list replaces it.
     */
    private static CreditCardAdapter paymentAdapter;
    /**
     * Success flag of the payment request: the server's value, "1" on success, or "0" when the
     * response could not be parsed; refreshDokuPayments chooses between server rows and a
     * cash-only list from it.
     */
    String dokuSuccess;
    /**
     * Rows of the last successful payment response, copied in onDokuPaymentsLoaded.
     */
    JSONArray dokuArray;

    // class------------------------------------------------------------------//
    SharedPreferences prefs;
    SessionManager sessionManager;
    /**
     * Play services client for fused location and settings checks; buildGoogleApiClient rebuilds
     * it, and onStart and onConnectionSuspended connect it again.
     */
    com.google.android.gms.common.api.GoogleApiClient apiClient;
    /**
     * Map point under the pickup pin; fetchAddressFor sets it and AddressLookupTask reads it.
     */
    LatLng centerLatLng;
    /**
     * requestLocationSettings stores a high-accuracy request here, and onConnected later replaces
     * it with a one-second balanced request.
     */
    LocationRequest locationRequest;
    com.google.android.gms.common.api.PendingResult<com.google.android.gms.location.LocationSettingsResult> pendingResult;
    LocationManager locationManager;
    Location lastLocation;
    com.google.android.gms.maps.model.Marker marker;
    /**
     * One parser instance serves PromoTask, FavoriteLoadTask, FareTask, BookingTask, ReorderTask
     * and GeocodeTask.
     */
    JsonParser jsonParser = new JsonParser();
    //--------------------------------------------------------------------------------------

    //google map-------------------------------------------------------------------
    private com.google.android.gms.maps.GoogleMap googleMap, googleMapCopy;
    /**
     * Map fragment that reports touches to onTouch through setTouchListener.
     */
    private CustomSupportMapFragment mapFragment;
    /**
     * Bounds of the last route, used only to frame the camera.
     */
    private LatLngBounds routeBounds;
    /**
     * Map objects of the current route: routeMarkers holds pickup pins, routeMarkers1 destination
     * pins and routePolylines the lines. onDirectionFinderStart removes and empties them, and
     * onDirectionFinderSuccess replaces the lists.
     */
    private List<com.google.android.gms.maps.model.Marker> routeMarkers = new ArrayList<>();
    private List<com.google.android.gms.maps.model.Marker> routeMarkers1 = new ArrayList<>();
    private List<com.google.android.gms.maps.model.Marker> routeMarkers2 = new ArrayList<>();
    private List<com.google.android.gms.maps.model.Polyline> routePolylines = new ArrayList<>();
    /**
     * Screen geometry of the pickup pin. All are -1 until the first window focus change fills
     * them; onTouch converts centerX and centerY into a map position.
     */
    private int mapWidth = -1, mapHeight = -1, markerHeight = -1, centerX = -1, centerY = -1;
    /**
     * Month abbreviations indexed 0 to 11, matching Calendar months; setBookingDate converts its
     * 1-based month before indexing.
     */
    private String[] monthNames = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep",
            "Oct", "Nov", "Dec"};
    /**
     * Becomes true after a connected broadcast, so the offline dialog is not cancelled again on
     * every later connected broadcast.
     */
    private boolean networkConnected = false;
    //------------------------------------------------------------------------------

    // variable static-------------------------------------------------------
    static final Integer locationRequestCode = 1;
    Integer settingsRequestCode = 7;
    //---------------------------------------------------------------

    //local url--------------------------------------------------------
    String baseUrl = "http://api.example/";
    String favoriteUrl = baseUrl + "android/favorite1";
    String promoUrl = baseUrl + "android/promo";
    String tarifUrl = baseUrl + "android/harga_tarif";
    String reorderUrl = baseUrl + "android/kirim_ulang_order2";
    String orderUrl = baseUrl + "android/order";
    /**
     * Set only in onCreate, so DokuPaymentTask cannot use it before then.
     */
    String dokuUrl;
    //----------------------------------------------------------------

    // create dialog notification ---------------------->
    AlertDialog networkDialog;
    /**
     * Created with the activity on the main thread, so countdown callbacks posted to it run on the
     * main thread and may update views.
     */
    Handler handler = new Handler();

    // BroadcastReceiver to detect Internet Network connect or disconnect
    private NetworkReceiver networkReceiver;
    //---------------------->
    private void showPaymentSheet() {
        // Builds the payment bottom sheet and fills its list. When cek_doku is "1" the list comes
        // from the server through DokuPaymentTask; otherwise it comes straight from the local
        // pembayaran_doku table. Both loaders write to creditImage and cashText, so onCreate calls
        // this only after those views are found.
        paymentSheet = new android.support.design.widget.BottomSheetDialog(this);
        View sheetView = this.getLayoutInflater().inflate(R.layout.listview_kredit, null);
        paymentSheet.setContentView(sheetView);

        paymentListView = (ListView) sheetView.findViewById(R.id.list);
        paymentCloseButton = (Button) sheetView.findViewById(R.id.cancel);

        // cek_doku "1" starts a server fetch; any other value, including a missing key read as
        // empty, loads the local rows.
        String cek_doku = prefs.getString("cek_doku", "");

        if (!cek_doku.equals("1")) {
            loadPaymentsFromDb();
        }
        else
            new DokuPaymentTask().execute();

        paymentCloseButton.setText(getString(R.string.oke));

        // The close button only dismisses the sheet; a row tap has already saved the selection.
        paymentCloseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                paymentSheet.dismiss();
            }
        });
    }
    /**
     * Shows the sheet built in onCreate; paymentSheet is null if this runs before
     * showPaymentSheet.
     */
    private void showPaymentDialog() {
        paymentSheet.show();
    }
    /**
     * Rebuilds the payment list from the server rows in dokuArray. The header shows cash when the
     * stored id is "0" and otherwise the card icon with the stored customer name. On success the
     * local table is refilled from the response and cek_doku is removed, so later rebuilds read
     * the local table. For example, with rows "5" and "7" and stored id "7", the list is cash, 5
     * and 7, with only 7 checked.
     */
    private void refreshDokuPayments() {

        // Last id read from the response; if parsing fails part way, the catch branch stores this
        // id and labels the single fallback row as cash.
        String paymentId = "0";
        String selectedPaymentId = prefs.getString("id_pembayaran_doku", "");
        String selectedCustomerName = prefs.getString("customer_name", "");

        // A missing id reads as empty, which is not "0", so the card icon shows with an empty name
        // until a selection is stored.
        if(!selectedPaymentId.equals("0")) {
            creditImage.setImageResource(R.drawable.ic_credit_card);
            cashText.setText(selectedCustomerName);
        } else {
            creditImage.setImageResource(R.drawable.icon_cash);
            cashText.setText(getString(R.string.cash));
        }
        if("0".equals(prefs.getString("id_pembayaran_doku", "")))
            checkIcon = R.drawable.ic_check;
        else checkIcon = 0;

        final ArrayList<MenuItem2> items = new ArrayList<>();
        // Cash is the first row, with key "0", and is checked only when the stored id is "0".
        items.add(new MenuItem2("0", getString(R.string.cash), "", "", R.drawable.icon_cash, checkIcon));

        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            SQLiteDatabase writableDb = dbHelper.getWritableDatabase();
            // Every local row is deleted before the success check, so a failed response also
            // leaves the table empty and the next local load falls back to cash; on success the
            // table ends up mirroring the response.
            Cursor ref = db.rawQuery("select id from pembayaran_doku", null);
            int total_pembayaran = ref.getCount();
            if(total_pembayaran > 0){
                writableDb.execSQL("delete from pembayaran_doku");
            }
            if(dokuSuccess.equals("1")){
                // With cek_doku removed, the next showPaymentSheet or selectPayment reads the
                // local copy instead of calling the server.
                prefs.edit().remove("cek_doku").commit();
                for (int i = 0; i < dokuArray.length(); i++) {
                    JSONObject dataJSON = dokuArray.getJSONObject(i);

                    paymentId = dataJSON.getString("id");
                    String tokenPayment = dataJSON.getString("token_payment");
                    String customerId = dataJSON.getString("customer_id");
                    String customerName = dataJSON.getString("customer_name");
                    String creditcard = dataJSON.getString("creditcard");

                    // Checks the row whose id matches the stored selection.
                    if (paymentId.equals(prefs.getString("id_pembayaran_doku", "")))
                        checkIcon = R.drawable.ic_check;
                    else checkIcon = 0;

                    // The table was emptied above, so this lookup only skips a second row whose id
                    // was already inserted from the same response.
                    ref = db.rawQuery("select id from pembayaran_doku where id = ?", new String[]{paymentId});
                    total_pembayaran = ref.getCount();
                    if (total_pembayaran <= 0) {
                        writableDb.execSQL("insert into pembayaran_doku (id,customer_id,customer_name,credit_card," +
                                "token_payment) values (?, ?, ?, ?, ?)",
                                new Object[]{paymentId, customerId, customerName, creditcard, tokenPayment});
                    }

                    // The row label is the holder name followed by the card text in parentheses,
                    // such as "Holder (1234)".
                    creditcard = customerName + " (" + creditcard + ")";
                    items.add(new MenuItem2(paymentId, creditcard, customerId, tokenPayment, R.drawable.credit_card, checkIcon));
                }
            }
            else{
                // A failed response replaces the whole list with one checked cash row and resets
                // the stored selection to "0", dropping the stored token and customer fields.
                items.clear();
                savePaymentId("0");
                items.add(new MenuItem2("0", getString(R.string.cash), "", "", R.drawable.icon_cash, R.drawable.ic_check));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A JSON error part way through discards the rows built so far and leaves one checked
            // row.
            items.clear();
            savePaymentId(paymentId);
            items.add(new MenuItem2(paymentId, getString(R.string.cash), "", "", R.drawable.icon_cash, R.drawable.ic_check));
        }
        // The listener reads the final items list captured here, so a tapped position maps to a
        // row that was just built.
        paymentAdapter = new CreditCardAdapter(items, getApplicationContext());
        paymentListView.setAdapter(paymentAdapter);
        paymentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MenuItem2 listitem = items.get(position);
                // Stores the tapped row through selectPayment, which then rebuilds this list so
                // that the check mark moves.
                selectPayment(listitem.getKey(), listitem.getNote(), listitem.getSubtitle(), listitem.getLabel());
            }
        });
    }
    /**
     * Rebuilds the payment list from the local pembayaran_doku table without a network call. The
     * header and the cash row follow the same rules as in refreshDokuPayments. An empty table
     * resets the stored selection to cash, so a card chosen earlier is dropped once its row is
     * gone.
     */
    private void loadPaymentsFromDb() {

        String selectedPaymentId = prefs.getString("id_pembayaran_doku", "");
        String selectedCustomerName = prefs.getString("customer_name", "");

        if(!selectedPaymentId.equals("0")) {
            creditImage.setImageResource(R.drawable.ic_credit_card);
            cashText.setText(selectedCustomerName);
        } else {
            creditImage.setImageResource(R.drawable.icon_cash);
            cashText.setText(getString(R.string.cash));
        }

        if("0".equals(prefs.getString("id_pembayaran_doku", "")))
            checkIcon = R.drawable.ic_check;
        else checkIcon = 0;

        final ArrayList<MenuItem2> items = new ArrayList<>();
        items.add(new MenuItem2("0", getString(R.string.cash), "", "", R.drawable.icon_cash, checkIcon));

        // Columns are read by index in this order: id, customer_id, customer_name, credit_card,
        // token_payment.
        cursor = dbHelper.getReadableDatabase().rawQuery("select id,customer_id,customer_name,credit_card,token_payment from " +
                "pembayaran_doku", null);
        cursor.moveToFirst();
        int total_pembayaran = cursor.getCount();
        if (total_pembayaran > 0) {
            for (int i = 0; i < cursor.getCount(); i++) {

                cursor.moveToPosition(i);
                String paymentId = cursor.getString(0);
                String customerId = cursor.getString(1);
                String customerName = cursor.getString(2);
                String creditcard = cursor.getString(3);
                String tokenPayment = cursor.getString(4);

                if (paymentId.equals(prefs.getString("id_pembayaran_doku", "")))
                    checkIcon = R.drawable.ic_check;
                else checkIcon = 0;

                creditcard = customerName + " (" + creditcard + ")";
                items.add(new MenuItem2(paymentId, creditcard, customerId, tokenPayment, R.drawable.credit_card, checkIcon));
            }
        }
        else{
            // With no stored cards the list becomes a single checked cash row, and the stored id
            // is set to "0".
            items.clear();
            savePaymentId("0");
            items.add(new MenuItem2("0", getString(R.string.cash), "", "", R.drawable.icon_cash, R.drawable.ic_check));
        }
        paymentAdapter = new CreditCardAdapter(items, getApplicationContext());
        paymentListView.setAdapter(paymentAdapter);
        paymentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MenuItem2 listitem = items.get(position);
                selectPayment(listitem.getKey(), listitem.getNote(), listitem.getSubtitle(), listitem.getLabel());
            }
        });
    }
    /**
     * Fetches the user's stored payment methods. The background step posts kode_user and keeps the
     * success flag; the main-thread step copies the data array and rebuilds the list.
     */
    private class DokuPaymentTask extends AsyncTask<String, String, JSONObject> {
        /**
         * Stays null when the response cannot be parsed, and is then passed on as the task result.
         */
        JSONObject jsonObject = null;

        protected JSONObject requestDokuPayments(String... arg0) {

            try {

                List<NameValuePair> params = new ArrayList<NameValuePair>(3);
                // Only kode_user is sent.
                params.add(new BasicNameValuePair("kode_user", userCode));

                String response = ApiClient.post(Ujicoba.this, dokuUrl, params);

                jsonObject = new JSONObject(response);
                dokuSuccess = jsonObject.getString("success");
            } catch (JSONException e) {
                dokuSuccess = "0";
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("id_pembayaran_doku", "0");
                editor.remove("token_payment");
                editor.remove("token_payment");
                editor.commit();

                e.printStackTrace();
            }
            return jsonObject;
        }

        /**
         * Runs on the main thread. The data array is read only on success; refreshDokuPayments
         * handles any other flag by falling back to cash, and a success response without a data
         * field skips the rebuild.
         */
        protected void onDokuPaymentsLoaded(JSONObject json) {
            Log.i("Pembayaran Doku", "json get doku success " + dokuSuccess);
            try {

                if(dokuSuccess.equals("1")) {
                    dokuArray = json.getJSONArray("data");
                }
                refreshDokuPayments();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        /**
         * The background step only makes the request; view and list work waits for onPostExecute
         * on the main thread.
         */
        @Override
        protected JSONObject doInBackground(String... strings) {
            return requestDokuPayments(strings);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            onDokuPaymentsLoaded(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
    /**
     * Stores a payment id and removes the card token and customer fields, so no card details from
     * an earlier choice remain next to it.
     */
    private void savePaymentId(String id) {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString("id_pembayaran_doku", id);
        editor.remove("token_payment");
        editor.remove("customer_id");
        editor.remove("customer_name");
        editor.commit();
    }
    /**
     * Clears the drawn route and returns the screen to pickup selection. The fare panel slides
     * away, route pins and lines leave the map, route texts are blanked, and int, ini, tujuan and
     * cekpickup are reset before the camera returns to the current location. FareTask failures and
     * zero-length routes call it; onBackPressed repeats the same steps inline, so a change here
     * has to be made there as well.
     */
    private void resetOrderForm() {
        markerImage.setVisibility(View.VISIBLE);
        // Moves the panel down by its own height while fading it over 300 ms; it becomes GONE only
        // at the end, so the slide stays visible.
        detailLayout.animate()
                .translationY(detailLayout.getHeight())
                .alpha(0.0f)
                .setDuration(300)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        detailLayout.setVisibility(View.GONE);
                    }
                });

        if (routeMarkers1 != null) {
            // Only the map objects are removed; the lists keep their entries until
            // onDirectionFinderStart or onDirectionFinderSuccess replaces them.
            for (com.google.android.gms.maps.model.Marker m : routeMarkers) {
                m.remove();
            }
            for (com.google.android.gms.maps.model.Marker m : routeMarkers1) {
                m.remove();
            }
            for (com.google.android.gms.maps.model.Polyline m : routePolylines) {
                m.remove();
            }
        }

        if (marker != null) {
            marker.remove();
        }
        // Hides the map's toolbar that can appear after a pin is tapped.
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        myLocationButton.setVisibility(View.VISIBLE);
        progressBar1.setVisibility(View.GONE);
        destinationText.setText("");
        distanceText.setText("");
        durationText.setText("");
        moneyText.setText("");
        estimateFareText.setText("");

        // Back to the no-fare marker that showEstimateDialog checks.
        fareResultText = "null";
        estimateDuration = "";

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("awal", savedPickup);
        // With int "0" the order button shows the destination prompt, and map drags resolve the
        // pickup address again.
        editor.putString("int", "0");
        editor.putString("ini", "0");
        editor.putString("tujuan", "");
        editor.putString("cekpickup", "0");
        editor.commit();
        // Recentres on the last known location and refreshes the pickup text.
        updateCurrentLocation();
    }
    /**
     * Called when a route result arrives, undoing disableFavoriteButtons.
     */
    private void enableFavoriteButtons() {
        homeText.setEnabled(true);
        officeText.setEnabled(true);
        favoriteText.setEnabled(true);
        favoriteText1.setEnabled(true);
    }
    /**
     * Used by onDirectionFinderStart so that a favorite tap cannot start another route request
     * while one is pending.
     */
    private void disableFavoriteButtons() {
        homeText.setEnabled(false);
        officeText.setEnabled(false);
        favoriteText.setEnabled(false);
        favoriteText1.setEnabled(false);
    }
    /**
     * Returns the smallest box that holds both points, or null if either is null. For example
     * (1.0, 2.0) and (3.0, 1.0) give southwest (1.0, 1.0) and northeast (3.0, 2.0).
     */
    private LatLngBounds buildBounds(LatLng ltlng1, LatLng ltlng2) {
        LatLngBounds bounds = null;
        if ((ltlng1 != null) && (ltlng2 != null)) {
            LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
            boundsBuilder.include(ltlng1).include(ltlng2);
            bounds = boundsBuilder.build();
        }
        return bounds;
    }
    /**
     * Records a booking date given a 1-based month. For month 3, day 7 of year Y it stores
     * "Y-03-07" under a_date and "07 Mar Y" under tanggalBook, shows the display form, then opens
     * the time picker, so date and time are chosen in one pass.
     */
    private void setBookingDate(int yearSelected, int monthOfYear, int dayOfMonth) {
        // Months 1 to 11 index monthNames at month minus 1; 12 and anything above both use index
        // 11 and display 12.
        if (monthOfYear < 12) {
            bookingMonthIndex = monthOfYear - 1;
            bookingMonthDisplay = monthOfYear;
        } else {
            bookingMonthIndex = 11;
            bookingMonthDisplay = 12;
        }

        // Month and day are padded to two digits, so month 3 and day 7 give "03" and "07".
        bookingDate = new StringBuilder().append(yearSelected).append("-").append(padLeft("" + bookingMonthDisplay, "0", 2)).append("-").append(padLeft("" + dayOfMonth, "0", 2));
        bookingDateString = padLeft("" + dayOfMonth, "0", 2) + " " + monthNames[bookingMonthIndex] + " " + yearSelected;

        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString("tanggalBook", bookingDateString);
        editor.putString("a_date", String.valueOf(bookingDate));
        editor.commit();

        bookingDateText.setText(prefs.getString("tanggalBook", ""));
        // Id 0 is the time picker in onCreateDialog.
        showDialog(0);
    }
    /**
     * Asks for the permission only when it is not granted yet. Both rationale branches send the
     * same request, and the answer comes back to onRequestPermissionsResult under requestCode.
     */
    private void checkLocationPermission(String permission, Integer requestCode) {

        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {

            if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode.intValue());

            } else {
                android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode.intValue());

            }
        }
    }
    /**
     * Stores the chosen payment and rebuilds the list so the check mark follows it. Id "0" is cash
     * and removes the card fields; any other id stores its token, customer id and name for
     * BookingTask. The commit happens before the rebuild, which reads the new id from preferences.
     */
    private void selectPayment(String paymentId, String customerId, String tokenPayment, String customerName) {

        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString("id_pembayaran_doku", paymentId);

        if(paymentId.equals("0")) {
            editor.remove("token_payment");
            editor.remove("customer_id");
            editor.remove("customer_name");
        } else {
            editor.putString("token_payment", tokenPayment);
            editor.putString("customer_id", customerId );
            editor.putString("customer_name", customerName);
        }

        editor.commit();

        // After a successful server load cek_doku is gone, so this rebuild reads the local table.
        if(prefs.getString("cek_doku", "").equals("1"))
            refreshDokuPayments();
        else
            loadPaymentsFromDb();
    }

    /**
     * Prepends padStr until the text reaches length; longer text is left as it is. With "0" and 2,
     * "7" becomes "07", while "12" and "123" are unchanged.
     */
    private static String padLeft(String s, String padStr, int length) {
        int strLength = s.length();
        for (int i = strLength; i < length; i++)
            s = padStr + s;
        return new String(s);
    }

    /**
     * Records the map point and resolves its address only while int is not "1", so moving the map
     * after a destination is set leaves the pickup as it was.
     */
    private void fetchAddressFor(LatLng center) {

        centerLatLng = center;

        if (!prefs.getString("int", "").equals("1")) {
            new AddressLookupTask().execute();
        }
    }
    /**
     * Builds a three-step tutorial over the my-location button, the favorites row and the booking
     * row, 500 ms apart, under the sequence id "order".
     */
    private void showShowcase() {

        final LinearLayout booking1Layout = (LinearLayout) findViewById(R.id.booking1);

        final uk.co.deanwild.materialshowcaseview.ShowcaseConfig config = new uk.co.deanwild.materialshowcaseview.ShowcaseConfig();
        config.setMaskColor(getResources().getColor(R.color.abu_hitam));
        config.setDelay(500L);

        uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence sequence = new uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence(this, "order");

        sequence.setConfig(config);

        // onTouch writes the showcase preference on the first map touch; until then the detail
        // panel stays visible.
        if (prefs.getString("showcase", "").equals("1")) {
            detailLayout.setVisibility(View.GONE);
        } else {
            detailLayout.setVisibility(View.VISIBLE);
        }

        sequence.addSequenceItem(new uk.co.deanwild.materialshowcaseview.MaterialShowcaseView.Builder(this)
                .setTarget(myLocationButton)
                .setTitleText(getString(R.string.currentLocation))
                .setDismissText(getString(R.string.berikutnya))
                .setContentText(getString(R.string.locationDescription))
                .build());
        sequence.addSequenceItem(new uk.co.deanwild.materialshowcaseview.MaterialShowcaseView.Builder(this)
                .setTarget(favoriteGroup)
                .setTitleText(getString(R.string.Frequent))
                .setDismissText(getString(R.string.berikutnya))
                .setContentText(getString(R.string.frequentDesc))
                .singleUse("order")
                .build());
        sequence.addSequenceItem(new uk.co.deanwild.materialshowcaseview.MaterialShowcaseView.Builder(this)
                .setTarget(booking1Layout)
                .setTitleText(getString(R.string.booking1))
                .setDismissText(getString(R.string.berikutnya))
                .setContentText(getString(R.string.descBooking))
                .withRectangleShape()
                .build());
        // Starts the tutorial; the steps follow the order they were added in.
        sequence.start();
    }
    /**
     * Asks Play services whether the device settings allow a high-accuracy location request.
     * SUCCESS moves to the current location; RESOLUTION_REQUIRED opens the system dialog, whose
     * answer returns to onActivityResult with request code 1000; SETTINGS_CHANGE_UNAVAILABLE shows
     * a toast. apiClient has to be built first.
     */
    private void requestLocationSettings() {

        locationRequest = LocationRequest.create();

        // high accuracy priority
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        com.google.android.gms.location.LocationSettingsRequest.Builder settingsBuilder = new com.google.android.gms.location.LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        // Shows the enable-location dialog without a never option.
        settingsBuilder.setAlwaysShow(true);

        pendingResult = com.google.android.gms.location.LocationServices.SettingsApi.checkLocationSettings(apiClient, settingsBuilder.build());
        pendingResult.setResultCallback(new com.google.android.gms.common.api.ResultCallback<com.google.android.gms.location.LocationSettingsResult>() {

            @Override
            public void onResult(com.google.android.gms.location.LocationSettingsResult result) {

                com.google.android.gms.common.api.Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case com.google.android.gms.location.LocationSettingsStatusCodes.SUCCESS:
                        // location settings are satisfied
                        prefs.getString("int", "");
                        updateCurrentLocation();
                        break;

                    case com.google.android.gms.location.LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // settings can be fixed by asking the user
                        try {
                            // Request code 1000 is the one onActivityResult checks before reading
                            // the location again.
                            status.startResolutionForResult(Ujicoba.this, 1000);
                            Toast.makeText(getApplicationContext(), "GPS Tidak aktif", Toast.LENGTH_LONG).show();

                        } catch (IntentSender.SendIntentException e) {
                        }
                        break;

                    case com.google.android.gms.location.LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // settings cannot be changed
                        Toast.makeText(getApplicationContext(), "c", Toast.LENGTH_LONG).show();
                        break;

                    default:
                        break;
                }
            }
        });
    }
    /**
     * Requests the map asynchronously and routes touches to onTouch. The map view stays invisible
     * until updateCurrentLocation or the settings result shows it, which needs a granted location
     * permission. Skipped once googleMap is set.
     */
    private void initMapFragment() {
        if (googleMap == null) {
            mapFragment = (CustomSupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);
            mapFragment.setTouchListener(this);
            mapFragment.getView().setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Opens the place autocomplete overlay. The bias box has two identical corners, so it is a
     * single point. The result returns to onActivityResult with request code 1; a repairable Play
     * services problem shows the Play services error dialog, and a missing service shows a toast.
     */
    private void openPlacePicker() {

        try {
            startActivityForResult(new com.google.android.gms.location.places.ui.PlaceAutocomplete.IntentBuilder(com.google.android.gms.location.places.ui.PlaceAutocomplete.MODE_OVERLAY)
                    .setBoundsBias(new LatLngBounds(
                            new LatLng(-6.914744, 107.609810),
                            new LatLng(-6.914744, 107.609810)))
                    .build(this), 1);
        } catch (com.google.android.gms.common.GooglePlayServicesRepairableException e) {
            com.google.android.gms.common.GoogleApiAvailability.getInstance().getErrorDialog(this, e.getConnectionStatusCode(), 0).show();
        } catch (com.google.android.gms.common.GooglePlayServicesNotAvailableException e) {
            Toast.makeText(this, "Google Play Services is not available: " + com.google.android.gms.common.GoogleApiAvailability.getInstance().getErrorString(e.errorCode),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Moves the screen to the device's last known location. It needs fine or coarse permission,
     * makes the map visible, and reverse geocodes synchronously with Geocoder for one result. The
     * coordinate texts change whenever an address comes back, but the address text and the camera
     * at zoom 17 change only while int is not "1", so an existing route keeps its pickup. A null
     * last location changes nothing but the map's visibility.
     */
    private void updateCurrentLocation() {

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // only when a location permission is granted
        if (android.support.v4.app.ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                android.support.v4.app.ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            lastLocation = com.google.android.gms.location.LocationServices.FusedLocationApi.getLastLocation(apiClient);

            Log.i("Ujicoba", "ini location saya" + lastLocation);

            // The map stays hidden until this point, so the user does not see the fixed starting
            // position first.
            mapFragment.getView().setVisibility(View.VISIBLE);

            if (lastLocation != null) {

                latitude = lastLocation.getLatitude();
                longitude = lastLocation.getLongitude();

                Log.i("Ujicoba", "ini latitude  posisi saya" + latitude);
                Log.i("Ujicoba", "ini longitude posisi saya" + longitude);

                try {

                    // Runs on the main thread and can block while the lookup completes.
                    addresses = new Geocoder(this, Locale.getDefault()).getFromLocation(latitude, longitude, 1);

                    if (addresses != null && !addresses.isEmpty()) {
                        Log.i("Ujicoba", String.valueOf(addresses));

                        String address = addresses.get(0).getAddressLine(0);
                        String city = addresses.get(0).getLocality();
                        String province = addresses.get(0).getAdminArea();
                        addresses.get(0).getCountryName();
                        addresses.get(0).getPostalCode();
                        addresses.get(0).getFeatureName();

                        String latString = String.valueOf(latitude);
                        String lngString = String.valueOf(longitude);

                        latText.setText(latString);
                        lngText.setText(lngString);

                        // int "1" means a route is drawn, so the pickup text and camera are left
                        // alone.
                        if (!prefs.getString("int", "").equals("1")) {

                            // Shown as "line, city, province"; a missing part prints as the text
                            // null.
                            addressText.setText(address + ", " + city + ", " + province);

                            LatLng ltlngs = new LatLng(latitude, longitude);
                            CameraPosition cameraPosition = new CameraPosition.Builder()
                                    .target(ltlngs)                 // Sets the center of the map to location user
                                    .zoom(17.0f)                   // Sets the zoom
                                    .build();                         // Creates a CameraPosition from the builder
                            // Turns on the location dot but hides the built-in button, since
                            // myLocationButton does that job.
                            googleMap.setMyLocationEnabled(true);
                            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                            googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(cameraPosition));
                        }
                    }
                } catch (IOException e) {
                    // When the platform geocoder fails, GeocodeTask resolves the address in the
                    // background with mode "0", and the camera moves here whatever int holds.
                    e.printStackTrace();

                    // The query text is "lat,lng", such as "1.5,2.5".
                    String positionString = String.valueOf(latitude + "," + longitude);
                    new GeocodeTask().execute(positionString, String.valueOf(latitude), String.valueOf(longitude), "0", "");

                    LatLng ltlngs = new LatLng(latitude, longitude);
                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(ltlngs)                 // Sets the center of the map to location user
                            .zoom(17.0f)                   // Sets the zoom
                            .build();                         // Creates a CameraPosition from the builder
                    googleMap.setMyLocationEnabled(true);
                    googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                    googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(cameraPosition));
                }
            }
        }
    }
    /**
     * Shows the fare and distance together with the duration from the fare response. The "null"
     * marker means no fare yet: the cost line is blank and a different tariff note appears. The OK
     * button only closes the dialog.
     */
    private void showEstimateDialog() {

        final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Ujicoba.this, R.style.InvitationDialog);
        LayoutInflater inflater = getLayoutInflater();
        estimateView = inflater.inflate(R.layout.alert_estimate, null);
        builder.setView(estimateView);

        estimateCostText = (TextView) estimateView.findViewById(R.id.perkiraan_biaya);
        estimateTimeText = (TextView) estimateView.findViewById(R.id.waktu);
        tarifText = (TextView) estimateView.findViewById(R.id.ket_tarif);

        if (fareResultText.equals("null")) {
            estimateCostText.setText("");
            tarifText.setText(getString(R.string.tarif1));
        } else {
            // fareResultText is rendered as HTML and followed by the route distance.
            estimateCostText.setText(Html.fromHtml(fareResultText + " - " + estimateDistance));
            tarifText.setText(getString(R.string.tarif));
        }

        estimateTimeText.setText(estimateDuration);

        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.oke), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        // Stored as activeDialog, so later dismiss calls reach it.
        activeDialog = builder.create();
        activeDialog.show();

    }
    /**
     * Cancelable message dialog with the tariff note; it is not stored in activeDialog.
     */
    private void showTarifInfo() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Ujicoba.this, R.style.InvitationDialog);
        builder.setCancelable(true);
        builder.setMessage(getString(R.string.tarif_info));
        android.support.v7.app.AlertDialog infoDialog = builder.create();
        infoDialog.show();
    }
    /**
     * Same as showTarifInfo with the booking note; BookingTask also shows it when the server
     * answers "2".
     */
    private void showBookingInfo() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Ujicoba.this, R.style.InvitationDialog);
        builder.setCancelable(true);
        builder.setMessage(getString(R.string.booking_info));
        android.support.v7.app.AlertDialog infoDialog = builder.create();
        infoDialog.show();
    }
    /**
     * Applies promoCode to the current fare. The request sends the code, fareCost and kode_user,
     * and a success response overwrites fareCost, fareDiscount and fareFinal. onPreExecute sets
     * status to "404", so an unreachable server or a null response ends in the network toast.
     */
    class PromoTask extends AsyncTask<String, String, String> {

        /**
         * Uses the promo2 endpoint, not promoUrl.
         */
        private String requestUrl = baseUrl + "android/promo2";
        private String status, message;

        protected String requestPromo(String... arg0) {

            // this is called on background thread
            List<NameValuePair> params = new ArrayList<NameValuePair>();

            params.add(new BasicNameValuePair("kode_promo", promoCode));
            // The fare sent is the current fareCost, so FareTask has to have set it; the promo
            // dialog refuses to submit while the fare text is empty.
            params.add(new BasicNameValuePair("biaya", String.valueOf(fareCost)));
            params.add(new BasicNameValuePair("kode_user", userCode));

            Log.i("Ujicoba", String.valueOf(params));

            try {

                // Runs on the worker thread; its result fields are read on the main thread only
                // after this step finishes.
                JSONObject json = jsonParser.makeHttpRequest(requestUrl, "POST", params);
                Log.i("Respone Voucher", String.valueOf(json));


                if (json != null) {
                    status = json.getString("status");
                    message = json.getString("message");

                    // For example biaya 25000, potongan 5000 and biaya_potongan 20000 set fareCost
                    // 25000, fareDiscount 5000 and fareFinal 20000.
                    if (status.equals("success")) {
                        fareCost = json.getInt("biaya");
                        fareDiscount = json.getInt("potongan");
                        fareFinal = json.getInt("biaya_potongan");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
        /**
         * Runs on the main thread. Success stores the code under kode_promo, so BookingTask sends
         * it as voucher and the next onCreate restores it; it then shows the discounted total and
         * opens the breakdown dialog. error_ex, error_start, error_min and error_max show the
         * server's message, "404" a network toast, other values a generic toast.
         */
        protected void onPromoResult(String output) {

            super.onPostExecute(output);
            if (status.equals("success")) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("kode_promo", promoCode);
                editor.commit();

                // The fare line now shows the discounted total instead of the base fare that
                // FareTask showed.
                moneyText.setText(currencyFormat.format(fareFinal));

                Log.i("ujicoba","biaya "+String.valueOf(fareCost));
                Log.i("ujicoba","potongan "+ String.valueOf(fareDiscount));
                Log.i("ujicoba","biaya_potongan "+String.valueOf(fareFinal));

                promoCodeText.setText(promoCode);
                showPromoResult();

                // showPromoResult does not store its dialog in activeDialog, so this dismisses the
                // code entry dialog and leaves the breakdown open.
                if (activeDialog != null) {
                    activeDialog.dismiss();
                }
            } else if (status.equals("404")) {
                Toast.makeText(getApplicationContext(), "Please Check your internet connection", Toast.LENGTH_LONG).show();
            } else if (status.equals("error_ex")) {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            } else if (status.equals("error_start")) {
                Toast.makeText(getApplicationContext(),message, Toast.LENGTH_LONG).show();
            } else if (status.equals("error_min")) {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            } else if (status.equals("error_max")) {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplicationContext(), "Kode Promo Salah", Toast.LENGTH_LONG).show();
            }
            // The progress dialog is dismissed whatever the outcome; when FareTask started this
            // task, it is whichever dialog the field last held.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Default result when the request or parsing fails before status is read.
            status = "404";
        }

        @Override
        protected String doInBackground(String... strings) {
            return requestPromo(strings);
        }

        @Override
        protected void onPostExecute(String result) {

            onPromoResult(result);
        }
    }
    /**
     * Two-step promo dialog. In step 1 the first tap on submit only reveals the code field; in
     * step 2 a tap sends the code through PromoTask behind a progress dialog. When a code and a
     * fare already exist, it opens straight in step 2 with the cost, discount and total filled in.
     */
    public void showPromoDialog() {


        // Captured when the dialog opens: an empty fare text means no route has been priced yet,
        // and submitting is refused with a toast.
        final String currentMoneytext = moneyText.getText().toString();
        promoState = 1;
        final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.activity_promosi, null);
        builder.setView(dialogView);

        final LinearLayout linearPromoLayout = (LinearLayout) dialogView.findViewById(R.id.linearPromo);
        final LinearLayout detailPromoLayout = (LinearLayout) dialogView.findViewById(R.id.detail_promo);
        final EditText promoCodeInput = (EditText) dialogView.findViewById(R.id.kode_promo);
        final Button submitButton = (Button) dialogView.findViewById(R.id.submit);
        final TextView costView = (TextView) dialogView.findViewById(R.id.biaya);
        final TextView discountView = (TextView) dialogView.findViewById(R.id.potongan);
        final TextView totalView = (TextView) dialogView.findViewById(R.id.total_biaya);
        final ImageView infoView = (ImageView) dialogView.findViewById(R.id.info);

        promoCodeInput.setText(promoCode);
        promoCodeInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Writes each edit straight into promoCode, so the edited code is what FareTask
                // applies later even if it was never submitted; an empty code disables submit.
                promoCode = promoCodeInput.getText().toString();
                if (promoCode.isEmpty()) {
                    submitButton.setEnabled(false);
                } else {
                    submitButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // fareCost 0 means no fare yet, so the breakdown stays hidden even if a code is stored.
        if (!promoCode.isEmpty() && fareCost != 0) {
            promoState = 2;
            detailPromoLayout.setVisibility(View.VISIBLE);

            costView.setText(currencyFormat.format(fareCost));
            discountView.setText(currencyFormat.format(fareDiscount));
            totalView.setText(currencyFormat.format(fareFinal));
            linearPromoLayout.setVisibility(View.VISIBLE);

            submitButton.setText(getString(R.string.use));
        }
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (promoState == 1) {
                    promoState = 2;
                    linearPromoLayout.setVisibility(View.VISIBLE);
                    submitButton.setText(getString(R.string.use));
                    // Stays disabled until a code is present.
                    submitButton.setEnabled(false);

                    if (!promoCode.isEmpty()) {
                        submitButton.setEnabled(true);
                    }
                } else {
                    if (currentMoneytext.isEmpty()) {
                        Toast.makeText(getApplicationContext(), "Mohon untuk menetapkan terlebih dahulu tujuan anda", Toast.LENGTH_LONG).show();
                    } else {
                        Log.i("Promosi", "kode promo : " + promoCode);
                        progressDialog = new ProgressDialog(Ujicoba.this);
                        progressDialog.setMessage(getString(R.string.tunggu));
                        progressDialog.setIndeterminate(false);
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        new PromoTask().execute();
                    }
                }
            }
        });
        // Stored in activeDialog so that PromoTask can close it after a success.
        activeDialog = builder.create();
        activeDialog.show();
    }
    /**
     * Read-only breakdown dialog shown after a successful promo. With a code and a non-zero fare
     * it hides the input rows and the title and shows cost, discount and total; its submit button
     * gets no listener here.
     */
    void showPromoResult() {

        final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.activity_promosi, null);
        builder.setView(dialogView);

        final LinearLayout linearPromoLayout = (LinearLayout) dialogView.findViewById(R.id.linearPromo);
        final LinearLayout linearPromo1Layout = (LinearLayout) dialogView.findViewById(R.id.linearpromo1);
        final LinearLayout detailPromoLayout = (LinearLayout) dialogView.findViewById(R.id.detail_promo);
        final EditText promoCodeInput = (EditText) dialogView.findViewById(R.id.kode_promo);
        final Button submitButton = (Button) dialogView.findViewById(R.id.submit);
        final TextView costView = (TextView) dialogView.findViewById(R.id.biaya);
        final TextView discountView = (TextView) dialogView.findViewById(R.id.potongan);
        final TextView totalView = (TextView) dialogView.findViewById(R.id.total_biaya);
        final TextView titleView = (TextView) dialogView.findViewById(R.id.title);
        final ImageView infoView = (ImageView) dialogView.findViewById(R.id.info);

        if (!promoCode.isEmpty() && fareCost != 0) {
            detailPromoLayout.setVisibility(View.VISIBLE);

            costView.setText(currencyFormat.format(fareCost));
            discountView.setText(currencyFormat.format(fareDiscount));
            totalView.setText(currencyFormat.format(fareFinal));
            linearPromoLayout.setVisibility(View.GONE);
            linearPromo1Layout.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);

            submitButton.setText(getString(R.string.use));
        }
        builder.create().show();
    }
    /**
     * Loads the four favorite slots from the server. The background step posts kodeUser and reads
     * the data array; the main-thread step writes each slot found, numbered "1" to "4", into the
     * local favorite row with the same ID, labels its button, and binds a tap to use it as pickup
     * and a long tap to edit it. Slots missing from the response are blanked locally, and their
     * tap opens the add flow.
     */
    class FavoriteLoadTask extends AsyncTask<String, String, String> {


        JSONArray jsonArray;
        String requestUrl = baseUrl + "android/tesfavorite";
        /**
         * Per-slot markers that stay "0" unless that slot appears in the response; the cleanup
         * after the loop reads them.
         */
        String favourite_state = "0", favorite1_state = "0", favorite2_state = "0", favorite3_state = "0";


        protected String requestFavorites(String... arg0) {

            String paramUserCode = prefs.getString("kodeUser", "");

            // status_favorite "1" is committed before the request, so the next onCreate reads
            // favorites from the local table even if this request fails.
            String status_favorite = "1";

            final SharedPreferences.Editor editor = prefs.edit();
            editor.putString("status_favorite", status_favorite);
            editor.commit();

            Log.i("status_favorite", status_favorite);

            // this is called on background thread
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // Sends the kodeUser preference, not the session's userCode.
            params.add(new BasicNameValuePair("kode_user", paramUserCode));

            try {
                // A null response throws a NullPointerException, which is caught and leaves
                // jsonArray null.
                JSONObject json = jsonParser.makeHttpRequest(requestUrl, "POST", params);
                jsonArray = json.getJSONArray("data");

            } catch (JSONException | NullPointerException e) {

                e.printStackTrace();
            }
            return null;
        }

        protected void onFavoritesLoaded(String result) {

            super.onPostExecute(result);

            // Runs on the main thread after the request; all database writes below use this
            // handle.
            database = dbHelper.getWritableDatabase();
            final SharedPreferences.Editor favoriteEditor = prefs.edit();

            try {
                // If jsonArray is null the loop throws at once, the catch swallows it, and all
                // four slots are blanked below.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject favoriteJson = jsonArray.getJSONObject(i);

                    final String no = favoriteJson.getString("no");

                    if (no.equals("1")) {
                        favourite_state = "1";

                        if (favourite_state.equals("1")) {
                            homeName = favoriteJson.getString("nama");
                            homeAddress = favoriteJson.getString("pickup");
                            homeLat = favoriteJson.getDouble("lat");
                            homeLng = favoriteJson.getDouble("lng");
                            homeNote = favoriteJson.getString("note");

                            // The slot marker doubles as the row ID, so slot "1" updates row 1;
                            // the coordinates are stored as text.
                            database.execSQL("update favorite set favoriteName = ?, favoritePickup = ?, lat = ?, " +
                                    "lng = ?, note = ? where ID = ?",
                                    new Object[]{homeName, homeAddress, String.valueOf(homeLat),
                                            String.valueOf(homeLng), homeNote, favourite_state});
                            homeText.setText(homeName);

                            // A tap uses the home favorite as pickup. It saves the address and
                            // coordinates and sets ini and cekpickup to "1", cekpickup letting
                            // back return to the current location; it then redraws the route if
                            // int is "1", or otherwise shows the address and animates the camera
                            // to zoom 18. The favorite's note becomes the pickup instruction.
                            homeText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putString("awal", homeAddress);
                                    editor.putString("pickup_lat", String.valueOf(homeLat));
                                    editor.putString("pickup_lng", String.valueOf(homeLng));
                                    editor.putString("ini", "1");
                                    editor.putString("cekpickup", "1");
                                    editor.commit();

                                    String intAwal = prefs.getString("int", "");
                                    String iniAwal = prefs.getString("ini", "");
                                    String latPickup = prefs.getString("pickup_lat", "");
                                    String lngPickup = prefs.getString("pickup_lng", "");
                                    String latDest = prefs.getString("dest_lat", "");
                                    String lngDest = prefs.getString("dest_lng", "");
                                    prefs.getString("awal", "");
                                    prefs.getString("tujuan", "");

                                    // ini was just committed as "1", so the first branch runs;
                                    // both send pickup and destination as "lat,lng" text, such as
                                    // "1.5,2.5" and "3.5,4.5".
                                    if (intAwal.equals("1")) {

                                        if (iniAwal.equals("1")) {
                                            try {
                                                new DirectionFinder(Ujicoba.this, latPickup + "," + lngPickup, latDest + "," + lngDest).execute();
                                            } catch (UnsupportedEncodingException e) {
                                                e.printStackTrace();
                                            }
                                        } else if (iniAwal.equals("0")) {
                                            try {
                                                new DirectionFinder(Ujicoba.this, latPickup + "," + lngPickup, latDest + "," + lngDest).execute();
                                            } catch (UnsupportedEncodingException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                    } else {
                                        // No destination yet: the pickup is only shown and the
                                        // camera moved, with no route request.
                                        LatLng ltlngs = new LatLng(homeLat, homeLng);

                                        latText.setText(latPickup);
                                        lngText.setText(lngPickup);
                                        addressText.setText(homeAddress);

                                        CameraPosition cameraPosition = new CameraPosition.Builder()
                                                .target(ltlngs)                 // Sets the center of the map to location user
                                                .zoom(18.0f)                   // Sets the zoom
                                                .build();                         // Creates a CameraPosition from the builder
                                        googleMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(cameraPosition));
                                    }
                                    // favoriteEditor was created when the task finished and is
                                    // reused by every click; each commit here writes only
                                    // instruksi.
                                    favoriteEditor.putString("instruksi", homeNote);
                                    favoriteEditor.commit();
                                    instructionText.setText(prefs.getString("instruksi", ""));

                                }
                            });

                            // A long tap edits the favorite: its fields go into the f_
                            // preferences, f_delete "1" marks an existing entry, then Favorite
                            // starts and this activity finishes, so favorites load again when this
                            // screen is created anew.
                            homeText.setOnLongClickListener(new View.OnLongClickListener() {

                                @Override
                                public boolean onLongClick(View v) {
                                    String idSet = idHome.getText().toString();

                                    Intent i = new Intent(getApplicationContext(), Favorite.class);

                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putString("f_nama", homeName);
                                    editor.putString("f_note", homeNote);
                                    editor.putString("f_ID", idSet);
                                    editor.putString("f_address", homeAddress);
                                    editor.putString("f_lat", String.valueOf(homeLat));
                                    editor.putString("f_lng", String.valueOf(homeLng));
                                    editor.putString("f_delete", "1");
                                    editor.commit();
                                    startActivity(i);
                                    Ujicoba.this.finish();

                                    return true;
                                }
                            });
                        }
                    }
                    // Slot "2" is the office favorite and updates row 2, with the same tap and
                    // long-tap behaviour as home.
                    if (no.equals("2")) {
                        favorite1_state = "2";
                        if (favorite1_state.equals("2")) {
                            officeName = favoriteJson.getString("nama");
                            officeAddress = favoriteJson.getString("pickup");
                            officeLat = favoriteJson.getDouble("lat");
                            officeLng = favoriteJson.getDouble("lng");
                            officeNote = favoriteJson.getString("note");

                            database.execSQL("update favorite set favoriteName = ?, favoritePickup = ?, lat = ?, " +
                                    "lng = ?, note = ? where ID = ?",
                                    new Object[]{officeName, officeAddress, String.valueOf(officeLat),
                                            String.valueOf(officeLng), officeNote, favorite1_state});
                            officeText.setText(officeName);

                            officeText.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putString("awal", officeAddress);
                                    editor.putString("pickup_lat", String.valueOf(officeLat));
                                    editor.putString("pickup_lng", String.valueOf(officeLng));
                                    editor.putString("ini", "1");
                                    editor.putString("cekpickup", "1");
                                    editor.commit();

                                    String intAwal = prefs.getString("int", "");
                                    String iniAwal = prefs.getString("ini", "");
                                    String latPickup = prefs.getString("pickup_lat", "");
                                    String lngPickup = prefs.getString("pickup_lng", "");
                                    String latDest = prefs.getString("dest_lat", "");
                                    String lngDest = prefs.getString("dest_lng", "");
                                    prefs.getString("awal", "");
                                    prefs.getString("tujuan", "");

                                    if (intAwal.equals("1")) {

                                        if (iniAwal.equals("1")) {
                                            try {
                                                new DirectionFinder(Ujicoba.this, latPickup + "," + lngPickup, latDest + "," + lngDest).execute();
                                            } catch (UnsupportedEncodingException e) {
                                                e.printStackTrace();
                                            }
                                        } else if (iniAwal.equals("0")) {
                                            try {
                                                new DirectionFinder(Ujicoba.this, latPickup + "," + lngPickup, latDest + "," + lngDest).execute();
                                            } catch (UnsupportedEncodingException e) {

                                                e.printStackTrace();
                                            }
                                        }

                                    } else {
                                        LatLng ltlngs = new LatLng(officeLat, officeLng);

                                        latText.setText(latPickup);
                                        lngText.setText(lngPickup);
                                        addressText.setText(officeAddress);

                                        CameraPosition cameraPosition = new CameraPosition.Builder()
                                                .target(ltlngs)                 // Sets the center of the map to location user
                                                .zoom(18.0f)                   // Sets the zoom
                                                .build();                         // Creates a CameraPosition from the builder
                                        googleMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(cameraPosition));
                                    }

                                    favoriteEditor.putString("instruksi", officeNote);
                                    favoriteEditor.commit();
                                    instructionText.setText(prefs.getString("instruksi", ""));
                                }
                            });
                            officeText.setOnLongClickListener(new View.OnLongClickListener() {

                                @Override
                                public boolean onLongClick(View v) {
                                    String idSet = idOffice.getText().toString();

                                    Intent i = new Intent(getApplicationContext(), Favorite.class);

                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putString("f_nama", officeName);
                                    editor.putString("f_note", officeNote);
                                    editor.putString("f_ID", idSet);
                                    editor.putString("f_address", officeAddress);
                                    editor.putString("f_lat", String.valueOf(officeLat));
                                    editor.putString("f_lng", String.valueOf(officeLng));
                                    editor.putString("f_delete", "1");
                                    editor.commit();
                                    startActivity(i);
                                    Ujicoba.this.finish();

                                    return true;
                                }
                            });
                        }
                    }
                    // Slot "3" fills the favorite fields and row 3.
                    if (no.equals("3")) {
                        favorite2_state = "3";

                        if (favorite2_state.equals("3")) {
                            favoriteName = favoriteJson.getString("nama");
                            favoriteAddress = favoriteJson.getString("pickup");
                            favoriteLat = favoriteJson.getDouble("lat");
                            favoriteLng = favoriteJson.getDouble("lng");
                            favoriteNote = favoriteJson.getString("note");

                            database.execSQL("update favorite set favoriteName = ?, favoritePickup = ?, lat = ?, " +
                                    "lng = ?, note = ? where ID = ?",
                                    new Object[]{favoriteName, favoriteAddress, String.valueOf(favoriteLat),
                                            String.valueOf(favoriteLng), favoriteNote, favorite2_state});
                            favoriteText.setText(favoriteName);

                            favoriteText.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putString("awal", favoriteAddress);
                                    editor.putString("pickup_lat", String.valueOf(favoriteLat));
                                    editor.putString("pickup_lng", String.valueOf(favoriteLng));
                                    editor.putString("ini", "1");
                                    editor.putString("cekpickup", "1");
                                    editor.commit();

                                    String intAwal = prefs.getString("int", "");
                                    String iniAwal = prefs.getString("ini", "");
                                    String latPickup = prefs.getString("pickup_lat", "");
                                    String lngPickup = prefs.getString("pickup_lng", "");
                                    String latDest = prefs.getString("dest_lat", "");
                                    String lngDest = prefs.getString("dest_lng", "");
                                    prefs.getString("awal", "");
                                    prefs.getString("tujuan", "");

                                    if (intAwal.equals("1")) {

                                        if (iniAwal.equals("1")) {
                                            try {
                                                new DirectionFinder(Ujicoba.this, latPickup + "," + lngPickup, latDest + "," + lngDest).execute();

                                            } catch (UnsupportedEncodingException e) {

                                                e.printStackTrace();
                                            }
                                        } else if (iniAwal.equals("0")) {
                                            try {
                                                new DirectionFinder(Ujicoba.this, latPickup + "," + lngPickup, latDest + "," + lngDest).execute();

                                            } catch (UnsupportedEncodingException e) {

                                                e.printStackTrace();
                                            }
                                        }

                                    } else {
                                        LatLng ltlngs = new LatLng(favoriteLat, favoriteLng);

                                        latText.setText(latPickup);
                                        lngText.setText(lngPickup);
                                        addressText.setText(favoriteAddress);

                                        CameraPosition cameraPosition = new CameraPosition.Builder()
                                                .target(ltlngs)                 // Sets the center of the map to location user
                                                .zoom(18.0f)                   // Sets the zoom
                                                .build();                         // Creates a CameraPosition from the builder
                                        googleMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(cameraPosition));
                                    }

                                    favoriteEditor.putString("instruksi", favoriteNote);
                                    favoriteEditor.commit();
                                    instructionText.setText(prefs.getString("instruksi", ""));
                                }
                            });

                            favoriteText.setOnLongClickListener(new View.OnLongClickListener() {

                                @Override
                                public boolean onLongClick(View v) {
                                    String idSet = idFavorite.getText().toString();

                                    Intent i = new Intent(getApplicationContext(), Favorite.class);

                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putString("f_nama", favoriteName);
                                    editor.putString("f_note", favoriteNote);
                                    editor.putString("f_ID", idSet);
                                    editor.putString("f_address", favoriteAddress);
                                    editor.putString("f_lat", String.valueOf(favoriteLat));
                                    editor.putString("f_lng", String.valueOf(favoriteLng));
                                    editor.putString("f_delete", "1");
                                    editor.commit();
                                    startActivity(i);
                                    Ujicoba.this.finish();

                                    return true;
                                }
                            });
                        }
                    }
                    // Slot "4" fills the favorite1 fields and row 4.
                    if (no.equals("4")) {
                        favorite3_state = "4";

                        if (favorite3_state.equals("4")) {
                            favorite1Name = favoriteJson.getString("nama");
                            favorite1Address = favoriteJson.getString("pickup");
                            favorite1Lat = favoriteJson.getDouble("lat");
                            favorite1Lng = favoriteJson.getDouble("lng");
                            favorite1Note = favoriteJson.getString("note");

                            database.execSQL("update favorite set favoriteName = ?, favoritePickup = ?, lat = ?, " +
                                    "lng = ?, note = ? where ID = ?",
                                    new Object[]{favorite1Name, favorite1Address, String.valueOf(favorite1Lat),
                                            String.valueOf(favorite1Lng), favorite1Note, favorite3_state});
                            favoriteText1.setText(favorite1Name);

                            favoriteText1.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putString("awal", favorite1Address);
                                    editor.putString("pickup_lat", String.valueOf(favorite1Lat));
                                    editor.putString("pickup_lng", String.valueOf(favorite1Lng));
                                    editor.putString("ini", "1");
                                    editor.putString("cekpickup", "1");
                                    editor.commit();

                                    String intAwal = prefs.getString("int", "");
                                    String iniAwal = prefs.getString("ini", "");
                                    String latPickup = prefs.getString("pickup_lat", "");
                                    String lngPickup = prefs.getString("pickup_lng", "");
                                    String latDest = prefs.getString("dest_lat", "");
                                    String lngDest = prefs.getString("dest_lng", "");
                                    prefs.getString("awal", "");
                                    prefs.getString("tujuan", "");

                                    if (intAwal.equals("1")) {

                                        if (iniAwal.equals("1")) {
                                            try {
                                                new DirectionFinder(Ujicoba.this, latPickup + "," + lngPickup, latDest + "," + lngDest).execute();

                                            } catch (UnsupportedEncodingException e) {

                                                e.printStackTrace();
                                            }
                                        } else if (iniAwal.equals("0")) {
                                            try {
                                                new DirectionFinder(Ujicoba.this, latPickup + "," + lngPickup, latDest + "," + lngDest).execute();

                                            } catch (UnsupportedEncodingException e) {

                                                e.printStackTrace();
                                            }
                                        }

                                    } else {
                                        LatLng ltlngs = new LatLng(favorite1Lat, favorite1Lng);

                                        latText.setText(latPickup);
                                        lngText.setText(lngPickup);
                                        addressText.setText(favorite1Address);

                                        CameraPosition cameraPosition = new CameraPosition.Builder()
                                                .target(ltlngs)                 // Sets the center of the map to location user
                                                .zoom(18.0f)                   // Sets the zoom
                                                .build();                         // Creates a CameraPosition from the builder
                                        googleMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(cameraPosition));
                                    }

                                    favoriteEditor.putString("instruksi", favorite1Note);
                                    favoriteEditor.commit();
                                    instructionText.setText(prefs.getString("instruksi", ""));
                                }
                            });
                            favoriteText1.setOnLongClickListener(new View.OnLongClickListener() {

                                @Override
                                public boolean onLongClick(View v) {
                                    String idSet = idFavorite1.getText().toString();

                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putString("f_nama", favorite1Name);
                                    editor.putString("f_note", favorite1Note);
                                    editor.putString("f_ID", idSet);
                                    editor.putString("f_address", favorite1Address);
                                    editor.putString("f_lat", String.valueOf(favorite1Lat));
                                    editor.putString("f_lng", String.valueOf(favorite1Lng));
                                    editor.putString("f_delete", "1");
                                    editor.commit();

                                    Intent i = new Intent(getApplicationContext(), Favorite.class);
                                    startActivity(i);
                                    Ujicoba.this.finish();

                                    return true;
                                }
                            });
                        }
                    }
                }
            } catch (JSONException | NullPointerException e) {
                // A missing field stops the loop; slots handled before it keep their data, and
                // later ones stay "0" and are blanked below.
                e.printStackTrace();
            }

            // Home slot absent: row 1 is blanked with an empty name, which loadFavorites later
            // reads as unset, and a tap opens Favorite to add home from the pickup shown now, with
            // f_delete "0".
            if (favourite_state.equals("0")) {
                database.execSQL("update favorite set favoriteName ='', favoritePickup =' ', lat =' ', lng =' ', note =' ' where ID='1'");

                homeText.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String idSet = idHome.getText().toString();
                        String name = addressText.getText().toString();
                        String lat = latText.getText().toString();
                        String lng = lngText.getText().toString();

                        Intent i = new Intent(getApplicationContext(), Favorite.class);

                        favoriteEditor.putString("f_ID", idSet);
                        favoriteEditor.putString("f_nama", "Home");
                        favoriteEditor.putString("f_note", "");
                        favoriteEditor.putString("f_address", name);
                        favoriteEditor.putString("f_lat", lat);
                        favoriteEditor.putString("f_lng", lng);
                        favoriteEditor.putString("f_delete", "0");
                        favoriteEditor.commit();
                        startActivity(i);
                        Ujicoba.this.finish();
                    }
                });
            }
            // Office slot absent: row 2 is blanked and a tap adds an office favorite from the
            // current pickup.
            if (favorite1_state.equals("0")) {
                database.execSQL("update favorite set favoriteName ='', favoritePickup =' ', lat =' ', lng =' ', note =' ' where ID='2'");

                officeText.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String idSet = idOffice.getText().toString();
                        String name = addressText.getText().toString();
                        String lat = latText.getText().toString();
                        String lng = lngText.getText().toString();

                        Intent i = new Intent(getApplicationContext(), Favorite.class);

                        favoriteEditor.putString("f_ID", idSet);
                        favoriteEditor.putString("f_nama", "Office");
                        favoriteEditor.putString("f_note", "");
                        favoriteEditor.putString("f_address", name);
                        favoriteEditor.putString("f_lat", lat);
                        favoriteEditor.putString("f_lng", lng);
                        favoriteEditor.putString("f_delete", "0");
                        favoriteEditor.commit();
                        startActivity(i);
                        Ujicoba.this.finish();
                    }
                });
            }
            // Slot 3 absent: row 3 is blanked and a tap adds an unnamed favorite.
            if (favorite2_state.equals("0")) {
                database.execSQL("update favorite set favoriteName ='', favoritePickup =' ', lat =' ', lng =' ', note =' ' where ID='3'");

                favoriteText.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String idSet = idFavorite.getText().toString();
                        String name = addressText.getText().toString();
                        String lat = latText.getText().toString();
                        String lng = lngText.getText().toString();

                        Intent i = new Intent(getApplicationContext(), Favorite.class);

                        favoriteEditor.putString("f_ID", idSet);
                        favoriteEditor.putString("f_nama", "");
                        favoriteEditor.putString("f_address", name);
                        favoriteEditor.putString("f_note", "");
                        favoriteEditor.putString("f_lat", lat);
                        favoriteEditor.putString("f_lng", lng);
                        favoriteEditor.putString("f_delete", "0");
                        favoriteEditor.commit();
                        startActivity(i);
                        Ujicoba.this.finish();

                    }
                });
            }
            // Slot 4 absent: row 4 is blanked and a tap adds an unnamed favorite.
            if (favorite3_state.equals("0")) {
                database.execSQL("update favorite set favoriteName ='', favoritePickup =' ', lat =' ', lng =' ', note =' ' where ID='4'");

                favoriteText1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String idSet = idFavorite1.getText().toString();
                        String name = addressText.getText().toString();
                        String lat = latText.getText().toString();
                        String lng = lngText.getText().toString();

                        Intent i = new Intent(getApplicationContext(), Favorite.class);
                        favoriteEditor.putString("f_ID", idSet);
                        favoriteEditor.putString("f_nama", "");
                        favoriteEditor.putString("f_note", "");
                        favoriteEditor.putString("f_address", name);
                        favoriteEditor.putString("f_lat", lat);
                        favoriteEditor.putString("f_lng", lng);
                        favoriteEditor.putString("f_delete", "0");
                        favoriteEditor.commit();
                        startActivity(i);
                        Ujicoba.this.finish();
                    }
                });
            }
        }
        @Override
        protected String doInBackground(String... arg0) {
            return requestFavorites(arg0);
        }

        @Override
        protected void onPostExecute(String result) {
            onFavoritesLoaded(result);
        }
    }
    /**
     * Fills the four favorite buttons from the local favorite table, used once status_favorite is
     * "1". A row with an empty name gets an add label and a tap that opens the add flow with the
     * current pickup; a named row gets the same tap and long-tap handlers as FavoriteLoadTask.
     */
    private void loadFavorites() {

        final SharedPreferences.Editor favoriteEditor = prefs.edit();
        database = dbHelper.getReadableDatabase();

        // Rows come back in ID order; each row's ID, not its position, picks the slot.
        String sql = "select ID,favoriteName,favoritePickup,lat,lng,note from favorite order by ID";
        // A local cursor that shadows the cursor field.
        Cursor cursor = database.rawQuery(sql, null);
        cursor.moveToFirst();

        Log.i("SQL", String.valueOf(cursor));

        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            final String no = cursor.getString(0);

            if (no.equals("1")) {
                favoriteState1 = "1";
                homeName = cursor.getString(1);
                homeAddress = cursor.getString(2);
                // On a row blanked with a single space, SQLite converts the coordinate text to
                // 0.0; those values are only used when the name is non-empty.
                homeLat = cursor.getDouble(3);
                homeLng = cursor.getDouble(4);
                homeNote = cursor.getString(5);

                // An empty name marks an unset slot; homeName then holds the add label instead.
                if (homeName.equals("")) {
                    homeName = getString(R.string.addHome);
                    homeText.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            String idSet = idHome.getText().toString();
                            String name = addressText.getText().toString();
                            String lat = latText.getText().toString();
                            String lng = lngText.getText().toString();

                            Intent i = new Intent(getApplicationContext(), Favorite.class);

                            favoriteEditor.putString("f_ID", idSet);
                            favoriteEditor.putString("f_nama", "Home");
                            favoriteEditor.putString("f_note", "");
                            favoriteEditor.putString("f_address", name);
                            favoriteEditor.putString("f_lat", lat);
                            favoriteEditor.putString("f_lng", lng);
                            favoriteEditor.putString("f_delete", "0");
                            favoriteEditor.commit();
                            startActivity(i);
                            finish();
                        }
                    });
                } else {
                    // Named slot: same pickup behaviour as the server-loaded home button.
                    homeText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("awal", homeAddress);
                            editor.putString("pickup_lat", String.valueOf(homeLat));
                            editor.putString("pickup_lng", String.valueOf(homeLng));
                            editor.putString("ini", "1");
                            editor.putString("cekpickup", "1");
                            editor.commit();

                            String intAwal = prefs.getString("int", "");
                            String iniAwal = prefs.getString("ini", "");
                            String latPickup = prefs.getString("pickup_lat", "");
                            String lngPickup = prefs.getString("pickup_lng", "");
                            String latDest = prefs.getString("dest_lat", "");
                            String lngDest = prefs.getString("dest_lng", "");
                            prefs.getString("awal", "");
                            prefs.getString("tujuan", "");

                            if (intAwal.equals("1")) {

                                if (iniAwal.equals("1")) {
                                    try {
                                        new DirectionFinder(Ujicoba.this, latPickup + "," + lngPickup, latDest + "," + lngDest).execute();
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                } else if (iniAwal.equals("0")) {
                                    try {
                                        new DirectionFinder(Ujicoba.this, latPickup + "," + lngPickup, latDest + "," + lngDest).execute();
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                }

                            } else {
                                LatLng ltlngs = new LatLng(homeLat, homeLng);

                                latText.setText(latPickup);
                                lngText.setText(lngPickup);
                                addressText.setText(homeAddress);

                                CameraPosition cameraPosition = new CameraPosition.Builder()
                                        .target(ltlngs)                 // Sets the center of the map to location user
                                        .zoom(18.0f)                   // Sets the zoom
                                        .build();                         // Creates a CameraPosition from the builder
                                googleMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(cameraPosition));
                            }
                            favoriteEditor.putString("instruksi", homeNote);
                            favoriteEditor.commit();
                            instructionText.setText(prefs.getString("instruksi", ""));

                        }
                    });

                    // A long tap opens Favorite with f_delete "1" and finishes this activity.
                    homeText.setOnLongClickListener(new View.OnLongClickListener() {

                        @Override
                        public boolean onLongClick(View v) {
                            String idSet = idHome.getText().toString();

                            Intent i = new Intent(getApplicationContext(), Favorite.class);

                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("f_nama", homeName);
                            editor.putString("f_note", homeNote);
                            editor.putString("f_ID", idSet);
                            editor.putString("f_address", homeAddress);
                            editor.putString("f_lat", String.valueOf(homeLat));
                            editor.putString("f_lng", String.valueOf(homeLng));
                            editor.putString("f_delete", "1");
                            editor.commit();
                            startActivity(i);
                            finish();

                            return true;
                        }
                    });
                }
                // The label is either the saved name or the add label.
                homeText.setText(homeName);
            }
            // Row 2 is the office slot, handled like home with its own add label.
            if (no.equals("2")) {
                favoriteState2 = "2";
                officeName = cursor.getString(1);
                officeAddress = cursor.getString(2);
                officeLat = cursor.getDouble(3);
                officeLng = cursor.getDouble(4);
                officeNote = cursor.getString(5);

                if (officeName.equals("")) {
                    officeName = getString(R.string.addOffice);
                    officeText.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            String idSet = idOffice.getText().toString();
                            String name = addressText.getText().toString();
                            String lat = latText.getText().toString();
                            String lng = lngText.getText().toString();

                            Intent i = new Intent(getApplicationContext(), Favorite.class);

                            favoriteEditor.putString("f_ID", idSet);
                            favoriteEditor.putString("f_nama", "Office");
                            favoriteEditor.putString("f_note", "");
                            favoriteEditor.putString("f_address", name);
                            favoriteEditor.putString("f_lat", lat);
                            favoriteEditor.putString("f_lng", lng);
                            favoriteEditor.putString("f_delete", "0");
                            favoriteEditor.commit();
                            startActivity(i);
                            finish();
                        }
                    });
                } else {
                    officeText.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("awal", officeAddress);
                            editor.putString("pickup_lat", String.valueOf(officeLat));
                            editor.putString("pickup_lng", String.valueOf(officeLng));
                            editor.putString("ini", "1");
                            editor.putString("cekpickup", "1");
                            editor.commit();

                            String intAwal = prefs.getString("int", "");
                            String iniAwal = prefs.getString("ini", "");
                            String latPickup = prefs.getString("pickup_lat", "");
                            String lngPickup = prefs.getString("pickup_lng", "");
                            String latDest = prefs.getString("dest_lat", "");
                            String lngDest = prefs.getString("dest_lng", "");
                            prefs.getString("awal", "");
                            prefs.getString("tujuan", "");

                            if (intAwal.equals("1")) {

                                if (iniAwal.equals("1")) {
                                    try {
                                        new DirectionFinder(Ujicoba.this, latPickup + "," + lngPickup, latDest + "," + lngDest).execute();
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                } else if (iniAwal.equals("0")) {
                                    try {
                                        new DirectionFinder(Ujicoba.this, latPickup + "," + lngPickup, latDest + "," + lngDest).execute();
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                }

                            } else {
                                LatLng ltlngs = new LatLng(officeLat, officeLng);

                                latText.setText(latPickup);
                                lngText.setText(lngPickup);
                                addressText.setText(officeAddress);

                                CameraPosition cameraPosition = new CameraPosition.Builder()
                                        .target(ltlngs)                 // Sets the center of the map to location user
                                        .zoom(18.0f)                   // Sets the zoom
                                        .build();                         // Creates a CameraPosition from the builder
                                googleMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(cameraPosition));
                            }

                            favoriteEditor.putString("instruksi", officeNote);
                            favoriteEditor.commit();
                            instructionText.setText(prefs.getString("instruksi", ""));
                        }
                    });
                    officeText.setOnLongClickListener(new View.OnLongClickListener() {

                        @Override
                        public boolean onLongClick(View v) {
                            String idSet = idOffice.getText().toString();

                            Intent i = new Intent(getApplicationContext(), Favorite.class);

                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("f_nama", officeName);
                            editor.putString("f_note", officeNote);
                            editor.putString("f_ID", idSet);
                            editor.putString("f_address", officeAddress);
                            editor.putString("f_lat", String.valueOf(officeLat));
                            editor.putString("f_lng", String.valueOf(officeLng));
                            editor.putString("f_delete", "1");
                            editor.commit();
                            startActivity(i);
                            finish();

                            return true;
                        }
                    });
                }
                officeText.setText(officeName);
            }
            // Row 3 fills the favorite fields; an unset row's add flow sends f_nama as a single
            // space.
            if (no.equals("3")) {
                favoriteState3 = "3";
                favoriteName = cursor.getString(1);
                favoriteAddress = cursor.getString(2);
                favoriteLat = cursor.getDouble(3);
                favoriteLng = cursor.getDouble(4);
                favoriteNote = cursor.getString(5);

                if (favoriteName.equals("")) {
                    favoriteName = getString(R.string.addFavorite);
                    favoriteText.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            String idSet = idFavorite.getText().toString();
                            String name = addressText.getText().toString();
                            String lat = latText.getText().toString();
                            String lng = lngText.getText().toString();

                            Intent i = new Intent(getApplicationContext(), Favorite.class);

                            favoriteEditor.putString("f_ID", idSet);
                            favoriteEditor.putString("f_nama", " ");
                            favoriteEditor.putString("f_note", "");
                            favoriteEditor.putString("f_address", name);
                            favoriteEditor.putString("f_lat", lat);
                            favoriteEditor.putString("f_lng", lng);
                            favoriteEditor.putString("f_delete", "0");
                            favoriteEditor.commit();
                            startActivity(i);
                            finish();
                        }
                    });
                } else {
                    favoriteText.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("awal", favoriteAddress);
                            editor.putString("pickup_lat", String.valueOf(favoriteLat));
                            editor.putString("pickup_lng", String.valueOf(favoriteLng));
                            editor.putString("ini", "1");
                            editor.putString("cekpickup", "1");
                            editor.commit();

                            String intAwal = prefs.getString("int", "");
                            String iniAwal = prefs.getString("ini", "");
                            String latPickup = prefs.getString("pickup_lat", "");
                            String lngPickup = prefs.getString("pickup_lng", "");
                            String latDest = prefs.getString("dest_lat", "");
                            String lngDest = prefs.getString("dest_lng", "");
                            prefs.getString("awal", "");
                            prefs.getString("tujuan", "");

                            if (intAwal.equals("1")) {

                                if (iniAwal.equals("1")) {
                                    try {
                                        new DirectionFinder(Ujicoba.this, latPickup + "," + lngPickup, latDest + "," + lngDest).execute();

                                    } catch (UnsupportedEncodingException e) {

                                        e.printStackTrace();
                                    }
                                } else if (iniAwal.equals("0")) {
                                    try {
                                        new DirectionFinder(Ujicoba.this, latPickup + "," + lngPickup, latDest + "," + lngDest).execute();

                                    } catch (UnsupportedEncodingException e) {

                                        e.printStackTrace();
                                    }
                                }

                            } else {
                                LatLng ltlngs = new LatLng(favoriteLat, favoriteLng);

                                latText.setText(latPickup);
                                lngText.setText(lngPickup);
                                addressText.setText(favoriteAddress);

                                CameraPosition cameraPosition = new CameraPosition.Builder()
                                        .target(ltlngs)                 // Sets the center of the map to location user
                                        .zoom(18.0f)                   // Sets the zoom
                                        .build();                         // Creates a CameraPosition from the builder
                                googleMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(cameraPosition));
                            }

                            favoriteEditor.putString("instruksi", favoriteNote);
                            favoriteEditor.commit();
                            instructionText.setText(prefs.getString("instruksi", ""));
                        }
                    });
                    favoriteText.setOnLongClickListener(new View.OnLongClickListener() {

                        @Override
                        public boolean onLongClick(View v) {
                            String idSet = idFavorite.getText().toString();

                            Intent i = new Intent(getApplicationContext(), Favorite.class);

                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("f_nama", favoriteName);
                            editor.putString("f_note", favoriteNote);
                            editor.putString("f_ID", idSet);
                            editor.putString("f_address", favoriteAddress);
                            editor.putString("f_lat", String.valueOf(favoriteLat));
                            editor.putString("f_lng", String.valueOf(favoriteLng));
                            editor.putString("f_delete", "1");
                            editor.commit();
                            startActivity(i);
                            finish();

                            return true;
                        }
                    });
                }
                favoriteText.setText(favoriteName);
            }
            // Row 4 fills the favorite1 fields, handled like row 3.
            if (no.equals("4")) {
                favoriteState4 = "4";
                favorite1Name = cursor.getString(1);
                favorite1Address = cursor.getString(2);
                favorite1Lat = cursor.getDouble(3);
                favorite1Lng = cursor.getDouble(4);
                favorite1Note = cursor.getString(5);

                if (favorite1Name.equals("")) {
                    favorite1Name = getString(R.string.addFavorite);
                    favoriteText1.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            String idSet = idFavorite1.getText().toString();
                            String name = addressText.getText().toString();
                            String lat = latText.getText().toString();
                            String lng = lngText.getText().toString();

                            Intent i = new Intent(getApplicationContext(), Favorite.class);

                            favoriteEditor.putString("f_ID", idSet);
                            favoriteEditor.putString("f_nama", " ");
                            favoriteEditor.putString("f_note", "");
                            favoriteEditor.putString("f_address", name);
                            favoriteEditor.putString("f_lat", lat);
                            favoriteEditor.putString("f_lng", lng);
                            favoriteEditor.putString("f_delete", "0");
                            favoriteEditor.commit();
                            startActivity(i);
                            finish();
                        }
                    });
                } else {
                    favoriteText1.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("awal", favorite1Address);
                            editor.putString("pickup_lat", String.valueOf(favorite1Lat));
                            editor.putString("pickup_lng", String.valueOf(favorite1Lng));
                            editor.putString("ini", "1");
                            editor.putString("cekpickup", "1");
                            editor.commit();

                            String intAwal = prefs.getString("int", "");
                            String iniAwal = prefs.getString("ini", "");
                            String latPickup = prefs.getString("pickup_lat", "");
                            String lngPickup = prefs.getString("pickup_lng", "");
                            String latDest = prefs.getString("dest_lat", "");
                            String lngDest = prefs.getString("dest_lng", "");
                            prefs.getString("awal", "");
                            prefs.getString("tujuan", "");

                            if (intAwal.equals("1")) {

                                if (iniAwal.equals("1")) {
                                    try {
                                        new DirectionFinder(Ujicoba.this, latPickup + "," + lngPickup, latDest + "," + lngDest).execute();

                                    } catch (UnsupportedEncodingException e) {

                                        e.printStackTrace();
                                    }
                                } else if (iniAwal.equals("0")) {
                                    try {
                                        new DirectionFinder(Ujicoba.this, latPickup + "," + lngPickup, latDest + "," + lngDest).execute();

                                    } catch (UnsupportedEncodingException e) {

                                        e.printStackTrace();
                                    }
                                }

                            } else {
                                LatLng ltlngs = new LatLng(favorite1Lat, favorite1Lng);

                                latText.setText(latPickup);
                                lngText.setText(lngPickup);
                                addressText.setText(favorite1Address);

                                CameraPosition cameraPosition = new CameraPosition.Builder()
                                        .target(ltlngs)                 // Sets the center of the map to location user
                                        .zoom(18.0f)                   // Sets the zoom
                                        .build();                         // Creates a CameraPosition from the builder
                                googleMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(cameraPosition));
                            }

                            favoriteEditor.putString("instruksi", favorite1Note);
                            favoriteEditor.commit();
                            instructionText.setText(prefs.getString("instruksi", ""));
                        }
                    });
                    favoriteText1.setOnLongClickListener(new View.OnLongClickListener() {

                        @Override
                        public boolean onLongClick(View v) {
                            String idSet = idFavorite1.getText().toString();

                            Intent i = new Intent(getApplicationContext(), Favorite.class);

                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("f_nama", favorite1Name);
                            editor.putString("f_note", favorite1Note);
                            editor.putString("f_ID", idSet);
                            editor.putString("f_address", favorite1Address);
                            editor.putString("f_lat", String.valueOf(favorite1Lat));
                            editor.putString("f_lng", String.valueOf(favorite1Lng));
                            editor.putString("f_delete", "1");
                            editor.commit();

                            startActivity(i);
                            finish();

                            return true;
                        }
                    });
                }
                favoriteText1.setText(favorite1Name);
            }
        }

    }
    /**
     * Reverse geocodes centerLatLng. onPreExecute disables the address, order and destination
     * controls; the background step asks Geocoder for one address; the main-thread step joins its
     * lines and saves the pickup, or hands off to GeocodeTask when nothing came back.
     */
    class AddressLookupTask extends AsyncTask<String, String, String> {

        protected String lookupAddress(String... arg0) {

            if (centerLatLng != null) {

                Geocoder geocoder;
                geocoder = new Geocoder(Ujicoba.this, Locale.getDefault());

                Log.i("Ujicoba", "center latitude  = " + centerLatLng.latitude);
                Log.i("Ujicoba", "center longitude = " + centerLatLng.longitude);

                // Reset before the lookup, so a failed lookup leaves an empty list and triggers
                // the fallback instead of reusing an older result.
                addresses = new ArrayList<Address>();

                try {
                    addresses = geocoder.getFromLocation(centerLatLng.latitude, centerLatLng.longitude, 1);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        protected void onAddressFound(String result) {

            String address3 = null;

            super.onPostExecute(result);

            String address;
            String address2;

            if (addresses != null && addresses.size() > 0) {

                if (addresses.get(0).getAddressLine(0) != null) {
                    address = addresses.get(0).getAddressLine(0);
                } else
                    address = null;

                if (addresses.get(0).getAddressLine(1) != null) {
                    address = address == null ? addresses.get(0).getAddressLine(1) : address + ", " + addresses.get(0).getAddressLine(1);
                }
                if (addresses.get(0).getAddressLine(2) != null) {
                    address2 = addresses.get(0).getAddressLine(2);
                } else
                    address2 = null;
                if (addresses.get(0).getAddressLine(3) != null) {
                    address3 = addresses.get(0).getAddressLine(3);
                }


                if (address2 != null) {
                    address = address == null ? address2 : address + ", " + address2;
                }
                if (address3 != null) {
                    address = address == null ? address3 : address + ", " + address3;
                }
                // If all four lines are null, nothing is saved and the controls stay disabled.
                if (address != null) {
                    String latString = String.valueOf(centerLatLng.latitude);
                    String lngString = String.valueOf(centerLatLng.longitude);

                    addressText.setText(address);

                    latText.setText(latString);
                    lngText.setText(lngString);

                    // Saves the resolved pickup with ini "1"; the coordinates are those under the
                    // pin.
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("awal", address);
                    editor.putString("pickup_lat", latString);
                    editor.putString("pickup_lng", lngString);
                    editor.putString("ini", "1");
                    editor.commit();

                    addressText.setEnabled(true);
                    orderButton.setEnabled(true);
                    destinationText.setEnabled(true);
                }
            } else {
                // No platform result: GeocodeTask mode "0" resolves it through the web geocoder
                // and re-enables the controls.
                String latLngString = String.valueOf(centerLatLng.latitude + "," + centerLatLng.longitude);
                new GeocodeTask().execute(latLngString, String.valueOf(centerLatLng.latitude), String.valueOf(centerLatLng.longitude), "0", "");
            }
        }

        @Override
        protected String doInBackground(String... params) {
            return lookupAddress(params);
        }

        @Override
        protected void onPostExecute(String result) {

            onAddressFound(result);
        }

        @Override
        protected void onPreExecute() {
            // Blocks ordering and destination choice while the pickup is still being resolved.
            addressText.setEnabled(false);
            orderButton.setEnabled(false);
            destinationText.setEnabled(false);
        }
    }
    // Start Order Parameter
    class FareTask extends AsyncTask<String, String, String> {

        /**
         * Fare request for the current route. result keeps "404" unless the server answers, and
         * the background step stores the fare fields read from the response.
         */
        String result = "404";

        protected String requestFare(String... arg0) {

            // Sends the route distance text as money and the duration text as time;
            // onDirectionFinderSuccess sets both before starting this task.
            String money = distanceText.getText().toString();
            String time = durationText.getText().toString();
            String near = prefs.getString("awal", "");
            String far = prefs.getString("tujuan", "");
            // Coordinates are sent as "lat,lng" text built from the stored pickup and destination.
            String pickup_latlng = prefs.getString("pickup_lat", "") + "," + prefs.getString("pickup_lng", "");
            String dest_latlng = prefs.getString("dest_lat", "") + "," + prefs.getString("dest_lng", "");

            // this is called on background thread
            List<NameValuePair> params = new ArrayList<NameValuePair>();

            params.add(new BasicNameValuePair("money", money));
            params.add(new BasicNameValuePair("time", time));
            params.add(new BasicNameValuePair("pickup", near));
            params.add(new BasicNameValuePair("tujuan", far));
            params.add(new BasicNameValuePair("pickup_latlng", pickup_latlng));
            params.add(new BasicNameValuePair("dest_latlng", dest_latlng));

            try {
                JSONObject json = jsonParser.makeHttpRequest(tarifUrl, "POST", params);
                // A null response throws here and is caught, so result stays "404" and the form is
                // reset.
                Log.d("Create Response Money", json.toString());

                result = json.getString("success");
                JSONArray jsonResults = json.getJSONArray("data");

                if (result.equals("1")) {
                    // Each row overwrites the same fields, so the last row wins.
                    for (int i = 0; i < jsonResults.length(); i++) {

                        JSONObject json_results = jsonResults.getJSONObject(i);
                        fareResultText = json_results.getString("hasil").trim();
                        fareCost = json_results.getInt("hasil2");
                        estimateDuration = json_results.getString("menit").trim();
                        fixedPriceText = json_results.getString("harga_fix");
                        minimumTarif = json_results.getString("tarif_minimal");
                        Log.e("ok", " ambil data");
                    }
                } else {
                    Log.e("erro", "tidak bisa ambil data 0");
                }

            } catch (JSONException | NullPointerException e) {
                Log.e("erro", "tidak bisa ambil data 1");
            }
            return null;
        }

        /**
         * Runs on the main thread. Success shows the base fare and the server's duration, hides
         * the my-location button, shows the fare panel, then applies a stored promo again; a
         * successful PromoTask replaces the shown amount with the discounted total. Any other
         * result resets the form and shows a toast.
         */
        protected void onFareResult(String output) {

            super.onPostExecute(output);

            progressBar1.setVisibility(View.GONE);
            orderButton.setEnabled(true);

            if (result.equals("1")) {
                estimateFareText.setText(getString(R.string.fare));
                // Shows fareCost, before any discount.
                moneyText.setText(Html.fromHtml(currencyFormat.format(fareCost)));
                // The duration from the fare response replaces the route's duration text.
                durationText.setText(estimateDuration);

                myLocationButton.setVisibility(View.GONE);
                detailLayout.setVisibility(View.VISIBLE);

                if (!promoCode.isEmpty()) {
                    Log.i("Ujicoba", "kode promo ada " + promoCode);
                    new PromoTask().execute();
                } else {
                    Log.i("Ujicoba", "kode promo tidak ada " + promoCode);

                }
            } else {
                resetOrderForm();
                Toast.makeText(getApplicationContext(), "Please try again", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            return requestFare(params);
        }

        @Override
        protected void onPostExecute(String result) {

            onFareResult(result);
        }
    }
    /**
     * Restores a saved order on start when int is "1". The background step does nothing; the
     * main-thread step copies the saved pickup and destination into the views, disables ordering
     * and requests the route, whose FareTask later re-enables ordering and hides the spinner.
     */
    class PaymentLoadTask extends AsyncTask<String, String, String> {

        protected String loadPaymentsInBackground(String... arg0) {

            return null;
        }

        protected void onPaymentsLoaded(String result) {

            super.onPostExecute(result);

            String iniAwal = prefs.getString("ini", "");
            String pickupLatText = prefs.getString("pickup_lat", "");
            String pickupLngText = prefs.getString("pickup_lng", "");
            String destinationLatText = prefs.getString("dest_lat", "");
            String destinationLngText = prefs.getString("dest_lng", "");
            String destinationValue = prefs.getString("tujuan", "");
            String pickupValue = prefs.getString("awal", "");

            addressText.setText(pickupValue);
            destinationText.setText(destinationValue);
            latText.setText(pickupLatText);
            lngText.setText(pickupLngText);
            orderButton.setEnabled(false);

            // Both values send the same route request; any other ini value, including a missing
            // one, draws no route.
            if (iniAwal.equals("1")) {
                try {
                    new DirectionFinder(Ujicoba.this, pickupLatText + "," + pickupLngText, destinationLatText + "," + destinationLngText).execute();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else if (iniAwal.equals("0")) {
                try {
                    new DirectionFinder(Ujicoba.this, pickupLatText + "," + pickupLngText, destinationLatText + "," + destinationLngText).execute();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        @Override
        protected String doInBackground(String... arg0) {
            return loadPaymentsInBackground(arg0);
        }
        @Override
        protected void onPostExecute(String result) {
            onPaymentsLoaded(result);
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar1.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Submits the order. Its fields come from the current views, preferences and fare fields;
     * result starts at "404", so a failed request reports a network problem.
     */
    class BookingTask extends AsyncTask<String, String, String> {

        String result;

        protected String requestBooking(String... arg0) {

            String nama = userName;
            String kontak = userContact;
            String email = userEmail;
            String pickupText = addressText.getText().toString();
            String destinationValue = prefs.getString("tujuan", "");
            String distanceValue = distanceText.getText().toString();
            // instructionText holds the pickup instruction saved under instruksi.
            String remarkText = instructionText.getText().toString();
            String a_dateText = prefs.getString("a_date", "");
            // Empty when ordering now; otherwise the "date/time" text from the booking dialog.
            String bookingText1 = bookingText.getText().toString();
            String pickupLatLng = prefs.getString("pickup_lat", "") + "," + prefs.getString("pickup_lng", "");
            String destLatLng = prefs.getString("dest_lat", "") + "," + prefs.getString("dest_lng", "");
            String voucher = prefs.getString("kode_promo", "");

            String doku_token_payment = prefs.getString("token_payment", "");
            String doku_cust_id = prefs.getString("customer_id", "");
            String doku_payment_id = prefs.getString("id_pembayaran_doku", "");
            prefs.getString("customer_name", "");


            // this is called on background thread
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("kode_user", userCode));
            params.add(new BasicNameValuePair("nama", userName));
            params.add(new BasicNameValuePair("kontak", kontak));
            params.add(new BasicNameValuePair("pick_up", pickupText));
            params.add(new BasicNameValuePair("tujuan", destinationValue));
            params.add(new BasicNameValuePair("jarak", distanceValue));
            params.add(new BasicNameValuePair("durasi", routeDuration));
            params.add(new BasicNameValuePair("ket", remarkText));
            params.add(new BasicNameValuePair("email", email));
            params.add(new BasicNameValuePair("biaya", String.valueOf(fareCost)));
            params.add(new BasicNameValuePair("potongan", String.valueOf(fareDiscount)));
            params.add(new BasicNameValuePair("biaya_fix", String.valueOf(fareFinal)));
            params.add(new BasicNameValuePair("book_date", a_dateText));
            params.add(new BasicNameValuePair("booking", bookingText1));
            // jamBook "1" marks an immediate order; any other value is the chosen HH:mm.
            params.add(new BasicNameValuePair("book_time", prefs.getString("jamBook", "")));
            params.add(new BasicNameValuePair("pickup_latlng", pickupLatLng));
            params.add(new BasicNameValuePair("dest_latlng", destLatLng));
            params.add(new BasicNameValuePair("kirim_ke", "1"));
            params.add(new BasicNameValuePair("voucher", voucher));

            // A stored id other than "0" sends the card token, customer id, payment id and a
            // generated invoice number; cash sends only doku_customer_id "0". A missing id reads
            // as empty and so takes the card branch with empty values.
            if(!doku_payment_id.equals("0"))
            {
                params.add(new BasicNameValuePair("doku_customer_id", doku_cust_id));
                params.add(new BasicNameValuePair("doku_token_payment", doku_token_payment));
                params.add(new BasicNameValuePair("doku_payment_id", doku_payment_id));
                params.add(new BasicNameValuePair("doku_invoice_no", String.valueOf(DokuUtils.generateInvoiceNo(5))));
            } else {
                params.add(new BasicNameValuePair("doku_customer_id", "0"));
            }

            try {
                JSONObject json = jsonParser.makeHttpRequest(orderUrl, "POST", params);
                Log.i("Create Response Order", String.valueOf(json));

                if (json != null) {
                    result = json.getString("success");
                    if (result.equals("1")) {
                        // kode_order is kept for Finish and for a later ReorderTask.
                        orderCode = json.getString("kode_order");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the main thread. Success resets the booking to now, clears the instruction and
         * promo, stores the order code and booking text, sets counter to 600000 ms, ten minutes,
         * and moves to Finish, closing this screen. cek_finish is set only for immediate orders.
         * "2" shows the booking note; "404" and other values show toasts.
         */
        protected void onBookingResult(String output) {

            super.onPostExecute(output);
            progressDialog.dismiss();

            if (result.equals("1")) {

                String booking = bookingText.getText().toString();
                String pickup = addressText.getText().toString();
                String dest = destinationText.getText().toString();

                Intent i = new Intent(getApplicationContext(), Finish.class);
                Bundle bundle = new Bundle();
                bundle.putString("pickup", pickup);
                bundle.putString("dest", dest);

                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("jamBook", "1");
                editor.putString("instruksi", "");
                editor.putString("kode_promo", "");

                if (booking.equals("")) {
                    editor.putString("cek_finish", "1");
                }
                editor.putString("kode_order", orderCode);
                editor.putString("cek_booking", booking);
                editor.putLong("counter", 600000L);
                editor.commit();

                i.putExtras(bundle);
                startActivity(i);
                Ujicoba.this.finish();

            } else if (result.equals("404")) {
                Toast.makeText(getApplication(), "There is no network available or can't reach our services right now", Toast.LENGTH_LONG).show();
            } else if (result.equals("2")) {
                showBookingInfo();
            } else {
                Toast.makeText(getApplicationContext(), "please try again", Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Closes any progress dialog still showing before creating this one; a failure here is
         * logged and the order still goes ahead.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            result = "404";

            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog = new ProgressDialog(Ujicoba.this);
                progressDialog.setMessage(getString(R.string.tunggu) + "....");
                progressDialog.setIndeterminate(false);
                progressDialog.setCancelable(false);
                progressDialog.show();
            } catch (Exception e) {
                Log.e("Ujicoba","respone pdialog " + e.toString());
            }
        }

        @Override
        protected String doInBackground(String... params) {
            return requestBooking(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onBookingResult(result);
        }
    }
    /**
     * Resends the last order after a cancellation; onCreate starts it when cek_cancel is "1".
     * Success marks it as immediate and opens Finish; "4" removes cek_cancel so it is not resent
     * on the next start; any other result keeps cek_cancel, so the next onCreate tries again.
     */
    class ReorderTask extends AsyncTask<String, String, String> {

        String result;
        /**
         * Read when the task is constructed on the main thread, before this task changes
         * kode_order.
         */
        String cekReorder = prefs.getString("kode_order", "");

        protected String requestReorder(String... arg0) {

            // this is called on background thread

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("kode_order", cekReorder));
            params.add(new BasicNameValuePair("kirim_ke", "1"));

            Log.i("params reorder", String.valueOf(params));

            try {
                JSONObject json = jsonParser.makeHttpRequest(reorderUrl, "POST", params);

                Log.i("json reorder", String.valueOf(json));

                if (json != null) {
                    result = json.getString("success");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onReorderResult(String output) {

            super.onPostExecute(output);

            if (result.equals("1")) {

                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("cek_finish", "1");
                editor.putString("kode_order", cekReorder);
                editor.putString("cek_booking", "");

                editor.commit();

                Intent i = new Intent(getApplicationContext(), Finish.class);
                startActivity(i);
                Ujicoba.this.finish();

            } else if (result.equals("404")) {
                Toast.makeText(getApplicationContext(), getString(R.string.checkInternet), Toast.LENGTH_LONG).show();
            } else if (result.equals("4")) {

                SharedPreferences.Editor editor = prefs.edit();
                editor.remove("cek_cancel");
                editor.commit();
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.checkInternet), Toast.LENGTH_LONG).show();
            }
            // Dismissed after the result is handled, including after Finish starts.
            progressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            result = "404";
            progressDialog = new ProgressDialog(Ujicoba.this);
            progressDialog.setMessage(getString(R.string.tunggu) + "....");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            return requestReorder(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onReorderResult(result);
        }
    }

    // BroadcastReceiver to detect Internet Network connect or disconnect
    public class NetworkReceiver extends BroadcastReceiver {

        /**
         * Returns true at the first network in CONNECTED state. Going from offline to online
         * cancels the offline notice; finding no connection cancels any old notice and shows a
         * fresh non-cancelable one, so only one is open at a time.
         */
        private boolean checkConnectivity(Context context) {

            boolean enabled = false;
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            if (connectivity != null) {

                NetworkInfo[] info = connectivity.getAllNetworkInfo();

                if (info != null) {
                    for (int i = 0; i < info.length; i++) {
                        if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                            // networkConnected starts false, so the first connected broadcast also
                            // enters here and simply finds no dialog to cancel.
                            if (networkConnected == false) {
                                if (networkDialog != null) {
                                    networkDialog.cancel();
                                }
                                networkConnected = true;
                            }
                            return true;
                        }
                    }
                }
            }
            Log.v("CheckNetworkStatus", "You are not connected to Internet!");
            if (networkDialog != null) {
                networkDialog.cancel();
            }
            networkDialog = new AlertDialog.Builder(Ujicoba.this)
                    .setMessage(
                            "Not Connection Internet").setCancelable(false)
                    .show();
            networkConnected = false;
            return enabled;
        }

        /**
         * Registered in onCreate for connectivity changes. The return value is ignored; the dialog
         * changes are what matter.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v("CheckNetworkStatus", "Receieved notification about network status");

            checkConnectivity(context);
        }

    }
    /**
     * Web reverse-geocode fallback. The parameters are the "lat,lng" query, the latitude text, the
     * longitude text, the mode and a prefix. Mode "0", from the map or location, applies only
     * while int is not "1" and saves the pickup; mode "1", from the place picker, applies whatever
     * int holds, prefixes the place name and calls setPickupLocation.
     */
    class GeocodeTask extends AsyncTask<String, String, String> {

        String formattedAddress;
        String status;
        String lat, lng, mode = null, prefix = null;

        protected String requestGeocode(String... positions) {

            // this is called on background thread
            try {
                // Stays "404" unless the first result's formatted_address is read; an empty
                // results array throws and is logged.
                status = "404";

                JSONObject json = jsonParser.getJsonFromUrl(getString(R.string.maps_api) + "geocode/json?latlng=" + positions[0] + "&sensor=true");
                lat = positions[1];
                lng = positions[2];
                mode = positions[3];
                prefix = positions[4];

                Log.i("Ujicoba", "json address parameter0 " + positions[0]);
                Log.i("Ujicoba", "json address parameter1 " + lat);
                Log.i("Ujicoba", "json address parameter2 " + lng);
                Log.i("Ujicoba", "json address respone " + json);

                if (json != null) {

                    formattedAddress = json.getJSONArray("results").getJSONObject(0).getString("formatted_address");
                    status = "1";

                    Log.i("Ujicoba", "tes json respone reulst " + formattedAddress);
                }
            } catch (Exception e) {
                Log.i("Ujicoba", "tes json respone error " + e.toString());

            }
            return null;
        }

        protected void onGeocodeResult(String result) {

            super.onPostExecute(result);

            // int "1" means a route exists, so mode "0" results are dropped to keep the route's
            // pickup.
            if (mode.equals("1") || !prefs.getString("int", "").equals("1")) {

                if (status.equals("1")) {
                    addressText.setText(formattedAddress);
                    if (mode.equals("1")) {
                        // Mode "1": prefix is the place name and a comma, giving "Name,formatted
                        // address".
                        addressText.setText(prefix + formattedAddress);
                    } else {

                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("awal", formattedAddress);
                        editor.putString("pickup_lat", lat);
                        editor.putString("pickup_lng", lng);
                        editor.putString("ini", "1");
                        editor.commit();
                    }

                    latText.setText(lat);
                    lngText.setText(lng);

                } else {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.not_location) , Toast.LENGTH_LONG)
                            .show();
                }

                // Re-enables the controls that AddressLookupTask disabled, whether or not an
                // address was found.
                addressText.setEnabled(true);
                orderButton.setEnabled(true);
                destinationText.setEnabled(true);

                // Parses the coordinate text passed in; mode "1" then saves the pickup and either
                // routes or recentres.
                Double latitude = Double.valueOf(lat);
                Double longitude = Double.valueOf(lng);

                if (mode.equals("1")) {
                    setPickupLocation(new LatLng(latitude, longitude));
                }

            }
        }

        @Override
        protected String doInBackground(String... strings) {
            return requestGeocode(strings);
        }

        @Override
        protected void onPostExecute(String result) {
            onGeocodeResult(result);
        }
    }
    /**
     * Downloads the avatar image. On failure the placeholder depends on the jk preference: "Bapak"
     * gives the male image, any other value the female one.
     */
    private class ImageLoadTask extends AsyncTask<String, String, Bitmap> {


        ImageView imageView;
        Bitmap bitmap = null;
        String status;

        /**
         * Keeps the target view, which is updated on the main thread once the download ends.
         */
        public ImageLoadTask(ImageView avatar) {
            this.imageView = avatar;
        }

        protected Bitmap downloadImage(String... urls) {
            status = "404";
            String urldisplay = urls[0];
            try {
                bitmap = BitmapFactory.decodeStream(new URL(urldisplay).openStream());
                status = "1";

            } catch (Exception e) {
                Log.e("Error", String.valueOf(e.getMessage()));
                e.printStackTrace();
                status = "404";
            }
            return bitmap;
        }

        protected void onImageLoaded(Bitmap image) {

            if (status.equals("1")) {
                imageView.setImageBitmap(bitmap);
            } else {
                if (gender.equals("Bapak")) {
                    imageView.setImageResource(R.drawable.male);
                } else {
                    imageView.setImageResource(R.drawable.female);
                }
            }
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            return downloadImage(urls);
        }

        @Override
        protected void onPostExecute(Bitmap result) {

            onImageLoaded(result);
        }
    }

    /**
     * Runs before onCreate, so it reads the language from the "cek" file through newBase. Empty
     * keeps the device locale, "US" gives en-US, and any other value gives the in locale.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        SharedPreferences prefs = newBase.getSharedPreferences("cek", Context.MODE_PRIVATE);
        String language = prefs.getString("language", "");

        Locale localeToSwitchTo;

        if (language.equals("")) {
            localeToSwitchTo = Locale.getDefault();
        } else if (language.equals("US")) {
            localeToSwitchTo = new Locale("en", "US");
        } else {
            localeToSwitchTo = new Locale("in");
        }

        super.attachBaseContext(LocaleWrapper.wrap(newBase, localeToSwitchTo));
    }
    /**
     * Reconnects at once after the client loses its service connection.
     */
    @Override
    public void onConnectionSuspended(int cause) {
        apiClient.connect();
    }
    /**
     * Counts countdownText down once a second. On reaching 0 it resets to 20 and recurses, so a
     * shown 1 becomes 19 in one tick, with 0 and 20 set only briefly. Each call posts
     * countdownRunnable again, which keeps the chain going.
     */
    public void tickCountdown() {
        countdownText.setText("" + (Integer.parseInt(countdownText.getText().toString()) - 1));

        Log.i("Ujicoba", "waktu mundur driver : " + (Integer.parseInt(countdownText.getText().toString()) - 1));

        if (Integer.parseInt(countdownText.getText().toString()) == 0) {
            countdownText.setText("20");
            tickCountdown();
        } else {
            handler.postDelayed(countdownRunnable, 1000);
        }
    }
    Runnable countdownRunnable = new Runnable() {

        @Override
        public void run() {
            tickCountdown();
        }
    };
    /**
     * Prepares for a route request: locks the favorite buttons, copies the saved pickup and
     * destination into the views, and removes and empties the previous route's pins and lines.
     */
    @Override
    public void onDirectionFinderStart() {
        disableFavoriteButtons();

        String LatPickup = prefs.getString("pickup_lat", "");
        String LngPickup = prefs.getString("pickup_lng", "");
        prefs.getString("dest_lat", "");
        prefs.getString("dest_lng", "");
        String destination = prefs.getString("tujuan", "");
        String pickup = prefs.getString("awal", "");

        addressText.setText(pickup);
        destinationText.setText(destination);
        latText.setText(LatPickup);
        lngText.setText(LngPickup);

        if (routeMarkers != null) {
            for (com.google.android.gms.maps.model.Marker m : routeMarkers) {
                m.remove();
            }
            for (int i = routeMarkers.size() - 1; i >= 0; i--) {
                routeMarkers.remove(routeMarkers.get(i));
            }
            routeMarkers.clear();
        }
        if (routeMarkers1 != null) {
            for (com.google.android.gms.maps.model.Marker marker1 : routeMarkers1) {
                marker1.remove();
            }
            for (int i = routeMarkers1.size() - 1; i >= 0; i--) {
                routeMarkers1.remove(routeMarkers1.get(i));
            }
            routeMarkers1.clear();
        }
        if (routePolylines != null) {
            for (com.google.android.gms.maps.model.Polyline polyline1 : routePolylines) {
                polyline1.remove();
            }
            for (int i = routePolylines.size() - 1; i >= 0; i--) {
                routePolylines.remove(routePolylines.get(i));
            }
            routePolylines.clear();
        }
    }
    /**
     * Builds a client with the location API and starts connecting; onConnected or
     * onConnectionFailed report the outcome. onCreate and onMapReady both call it, and each call
     * replaces apiClient.
     */
    protected synchronized void buildGoogleApiClient() {

        apiClient = new com.google.android.gms.common.api.GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(com.google.android.gms.location.LocationServices.API)
                .build();
        apiClient.connect();
    }
    /**
     * Booking date and time dialog. It captures the current moment as default; OK compares the
     * shown date and time with that moment, where equal means order now and clears bookingText,
     * and anything else saves the time in jamBook and shows "date/time" in bookingText.
     */
    public void showBookingDialog() {

        final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Ujicoba.this, R.style.InvitationDialog);
        LayoutInflater inflater = getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.activity_history, null);
        builder.setView(dialogView);

        Calendar cal = Calendar.getInstance();
        bookingYear = cal.get(Calendar.YEAR);
        bookingMonth = cal.get(Calendar.MONTH);
        bookingDay = cal.get(Calendar.DAY_OF_MONTH);
        bookingHour = cal.get(Calendar.HOUR_OF_DAY);
        bookingMinute = cal.get(Calendar.MINUTE);

        // Zero-padded HH:mm, so hour 7 and minute 5 become "07:05".
        currentTime = padLeft("" + bookingHour, "0", 2) + ":" + padLeft("" + bookingMinute, "0", 2);
        Log.i("order", "jam ayna " + currentTime);

        // Today as "dd Mon yyyy", indexing monthNames with Calendar's 0-based month.
        final String dateString = padLeft("" + bookingDay, "0", 2) + " " + monthNames[bookingMonth] + " " + bookingYear;

        bookingDateText = (TextView) dialogView.findViewById(R.id.date);

        dateLayout = (LinearLayout) dialogView.findViewById(R.id.date1);
        dateLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // showDialog reuses the dialog created the first time for an id, so the picker's
                // start date is set only on its first opening.
                showDialog(999);
            }
        });

        bookingDateText.setText(prefs.getString("tanggalBook", ""));

        timeLayout = (LinearLayout) dialogView.findViewById(R.id.time1);
        bookingTimeText = (TextView) dialogView.findViewById(R.id.time);


        // jamBook "1" means no time has been chosen, so the current time is shown.
        if (prefs.getString("jamBook", "").equals("1")) {
            bookingTimeText.setText(currentTime);
        } else {
            bookingTimeText.setText(prefs.getString("jamBook", ""));
        }

        timeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDialog(0);
            }
        });


        nowButton = (Button) dialogView.findViewById(R.id.now);
        final SharedPreferences.Editor editor = prefs.edit();

        nowButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Now: jamBook "1" and an empty bookingText with the NOW hint; the dialog is
                // cancelled without running its OK handler.
                editor.putString("jamBook", "1");
                editor.commit();

                bookingText.setText("");
                bookingText.setHint(getString(R.string.NOW));

                activeDialog.cancel();
            }
        });

        builder.setTitle("Booking");
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.oke),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        String bookingDate = bookingDateText.getText().toString();
                        String bookingTime = bookingTimeText.getText().toString();
                        String derajatbooking = dateString + " " + currentTime;
                        String selectedDateTime = bookingDate + " " + bookingTime;

                        // For example, shown values equal to today and the captured time mean now;
                        // picking 14:30 instead stores "14:30" and shows "tanggalBook/14:30".
                        if ((derajatbooking).equals(selectedDateTime)) {
                            bookingText.setText("");
                        } else {

                            editor.putString("jamBook", bookingTime);
                            editor.commit();

                            bookingText.setText(prefs.getString("tanggalBook", "") + "/" + prefs.getString("jamBook", ""));
                        }
                    }
                });
        builder.setNegativeButton(getString(R.string.Cancel),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        activeDialog = builder.create();
        activeDialog.show();
    }
    /**
     * Handles the place picker, request code 1, and the location settings dialog, request code
     * 1000.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Exception error;
        if (requestCode == 1) {

            // A cancelled picker leaves the pickup as it was.
            if (resultCode != RESULT_OK) {
                return;
            }

            try {

                final com.google.android.gms.location.places.Place place = com.google.android.gms.location.places.ui.PlaceAutocomplete.getPlace(this, data);
                LatLng locationSelected = place.getLatLng();

                final Double lat = locationSelected.latitude;
                final Double lng = locationSelected.longitude;

                try {

                    // The picked place is geocoded on the main thread; the text becomes
                    // "Name,line, city, province", the coordinates are shown, and
                    // setPickupLocation saves and routes. An empty result changes nothing.
                    addresses = new Geocoder(this, Locale.getDefault()).getFromLocation(lat, lng, 1);

                    if (addresses != null && !addresses.isEmpty()) {

                        String address = addresses.get(0).getAddressLine(0);
                        String city = addresses.get(0).getLocality();
                        String province = addresses.get(0).getAdminArea();

                        addressText.setText(place.getName() + "," + address + ", " + city + ", " + province);

                        String latString = String.valueOf(lat);
                        String lngString = String.valueOf(lng);

                        latText.setText(latString);
                        lngText.setText(lngString);

                        setPickupLocation(locationSelected);
                    }
                    return;
                } catch (IOException e) {
                    e.printStackTrace();

                    String positionString = String.valueOf(locationSelected.latitude + "," + locationSelected.longitude);
                    // On an IOException GeocodeTask takes over in mode "1" with prefix "Name,".
                    new GeocodeTask().execute(positionString, String.valueOf(locationSelected.latitude), String.valueOf(locationSelected.longitude), "1", place.getName() + ",");
                    return;
                }
            } catch (Exception e) {
                // Any other failure is kept and logged at the end.
                error = e;
            }
        } else {
            try {
                if (resultCode == com.google.android.gms.location.places.ui.PlaceAutocomplete.RESULT_ERROR) {
                    com.google.android.gms.location.places.ui.PlaceAutocomplete.getStatus(this, data);
                    return;
                }
                // Settings dialog accepted: the same lookup as updateCurrentLocation, but only the
                // first address line is shown and it is kept in pickupAddressLine. With no last
                // location yet it falls back to updateCurrentLocation.
                if (resultCode != RESULT_CANCELED && requestCode == 1000 && resultCode == RESULT_OK) {

                    locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

                    // only when a location permission is granted
                    if (android.support.v4.app.ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                            android.support.v4.app.ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }

                    lastLocation = com.google.android.gms.location.LocationServices.FusedLocationApi.getLastLocation(apiClient);
                    mapFragment.getView().setVisibility(View.VISIBLE);

                    if (lastLocation != null) {

                        latitude = lastLocation.getLatitude();
                        longitude = lastLocation.getLongitude();

                        try {

                            addresses = new Geocoder(this, Locale.getDefault()).getFromLocation(latitude, longitude, 1);

                            if (addresses != null && !addresses.isEmpty()) {

                                String address = addresses.get(0).getAddressLine(0);
                                addresses.get(0).getLocality();
                                addresses.get(0).getAdminArea();
                                addresses.get(0).getCountryName();
                                addresses.get(0).getPostalCode();
                                addresses.get(0).getFeatureName();

                                String latString = String.valueOf(latitude);
                                String lngString = String.valueOf(longitude);

                                latText.setText(latString);
                                lngText.setText(lngString);

                                pickupAddressLine = address;

                                // As in updateCurrentLocation, a drawn route keeps its pickup text
                                // and camera.
                                if (!prefs.getString("int", "").equals("1")) {

                                    addressText.setText(address);

                                    LatLng ltlngs = new LatLng(latitude, longitude);
                                    CameraPosition cameraPosition = new CameraPosition.Builder()
                                            .target(ltlngs)                 // Sets the center of the map to location user
                                            .zoom(17.0f)                   // Sets the zoom
                                            .build();                         // Creates a CameraPosition from the builder
                                    googleMap.setMyLocationEnabled(true);
                                    googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                                    googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(cameraPosition));
                                    return;
                                }
                            }
                            return;
                        } catch (IOException e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                    updateCurrentLocation();
                }
                return;
            } catch (Exception e) {
                error = e;
            }
        }
        Log.i("Ujicoba", "error di fungsi onActivityResult " + error);
    }
    /**
     * Back undoes the deepest step first: an open drawer closes; a route, int "1", is cleared with
     * the same steps as resetOrderForm; a pickup chosen from a favorite or place, cekpickup "1",
     * returns to the current location; otherwise a back stack entry pops, or the task moves to the
     * background without finishing.
     */
    @Override
    public void onBackPressed() {
        String iniAwal = prefs.getString("int", "");
        String cekPickup = prefs.getString("cekpickup", "");

        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);

        } else if (iniAwal.equals("1")) {
            markerImage.setVisibility(View.VISIBLE);
            detailLayout.animate()
                    .translationY(detailLayout.getHeight())
                    .alpha(0.0f)
                    .setDuration(300)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            detailLayout.setVisibility(View.GONE);
                        }
                    });

            if (routeMarkers1 != null) {
                for (com.google.android.gms.maps.model.Marker m : routeMarkers) {
                    m.remove();
                }
                for (com.google.android.gms.maps.model.Marker m : routeMarkers1) {
                    m.remove();
                }
                for (com.google.android.gms.maps.model.Polyline m : routePolylines) {
                    m.remove();
                }
            }

            if (marker != null) {
                marker.remove();
            }
            googleMap.getUiSettings().setMapToolbarEnabled(false);
            myLocationButton.setVisibility(View.VISIBLE);
            progressBar1.setVisibility(View.GONE);
            destinationText.setText("");
            distanceText.setText("");
            durationText.setText("");
            moneyText.setText("");
            estimateFareText.setText("");

            fareResultText = "null";
            estimateDuration ="";

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("awal", savedPickup);
            editor.putString("int", "0");
            editor.putString("ini", "0");
            editor.putString("tujuan", "");
            editor.putString("cekpickup", "0");
            editor.commit();

            updateCurrentLocation();
        } else if (cekPickup.equals("1")) {
            updateCurrentLocation();

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("cekpickup", "0");
            editor.commit();
        } else {
            if (getFragmentManager().getBackStackEntryCount() > 0) {
                super.onBackPressed();
            } else {
                moveTaskToBack(true);
            }
        }
    }
    /**
     * Handles clicks on the four favorite views when this activity is their listener: a slot
     * marked "1" moves the pickup there and loads its note; otherwise Favorite opens to add the
     * current pickup and this activity finishes.
     */
    @Override
    public void onClick(View view) {
        SharedPreferences.Editor editor = prefs.edit();

        switch (view.getId()) {
            case R.id.addHome:
                if (homeSet.equals("1")) {
                    LatLng ltlngs = new LatLng(homeLat, homeLng);
                    String latString = String.valueOf(homeLat);
                    String lngString = String.valueOf(homeLng);

                    latText.setText(latString);
                    lngText.setText(lngString);
                    addressText.setText(homeAddress);

                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(ltlngs)                 // Sets the center of the map to location user
                            .zoom(18.0f)                   // Sets the zoom
                            .build();                         // Creates a CameraPosition from the builder
                    googleMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(cameraPosition));
                    editor.putString("instruksi", homeNote);
                    editor.commit();
                    instructionText.setText(prefs.getString("instruksi", ""));
                } else {
                    String idSet = idHome.getText().toString();
                    String name = addressText.getText().toString();
                    String lat = latText.getText().toString();
                    String lng = lngText.getText().toString();

                    editor.putString("f_ID", idSet);
                    editor.putString("f_nama", "Home");
                    editor.putString("f_note", "");
                    editor.putString("f_address", name);
                    editor.putString("f_lat", lat);
                    editor.putString("f_lng", lng);
                    editor.putString("f_delete", "0");
                    editor.commit();
                    startActivity(new Intent(getApplicationContext(), Favorite.class));
                    finish();
                }
                break;
            case R.id.addOffice:
                if (officeSet.equals("1")) {
                    LatLng ltlngs = new LatLng(officeLat, officeLng);

                    String latString = String.valueOf(officeLat);
                    String lngString = String.valueOf(officeLng);

                    latText.setText(latString);
                    lngText.setText(lngString);

                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(ltlngs)                 // Sets the center of the map to location user
                            .zoom(18.0f)                   // Sets the zoom
                            .build();
                    googleMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(cameraPosition));
                    addressText.setText(officeAddress);

                    editor.putString("instruksi", officeNote);
                    editor.commit();
                    instructionText.setText(prefs.getString("instruksi", ""));
                } else {
                    String idSet = idOffice.getText().toString();
                    String name = addressText.getText().toString();
                    String lat = latText.getText().toString();
                    String lng = lngText.getText().toString();

                    Intent i = new Intent(getApplicationContext(), Favorite.class);

                    editor.putString("f_ID", idSet);
                    editor.putString("f_nama", "Office");
                    editor.putString("f_note", "");
                    editor.putString("f_address", name);
                    editor.putString("f_lat", lat);
                    editor.putString("f_lng", lng);
                    editor.putString("f_delete", "0");
                    editor.commit();
                    startActivity(i);
                    finish();
                }
                break;

            case R.id.addFavorite:
                if (favoriteSet.equals("1")) {

                    LatLng ltlngs = new LatLng(favoriteLat, favoriteLng);
                    String latString = String.valueOf(favoriteLat);
                    String lngString = String.valueOf(favoriteLng);

                    latText.setText(latString);
                    lngText.setText(lngString);

                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(ltlngs)                 // Sets the center of the map to location user
                            .zoom(18.0f)                   // Sets the zoom
                            .build();                         // Creates a CameraPosition from the builder
                    googleMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(cameraPosition));
                    addressText.setText(favoriteAddress);

                    editor.putString("instruksi", favoriteNote);
                    editor.commit();
                    instructionText.setText(prefs.getString("instruksi", ""));
                } else {

                    String idSet = idFavorite.getText().toString();
                    String name = addressText.getText().toString();
                    String lat = latText.getText().toString();
                    String lng = lngText.getText().toString();

                    Intent i = new Intent(getApplicationContext(), Favorite.class);

                    editor.putString("f_ID", idSet);
                    editor.putString("f_nama", "");
                    editor.putString("f_address", name);
                    editor.putString("f_note", "");
                    editor.putString("f_lat", lat);
                    editor.putString("f_lng", lng);
                    editor.putString("f_delete", "0");
                    editor.commit();
                    startActivity(i);
                    finish();
                }
                break;

            case R.id.addFavorite1:
                if (favorite1Set.equals("1")) {
                    LatLng ltlngs = new LatLng(favorite1Lat, favorite1Lng);
                    String latString = String.valueOf(favorite1Lat);
                    String lngString = String.valueOf(favorite1Lng);

                    latText.setText(latString);
                    lngText.setText(lngString);

                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(ltlngs)                 // Sets the center of the map to location user
                            .zoom(18.0f)                   // Sets the zoom
                            .build();                         // Creates a CameraPosition from the builder
                    googleMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(cameraPosition));
                    addressText.setText(favorite1Address);

                    editor.putString("instruksi", favorite1Note);
                    editor.commit();
                    instructionText.setText(prefs.getString("instruksi", ""));
                } else {
                    String idSet = idFavorite1.getText().toString();
                    String name = addressText.getText().toString();
                    String lat = latText.getText().toString();
                    String lng = lngText.getText().toString();

                    Intent i = new Intent(getApplicationContext(), Favorite.class);
                    editor.putString("f_ID", idSet);
                    editor.putString("f_nama", "");
                    editor.putString("f_note", "");
                    editor.putString("f_address", name);
                    editor.putString("f_lat", lat);
                    editor.putString("f_lng", lng);
                    editor.putString("f_delete", "0");
                    editor.commit();
                    startActivity(i);
                    finish();
                }
                break;

            default:
                break;
        }
    }
    /**
     * Sets up the screen in order: URLs, layout, database and session, connectivity receiver,
     * restoring a route or reorder, user details, toolbar and drawer, map, location client, views
     * and listeners, favorites, tutorial and currency format. Tasks started early touch views only
     * in onPostExecute, which runs after onCreate returns, so the views they use exist by then.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {


        // URLs are rebuilt from the base_url resource before anything uses them.
        baseUrl = getString(R.string.base_url) + "/";
        favoriteUrl = baseUrl + "android/favorite1";
        promoUrl = baseUrl + "android/promo";
        tarifUrl = baseUrl + "android/harga_tarif";
        reorderUrl = baseUrl + "android/kirim_ulang_order2";
        orderUrl = baseUrl + "android/order";
        dokuUrl = baseUrl + "android/get_doku";

        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_order);

        dbHelper = new DatabaseHelper(this);
        sessionManager = new SessionManager(getApplicationContext());
        sessionManager.requireLogin();

        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        networkReceiver = new NetworkReceiver();
        // Paired with the unregister in onDestroy.
        this.registerReceiver(networkReceiver, filter);

        prefs = getSharedPreferences("cek", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        gender = prefs.getString("jk", "");
        String reorder = prefs.getString("cek_cancel", "");
        promoCode = prefs.getString("kode_promo", "");
        prefs.getString("cek_doku", "");
        String intAwal = prefs.getString("int", "");

        // Found before the tasks below start, since PaymentLoadTask's onPreExecute runs
        // synchronously inside execute.
        progressBar1 = (ProgressBar) findViewById(R.id.progress1);
        orderButton = (Button) findViewById(R.id.Order);

        if(intAwal.equals("1")) {
            new PaymentLoadTask().execute();
        }

        // cek_cancel "1" resends the last order; "2" shows the auto-cancel notice once and removes
        // the key.
        if (reorder.equals("1")) {
            new ReorderTask().execute();
        } else if (reorder.equals("2")) {
            editor.remove("cek_cancel");
            editor.commit();

            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Ujicoba.this, R.style.InvitationDialog);
            builder.setMessage(getString(R.string.autoCancel));
            builder.setCancelable(false);
            builder.setPositiveButton(getString(R.string.oke),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            activeDialog.dismiss();
                        }
                    });
            activeDialog = builder.create();
            activeDialog.show();
        }

        HashMap user = sessionManager.getUserDetails();

        userName = (String) user.get("nama");
        userContact = (String) user.get("kontak");
        userEmail = (String) user.get("email");
        // An image value such as null yields a URL starting with base_url + "/nul", which selects
        // the default profile picture; any other value is used unchanged as the full image URL.
        userImageUrl = baseUrl + (String) user.get("image");
        userCode = (String) user.get("kode");

        Log.i("Ujicoba", "session user " + user);

        if (userImageUrl.startsWith(getString(R.string.base_url) + "/nul")) {
            userImageUrl = baseUrl + "gambar/Android/profile.png";
        } else {
            userImageUrl = (String) user.get("image");
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setLogo(R.mipmap.logotaksi);
        toolbar.setTitle(getString(R.string.welcome) + " " + userName);

        // Reaches the toolbar's private title view by reflection to make it a marquee that repeats
        // without limit and to add the salutation for the jk value; if the field is missing the
        // plain title stays.
        try {
            Field titleField = toolbar.getClass().getDeclaredField("mTitleTextView");
            titleField.setAccessible(true);
            TextView title = (TextView) titleField.get(toolbar);

            title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            title.setFocusable(true);
            title.setFocusableInTouchMode(true);
            title.requestFocus();
            title.setSingleLine(true);
            title.setSelected(true);
            title.setMarqueeRepeatLimit(-1);

            if (gender.equals("Bapak")) {
                title.setText(getString(R.string.welcome) + " " + getString(R.string.bapak) + " " + userName);
            } else {
                title.setText(getString(R.string.welcome) + " " + getString(R.string.ibu) + " " + userName);
            }
        } catch (NoSuchFieldException | IllegalAccessException e) {

        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        android.support.v7.app.ActionBarDrawerToggle toggle = new android.support.v7.app.ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        // A missing or different map fragment is logged instead of stopping the screen.
        try {
            initMapFragment();
        } catch (Exception e) {
            e.printStackTrace();
        }

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navPromoText = (TextView) MenuItemCompat.getActionView(navigationView.getMenu().findItem(R.id.toa));

        View header = navigationView.getHeaderView(0);

        navNameText = (TextView) header.findViewById(R.id.n);
        navNameText.setText(userName);

        navImage = (ImageView) header.findViewById(R.id.image);
        navImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                Intent nav = new Intent(getApplicationContext(), SettingMenu.class);
                startActivity(nav);
                finish();

            }
        });
        // Loads the avatar into the drawer header in the background.
        new ImageLoadTask(navImage).execute(userImageUrl);

        // Start run time permission
        {
            // The client comes first, since requestLocationSettings needs apiClient.
            buildGoogleApiClient();
            checkLocationPermission(Manifest.permission.ACCESS_FINE_LOCATION, locationRequestCode);
            requestLocationSettings();
        }
        // End run time permission
        addressText = (TextView) findViewById(R.id.Address);
        destinationText = (TextView) findViewById(R.id.Tujuan);
        instructionText = (TextView) findViewById(R.id.ket);
        bookingText = (TextView) findViewById(R.id.booking);
        distanceText = (TextView) findViewById(R.id.tvDistance);
        durationText = (TextView) findViewById(R.id.tvDuration);
        moneyText = (TextView) findViewById(R.id.money);
        moneyText.setSelected(true);

        mapView = findViewById(R.id.map);
        markerImage = (ImageView) findViewById(R.id.imageMarker);
        myLocationButton = (ImageView) findViewById(R.id.mylocation);
        setPickImage = (ImageView) findViewById(R.id.set_pick);
        infoImage = (ImageView) findViewById(R.id.info);
        info1Image = (ImageView) findViewById(R.id.info1);

        creditImage = (ImageView) findViewById(R.id.img_credit);
        imageView5 = (ImageView) findViewById(R.id.imageView5);

        cashText = (TextView) findViewById(R.id.cash);
        estimateText = (TextView) findViewById(R.id.estimate);
        estimateFareText = (TextView) findViewById(R.id.estimateFair);
        promoCodeText = (TextView) findViewById(R.id.kode_promo);
        detailLayout = (LinearLayout) findViewById(R.id.detail);

        // Needs creditImage and cashText, found just above.
        showPaymentSheet();

        cashText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showPaymentDialog();
            }
        });

        if (gender.equals("Bapak")) {
            markerImage.setImageResource(R.drawable.m_male);
            imageView5.setImageResource(R.drawable.m_male);
        } else {
            markerImage.setImageResource(R.drawable.m_female);
            imageView5.setImageResource(R.drawable.m_female);
        }

        favoriteGroup = (LinearLayout) findViewById(R.id.favoriteGroup);

        homeText = (TextView) findViewById(R.id.addHome);
        officeText = (TextView) findViewById(R.id.addOffice);
        favoriteText = (TextView) findViewById(R.id.addFavorite);
        favoriteText1 = (TextView) findViewById(R.id.addFavorite1);

        idHome = (TextView) findViewById(R.id.idhome);
        idOffice = (TextView) findViewById(R.id.idoffice);
        idFavorite = (TextView) findViewById(R.id.idfa);
        idFavorite1 = (TextView) findViewById(R.id.idfa1);

        latText = (TextView) findViewById(R.id.lat);
        lngText = (TextView) findViewById(R.id.lng);

        progressBar = (ProgressBar) findViewById(R.id.progress);

        String status_favorite = prefs.getString("status_favorite", "");

        // FavoriteLoadTask sets status_favorite to "1", so the server is asked once and later
        // starts read the local table.
        if (status_favorite.equals("1")) {
            loadFavorites();
        } else {
            new FavoriteLoadTask().execute();
        }

        countdownText = (TextView) findViewById(R.id.waktu_mundur);

        myLocationButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                updateCurrentLocation();
            }
        });
        // Destination tap. An empty pickup text is refused. Unless ini is already "1", the shown
        // pickup is saved first. UjiCobaTujuan then opens with the last fix, or with fixed default
        // coordinates when there is none.
        destinationText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The default "ini" only ensures that a missing key differs from "1".
                String iniAwal = prefs.getString("ini", "ini");

                final SharedPreferences.Editor editor = prefs.edit();

                String addressText_ = addressText.getText().toString();
                String latText_ = latText.getText().toString();
                String lngText_ = lngText.getText().toString();

                String _address_ = prefs.getString("awal", "");
                String latPickup_ = prefs.getString("pickup_lat", "");
                String lngPickup_ = prefs.getString("pickup_lng", "");

                Log.i("Ujicoba", "ketika klik destination : " + addressText_ + " " + latText_ + " " + lngText_);
                Log.i("Ujicoba", "ketika klik destination1 : " + _address_ + " " + latPickup_ + " " + lngPickup_);

                if (addressText_.isEmpty()) {
                    Toast.makeText(getApplicationContext(), getString(R.string.pickup_kosong), Toast.LENGTH_LONG).show();
                } else {

                    if (!iniAwal.equals("1")) {
                        editor.putString("awal", addressText_);
                        editor.putString("pickup_lat", latText_);
                        editor.putString("pickup_lng", lngText_);
                        editor.putString("ini", "1");
                        editor.commit();
                    }
                    Intent i = new Intent(getApplicationContext(), UjiCobaTujuan.class);
                    Bundle bundle = new Bundle();

                    if (latitude == null) {
                        latitude = -6.9181;
                    }

                    if (longitude == null) {
                        longitude = 107.616376;
                    }

                    bundle.putString("awal_", "");
                    bundle.putDouble("lat", latitude);
                    bundle.putDouble("lng", longitude);

                    i.putExtras(bundle);
                    startActivity(i);
                }
            }
        });

        // Tapping the pickup text opens the place picker instead of editing it.
        addressText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openPlacePicker();
            }
        });

        instructionText.setText(prefs.getString("instruksi", ""));
        // Pickup instruction dialog; OK saves the text under instruksi and shows it, and
        // BookingTask sends it as ket.
        instructionText.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("ResourceAsColor")
            @Override
            public void onClick(View v) {

                final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Ujicoba.this, R.style.InvitationDialog);
                LayoutInflater inflater = getLayoutInflater();
                final View dialogView = inflater.inflate(R.layout.pickup_intruksi, null);
                builder.setView(dialogView);

                final TextView remarkInput = (TextView) dialogView.findViewById(R.id.instruction);
                remarkInput.setText(prefs.getString("instruksi", ""));
                remarkInput.setHint(getString(R.string.building) + ", " + getString(R.string.block) + ", " +
                        getString(R.string.addHouseNo));

                builder.setTitle(getString(R.string.pickupInstruction));
                builder.setCancelable(false);
                builder.setPositiveButton(getString(R.string.oke),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                String instructionString = remarkInput.getText().toString();
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("instruksi", instructionString);
                                editor.commit();
                                instructionText.setText(instructionString);
                            }
                        });

                builder.setNegativeButton(getString(R.string.Cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();
                            }
                        });

                activeDialog = builder.create();
                activeDialog.getWindow().setBackgroundDrawableResource(R.color.abu_hitam);
                activeDialog.getWindow().setTitleColor(R.color.colorPrimary);
                activeDialog.show();
            }
        });

        // jamBook "1" means now, so the booking line is blank; otherwise it shows
        // "tanggalBook/jamBook".
        if (prefs.getString("jamBook", "").equals("1")) {
            bookingText.setText("");
        } else {
            bookingText.setText(prefs.getString("tanggalBook", "") + "/" + prefs.getString("jamBook", ""));
        }

        bookingText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                showBookingDialog();

            }
        });

        infoImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                showTarifInfo();
            }
        });

        info1Image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showBookingInfo();
            }
        });

        moneyText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showTarifInfo();
            }
        });

        // The estimate line opens a dialog built from the last fare and route.
        estimateText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showEstimateDialog();
            }
        });

        promoCodeText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPromoDialog();
            }
        });
        // Order tap. With a destination set, int "1", it confirms the shown fare and then starts
        // BookingTask; without one it shows a toast.
        orderButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                String intAwal = prefs.getString("int", "");
                final String fare = moneyText.getText().toString();

                if (intAwal.equals("1")) {
                    final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Ujicoba.this, R.style.InvitationDialog);

                    builder.setTitle(getString(R.string.startOrder));

                    final TextView fareMessageView = new TextView(Ujicoba.this);
                    fareMessageView.setTextSize(17);
                    fareMessageView.setText(getString(R.string.tarif_bayar) + " " + fare);
                    fareMessageView.setTextColor(getResources().getColor(R.color.colorPrimary));
                    fareMessageView.setPadding(0, 10, 0, 0);
                    fareMessageView.setGravity(Gravity.CENTER);

                    builder.setView(fareMessageView);
                    builder.setPositiveButton(getString(R.string.oke),
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    // activeDialog is this confirmation dialog, assigned below.
                                    if (activeDialog != null && activeDialog.isShowing()) {
                                        dialog.dismiss();
                                        activeDialog.dismiss();
                                    }
                                    try {
                                        new BookingTask().execute();
                                    } catch (Exception e) {
                                    }
                                }
                            });
                    builder.setNegativeButton(getString(R.string.Cancel),
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {

                                    if (activeDialog != null && activeDialog.isShowing()) {
                                        dialog.dismiss();
                                        activeDialog.dismiss();
                                    }
                                }
                            });
                    activeDialog = builder.create();
                    activeDialog.show();

                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.cekDestination), Toast.LENGTH_LONG).show();
                }
            }
        });

        // cara memanggil step showcase order
        showShowcase();

        // Currency formatter for the default locale with the symbol "Rp ", '.' as decimal and ','
        // as grouping separator; 25000 prints as "Rp " and 25,000 with the locale's currency
        // fraction digits. It is set last, and tasks use it only after onCreate returns.
        currencyFormat = (DecimalFormat) DecimalFormat.getCurrencyInstance();
        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();

        decimalFormatSymbols.setCurrencySymbol("Rp ");
        decimalFormatSymbols.setMonetaryDecimalSeparator('.');
        decimalFormatSymbols.setGroupingSeparator(',');

        currencyFormat.setDecimalFormatSymbols(decimalFormatSymbols);
    }
    /**
     * Managed dialogs: id 999 is a date picker that rejects past dates, id 0 a 24-hour time
     * picker; both start from the booking fields. Other ids return null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        switch (id) {
            case 999:
                DatePickerDialog datePicker = new DatePickerDialog(
                        this, dateSetListener, bookingYear, bookingMonth, bookingDay);
                Calendar calendar = Calendar.getInstance();
                datePicker.getDatePicker().setMinDate(calendar.getTimeInMillis());

                return datePicker;

            case 0:
                return new TimePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT,
                        timeSetListener, bookingHour, bookingMinute, true);
        }
        return null;
    }

    /**
     * Drawer navigation. Settings, booking, payment and help open their screens and finish this
     * one; the promotion list keeps it open. Logout asks first, then ends the session, blanks
     * every local favorite row and finishes. The drawer closes in every case.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.seting) {
            Intent edit = new Intent(this, SettingMenu.class);
            startActivity(edit);
            finish();
        } else if (id == R.id.toa) {
            Intent promo = new Intent(this, List_promotion.class);
            startActivity(promo);
        } else if (id == R.id.booking) {
            Intent order = new Intent(getApplicationContext(), Booking.class);
            startActivity(order);
            finish();
        } else if(id == R.id.pembayaran) {
            Intent cc = new Intent(this, Pembayaran_doku.class);
            startActivity(cc);
            finish();
        } else if (id == R.id.bantuan) {
            Intent help = new Intent(getApplicationContext(), Bantuan.class);
            startActivity(help);
            finish();
        } else if (id == R.id.logout) {
            final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this, R.style.InvitationDialog);
            builder.setTitle(getString(R.string.Logout));
            builder.setMessage(getString(R.string.areUsure) + " ?");
            builder.setIcon(R.drawable.log);
            builder.setPositiveButton(getString(R.string.oke),
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {

                            sessionManager.logout();

                            // Blanks all four favorite rows with empty strings, so the next user's
                            // load starts from unset slots.
                            final String query = "update favorite set favoriteName ='', favoritePickup ='', lat ='', lng ='', note ='' ";
                            dbHelper.getWritableDatabase().execSQL(query);
                            dialog.dismiss();
                            finish();
                        }
                    });
            builder.setNegativeButton(getString(R.string.Cancel),
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
            activeDialog = builder.create();
            activeDialog.show();

        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    /**
     * Unregisters the receiver registered in onCreate.
     */
    @Override
    protected void onDestroy() {
        Log.v("CheckNetworkStatus", "onDestory");
        super.onDestroy();
        this.unregisterReceiver(networkReceiver);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Runs the settings check only when the first requested permission is now granted and the
        // code is 1.
        if (permissions.length > 0 && android.support.v4.app.ActivityCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case 1:
                    requestLocationSettings();
                    break;
                default:
                    break;
            }
        } else if (grantResults.length > 0 && android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            // Asked again only while the user may still be asked: not after a denial for good,
            // nor after an interrupted request (empty arrays).
            checkLocationPermission(Manifest.permission.ACCESS_FINE_LOCATION, locationRequestCode);
        }
    }

    /*====== DATE TIME======*/
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        // Picker months are 0-based, so adding 1 gives setBookingDate its 1-based month; that call
        // opens the time picker next.
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            bookingYear = year;
            bookingMonth = monthOfYear + 1;
            bookingDay = dayOfMonth;

            setBookingDate(bookingYear, bookingMonth, bookingDay);
        }
    };
    private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {

        @Override
        public void onTimeSet(TimePicker timePicker, int hourSelected, int minuteSelected) {
            // Saves the chosen time unless it equals the current HH:mm, which is stored as jamBook
            // "1", meaning now. For example 14:30 chosen at 09:15 stores "14:30".
            Calendar cal = Calendar.getInstance();
            int hour_of_day = cal.get(Calendar.HOUR_OF_DAY);
            int minute = cal.get(Calendar.MINUTE);
            cal.get(Calendar.DAY_OF_WEEK);

            bookingHour = hourSelected;
            bookingMinute = minuteSelected;

            bookingTime = padLeft("" + bookingHour, "0", 2) + ":" + padLeft("" + bookingMinute, "0", 2);
            String derajatbooking = padLeft("" + hour_of_day, "0", 2) + ":" + padLeft("" + minute, "0", 2);

            final SharedPreferences.Editor editor = prefs.edit();

            if (!derajatbooking.equals(bookingTime)) {

                editor.putString("jamBook", bookingTime);
                editor.commit();

                bookingTimeText.setText(prefs.getString("jamBook", ""));
            } else {
                editor.putString("jamBook", "1");
                editor.commit();

                // Shows currentTime as captured by the last showBookingDialog.
                bookingTimeText.setText(currentTime);
            }
        }
    };

    /**
     * onCreate built apiClient before onStart runs, so it exists here.
     */
    @Override
    public void onStart() {
        super.onStart();
        apiClient.connect();
    }
    @Override
    public void onStop() {
        super.onStop();
    }

    //start map code
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        // Computes the screen point under the pickup pin: the horizontal centre, and the vertical
        // centre lowered by half the pin's height. A 1080 by 1600 map with a 100 px pin gives
        // (540, 850).
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        mapWidth = mapView.getWidth();
        mapHeight = mapView.getHeight();
        markerHeight = markerImage.getHeight();

        centerX = (mapWidth / 2);
        centerY = (mapHeight / 2) + (markerHeight / 2);
    }
    // when the map is released, look up the address under the pickup marker
    @Override
    public void onTouch(MotionEvent event) {
        // Any touch marks the tutorial as seen; on release the pin's screen point becomes a map
        // position whose address is then looked up.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("showcase", "1");
        editor.commit();

        if (event.getAction() == MotionEvent.ACTION_UP) {

            com.google.android.gms.maps.Projection projection = null;

            if (googleMap != null && googleMap.getProjection() != null) {
                projection = googleMap.getProjection();
            }

            if (projection != null) {

                Point centerPoint = new Point(centerX, centerY);
                LatLng ltlngCenter = projection.fromScreenLocation(centerPoint);
                fetchAddressFor(ltlngCenter);
            }
        }
    }

    /**
     * Stores a one-second balanced-power request; no location updates are started here.
     */
    @Override
    public void onConnected(Bundle bundle) {

        locationRequest = new LocationRequest();
        locationRequest.setInterval(1000L);
        locationRequest.setFastestInterval(1000L);
        // balanced power priority
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, "com.cc.permission.MAPS_RECEIVE")
                == PackageManager.PERMISSION_GRANTED) {
        }
    }

    @Override
    public void onConnectionFailed(com.google.android.gms.common.ConnectionResult connectionResult) {
    }

    /**
     * Saves the map, starts it at a fixed coordinate at zoom 15, and on Android M and later turns
     * on the location layer only with fine permission, since earlier versions grant permissions at
     * install. Each path also builds a new location client.
     */
    @Override
    public void onMapReady(com.google.android.gms.maps.GoogleMap googleMap) {

        this.googleMap = googleMap;
        this.googleMapCopy = googleMap;

        LatLng ltln = new LatLng(-6.914744, 107.609810);
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(ltln)                 // Sets the center of the map to location user
                .zoom(15.0f)                  // Sets the zoom
                .build();                  // Creates a CameraPosition from the builder

        this.googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(cameraPosition));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                buildGoogleApiClient();
                this.googleMap.setMyLocationEnabled(true);
                this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            }
        } else {
            buildGoogleApiClient();
            this.googleMap.setMyLocationEnabled(true);
            this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        }
    }
    /**
     * Saves the shown address and coordinates as pickup with ini and cekpickup "1", so callers
     * fill addressText, latText and lngText first. With a destination set, int "1", the route is
     * requested; otherwise the camera jumps to center at zoom 18.
     */
    public void setPickupLocation(LatLng center) {

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("awal", addressText.getText().toString());
        editor.putString("pickup_lat", latText.getText().toString());
        editor.putString("pickup_lng", lngText.getText().toString());
        editor.putString("ini", "1");
        editor.putString("cekpickup", "1");
        editor.commit();

        String intAwal = prefs.getString("int", "");
        String iniAwal = prefs.getString("ini", "");
        String latPickup_ = prefs.getString("pickup_lat", "");
        String lngPickup_ = prefs.getString("pickup_lng", "");
        String latDest = prefs.getString("dest_lat", "");
        String lngDest = prefs.getString("dest_lng", "");
        prefs.getString("awal", "");
        prefs.getString("tujuan", "");

        if (intAwal.equals("1")) {

            if (iniAwal.equals("1")) {
                try {
                    new DirectionFinder(this, latPickup_ + "," + lngPickup_, latDest + "," + lngDest).execute();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            } else if (iniAwal.equals("0")) {
                try {
                    new DirectionFinder(this, latPickup_ + "," + lngPickup_, latDest + "," + lngDest).execute();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

        } else {
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(center)                 // Sets the center of the map to location user
                    .zoom(18.0f)                   // Sets the zoom
                    .build();                         // Creates a CameraPosition from the builder
            googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }
    /**
     * Draws a route result. Pins are scaled to 50 by 50 px. For each route the distance and
     * duration texts are set, pins and a blue geodesic line added, the camera fitted to both ends
     * with 230 px padding, and FareTask started; a "0 km" or "0" distance resets the form instead.
     * Favorites are re-enabled at the end.
     */
    @Override
    public String onDirectionFinderSuccess(List<Route> routes) {

        // The pickup pin matches the jk preference, like the centre pin set in onCreate.
        BitmapDrawable pickupDrawable = gender.equals("Bapak")
                ? (BitmapDrawable) getResources().getDrawable(R.drawable.m_male)
                : (BitmapDrawable) getResources().getDrawable(R.drawable.m_female);
        BitmapDrawable destinationDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.icon_marker_red);

        Bitmap pickupBitmap = pickupDrawable.getBitmap();
        Bitmap destinationBitmap = destinationDrawable.getBitmap();

        int markerWidth = 50;
        int markerHeight = 50;

        Bitmap pickupIcon = Bitmap.createScaledBitmap(pickupBitmap, markerWidth, markerHeight, false);
        Bitmap destinationIcon = Bitmap.createScaledBitmap(destinationBitmap, markerWidth, markerHeight, false);

        // Fresh lists; onDirectionFinderStart already removed the previous route's map objects.
        routePolylines = new ArrayList<>();
        routeMarkers = new ArrayList<>();
        routeMarkers1 = new ArrayList<>();

        for (Route route : routes) {

            // Set before FareTask starts, because that task reads these texts.
            distanceText.setText(route.distance.text);
            durationText.setText(route.duration.text);

            routeDuration = route.duration.text;
            estimateDistance = route.distance.text;

            routeMarkers.add(googleMap.addMarker(new com.google.android.gms.maps.model.MarkerOptions()
                    .icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(pickupIcon))
                    .position(route.startLocation)));

            routeMarkers1.add(googleMap.addMarker(new com.google.android.gms.maps.model.MarkerOptions()
                    .icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(destinationIcon))
                    .position(route.endLocation)));

            com.google.android.gms.maps.model.PolylineOptions polylineOptions = new com.google.android.gms.maps.model.PolylineOptions().
                    geodesic(true).
                    color(Color.BLUE).
                    width(10.0f);

            // A zero distance means pickup and destination coincide, so no fare is requested.
            if (route.distance.text.equals("0 km") || route.distance.text.equals("0")) {

                resetOrderForm();
                Toast.makeText(getApplicationContext(), "Please try again", Toast.LENGTH_LONG).show();

            } else {

                LatLng routeStart = new LatLng(route.startLat, route.startLng);
                LatLng routeEnd = new LatLng(route.endLat, route.endLng);

                routeBounds = buildBounds(routeStart, routeEnd);

                googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngBounds(routeBounds, 230));
                googleMap.getUiSettings().setMapToolbarEnabled(false);
                // Hides the centre pin while the route's own pins are shown; resetOrderForm shows
                // it again.
                markerImage.setVisibility(View.INVISIBLE);

                // With several routes one FareTask runs per route, and the response handled last
                // sets the shown fare.
                new FareTask().execute();

                for (int i = 0; i < route.points.size(); i++) {
                    polylineOptions.add(route.points.get(i));
                }
                routePolylines.add(googleMap.addPolyline(polylineOptions));
            }
        }

        enableFavoriteButtons();

        Log.i("oke", "Routes dari Ujicoba1 " + routeMarkers.size());
        Log.i("oke", "Routes dari Ujicoba2 " + routeMarkers1.size());
        Log.i("oke", "Routes dari Ujicoba3 " + routePolylines.size());

        return null;
    }
}
