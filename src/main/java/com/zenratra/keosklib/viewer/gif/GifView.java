/*
 * Plays an animated image decoded as a Movie. Each onDraw picks the frame for the time elapsed
 * since the first draw and renders it into an offscreen bitmap of the movie's own size. It then
 * scales that bitmap to fill the view, using a paint whose alpha the caller sets. Every frame that
 * is drawn calls invalidate, so the animation keeps redrawing while a movie and its bitmap are
 * set.
 */
package com.zenratra.keosklib.viewer.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.InputStream;

public class GifView extends View {

    private Movie mMovie;

    /**
     * Uptime in ms of the first onDraw; 0 means not yet started. It is not reset when a new movie
     * is set or decoded.
     */
    private long mMovieStart;

    private Bitmap mBitmap;

    private Canvas mBitmapCanvas;

    private final Paint mPaint = new Paint();

    /*-- Public Methods -----------------------------------------------------*/


    public GifView(Context context) {
        super(context);
    }


    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public GifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * A null movie is ignored. A movie with zero width or height replaces the current one, but the
     * existing bitmap and canvas are kept.
     */
    public void setMovie(Movie movie) {
        if (movie != null) {
            mMovie = movie;

            if (mMovie.width() > 0 && mMovie.height() > 0) {
                mBitmap = Bitmap.createBitmap(mMovie.width(), mMovie.height(), Bitmap.Config.ARGB_8888);
                mBitmapCanvas = new Canvas(mBitmap);
            }
        }
    }


    public Movie getMovie() {
        return mMovie;
    }


    public void setAlphaValue(int alpha) {
        mPaint.setAlpha(alpha);
    }


    public void decodeStream(InputStream is) {
        mMovie = Movie.decodeStream(is);
        if (mMovie != null) {
            mBitmap = Bitmap.createBitmap(mMovie.width(), mMovie.height(), Bitmap.Config.ARGB_8888);
            mBitmapCanvas = new Canvas(mBitmap);
        }
    }

    /*-- Protected Methods --------------------------------------------------*/

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmapCanvas != null) {
            // Clearing to transparent first keeps pixels of the previous frame from showing
            // through transparent areas of the next one.
            mBitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }
        long now = SystemClock.uptimeMillis();

        if (mMovieStart == 0) { // first time
            mMovieStart = now;
        }

        if (mMovie != null && mBitmap != null && mBitmapCanvas != null) {

            int dur = mMovie.duration();

            // A duration of 0 would make the modulo below divide by zero, so one second is used
            // instead.
            if (dur == 0) {
                dur = 1000;
            }

            // Example: 2500 ms since the start with a 1000 ms duration gives frame time 500, so
            // the animation loops.
            int relTime = (int) ((now - mMovieStart) % dur);

            mMovie.setTime(relTime);

            mMovie.draw(mBitmapCanvas, 0, 0);
            canvas.drawBitmap(mBitmap, null, new Rect(0, 0, this.getWidth(), this.getHeight()), mPaint);
            invalidate();
        }
    }
}
