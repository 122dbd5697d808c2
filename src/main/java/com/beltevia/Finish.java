/*
 * Shows the waiting screen after an order is placed and runs a once-per-second countdown that
 * polls the backend until the order is taken, cancelled or ended. The Runnable mWaitingCounter
 * counts the on-screen number down, runs CheckOrderTask at 7 and ResendOrderTask at 0, and each
 * task's result either posts the tick again or opens Status_order or Ujicoba. Cancelling goes
 * through showCancelDialog, optionally showRemarkDialog, then CancelOrderTask. State is shared
 * through the "cek" SharedPreferences, whose keys cek_status, cek_finish and cek_cancel are
 * written for later screens, and through fields that the background tasks read.
 */
package com.beltevia;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Finish extends AppCompatActivity implements View.OnClickListener
{
	/**
	 * The four option buttons are bound only when showCancelDialog inflates its layout; onClick
	 * later reads their labels as the cancel remark.
	 */
	Button finishButton, cancelButton, option1Button, option2Button, option3Button, option5Button;
	EditText remarkInput;
	ImageView startImage1, startImage2, startImage3;
	/**
	 * remarkStatus is "0" at first, "1" after an empty remark was submitted (the next remark
	 * dialog then shows an error), and "2" once a non-empty remark starts the cancel.
	 */
	String orderCode, userCode, remark,remarkStatus="0";
	ProgressDialog progressDialog;
	AlertDialog dialog;
	SessionManager session;

	/**
	 * cancelResult and resendResult are reset to "404" in their task's onPreExecute and
	 * overwritten only by a parsed reply. finishFlag is read once from cek_finish in onCreate and
	 * gates the tick in onResume and onDestroy.
	 */
	String checkOrderUrl, cancelResult, resendResult,finishFlag ;
	/**
	 * Every tick of mWaitingCounter is posted through this handler, so removeCallbacks before a
	 * post drops any tick already pending instead of running two at once.
	 */
	Handler handler = new Handler();


	JsonParser jsonParser = new JsonParser();

	/**
	 * onCreate replaces these values from the base_url string resource; there resendUrl takes a
	 * different path and checkOrderUrl is first set.
	 */
	String baseUrl = "http://backend.example/";
	String cancelUrl = baseUrl + "android/cancel";
	String cekOrderUrl = baseUrl + "android/cek_order";
	String resendUrl = baseUrl + "android/kirim_ulang_order";
	String pendingState = "0";

	SharedPreferences prefs;

	/**
	 * Indexed by Calendar.MONTH, which is zero-based, so index 0 gives "Jan".
	 */
	private String[] monthNames = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov","Dec"};
	String bookingDate;
	int year;
	int month;
	/**
	 * month is one-based for the numeric date string, while monthIndex stays zero-based for
	 * monthNames.
	 */
	int monthIndex;
	int dayOfMonth;
	int hourOfDay;
	int minute;
	StringBuilder dateText;
	
	/**
	 * sendAttempt is sent as kirim_ke and rises by one each time the countdown reaches zero, so
	 * the first resend sends 2. starStep cycles 1, 2, 3 and is only logged.
	 */
	int sendAttempt = 1;
	int starStep = 1;

	/**
	 * Registered in onCreate and unregistered in onDestroy, so the two calls must stay paired.
	 */
	NetworkReceiver connectivityReceiver = new NetworkReceiver();
	
	/**
	 * Prepends pad until the string reaches length, so ("5", "0", 2) gives "05"; a value already
	 * that long comes back unchanged.
	 */
	private static String padLeft(String numValue, String pad, int length) {
		for(int i = numValue.length(); i < length; i++) {
			numValue = pad + numValue;
		}
		
		return new String(numValue);
	}
	
	/**
	 * Posts an ongoing notification with id 0, so each call replaces the last one; the cancel and
	 * "4" paths remove it. Callers commit cek_status first, so the tap intent carries the new
	 * status, and FLAG_UPDATE_CURRENT refreshes the extras of an existing pending intent.
	 */
	private void showNotification(String message) {
		long[] pattern = { 1000, 1000, 1000, 1000, 1000 };
		Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		Intent resultIntent = new Intent(this, Status_order.class);
		resultIntent.putExtra("kode_order", orderCode);
		resultIntent.putExtra("status_order", prefs.getString("cek_status", ""));
		PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		NotificationCompat.Builder notification = new NotificationCompat.Builder(this)
							.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
							.setSmallIcon(R.mipmap.ic_launcher)
							.setContentTitle("CityCab")
							.setContentText(message)
							.setColor(Color.GRAY)
							.setOngoing(true)
							.setVibrate(pattern)
							.setSound(defaultSound)
							.setContentIntent(resultPendingIntent);
		
		NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mNotifyMgr.notify(0, notification.build());
	}

	/**
	 * Calls onResume directly so that the tick, stopped by CancelOrderTask.onPreExecute, is posted
	 * again when finishFlag is "1" before the refusal alert appears.
	 */
	private void showCancelBlockedDialog() {
		Finish.this.onResume();
		AlertDialog.Builder cancelBlockedAlert = new AlertDialog.Builder(Finish.this, R.style.InvitationDialog);
		cancelBlockedAlert.setMessage("Order tidak bisa dibatalkan ketika order sedang diproses");
		cancelBlockedAlert.setCancelable(false);
		cancelBlockedAlert.setPositiveButton(getString(R.string.oke), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		cancelBlockedAlert.create().show();
	}
	/**
	 * Each run lowers the countdown TextView by one. From a display of 10 it reaches 7 three
	 * seconds later and 0 ten seconds later. At 7 and 0 it posts no further tick, and the task it
	 * starts decides whether counting resumes.
	 */
	Runnable mWaitingCounter = new Runnable() {
		@Override
		public void run() {

			TextView countdownText = (TextView) findViewById(R.id.waktu_mundur);
			countdownText.setText("" + (Integer.parseInt(countdownText.getText().toString())-1));
			Log.i("Finish", "waktu mundur : " + (Integer.parseInt(countdownText.getText().toString())-1));

			if(Integer.parseInt(countdownText.getText().toString()) <= 0) {
				sendAttempt = sendAttempt+1;
				starStep = starStep+1;
				// Keeps starStep within 1 to 3.
				if(starStep == 4) {
					starStep = 1;
				}
				// sendAttempt was raised above, so this resend reports the new attempt number.
				new ResendOrderTask().execute();
			} else if(Integer.parseInt(countdownText.getText().toString()) == 7) {

				// The tick stays stopped while the check runs; CheckOrderTask posts it again only
				// when the status matches none of its handled values.
				new CheckOrderTask().execute();

			} else {
				handler.postDelayed(mWaitingCounter, 1000);
			}

		}
	};

	/**
	 * Sets 11 and at once lowers it, so the visible count starts at 10 and the first tick follows
	 * one second later. Only ResendOrderTask calls this, after result "1" or "404".
	 */
	private void startCountdown() {

		TextView countdownText = (TextView) findViewById(R.id.waktu_mundur);
		countdownText.setText("11");
		countdownText.setText("" + (Integer.parseInt(countdownText.getText().toString())-1));
		Log.i("Finish", "waktu mundur : " + (Integer.parseInt(countdownText.getText().toString())-1));

		// After the decrement the value is 10, so the first tick is posted.
		if(Integer.parseInt(countdownText.getText().toString()) != 0) {
			handler.postDelayed(mWaitingCounter, 1000);
		}
	}
	
	/**
	 * Picks the UI locale from the "language" key of the same "cek" preferences: an empty value
	 * keeps the device default, "US" gives en_US, and any other value gives the "in" locale.
	 */
	@Override
	protected void attachBaseContext(Context newBase) {
		SharedPreferences bahasa = newBase.getSharedPreferences("cek", 0);
		String language = bahasa.getString("language", "");
		Locale locale = language.equals("") ? Locale.getDefault() : language.equals("US") ? new Locale("en", "US") : new Locale("in");

		// call to wrap with Locale
		super.attachBaseContext(com.beltevia.Pengaturan.LocaleWrapper.wrap(newBase, locale));
	}

	/**
	 * Keeps the built dialog in the field dialog, which CancelOrderTask.onPreExecute and onDestroy
	 * dismiss. Buttons c_1 to c_3 cancel at once, while c_5 asks for free text.
	 */
	public void showCancelDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.InvitationDialog);
		View customView = getLayoutInflater().inflate(R.layout.cancel_not_driver, null);

		builder.setView(customView);

		option1Button = (Button) customView.findViewById(R.id.c_1);
		option2Button = (Button) customView.findViewById(R.id.c_2);
		option3Button = (Button) customView.findViewById(R.id.c_3);
		option5Button = (Button) customView.findViewById(R.id.c_5);

		option1Button.setOnClickListener(this);
		option2Button.setOnClickListener(this);
		option3Button.setOnClickListener(this);
		option5Button.setOnClickListener(this);

		builder.setCancelable(true);
		dialog = builder.create();
		dialog.show();

	}

	/**
	 * OK with empty text sets remarkStatus to "1" and calls this method again, so a fresh dialog
	 * opens with an error on the input. Non-empty text sets "2" and starts CancelOrderTask. The
	 * negative button only closes the dialog.
	 */
	public void showRemarkDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Dialog);
		View customView = getLayoutInflater().inflate(R.layout.alert_batal, null);

		builder.setView(customView);

		remarkInput = (EditText) customView.findViewById(R.id.remark);
		if(remarkStatus.equals("1")){
			remarkInput.setError(getString(R.string.Empty));
		}

		builder.setTitle(getString(R.string.why));
		builder.setCancelable(false);

		builder.setPositiveButton(getString(R.string.oke), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				remark = remarkInput.getText().toString();
				if(remark.isEmpty()){
					remarkStatus="1";
					showRemarkDialog();
				}else{
					remarkStatus="2";
					dialog.dismiss();
					new CancelOrderTask().execute();

				}

			}
		});
		builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}

	/**
	 * Back is ignored, so this screen is left only through the finish button, a successful cancel,
	 * or a server result.
	 */
	@Override
	public void onBackPressed() {
		// do nothing
	}


	
	/**
	 * The label of the pressed option becomes the remark that CancelOrderTask sends as keterangan.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()) {

			case R.id.c_1 :
				remark = option1Button.getText().toString();
				new CancelOrderTask().execute();
				break;
			case R.id.c_2 :
				remark = option2Button.getText().toString();
				new CancelOrderTask().execute();
				break;
			case R.id.c_3 :
				remark = option3Button.getText().toString();
				new CancelOrderTask().execute();
				break;

			case R.id.c_5 :

				showRemarkDialog();
				break;

			default :
				break;
		}
	}

	String logTag = "Finish";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The URLs are built here because the tasks read these fields and getString needs the
		// attached context.
		baseUrl = getString(R.string.base_url) + "/";
		cancelUrl = baseUrl + "android/cancel";
		cekOrderUrl = baseUrl + "android/cek_order";
		resendUrl = baseUrl + "android/kirim_ulang_order3";
		checkOrderUrl = baseUrl + "android/pengecekan_order";

		super.onCreate(savedInstanceState);

		// Must come before setContentView, which both branches below call.
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

		session = new SessionManager(this);

		HashMap<String,String> login = session.getUserDetails();
		// The session value "kode" is sent as kode_user by ResendOrderTask.
		userCode = login.get("kode");
		
		//1. ambil order code pemesanan
		Bundle extras = getIntent().getExtras();
		prefs = getSharedPreferences("cek", 0);
		// The order code comes from preferences, not the intent; the extras are read only in the
		// preorder branch below.
		orderCode = prefs.getString("kode_order", "");
		finishFlag = prefs.getString("cek_finish", "");
		String preorderFlag = prefs.getString("cek_booking", "");
		
		Log.i("kode order", orderCode);
		
		Calendar calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH)+ 1;
		monthIndex = calendar.get(Calendar.MONTH);
		dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
		minute= calendar.get(Calendar.MINUTE);
		
		// Month 3 and day 5 give "<year>-03-05".
		dateText = new StringBuilder().append(year).append("-")
		.append(month).append("-").append(padLeft("" + dayOfMonth, "0", 2));	
		
		if(month < 10) {
			dateText = new StringBuilder().append(year).append("-")
			.append("0" + month).append("-").append(padLeft("" + dayOfMonth, "0", 2));
        }
		
		// Day 5 with monthIndex 2 gives "05 Mar <year>".
		bookingDate = padLeft("" + dayOfMonth, "0", 2) + " " + monthNames[monthIndex] + " " + year;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("tanggalBook", bookingDate);
		editor.putString("a_date", String.valueOf(dateText));
		editor.putString("jamBook", "1");
		editor.commit();
		
		// A non-empty cek_booking switches to the alert_finish layout, which shows pickup and dest
		// from the extras, so the starting intent must carry extras there.
		if(preorderFlag.equals("")) { //preorder flag kosong berarti bukan preorder
			setContentView(R.layout.activity_finish);
			TextView waitingTxt = (TextView) findViewById(R.id.finding);
			//tampilkan animasi loading mencari taksi
			((WebView)findViewById(R.id.webView)).setBackgroundColor(Color.TRANSPARENT);
			WebView webview = (WebView)findViewById(R.id.webView);
			webview.getSettings().setJavaScriptEnabled(true);
	    	webview.loadUrl("file:///android_asset/gif.html");

	    	// cek_cancel is set to "1" by the "4" branches of both polling tasks and removed by a
	    	// successful cancel; when set, the waiting text becomes the gantiDriver string.
	    	if(prefs.getString("cek_cancel", "").equals("1")) {
	    		waitingTxt.setText(getString(R.string.gantiDriver));
	    	}
		} else {
			setContentView(R.layout.alert_finish);
			
			String pickup = extras.getString("pickup");
			String destination = extras.getString("dest");
			TextView see = (TextView) findViewById(R.id.see);
			TextView text = (TextView) findViewById(R.id.pick);
			TextView text2 = (TextView) findViewById(R.id.dest);
			
			see.setText(getString(R.string.panggil) + "\n" + preorderFlag);
		    text.setText(pickup);
			text2.setText(destination);
		}

		//Register BroadcastReceiver to track connection changes.
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(connectivityReceiver, filter);
		
		startImage1 = (ImageView)findViewById(R.id.start1);
		startImage2 = (ImageView)findViewById(R.id.start2);
		startImage3 = (ImageView)findViewById(R.id.start3);


		// Stops the tick, clears the trip keys in preferences and returns to Ujicoba.
		finishButton = (Button) findViewById(R.id.finish);
		finishButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.removeCallbacks(mWaitingCounter);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("int", "0");
				editor.putString("tujuan", "");
				editor.putString("ini", "0");
				editor.putString("awal","");
				editor.putString("instruksi","");
				editor.commit();
				Intent back = new Intent(getApplicationContext(), Ujicoba.class);
				startActivity(back);
				finish();
			}
		});
		cancelButton = (Button) findViewById(R.id.cancel);

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showCancelDialog();
			}
		});

		if(remarkStatus.equals("2")){
			new CancelOrderTask().execute();
		}
	}
	
	/**
	 * Posts kode_order and keterangan. Reply "1" clears trip state and the notification and
	 * leaves, "2" means the server refuses the cancel, and anything else shows a network toast and
	 * restarts the tick through onResume.
	 */
	class CancelOrderTask extends AsyncTask<String, String, String> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.dismiss();
			// Presetting "404" makes a missing reply or a parse error end in the network-error
			// branch.
			cancelResult = "404";

			// Stops the countdown so that no resend or check starts while the cancel is in flight.
			handler.removeCallbacks(mWaitingCounter);
			
			// ShowDialog
			progressDialog = new ProgressDialog(Finish.this);
			progressDialog.setMessage(getString(R.string.tunggu));
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
			progressDialog.show();
			}

		@Override
		protected String doInBackground(String... params) {
			// Preparing post params
			List<NameValuePair> postParams = new ArrayList<NameValuePair>();
			postParams.add(new BasicNameValuePair("kode_order", orderCode));
			postParams.add(new BasicNameValuePair("keterangan", remark));

			try {
				JSONObject json = jsonParser.makeHttpRequest(cancelUrl, "POST", postParams);
				Log.i(logTag, "respone cancel " + json);
				if (json != null) {
					// A reply without "success" throws JSONException, which sets the result back
					// to "404".
					cancelResult = json.getString("success");
				}
			} catch (JSONException e) {
				cancelResult = "404";
				e.printStackTrace();
			}
			
			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog **
		 */
		protected void  onPostExecute(String result) {
			super.onPostExecute(result);
			if (cancelResult.equals("1")){

				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("int", "0");
				editor.putString("tujuan", "");
				editor.putString("ini", "0");
				editor.putString("awal", "");
				editor.putString("cekpickup", "0");
				editor.putString("instruksi","");
				editor.putString("cek_finish", "0");
				editor.remove("cek_cancel");
				editor.commit();
				Toast.makeText(getApplicationContext(), getString(R.string.canceled),Toast.LENGTH_LONG).show();

				NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				//cancel notification in status bar id = 0
				mNotificationManager.cancel(0);


				Intent back = new Intent(getApplicationContext(), Ujicoba.class);
				startActivity(back);
				finish();
			} else if(cancelResult.equals("2")) {
				// tidak bisa cancel
				showCancelBlockedDialog();
			} else {
				onResume();
				Toast.makeText(getApplicationContext(),
						"There is no network available or can't reach our services right now", Toast.LENGTH_LONG).show();
			}
			// Runs in every branch, including after finish() in the success branch.
			progressDialog.dismiss();
		}
	}

	/**
	 * Posts the order, user and attempt number again when the countdown reaches zero; the reply
	 * chooses among the branches listed in onPostExecute.
	 */
	class ResendOrderTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			resendResult = "404";
		}

		@Override
		protected String doInBackground(String... params) {
			// Preparing post params
			List<NameValuePair> postParams = new ArrayList<NameValuePair>();
			postParams.add(new BasicNameValuePair("kode_order", orderCode));
			postParams.add(new BasicNameValuePair("kode_user", userCode));
			postParams.add(new BasicNameValuePair("kirim_ke", String.valueOf(sendAttempt)));

			try {
				// A parse failure leaves resendResult at "404", so the countdown restarts after a
				// toast.
				JSONObject json = jsonParser.makeHttpRequest(resendUrl, "POST", postParams);
				Log.i(logTag, "post kirim ulang " + postParams);
				Log.i(logTag, "kirim ulang tahap ke " + sendAttempt + " : " + json);
				Log.i(logTag, "bintang ke " + starStep);
				if (json != null) {
					//respon dari API
					resendResult = json.getString("success");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		protected void  onPostExecute(String result) {
			super.onPostExecute(result);
			// Every branch that writes commits before reading cek_status back for the intent
			// extra.
			SharedPreferences.Editor editor = prefs.edit();

			// "1" restarts the countdown, and so does "404" (no reply) after a toast, so the order is
			// sent again at the next zero. Results 2, 11, 5 and 6 open Status_order without
			// finishing this activity. "4" returns to Ujicoba. Any other result leaves no tick
			// scheduled, so the countdown stops.
			if (resendResult.equals("1")){
				//sukses
				//ulangi menghitung kembali
				handler.removeCallbacks(mWaitingCounter);
				startCountdown();
				
			} else if (resendResult.equals("2")) {
				// sudah di take
				//redirect ke status_order (take)
				editor.putString("cek_status", "order_ambil");
				editor.putString("cek_finish", "2");
				editor.commit();

				showNotification("Order telah diambil, driver sedang dalam perjalanan");
				
				Intent back = new Intent(getApplicationContext(), Status_order.class);
				back.putExtra("kode_order", orderCode);
				back.putExtra("status_order", prefs.getString("cek_status", ""));
				startActivity(back);
			} else if (resendResult.equals("11")) {
				// sudah terjemput atau telah di start

				editor.putString("cek_status", "pickup_finish");
				editor.putString("cek_finish", "2");
				editor.commit();

				showNotification("Penumpang telah terjemput");
				
				Intent back = new Intent(getApplicationContext(), Status_order.class);
				back.putExtra("kode_order", orderCode);
				back.putExtra("status_order", prefs.getString("cek_status", ""));
				startActivity(back);
			} else if (resendResult.equals("5")) {
				// sudah bayar
				// redirect ke status_order (bayar)

				editor.putString("cek_status", "order_payment");
				editor.putString("cek_finish", "2");
				editor.commit();

				showNotification("Pembayaran telah dilakukan silakan memberi rating untuk driver");
				
				Intent back = new Intent(getApplicationContext(), Status_order.class);
				back.putExtra("kode_order", orderCode);
				back.putExtra("status_order", prefs.getString("cek_status", ""));
				startActivity(back);
			} else if (resendResult.equals("6")) {
				// sudah bayar
				// redirect ke status_order (bayar)

				editor.putString("cek_status", "order_payment");
				editor.putString("cek_finish", "2");
				editor.commit();

				showNotification("Pembayaran telah dilakukan silakan memberi rating untuk driver");
				
				Intent back = new Intent(getApplicationContext(), Status_order.class);
				back.putExtra("kode_order", orderCode);
				back.putExtra("status_order", prefs.getString("cek_status", ""));
				startActivity(back);
			} else if (resendResult.equals("4")) {

				NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				//cancel notifications in status bar id = 0 and id = 1
				mNotificationManager.cancel(0);
				mNotificationManager.cancel(1);

				editor.remove("cek_booking");
				editor.putString("cek_finish", "0");
				editor.remove("cek_status");
				editor.putString("cek_cancel", "1");
				editor.commit();

				Intent back = new Intent(getApplicationContext(), Ujicoba.class);
				startActivity(back);
				finish();
			} else if (resendResult.equals("404")) {
				Toast.makeText(getApplicationContext(),
						"There is no network available or can't reach our services right now", Toast.LENGTH_LONG).show();
				handler.removeCallbacks(mWaitingCounter);
				startCountdown();
			}
		}
	}

	/**
	 * Returns the reply's status_order value, or "404" when there is no reply or the key is
	 * missing.
	 */
	class CheckOrderTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {

			handler.removeCallbacks(mWaitingCounter);

			String check = "404";
			// Preparing post params
			List<NameValuePair> postParams = new ArrayList<NameValuePair>();
			postParams.add(new BasicNameValuePair("kode_order", orderCode));
			Log.i(logTag, "params pengecekan order " + postParams);
			try {
				JSONObject json = jsonParser.makeHttpRequest(checkOrderUrl, "POST", postParams);
				Log.i(logTag, "respone pengecekan json " + json);
				if (json != null) {
					//respon dari API
					check = json.getString("status_order");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return check;
		}

		protected void  onPostExecute(String orderStatus) {
			super.onPostExecute(orderStatus);

			SharedPreferences.Editor editor = prefs.edit();
			// Unlike ResendOrderTask, these branches leave cek_finish untouched, and none of the
			// handled branches posts a tick.
			if (orderStatus.equals("1")){
				//driver datang
				editor.putString("cek_status", "pickup_finish");
				editor.commit();

				showNotification("Penumpang telah terjemput.");

				Intent back = new Intent(getApplicationContext(), Status_order.class);
				back.putExtra("kode_order", orderCode);
				back.putExtra("status_order", prefs.getString("cek_status", ""));
				startActivity(back);
			} else if (orderStatus.equals("2")) {
				// sudah di take
				//redirect ke status_order (take)
				editor.putString("cek_status", "order_ambil");
				editor.commit();

				showNotification("Order telah diambil, driver sedang dalam perjalanan");
				
				Intent back = new Intent(getApplicationContext(), Status_order.class);
				back.putExtra("kode_order", orderCode);
				back.putExtra("status_order", prefs.getString("cek_status", ""));
				startActivity(back);
			} else if (orderStatus.equals("5")) {
				// sudah bayar
				// redirect ke status_order (bayar)
				editor.putString("cek_status", "order_payment");
				editor.commit();

				showNotification("Pembayaran telah dilakukan silakan memberi rating untuk driver");
				Intent back = new Intent(getApplicationContext(), Status_order.class);
				back.putExtra("kode_order", orderCode);
				back.putExtra("status_order", prefs.getString("cek_status", ""));
				startActivity(back);
			} else if (orderStatus.equals("6")) {
				// sudah bayar
				// redirect ke status_order (bayar)
				editor.putString("cek_status", "order_payment");
				editor.commit();

				showNotification("Pembayaran telah dilakukan silakan memberi rating untuk driver");

				Intent back = new Intent(getApplicationContext(), Status_order.class);
				back.putExtra("kode_order", orderCode);
				back.putExtra("status_order", prefs.getString("cek_status", ""));
				startActivity(back);
			} else if (orderStatus.equals("4")) {

				// Removes both notification ids and the booking keys before returning to Ujicoba.
				NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				//cancel notifications in status bar id = 0 and id = 1
				mNotificationManager.cancel(0);
				mNotificationManager.cancel(1);
				editor.remove("cek_booking");
				editor.putString("cek_finish", "0");
				editor.remove("cek_status");
				editor.putString("cek_cancel", "1");
				editor.commit();


				Intent back = new Intent(getApplicationContext(), Ujicoba.class);
				startActivity(back);
				finish();

			} else {
				// onResume may have posted a tick while the check was running.
				handler.removeCallbacks(mWaitingCounter);
				handler.postDelayed(mWaitingCounter, 1000);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.i(logTag, "OnStart .....");
	}

	/**
	 * The tick is posted here only when cek_finish was "1" at creation. Every other post comes
	 * from the tick itself or from tasks it started, so without that flag the countdown never
	 * runs. Returning from Status_order resumes counting from the number still shown.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(finishFlag.equals("1")) {
			handler.removeCallbacks(mWaitingCounter);
			handler.postDelayed(mWaitingCounter, 1000);
		}
		Log.i(logTag, "On Resume .....");
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i(logTag, "On Restart .....");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.i(logTag, "On Pause .....");

	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Log.i(logTag, "On Stop .....");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(logTag, "On Destroy .....");
		// The receiver and the dialog are released here so that neither outlives the activity's
		// window.
		unregisterReceiver(connectivityReceiver);
		if(dialog != null) {
			if(dialog.isShowing())
				dialog.dismiss();
		}
		// Drops any pending tick so it cannot run after the activity is gone.
		if(finishFlag.equals("1")) {
			handler.removeCallbacks(mWaitingCounter);
		}
	}
}
