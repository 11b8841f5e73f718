/*
 * Shows a block of share buttons on a magazine page and, when one is tapped, opens a share URL
 * through a view intent. The constructor places the block at the page object's coordinates.
 * Preloading then runs on the main thread through the container's load manager: it inflates a
 * horizontal or vertical layout and reveals only the buttons the page object enables, each with a
 * click listener. Loading has no background work and only reports the element as loaded, while
 * unloading removes both queued workers. A tap builds the article link from the magazine ID and
 * the encoded title and forwards it to the share service.
 */
package com.zenratra.keosklib.viewer.elements;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenratra.keosklib.R;
import com.zenratra.keosklib.magazine.MagazinePageObject;
import com.zenratra.keosklib.viewer.MagazineContainerInterface;
import com.zenratra.keosklib.viewer.loadmanager.LoadManager;
import com.zenratra.keosklib.viewer.pages.MagazineObjectsContainerAbstract;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Locale;

public class MagazineElementRecommend extends MagazineElement {
		
	/*
	 * some constants
	 */
		
	private static enum SocielNetworks {
		/**
		 * The order of these constants is the order in which setUpRecommendLayout checks each
		 * flag; where the buttons appear on screen comes from the inflated layout, since each
		 * button is found there by ID.
		 */
		FACEBOOK, MYSPACE, TWITTER, DELICIOS, DIGG, LINKEDIN, STUMBLEUPON, MORE;
	}
	
	/*
	 * UI elements	
	 */
	
	private LinearLayout mRecommendContainerLayout;

	/*
	 * constructor(s)
	 */
	
	public MagazineElementRecommend(Context context, final MagazinePageObject pageObject, MagazineObjectsContainerAbstract parentPage, boolean isVisible, boolean preLoad) {
		
		super(context, pageObject, parentPage, isVisible, true, preLoad);

		// set layout params appropriately
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(0,0);
		// The page object's coordinates become margins, so the block sits at that offset from the
		// parent's top edge and left side; the int cast truncates fractions, e.g. 120.7 becomes
		// 120.
		params.leftMargin =  (int)mPageObject.getX();
		params.topMargin = (int)mPageObject.getY();
		
		// Size is left to the content, because which buttons are shown varies with the page
		// object's flags.
		params.width = FrameLayout.LayoutParams.WRAP_CONTENT;
		params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
		
		params.gravity = Gravity.TOP;	        	
		setLayoutParams(params);
		
		setBackgroundColor(mPageObject.getColorWithAlpha());
	}

	/*
	 * public stuff
	 */	
	@Override
	public void onVisibilityChanged(boolean isVisible) {}
	
	
	/*
	 * load manager workers
	 */

	@Override
	protected void loadContent() {	
		
		// No data is needed, so the background step returns null and the main-thread step only
		// tells the listener that this element is ready.
		LoadManager.WorkerCallable loadTask = new LoadManager.WorkerCallable(LoadManager.WorkerCallable.Priority.LOAD) {

			@Override
			public void doOnMainThread(Object result) {
				mObjectLoadedListener.objectLoaded(MagazineElementRecommend.this);
			}

			@Override
			public Object doInBackground() {
				return null;
			}
		};
		
		// The handle is kept so unloadContent can remove the worker; getContext() must implement
		// MagazineContainerInterface or the cast throws ClassCastException.
		mLoadTask = ((MagazineContainerInterface)getContext()).getLoadManager().executeLoadWorker(loadTask);
	}
	
	@Override
	protected void preloadContent() {
		
		// The layout is built in doOnMainThread because views are added and changed there, which
		// Android allows only on the UI thread.
		LoadManager.WorkerCallable preloadTask = new LoadManager.WorkerCallable(LoadManager.WorkerCallable.Priority.PRELOAD) {

			@Override
			public void doOnMainThread(Object result) {
				setUpRecommendLayout();
			}

			@Override
			public Object doInBackground() {
				return null;
			}
		};
		
		mPreloadTask = ((MagazineContainerInterface)getContext()).getLoadManager().executeLoadWorker(preloadTask);
	}
	
