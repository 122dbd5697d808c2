package com.beltevia.Pengaturan;

import static org.junit.Assert.assertEquals;

import android.content.Context;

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
        Context indonesian = LocaleWrapper.wrap(app, new Locale("in"));

        assertEquals(new Locale("en", "US"), english.getResources().getConfiguration().getLocales().get(0));
        assertEquals("Cancel", english.getString(R.string.Cancel));
        assertEquals("Batal", indonesian.getString(R.string.Cancel));
    }
}
