/*
 * Applies the stored "language" choice from the "cek" preferences to the given context's own
 * Resources in place, choosing the branch by API level. On API 24 and above it also sets the
 * process-wide default LocaleList, and there an empty value yields Locale("ID") rather than the
 * device default. Any exception is logged and the configuration is left as far as it got.
 */
package com.beltevia.Pengaturan;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.LocaleList;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.Locale;

public class LocaleUpdater {
    public void onActivityCreateSetLocale(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("cek", Context.MODE_PRIVATE);
        try {
            String language = sharedPreferences.getString("language", "");

            Locale preApi24Locale;
            // An empty value means no choice is stored; the pre-24 branch then uses the device
            // default. "US" gives en-US and any other choice Indonesian, as on API 24+.
            if(language.equals("")){
                preApi24Locale = Locale.getDefault();
            }else{
                preApi24Locale = language.equals("US") ? new Locale("en", "US") : new Locale("in");
            }

            Resources resources = context.getResources();
            Configuration configuration = resources.getConfiguration();
            if (BuildVersion.isApi24OrAbove()) {

                Locale locale;
                if(language.equals("US")){
                    locale = new Locale("en", "US");
                }
                else{
                    locale = new Locale("ID");
                }

                configuration.setLocale(locale);
                LocaleList localeList = new LocaleList(new Locale[]{locale});
                // This also makes Locale.getDefault return this locale process-wide, so later code
                // that falls back to Locale.getDefault for an empty choice, like
                // Bahasa.attachBaseContext, gets this locale instead of the device one.
                LocaleList.setDefault(localeList);
                configuration.setLocales(localeList);
                // The context's own Resources take the locale, as below API 24.
                resources.updateConfiguration(configuration, resources.getDisplayMetrics());
                Log.i("Locale Bahasa", "locale1 " + locale);

            } else {
                DisplayMetrics displayMetrics = resources.getDisplayMetrics();
                configuration.setLocale(preApi24Locale);
                resources.updateConfiguration(configuration, displayMetrics);
                Log.i("Locale Bahasa", "locale2 " + preApi24Locale);
            }
        } catch (Exception e) {
            Log.i("Locale Bahasa", "Error saat mengubah bahasa");
        }
    }
}