	@Override
	protected void unloadContent() {
		
		// Either task may still be null if load or preload never ran, hence the separate checks.
		if(mLoadTask != null)
			((MagazineContainerInterface)getContext()).getLoadManager().removeLoadWorker(mLoadTask);
		
		if(mPreloadTask != null)
			((MagazineContainerInterface)getContext()).getLoadManager().removeLoadWorker(mPreloadTask);
	}
	
	
	/*
	 * private stuff
	 */
	private void setUpRecommendLayout() {
		
		// Records the orientation for the more label below: only the horizontal layout shows the
		// decoded text, and the vertical one shows an ellipsis.
		boolean isHorizontal = false;
		
		if(mPageObject.getOrientation() == MagazinePageObject.RecommendOrientation.hor) {
			mRecommendContainerLayout = (LinearLayout) View.inflate(this.getContext(), R.layout.recommend_object_layout_horizontal, null);
			isHorizontal = true;
		}
		else {
			mRecommendContainerLayout = (LinearLayout) View.inflate(this.getContext(), R.layout.recommend_object_layout_vertical, null);
		}
		addView(mRecommendContainerLayout);
		
		// Each enabled network's button is looked up by ID in the inflated layout, given its own
		// click listener and made visible; disabled ones are left untouched, so their visibility
		// is whatever the layout sets.
		for (SocielNetworks i : SocielNetworks.values()) {
            switch(i) {
            	case FACEBOOK:
					if (mPageObject.getFacebook()) {
						View recommendButton = mRecommendContainerLayout.findViewById(R.id.image_recommend_facebook);
						recommendButton.setOnClickListener(new ClickListener());
						recommendButton.setVisibility(View.VISIBLE);						
					}
            	break;
            	case MYSPACE:
					if (mPageObject.getMyspace()) {
						View recommendButton = mRecommendContainerLayout.findViewById(R.id.image_recommend_myspace);
						recommendButton.setOnClickListener(new ClickListener());
						recommendButton.setVisibility(View.VISIBLE);
					}
            	break;
            	case TWITTER:
					if (mPageObject.getTwitter()) {
						View recommendButton = mRecommendContainerLayout.findViewById(R.id.image_recommend_twitter);
						recommendButton.setOnClickListener(new ClickListener());
						recommendButton.setVisibility(View.VISIBLE);
					}
            	break;
            	case DELICIOS:
					if (mPageObject.getDelicious()) {
						View recommendButton = mRecommendContainerLayout.findViewById(R.id.image_recommend_delicious);
						recommendButton.setOnClickListener(new ClickListener());
						recommendButton.setVisibility(View.VISIBLE);
					}
					break;
            	case DIGG:
					if (mPageObject.getDigg()) {
						View recommendButton = mRecommendContainerLayout.findViewById(R.id.image_recommend_digg);
						recommendButton.setOnClickListener(new ClickListener());
						recommendButton.setVisibility(View.VISIBLE);
					}
					break;
            	case LINKEDIN:
					if (mPageObject.getLinkedin()) {
						View recommendButton = mRecommendContainerLayout.findViewById(R.id.image_recommend_linkedin);
						recommendButton.setOnClickListener(new ClickListener());
						recommendButton.setVisibility(View.VISIBLE);
					}
					break;
            	case STUMBLEUPON:
					if (mPageObject.getStumbleupon()) {
						View recommendButton = mRecommendContainerLayout.findViewById(R.id.image_recommend_stumbleupon);
						recommendButton.setOnClickListener(new ClickListener());
						recommendButton.setVisibility(View.VISIBLE);
					}
            	case MORE:

					if(mPageObject.getMenu()) {
						TextView moreText = (TextView) mRecommendContainerLayout.findViewById(R.id.textview_recommend_more);
						moreText.setVisibility(View.VISIBLE);
						moreText.setOnClickListener(new ClickListener());
						moreText.setTextColor(mPageObject.getTextColor());
						if(isHorizontal) {
							try {
								// The more text arrives URL-encoded: decoding turns "read%20more"
								// into "read more", and upper-casing with the US locale then gives
								// "READ MORE"; if decoding throws, the label keeps its layout
								// text.
								moreText.setText(URLDecoder.decode(mPageObject.getMoreText(),"UTF-8").toUpperCase(Locale.US));
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
						else
							moreText.setText("...");
					}
            	break;
            	default:
            	break;
            }
		}
	}
	
	// replaces reserved URL characters one by one for the epaper link
	private String  keoskEncode (String data) {
		// The two arrays pair up by index, so both must keep exactly 20 entries to match the loop
		// bound; a space and a slash both become underscores.
		String[] controle	= {";", "/", "?", ":", "@", "&", "=", "+", "$", ",", "[", "]", "#", "!", "'", "(", ")", "*", " ", "\ufffd"};
		String[] special	= {"%3B", "_", "%3F", "%3A", "%40", "%26", "%3D", "%2B", "%24", "%2C", "%5B", "%5D", "%23", "%21", "%27", "%28", "%29", "%2A", "_", "%C3%A4"};
		
		String encoded = "";
		String e	   = "";
		
		// Each character is compared with every reserved entry. A replacement is either a
		// multi-character string or an underscore, and neither matches a later entry, so each
		// character gets at most one substitution. For example "City News/Spring" becomes
		// "City_News_Spring", and "A&B" becomes "A%26B".
		for (int i = 0; i < data.length(); i++) {
			e = "" + data.charAt(i);
			for (int j = 0; j < 20; j++) {
				if (e.equals(controle[j])) {
					e = special[j];
				} 
			}
			encoded = encoded.concat(e);
		}
		
		return encoded;
	}
	
	/*
	 * inner classes
	 */
	
	private class ClickListener implements View.OnClickListener {

		/**
		 * Base of the share service; the tapped view's ID picks the forward path appended to it.
		 */
		private String mBaseAddThisURL = "https://api.addthis.com/oexchange/0.8";
		
		@Override
		public void onClick(View view) {
			
			MagazineContainerInterface parent = (MagazineContainerInterface)getContext();
			
			String ID = parent.getMagazineExternalMagID();
			String title = parent.getMagazineContent().getSettings().getTitle();
			// The title is encoded in two steps: keoskEncode makes it fit the link path, and
			// Uri.encode below escapes the whole link for the query.
			String link = "https://www.magazine-reader.example/read/"+ID+"/epaper-"+keoskEncode(title);
			String add_this_username = "sample_user";
			
			// The link, title and username are percent-encoded before being placed into the query.
			String additionalParams = String.format(java.util.Locale.US, "/offer?url=%s&title=%s&username=%s",
					Uri.encode(link), Uri.encode(title), Uri.encode(add_this_username));
			
			// Defaults to the bare query string when the view's ID matches none of the branches
			// below.
			String finalURL = additionalParams;
			
			int id = view.getId();
			// For example, the Facebook button gives base + "/forward/facebook" +
			// "/offer?url=...&title=...&username=...", while the more label leaves out the forward
			// segment.
			if (id == R.id.image_recommend_facebook) {
				finalURL = mBaseAddThisURL+"/forward/facebook"+additionalParams;
			} else if (id == R.id.image_recommend_myspace) {
				finalURL = mBaseAddThisURL+"/forward/myspace"+additionalParams;
			} else if (id == R.id.image_recommend_twitter) {
				finalURL = mBaseAddThisURL+"/forward/twitter"+additionalParams;
			} else if (id == R.id.image_recommend_delicious) {
				finalURL = mBaseAddThisURL+"/forward/delicious"+additionalParams;
			} else if (id == R.id.image_recommend_digg) {
				finalURL = mBaseAddThisURL+"/forward/digg"+additionalParams;
			} else if (id == R.id.image_recommend_linkedin) {
				finalURL = mBaseAddThisURL+"/forward/linkedin"+additionalParams;
			} else if (id == R.id.image_recommend_stumbleupon) {
				finalURL = mBaseAddThisURL+"/forward/stumbleupon"+additionalParams;
			} else if (id == R.id.textview_recommend_more) {
				finalURL = mBaseAddThisURL+additionalParams;
			}
			
			// The URL goes to whatever activity handles a view intent; if none is installed,
			// startActivity throws ActivityNotFoundException.
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(finalURL));
			getContext().startActivity(i);
		}
	}
	
	@Override
	protected void setAlphaPreHoneycomb(float alpha) {}

	@Override
	protected void unloadOuterElementContent() {}


	
}
