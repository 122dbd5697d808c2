/*
 * Ends a trip. It shows the driver's name and photo plus the fare, discount and total passed in
 * the starting intent, and lets the user pick one of five faces and type a comment. onCreate reads
 * the extras and the session, starts DriverPhotoTask for the photo and wires the submit button to
 * RatingSubmitTask. The face listener keeps ratingValue current. The submit task posts it with the
 * comment, order codes and user details, writes the shared status field in the background and
 * branches on it in its UI step. Any answer except 404 clears booking keys in "cek" and leads to
 * Ujicoba; a 404 gets one retry.
 */
package com.beltevia;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.beltevia.Pengaturan.LocaleWrapper;
import com.hsalf.smilerating.SmileRating;

import java.io.InputStream;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Rating extends AppCompatActivity implements SmileRating.OnSmileySelectionListener, SmileRating.OnRatingSelectedListener {
    /**
     * Replaced in onCreate from the base_url resource; ratingUrl is rebuilt there because it was
     * concatenated at initialisation.
     */
    String baseUrl = "http://rideshare.example/";
    String ratingUrl = baseUrl + "android/rating";
    private SmileRating smileRating;
    TextView driverNameText, fareText, totalText, discountText;
    ImageView driverPhoto;
    EditText commentInput;
    Button submitButton;
    DecimalFormat rupiahFormat;
    /**
     * status is written by RatingSubmitTask's background step and read by its UI step.
     * onPreExecute resets it to "404" on every attempt.
     */
    String driverCode, orderCode, customerOrderId, status;
    /**
     * Sent as a string from "1" to "5". The default "3" matches face index 2, which onCreate
     * selects.
     */
    String ratingValue = "3";
    String reason;
    int fixedFare, discount;
    ProgressDialog progressDialog;
    AlertDialog alertDialog;
    JsonParser apiClient;
    SessionManager session;
    String userCode, userName, userPhone, userEmail, userImage;
    /**
     * Same "cek" preferences file that attachBaseContext reads the language from; the submit task
     * removes booking keys from it.
     */
    SharedPreferences prefs;

    @Override
    protected void attachBaseContext(final Context newBase) {
        SharedPreferences prefs = newBase.getSharedPreferences("cek", Context.MODE_PRIVATE);
        String language = prefs.getString("language", "");
        Locale myLocale;
        if (language.equals("")){
            myLocale = Locale.getDefault();
        }
        else {
            if (language.equals("US")) {
                myLocale = new Locale("en", "US");
            } else {
                myLocale = new Locale("in");
            }
        }
        super.attachBaseContext(LocaleWrapper.wrap(newBase, myLocale));
    }

    @Override
    public void onRatingSelected(int level, boolean reselected) {
        Log.i("Rating", "Rated as: " + level + " - " + reselected);
    }

    @Override
    public void onSmileySelected(int smiley, boolean reselected) {
        // smiley index 0..4 maps to rating "1".."5"
        switch (smiley) {
            case 0: {
                Log.i("Rating", "Terrible");
                ratingValue = "1";
                break;
            }
            case 1: {
                Log.i("Rating", "Bad");
                ratingValue = "2";
                break;
            }
            case 2: {
                Log.i("Rating", "Okay");
                ratingValue = "3";
                break;
            }
            case 3: {
                Log.i("Rating", "Good");
                ratingValue = "4";
                break;
            }
            case 4: {
                Log.i("Rating", "Great");
                ratingValue = "5";
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back never leaves this screen because super is not called; a short dark snackbar with
        // white text is shown instead, recoloured through its snackbar_text view.
        Snackbar alert = Snackbar.make(findViewById(android.R.id.content), getString(R.string.feedback1), Snackbar.LENGTH_SHORT);
        View alertView = alert.getView();
        alertView.setBackgroundColor(Color.DKGRAY);
        TextView text = (TextView) alertView.findViewById(R.id.snackbar_text);
        text.setTextColor(Color.WHITE);
        alert.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        baseUrl = getString(R.string.base_url) + "/";
        ratingUrl = baseUrl + "android/rating";
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_rating);

        apiClient = new JsonParser();
        session = new SessionManager(getApplicationContext());
        HashMap<String,String> user = session.getUserDetails();
        userCode = user.get("kode");
        userName = user.get("nama");
        userPhone = user.get("kontak");
        userEmail = user.get("email");
        userImage = user.get("image");
        prefs = getSharedPreferences("cek", 0);
        Bundle bundle = getIntent().getExtras();
        String driverName = bundle.getString("nama_driver");
        int fare = bundle.getInt("biaya");
        fixedFare = bundle.getInt("biaya_fix");
        discount = bundle.getInt("potongan");
        String driverPhotoUrl = bundle.getString("foto_driver");
        driverCode = bundle.getString("kode_driver");
        orderCode = bundle.getString("kode_order");
        customerOrderId = bundle.getString("id_order_customer");
        Log.i("Cek Foto driver", driverPhotoUrl);
        String photoUrl = "";
        // Compares with the text "null", not a null reference. That value loads the default driver
        // icon from baseUrl + "gambar/icon_driver.jpg".
        if (driverPhotoUrl.equals("null")) {
            photoUrl = baseUrl + "gambar/icon_driver.jpg";
        }
        else {
            photoUrl = driverPhotoUrl;
        }
        // Keeps the default locale's currency pattern but swaps in the "Rp " symbol, '.' as the
        // decimal mark and ',' for thousands grouping.
        rupiahFormat = (DecimalFormat) DecimalFormat.getCurrencyInstance();
        DecimalFormatSymbols formatRp = new DecimalFormatSymbols();
        formatRp.setCurrencySymbol("Rp ");
        formatRp.setMonetaryDecimalSeparator('.');
        formatRp.setGroupingSeparator(',');
        rupiahFormat.setDecimalFormatSymbols(formatRp);
        smileRating = (SmileRating) findViewById(R.id.ratingDriver);
        smileRating.setOnSmileySelectionListener(this);
        smileRating.setOnRatingSelectedListener(this);
        smileRating.setSelectedSmile(2);
        commentInput = (EditText) findViewById(R.id.keterangan);
        driverNameText = (TextView) findViewById(R.id.namaDriver);
        fareText = (TextView) findViewById(R.id.biaya);
        totalText = (TextView) findViewById(R.id.total);
        discountText = (TextView) findViewById(R.id.potongan);
        driverPhoto = (ImageView) findViewById(R.id.fotoDriver);
        driverNameText.setText(driverName);
        fareText.setText(rupiahFormat.format(fare));
        totalText.setText(rupiahFormat.format(fixedFare));
        discountText.setText(rupiahFormat.format(discount));
        // Starts the photo download; the ImageView keeps its layout image if the download fails.
        new DriverPhotoTask(driverPhoto).execute(new String[]{photoUrl});
        submitButton = (Button) findViewById(R.id.submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comment is read when the button is clicked. Each click starts a new task
                // with its own progress dialog.
                reason = commentInput.getText().toString();
                new RatingSubmitTask().execute(new String[0]);
            }
        });
    }

    public class RatingSubmitTask extends AsyncTask {
        /**
         * Attempt number of this task. It is copied into the retry task because a new task's field
         * would otherwise start again at 1.
         */
        int retryCount = 1;

        /**
         * Sends ten form fields by POST. A null response or unreadable JSON sets status to "404",
         * which the UI step treats as a network failure.
         */
        protected String submitRating(String... params) {
            List<NameValuePair> ratingData = new ArrayList<>();
            ratingData.add(new BasicNameValuePair("id_order_customer", customerOrderId));
            ratingData.add(new BasicNameValuePair("kode_driver", driverCode));
            ratingData.add(new BasicNameValuePair("rating", ratingValue));
            ratingData.add(new BasicNameValuePair("alasan", reason));
            ratingData.add(new BasicNameValuePair("kode_user", userCode));
            ratingData.add(new BasicNameValuePair("nama", userName));
            ratingData.add(new BasicNameValuePair("email", userEmail));
            ratingData.add(new BasicNameValuePair("no", userPhone));
            ratingData.add(new BasicNameValuePair("image", userImage));
            ratingData.add(new BasicNameValuePair("kode_order", orderCode));

            try {
                JSONObject json = apiClient.makeHttpRequest(ratingUrl, "POST", ratingData);
                if(json != null){
                    status = json.getString("success");
                } else{
                    status = "404";
                }
            } catch (JSONException e) {
                status = "404";
                e.printStackTrace();
            }
            return null;
        }

        protected void handleRatingResult(String string) {
            super.onPostExecute(string);
            // Dismissed before branching; a retry's onPreExecute shows a new dialog.
            progressDialog.dismiss();
            if (status.equals("1")) {
                // On success, drops the booking, status, order, arrival and cancel keys, and sets
                // cek_finish to "0" so the trip counts as finished.
                SharedPreferences.Editor ed = prefs.edit();
                ed.remove("cek_booking");
                ed.putString("cek_finish", "0");
                ed.remove("cek_status");
                ed.remove("kode_order");
                ed.remove("tiba_driver");
                ed.remove("cek_cancel");
                ed.commit();

                // Not cancelable, so OK is the only way on. OK cancels notification id 0, opens
                // Ujicoba and finishes this activity.
                AlertDialog.Builder bookingComplete = new AlertDialog.Builder(Rating.this, R.style.InvitationDialog);
                bookingComplete.setTitle(getString(R.string.tripCompleted));
                bookingComplete.setMessage(getString(R.string.thanks));
                bookingComplete.setCancelable(false);
                bookingComplete.setPositiveButton(getString(R.string.oke),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                int notificationId = 0;
                                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                notificationManager.cancel(notificationId);
                                Intent intent = new Intent(getApplicationContext(), Ujicoba.class);
                                startActivity(intent);
                                finish();
                            }
                        });
                alertDialog = bookingComplete.create();
                alertDialog.show();
            }
            else if (status.equals("404")) {
                // Allows exactly one retry. The first task goes from 1 to 2 and launches a retry
                // carrying 2; if that one also fails, it reaches 3 and shows the toast instead.
                retryCount++;
                if(retryCount > 2){
                    Toast.makeText(getApplicationContext(), "Please check your internet connection", Toast.LENGTH_LONG).show();
                    retryCount = 1;
                }
                else {
                    RatingSubmitTask retryTask = new RatingSubmitTask();
                    retryTask.retryCount = retryCount;
                    retryTask.execute(new String[0]);
                }
            }
            else {
                // For any other status, clears the same keys except tiba_driver. The builder is
                // left cancelable, so this dialog can be dismissed without leaving the screen.
                SharedPreferences.Editor ed = prefs.edit();
                ed.putString("cek_finish", "0");
                ed.remove("cek_booking");
                ed.remove("kode_order");
                ed.remove("cek_status");
                ed.remove("cek_cancel");
                ed.commit();

                AlertDialog.Builder bookingComplete = new AlertDialog.Builder(Rating.this, R.style.InvitationDialog);
                bookingComplete.setMessage(getString(R.string.ratingSelesai));
                bookingComplete.setPositiveButton(getString(R.string.oke),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                int notificationId = 0;
                                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                notificationManager.cancel(notificationId);
                                Intent intent = new Intent(getApplicationContext(), Ujicoba.class);
                                startActivity(intent);
                                finish();
                            }
                        });
                alertDialog = bookingComplete.create();
                alertDialog.show();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return submitRating((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleRatingResult((String) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before submitRating, so a status of "1" left over from an
            // earlier attempt cannot carry into this one.
            status = "404";
            progressDialog = new ProgressDialog(Rating.this);
            progressDialog.setMessage(getString(R.string.tunggu));
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Loads the driver photo. It keeps its own status, apart from the one RatingSubmitTask reads.
     */
    private class DriverPhotoTask extends AsyncTask {
        Bitmap bitmap = null;
        ImageView imageView;
        String status;

        public DriverPhotoTask(ImageView imageView) {
            this.imageView = imageView;
        }

        /**
         * try-with-resources closes the stream even if decoding throws. Any failure sets status to
         * "404", and showDriverPhoto then leaves the view unchanged.
         */
        protected Bitmap loadDriverPhoto(String... url) {
            String loadUrl = url[0];
            try {
                URL imageUrl = new URL(loadUrl);
                try (InputStream in = imageUrl.openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
                status = "1";
            }
            catch (Exception e) {
                status = "404";
                Log.e("Error", String.valueOf(e.getMessage()));
                e.printStackTrace();
            }
            return bitmap;
        }

        /**
         * Replaces the image only after a successful read. A null from an undecodable stream still
         * arrives here with status "1".
         */
        protected void showDriverPhoto(Bitmap bitmap) {
            if (status.equals("1")) {
                imageView.setImageBitmap(bitmap);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadDriverPhoto((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            showDriverPhoto((Bitmap) o);
        }
    }
}
