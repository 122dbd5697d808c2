/*
 * Shows a help and contact screen and sends user feedback to a server. onCreate reads the
 * signed-in user's details from SessionManager, wires the click listeners and starts
 * ContactLoader. ContactLoader fetches contact data from contactUrl in the background, stores it
 * in fields and then builds an eight-row list whose taps go to openContact. Typing enables the
 * submit button; submitting asks for confirmation, then FeedbackSender posts the user details and
 * message to feedbackUrl and shows a thanks dialog when the server reports success. The background
 * tasks write fields that the click handlers later read, so the social-link actions only work once
 * a contact load has succeeded.
 */
package com.beltevia;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.beltevia.menu.ContactAdapter;
import com.beltevia.menu.MenuItem2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Bantuan extends AppCompatActivity implements View.OnClickListener {
	/**
	 * These initial values are replaced in onCreate by URLs built from the base_url string
	 * resource, before either task can run.
	 */
	String baseUrl = "http://service.example/";
	String feedbackUrl = baseUrl + "android/feedback";
	String contactUrl = baseUrl + "android/contact";
	ImageView backImage;
	SessionManager session;
	ImageButton telpButton, hpButton, hp2Button;
	TextView webText, twitterText, fbText, phoneText1, phoneText2, phoneText3;
	ImageView lineImage, fbImage, twitterImage, webImage;
	Button submitButton;
	ListView listView;
	String userCode, userName, userEmail, userPhone, userImage, feedbackText;
	/**
	 * Each of these is assigned only by ContactLoader when the response's success value is "1",
	 * and stays null until then.
	 */
	String phone1, mobile1, mobile2, website, lineName, lineWebLink, lineAppLink, fbName, fbWebLink, fbAppLink,
			twitterName, twitterWebLink, twitterAppLink, instagramName, instagramWebLink, instagramAppLink;
	/**
	 * Holds the adapter from the most recent successful contact load; being static, it is shared
	 * by every instance of this activity.
	 */
	private static ContactAdapter adapter;
	EditText feedbackInput;
	/**
	 * Both background tasks use this single parser to make their HTTP requests.
	 */
	JsonParser api;

	/**
	 * getPackageInfo throws when the Facebook app is not installed, and the catch then falls back
	 * to the web link; both links come from the contact response.
	 */
	public Intent facebookIntent(Context context) {
		Intent feeds;
		try {
			context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
			feeds = new Intent(Intent.ACTION_VIEW, Uri.parse(fbAppLink));
		} catch (Exception e) {
			Uri uri = Uri.parse(fbWebLink);
			feeds = new Intent(Intent.ACTION_VIEW, uri);
		}
		return feeds;
	}

	/**
	 * Same app-or-web choice as facebookIntent, using the installed state of the Twitter app.
	 */
	public Intent twitterIntent(Context context) {
		Intent feeds;
		try {
			context.getPackageManager().getPackageInfo("com.twitter.android", 0);
			feeds = new Intent(Intent.ACTION_VIEW, Uri.parse(twitterAppLink));
		} catch (Exception e) {
			feeds = new Intent(Intent.ACTION_VIEW, Uri.parse(twitterWebLink));
		}
		return feeds;
	}

	/**
	 * Back does not pop the stack; it opens Ujicoba and finishes this activity, matching the back
	 * image in the header.
	 */
	@Override
	public void onBackPressed() {
		Intent i = new Intent(getApplicationContext(), Ujicoba.class);
		startActivity(i);
		finish();
	}

	/**
	 * The message typed at submit time is already in feedbackText, so OK only has to start
	 * FeedbackSender; Cancel keeps the typed text.
	 */
	public void showConfirmDialog() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.InvitationDialog);
		dialogBuilder.setTitle(getString(R.string.konfir));
		dialogBuilder.setMessage(getString(R.string.konfir_info) + "?");
		dialogBuilder.setCancelable(true);
		dialogBuilder.setPositiveButton(getString(R.string.oke), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				new FeedbackSender().execute();
			}
		});
		dialogBuilder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog show = dialogBuilder.create();
		show.show();
	}

	/**
	 * Because the dialog is not cancelable, only OK closes it; clearing the input fires the text
	 * watcher, which disables submit again.
	 */
	public void showThanksDialog() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.InvitationDialog);
		dialogBuilder.setTitle(getString(R.string.thanks1));
		dialogBuilder.setMessage(getString(R.string.contactInfo2));
		dialogBuilder.setCancelable(false);
		dialogBuilder.setPositiveButton(getString(R.string.oke), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				feedbackInput.setText("");
				dialog.dismiss();
			}
		});
		AlertDialog show = dialogBuilder.create();
		show.show();
	}

	/**
	 * Each text label and its matching icon do the same thing. ACTION_DIAL only opens the dialer
	 * with the number filled in. The Facebook and Twitter branches also require a loaded app link;
	 * when it is null, no later branch matches that id, so the click does nothing.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.no) {
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", "0221234567", null));
			startActivity(intent);
		} else if (v.getId() == R.id.no2) {
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", "+6281200000001", null));
			startActivity(intent);
		} else if (v.getId() == R.id.no3) {
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", "+6281200000002", null));
			startActivity(intent);
		} else if (v.getId() == R.id.web) {
			// The web label opens a fixed host and ignores the loaded website field.
			Uri uri = Uri.parse("http://" + "www.company.example");
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} else if (v.getId() == R.id.fb && fbAppLink != null) {
			Intent feeds = new Intent(facebookIntent(this));
			startActivity(feeds);
		} else if (v.getId() == R.id.twitter && twitterAppLink != null) {
			Intent feeds = new Intent(twitterIntent(this));
			startActivity(feeds);
		} else if (v.getId() == R.id.img_telp) {
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", "0221234567", null));
			startActivity(intent);
		} else if (v.getId() == R.id.img_hp) {
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", "+6281200000001", null));
			startActivity(intent);
		} else if (v.getId() == R.id.img_hp2) {
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", "+6281200000002", null));
			startActivity(intent);
		} else if (v.getId() == R.id.img_line) {
			// LINE icon has no action
		} else if (v.getId() == R.id.img_fb && fbAppLink != null) {
			Intent feeds = new Intent(facebookIntent(this));
			startActivity(feeds);
		} else if (v.getId() == R.id.img_tw && twitterAppLink != null) {
			Intent feeds = new Intent(twitterIntent(this));
			startActivity(feeds);
		} else if (v.getId() == R.id.img_ww) {
			Uri uri = Uri.parse("http://" + "www.company.example");
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} else if (v.getId() == R.id.submit) {
			// Reads the field again at click time, so the confirmed message is exactly what is on
			// screen.
			feedbackText = feedbackInput.getText().toString();
			showConfirmDialog();
		}
	}

	/**
	 * Keys match the rows built in ContactLoader.onPostExecute: "1" to "3" dial the loaded
	 * numbers, "4" does nothing, "5" and "6" reuse the app-or-web helpers, "7" opens Instagram,
	 * "8" opens the website, and any other key is ignored. The helpers need no null check here
	 * because the list exists only after a successful load.
	 */
	public void openContact(String key) {
		if (key.equals("1")) {
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone1, null));
			startActivity(intent);
		} else if (key.equals("2")) {
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", mobile1, null));
			startActivity(intent);
		} else if (key.equals("3")) {
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", mobile2, null));
			startActivity(intent);
		} else if (key.equals("4")) {
			// LINE entry has no action
		} else if (key.equals("5")) {
			Intent feeds = new Intent(facebookIntent(this));
			startActivity(feeds);
		} else if (key.equals("6")) {
			Intent feeds = new Intent(twitterIntent(this));
			startActivity(feeds);
		} else if (key.equals("7")) {
			// setPackage limits the intent to the Instagram app, so without it installed
			// startActivity throws ActivityNotFoundException and the web link is opened instead.
			Uri uri = Uri.parse(instagramAppLink);
			Intent instagram = new Intent(Intent.ACTION_VIEW, uri);
			instagram.setPackage("com.instagram.android");

			try {
				startActivity(instagram);
			} catch (ActivityNotFoundException e) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(instagramWebLink)));
			}
		} else if (key.equals("8")) {
			Uri uri = Uri.parse("http://" + website);
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Built before super.onCreate because attachBaseContext has already run, so getString
		// works here and uses the chosen locale.
		baseUrl = getString(R.string.base_url) + "/";
		feedbackUrl = baseUrl + "android/feedback";
		contactUrl = baseUrl + "android/contact";
		super.onCreate(savedInstanceState);
		// Window.FEATURE_NO_TITLE must be requested before setContentView, or the call throws.
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bantuan);
		api = new JsonParser();
		session = new SessionManager(getApplicationContext());
		// HashMap.get returns null for any key the session does not hold, and that null is then
		// sent as-is in the feedback request.
		HashMap<String, String> user = session.getUserDetails();
		userCode = user.get("kode");
		userName = user.get("nama");
		userPhone = user.get("kontak");
		userEmail = user.get("email");
		userImage = user.get("image");
		Log.i("Bantuan", "kode user : " + userCode + "\n" + " nama : " + userName + "\n" + " phone : " + userPhone
				+ "\n" + " email : " + userEmail + "\n" + " image : " + userImage);
		webText = (TextView) findViewById(R.id.web);
		twitterText = (TextView) findViewById(R.id.twitter);
		fbText = (TextView) findViewById(R.id.fb);
		phoneText1 = (TextView) findViewById(R.id.no);
		phoneText2 = (TextView) findViewById(R.id.no2);
		phoneText3 = (TextView) findViewById(R.id.no3);
		telpButton = (ImageButton) findViewById(R.id.img_telp);
		hpButton = (ImageButton) findViewById(R.id.img_hp);
		hp2Button = (ImageButton) findViewById(R.id.img_hp2);
		lineImage = (ImageView) findViewById(R.id.img_line);
		fbImage = (ImageView) findViewById(R.id.img_fb);
		twitterImage = (ImageView) findViewById(R.id.img_tw);
		webImage = (ImageView) findViewById(R.id.img_ww);
		feedbackInput = (EditText) findViewById(R.id.feedback);
		submitButton = (Button) findViewById(R.id.submit);
		listView = (ListView) findViewById(R.id.list);
		// Runs asynchronously; the contact list stays empty until onPostExecute, and the listeners
		// below are attached before that happens.
		new ContactLoader().execute();
		phoneText1.setOnClickListener(this);
		phoneText2.setOnClickListener(this);
		phoneText3.setOnClickListener(this);
		webText.setOnClickListener(this);
		fbText.setOnClickListener(this);
		twitterText.setOnClickListener(this);
		telpButton.setOnClickListener(this);
		hpButton.setOnClickListener(this);
		hp2Button.setOnClickListener(this);
		lineImage.setOnClickListener(this);
		fbImage.setOnClickListener(this);
		twitterImage.setOnClickListener(this);
		webImage.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		backImage = (ImageView) findViewById(R.id.back);
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), Ujicoba.class);
				startActivity(i);
				finish();
			}
		});
		// SHOW_IMPLICIT is only a request to show the keyboard for the feedback field; the system
		// may ignore it.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(feedbackInput, InputMethodManager.SHOW_IMPLICIT);
		// Submit is enabled only while the field holds text. Until the first edit, its enabled
		// state is whatever the layout sets.
		feedbackInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				feedbackText = feedbackInput.getText().toString();
				if (feedbackText.isEmpty()) {
					submitButton.setEnabled(false);
				} else {
					submitButton.setEnabled(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * onPreExecute presets status to "404" as a no-response marker and shows a blocking progress
	 * dialog. doInBackground replaces status only when a response arrives, and onPostExecute
	 * branches on status and closes the dialog.
	 */
	class FeedbackSender extends AsyncTask<String, String, String> {
		String status;
		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			status = "404";
			progressDialog = new ProgressDialog(Bantuan.this);
			progressDialog.setIndeterminate(false);
			progressDialog.setMessage(getString(R.string.tunggu));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... arg0) {
			// The parameter names are the field names the feedback endpoint reads.
			List<NameValuePair> params = new ArrayList<>();
			params.add(new BasicNameValuePair("kode_user", userCode));
			params.add(new BasicNameValuePair("nama", userName));
			params.add(new BasicNameValuePair("email", userEmail));
			params.add(new BasicNameValuePair("no", userPhone));
			params.add(new BasicNameValuePair("image", userImage));
			params.add(new BasicNameValuePair("pesan", feedbackText));

			try {
				// A null response leaves status at "404". A missing "success" key throws
				// JSONException before the assignment, which also leaves "404".
				JSONObject responseJson = api.makeHttpRequest(feedbackUrl, "POST", params);
				if (responseJson != null) {
					status = responseJson.getString("success");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The return value is unused; the outcome reaches onPostExecute through the status
			// field.
			return null;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			// Only "1" shows the thanks dialog. "404" and any other server value are only logged,
			// so the user gets no visible message in those cases.
			if (status.equals("1")) {
				Log.i("bantuan", "berhasil");
				showThanksDialog();
			} else if (status.equals("404")) {
				Log.i("bantuan", "masalah jaringan");
			} else {
				Log.i("bantuan", "gagal memberi feedback");
			}
			// Dismissed after every branch, so the blocking dialog always closes.
			progressDialog.dismiss();
		}
	}

	class ContactLoader extends AsyncTask<String, String, String> {
		String status;

		@Override
		protected String doInBackground(String... arg0) {
			// Set here rather than in onPreExecute; onPostExecute reads it, so "404" means no
			// response was received.
			status = "404";
			try {
				JSONObject responseJson = api.getJsonFromUrl(contactUrl);
				if (responseJson != null) {
					status = responseJson.getString("success");
					// The fields are read in order, so a missing key throws after status is
					// already "1" and leaves that field and all later ones unset.
					if (status.equals("1")) {
						phone1 = responseJson.getString("no_telepon1");
						mobile1 = responseJson.getString("no_hp1");
						mobile2 = responseJson.getString("no_hp2");
						lineName = responseJson.getString("line_name");
						lineWebLink = responseJson.getString("line_link_web");
						lineAppLink = responseJson.getString("line_link_app");
						website = responseJson.getString("website");
						fbName = responseJson.getString("fb_name");
						fbWebLink = responseJson.getString("fb_link_web");
						fbAppLink = responseJson.getString("fb_link_app");
						twitterName = responseJson.getString("twitter_name");
						twitterWebLink = responseJson.getString("twitter_link_web");
						twitterAppLink = responseJson.getString("twitter_link_app");
						instagramName = responseJson.getString("ig_name");
						instagramWebLink = responseJson.getString("ig_link_web");
						instagramAppLink = responseJson.getString("ig_link_app");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			Log.i("success", status);
			// The eight rows are added in a fixed order with keys "1" to "8"; openContact depends
			// on those keys, not on row positions.
			if (status.equals("1")) {
				final ArrayList<MenuItem2> items = new ArrayList<>();
				items.add(new MenuItem2("1", phone1, R.drawable.icon_phone));
				items.add(new MenuItem2("2", mobile1, R.drawable.icon_phone));
				items.add(new MenuItem2("3", mobile2, R.drawable.icon_phone));
				items.add(new MenuItem2("4", lineName, R.drawable.icon_line2));
				items.add(new MenuItem2("5", fbName, R.drawable.icon_fb2));
				items.add(new MenuItem2("6", twitterName, R.drawable.icon_twitter2));
				items.add(new MenuItem2("7", instagramName, R.drawable.icon_ig));
				items.add(new MenuItem2("8", website, R.drawable.icon_web2));
				adapter = new ContactAdapter(items, getApplicationContext());
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The listener indexes the same final list given to the adapter, so row
						// position 6 gives key "7", which opens Instagram.
						MenuItem2 item = items.get(position);
						String key = item.getKey();
						openContact(key);
					}
				});
			} else if (status.equals("404")) {
				Toast.makeText(getApplication(), "There is no network available or can't reach our services right now",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * The language is read from preferences file "cek" under key "language": an empty value uses
	 * the device default, "US" uses en_US, and any other value uses Indonesian ("in"). The wrapped
	 * context makes resource lookups from onCreate onward use that locale.
	 */
	@Override
	protected void attachBaseContext(Context newBase) {
		SharedPreferences sharedPreferences = newBase.getSharedPreferences("cek", MODE_PRIVATE);
		String bahasa = sharedPreferences.getString("language", "");
		Locale loc;
		if (bahasa.equals("")) {
			loc = Locale.getDefault();
		} else if (bahasa.equals("US")) {
			loc = new Locale("en", "US");
		} else {
			loc = new Locale("in");
		}
		super.attachBaseContext(com.beltevia.Pengaturan.LocaleWrapper.wrap(newBase, loc));
	}
}
