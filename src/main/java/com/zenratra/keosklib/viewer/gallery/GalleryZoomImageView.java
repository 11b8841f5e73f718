/*
 * Shows one drawable that the user can pinch, double-tap, drag and fling. Three shared fields
 * drive the drawing in onDraw: the zoom factor mScale and the pan offsets mPosX and mPosY. Touches
 * go through onTouch, which feeds both gesture detectors and handles single-finger dragging
 * itself. Pinches, double-tap zoom animations and flings change those same fields and call
 * invalidate, and the next onDraw fits, clamps and applies them. The lowest zoom, mMinScale, is
 * worked out on the first draw that has a drawable, and again whenever the canvas height changes.
 */
package com.zenratra.keosklib.viewer.gallery;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.zenratra.keosklib.viewer.smarticle.helper.AlphaImageView;

import java.util.Date;

/** 
 * An image view which allows zooming, pinching and dragging.
 */
public class GalleryZoomImageView extends AlphaImageView implements View.OnTouchListener {
	
	  /**
	   * Upper bound for pinch zoom and the target of a double-tap zoom-in.
	   */
	  private static final float MAX_SCALE = 8f;
    /**
     * Percentage of the canvas that the image's limiting side fills at the initial scale, unless
     * the original size is kept.
     */
    private static final int INITAL_SIZE_PROCENT = 90;
    /**
     * Divisor applied to fling velocities before they reach the Scroller, so flings travel less
     * far.
     */
    public static final float VELOCITY_SCALE = 4f;
    private static final int INVALID_POINTER_ID = -1;

    /**
     * Sets the dither flag on the paints used while the image is drawn in onDraw.
     */
    DrawFilter mFilter;
    /**
     * Current zoom factor, kept between mMinScale and MAX_SCALE by the pinch handler and reset to
     * mMinScale by calculateInitialScale.
     */
    private float mScale = 1f;
    /**
     * Fit scale from calculateInitialScale; at or below it the pan offset is ignored and the
     * parent may intercept touches.
     */
    private float mMinScale = 1f;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mDetector;
    private float mLastTouchX;
    private float mLastTouchY;
    /**
     * Pan offset in canvas pixels, applied only while zoomed beyond mMinScale and only along an
     * axis where the scaled image is larger than the canvas.
     */
    private float mPosX;
    private float mPosY;
    /**
     * Pointer whose movement drives dragging; replaced when that finger lifts while another stays
     * down.
     */
    private int mActivePointerId = INVALID_POINTER_ID;
    /**
     * Canvas height seen at the last check, 0 until one is recorded; a different height triggers a
     * new initial scale.
     */
    private int mLastHeight;
    private Scroller mScroller;
    /**
     * True while a ZoomRunnable is animating; double taps are ignored until it ends.
     */
    public boolean mIsZooming;
    /**
     * Edge flags set by checkBoundary once the pan has run past an edge of the scaled image; they
     * make the next check clamp the position and stop fling movement on that axis.
     */
    boolean mLeftReached = false;
    boolean mTopReached = false;
    boolean mRightReached = false;
    boolean mBottomReached = false;
	private OnClickListener mClickListener;
	private DrawListener mListener;
	/**
	 * Makes the DrawListener fire only once, on the first draw that has a drawable.
	 */
	private boolean mIsFirstDraw = true;
	private boolean mKeepOriginalSize = false;
	private boolean mInitialScaleDone;

	public GalleryZoomImageView(final Context context) {
        super(context);
        init();
    }

    public GalleryZoomImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

  	/**
  	 * Called by both constructors; the view registers itself as its own touch listener, so every
  	 * gesture goes through onTouch.
  	 */
  	@Override
    public void init() {
  		super.init();
        mDetector = new GestureDetector(getContext(), new ImageGestureDetector());
        mScaleDetector = new ScaleGestureDetector(getContext(), new ImageScaleGestureDetector());
        mScroller = new Scroller(getContext(), new DecelerateInterpolator());
        setOnTouchListener(this);
        mFilter = new PaintFlagsDrawFilter(0, Paint.DITHER_FLAG);
    }
  	
	/**
	 * Sets if this view should keep its original image size.
	 * @param isOriginalSize If <b>true</b> then the image size is not changed.
	 */
	public void setKeepOriginalSize(boolean isOriginalSize) {
		// Read only by calculateInitialScale, so a change takes effect at the next initial-scale
		// calculation, e.g. after rescale().
		mKeepOriginalSize  = isOriginalSize;
	}
	  
	/**
	 * Sets the on click listener.
	 */
	@Override
	public void setOnClickListener(OnClickListener l) {
		// The listener is kept here instead of being passed to the superclass, so clicks are
		// reported only through onSingleTapConfirmed, after a double tap has been ruled out.
		mClickListener = l;
	}
	
