/*
 * Lays out tab views in a row and draws a colored underline beneath the selected tab, plus a
 * border across the bottom. Callers feed setScrollPosition the current tab and the fraction moved
 * toward the next one. onDraw uses that fraction to slide the underline between the two tabs and
 * blend its color. Colors come from a custom colorizer when one is set; otherwise they come from
 * the built-in list, which cycles by position. Setting a plain color list drops any custom
 * colorizer.
 */
package com.beltevia;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

class TabIndicatorView extends LinearLayout {

    private final int selectedIndicatorThickness;
    private final Paint selectedIndicatorPaint;

    private final int bottomBorderThickness;
    private final Paint bottomBorderPaint;

    private final int dividerColor;

    private int selectedPosition;
    private float positionOffset;

    private SlidingTabLayout.TabColorizer customColorizer;
    private final SimpleTabColorizer defaultColorizer;

    TabIndicatorView(Context context) {
        this(context, null);
    }

    TabIndicatorView(Context context, AttributeSet attributes) {
        super(context, attributes);
        // LinearLayout skips onDraw by default when it has no background. This call makes onDraw
        // run.
        setWillNotDraw(false);

        final float density = getResources().getDisplayMetrics().density;

        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorForeground, outValue, true);
        // After resolveAttribute, data holds the theme's foreground color value.
        final int themeForegroundColor = outValue.data;

        // 0x26 is 38 of 255, so the divider is the theme foreground at about 15% opacity.
        dividerColor = withAlpha(themeForegroundColor, (byte) 0x26);

        defaultColorizer = new SimpleTabColorizer();
        defaultColorizer.setIndicatorColors(0xFF33B5E5);

        bottomBorderThickness = (int) (0 * density);
        bottomBorderPaint = new Paint();
        bottomBorderPaint.setColor(dividerColor);

        // Converts 3 dp to pixels: at density 2.0, the underline is 6 px tall.
        selectedIndicatorThickness = (int) (3 * density);
        selectedIndicatorPaint = new Paint();
    }

    private static int withAlpha(int color, byte alpha) {
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Mixes the two colors channel by channel, and the result is fully opaque. Ratio 1 gives
     * color1 and 0 gives color2. At ratio 0.25, red 200 mixed with red 0 gives 50.
     */
    private static int blendColors(int color1, int color2, float ratio) {
        final float inverseRatio = 1 - ratio;
        final float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        final float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        final float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        return Color.rgb((int) r, (int) g, (int) b);
    }

    void setScrollPosition(int position, float positionOffset) {
        // onDraw treats positionOffset as the fraction of the way from position toward position +
        // 1.
        this.selectedPosition = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    void setCustomTabColorizer(SlidingTabLayout.TabColorizer customTabColorizer) {
        customColorizer = customTabColorizer;
        invalidate();
    }

    void setSelectedIndicatorColors(int... colors) {
        // Clears the custom colorizer so these colors take effect. The array is stored as passed.
        customColorizer = null;
        defaultColorizer.setIndicatorColors(colors);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int height = getHeight();
        final int childCount = getChildCount();
        final SlidingTabLayout.TabColorizer tabColorizer = customColorizer != null ? customColorizer : defaultColorizer;

        // With no tabs, only the bottom border is drawn.
        if (childCount > 0) {
            View selectedTitle = getChildAt(selectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            int color = tabColorizer.getIndicatorColor(selectedPosition);

            // The last tab has no next tab, so it skips both blending and sliding.
            if (positionOffset > 0f && selectedPosition < (getChildCount() - 1)) {
                int nextColor = tabColorizer.getIndicatorColor(selectedPosition + 1);
                if (color != nextColor) {
                    // The next color is passed first, so offset 0 keeps the current color and
                    // larger offsets move toward the next.
                    color = blendColors(nextColor, color, positionOffset);
                }

                View nextTitle = getChildAt(selectedPosition + 1);
                // Interpolates both edges. With the current tab spanning 0–100 and the next
                // 100–220, offset 0.5 gives left 50 and right 160.
                left = (int) (positionOffset * nextTitle.getLeft() +
                        (1.0f - positionOffset) * left);
                right = (int) (positionOffset * nextTitle.getRight() +
                        (1.0f - positionOffset) * right);
            }

            selectedIndicatorPaint.setColor(color);

            canvas.drawRect(left, height - selectedIndicatorThickness, right,
                    height, selectedIndicatorPaint);
        }

        // Drawn last, across the full width, so it paints over the underline where they overlap.
        canvas.drawRect(0, height - bottomBorderThickness, getWidth(), height, bottomBorderPaint);
    }

    private static class SimpleTabColorizer implements SlidingTabLayout.TabColorizer {
        private int[] indicatorColors;


        @Override
        public final int getIndicatorColor(int position) {
            // Positions past the end wrap around: with two colors, tab 3 gets colors[1].
            return indicatorColors[position % indicatorColors.length];
        }

        void setIndicatorColors(int... colors) {
            indicatorColors = colors;
        }

    }
}
