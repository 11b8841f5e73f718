/*
 * Shows a page object as a pop-up box whose child objects form its own page. open marks the box
 * open and loads it while it is hidden. onPageObjectsLoaded then shows it and runs or skips the
 * open animation. onAnimationFinished either announces the box opened and opens nested boxes
 * flagged to start with it, or unloads it and announces it closed. Requests and notices travel as
 * ContentBoxDispatcher broadcasts, and mIsOpen stops repeated opens or closes.
 */
package com.zenratra.keosklib.viewer.contentbox;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.zenratra.keosklib.magazine.MagazineContent;
import com.zenratra.keosklib.magazine.MagazinePage;
import com.zenratra.keosklib.magazine.MagazinePageObject;
import com.zenratra.keosklib.magazine.MagazineSettings;
import com.zenratra.keosklib.viewer.MagazineContainerInterface;
import com.zenratra.keosklib.viewer.pages.DoublePageLayout;
import com.zenratra.keosklib.viewer.pages.MagazinePageView;

public class MagazineContentBox extends MagazinePageView {
	private int mZOrder;
	private boolean mIsOpen;
	private ContentBoxCloseButton mCloseButton;
	/**
	 * This is saved by open() so that onPageObjectsLoaded, which runs later, knows whether to
	 * animate.
	 */
	private boolean mOpenAnimated = true;
	/**
	 * Outer boxes are shifted right by the page width and down by half the page height, and only
	 * outer boxes are moved by updateOriginForConfiguration.
	 */
	private boolean mOuterContentBox;
	
