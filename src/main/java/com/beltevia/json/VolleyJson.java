/*
 * Runs a login screen that posts email and password to the server, stores the returned user
 * profile, then routes the user according to a promo check. onCreate builds the endpoint URLs from
 * a string resource, prefills the fields from the "dataLogin" preferences, reads the device id and
 * FCM token, and formats today's date into two strings. The login button calls submitLogin. When
 * the server's "success" value is "1", submitLogin saves the session and "cek" preferences, stores
 * the typed credentials and calls fetchPromo, leaving the progress dialog open. fetchPromo closes
 * that dialog and opens Promosi or Ujicoba. Any other login result shows showUnregisteredDialog,
 * which can lead to Daftar.
 */
package com.beltevia.json;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.beltevia.Daftar;
import com.beltevia.Forgot;
import com.beltevia.MainActivity;
import com.beltevia.Promosi;
import com.beltevia.R;
import com.beltevia.SessionManager;
import com.beltevia.Ujicoba;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VolleyJson extends AppCompatActivity {

    EditText passwordInput, emailInput;
    Button loginButton;
    TextView forgotLink;
    /**
     * These hold the fields of the login response's data entries. submitLogin writes them into the
     * session and the "cek" preferences.
     */
    String userGender, userName,
            userEmail, userContact,
            userKode, userCode,
            userImage, loginStatus,
            promoStatus, unregisteredMessage;
    JSONArray dataArray;
    ProgressDialog progressDialog;
    SessionManager sessionManager;
    SharedPreferences checkPrefs, loginPrefs;

    TelephonyManager tManager;
    String baseUrl, loginUrl, verifyUrl,
            promoUrl, imei, fcmToken;
    /**
     * Set once in onCreate from the clock; they feed dateText and bookingDate, which submitLogin
     * later stores.
     */
    int year;
    int monthNumber;
    int monthIndex;
    int dayOfMonth;
    int hourOfDay;
    int minuteOfHour;
    StringBuilder dateText;
    String bookingDate;
    /**
     * Indexed by monthIndex, the zero-based Calendar.MONTH value, so 0 gives "Jan" and 11 gives
     * "Dec".
     */
    private String[] monthNames = new String[]{
            "Jan",
            "Feb",
            "Mar",
            "Apr",
            "May",
            "Jun",
            "Jul",
            "Aug",
            "Sep",
            "Oct",
            "Nov",
            "Dec"};

    /**
     * Prepends padChar once for each character the string is short of requiredLength. For example,
     * ("7", "0", 2) gives "07", while "12" or a longer string comes back unchanged.
     */
    private static String padLeft(String string, String padChar, int requiredLength) {
        String paddedString = string;
        for (int i = string.length(); i < requiredLength; ++i) {
            paddedString = padChar + paddedString;
        }
        return new String(paddedString);
    }

    public void submitLogin() {

        // The placeholder is replaced by the server's "success" string once a response parses.
        loginStatus = "404";

        String proses = getString(R.string.Processing);

        // A new, non-cancelable dialog is made on each submit. It is dismissed on the failure
        // paths here, or by fetchPromo after a successful login.
        progressDialog = new ProgressDialog(VolleyJson.this);

        progressDialog.setMessage(proses + "....");
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();

        StringRequest loginRequest = new StringRequest(Request.Method.POST, loginUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // A missing "success" or "data" key or a malformed body throws JSONException.
                    // The catch below only dismisses the dialog, so the user stays on this screen.
                    JSONObject jsonResponse = new JSONObject(response);
                    loginStatus = jsonResponse.getString("success");
                    if(loginStatus.equals("1")) {

                        dataArray = jsonResponse.getJSONArray("data");

                        // Every entry overwrites the same fields, so with several entries only the
                        // last one's values are saved.
                        for (int i = 0; i < dataArray.length(); i++) {

                            JSONObject dataobj = dataArray.getJSONObject(i);
                            userName = dataobj.getString("nama").trim();
                            userEmail = dataobj.getString("email").trim();
                            userKode = dataobj.getString("kode").trim();
                            userContact = dataobj.getString("kontak").trim();
                            userImage = dataobj.getString("image").trim();
                            userGender = dataobj.getString("jk").trim();
                            userCode = dataobj.getString("kodeUser");



                        }

                        sessionManager.saveSession(userContact, userName, userEmail, userKode, userImage);

                        sessionManager.savePhoneCode("0");

                        // These keys are reset to fixed starting values on each login. tanggalBook
                        // and a_date take the date strings computed in onCreate. commit writes
                        // synchronously, so the values are on disk before fetchPromo navigates
                        // away.
                        SharedPreferences.Editor editorCek = checkPrefs.edit();
                        editorCek.putString("int", "0");
                        editorCek.putString("tujuan", "");
                        editorCek.putString("ini", "0");
                        editorCek.putString("awal", "");
                        editorCek.putString("promo", "1");
                        editorCek.putString("tanggalBook", bookingDate);
                        editorCek.putString("a_date", String.valueOf(dateText));
                        editorCek.putString("jamBook", "1");
                        editorCek.putString("cekpickup", "0");
                        editorCek.putString("jk", userGender);
                        editorCek.putString("kodeUser", userCode);
                        editorCek.putString("status_favorite", "0");

                        editorCek.commit();

                        // The credentials are saved exactly as typed so that onCreate can prefill
                        // both fields on the next launch.
                        SharedPreferences.Editor editorLogin = loginPrefs.edit();
                        editorLogin.putString("email", emailInput.getText().toString());
                        editorLogin.putString("password", passwordInput.getText().toString());

                        editorLogin.commit();

                        // The progress dialog stays open here; fetchPromo dismisses it once the
                        // promo response arrives.
                        fetchPromo();
                    }
                    else {

                        progressDialog.dismiss();
                        showUnregisteredDialog();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
                // This runs after either branch and after a parse failure, so it logs every
                // response that reaches the listener.
                Log.i("VolleyJson", "respone sign berhasil " + loginUrl + "/" +response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // On a network or HTTP error the dialog is dismissed and the activity stays open,
                // so the user can retry.
                progressDialog.dismiss();

                Log.i("VolleyJson", "respone sign gagal " + loginUrl + "/" +error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                String password = passwordInput.getText().toString();
                String email = emailInput.getText().toString();
                params.put("email", email);
                params.put("password", password);
                params.put("token", fcmToken);
                params.put("imey", imei);
                params.put("user", "user");

                return params;
            }
        };
        // A new request queue is created for each login attempt.
        Volley.newRequestQueue(VolleyJson.this).add(loginRequest);

    }

    /**
     * Uses the Volley StringRequest constructor without a method argument, which sends a GET. Only
     * a "success" value of "1" opens Promosi; any other value opens Ujicoba.
     */
    public void fetchPromo() {

        promoStatus = "404";

        StringRequest promoRequest = new StringRequest(promoUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    promoStatus = jsonResponse.getString("success");

                    progressDialog.dismiss();

                    if(promoStatus.equals("1")) {

                        Intent toMap = new Intent(getApplicationContext(), Promosi.class);
                        // NEW_TASK together with CLEAR_TASK removes this activity's task from the
                        // back stack, so Back does not return to the login screen.
                        toMap.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(toMap);
                        finish();

                    }
                    else {

                        Intent toMap = new Intent(getApplicationContext(), Ujicoba.class);
                        toMap.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(toMap);
                        finish();
                    }

                } catch (JSONException e) {
                    // A response that does not parse is treated like a network failure: a toast is
                    // shown and the activity closes.
                    e.printStackTrace();
                    progressDialog.dismiss();
                    Toast.makeText(getApplication(), "There is no network available or can't reach our services right now", Toast.LENGTH_LONG).show();
                    finish();
                }
                Log.i("VolleyJson", "respone sign get promo berhasil " + response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();

                Toast.makeText(getApplication(), "There is no network available or can't reach our services right now", Toast.LENGTH_LONG).show();

                finish();
                Log.i("VolleyJson", "respone sign get promo gagal " +error.toString());
            }
        });

        Volley.newRequestQueue(VolleyJson.this).add(promoRequest);
    }

    /**
     * The custom layout shows the "not registered" text, and the builder's message shows the typed
     * email. OK opens Daftar and finishes this activity; Cancel only closes the dialog.
     */
    public void showUnregisteredDialog() {

        String email= emailInput.getText().toString();
        unregisteredMessage = getString(R.string.emailTidakTerdaftar);

        AlertDialog.Builder builder = new AlertDialog.Builder(VolleyJson.this);

        LayoutInflater inflater = getLayoutInflater();
        @SuppressLint("InflateParams") View dialoglayout = inflater.inflate(R.layout.alert_daftar, null);
        builder.setView(dialoglayout);

        TextView messageDialog = dialoglayout.findViewById(R.id.message);
        messageDialog.setText(unregisteredMessage);

        builder.setTitle(getString(R.string.Notification));
        builder.setMessage(email);

        builder.setCancelable(false);

        builder.setPositiveButton("OK", (dialog, which) -> {


            dialog.dismiss();
            Intent toReg = new Intent(getApplicationContext(), Daftar.class);
            startActivity(toReg);
            finish();
        });

        // Set up the buttons
        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());

        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_sign);



        // With base_url set to B, the three endpoints become B/android/loginAndroid,
        // B/android/verify and B/android/promo3.
        baseUrl = getString(R.string.base_url) + "/";

        loginUrl = baseUrl + "android/loginAndroid";
        verifyUrl = baseUrl + "android/verify";
        promoUrl = baseUrl + "android/promo3";

        CertPinnedRequester requester = new CertPinnedRequester();
        requester.request(loginUrl);

        checkPrefs = getSharedPreferences("cek", MODE_PRIVATE);

        loginPrefs = getSharedPreferences("dataLogin", MODE_PRIVATE);

        // The empty-string defaults leave both fields blank until a login has succeeded once.
        final String email = loginPrefs.getString("email", "");
        final String password = loginPrefs.getString("password", "");

        forgotLink = (TextView)findViewById(R.id.forgot);

        forgotLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent toForgot = new Intent(VolleyJson.this, Forgot.class);
                startActivity(toForgot);
                finish();
            }

        });

        /**
         * Call Session Manager Class
         */
        sessionManager = new SessionManager(getApplicationContext());

        tManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        // getDeviceId requires the READ_PHONE_STATE permission; the value is sent as the "imey"
        // parameter.
        imei = tManager.getDeviceId();

        // FirebaseInstanceId.getToken can return null when no token has been generated yet; the
        // value is sent as the "token" parameter.
        fcmToken = FirebaseInstanceId.getInstance().getToken();

        emailInput = (EditText) findViewById(R.id.email);
        passwordInput = (EditText) findViewById(R.id.pasw);

        emailInput.setText(email);
        passwordInput.setText(password);


        loginButton = (Button) findViewById(R.id.login);

        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String yourEmail = emailInput.getText().toString();
                String yourPassword = passwordInput.getText().toString();

                // Only empty text is rejected; the strings are not trimmed, so a field holding
                // only spaces passes this check.
                if (yourEmail.isEmpty() || yourPassword.isEmpty()) {

                    Toast.makeText(getApplicationContext(), getString(R.string.signEmpty) + " !!", Toast.LENGTH_LONG).show();

                } else {

                    submitLogin();
                }



            }
        });

        ImageView back= findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(myIntent);
                finish();
            }
        });

        // The date is captured once when the activity is created, not when login is pressed.
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        monthNumber = calendar.get(Calendar.MONTH) + 1;
        monthIndex = calendar.get(Calendar.MONTH);
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        minuteOfHour = calendar.get(Calendar.MINUTE);

        // The month is not padded in this first build: with month 3 and day 7 it gives year-3-07.
        dateText = new StringBuilder()
                .append(year).append("-")
                .append(monthNumber).append("-")
                .append(padLeft(dayOfMonth + "", "0", 2));

        // For months 1 to 9 the string is rebuilt with a leading zero, so year-3-07 becomes
        // year-03-07. Months 10 to 12 keep the first build.
        if (monthNumber < 10) {

            dateText = new StringBuilder().append(year).append("-")
                    .append("0" + monthNumber).append("-")
                    .append(padLeft(dayOfMonth + "", "0", 2));

        }

        // Produces day, month name and year, for example "07 Mar" followed by the year.
        bookingDate = padLeft(dayOfMonth + "", "0", 2) + " " +
                monthNames[monthIndex] + " " + year;
    }





}
