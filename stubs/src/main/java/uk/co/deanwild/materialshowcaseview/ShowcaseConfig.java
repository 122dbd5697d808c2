// Stand-in for MaterialShowcaseView: mask colour and show delay shared by the items of a sequence.
package uk.co.deanwild.materialshowcaseview;

import android.graphics.Color;

public class ShowcaseConfig {
    int maskColor = Color.parseColor("#dd335075");
    long delay;

    public void setMaskColor(int maskColor) {
        this.maskColor = maskColor;
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }
}
