/*
 * Fits a landscape-sized view into portrait by rotating it a quarter turn and scaling each axis by
 * the aspect ratio, so the rotated content fills the same box. For 1920 by 1080, scaleX is 0.5625
 * and scaleY is about 1.778. Any other orientation leaves the view untouched.
 */
package uk.co.solrarel.firetv.template;

import android.view.View;

import uk.co.solrarel.firetv.content.Display.Orientation;

public class ViewOrientation {
    public static void applyOrientation(View view, int width, int height, Orientation orientation) {
        final float scaleX = (float) height / (float) width;
        final float scaleY = (float) width / (float) height;

        switch (orientation) {
            case PORTRAIT:
                view.setRotation(90);
                view.setScaleX(scaleX);
                view.setScaleY(scaleY);
                break;
            case REVERSE_PORTRAIT:
                view.setScaleX(scaleX);
                view.setScaleY(scaleY);
                view.setRotation(-90);
                break;
        }
    }
}
