/*
 * Builds a context whose resources use a given locale, for an activity's attachBaseContext. On API
 * 19 and above it derives a new context from a modified configuration; below 19 it changes the
 * base context's Resources in place. Either way the result comes back inside a new LocaleWrapper.
 */
package com.beltevia.Pengaturan;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.LocaleList;
import android.util.Log;

import java.util.Locale;

public class LocaleWrapper extends ContextWrapper {
    public LocaleWrapper(Context context) {
        super(context);
    }

    public static LocaleWrapper wrap(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        try {
            if (BuildVersion.isApi24OrAbove()) {
                configuration.setLocale(locale);
                LocaleList localeList = new LocaleList(new Locale[]{locale});
                // Sets the process-wide default too, so Locale.getDefault afterwards returns this
                // locale.
                LocaleList.setDefault(localeList);
                configuration.setLocales(localeList);
                context = context.createConfigurationContext(configuration);
                Log.i("Context Wrapper", "berhasil mengubah bahasa di versi 24 keatas");
            } else if (BuildVersion.isApi19OrAbove()) {
                configuration.setLocale(locale);
                context = context.createConfigurationContext(configuration);
                Log.i("Context Wrapper", "berhasil mengubah bahasa di versi 19 keatas");
            } else {
                configuration.locale = locale;
                resources.updateConfiguration(configuration, resources.getDisplayMetrics());
                Log.i("Context Wrapper", "berhasil mengubah bahasa di versi 19 kebawah");
            }
        } catch (Exception e) {
            // A failure is logged and a wrapper is still returned, around the base context if the
            // failing call came before the reassignment.
            Log.e("Context Wrapper", "gagal mengubah bahasa : " + e.toString());
        }
        return new LocaleWrapper(context);
    }
}
