/*
 * Counts down seconds on screen while a placed order waits for a driver, then asks the server
 * whether the order was taken. Each tick reads the number shown in the TextView, lowers it by one
 * and posts the next tick, until it reaches 0 and CheckOrderTask posts the order code. Its reply
 * picks the dialog: on status "0", OK runs ResendOrderTask, and a reply of "1" restarts the
 * countdown. On any other status, OK opens Status_order and finishes this screen. The tasks and
 * the dialog share state through the orderStatus, resendResult and progressDialog fields.
 */
package com.beltevia;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Home extends AppCompatActivity {
    /**
     * Runs countdownRunnable on the main thread, so ticks may touch views directly;
     * removeCallbacks on it stops the countdown.
     */
    Handler handler = new Handler();
    ProgressDialog progressDialog;

    String orderStatus;
    AlertDialog alertDialog;
    String resendResult;
    // The user's current order, as the order screen left it in the "cek" prefs.
    String orderCode;
    // inisialisasi JSON parser
    JsonParser jsonParser = new JsonParser();
    /**
     * Both URLs are built from baseUrl here and built again in onCreate once resources can be
     * read.
     */
    String baseUrl = "http://api.example/";
    String checkOrderUrl = baseUrl + "android/cek_order";
    String resendOrderUrl = baseUrl + "android/kirim_ulang_order";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Rebuilds the URLs from the base_url resource before any tick can start a task that reads
        // them.
        baseUrl = getString(R.string.base_url)+ "/";
        checkOrderUrl = baseUrl + "android/cek_order";
        resendOrderUrl = baseUrl + "android/kirim_ulang_order";
        // An absent key gives an empty order code, which both tasks then post as is.
        orderCode = getSharedPreferences("cek", MODE_PRIVATE).getString("kode_order", "");

        super.onCreate(savedInstanceState);
        // Must run before setContentView for the title bar to be removed.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_home);

        Button stop = (Button) findViewById(R.id.stop);
        WebView webView = (WebView) findViewById(R.id.webView);
        // A colour value of 0 is fully transparent, so the layout shows behind the animation page.
        webView.setBackgroundColor(0);
        webView.loadUrl("file:///android_asset/gif.html");

        // The first tick comes one second after creation and counts down from whatever number the
        // layout's TextView starts with.
        handler.postDelayed(countdownRunnable, 1000);

        stop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Once the pending tick is removed, nothing posts another, so the order is not
                // checked unless the screen is opened again.
                handler.removeCallbacks(countdownRunnable);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A tick still pending would count on and check the order for a closed screen.
        handler.removeCallbacks(countdownRunnable);
    }

    // This method is called when the alertDialog is showed out to advice user.
    // So the user with easy to understood about the current status of the order.
    private void showOrderDialog(String title, String message) {
        // The dialog cannot be dismissed by back or an outside tap, so the user must choose OK or
        // Cancel. OK acts on orderStatus as set by the last CheckOrderTask.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.InvitationDialog);
        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(message);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveButton(getString(R.string.oke), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                    /*
                     *IF order status = 0,
                     *then user can resend order.
                     *ELSE,
                     *then user can click okay to see their current order
                     */
                if (orderStatus.equals("0")) {
                    // Resends the same orderCode. The countdown only comes back if the server
                    // answers "1".
                    new ResendOrderTask().execute();
                }else{
                    // Passes the order code and the fixed marker "order_ambil" to the status
                    // screen. finish() keeps back from returning here.
                    Intent intent = new Intent(getApplicationContext(), Status_order.class);
                    Bundle extras = new Bundle();
                    extras.putString("kode_order", orderCode);
                    extras.putString("status_order", "order_ambil");
                    intent.putExtras(extras);
                    startActivity(intent);
                    finish();
                }
            }
        });
        // The countdown has already reached 0 and posted no further tick, so after Cancel the
        // screen stays idle.
        dialogBuilder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // only closes the dialog
            }
        });

        alertDialog = dialogBuilder.create();
        alertDialog.show();
    }
    /**
     * Always sets the text to "35" and lowers it to 34, so a resend restarts the wait at 34
     * whatever the screen showed. The next tick then shows 33.
     */
    private  void startCountdown(){
        TextView timeLeft = (TextView)findViewById(R.id.waktu_mundur);
        timeLeft.setText("35");
        int timeValue = Integer.parseInt(timeLeft.getText().toString());

        timeValue = timeValue -1;
        timeLeft.setText(""+timeValue);

        // The value here is always 34, so a tick is always posted.
        if(Integer.parseInt(timeLeft.getText().toString()) != 0){
            handler.postDelayed(countdownRunnable, 1000);
        }
    }

    // Runnable countDown
    Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            // The TextView text is the only counter, so it must hold an integer or parseInt
            // throws. For example, "5" becomes "4" and a tick is reposted, while "1" becomes "0"
            // and starts the check with no further tick.
            TextView timeLeft = (TextView)findViewById(R.id.waktu_mundur);
            int timeValue = Integer.parseInt(timeLeft.getText().toString());

            timeValue = timeValue - 1;

            timeLeft.setText("" + timeValue);

            /*
            when the time count reaches 0,
            the order status is checked on the server
            ELSE, when time not yet 0
            then count down will be running
             */
            if (Integer.parseInt(timeLeft.getText().toString()) == 0) {
                new CheckOrderTask().execute();
            } else {
                handler.postDelayed(countdownRunnable, 1000);
            }
        }
    };


    /**
     * onPreExecute and onPostExecute run on the main thread and doInBackground on a worker thread.
     * orderStatus carries the result between them.
     */
    class CheckOrderTask extends AsyncTask<String, String, String>{
        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            // Shows a fresh non-cancelable progress dialog in the shared field, which
            // onPostExecute dismisses.
            progressDialog = new ProgressDialog(Home.this);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
            // Stays null when the reply brings no status.
            orderStatus = null;
        }

        protected String doInBackground(String... args) {

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("kode_order", orderCode)); //masuk kedalam parameter & value

            JSONObject json;
            try {
                // Posts kode_order to the check endpoint. A null reply leaves orderStatus unset.
                json = jsonParser.makeHttpRequest(checkOrderUrl, "POST", params);

                //Kita uraikan value dari statu status (kondisi)
                if (json != null) {
                    // A reply without "success" throws JSONException, which is caught, so it is
                    // handled the same as no reply.
                    orderStatus = json.getString("success");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            if (orderStatus == null) {
                // Returns before any dialog, so the countdown stays at 0 and no retry happens.
                Toast.makeText(getApplicationContext(), "Please check your connection internet", Toast.LENGTH_LONG).show();
                return;
            }
                /*
                 *if 0, then there is no driver take the order
                 *ELSE, there is a driver take the order
                 */
            if (orderStatus.equals("0")){
                showOrderDialog("Tidak ada driver yang mengambil orderan anda", "kirim ulang permintaan order");

            }else{
                showOrderDialog("Order sudah di ambil driver sedang dalam perjalanan.", "untuk melihat detail order kilik " + getString(R.string.oke));

            }
        }

    }
    /**
     * Posts the same order code to the resend endpoint and restarts the countdown when the server
     * confirms.
     */
    class ResendOrderTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Home.this);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
            // Stays "404" when the reply brings no result.
            resendResult = "404";
        }

        @Override
        protected String doInBackground(String... params) {

            List<NameValuePair> postParams = new ArrayList<NameValuePair>();
            // Sends only the order code, read from the field set in onCreate.
            postParams.add(new BasicNameValuePair("kode_order", orderCode)); //masuk kedalam parameter & value
            JSONObject json;
            try {
                json = jsonParser.makeHttpRequest(resendOrderUrl, "POST", postParams);
                if (json != null) {
                    // A missing "success" key throws and is caught, leaving the "404" set in
                    // onPreExecute.
                    resendResult = json.getString("success");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            progressDialog.dismiss();

            // Only "1" counts as success. Any other value, including "404", dismisses the dialog
            // and leaves the screen idle with no message.
            if (resendResult.equals("1")) {
                startCountdown();
                Toast.makeText(getApplicationContext(), "kirim ulang order berhasil", Toast.LENGTH_LONG).show();
            }
        }
    }
}
