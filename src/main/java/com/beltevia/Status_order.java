/*
 * Routes a booking notification to the next screen: it shows the splash layout, resets booking
 * keys in the "cek" preferences, then branches on the status_order extra. Statuses that need trip
 * data start FetchBookingTask, which posts the order code to detail_booking and opens OnGoing with
 * the parsed fields; paying or finished orders start FetchRatingTask, which posts to the same
 * endpoint and opens Rating; a driver cancellation updates flags and goes straight to Ujicoba.
 * Both tasks write the reply into the activity's fields on a worker thread and read them back in
 * onPostExecute on the main thread.
 */
package com.beltevia;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Status_order extends android.support.v7.app.AppCompatActivity {
    String pickupLatLng,destLatLng,pickupAddress,destAddress,pickupTime,pickupDate,cost,bookStatus,detailStatus,driverPhoto,plateNumber,driverName;
    String orderStatus,orderCode,bookingDate,baseUrl,detailUrl,remark;
    JsonParser httpClient;
    JSONArray orderData;
    SharedPreferences prefs;
    int vehicleNumber,fixedCost;
    /**
     * Prepends c once per missing character until the length reaches n, so padLeft("7","0",2)
     * gives "07", while input already n characters or longer comes back unchanged.
     */
    private static String padLeft(String s, String c, int n) {
        String str = s;
        int i = str.length();
        while (i < n) {
            str = c + str;
            i++;
        }
        return new String(str);
    }
    @Override
    protected void attachBaseContext(Context newBase) {


        // Runs before onCreate and picks the locale from the "language" key: empty keeps the
        // device default, "US" selects en_US, and any other stored value selects Locale("in").
        SharedPreferences ambil = newBase.getSharedPreferences("cek", 0);
        String language = ambil.getString("language", "");

        Locale locale = Locale.getDefault();

        if(language.equals("")) {
            locale = Locale.getDefault();
        } else if(language.equals("US")){

            locale = new Locale("en", "US");
        } else  {

            locale = new Locale("in");
        }

        super.attachBaseContext(com.beltevia.Pengaturan
                .LocaleWrapper.wrap(newBase, locale));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        baseUrl=getString(R.string.base_url)+"/";
        // Both tasks post to detailUrl, so it must be set before either is started below.
        detailUrl = baseUrl + "android/detail_booking";
        super.onCreate(savedInstanceState);
        com.beltevia.Pengaturan.LocaleUpdater localeUpdater = new com.beltevia.Pengaturan.LocaleUpdater();
        localeUpdater.onActivityCreateSetLocale(this);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);
//kalender
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based: month is the 1 to 12 number written into a_date,
        // monthIndex the 0 to 11 index into monthNames.
        int month = calendar.get(Calendar.MONTH) + 1;
        int monthIndex = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        StringBuilder a_date = new StringBuilder().append(year).append("-").append(month).append("-")
                .append(padLeft(""+day,"0",2));
        // Months below 10 get their leading zero here while the day is padded by padLeft, so the
        // fourth month and day 7 give year-04-07.
        if(month < 10){
            a_date = new StringBuilder().append(year).append("-").append("0"+month).append("-")
                    .append(padLeft(""+day,"0",2));
        }
        // monthIndex picks the short name, so the same day displays as "07 Apr" followed by the
        // year; this string is saved below as tanggalBook.
        String[] monthNames = new String[]{"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
//booking date untuk di tampilkan
        bookingDate = padLeft(""+day,"0",2)+" "+monthNames[monthIndex]+" "+year;
        Bundle extras = getIntent().getExtras();
        // getExtras returns null when the launching intent carries no extras, so this screen needs
        // kode_order and status_order to be supplied.
        orderCode = extras.getString("kode_order");
        orderStatus = extras.getString("status_order");
        Log.i("Status_order",orderStatus);

        httpClient = new JsonParser();
        prefs = getSharedPreferences("cek", 0);
        // Clears the per-booking keys and removes tiba_driver; this commit happens before the
        // branches below, so the tiba_driver value written by a pickup branch is the one that
        // remains.
        SharedPreferences.Editor hapus = prefs.edit();
        hapus.putString("int", "0");
        hapus.putString("tujuan", "");
        hapus.putString("ini", "0");
        hapus.putString("awal", "");
        hapus.putString("cekpickup", "0");
        hapus.putString("tanggalBook", bookingDate);
        hapus.putString("a_date", String.valueOf(a_date));
        hapus.putString("jamBook", "1");
        hapus.putString("instruksi", "");
        hapus.remove("tiba_driver");
        hapus.putString("kode_promo", "");
        hapus.putString("cek_booking","");
        hapus.commit();

        // Statuses are matched exactly and case-sensitively; one that matches no branch starts
        // nothing and leaves the splash layout showing.
        SharedPreferences.Editor editor = prefs.edit();
//       Jika orderstatus order_ambil akan masuk ke fetchbooking
        if (orderStatus.equals("order_ambil")) {
            new FetchBookingTask().execute(new String[0]);
//            Jika orderstatus pickup_finish atau tiba_pickup akan masuk ke fetchbooking
        } else if (orderStatus.equals("pickup_finish")) {
            // tiba_driver ends as "2" after pickup_finish, "1" after tiba_pickup, and absent for
            // every other status.
            editor.putString("tiba_driver", "2");
            editor.commit();
            new FetchBookingTask().execute(new String[0]);
        } else if (orderStatus.equals("tiba_pickup")) {
            editor.putString("tiba_driver", "1");
            editor.commit();
            new FetchBookingTask().execute(new String[0]);
//            Jika orderstatus finish_pickup akan masuk ke fetchbooking
        } else if (orderStatus.equals("finish_pickup")) {
            new FetchBookingTask().execute(new String[0]);
//            Jika orderstatus cancel_bydriver akan masuk ke activity ujicoba
        } else if (orderStatus.equals("cancel_bydriver")) {
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Cancels this app's notifications with ids 0 and 1 before the booking flags are
            // reset.
            notificationManager.cancel(0);
            notificationManager.cancel(1);
            SharedPreferences.Editor editor2 = prefs.edit();
            // cek_cancel becomes "1" and cek_finish "0", while cek_booking and cek_status are
            // removed rather than set.
            editor2.remove("cek_booking");
            editor2.putString("cek_finish","0");
            editor2.remove("cek_status");
            editor2.putString("cek_cancel","1");
            editor2.commit();
            Intent i = new Intent(getApplicationContext(), com.beltevia.Ujicoba.class);

            startActivity(i);
            // Finishing keeps this routing screen out of the back stack once Ujicoba is open.
            finish();
//            Jika orderstatus order_payment akan masuk ke FetchRatingTask
        } else if (orderStatus.equals("order_payment")) {
            new FetchRatingTask().execute(new String[0]);
//            Jika orderstatus finish_order akan masuk ke FetchRatingTask
        } else if (orderStatus.equals("finish_order")) {
            new FetchRatingTask().execute(new String[0]);
        }
    }
//    FetchBookingTask mengambil detail order dari server lalu membuka OnGoing
    class FetchBookingTask extends AsyncTask {
        /**
         * success starts at "0", so a null reply leaves it there and showDetail takes the failure
         * branch; "404" marks a JSON error.
         */
        String success = "0", costFromDetail;
//        prosess ambil data
        protected String fetchDetail(String... params) {
            List nameValuePairs = new ArrayList();
            nameValuePairs.add(new BasicNameValuePair("kodeOrder", orderCode));
            try {
                JSONObject json = httpClient.makeHttpRequest(detailUrl, "POST",
                        nameValuePairs);
                if (json != null) {
                    // If success reads but data is absent, the exception overwrites success with
                    // "404", so the failure branch never reads orderData.
                    success = json.getString("success");
                    orderData = json.getJSONArray("data");
                }
            } catch (JSONException e) {
                success = "404";
                e.printStackTrace();
            }

            return null;
        }

        protected void showDetail(String result) {
            if (success.equals("1")) {
                try {
                    // Each element overwrites the same fields, so with several entries the last
                    // one wins; an empty array leaves the fields at their earlier values, null or
                    // 0 on first use.
                    for (int i = 0; i < orderData.length(); i++) {
                        JSONObject c = orderData.getJSONObject(i);
                        pickupLatLng = c.getString("pickup_latlng");
                        destLatLng = c.getString("dest_latlng");
                        pickupAddress = c.getString("d_pickup");
                        destAddress = c.getString("d_dest");
                        pickupTime = c.getString("d_time");
                        pickupDate = c.getString("d_date");
                        remark = c.getString("remark");
                        cost = c.getString("biaya_fix");
                        // biaya_fix is read twice, as a string for the cost extra and as an int
                        // for the biaya_fix extra; if getInt throws, the fields after it keep
                        // their earlier values.
                        fixedCost = c.getInt("biaya_fix");
                        bookStatus = c.getString("d_book");
                        detailStatus = c.getString("status_order");
                        driverPhoto = c.getString("foto_driver");
                        vehicleNumber = c.getInt("noLambung");
                        driverName = c.getString("nama_driver");
                        plateNumber = c.getString("plat_mobil");
                    }
                    if (orderStatus.equals("finish_order")) {
                        cost = costFromDetail;
                    }
                } catch (JSONException e) {
                    // A parse failure is only logged; OnGoing still starts with whatever fields
                    // were assigned before the exception.
                    e.printStackTrace();
                }

                Intent intent = new Intent(getApplicationContext(), OnGoing.class);
                Bundle bundle = new Bundle();
                bundle.putString("kodeOrder", orderCode);
                bundle.putString("pickup_latlng", pickupLatLng);
                bundle.putString("dest_latlng", destLatLng);
                bundle.putString("pickup", pickupAddress);
                bundle.putString("dest", destAddress);
                bundle.putString("time", pickupTime);
                bundle.putString("date", pickupDate);
                bundle.putString("cost", cost);
                bundle.putInt("biaya_fix", fixedCost);
                bundle.putString("status", bookStatus);
                bundle.putString("status_order", detailStatus);
                bundle.putInt("noLambung", vehicleNumber);
                bundle.putString("remark", remark);
                bundle.putString("nama_driver", driverName);

                bundle.putString("foto_driver", driverPhoto);
                bundle.putString("no_polisi", plateNumber);
                bundle.putString("booking", "0");
                intent.putExtras(bundle);
                startActivity(intent);
            } else {
                // Reached for a null reply (success still "0"), a JSON error ("404") or any server
                // value other than "1".
                Toast.makeText(getApplicationContext(), "Please check your connection internet", Toast.LENGTH_LONG).show();
                finish();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Returns null; the result travels to onPostExecute through the success and orderData
            // fields instead.
            return fetchDetail((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // Called on the main thread only after doInBackground has returned, so the fields it
            // reads are already written.
            showDetail((String) result);
        }
    }
    /**
     * Used by FetchRatingTask; resultCode defaults to "0" and becomes "404" on a null reply or a
     * JSON error.
     */
    String customerOrderId, resultCode="0";
    int fare;
    int discount;
//    mendapatkan order yang sudah finish
    class FetchRatingTask extends AsyncTask {

        protected String fetchRating(String... params) {
            List nameValuePairs = new ArrayList();
            nameValuePairs.add(new BasicNameValuePair("kodeOrder", orderCode));
            try {
                JSONObject json = httpClient.makeHttpRequest(detailUrl, "POST",
                        nameValuePairs);
                if (json != null) {
                    resultCode = json.getString("success");
                    orderData = json.getJSONArray("data");
                } else {
                    resultCode = "404";
                }
            } catch (JSONException e) {
                resultCode = "404";
                e.printStackTrace();
            }

            return null;
        }

        protected void showRating(String result) {
            super.onPostExecute(result);

            if (resultCode.equals("1")) {
                try {
                    // As in showDetail, the last data element supplies every value, and an empty
                    // array leaves fare, fixedCost and discount at their earlier ints.
                    for (int i = 0; i < orderData.length(); i++) {
                        JSONObject c = orderData.getJSONObject(i);
                        fare = c.getInt("biaya");
                        fixedCost = c.getInt("biaya_fix");
                        discount = c.getInt("potongan");
                        driverName = c.getString("nama_driver");
                        driverPhoto = c.getString("foto_driver");
                        driverCode = c.getString("kode_driver");
                        customerOrderId = c.getString("id_order_customer");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Rating gets the amounts as ints and the driver and order identifiers as strings;
                // both branches finish this screen.
                Intent intent = new Intent(getApplicationContext(), Rating.class);
                Bundle bundle = new Bundle();
                bundle.putInt("biaya", fare);
                bundle.putInt("biaya_fix", fixedCost);
                bundle.putInt("potongan", discount);
                bundle.putString("nama_driver", driverName);
                bundle.putString("foto_driver", driverPhoto);
                bundle.putString("kode_driver", driverCode);
                bundle.putString("id_order_customer", customerOrderId);
                bundle.putString("kode_order", orderCode);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            } else {
                Toast.makeText(getApplicationContext(), "Please check your connection internet", Toast.LENGTH_LONG).show();
                finish();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchRating((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showRating((String) result);
        }
    }
    String driverCode;
}
