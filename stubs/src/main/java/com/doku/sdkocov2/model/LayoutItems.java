// Stand-in for the DOKU SDK: the colours of the payment screen (kept only; the stand-in shows no screen).
package com.doku.sdkocov2.model;

import android.graphics.drawable.Drawable;

public class LayoutItems {
    private Drawable buttonBackground;
    private String buttonTextColor, labelTextColor, backgroundColor, fontColor, toolbarTextColor, toolbarColor;

    public void setButtonBackground(Drawable buttonBackground) {
        this.buttonBackground = buttonBackground;
    }

    public void setButtonTextColor(String buttonTextColor) {
        this.buttonTextColor = buttonTextColor;
    }

    public void setLabelTextColor(String labelTextColor) {
        this.labelTextColor = labelTextColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }

    public void setToolbarTextColor(String toolbarTextColor) {
        this.toolbarTextColor = toolbarTextColor;
    }

    public void setToolbarColor(String toolbarColor) {
        this.toolbarColor = toolbarColor;
    }
}
