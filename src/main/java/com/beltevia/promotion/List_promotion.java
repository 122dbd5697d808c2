/*
 * Lists promotions fetched as JSON from the "android/all_promo" path of the base_url string
 * resource and shows them two per row in a RecyclerView. PromotionFetchTask is the only path for
 * data, and it runs on first create, on pull-to-refresh and on the reload button. It switches the
 * loading, list and empty-state views around the request and stores the "data" array in the shared
 * promoArray field. parsePromotions then turns that array into PromotionItem objects, and each
 * successful fetch builds a new adapter over a new list. The back button opens Ujicoba and
 * finishes this screen.
 */
package com.beltevia.promotion;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.beltevia.JsonParser;
import com.beltevia.Pengaturan.LocaleWrapper;
import com.beltevia.R;
import com.beltevia.Ujicoba;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class List_promotion extends android.support.v7.app.AppCompatActivity implements View.OnClickListener{

    RecyclerView promoRecycler;
    private GridLayoutManager layoutManager;
    SwipeRefreshLayout swipeRefresh;
    ImageView backButton;
    LinearLayout loadingLayout, noPromoLayout;
    ImageButton reloadButton;

    PromotionAdapter adapter;
    JSONArray promoArray;

    JsonParser jsonParser = new JsonParser();
    /**
     * onCreate overwrites both fields from R.string.base_url before any fetch runs, so these
     * initial values are never requested.
     */
    String baseUrl = "http://backend.example/";
    String listUrl = baseUrl+"android/all_promo";

    /**
     * Reads promoArray on the main thread after a fetch finishes. Each element needs the string
     * fields "image_url", "nama" and "kode". A missing key throws JSONException, which ends the
     * loop but keeps the items already added. For example, if element 2 of 5 lacks "kode", the
     * list holds only elements 0 and 1.
     */
    private List<PromotionItem> parsePromotions() {
        List<PromotionItem> promotions = new ArrayList<>();

        // Before any successful fetch, promoArray is null and the result is an empty list.
        if (promoArray != null) {
            try {
                for (int i = 0; i < promoArray.length(); i++) {
                    JSONObject obj = promoArray.getJSONObject(i);

                    String image = obj.getString("image_url");
                    String name = obj.getString("nama");
                    String code = obj.getString("kode");

                    promotions.add(new PromotionItem(name, image, code));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return promotions;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // This is the same locale choice as the detail screen: an empty value keeps the default,
        // "US" gives English for the US, and any other value gives the language "in".
        SharedPreferences prefs=base.getSharedPreferences("cek",0);
        String lang=prefs.getString("language","");

        Locale locale;

        if(lang.equals("")){
            locale = Locale.getDefault();
        }
        else if(lang.equals(Locale.US.getCountry())){
            locale = new Locale(Locale.ENGLISH.getLanguage(),Locale.US.getCountry());
        }
        else{
            locale = new Locale(new Locale("in").getLanguage());
        }

        super.attachBaseContext(LocaleWrapper.wrap(base,locale));
    }

    @Override
    public void onClick(View view) {
        if(view==reloadButton){
            // Each press starts a new task, which hides the list and shows the loading layout
            // again.
            new PromotionFetchTask().execute();
        }
        else if(view==backButton){
            // This opens Ujicoba as a new activity and finishes this one.
            Intent intent = new Intent(this, Ujicoba.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Runs the list request. The status field is written on the worker thread in doInBackground
     * and read in onPostExecute, which AsyncTask always runs after it.
     */
    class PromotionFetchTask extends AsyncTask<String,String,String> {
        String status;

        @Override
        protected String doInBackground(String... params) {
            JSONObject jsonObject;
            // The status starts at "404" and stays there if getJsonFromUrl returns null or reading
            // "success" throws. Otherwise it takes the server's "success" value as a string.
            status = "404";

            try {
                jsonObject = jsonParser.getJsonFromUrl(listUrl);
                if (jsonObject != null) {
                    status = jsonObject.getString("success");

                    if (status.equals("1")) {
                        // This is written from the background thread and read later by
                        // parsePromotions. A response other than "1" leaves the array from any
                        // earlier fetch in place.
                        promoArray = jsonObject.getJSONArray("data");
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

            // There are three outcomes. "1" shows the grid. "404" only shows a toast and leaves
            // the views as onPreExecute set them. Any other success value hides the loading layout
            // and shows the empty-state layout.
            if(status.equals("1")) {
                swipeRefresh.setVisibility(View.VISIBLE);
                promoRecycler.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
                noPromoLayout.setVisibility(View.GONE);

                List<PromotionItem> promotions = parsePromotions();
                // A span count of 2 gives two cells per row. A new layout manager and adapter
                // replace the previous ones on each successful fetch.
                layoutManager = new GridLayoutManager(List_promotion.this,2);
                promoRecycler.setHasFixedSize(true);
                promoRecycler.setLayoutManager(layoutManager);

                adapter = new PromotionAdapter(List_promotion.this, promotions);
                promoRecycler.setAdapter(adapter);
            }
            else if(status.equals("404")){
                Toast.makeText(getApplication(), "There is no network available or can't reach our services right now", Toast.LENGTH_LONG).show();
            }
            else{
                loadingLayout.setVisibility(View.GONE);
                swipeRefresh.setVisibility(View.GONE);
                promoRecycler.setVisibility(View.GONE);
                noPromoLayout.setVisibility(View.VISIBLE);
            }

            // This clears the pull-to-refresh spinner in all three outcomes.
            swipeRefresh.setRefreshing(false);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Everything but the loading layout is hidden while the request runs.
            swipeRefresh.setVisibility(View.GONE);
            promoRecycler.setVisibility(View.GONE);
            noPromoLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // getString already works before super.onCreate, because the base context was set in
        // attachBaseContext. Both URLs are ready before the first fetch below.
        baseUrl = getString(R.string.base_url)+"/";
        listUrl = baseUrl+"android/all_promo";
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_list_promotion);

        loadingLayout = (LinearLayout) findViewById(R.id.loading);
        noPromoLayout = (LinearLayout) findViewById(R.id.no_promo);
        reloadButton = (ImageButton) findViewById(R.id.reload);
        backButton = (ImageView) findViewById(R.id.back);
        promoRecycler = (RecyclerView) findViewById(R.id.recycler_view);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);

        // execute calls onPreExecute right away on this thread, so every view it touches must
        // already have been found above.
        new PromotionFetchTask().execute();

        /*setting the pull to refresh*/
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new PromotionFetchTask().execute();
            }
        });

        // The refresh spinner cycles through these four colours while it is shown.
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        backButton.setOnClickListener(this);
        reloadButton.setOnClickListener(this);
    }
}
