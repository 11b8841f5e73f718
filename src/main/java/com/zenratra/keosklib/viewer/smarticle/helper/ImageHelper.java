/*
 * Sizes an ImageView so that the article image covers a width-by-height area without distortion.
 * It then uses negative margins to bring a chosen point of the image as near the area's centre as
 * the image edges allow. centerImage picks the scale and the axis that overflows, and
 * calculateDiff clamps the offset on that axis.
 */
package com.zenratra.keosklib.viewer.smarticle.helper;

import android.widget.ImageView;
import android.widget.LinearLayout;

public class ImageHelper {

    public static void centerImage(float width, float height,
                                   float articleWidth, float articleHeight,
                                   float xFactor, float yFactor, ImageView imageView) {

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)
                imageView.getLayoutParams();

        float scaleFactor;

        boolean scaleWidth = false;

        // The scale always ends as the larger of width/articleWidth and height/articleHeight.
        // scaleWidth is true when the height fits exactly, so any overflow is horizontal.
        if (articleWidth < width) {
            scaleFactor = width / articleWidth;
            if (articleHeight * scaleFactor < height) {
                scaleFactor = height / articleHeight;
                scaleWidth = true;

            }
        } else {
            scaleFactor = height / articleHeight;
            if (articleWidth * scaleFactor < width) {
                scaleFactor = width / articleWidth;
            } else {
                scaleWidth = true;

            }
        }

        layoutParams.width = (int) (articleWidth * scaleFactor);
        layoutParams.height = (int) (articleHeight * scaleFactor);

        layoutParams.leftMargin = (int) ((width - layoutParams.width) / 2);
        layoutParams.topMargin = (int) ((height - layoutParams.height) / 2);

        if (scaleWidth) {
            layoutParams.leftMargin = calculateDiff(width, layoutParams.width, xFactor);
        } else {
            layoutParams.topMargin = calculateDiff(height, layoutParams.height, yFactor);
        }

        imageView.setLayoutParams(layoutParams);
    }

    /**
     * Puts the point at factor of the scaled length on the centre and clamps the result to
     * [normalUnit - scaledUnit, 0]. With 100 and 200, factor 0.5 gives -50, factor 0.1 clamps to
     * 0, and factor 0.9 clamps to -100.
     */
    private static int calculateDiff(float normalUnit, float scaledUnit, float factor) {
        float leftMargin = normalUnit / 2 - (int) ((factor * scaledUnit));

        float diff = normalUnit - scaledUnit;
        if (leftMargin >= 0) {
            leftMargin = 0;
        } else {
            if (leftMargin < diff) {
                leftMargin = diff;
            }
        }
        return (int) leftMargin;
    }
}
