/*
 * Verification-code screen shown after sign-in. onCreate reads the phone, email and country from
 * the launching intent, takes the Firebase token and device id, registers a network receiver and
 * builds today's date strings. The verify button runs VerifyCodeTask, which posts the code to the
 * login endpoint, saves the returned user to the session and preferences, and then chains into
 * PromoCheckTask, which chooses the next screen. The "didn't get a code" link opens a resend
 * dialog that can send a new code by SMS or email through SendTokenTask, or hand off to
 * Edit_phone. The tasks pass their outcome through the shared result field, not through return
 * values.
 */
package com.beltevia;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beltevia.Pengaturan.LocaleWrapper;
import com.google.firebase.iid.FirebaseInstanceId;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Notif extends android.support.v7.app.AppCompatActivity {

	// Progress Dialog
	ProgressDialog progressDialog;

	EditText codeInput;
	TextView dontCodeLink;
	AlertDialog resendDialog;

	// JSON parser class
	JsonParser jsonParser = new JsonParser();

	// JSON FLAGS
	String result;
	/**
	 * The rows of the resend dialog; they are looked up again each time showResendDialog builds a
	 * new dialog.
	 */
	LinearLayout emailOption, phoneOption, cancelOption, smsOption;

	SessionManager session;

	// Calendar
	int year, month, dayOfMonth, hourOfDay, minute;
	private String[] monthNames = { "Jan", "Feb", "Mar", "Apr", "May", "Jun",
			"Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };
	int monthIndex;

	StringBuilder todayDate;
	/**
	 * Filled from the intent extras in onCreate and from the server reply in VerifyCodeTask, then
	 * written to the preferences once verification succeeds.
	 */
	String bookingDate,email,userId,userCode,gender,phone,facebookId,countryIso,verifyVia;
	Button verifyButton;
	SharedPreferences prefs;

	String fcmToken,deviceImei;
	TelephonyManager telephonyManager;

	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
	 */
	NetworkReceiver networkReceiver = new NetworkReceiver();

	/**
	 * These initial values are overwritten in onCreate from R.string.base_url before any task
	 * builds a request.
	 */
	String baseUrl ="http://backend.example/";
	String loginCodeUrl =baseUrl+"android/loginKode";
	String verifyUrl =baseUrl+"android/verify";
	String promoUrl =baseUrl+"android/promo3";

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

	/**
	 * Back is swallowed, so the screen can only be left through the back icon (to Home), a
	 * successful verification, or the edit-phone option.
	 */
	@Override
	public void onBackPressed() {

	}

	/**
	 * Prepends padStr once for each character s is short of n, so padLeft("7", "0", 2) gives "07",
	 * while "12" or any longer string comes back unchanged.
	 */
	private static String padLeft(String s, String padStr, int n) {
		int len = s.length();
		for (int k = len; k < n; k++) {
			s = padStr + s;
		}
		return new String(s);
	}

	/**
	 * Builds a non-cancelable dialog and keeps it in resendDialog so the cancel row and
	 * SendTokenTask's success path can close it.
	 */
	public void showResendDialog(){
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.DialogTheme);
		LayoutInflater inflater = getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.resend, null);
		dialogBuilder.setView(dialogView);

		smsOption		= (LinearLayout) dialogView.findViewById(R.id.send);
		emailOption		= (LinearLayout) dialogView.findViewById(R.id.sendToEmail);
		phoneOption		= (LinearLayout) dialogView.findViewById(R.id.e_phone);
		cancelOption	= (LinearLayout) dialogView.findViewById(R.id.cancel);


		cancelOption.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				resendDialog.cancel();
			}
		});

		smsOption.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// verifyVia is a field because SendTokenTask reads it on its background thread, so
				// it has to be set before execute.
				verifyVia="sms";

				new SendTokenTask().execute();
			}
		});

		emailOption.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// The email route first asks the user to confirm the address; only the OK button
				// sets the channel and sends the code.
				AlertDialog.Builder emailKonfir = new AlertDialog.Builder(Notif.this);
				emailKonfir
						.setMessage("we will send token to "+email);
				emailKonfir.setCancelable(false);
				emailKonfir
						.setPositiveButton(getString(R.string.oke),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {

										dialog.dismiss();
										verifyVia="email";

										new SendTokenTask().execute();

									}
								});

				emailKonfir
						.setNegativeButton(getString(R.string.Cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {

										dialog.dismiss();

									}
								});
				emailKonfir.show();

			}
		});

		// Hands the current email, phone and country code to Edit_phone and closes this screen.
		phoneOption.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getApplicationContext(),
						Edit_phone.class);
				Bundle b = new Bundle();

				b.putString("parse_email", email);
				b.putString("parse_phone",phone);
				b.putString("iso", countryIso);

				intent.putExtras(b);
				startActivity(intent);
				finish();
			}
		});


		dialogBuilder.setCancelable(false);
		resendDialog = dialogBuilder.create();
		resendDialog.show();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Load main urls
		baseUrl		= getString(R.string.base_url)+"/";
		loginCodeUrl= baseUrl+"android/loginKode";
		verifyUrl	= baseUrl+"android/verify";
		promoUrl	= baseUrl+"android/promo3";

		super.onCreate(savedInstanceState);

		// request a window feature
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_notif);

		prefs = getSharedPreferences("cek",
				Context.MODE_PRIVATE);

		// Captured once and sent with every VerifyCodeTask request.
		fcmToken 		 = FirebaseInstanceId.getInstance().getToken();

		telephonyManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);

		deviceImei		 = telephonyManager.getDeviceId();

		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

		registerReceiver(networkReceiver, filter);

		Bundle extras = getIntent().getExtras();

		phone 		= extras.getString("parse_phone");

	    email 		= extras.getString("parse_email");

		countryIso 	= extras.getString("iso");

		facebookId 	= extras.getString("fb");

		codeInput		= (EditText) findViewById(R.id.kode);
		dontCodeLink 	= (TextView) findViewById(R.id.dontCode);
		// Session Manager
		session = new SessionManager(getApplicationContext());

		verifyButton    = (Button)findViewById(R.id.verify);

		verifyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Both the phone from the extras and the entered code must be non-blank after
				// trimming; otherwise only a toast is shown.
				if (phone.trim().length() > 0
						&& codeInput.getText().toString().trim().length() > 0) {
					new VerifyCodeTask().execute();

				} else {
					// Prompt user to enter credentials
					Toast.makeText(getApplicationContext(), getString(R.string.tokenEmpty)+"!!!",
							Toast.LENGTH_LONG).show();
				}

			}
		});

		ImageView btKembali = (ImageView) findViewById(R.id.back);

		btKembali.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent ride = new Intent(getApplicationContext(),
						Home.class);
				startActivity(ride);
				finish();

			}
		});

		dontCodeLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showResendDialog();
			}
		});

		// Get date today
		Calendar c = Calendar.getInstance();

		year 		= c.get(Calendar.YEAR);
		// month is 1-based for the date string, and monthIndex stays 0-based to index monthNames.
		month 		= c.get(Calendar.MONTH)+1;
		monthIndex 	= c.get(Calendar.MONTH);
		dayOfMonth 	= c.get(Calendar.DAY_OF_MONTH);
		hourOfDay 	= c.get(Calendar.HOUR_OF_DAY);
		minute 		= c.get(Calendar.MINUTE);

		todayDate  = new StringBuilder().append(year).append("-").append(month)
				.append("-").append(padLeft(""+dayOfMonth, "0", 2));

		// Rebuilds the string with a leading zero for single-digit months. Example: Calendar.MONTH
		// 2 and day 7 give "<year>-03-07".
		if(month < 10){

			todayDate  = new StringBuilder().append(year).append("-").append("0"+month)
					.append("-").append(padLeft(""+dayOfMonth, "0", 2));

		}

		// Display form with a padded day; the same example gives "07 Mar <year>".
		bookingDate =  padLeft(""+dayOfMonth, "0", 2) + " " + monthNames[monthIndex] + " " + year;

	}


	class SendTokenTask extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// "404" stands for "no reply". It stays unless a JSON object arrives, and
			// onPostExecute treats anything other than "1" as a failure.
			result = "404";

			progressDialog = new ProgressDialog(Notif.this);
			progressDialog.setMessage(getString(R.string.tunggu)+"...");
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
			progressDialog.show();

		}

		/**
		 * Generates a token and asks the server to send it
		 * */
		protected String doInBackground(String... args) {

			// nextInt(10000) gives 0..9999, so the code is 1..10000, sent as plain digits with no
			// padding.
			int randNum 	= new SecureRandom().nextInt(10000) + 1;

			String nilaiKode = String.valueOf(randNum);

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("email",email));
			params.add(new BasicNameValuePair("kode",nilaiKode));
			params.add(new BasicNameValuePair("via",verifyVia));

			JSONObject json;
			try {
				// The server is given the email, the generated code and the channel ("sms" or
				// "email"), and is expected to deliver the code.
				json = jsonParser.makeHttpRequest(verifyUrl,"POST",params);

				if (json != null) {

					result = json.getString("success");

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The outcome travels through the result field, not through this return value.
			return null;

		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String s) {

			super.onPostExecute(s);

			// Check for success tag
			if (result.equals("1")) {

				Snackbar snackbar = Snackbar
						.make(findViewById(R.id.snack),
								getString(R.string.sendToken), Snackbar.LENGTH_LONG);
				snackbar.setActionTextColor(Color.RED);

				View sbView = snackbar.getView();
				sbView.setBackgroundColor(Color.BLACK);
				TextView textView = (TextView) sbView
						.findViewById(R.id.snackbar_text);
				textView.setTextColor(Color.WHITE);

				progressDialog.dismiss();
				resendDialog.cancel();

				snackbar.show();

			} else {
				progressDialog.dismiss();
			}

		}
	}

	public class VerifyCodeTask extends AsyncTask<String, String, String> {

		JSONArray dataArray 		= null;

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Reset for each run; it is still "404" in onPostExecute when no JSON object was
			// parsed, which is reported as a network problem.
			result = "404";
			String processing = getString(R.string.Processing);
			progressDialog = new ProgressDialog(Notif.this);
			progressDialog.setMessage(processing+"....");
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(true);
			progressDialog.show();
		}

		/**
		 * Verifies the entered code and stores the returned user data
		 * */
		protected String doInBackground(String... args) {

			// The EditText is read from the background thread, so the value sent is whatever the
			// field holds when the task runs.
			String kontak 	    = phone.trim();
			String kode 		= codeInput.getText().toString().trim();
			String trimmedEmail = email.trim();


			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("kontak",kontak));
			params.add(new BasicNameValuePair("kode",kode));
			params.add(new BasicNameValuePair("email",trimmedEmail));
			params.add(new BasicNameValuePair("token",fcmToken));
			params.add(new BasicNameValuePair("imei",deviceImei));
			params.add(new BasicNameValuePair("app","user"));



			// getting JSON string from URL
			JSONObject json;
			try {
				json = jsonParser.makeHttpRequest(loginCodeUrl, "POST", params);
				Log.i("Notif","json : "+json);
				if (json != null) {

					// result is set before the data array is read, so an exception further down
					// keeps whatever success value was already stored here.
					result = json.getString("success");
					dataArray = json.getJSONArray("data");

					Log.i("Notif","success " + json.getString("success"));

					if (json.getString("success").equals("1")) {

						JSONArray users = json.getJSONArray("data");

						// looping through the returned users
						for (int i = 0; i < users.length(); i++) {
							JSONObject c = users.getJSONObject(i);

							String userName 	= c.getString("nama").trim();
							// This local shadows the email field, so the field keeps the value
							// from the intent.
							String email 		= c.getString("email").trim();
							userCode 			= c.getString("kode").trim();
							String msisdn 		= c.getString("kontak").trim();
							String image 		= c.getString("image").trim();
							gender 				= c.getString("jk").trim();
							userId 				= c.getString("id_user").trim();

							// add value to session
							session.saveSession(msisdn,
												userName,
												email,
												userCode,
												image
												);
							session.savePhoneCode("0");

						}

					} else {
						Log.e("erro", "tidak bisa ambil data 0");
					}
				}
			} catch (Exception e) {
				Log.e("erro", "tidak bisa ambil data 1 :" + e);
			}

			return null;

		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String s) {

			super.onPostExecute(s);
			progressDialog.dismiss();

			if (result.equals("1")) {
				// Save to local phone
				SharedPreferences.Editor edit = prefs.edit();
				// Resets the stored booking state and records the verified user's code, id and
				// gender, plus the date strings built in onCreate, before moving on.
				edit.putString("int","0");
				edit.putString("tujuan", "");
				edit.putString("ini", "0");
				edit.putString("awal", "");
				edit.putString("cekpickup","0");
				edit.putString("tanggalBook", bookingDate);
				edit.putString("a_date", String.valueOf(todayDate));
				edit.putString("jamBook", "1");
				edit.putString("jk", gender);
				edit.putString("kodeUser", userCode);
				edit.putString("id_user",userId);
				edit.putString("id_pembayaran_doku","0");
				edit.putString("cek_doku","1");
				edit.commit();

				// The next screen is chosen by PromoCheckTask; this activity finishes only once
				// that task completes.
				new PromoCheckTask().execute(new String[0]);

			} else if (result.equals("404")) {
				Toast.makeText(getApplicationContext(), "There is no network available or can't reach our services right now", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(getApplicationContext(),
						getString(R.string.wrongToken), Toast.LENGTH_LONG).show();

			}
		}
	}

	/**
	 * A raw AsyncTask. The Object overrides at the end forward to the typed doInBackground and to
	 * showPromoResult, which hold the actual logic.
	 */
	class PromoCheckTask extends AsyncTask {

		String promoExist = "404";

		/**
		 * Checks whether a promotion is available
		 * */
		protected String doInBackground(String... args) {

			// Reset for each run, so "404" remains whenever the promo URL returns no JSON.
			promoExist = "404";

			try {

				JSONObject json = jsonParser.getJsonFromUrl(promoUrl);
				if (json != null) {

					promoExist = json.getString("success");

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void showPromoResult(String s) {

			super.onPostExecute(s);

			// Dismisses the dialog left by VerifyCodeTask, which shares the same progressDialog
			// field.
			progressDialog.dismiss();

			// Check for success tag
			if (promoExist.equals("1")) {

				Intent lagi = new Intent(getApplicationContext(), Promosi.class);
				lagi.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(lagi);
				finish();
			} else if(promoExist.equals("404")){
				Toast.makeText(getApplication(),"There is no network available or can't reach our services right now",Toast.LENGTH_LONG).show();
				finish();
			} else {

				Intent lagi = new Intent(getApplicationContext(), Ujicoba.class);
				lagi.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(lagi);
				finish();

			}

		}

		@Override
		protected Object doInBackground(Object[] params) {
			// The cast holds because the task is started with execute(new String[0]), so params is
			// that String array.
			return this.doInBackground((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			// The typed doInBackground always returns null, so the value passed here is unused;
			// showPromoResult routes on promoExist instead.
			this.showPromoResult((String) result);
		}

	}

	@Override
	protected void onDestroy() {
		Log.v("CheckNetworkStatus", "onDestory");
		super.onDestroy();
		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(networkReceiver);

	}

}