	/**
	 * Force a new image scale calculation.
	 */
	public void rescale() {
		// Clearing this makes the next onDraw recompute mMinScale and reset mScale to it; the pan
		// is reset so the image starts centred.
		mInitialScaleDone = false;
		mPosX = 0;
		mPosY = 0;
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
        // Saved so that the draw filter, image matrix, translation and scale are all undone by the
        // restore at the end.
        canvas.save();
        canvas.setDrawFilter(mFilter);
        canvas.concat(getImageMatrix());

		if (getDrawable() != null) {
			// On the first draw call or after an orientation change calculate the initial scale.
			if (!mInitialScaleDone || hasOrientationChanged( canvas.getHeight())) {
            calculateInitialScale(canvas.getWidth(), canvas.getHeight());
            mInitialScaleDone = true;
			}
			
			// Notify the listener that this view has been drawn
			if (mIsFirstDraw) {
				if (mListener != null) {
					mListener.onImageDrawn();
				}
				mIsFirstDraw = false;
			}
			
        // Scaling pivots on the drawable's centre in its own coordinates; the division is on ints,
        // so odd sizes round down.
        final float midPointX = getDrawable().getIntrinsicWidth() / 2;
        final float midPointY = getDrawable().getIntrinsicHeight() / 2;
        float endWidth = getDrawable().getIntrinsicWidth() * mScale;
        float endHeight = getDrawable().getIntrinsicHeight() * mScale;

        // May update the edge flags and clamp mPosX and mPosY before they are applied below.
        checkBoundary(endWidth, endHeight, canvas.getWidth(), canvas.getHeight());

        // Example: a 400x300 drawable at scale 2 on a 600x1000 canvas gives endWidth 800 and
        // endHeight 600, so only mPosX is applied.
        if ((mScale > mMinScale)) {
            if (endWidth > canvas.getWidth() && endHeight > canvas.getHeight()) {
                canvas.translate(mPosX, mPosY);
            } else if (endWidth > canvas.getWidth()) {
                canvas.translate(mPosX, 0);
            } else if (endHeight > canvas.getHeight()) {
                canvas.translate(0, mPosY);
            }
        }
        
        // Scale the canvas according to zoom factor
        canvas.scale(mScale, mScale, midPointX, midPointY);
        
		// Draw the image
        getDrawable().draw(canvas);
      }
      
      canvas.restore();
  	}
  	
	/**
	 * Calculates the initial scale that is used to fit the image on the screen.
	 */
	private void calculateInitialScale(float canvasWidth, float canvasHeight) {
		float finalWidth = getDrawable().getIntrinsicWidth();
		float finalHeight = getDrawable().getIntrinsicHeight();
		
		// If the image should keep its intrinsic size, the scale is 1 unless the image is smaller than the canvas
		if (mKeepOriginalSize) {
			float heightRatio = finalHeight / canvasHeight;
			float widthRatio = finalWidth / canvasWidth;
			
			// If the image is smaller than the canvas size
			if (finalHeight <= canvasHeight && finalWidth <= canvasWidth) {
				if (heightRatio > widthRatio) {
					mMinScale = heightRatio;
				} else {
					mMinScale = widthRatio;
				}
			} else {
				mMinScale = 1f;
			}
		} else {
			// Example: 1000x500 on a 500x1000 canvas gives 50 and 200 percent, so mMinScale is
			// 90/200 = 0.45 and the width fills 90 percent of the canvas.
			float heightRatio = finalHeight * 100 / canvasHeight;
			float widthRatio = finalWidth * 100 / canvasWidth;
			
			if (heightRatio > widthRatio) {
				mMinScale = INITAL_SIZE_PROCENT / heightRatio;
			} else {
				mMinScale = INITAL_SIZE_PROCENT / widthRatio;
			}
		}
		
		// Any zoom the user had is dropped and the image returns to the fit scale.
		mScale = mMinScale;
	}
	
   /**
    * Stores the height and returns true both the first time a height is seen and whenever it
    * differs from the last one, so any height change, not only a rotation, recomputes the initial
    * scale.
    */
   private boolean hasOrientationChanged(int height) {
       if (mLastHeight == 0) {
           mLastHeight = height;
           return true;
       } else if(mLastHeight != height) {
           mLastHeight = height;
           return true;
       }
       return false;
   }

