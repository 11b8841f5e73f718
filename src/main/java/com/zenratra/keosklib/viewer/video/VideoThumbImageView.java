package com.zenratra.keosklib.viewer.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.widget.ImageView;

/**
 * The still image of a video element, with a play mark over it (red for YouTube videos, white for
 * the others) so that it reads as something to tap.
 */
public class VideoThumbImageView extends ImageView {

    private final Paint mPlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPlayPath = new Path();

    public VideoThumbImageView(Context context, boolean isYouTube) {
        super(context);
        mPlayPaint.setColor(isYouTube ? Color.RED : Color.WHITE);
        mPlayPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // No play mark while there is no image.
        if (getDrawable() == null) {
            return;
        }
        // a triangle pointing right, a fifth of the shorter side, in the middle of the view
        float size = Math.min(getWidth(), getHeight()) / 5f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // One path is reused on every draw; reset removes the previous triangle.
        mPlayPath.reset();
        mPlayPath.moveTo(cx - size / 2f, cy - size / 2f);
        mPlayPath.lineTo(cx + size / 2f, cy);
        mPlayPath.lineTo(cx - size / 2f, cy + size / 2f);
        mPlayPath.close();
        canvas.drawPath(mPlayPath, mPlayPaint);
    }
}
