/*
 * Start screen offering sign-in and registration, each opening its screen and finishing this one.
 * onCreate builds the promo URL from the base_url resource, sends a non-fatal crash report and
 * registers a network receiver, which onDestroy unregisters. It reads the stored launch counter
 * and requests READ_PHONE_STATE. A denial triggers one more request, and the permissionRequested
 * flag stops further asking. Back sends the user to the home screen without finishing this
 * activity.
 */
package com.beltevia;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.google.firebase.crash.FirebaseCrash;

import java.util.Locale;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

	Button signButton, registerButton;
	SharedPreferences prefs;
	String tag = "MainActivity", testUrl = "http://api.example/android/ujicoba", baseUrl, promoUrl;
	long launchCounter;
	JsonParser jsonParser = new JsonParser();
	private boolean permissionRequested=false;
	static final Integer phoneStateRequest = 1;
	static final Integer storageRequest = 7;
	static final Integer cameraRequest = 4;
	static final Integer locationRequest = 6;
	private NetworkReceiver networkReceiver;

	/**
	 * Runs before onCreate. An empty "language" keeps the device locale, "US" gives en_US, and any
	 * other stored value gives "in".
	 */
	@Override
	protected void attachBaseContext(Context base) {
		// we set language for this activity
		SharedPreferences shared = base.getSharedPreferences("cek", base.MODE_PRIVATE);
		String lang = shared.getString("language","");
		Locale locale;
		if (lang.equals("")) {

			locale = Locale.getDefault();
		}
		else if(lang.equals("US")){

			locale = new Locale("en", "US");
		}
		else{

			locale = new Locale("in");
		}
		super.attachBaseContext(com.beltevia.Pengaturan.LocaleWrapper.wrap(base, locale));
	}

	@Override
	public void onBackPressed() {
		Log.i("HA", "Finishing");
		// Starts the launcher, so this activity is moved behind it rather than destroyed.
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_HOME);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
	}

	@Override
	public void onClick(View v) {

		switch(v.getId()) {
			case R.id.sign:
				Intent signactivity = new Intent(getApplicationContext(), Sign.class);
				startActivity(signactivity);
				finish();
				break;
			case R.id.register:
				// Any exception from starting the register screen is ignored, and this screen
				// stays open.
				try{
					Intent registerIntent = new Intent(getApplicationContext(), Daftar.class);
					startActivity(registerIntent);
					finish();
				}catch (Exception e){

				}
				break;
		}
	}
	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy(){
		Log.v("CheckNetworkStatus", "onDestory");
		super.onDestroy();
		unregisterReceiver(networkReceiver);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//alamat web service disini
		baseUrl = getString(R.string.base_url)+ "/";
		promoUrl = baseUrl + "android/promo3";

		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		// Reports a non-fatal exception each time this screen is created.
		FirebaseCrash.report(new Exception("Ini di Menu Home"));

		IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		networkReceiver = new NetworkReceiver();
		registerReceiver(networkReceiver, intentFilter);

		//inisialisasi tombol untuk signin sama register
		signButton = (Button) findViewById(R.id.sign);
		registerButton = (Button) findViewById(R.id.register);
		signButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);

		// INISIALISASI SharedPreferences
		prefs = getSharedPreferences("cek", MODE_PRIVATE);
		// launchCounter is 0 when no count has been stored yet.
		launchCounter = prefs.getLong("counter", 0);

		requestPermission(Manifest.permission.READ_PHONE_STATE, phoneStateRequest);
	}

	/**
	 * Requests the permission whenever it is not yet granted, whether or not a rationale is due.
	 * Nothing happens when it is already granted.
	 */
	private void requestPermission(String permission,Integer requestCode){
		int permissionCheck = ContextCompat.checkSelfPermission(this, permission);
		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
			//permission is not authorized

			if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
				ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
			}
			else {
				ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
			}
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
		super.onRequestPermissionsResult(requestCode,permissions,grantResults);
		// an interrupted request delivers empty arrays
		if (permissions.length > 0) {
			// Checks the current grant state rather than grantResults. permissionRequested limits
			// the retry to one per activity instance.
			int permissionCheck = ActivityCompat.checkSelfPermission(this, permissions[0]);
			if (permissionCheck != PackageManager.PERMISSION_GRANTED && !permissionRequested) {
				permissionRequested = true;
				requestPermission(Manifest.permission.READ_PHONE_STATE, phoneStateRequest);

			}
		}
	}

	public void onResume() {
		super.onResume();
	}


}
