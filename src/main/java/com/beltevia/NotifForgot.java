/*
 * Password-reset screen that takes the emailed code and a new password. The email comes from the
 * "cek_email" preferences. The submit button requires both password fields to match and be at
 * least 8 characters long, then runs ResetPasswordTask. That task waits one second, posts the
 * code, the new password and the email to the reset endpoint, and stores the server's answer in
 * resultCode. On "1" the user goes to the sign-in screen Sign; otherwise a toast explains the
 * failure. Back is swallowed, so the back icon (to Forgot) is the way out.
 */
package com.beltevia;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.beltevia.Pengaturan.LocaleWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class NotifForgot extends android.support.v7.app.AppCompatActivity {

	// Progress Dialog
	ProgressDialog progressDialog;

	EditText codeInput,passwordInput;

	// JSON parser class
	JsonParser jsonParser = new JsonParser();

	// JSON FLAGS
	String resultCode;

	String email;

	SharedPreferences prefs;

	/**
	 * Shared between the UI thread, where the cancel listener clears it, and the background loop,
	 * which polls it.
	 */
	boolean running;

	NetworkReceiver networkReceiver = new NetworkReceiver();

	/**
	 * Static, so the onCreate assignment below changes these URLs for every instance of this
	 * class.
	 */
	private static String baseUrl = "http://backend.example/";
	private static String resetUrl = baseUrl + "android/reset_password";

	@Override
	protected void attachBaseContext(Context newBase) {
		SharedPreferences setting = newBase.getSharedPreferences("cek", Context.MODE_PRIVATE);
		String language = setting.getString("language","");
		Locale locale;
		if(language.equals("")){
			locale = Locale.getDefault();
		}else{
			if(language.equals("US")){
				locale = new Locale("en", "US");
			}else{
				locale = new Locale("in");
			}
		}
		super.attachBaseContext(LocaleWrapper.wrap(newBase, locale));
	}

	@Override
	public void onBackPressed() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		baseUrl		= getString(R.string.base_url)+"/";
		resetUrl	= baseUrl+"android/reset_password";

		super.onCreate(savedInstanceState);

		// request a window feature
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_notif_forgot);

		prefs = getSharedPreferences("cek_email",
				Context.MODE_PRIVATE);

		// "" when no email was stored under this key.
		email = prefs.getString("email","");

		codeInput		= (EditText) findViewById(R.id.code);
		passwordInput 	= (EditText) findViewById(R.id.password);
		final EditText passwordConfirm = (EditText) findViewById(R.id.password2);

		Button verifyButton    = (Button)findViewById(R.id.submit);

		verifyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String password	= passwordInput.getText().toString();
				String password2= passwordConfirm.getText().toString();
				// The match check comes first; the length rule, which requires at least 8
				// characters, is only checked for matching passwords.
				if(!password.equals(password2)){
					Toast.makeText(NotifForgot.this,"Password is not the same",Toast.LENGTH_SHORT).show();
				} else {
					if(password.length() < 8 || password2.length() < 8){
						passwordInput.setError(getString(R.string.wajib));
						passwordConfirm.setError(getString(R.string.wajib));
					} else {
						new ResetPasswordTask().execute();
					}
				}

			}
		});

		ImageView btKembali = (ImageView) findViewById(R.id.back);

		btKembali.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(getApplicationContext(),
						Forgot.class);
				startActivity(intent);
				finish();

			}
		});

	}


	class ResetPasswordTask extends AsyncTask<String, Integer, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			running = true;

			progressDialog = new ProgressDialog(NotifForgot.this);
			progressDialog.setMessage(getString(R.string.tunggu)+"....");
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(true);
			progressDialog.show();
			// Cancelling the dialog stops the loop at its next check. With cancel(false) the task
			// reports through onCancelled rather than onPostExecute, so no toast or navigation
			// follows.
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					running=false;
					ResetPasswordTask.this.cancel(false);
				}
			});
		}

		/**
		 * Sends the reset code and the new password to the server
		 * */
		protected String doInBackground(String... args) {


			// Building Parameters
			JSONObject json;

			// A countdown from 5. It drops to 4 on the first pass, so the request branch runs, and
			// every branch then clears running, so at most one request is made, after a one-second
			// wait.
			int i = 5;
			while(running) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Checked again after the sleep, so a cancel during the wait skips the request
				// entirely.
				if (!running) break;
				i--;

				if(i != 0) {
					String kode = codeInput.getText().toString();
					String password = passwordInput.getText().toString();

					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("kode", kode));
					params.add(new BasicNameValuePair("password", password));
					params.add(new BasicNameValuePair("email", email));


					try {

						json = jsonParser.makeHttpRequest(resetUrl, "POST", params);

						Log.d("Create Response", json.toString());

						if (json == null) {
							resultCode = "11";
							running = false;
						} else {
							resultCode = json.getString("success");
							running = false;
							Log.e("error", "nilai sukses=" + resultCode);
						}
					} catch (Exception e) {
						// "11" marks a missing or failed reply; any error in the request or
						// parsing ends up here.
						resultCode = "11";
						running = false;
					}
				} else {
					resultCode = "11";
					running = false;
				}

				//iterate counter
				publishProgress(i);
			}
			return null;

		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String s) {

			super.onPostExecute(s);

			progressDialog.dismiss();
			// Check for success tag

			if (resultCode.equals("1")) {
				Intent signUp = new Intent(getApplicationContext(), Sign.class);
				startActivity(signUp);
				finish();
			} else if(resultCode.equals("11")){
				Toast.makeText(getApplication(),"There is no network available or can't reach our services right now",Toast.LENGTH_LONG).show();
			}else {

				Toast.makeText(NotifForgot.this,
						getString(R.string.wrongToken), Toast.LENGTH_SHORT).show();

			}

		}
	}

	@Override
	protected void onDestroy() {
		Log.v("CheckNetworkStatus", "onDestory");
		super.onDestroy();

	}

}
