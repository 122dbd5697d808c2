/*
 * Verifies the user's phone with a code: the screen reads the signed-in profile from
 * SessionManager and the phone from the parse_phone extra, and the verify button posts the email
 * and typed code to verify_number. Tapping dontCode opens a resend dialog, from which a new code
 * can be requested by SMS or email through verify, or the number edited in Edit_phone. Both tasks
 * share resultCode, resultMessage and progressDialog with the activity: onPreExecute sets
 * resultCode to "404" and shows a progress dialog, doInBackground overwrites the result from the
 * JSON reply, and onPostExecute dismisses the dialog and reacts. A successful verification stores
 * the phone in the session and moves on to SettingMenu.
 */
package com.beltevia;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class V_Phone extends android.support.v7.app.AppCompatActivity {
    String userName, userImage, userCode;
    SessionManager session;

    public void showResendDialog() {
        // Builds a fresh dialog on every call and rebinds the four LinearLayout fields to its
        // views, so resendDialog always refers to the latest one.
        AlertDialog.Builder resend = new AlertDialog.Builder(this, R.style.DialogTheme);
        View v =getLayoutInflater().inflate(R.layout.resend, null);
        resend.setView(v);
        sendButton=(LinearLayout) v.findViewById(R.id.send);
        sendEmailButton=(LinearLayout) v.findViewById(R.id.sendToEmail);

        phoneButton=(LinearLayout) v.findViewById(R.id.e_phone);
        cancelButton=(LinearLayout) v.findViewById(R.id.cancel);
        // The dialog is made non-cancelable below, so back and outside touches do nothing; this
        // row or a successful send closes it.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resendDialog.cancel();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // sendVia is set on the main thread before execute, so sendCode reads the chosen
                // channel.
                sendVia = "sms";
                new SendCodeTask().execute(new String[0]);
            }
        });

        sendEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Email asks for confirmation first and names the session email; only the positive
                // button starts SendCodeTask.
                AlertDialog.Builder verifyemailDialog = new AlertDialog.Builder(V_Phone.this);
                verifyemailDialog
                        .setMessage("we will send token to " + email);

                verifyemailDialog.setCancelable(false);
                verifyemailDialog.setPositiveButton(getString(R.string.oke), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        sendVia= "email";
                        new SendCodeTask().execute(new String[0]);
                    }
                });
                verifyemailDialog.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                verifyemailDialog.show();

            }
        });

        phoneButton.setOnClickListener(new View.OnClickListener() {
                       public void onClick(View view) {
                           // Passes the current email and phone with a fixed "+62" prefix; the
                           // resend dialog is not dismissed here.
                           Intent intent = new Intent(getApplicationContext(), Edit_phone.class);
                           Bundle bundle = new Bundle();
                           bundle.putString("parse_email", email);
                           bundle.putString("parse_phone", parsePhone);
                           bundle.putString("iso","+62");
                           intent.putExtras(bundle);
                           startActivity(intent);
                       }
                   });
        resend.setCancelable(false);

        resendDialog = resend.create();

        resendDialog.show();
    }
    /**
     * resultCode and resultMessage are written by whichever task ran last; sendVia holds "sms" or
     * "email" for SendCodeTask.
     */
    String enteredCode, resultCode, resultMessage, sendVia, baseUrl,verifyUrl,verifyNumberUrl;
    TextView dontCodeView;
    EditText codeInput;
    AlertDialog resendDialog;
    ProgressDialog progressDialog;
    JsonParser httpClient;
    String parsePhone, email;
    Button verifyButton;
    LinearLayout sendButton,sendEmailButton,phoneButton, cancelButton;
    @Override
    public void onBackPressed() {
        // NOTE: buckpress not allowed
    }
    @Override
    protected void attachBaseContext(Context newBase) {


        // Runs before onCreate: an empty "language" keeps the device default, "US" selects en_US,
        // and any other value selects Locale("in").
        SharedPreferences ambil = newBase.getSharedPreferences("cek", Context.MODE_PRIVATE);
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

        // SendCodeTask posts to verifyUrl and VerifyCodeTask to verifyNumberUrl; both build on
        // base_url plus a trailing slash.
        verifyUrl=baseUrl+"android/verify";
        verifyNumberUrl= baseUrl+"android/verify_number";
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_v__phone);
        session = new SessionManager(this
                .getApplicationContext());
        // These profile values are written back by saveSession after a successful verification,
        // with parsePhone as the phone.
        HashMap<String, String> profile = session.getUserDetails();
        userName = profile.get("nama");
        userImage = profile.get("image");
        userCode = profile.get("kode");
        email = profile.get("email");


        Bundle extras = getIntent().getExtras();
        // parse_phone must be present, since the verify button calls trim on it.
        parsePhone = extras.getString("parse_phone");

        String emailFromExtras = extras.getString("email");
        Log.i("email",emailFromExtras+"//"+email);

        dontCodeView = (TextView) findViewById(R.id.dontCode);
        codeInput = (EditText) findViewById(R.id.kode);

        httpClient = new JsonParser();
