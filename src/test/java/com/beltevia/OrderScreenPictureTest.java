/*
 * Renders the order screen, with a pickup, a destination, a promo code and a stored time flag
 * already in the "cek" prefs, into a PNG file for inspection. The prefs are committed before the
 * activity opens so the screen can read them at start. The test waits until the promo field shows
 * HEMAT20, then dismisses every shown dialog so none covers the picture. Finally it draws the
 * window's decor view into a bitmap of the same size.
 */
package com.beltevia;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.IOException;

/** Draws the order screen with a route and its fare to target/order-screen.png, to look at. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class OrderScreenPictureTest extends AppTest {

    @Test
    public void pictureOfTheScreenWithRouteAndFare() throws IOException {
        app.getSharedPreferences("material_showcaseview_prefs", Context.MODE_PRIVATE).edit().putBoolean("order", true).commit();
        signedInAs("Budi Santoso", "budi@example.com", "10001", "81234567890");
        app.getSharedPreferences("cek", Context.MODE_PRIVATE).edit().putString("int", "1").putString("ini", "1")
                .putString("awal", "Monumen Nasional").putString("pickup_lat", "-6.1754").putString("pickup_lng", "106.8272")
                .putString("tujuan", "Blok M").putString("dest_lat", "-6.2443").putString("dest_lng", "106.8002")
                .putString("kode_promo", "HEMAT20").putString("id_pembayaran_doku", "0").putString("jamBook", "1").commit();
        Ujicoba screen = open(Ujicoba.class);
        waitFor("promo", () -> text(screen, R.id.kode_promo).equals("HEMAT20"));
        // ShadowDialog lists every dialog shown so far, so closing each one leaves only the
        // activity's own views in the drawing.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            shown.dismiss();
        }
        View root = screen.getWindow().getDecorView();
        // ARGB_8888 keeps full colour and alpha, and the bitmap takes the decor view's laid-out
        // size, so the picture covers the whole 360x640dp window.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/order-screen.png")) {
            // PNG is lossless, so the quality argument 100 does not change the output.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