	public MagazineContentBox(Context context, MagazinePageObject pageObject, boolean outerContentBox) {
		super(context, pageObject);
		int left = (int)pageObject.getX();
		int top = (int)pageObject.getY();
		// With a 768 by 1024 page, an outer box at (10, 20) is placed at left 778 and top 532.
		if (outerContentBox) {
			MagazineContent magazineContent = ((MagazineContainerInterface)context).getMagazineContent();
			left += magazineContent.getSettings().getPageWidth();
			top += magazineContent.getSettings().getPageHeight() / 2;
		}
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int)pageObject.getWidth(), (int)pageObject.getHeight());
		layoutParams.leftMargin = left;
		layoutParams.topMargin = top;
		layoutParams.gravity = Gravity.TOP;
		setLayoutParams(layoutParams);
		mIsOpen = false;
		mOuterContentBox = outerContentBox;

		// Page 0 holds the page object's child objects, so the inherited page loading renders them
		// inside the box.
		MagazinePage magazinePage = new MagazinePage(0);
		magazinePage.setObjectList(pageObject.getObjectList());
		setPage(magazinePage);
		setAnimationType(pageObject.getTransition(), pageObject.getDirection());
		setOnTouchListener(new TouchListener());
		if (pageObject.getShowCloseButton()) {
			MagazinePageObject mpoClose = new MagazinePageObject();
			mpoClose.setRunItem("-1");
			mCloseButton = new ContentBoxCloseButton(getContext(), mpoClose, getObjectsContainer());
			FrameLayout.LayoutParams layoutParamsClose = new FrameLayout.LayoutParams(15, 15);
			layoutParamsClose.gravity = Gravity.TOP;
			// This puts the button in the box's top-right corner: a box 200 wide places the
			// 15-pixel button at left 185.
			layoutParamsClose.leftMargin = (int) (pageObject.getWidth() - 15f);
			layoutParamsClose.topMargin = 0;
			mCloseButton.setLayoutParams(layoutParamsClose);
		}
	}
	
	public int getZOrder() {
		return mZOrder;
	}
	
	public void setZOrder(int zorder) {
		mZOrder = zorder;
	}
	
	public boolean isOpen() {
		return mIsOpen;
	}
	
	@Override
	public void init(int pageColor, MagazineSettings.AnimationType animationType) {
		super.init(pageColor,  animationType);
		setBackgroundColor(getPageObject().getColorWithAlpha());
	}
	
	public boolean open(boolean animated) {
		if (mIsOpen) {
			return false;
		}
		mIsOpen = true;
		mOpenAnimated = animated;
		// The box stays invisible until onPageObjectsLoaded, so it is not shown half-loaded. The
		// close button is added only when it has no parent, so reopening does not add it twice.
		setVisibility(View.INVISIBLE);
		init(0, MagazineSettings.AnimationType.NONE);
		if (mCloseButton != null) {
			if (mCloseButton.getParent() == null) {
				addView(mCloseButton);
			}
			mCloseButton.preload();
			mCloseButton.load();
		}
		preload();
		load();
		setElementsVisible(true);
		return true;
	}

	/**
	 * mIsOpen is cleared only in onAnimationFinished(false), so the box still reports open until
	 * the close animation ends.
	 */
	public boolean close(boolean animated) {
		if (!mIsOpen) {
			return false;
		}
		if (animated) {
			startCloseContentBoxAnimation();
		} else {
			onAnimationFinished(false);
		}
		return true;
	}
	
	public void updateOriginForConfiguration(Configuration config, DoublePageLayout.DoublePageConfiguration doublePageConfiguration) {
		if (!mOuterContentBox) {
			return;
		}
		// Only portrait with LEFT_PAGE_ONLY or TWO_PAGES, and landscape, add the page width; any
		// other case keeps the raw X, while the top always gets half the page height.
		int newLeft = (int)getPageObject().getX();
		int newTop = (int)getPageObject().getY();
		MagazineContent magazineContent = ((MagazineContainerInterface)getContext()).getMagazineContent();
		newTop += magazineContent.getSettings().getPageHeight() / 2;
		switch (config.orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			switch (doublePageConfiguration) {
			case LEFT_PAGE_ONLY:
				newLeft += magazineContent.getSettings().getPageWidth();
				break;
			case TWO_PAGES:
				newLeft += magazineContent.getSettings().getPageWidth();
				break;
			}
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			newLeft += magazineContent.getSettings().getPageWidth();
			break;
		}
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)getLayoutParams();
		layoutParams.leftMargin = newLeft;
		layoutParams.topMargin = newTop;
		setLayoutParams(layoutParams);
	}
	
	@Override
	public void onPageObjectsLoaded() {
		if (mIsOpen) {
			setVisibility(View.VISIBLE);
			if (mOpenAnimated) {
				startOpenContentBoxAnimation();
			} else {
				onAnimationFinished(true);
			}
		}
	}
	
	@Override
	protected void onAnimationFinished(boolean openAnimation) {
		super.onAnimationFinished(openAnimation);
		if (openAnimation) {
			ContentBoxDispatcher.contentBoxOpened(getContext(), getPageObject().getUniqueID());
			// Nested boxes flagged startWithContainer are opened animated, without closing other
			// boxes, after this box's opened notice is sent.
			for (MagazineContentBox contentBox : getContentBoxes()) {
				final MagazinePageObject mpo = contentBox.getPageObject();
				if (contentBox.getPageObject().getStartWithContainer()) {
					ContentBoxDispatcher.openContentBox(getContext(), mpo.getUniqueID(), true, false);
				}
			}
			getObjectsContainer().unblockRendering();
		} else {
			setElementsVisible(false);
			unload();
			if (mCloseButton != null) {
				mCloseButton.unload();
			}
			// This is cleared after unloading and before the closed notice, so isOpen() is already
			// false when CLOSED is sent.
			mIsOpen = false;
			ContentBoxDispatcher.contentBoxClosed(getContext(), getPageObject().getUniqueID());
		}
	}
	
	@Override
	protected boolean isContentBox() {
		return true;
	}
	
	@Override
	protected int getParentWidth() {
		// The parent size is the magazine page size from settings. The context must implement
		// MagazineContainerInterface, or the cast throws.
		MagazineContainerInterface magazineContainer = ((MagazineContainerInterface)getContext());
		MagazineContent magazineContent = magazineContainer.getMagazineContent();
		return magazineContent.getSettings().getPageWidth();
	}
	
	@Override
	protected int getParentHeight() {
		MagazineContainerInterface magazineContainer = ((MagazineContainerInterface)getContext());
		MagazineContent magazineContent = magazineContainer.getMagazineContent();
		return magazineContent.getSettings().getPageHeight();
	}

	private class TouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case android.view.MotionEvent.ACTION_DOWN:
				// Every touch is consumed by returning true, so touches never reach views beneath
				// the box. Only ACTION_DOWN with closeOnClick broadcasts an animated close.
				if (getPageObject().getCloseOnClick()) {
					ContentBoxDispatcher.closeContentBox(getContext(), getPageObject().getUniqueID(), true);
				}
				break;
			}
			return true;
		}
	}
}
