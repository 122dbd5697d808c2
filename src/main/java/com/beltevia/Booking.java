/*
 * Hosts a two-tab order and history screen: a ViewPager fed by TabsPagerAdapter, with a
 * SlidingTabLayout bound to the pager as its tab strip. A NetworkReceiver is registered for
 * connectivity broadcasts in onCreate and unregistered in onDestroy, so the two calls must stay
 * paired. Back and the toolbar back image both open Ujicoba and finish this activity.
 * attachBaseContext applies the same stored-language rule as Bantuan.
 */
package com.beltevia;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import java.util.Locale;

public class Booking extends AppCompatActivity {
    Toolbar toolbar;
    TabsPagerAdapter pagerAdapter;
    SlidingTabLayout tabLayout;
    ImageView backImage;
    ViewPager viewPager;
    /**
     * Passed to TabsPagerAdapter together with the two titles built in onCreate, so it should
     * match the number of titles.
     */
    int tabCount = 2;
    NetworkReceiver connectivityReceiver = new NetworkReceiver();

    @Override
    public void onBackPressed() {
        Intent i = new Intent(getApplicationContext(), Ujicoba.class);
        startActivity(i);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window.FEATURE_NO_TITLE must be requested before setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_booking);
        // Registered for CONNECTIVITY_ACTION as long as the activity exists; the matching
        // unregister is in onDestroy.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, filter);
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        backImage = (ImageView) toolbar.findViewById(R.id.back);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), Ujicoba.class);
                startActivity(i);
                finish();
            }
        });
        // The title order sets the tab order: order first, history second.
        CharSequence Titles[] = {getString(R.string.order1), getString(R.string.history)};
        pagerAdapter = new TabsPagerAdapter(getSupportFragmentManager(), Titles, tabCount);
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);
        tabLayout = (SlidingTabLayout) findViewById(R.id.tabs);
        tabLayout.setDistributeEvenly(true);
        // Every position returns the same selector color, so all tabs share one indicator color.
        tabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.selector);
            }
        });
        // Called only after the pager has its adapter.
        tabLayout.setViewPager(viewPager);
    }

    @Override
    protected void onDestroy() {
        Log.v("CheckNetworkStatus", "onDestory");
        super.onDestroy();
        // Undoes the registration from onCreate; unregistering a receiver that is not registered
        // throws, so the two calls must remain one-to-one.
        unregisterReceiver(connectivityReceiver);
    }

    /**
     * Empty stored language means the device default, "US" means en_US, and anything else means
     * Indonesian; the locale is applied before resources load.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        SharedPreferences sharedPreferences = newBase.getSharedPreferences("cek", MODE_PRIVATE);
        String bahasa = sharedPreferences.getString("language", "");
        Locale loc;
        if(bahasa.equals("")){
            loc = Locale.getDefault();
        }else if(bahasa.equals("US")){
            loc = new Locale("en", "US");
        }else{
            loc = new Locale("in");
        }
        super.attachBaseContext(com.beltevia.Pengaturan.LocaleWrapper.wrap(newBase, loc));
    }
}