//        Lalu kita verifi
        verifyButton = (Button) findViewById(R.id.verify);
        verifyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                enteredCode = codeInput.getText().toString();

                // Whitespace-only input counts as empty, so a blank code shows the Empty message
                // instead of starting a request.
                if(parsePhone.trim().length()>0 && enteredCode.trim().length()>0) {
                    new VerifyCodeTask().execute(new String[0]);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.Empty),Toast.LENGTH_LONG).show();
                }
            }
        });
//       fungsi get kode ke aplikasi
        dontCodeView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showResendDialog();

            }
        });
    }
//    fungsi get send verify
    class VerifyCodeTask extends AsyncTask {
        protected String verifyCode(String... params) {
            List nameValuePairs = new ArrayList();
            // Only the email and typed code are posted; parsePhone is used locally once success is
            // saved.
            nameValuePairs.add(new BasicNameValuePair("email", email));
            nameValuePairs.add(new BasicNameValuePair("kode", enteredCode));
            try {
                JSONObject json = httpClient.makeHttpRequest(verifyNumberUrl, "POST",
                        nameValuePairs);
                // A null reply leaves resultCode at the "404" set in onPreExecute, which leads to
                // the network toast.
                if (json != null) {
                    resultCode = json.getString("success");
                    resultMessage = json.getString("message");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void showVerifyResult(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            if(resultCode.equals("1")) {
                // Saves the session with the new phone and the existing profile values, and stores
                // "0" through savePhoneCode, before opening SettingMenu.
                session.saveSession(parsePhone,userName,email,userCode,userImage);
                session.savePhoneCode("0");
                Intent intent = new Intent(getApplicationContext(), SettingMenu.class);
                startActivity(intent);
                finish();
            } else {
                if(resultCode.equals("404")) {
                    Log.i("V_Phone", "gagal");
                    Toast.makeText(getApplicationContext(), "There is no network available or can't reach our services right now", Toast.LENGTH_LONG).show();
                } else {
                    // Any result other than "1" or "404" shows the server's message in a snackbar
                    // on the snack view, white text on black.
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.snack), resultMessage, Snackbar.LENGTH_LONG);
                    snackbar.setActionTextColor(Color.RED);
                    // Changing message text color
                    View view = snackbar.getView();
                    view.setBackgroundColor(Color.BLACK);
                    TextView textView = (TextView) view.findViewById(R.id.snackbar_text);
                    textView.setTextColor(Color.WHITE);

                    snackbar.show();
                }
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return verifyCode((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showVerifyResult((String) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            resultCode = "404";
            progressDialog = new ProgressDialog(V_Phone.this);
            progressDialog.setMessage(getString(R.string.tunggu) + "....");
            progressDialog.setIndeterminate(false);
            // Unlike the dialog in SendCodeTask, this one can be cancelled by the user; cancelling
            // only hides it and does not stop the request.
            progressDialog.setCancelable(true);

            progressDialog.show();
        }
    }
//    fungsi get send code
    class SendCodeTask extends AsyncTask {
        protected String sendCode(String... params) {
            // nextInt(10000) yields 0 to 9999, so adding 1 gives a code from 1 to 10000 with no
            // leading zeros; a draw of 0 becomes "1".
            String code = String.valueOf(new SecureRandom().nextInt(10000) + 1);
            List nameValuePairs = new ArrayList();
            nameValuePairs.add(new BasicNameValuePair("email", email));
            nameValuePairs.add(new BasicNameValuePair("kode", code));
            // via carries the channel picked in the resend dialog.
            nameValuePairs.add(new BasicNameValuePair("via", sendVia));
            try {
                JSONObject json = httpClient.makeHttpRequest(verifyUrl, "POST",
                        nameValuePairs);
                if (json != null) {
                    resultCode = json.getString("success");
                    resultMessage = json.getString("message");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void showSendResult(String result) {
            super.onPostExecute(result);

            // On success both the progress dialog and the resend dialog close before the snackbar
            // appears, leaving the code entry screen in view.
            if(resultCode.equals("1")) {


                Snackbar snackbar = Snackbar.make(findViewById(R.id.snack), getString(R.string.sendToken),Snackbar.LENGTH_LONG);
                snackbar.setActionTextColor(Color.RED);
                View view = snackbar.getView();
                view.setBackgroundColor(Color.BLACK);
                TextView textView = (TextView) view.findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.WHITE);
                progressDialog.dismiss();
                resendDialog.cancel();
                snackbar.show();

            } else {
                // the dialog is not cancelable, so close it when sending failed
                progressDialog.dismiss();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return sendCode((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showSendResult((String) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Resetting to "404" makes a null reply count as failure instead of reusing a "1" left
            // by an earlier request.
            resultCode = "404";
            progressDialog = new ProgressDialog(V_Phone.this);
            progressDialog.setMessage(getString(R.string.tunggu) + "...");
            progressDialog.setIndeterminate(false);
            // Cannot be cancelled, so it stays until showSendResult dismisses it on either branch.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }
}