	private void checkBoundary(float endWidth, float endHeight, int canvasWidth, int canvasHeight) {
      // diffX and diffY are half of how far the scaled image exceeds the canvas, the distance it
      // can pan from centre each way. Going past an edge only sets that side's flag on the first
      // check; a later check still at or past the edge clamps. Example: with diffX 100 and mPosX
      // -130 the first call sets mRightReached and the next sets mPosX to -100. Moving back inside
      // 100 clears the flag.
      float diffX = (endWidth - canvasWidth) / 2;
      float diffY = (endHeight - canvasHeight) / 2;
  	          
      // A negative offset moves the image left toward its right edge, so only the right flag can
      // apply and the left one is cleared.
      if (mPosX < 0) {
      	mLeftReached = false;
      	if (Math.abs(mPosX) > diffX && !mRightReached) {
      		mRightReached = true;
      	} else if (Math.abs(mPosX) < diffX) {
      		mRightReached = false;
      	} else if (mRightReached) {
      		mPosX = -diffX;
      	}
      } else {
      	mRightReached = false;
      	if (Math.abs(mPosX) > diffX && !mLeftReached) {
      		mLeftReached = true;
      	} else if (Math.abs(mPosX) < diffX) {
      		mLeftReached = false;
      	} else if (mLeftReached) {
      		mPosX = diffX;
      	}
      }
                 
      // Same scheme vertically: a negative mPosY moves the image up toward its bottom edge.
      if (mPosY < 0) {
      	mTopReached = false;
      	if (Math.abs(mPosY) > diffY && !mBottomReached) {
      		mBottomReached = true;
      	} else if (Math.abs(mPosY) < diffY) {
      		mBottomReached = false;
      	}  else if (mBottomReached) {
      		mPosY = -diffY;
      	}
      } else {
      	mBottomReached = false;
      	if (Math.abs(mPosY) > diffY && !mTopReached) {
      		mTopReached = true;
      	} else if (Math.abs(mPosY) < diffY) {
      		mTopReached = false;
      	} else if (mTopReached) {
      		mPosY = diffY;
      	}
      }
   } 	
	
	/**
	 * Set the draw listener.
	 * The method {@link DrawListener#onImageDrawn()} of the listener is called the first
	 * time the image is drawn.
	 */
	public void setDrawListener(DrawListener listener) {
		mListener = listener;
	}

	/**
	 * Notifies the application that the image has been drawn for the first time.
	 */
	public interface DrawListener {
		public void onImageDrawn();
	}
   
    private class ImageGestureDetector extends GestureDetector.SimpleOnGestureListener {

    	/**
    	 * Fires only once the detector knows the tap is not the first of a double tap.
    	 */
    	@Override
    	public boolean onSingleTapConfirmed (MotionEvent e) {
    		if (mClickListener != null) {
    			mClickListener.onClick(GalleryZoomImageView.this);
    		}
    		
    		return false;
    	}
    	
        @Override
        public boolean onDoubleTap(final MotionEvent e) {
            // Ignored while an animation runs, so two zoom animations never write mScale at the
            // same time.
            if (!mIsZooming) {
                ZoomRunnable zoomIn = new ZoomRunnable();
                post(zoomIn);
            }
            return true;
        }

        /**
         * Dragging is handled directly in onTouch, so the detector's scroll is not used.
         */
        @Override
        public boolean onScroll(final MotionEvent e1, final MotionEvent e2,
                final float distanceX, final float distanceY) {

            return false;
        }

        @Override
        public boolean onFling(final MotionEvent e1, final MotionEvent e2,
                float velocityX, float velocityY) {
            // Example: a 2000 px/s fling becomes 500 px/s before it reaches the Scroller.
            velocityX /= VELOCITY_SCALE;
            velocityY /= VELOCITY_SCALE;
            FlingRunnable easeOut = new FlingRunnable(velocityX, velocityY);
            post(easeOut);
            return true;
        }
    }

