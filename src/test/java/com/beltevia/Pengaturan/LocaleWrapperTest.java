/*
 * Checks under Robolectric that a wrapped context's resources use the locale it is given, and that
 * LocaleUpdater applies the language stored under "language" in the "cek" shared preferences. Both
 * tests judge the result by how R.string.Cancel resolves: "Cancel" for English and "Batal" for the
 * other language. For that to work, the app's resources must hold that string in both languages.
 */
package com.beltevia.Pengaturan;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.res.Configuration;

import com.beltevia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LocaleWrapperTest {

    @Test
    public void wrapGivesTheContextsResourcesTheChosenLocale() {
        Context app = RuntimeEnvironment.getApplication();
        Context english = LocaleWrapper.wrap(app, new Locale("en", "US"));
        // The bare "in" locale has no country, and it must still resolve to the resources that
        // give "Batal".
        Context indonesian = LocaleWrapper.wrap(app, new Locale("in"));

        assertEquals(new Locale("en", "US"), english.getResources().getConfiguration().getLocales().get(0));
        assertEquals("Cancel", english.getString(R.string.Cancel));
        assertEquals("Batal", indonesian.getString(R.string.Cancel));
    }

    @Test
    public void localeUpdaterGivesTheContextTheStoredLanguage() {
        Context app = RuntimeEnvironment.getApplication();
        // A copy of the app's configuration gives the test a context of its own for the updater to
        // change.
        Context screen = app.createConfigurationContext(new Configuration(app.getResources().getConfiguration()));
        app.getSharedPreferences("cek", Context.MODE_PRIVATE).edit().putString("language", "indo").commit();
        new LocaleUpdater().onActivityCreateSetLocale(screen);
        assertEquals("Batal", screen.getString(R.string.Cancel));

        // Reusing the same context shows that the updater also switches back from "indo" to "US"
        // on a context it has already changed.
        app.getSharedPreferences("cek", Context.MODE_PRIVATE).edit().putString("language", "US").commit();
        new LocaleUpdater().onActivityCreateSetLocale(screen);
        assertEquals("Cancel", screen.getString(R.string.Cancel));
    }
}
