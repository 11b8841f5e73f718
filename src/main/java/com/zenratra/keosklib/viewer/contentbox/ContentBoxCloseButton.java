/*
 * Draws a close glyph for a content box. It is a magazine element with no content of its own, so
 * its lifecycle hooks do nothing and it only paints in dispatchDraw.
 */
package com.zenratra.keosklib.viewer.contentbox;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.zenratra.keosklib.magazine.MagazinePageObject;
import com.zenratra.keosklib.viewer.elements.MagazineElement;
import com.zenratra.keosklib.viewer.pages.MagazineObjectsContainerAbstract;

public class ContentBoxCloseButton extends MagazineElement {
	public ContentBoxCloseButton(Context context) {
		super(context);
	}
	
	public ContentBoxCloseButton(Context context, MagazinePageObject pageObject, MagazineObjectsContainerAbstract magazineObjectsContainer) {
		super(context, pageObject, magazineObjectsContainer, false, true, true);
	}
	
	@Override
	protected void preloadContent() {
		
	}

	@Override
	protected void loadContent() {
		
	}

	@Override
	protected void unloadContent() {
		
	}

	@Override
	protected void unloadOuterElementContent() {
		
	}

	@Override
	public void onVisibilityChanged(boolean firstSetup) {

	}

	@Override
	protected void setAlphaPreHoneycomb(float alpha) {
		
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// This is painted after super.dispatchDraw, so the translucent grey fill and the cross lie
		// over any child views.
		canvas.drawColor(Color.parseColor("#99888888"));
		Paint p = new Paint();
		p.setColor(Color.BLACK);
		p.setStrokeWidth(1.2f);
		// The two lines cross as an X inside the 3 to 13 pixel square, in raw pixels, within the
		// 15 by 15 size that MagazineContentBox gives this button.
		canvas.drawLine(3f, 3f, 13f, 13f, p);
		canvas.drawLine(13f, 3f, 3f, 13f, p);
	}
}