    private class ImageScaleGestureDetector extends
            ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(final ScaleGestureDetector detector) {
            // The pinch factor multiplies the current zoom before clamping, e.g. 6 times 1.5 gives
            // 9, clamped to 8.
            mScale *= detector.getScaleFactor();
            mScale = Math.max(mMinScale, Math.min(mScale, MAX_SCALE));

            invalidate();

            return true;
        }
    }

    /**
     * Animates a fling by stepping the Scroller once per posted run and adding the change in its
     * position to the pan offsets.
     */
    private class FlingRunnable implements Runnable {
        private int mLastX;
        private int mLastY;

        public FlingRunnable(final float velocityX, final float velocityY) {
            mLastX = (int) mPosX;
            mLastY = (int) mPosY;

            // The limits are unbounded; stopping at the edges is done by the edge flags in run.
            mScroller.fling(mLastX, mLastY, (int) velocityX, (int) velocityY,
                    Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE,
                    Integer.MAX_VALUE);
        }

        @Override
        public void run() {
            if (!mScroller.isFinished()) {
                mScroller.computeScrollOffset();
                float diffX = mScroller.getCurrX() - mLastX;
                float diffY = mScroller.getCurrY() - mLastY;

				// An axis stops taking fling movement once either edge on it is flagged; the
				// Scroller itself keeps running until it finishes.
				if (!mLeftReached && !mRightReached) {
					mPosX += diffX;
                }
				
				if (!mTopReached && !mBottomReached) {
					mPosY += diffY;
                }


                invalidate();
                mLastX = mScroller.getCurrX();
                mLastY = mScroller.getCurrY();
                // Reposting itself on the view's message queue drives the next step until the
                // Scroller reports it has finished.
                post(this);
            } else {
                invalidate();
            }
        }
    }

    /**
     * Animates a double-tap zoom linearly over about 300 ms, from the current scale to mMinScale
     * if zoomed in, or to MAX_SCALE otherwise.
     */
    private class ZoomRunnable implements Runnable {
        public static final float ZOOM_DURATION = 300F;
		private float mStartScale = 1f;
        private float mEndScale = 1f;
        private float mCurrentScale = 1f;
        private float mStepSizePerMillisecond = 0;
        private double mPrevTimestamp = 0;
        private boolean mIncrease = true;

        ZoomRunnable() {
            mStartScale = mScale;
            mEndScale = mStartScale > mMinScale ? mMinScale : MAX_SCALE;
            mCurrentScale = mStartScale;
            // Example: from 1 to 8 the step is 7/300, about 0.023 per millisecond, so the scale is
            // about 4.5 after 150 ms.
            mStepSizePerMillisecond = (mEndScale - mStartScale) / ZOOM_DURATION;

            if (mStepSizePerMillisecond < 0) {
                mIncrease = false;
            }
        }

        @Override
        public void run() {
            mIsZooming = true;
            double timeStamp = new Date().getTime();
            // The first run uses its own time as the previous one, so it adds nothing; later runs
            // advance by the real elapsed time, so slow frames don't lengthen the animation.
            if (mPrevTimestamp == 0) {
                mPrevTimestamp = timeStamp;
            }
            double diff = timeStamp - mPrevTimestamp;
            mPrevTimestamp = timeStamp;
            mCurrentScale += mStepSizePerMillisecond * diff;
            // Overshoot is snapped to the target, which ends the animation and frees mIsZooming
            // for the next double tap.
            if (mIncrease && mCurrentScale >= mEndScale) {
                mCurrentScale = mEndScale;
                mScale = mEndScale;
                mIsZooming = false;
            } else if (!mIncrease && mCurrentScale <= mEndScale) {
                mCurrentScale = mEndScale;
                mScale = mEndScale;
                mIsZooming = false;
            } else {
                mScale = mCurrentScale;
                post(this);
            }
            invalidate();
        }
    }
	  
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // While zoomed in, the parent may not intercept the gesture, so drags pan the image; at
        // the fit scale the parent can take it.
        if (mScale > mMinScale) {
            getParent().requestDisallowInterceptTouchEvent(true);
        } else {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        // Both detectors see every event before dragging is handled here.
        mDetector.onTouchEvent(event);
        mScaleDetector.onTouchEvent(event);

        final int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN: {
            final float x = event.getX();
            final float y = event.getY();

            mLastTouchX = x;
            mLastTouchY = y;
            mActivePointerId = event.getPointerId(0);
            break;
        }

        case MotionEvent.ACTION_MOVE: {
            final int pointerIndex = event.findPointerIndex(mActivePointerId);
            final float x = event.getX(pointerIndex);
            final float y = event.getY(pointerIndex);

            // reset position
            if (mScaleDetector.isInProgress() || event.getPointerCount() > 1) {
                mPosX = 0;
                mPosY = 0;
            } else {
                final float dx = x - mLastTouchX;
                final float dy = y - mLastTouchY;
		        mPosX += dx;
		        mPosY += dy;
		        invalidate();
            }

            mLastTouchX = x;
            mLastTouchY = y;
            break;
        }

        case MotionEvent.ACTION_UP:
            mActivePointerId = INVALID_POINTER_ID;
            break;
            
        case MotionEvent.ACTION_CANCEL: {
            mActivePointerId = INVALID_POINTER_ID;
            break;
        }

        case MotionEvent.ACTION_POINTER_UP: {
            // The index of the pointer that lifted is packed into the action bits.
            final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) 
                    >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
            final int pointerId = event.getPointerId(pointerIndex);

            if (pointerId == mActivePointerId) {
                // This was our active pointer going up. Choose a new
                // active pointer and adjust accordingly.
                final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                // Taking the remaining pointer's current position as the last touch avoids a jump
                // on the next move.
                mLastTouchX = event.getX(newPointerIndex);
                mLastTouchY = event.getY(newPointerIndex);
                mActivePointerId = event.getPointerId(newPointerIndex);
            }
            break;
        }
        }
        // Always consumes the event, so the view keeps receiving the rest of the gesture.
        return true;
    }

}
