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
    public void onActivityCreateSetLocale(Context paramContext) {
        SharedPreferences sharedPreferences = paramContext.getSharedPreferences("cek", Context.MODE_PRIVATE);
        try {
            String str = sharedPreferences.getString("language", "");

            Locale paramLocale;
            // An empty value means no choice is stored; the pre-24 branch then uses the device
            // default. "US" gives en-US and any other choice Indonesian, as on API 24+.
            if(str.equals("")){
                paramLocale = Locale.getDefault();
            }else{
                paramLocale = str.equals("US") ? new Locale("en", "US") : new Locale("in");
            }

            Resources localResources = paramContext.getResources();
            Configuration localConfiguration = localResources.getConfiguration();
            if (BuildVersion.isApi24OrAbove()) {

                Locale locale;
                // On API 24+ only "US" gives English. Every other value, empty included, gives
                // Indonesian. Locale lowercases the language, so "ID" becomes "id".
                if(str.equals("US")){
                    locale = new Locale("en", "US");
                }
                else{
                    locale = new Locale("ID");
                }

                localConfiguration.setLocale(locale);
                LocaleList localLocaleList = new LocaleList(new Locale[]{locale});
                LocaleList.setDefault(localLocaleList);
                localConfiguration.setLocales(localLocaleList);
                // The context's own Resources take the locale, as below API 24.
                localResources.updateConfiguration(localConfiguration, localResources.getDisplayMetrics());
                Log.i("Locale Bahasa", "locale1 " + locale);

            } else {
                // Below API 24 the shared Resources are updated in place.
                DisplayMetrics localDisplayMetrics = localResources.getDisplayMetrics();
                localConfiguration.setLocale(paramLocale);
                localResources.updateConfiguration(localConfiguration, localDisplayMetrics);
                Log.i("Locale Bahasa", "locale2 " + paramLocale);
            }
        } catch (Exception e) {
            // Any failure is only logged, and the current locale stays as it was.
            Log.i("Locale Bahasa", "Error saat mengubah bahasa");
        }
    }
}
