/*
 * Shows one document page as a view group sized to fit its parent. It holds three children: a
 * full-page image view, an optional high-resolution patch image for the zoomed visible area, and
 * an overlay view that paints search hits and links on top. setPage sets the fit scale and size,
 * and blank or releaseResources clear the images. addHq asks the subclass, through drawPage, for a
 * patch bitmap; the subclass hands it back through pdfRendered, which stores the patch geometry
 * that onLayout later uses or discards. mSize must be set by setPage, blank or releaseResources
 * before the view is measured.
 */
package com.zenratra.keosklib.magelements;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

abstract public class PageView extends ViewGroup {

	private static final int LINK_COLOR = 0x80FFCC88;
	private static final int BACKGROUND_COLOR = 0xFFFFFFFF;
	private static final int HIGHLIGHT_COLOR = 0x805555FF;

	private final Context mContext;
	/**
	 * Factor from page source units to the fitted view size; the overlay multiplies it by the
	 * current zoom to place its boxes.
	 */
	protected float mSourceScale;

	private ImageView mEntire;
	private ArrayList<Rect> mTextRectList;
	/**
	 * Together with mPatchViewSize, records the target area and view size the current patch bitmap
	 * was rendered for; both null means there is no patch, and addHq compares against them to skip
	 * repeated requests.
	 */
	private Rect mPatchArea;
	private Point mPatchViewSize;

	private final Point mParentSize;
	protected Point mSize;
	private boolean mIsBlank;
	protected int mPageNumber;
	private int mAlpha;
	private LinkInfo[] mLinks;
	private boolean mHighlightLinks;

	private ImageView mPatch;
	private View mSearchView;
	private RectF[] mSearchBoxes;


	public PageView(Context c, Point parentSize) {
		super(c);
		mContext = c;
		mParentSize = parentSize;
		setBackgroundColor(BACKGROUND_COLOR);
		mAlpha = 255;
	}

	public void releaseResources() {
		mIsBlank = true;
		mPageNumber = 0;

		// Falls back to the parent size so onMeasure still has a size when no page was set.
		if (mSize == null)
			mSize = mParentSize;

		if (mEntire != null) {
			mEntire.setImageDrawable(null);
		}

		if (mPatch != null) {
			mPatch.setImageDrawable(null);
		}

	}

	protected abstract void stopRequested();

	protected abstract void drawPage(int aWidth, int aHeight, int patchX,
			int patchY, int patchWidth, int patchHeight,
			float scale, boolean checkRender, boolean cacheSmallPatch);

	public void blank(int page) {
		mIsBlank = true;
		mPageNumber = page;

		if (mSize == null)
			mSize = mParentSize;

		if (mEntire != null) {
			mEntire.setImageDrawable(null);
		}

		if (mPatch != null) {
			mPatch.setImageDrawable(null);
		}
	}

	public void setPage(int page, PointF size) {
		mIsBlank = false;
		mPageNumber = page;

		if (mEntire == null) {
			mEntire = new ImageView(mContext);
			mEntire.setScaleType(ImageView.ScaleType.FIT_CENTER);
			addView(mEntire);
		}

		// Fits the page inside the parent and keeps its aspect ratio: a 600x800 page in a
		// 1200x1200 parent gives min(2, 1.5) = 1.5 and a size of 900x1200.
		mSourceScale = Math.min(mParentSize.x/size.x, mParentSize.y/size.y);
		mSize = new Point((int)(size.x*mSourceScale), (int)(size.y*mSourceScale));

		mEntire.setImageDrawable(null);

		final Paint paint = new Paint();
		// The overlay is created only once and keeps the Paint from that first call; later calls
		// only change the fields it reads.
		if (mSearchView == null) {
			mSearchView = new View(mContext) {
				@Override
				protected void onDraw(final Canvas canvas) {
					super.onDraw(canvas);
					// Maps source coordinates to the view's current width, which grows when
					// zoomed: with mSourceScale 1.5, mSize.x 900 and a width of 1800, scale is 3.
					final float scale = mSourceScale*(float)getWidth()/(float)mSize.x;

					if (!mIsBlank && mSearchBoxes != null) {
						paint.setColor(HIGHLIGHT_COLOR);
						for (RectF rect : mSearchBoxes)
							canvas.drawRect(rect.left*scale, rect.top*scale,
									rect.right*scale, rect.bottom*scale, paint);
					}
					if (!mIsBlank && mLinks != null && mHighlightLinks) {
						paint.setColor(LINK_COLOR);
						for (LinkInfo link : mLinks)
							canvas.drawRect(link.left*scale, link.top*scale,
									link.right*scale, link.bottom*scale, paint);
					}
				}
			};
			addView(mSearchView);
		}

		requestLayout();
	}

	/**
	 * Stores the alpha so pdfRendered can apply it to later patch bitmaps, and sets it on the
	 * drawables shown now.
	 */
	public void setAlphaPreHoneycomb(int alpha) {
		mAlpha = alpha;

		if (mEntire != null ) {
			Drawable drawable =  mEntire.getDrawable();
			if (drawable != null)
				drawable.setAlpha(alpha);
		}

		if (mPatch != null) {
			Drawable drawable =  mPatch.getDrawable();
			if (drawable !=null)
				drawable.setAlpha(alpha);
		}

	}

