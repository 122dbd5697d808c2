/*
 * Shows up to two promotions, fetched as JSON from the server, on a two-page ViewFlipper. Each
 * page has a text, an image loaded in the background and an optional link that opens with
 * ACTION_VIEW. onCreate binds the views and starts PromoFetchTask. Its background step stores the
 * success flag, the total and the data array in the activity's fields, and its UI step fills the
 * pages by each entry's "no" and starts one ImageLoadTask per page. Buttons and horizontal swipes
 * move between the pages, the go-to button or a tapped image opens a stored link, and skip moves
 * on to Ujicoba.
 */
package com.beltevia;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.beltevia.Pengaturan.LocaleWrapper;

import java.io.InputStream;
import java.net.URL;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Promosi extends AppCompatActivity implements View.OnClickListener {
    /**
     * Replaced in onCreate from the base_url string resource. promoUrl was concatenated when the
     * field was initialised, so it has to be rebuilt there too.
     */
    String baseUrl = "http://rideshare.example/";
    String promoUrl = baseUrl + "android/promo3";
    JsonParser apiClient = new JsonParser();
    /**
     * These hold the values of the last entry handled by the loop in applyPromoData. promoLinkUrl
     * is also overwritten by every link click in onClick.
     */
    int promoNo, totalPromos;
    String promoDescription, promoImageUrl, promoLinkUrl;
    // Empty until a fetch succeeds, so a link read before then fails as a JSONException.
    JSONArray promoArray = new JSONArray();
    ProgressBar progressBar1, progressBar2;

    TextView promoText1, promoText2;
    ImageView promoImage1, promoImage2;
    LinearLayout layoutPromo1, layoutPromo2, layoutPromo3, layoutPromo4;
    ViewFlipper promoFlipper;
    Button nextButton, previousButton, skipButton, goToButton;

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
    public void onClick(View v) {
        // Next acts only on page 0 and previous only on page 1, so the flipper never wraps around
        // its two pages.
        if (v == nextButton) {
            if (promoFlipper.getDisplayedChild() == 0) {
                // The animations are set again on every move because onCreate starts with fades
                // and the two directions need opposite slides.
                promoFlipper.setInAnimation(this, R.animator.right);
                promoFlipper.setOutAnimation(this, R.animator.out_left);
                promoFlipper.showNext();
            }
        }
        else if (v == previousButton) {
            if (promoFlipper.getDisplayedChild() == 1) {
                promoFlipper.setInAnimation(this, R.animator.left);
                promoFlipper.setOutAnimation(this, R.animator.out_right);
                promoFlipper.showPrevious();
            }
        }
        else if (v == skipButton) {
            Intent i = new Intent(this, Ujicoba.class);
            startActivity(i);
            finish();
        }
        else if (v == goToButton) {
            // Uses the displayed page index as the array position of the link to open.
            if (promoFlipper.getDisplayedChild() == 0) {
                try {
                    promoLinkUrl = promoArray.getJSONObject(0).getString("link");
                    if (!promoLinkUrl.equals("")) {
                        if (!promoLinkUrl.startsWith("http://") && !promoLinkUrl.startsWith("https://")) {
                            promoLinkUrl = "http://" + promoLinkUrl;
                        }

                        Uri uri = Uri.parse(promoLinkUrl);
                        Intent i = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(i);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (promoFlipper.getDisplayedChild() == 1) {
                try {
                    promoLinkUrl = promoArray.getJSONObject(1).getString("link");
                    if (!promoLinkUrl.equals("")) {
                        if (!promoLinkUrl.startsWith("http://") && !promoLinkUrl.startsWith("https://")) {
                            promoLinkUrl = "http://" + promoLinkUrl;
                        }

                        Uri uri = Uri.parse(promoLinkUrl);
                        Intent i = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(i);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        else if (v == promoImage1) {
            try {
                promoLinkUrl = promoArray.getJSONObject(0).getString("link");
                if (!promoLinkUrl.equals("")) {
                    if (!promoLinkUrl.startsWith("http://") && !promoLinkUrl.startsWith("https://")) {
                        promoLinkUrl = "http://" + promoLinkUrl;
                    }

                    Uri uri = Uri.parse(promoLinkUrl);
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(i);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else if (v == promoImage2) {
            try {
                promoLinkUrl = promoArray.getJSONObject(1).getString("link");
                if (!promoLinkUrl.equals("")) {
                    if (!promoLinkUrl.startsWith("http://") && !promoLinkUrl.startsWith("https://")) {
                        promoLinkUrl = "http://" + promoLinkUrl;
                    }

                    Uri uri = Uri.parse(promoLinkUrl);
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(i);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Empty, so back does nothing; the skip button is the way out of this screen.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * X position recorded at ACTION_DOWN and compared at ACTION_UP to tell the swipe direction.
     */
    private float touchStartX;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches that no child view consumes reach the activity, so taps on the buttons or
        // the clickable images do not count as swipes.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                touchStartX = event.getX();
                break;
            }
            case MotionEvent.ACTION_UP: {
                float currentX = event.getX();
                // A finger moving left goes forward. For example, down at 300 and up at 120 shows
                // page 1 if page 0 is displayed. An equal or rightward end goes back instead.
                if (touchStartX > currentX) {
                    if (promoFlipper.getDisplayedChild() != 1) {
                        promoFlipper.setInAnimation(this, R.animator.right);
                        promoFlipper.setOutAnimation(this, R.animator.out_left);
                        promoFlipper.showNext();
                    }
                } else {
                    if (promoFlipper.getDisplayedChild() != 0) {
                        promoFlipper.setInAnimation(this, R.animator.left);
                        promoFlipper.setOutAnimation(this, R.animator.out_right);
                        promoFlipper.showPrevious();
                    }
                }
                break;
            }
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reads the resource before super.onCreate, which works because the base context is
        // already attached.
        baseUrl = getString(R.string.base_url) + "/";
        promoUrl = baseUrl + "android/promo3";
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_multi_promo);
        promoText1 = (TextView) findViewById(R.id.keterangan1);
        promoText2 = (TextView) findViewById(R.id.keterangan2);
        promoImage1 = (ImageView) findViewById(R.id.image1);
        promoImage2 = (ImageView) findViewById(R.id.image2);
        layoutPromo1 = (LinearLayout) findViewById(R.id.lp1);
        layoutPromo2 = (LinearLayout) findViewById(R.id.lp2);
        layoutPromo3 = (LinearLayout) findViewById(R.id.lp3);
        layoutPromo4 = (LinearLayout) findViewById(R.id.lp4);
        progressBar1 = (ProgressBar) findViewById(R.id.progress1);
        progressBar2 = (ProgressBar) findViewById(R.id.progress2);
        // The fetch starts before promoFlipper is assigned. Its onPostExecute runs on the main
        // thread only after onCreate returns, so the flipper and buttons are set by the time it is
        // used.
        new PromoFetchTask().execute(new String[0]);

        promoFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
        Log.i("jumlah", String.valueOf(promoFlipper.getChildCount()));
        nextButton = (Button) findViewById(R.id.next);
        previousButton = (Button) findViewById(R.id.previous);
        skipButton = (Button) findViewById(R.id.skip);
        goToButton = (Button) findViewById(R.id.go_to);

        nextButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);
        goToButton.setOnClickListener(this);
        promoImage1.setOnClickListener(this);
        promoImage2.setOnClickListener(this);
        // Fades apply until the first click or swipe replaces them with slides.
        promoFlipper.setInAnimation(this, android.R.anim.fade_in);
        promoFlipper.setOutAnimation(this, android.R.anim.fade_out);
    }

    class PromoFetchTask extends AsyncTask {
        /**
         * Stays "404" when the parser returns null or the "success" key cannot be read, and
         * applyPromoData then leaves the pages untouched.
         */
        String apiSuccess = "404";

        /**
         * Runs on the background thread and writes the activity's totalPromos and promoArray. The
         * UI step and the link clicks later read these fields.
         */
        protected String fetchPromoData(String... params) {
            try {
                JSONObject json = apiClient.getJsonFromUrl(promoUrl);
                if (json != null) {
                    apiSuccess = json.getString("success");
                    totalPromos = json.getInt("total");
                    promoArray = json.getJSONArray("data");
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the main thread and fills the pages only when the server answered success "1".
         */
        protected void applyPromoData(String string) {
            super.onPostExecute(string);
            if (apiSuccess.equals("1")) {
                try {
                    for (int i = 0; i < promoArray.length(); i++) {
                        JSONObject json = promoArray.getJSONObject(i);
                        promoNo = json.getInt("no");
                        promoDescription = json.getString("ket");
                        promoImageUrl = json.getString("image_url");
                        promoLinkUrl = json.getString("link");

                        // Only entries numbered 1 and 2 reach a page; any other number is just
                        // logged. Two entries with the same number write that page twice and start
                        // two image loads for it.
                        if (promoNo == 1) {
                            promoText1.setText(promoDescription);
                            new ImageLoadTask(promoImage1, 1).execute(new String[]{promoImageUrl});
                        }
                        if (promoNo == 2) {
                            promoText2.setText(promoDescription);
                            new ImageLoadTask(promoImage2, 2).execute(new String[]{promoImageUrl});
                        }

                        Log.i("Promosi", "no " + promoNo);
                        Log.i("Promosi", "keterangan " + promoDescription);
                        Log.i("Promosi", "image url " + promoImageUrl);
                        Log.i("Promosi", "link " + promoLinkUrl);
                    }
                    // With a total below 2, the second page is removed so the flipper holds one
                    // child.
                    if (totalPromos < 2) {
                        promoFlipper.removeViewAt(1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchPromoData((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            applyPromoData((String) o);
        }
    }

    /**
     * Downloads one promotion image and shows it in its page. slot selects which progress bar
     * belongs to the page.
     */
    private class ImageLoadTask extends AsyncTask {
        Bitmap bitmap = null;
        ImageView imageView;
        int slot;
        /**
         * "1" after a successful read, "11" after any exception, and "404" from the start of
         * loadBitmap until one of those replaces it.
         */
        String loadStatus;

        public ImageLoadTask(ImageView imageView, int slot) {
            this.imageView = imageView;
            this.slot = slot;
        }

        @Override
        protected void onPreExecute() {
            // Shows the page's progress bar before the download begins on the background thread.
            if (slot==1) {
                progressBar1.setVisibility(View.VISIBLE);
            }
            if (slot==2) {
                progressBar2.setVisibility(View.VISIBLE);
            }
        }

        protected Bitmap loadBitmap(String... url) {
            loadStatus = "404";
            String loadUrl = url[0];
            try {
                URL urlConnection = new URL(loadUrl);
                InputStream in = urlConnection.openStream();
                try {
                    // BitmapFactory.decodeStream returns null for data it cannot decode, yet
                    // loadStatus still becomes "1", so the view gets a null bitmap.
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
                loadStatus = "1";
            }
            catch (Exception e) {
                Log.e("Error", String.valueOf(e.getMessage()));
                e.printStackTrace();
                loadStatus = "11";
            }
            return bitmap;
        }

        /**
         * Sets the image and hides the matching progress bar only on status "1".
         */
        protected void showBitmap(Bitmap bitmap) {
            if (loadStatus.equals("1")) {
                imageView.setImageBitmap(bitmap);
                if (slot == 1) {
                    progressBar1.setVisibility(View.GONE);
                }
                if (slot == 2) {
                    progressBar2.setVisibility(View.GONE);
                }
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadBitmap((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            showBitmap((Bitmap) o);
        }
    }
}
