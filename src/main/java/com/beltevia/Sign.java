/*
 * Signs a user in with email and password. SignInTask posts them with the FCM token and device id
 * to loginUrl, then branches on the returned "success" value. With "1" it copies the returned user
 * fields into SessionManager and the "cek" preferences. It also stores the typed credentials in
 * "dataLogin", which prefill the fields next time, and then runs PromoCheckTask to choose the next
 * screen. With "2" a dialog starts VerificationTask, which posts a random code and opens Notif;
 * with "0" a dialog leads to Daftar. All three tasks share the progressDialog, message and
 * submittedEmail fields, so each one expects the previous one to have set them.
 */
package com.beltevia;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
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

import com.google.firebase.iid.FirebaseInstanceId;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Sign extends android.support.v7.app.AppCompatActivity {

    EditText emailInput, passwordInput;
    TextView forgotLink;
    Button loginButton;

    SessionManager userSession;
    SharedPreferences loginPrefs, dataLoginPrefs;
    ProgressDialog progressDialog;

    JsonParser apiClient = new JsonParser();
    JSONArray userData;
    TelephonyManager telephony;

    String loginResult;
    String userEmail, userName, userPhone, userPhoto, userCode, userId, userGender, fcmToken;
    String verifyPhone, countryIso;
    String imei;

    /**
     * These field initializers build the endpoints from the default base. onCreate rebuilds all
     * four from R.string.base_url, so tasks must start only after onCreate.
     */
    String baseUrl = "http://booking.example/";
    String loginUrl = baseUrl+"android/loginAndroid";
    String verifyUrl = baseUrl+"android/verify";
    String facebookLoginUrl = baseUrl+"android/loginFb";
    String promoUrl = baseUrl+"android/promo3";
    String message, submittedEmail, bookingDate;

    Random random = new SecureRandom();
    /**
     * nextInt(10000) gives 0 to 9999, so the code ranges from 1 to 10000. It is fixed once per
     * activity instance and sent as "kode".
     */
    int randomNumber = random.nextInt(10000) + 1;
    String codeString = String.valueOf(randomNumber);

    StringBuilder dateString;
    NetworkReceiver connectivityReceiver = new NetworkReceiver();
    int year, month, monthIndex, dayOfMonth, hour, minute;
    private String[] monthNames = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

    /**
     * Prepends c until s reaches num characters. For example, "7" with "0" and 2 gives "07". A
     * string already at or past num makes difference zero or negative, so it comes back unchanged.
     */
    private static String padLeft(String s, String c, int num){

        int difference = num - s.length();
        for(int x =0; x < difference; x++){
            s = c + s;
        }

        return new String(s);
    }

    /**
     * Shown when sign-in returns "2". It cannot be cancelled, so only a button closes it. OK
     * starts VerificationTask and Cancel only closes the dialog. The dialog message is
     * submittedEmail, which onSignedIn sets before this is called.
     */
    public void showAlreadyRegisteredDialog() {
        message = getString(R.string.daftarSudah);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater factory = getLayoutInflater();
        View view = factory.inflate(R.layout.alert_kode, null);
        builder.setView(view);
        TextView daftar = (TextView) view.findViewById(R.id.message);
        daftar.setText(message);
        builder.setTitle(getString(R.string.Notification));
        builder.setMessage(submittedEmail);
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                new Sign.VerificationTask().execute();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();
    }

    /**
     * Shown when sign-in returns "0". OK opens Daftar and finishes this screen.
     */
    public void showNotRegisteredDialog() {
        message = getString(R.string.emailTidakTerdaftar);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater factory = getLayoutInflater();
        View textEntryView = factory.inflate(R.layout.alert_daftar, null);
        builder.setView(textEntryView);
        TextView daftar = (TextView) textEntryView.findViewById(R.id.message);
        daftar.setText(message);
        builder.setTitle(getString(R.string.Notification));
        builder.setMessage(submittedEmail);
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getApplicationContext(), Daftar.class);
                startActivity(intent);
                finish();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();
    }

    /**
     * Runs after a successful sign-in while SignInTask's progress dialog is still showing;
     * onPromoChecked dismisses it.
     */
    class PromoCheckTask extends AsyncTask<String, Integer, String> {

        String promoStatus = "404";

        protected String checkPromo(String... args) {
            // Stays "404" when no JSON comes back or when "success" is missing, because getString
            // throws JSONException.
            promoStatus = "404";
            try {

                JSONObject json = apiClient.getJsonFromUrl(promoUrl);
                if(json!=null) {
                    promoStatus = json.getString("success");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void onPromoChecked(String message) {
            super.onPostExecute(message);

            progressDialog.dismiss();

            // "1" opens Promosi and "404" shows a toast and closes. Any other value opens Ujicoba.
            // Both activity branches clear the task, so Back cannot return to the sign-in screen.
            if (promoStatus.equals("1")) {
                Intent intent = new Intent(getApplicationContext(), Promosi.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            } else if(promoStatus.equals("404")){
                Toast.makeText(getApplication(),
                        "There is no network available or can't reach our services right now", Toast.LENGTH_LONG).show();
                Sign.this.finish();
            } else {
                Intent intent = new Intent(getApplicationContext(), Ujicoba.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        }

        @Override
        protected String doInBackground(String... args) {
            return checkPromo(args);
        }

        @Override
        protected void onPostExecute(String message) {
            onPromoChecked(message);
        }
    }

    class VerificationTask extends AsyncTask<String, Integer, String> {

        String verifyStatus;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reset before the request, so a null response or a parse error falls into the toast
            // branch of onCodeSent.
            verifyStatus = "404";
            // Replaces the shared field; SignInTask has already dismissed its own dialog in the
            // "2" branch.
            progressDialog = new ProgressDialog(Sign.this);
            progressDialog.setMessage("Please Wait....");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        protected String sendCode(String... args) {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                // Uses the email captured in onSignedIn and the code generated when the activity
                // was created, with delivery set to "sms".
                params.add(new BasicNameValuePair("email", Sign.this.submittedEmail));
                params.add(new BasicNameValuePair("kode", Sign.this.codeString));
                params.add(new BasicNameValuePair("via","sms"));

                try {
                    JSONObject json = apiClient.makeHttpRequest(verifyUrl, "POST", params);
                    Log.i("Sign in", "json kirim kode verfication "+json);
                    if (json != null) {
                        // The keys are read in order, and a missing key throws and skips the keys
                        // after it.
                        verifyStatus = json.getString("success");
                        message = json.getString("message");
                        verifyPhone = json.getString("kontak");
                        countryIso = json.getString("iso");

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            return null;
        }

        protected void onCodeSent(String message) {
            super.onPostExecute(message);

            progressDialog.dismiss();
            // With "1" the phone, email and iso go to Notif as extras and this screen finishes.
            // Any other result toasts the shared message and keeps the screen open.
            if (verifyStatus.equals("1")) {

                Intent intent = new Intent(getApplicationContext(), Notif.class);
                Bundle parse = new Bundle();
                parse.putString("parse_phone", verifyPhone);
                parse.putString("parse_email", Sign.this.submittedEmail);
                parse.putString("iso", countryIso);
                intent.putExtras(parse);

                startActivity(intent);
                finish();

            } else {
                Toast.makeText(getApplicationContext(), Sign.this.message, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected String doInBackground(String... args) {
            return sendCode(args);
        }

        @Override
        protected void onPostExecute(String message) {
            onCodeSent(message);
        }
    }

    public class SignInTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reset before every attempt, so a null response or an exception ends in the final
            // "network" branch of onSignedIn.
            loginResult = "404";
            String processing = getString(R.string.Processing);
            progressDialog = new ProgressDialog(Sign.this);
            progressDialog.setMessage(processing+"....");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        protected String signIn(String... args) {

            String email = emailInput.getText().toString();
            String password = passwordInput.getText().toString();

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("email", email));
            params.add(new BasicNameValuePair("password", password));
            // fcmToken and imei were read once in onCreate.
            params.add(new BasicNameValuePair("token", fcmToken));
            params.add(new BasicNameValuePair("imei", imei));
            params.add(new BasicNameValuePair("app", "user"));

            try {
                JSONObject json = apiClient.makeHttpRequest(loginUrl, "POST", params);
                Log.i("Sing in", "json sign in "+json);
                if (json != null) {
                    loginResult = json.getString("success");
                    message = json.getString("message");
                    Log.e("error", "nilai sukses="+loginResult);

                    // The "data" array is read only for "1"; the other results use only "success"
                    // and "message".
                    if (loginResult.equals("1")) {
                        userData = json.getJSONArray("data");
                    }
                }
            } catch (Exception ie) {

            }

            return null;
        }

        protected void onSignedIn(String message) {
            super.onPostExecute(message);
            // Captured here because both dialogs and VerificationTask read submittedEmail rather
            // than the field text.
            submittedEmail = emailInput.getText().toString();
            if (loginResult.equals("1")) {
                int a = 0;

                try {
                    // Each entry overwrites the same fields, so the values of the last entry are
                    // the ones kept. An exception part way through stops the loop but keeps the
                    // fields already assigned.
                    for (a = 0; a < userData.length(); a++) {
                        JSONObject json_data = userData.getJSONObject(a);
                        userName = json_data.getString("nama").trim();
                        userEmail = json_data.getString("email").trim();
                        userCode = json_data.getString("kode").trim();
                        userPhone = json_data.getString("kontak").trim();
                        userPhoto = json_data.getString("image").trim();
                        userGender = json_data.getString("jk").trim();
                        userId = json_data.getString("id_user");
                        Log.e("ok", " ambil data");
                    }
                } catch (Exception ke) {
                    Log.e("erro", "tidak bisa ambil data 1");
                }

                userSession.saveSession(userPhone, userName, userEmail, userCode, userPhoto);
                // Writes a fixed "0" through savePhoneCode on every successful sign-in.
                userSession.savePhoneCode("0");

                // This is the "cek" file that SettingMenu reads for "jk" and attachBaseContext
                // reads for "language". "language" is not written here, so the language choice
                // survives a new sign-in.
                SharedPreferences.Editor Ed = loginPrefs.edit();
                Ed.putString("int","0");
                Ed.putString("tujuan","");
                Ed.putString("ini","0");
                Ed.putString("awal","");
                Ed.putString("promo", "1");
                // bookingDate and dateString were prepared in onCreate from the sign-in moment's
                // calendar.
                Ed.putString("tanggalBook", bookingDate);
                Ed.putString("a_date", String.valueOf(dateString));
                Ed.putString("jamBook", "1");
                Ed.putString("cekpickup", "0");
                Ed.putString("jk",userGender);
                Ed.putString("kodeUser", userCode);
                Ed.putString("id_user",userId);
                Ed.putString("status_favorite", "0");
                Ed.putString("id_pembayaran_doku", "0");  //initiate
                Ed.putString("cek_doku", "1");
                // commit writes synchronously, so these values are stored before PromoCheckTask
                // can move to the next screen.
                Ed.commit();

                SharedPreferences.Editor dataEd = dataLoginPrefs.edit();
                dataEd.putString("email", emailInput.getText().toString());
                dataEd.putString("password", passwordInput.getText().toString());
                // These are the values that onCreate puts back into the fields on the next launch.
                dataEd.commit();

                // The progress dialog is left open; PromoCheckTask dismisses it.
                new PromoCheckTask().execute();

            } else if (loginResult.equals("2")) {
                showAlreadyRegisteredDialog();
                progressDialog.dismiss();
            } else if(loginResult.equals("3")){
                progressDialog.dismiss();

                // For "3" a local string replaces the server's message before it is shown.
                Sign.this.message = getString(R.string.Salah);

                Toast.makeText(getApplicationContext(),
                        Sign.this.message, Toast.LENGTH_LONG).show();

            } else if (loginResult.equals("0")) {
                showNotRegisteredDialog();
                progressDialog.dismiss();
            } else {
                // Covers "404" and any unlisted value.
                progressDialog.dismiss();
                Toast.makeText(getApplication(),
                        "There is no network available or can't reach our services right now", Toast.LENGTH_LONG).show();

            }
        }

        @Override
        protected String doInBackground(String... args) {
            return signIn(args);
        }

        @Override
        protected void onPostExecute(String message) {
            onSignedIn(message);
        }

    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent);
        finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // All endpoints are rebuilt from the resource before the layout is shown or any task can
        // run.
        baseUrl = getString(R.string.base_url)+"/";
        loginUrl = baseUrl+"android/loginAndroid";
        verifyUrl = baseUrl+"android/verify";
        facebookLoginUrl = baseUrl+"android/loginFb";
        promoUrl = baseUrl+"android/promo3";
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);


        loginPrefs = getSharedPreferences("cek", MODE_PRIVATE);

        // Can be null if no token has been issued yet; the value is sent as it is.
        fcmToken = FirebaseInstanceId.getInstance().getToken();
        telephony = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        imei = telephony.getDeviceId();

        Log.i("Sign in", "ini imey "+imei);
        Log.i("Sign in", "ini token "+fcmToken);
        dataLoginPrefs = getSharedPreferences("dataLogin", MODE_PRIVATE);
        // An empty default leaves both fields blank until a successful sign-in has stored them.
        String emailLog = dataLoginPrefs.getString("email","");
        String passwordLog = dataLoginPrefs.getString("password","");

        forgotLink = (TextView) findViewById(R.id.forgot);
        forgotLink.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent i = new Intent(Sign.this, Forgot.class);
                Sign.this.startActivity(i);
                Sign.this.finish();
            }
        });

        userSession = new SessionManager(getApplicationContext());
        emailInput = (EditText)findViewById(R.id.email);
        passwordInput = (EditText) findViewById(R.id.pasw);

        emailInput.setText(emailLog);
        passwordInput.setText(passwordLog);

        loginButton = (Button) findViewById(R.id.login);
        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String email = emailInput.getText().toString();
                String password = passwordInput.getText().toString();

                // Both fields must be non-empty; a field holding only spaces still passes this
                // check.
                if (email.isEmpty() || password.isEmpty()) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.signEmpty)+" !!", Toast.LENGTH_LONG).show();
                } else {
                    // A fresh task on each click, because an AsyncTask instance can execute only
                    // once.
                    new SignInTask().execute();
                }
            }
        });

        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                finish();

            }
        });

        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);  //Year
        // month is 1-based and used for the numeric string; monthIndex is 0-based and indexes
        // monthNames.
        month = c.get(Calendar.MONTH)+1;  //Month
        monthIndex =  c.get(Calendar.MONTH);  //MonthIndex
        dayOfMonth = c.get(Calendar.DAY_OF_MONTH);//Day
        hour = c.get(Calendar.HOUR_OF_DAY);
        minute = c.get(Calendar.MINUTE);

        dateString = new StringBuilder().append(year).append("-").append(month).append("-").append(padLeft(""+dayOfMonth,"0", 2));

        // Months below 10 get a leading zero by hand and the day goes through padLeft, so March
        // the 7th yields year-03-07.
        if(month<10) {
            String a = "0"+month;
            dateString = new StringBuilder().append(year).append("-").append(a).append("-").append(padLeft(""+dayOfMonth,"0", 2));

        }

        // Builds a day, short month name and year string, such as "07 Mar" followed by the year.
        bookingDate = padLeft(""+dayOfMonth,"0", 2)+" "+monthNames[monthIndex]+" "+year;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A task may still be running when the activity is destroyed, so an open dialog is closed
        // here to keep its window from outliving the activity.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