	/**
	 * Returns the text rectangle from the last rendered patch that contains the tap, preferring
	 * the largest left edge: for a tap at x 100 and containing rectangles starting at 20 and 60,
	 * the one at 60 wins. Returns null when none contains the tap or no text list is stored.
	 */
	public Rect getSmartZoomRect(int tapX, int tapY) {
		Rect tappedRect = null;
		if (mTextRectList != null || mImageRectList != null) {
			for (Rect rect : mTextRectList) {
				if (rect.contains(tapX, tapY) && (tappedRect == null || (tapX - tappedRect.left) > tapX - rect.left))
					tappedRect = rect;
			}
			return tappedRect;
		}

		return  null;
	}

	@Override
	protected void onMeasure(int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
		// Uses the fitted page size unless the parent imposes a size in that dimension.
		int width  = mSize.x;
		int height = mSize.y;

		switch (MeasureSpec.getMode(parentWidthMeasureSpec)) {
			case MeasureSpec.UNSPECIFIED:
				break;
			case MeasureSpec.AT_MOST:
			case MeasureSpec.EXACTLY:
				width = MeasureSpec.getSize(parentWidthMeasureSpec);
				break;
		}

		switch (MeasureSpec.getMode(parentHeightMeasureSpec)) {
			case MeasureSpec.UNSPECIFIED:
				break;
			case MeasureSpec.AT_MOST:
			case MeasureSpec.EXACTLY:
				height = MeasureSpec.getSize(parentHeightMeasureSpec);
				break;
		}

		setMeasuredDimension(width, height);
	}


	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r-l;
		int h = b-t;

		if (mEntire != null)
			mEntire.layout(0, 0, w, h);

		if (mSearchView != null)
			mSearchView.layout(0, 0, w, h);

		// A patch is valid only for the view size it was rendered at; after a size change it is
		// dropped and must be requested again through addHq.
		if (mPatchViewSize != null) {
			if (mPatchViewSize.x != w || mPatchViewSize.y != h) {
				mPatchViewSize = null;
				mPatchArea     = null;
				if (mPatch != null) {
					mPatch.setImageDrawable(null);

				}
			} else
				mPatch.layout(mPatchArea.left, mPatchArea.top,
						mPatchArea.right, mPatchArea.bottom);
		}
	}

	/**
	 * Renders aTarget in high resolution only while the laid-out size differs from mSize, and not
	 * when the same target and size are already shown. Clamps aTarget's left and top to zero in
	 * place. The requested bitmap is ceil(aScale) pixels larger than the area in each dimension,
	 * so a 1000-wide area at scale 2.4 asks for 1003.
	 */
	public void	addHq	(Rect aArea, Rect aTarget, float aScale, boolean checkRender) {

		if (aTarget.left < 0)
			aTarget.left = 0;

		if (aTarget.top < 0)
			aTarget.top = 0;

		if (aArea.width() != mSize.x || aArea.height() != mSize.y) {

			Point viewPatchSize = new Point(aArea.width(), aArea.height());

			if (aTarget.equals(mPatchArea) && viewPatchSize.equals(mPatchViewSize))
				return;

			if (mPatch == null) {
				mPatch = new ImageView(mContext);
				mPatch.setScaleType(ImageView.ScaleType.FIT_CENTER);
				addView(mPatch);
				// Keeps the highlight overlay above the new patch so search and link boxes stay
				// visible; the overlay exists only after setPage.
				mSearchView.bringToFront();
			}
			drawPage((int)(viewPatchSize.x + Math.ceil(aScale)), (int)(viewPatchSize.y + Math.ceil(aScale)),
					aTarget.left, aTarget.top, aTarget.width(), aTarget.height(), aScale, checkRender, false);
		}
	}

	private ArrayList<Rect> mImageRectList;

	/**
	 * Called by the subclass once drawPage has produced a bitmap. Records screenSize and texts as
	 * the patch's view size and area, which onLayout checks, then replaces the patch image. mPatch
	 * must already exist, which addHq ensures.
	 */
	protected void pdfRendered(Bitmap bitmap, Point screenSize, Rect texts, float scale, ArrayList<Rect> textRectList, ArrayList<Rect> imageRectList) {
		mTextRectList = textRectList;

		mPatchViewSize = screenSize;
		mPatchArea = texts;

		mPatch.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
		// The patch rectangle is in view coordinates already, as onLayout places it.
		mPatch.layout(mPatchArea.left, mPatchArea.top,
				mPatchArea.right, mPatchArea.bottom);
		// Reapplies the stored alpha, because the new drawable starts at full alpha.
		setAlphaPreHoneycomb(mAlpha);

		invalidate();

	}

	/**
	 * Discards the patch, so the next addHq renders again even for the same area.
	 */
	public void removeHq() {
		mPatchViewSize = null;
		mPatchArea     = null;
		if (mPatch != null) {
			mPatch.setImageDrawable(null);

		}
	}

	public int getPage() {
		return mPageNumber;
	}

	/**
	 * Reported opaque because the constructor fills the background with solid white.
	 */
	@Override
	public boolean isOpaque() {
		return true;
	}

	protected abstract LinkInfo	[]getLinkInfo();
}
