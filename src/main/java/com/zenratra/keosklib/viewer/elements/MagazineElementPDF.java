/*
 * Shows one PDF page of a magazine as four tile images in a frame, sized from the magazine page
 * size scaled by the page object's percent scales, with a preview bitmap shown beneath the tiles.
 * preloadContent adds a progress bar and loads or downloads the encrypted preview file, which
 * SetPreviewImageWorker decodes. loadContent asks PdfTilesApiCall for tile URLs, and its listener
 * creates PDFTilesView and starts the tile downloads through PdfTilesHandler. For transparent
 * pages, or pages with no preview file, an encrypted preview cached on disk is tried. drawRegion
 * queues a render task whose main-thread step calls onPDFRendered, which for transparent pages
 * clears the rendered area of the preview. The mStillValid, mGeneratingPreview and
 * mRenderingRequested flags link these asynchronous steps, and unloadContent cancels them all.
 */
package com.zenratra.keosklib.viewer.elements;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zenratra.keosklib.R;
import com.zenratra.keosklib.download.ImageDownloader;
import com.zenratra.keosklib.magazine.MagazinePageObject;
import com.zenratra.keosklib.serverapi.viewer.PdfTilesApiCall;
import com.zenratra.keosklib.util.BitmapToolbox;
import com.zenratra.keosklib.util.Encryption;
import com.zenratra.keosklib.util.Log;
import com.zenratra.keosklib.util.Util;
import com.zenratra.keosklib.viewer.MagazineContainerInterface;
import com.zenratra.keosklib.viewer.loadmanager.LoadManager;
import com.zenratra.keosklib.viewer.pages.MagazineObjectsContainerAbstract;
import com.zenratra.keosklib.viewer.scrollview.content.ZoomContentViewGroupHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MagazineElementPDF extends MagazineElement
{
	private static final String LOG_TAG = MagazineElementPDF.class.getSimpleName();

	/**
	 * Assigned straight to the layout params, so these are raw pixels and are not scaled by screen
	 * density.
	 */
	private static final int PROGRESS_BAR_PIXEL_WIDTH = 50;
	private static final int PROGRESS_BAR_PIXEL_HEIGHT = 50;
	/**
	 * Looked up with findViewById to tell whether the tiles view is attached before it is brought
	 * to the front.
	 */
	private static final int PDF_TILES_VIEW_ID = R.id.pdf_tile_view_id;
	/**
	 * Looked up with findViewById to tell whether the preview ImageView has already been added, so
	 * it is not added twice.
	 */
	private static final int PREVIEW_IMAGE_ID = 0;

	/**
	 * Page size in pixels after applying the page object's percent scales. PDFTilesView also uses
	 * it as its size when the parent gives no size limit.
	 */
	private Point mPageSize;
	/**
	 * Set to true in loadContent's main-thread step and to false in unloadContent. Main-thread
	 * callbacks check it before they touch views.
	 */
	private boolean mStillValid; // used for unloading the content
	private boolean mGeneratingPreview; // if the preview image is still being generated
	/**
	 * A 0–255 alpha that setAlphaPreHoneycomb stores when no preview drawable exists yet. It is
	 * applied later when a preview bitmap is set.
	 */
	private int mPreviewImagePreHoneycombAlphaValueChange = 255;
	/**
	 * Set by drawRegion when the tiles view does not exist yet, so the draw can be replayed once
	 * the tiles view or the preview is ready.
	 */
	private boolean mRenderingRequested = false;
	private SimpleDataDownloadListener mFileDownloadListener;

	/**
	 * The three task handles are kept so unloadContent can remove them from the LoadManager.
	 */
	private LoadManager.LoadManagerTask mSetPreviewTask; // task used to set the loaded preview bitmap
	private LoadManager.LoadManagerTask mGeneratePreviewTask; // task used to generate a preview if none is provided
	private LoadManager.LoadManagerTask mRenderTask; // task used to render rect


	/**
	 * Tile URL set from the last successful API call. PdfTilesHandler reads it when it starts the
	 * tile downloads.
	 */
	private PdfTilesApiCall.PdfTilesObject mTiles;
	private ImageView mPreviewImage;
	private Bitmap mPreviewImageBitmap;
	private PDFTilesView mPdfPageView;
	// remember progress bar since it is added and removed often
	private ProgressBar mPdfProgressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleLarge);


    public MagazineElementPDF(Context context, MagazinePageObject pdfPageObject, MagazineObjectsContainerAbstract objectsContainer, boolean isTouchable, boolean isVisibleOnLoad, int objectCounter)
    {
        // Passes true as the fourth boolean to the superclass, whatever the caller asked for.
        super(context, pdfPageObject, objectsContainer, isTouchable, true, isVisibleOnLoad);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.width = PROGRESS_BAR_PIXEL_WIDTH;
        params.height = PROGRESS_BAR_PIXEL_HEIGHT;
        params.gravity = Gravity.CENTER;
        mPdfProgressBar.setLayoutParams(params);

        // Example: page width 1024 with scaleX 50 gives 1024 * 0.5 = 512 pixels. The cast to int
        // truncates any fraction.
        Point pageSize = new Point(((MagazineContainerInterface) getContext()).getMagazineContent().getSettings().getPageWidth(), ((MagazineContainerInterface) getContext()).getMagazineContent().getSettings().getPageHeight());
        pageSize.x = (int) (pageSize.x * (mPageObject.getScaleX() / 100.0));
        pageSize.y = (int) (pageSize.y * (mPageObject.getScaleY() / 100.0));
        mPageSize = pageSize;

        // setup the ImageView that holds the preview image for zooming pages, if we use a transparent PDF
        mPreviewImage = new ImageView(getContext());
        mPreviewImage.setId(PREVIEW_IMAGE_ID);
        mPreviewImage.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mPreviewImage.setScaleType(ImageView.ScaleType.FIT_XY);

		mGeneratingPreview = false;

        // Handles the preview file (getFile2) download. On completion the saved file is decoded
        // off the main thread.
        mFileDownloadListener = new SimpleDataDownloadListener()
		{
			@Override
			public void onDownloadComplete(Void voidResult, boolean fromCache, String fileName)
			{
				try
				{
                    // The stream is handed to SetPreviewImageWorker, which closes it after
                    // decoding.
                    FileInputStream fileInputStream = new FileInputStream(mDestinationDir + File.separator + getPageObject().getFile2());
					mSetPreviewTask = ((MagazineContainerInterface) getContext()).getLoadManager().executeLoadWorker(new SetPreviewImageWorker(fileInputStream));
				}
				catch (FileNotFoundException e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onDownloadAbort(boolean canceled, String reasonPhrase)
			{
				// A non-empty file already on disk counts as a finished download. Otherwise the
				// element still reports loaded, so whatever waits on it is not left hanging.
				File existingFile = new File(mDestinationDir + File.separator + getPageObject().getFile2());
				if(existingFile.exists() && existingFile.length()>0)
				{
					onDownloadComplete(null, false, getPageObject().getFile2()); // we assume the download has completed because the file already exists
				}
				else
				{
					mObjectLoadedListener.objectLoaded(MagazineElementPDF.this);
				}
			}
		};

        mPdfTilesHandler = new PdfTilesHandler();

        if (mPdfTilesListener == null)
        {
            mPdfTilesListener = new PdfTilesApiCall.PdfTilesListener()
			{
				@Override
				public void onSuccess(PdfTilesApiCall.PdfTilesObject  pdfTileObject)
				{
					// Stored before the validity check, so the tile URLs are kept even if the
					// element was unloaded meanwhile.
					mTiles = pdfTileObject;

					if (mStillValid)
					{
						Log.d(LOG_TAG, "Pdf decrypted:" + getPageObject().getFileName());

						// The tiles view is built only once per load. unloadContent sets it back
						// to null, so a reload builds a new one.
						if (mPdfPageView == null)
						{
							mPdfPageView = new PDFTilesView(getContext());
							mPdfPageView.setId(PDF_TILES_VIEW_ID);
							FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
							mPdfPageView.setLayoutParams(params);

							mPdfPageView.setBackgroundColor(Color.TRANSPARENT);
							addView(mPdfPageView);

							// This only queues the cache lookup. mGeneratingPreview is set later,
							// on the main thread, so the draw check below still sees its old
							// value.
							generatePreviewImageForTransparentPDF();

							// Replays a draw that drawRegion could not do earlier because the
							// tiles view did not exist yet.
							if ((!mGeneratingPreview) && mRenderingRequested)
							{
								requestDrawRegion();
							}

							mPdfTilesHandler.loadContent();
						}
					}
				}

				@Override
				public void onError()
				{
					// A failed tile request still reports the element as loaded, so loading does
					// not stall on it.
					mObjectLoadedListener.objectLoaded(MagazineElementPDF.this);
				}
			};
        }


        // setup the layout of the element
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(mPageSize.x, mPageSize.y);
        // Margins place the element at the page object's x,y inside its parent frame. Fractions
        // are truncated.
        layoutParams.leftMargin = (int) getPageObject().getX(); // left:top coordinates of page object
        layoutParams.topMargin = (int) getPageObject().getY();
        layoutParams.gravity = Gravity.TOP;
        setLayoutParams(layoutParams);
        // Alpha is stored as a percent. For example, 80 becomes 0.8.
        setAlphaValue(mPageObject.getAlpha() / 100f);
    }

	@Override
	protected void loadContent()
	{
		// The background step does nothing; the work runs on the main thread. The element is
		// marked valid first, then tiles are requested only when a PDF file item with an id
		// exists.
		LoadManager.WorkerCallable loadTask = new LoadManager.WorkerCallable(LoadManager.WorkerCallable.Priority.LOAD)
		{
			@Override
			public Object doInBackground()
			{
				return null;
			}

			@Override
			public void doOnMainThread(Object result)
			{
				mStillValid = true;

				if (mPageObject.getPdfFileItem() != null && mPageObject.getPdfFileItem().getFileItemId() != null)
				{
					PdfTilesApiCall loadPdfTilesCall = new PdfTilesApiCall(getContext(), mPageObject.getPdfFileItem());
					loadPdfTilesCall.setPdfTilesListener(mPdfTilesListener);
					loadPdfTilesCall.executeOnThreadPool();
				}
				else
				{
					mObjectLoadedListener.objectLoaded(MagazineElementPDF.this);
				}
			}
		};
		mLoadTask = ((MagazineContainerInterface) getContext()).getLoadManager().executeLoadWorker(loadTask);
	}

	@Override
	protected void unloadContent()
	{
		// Pending tasks are removed first, then mStillValid is cleared, so any task that has
		// already started sees the element as invalid when it returns.
		LoadManager loadManager = ((MagazineContainerInterface) getContext()).getLoadManager();

		// first check if there are any outstanding LoadManagerTasks running and cancel them
		if (mPreloadTask != null)
		{
			loadManager.removeLoadWorker(mPreloadTask);
		}
		if (mLoadTask != null)
		{
			loadManager.removeLoadWorker(mLoadTask);
		}
		if (mSetPreviewTask != null)
		{
			loadManager.removeLoadWorker(mSetPreviewTask);
		}
		if (mRenderTask != null)
		{
			loadManager.removeLoadWorker(mRenderTask);
		}
		if (mGeneratePreviewTask != null)
		{
			loadManager.removeLoadWorker(mGeneratePreviewTask);
		}

		mStillValid = false; // we do this to ensure any running tasks are ignored upon return into the main thread

		// stop any running downloads
		mFileDownloader.cancelDownloads(false);

		// clear any data like bitmap caches
		if (mSetPreviewTask != null)
		{
			// Cancelled a second time with interrupt allowed, in case the preview decode is
			// already running.
			mSetPreviewTask.cancel(true); // cancel running task
			mSetPreviewTask = null;
		}

		// Image bitmaps are released before the view is detached and dropped. The next onSuccess
		// then builds a new tiles view.
		if (mPdfPageView != null)
		{
			// this ensures any loading of bitmap into the full-pdf layout is stopped
			mPdfPageView.releaseResources();
			mPdfPageView.removeAllViews();
			removeView(mPdfPageView);
			mPdfPageView = null;
		}

		// Clearing both the field and the ImageView lets the preview bitmap be freed.
		// generatePreviewImageForTransparentPDF also checks this field for null.
		mPreviewImageBitmap = null;
		mPreviewImage.setImageBitmap(null);
		removeView(mPreviewImage);

		mGeneratingPreview = false;

		removeView(mPdfProgressBar);
	}

	/**
	 * Does nothing while the element is invisible.
	 */
	public void startRendering()
	{
		if(mVisible)
		{
			requestDrawRegion();
		}
	}

	@Override
	public void drawRegion(Rect rect, float zoomLevel)
	{
		// Changes the caller's rect in place after the superclass has used it. Example:
		// (10,10,110,110) becomes (8,8,112,112).
		super.drawRegion(rect, zoomLevel);

		rect.left -= 2; // make rect slightly bigger to ensure no fringes at the edges
		rect.top -= 2;
		rect.right += 2;
		rect.bottom += 2;

		Rect rectInViewCoordinates = ZoomContentViewGroupHelper.getRectForView(this, zoomLevel);

		// With no tiles view yet, the request is only recorded. onSuccess or displayPreviewImage
		// replays it later.
		if(mPdfPageView != null)
		{
			renderPDF(rectInViewCoordinates, rect, zoomLevel, mPageObject.isTransparentPdf());
			mRenderingRequested = false;
		}
		else
		{
			mRenderingRequested = true;
		}
	}

	@Override
	protected void preloadContent()
	{
		// Runs at PRELOAD priority, so the progress bar and preview image can appear before the
		// tiles are requested.
		LoadManager.WorkerCallable preloadTask = new LoadManager.WorkerCallable(LoadManager.WorkerCallable.Priority.PRELOAD)
		{
			@Override
			public Object doInBackground()
			{
				return null;
			}

			@Override
			public void doOnMainThread(Object result)
			{
			    // create progress bar, if page with PDF is not transparent
                if (!mPageObject.isTransparentPdf() && mPdfProgressBar.getParent() == null)
                {
                    addView(mPdfProgressBar);
                }

				// start loading a preview image if provided
				if (!mPageObject.isTransparentPdf())
				{
                    // An empty or null preview name means no preview file. Such pages get a
                    // generated or cached preview instead.
                    if (getPageObject().getFile2() != null && !"".equals(getPageObject().getFile2()))
                    {
                        File existingFile = new File(mDestinationDir + File.separator + getPageObject().getFile2());

                        if (existingFile.exists() && existingFile.length() > 0)
                        {
                            mFileDownloadListener.onDownloadComplete(null, false, getPageObject().getFile2()); // we assume the download has completed because the file already exists
                        }
                        else
                        {
                            // The URL is the content path for the owner and magazine ids, followed
                            // by the preview file name.
                            String urlFilePath = Util.getContentFilePathUrl(((MagazineContainerInterface) getContext()).getMagazineContent().getOwnerId(), ((MagazineContainerInterface) getContext()).getMagazineContent().getMagId()) + getPageObject().getFile2();
                            mFileDownloader.downloadFile(urlFilePath, mFileDownloadListener, mDestinationDir, getPageObject().getFile2());
                        }
                    }
				}
			}
		};
		mPreloadTask = ((MagazineContainerInterface) getContext()).getLoadManager().executeLoadWorker(preloadTask);
	}

	/**
	 * Runs only when no preview bitmap is set yet and the tiles view exists. It also needs the
	 * page to be transparent or to have no preview file. It first tries the encrypted preview
	 * cached on disk.
	 */
	private void generatePreviewImageForTransparentPDF()
	{
		// generate a preview image, if page with PDF is transparent OR if there is no preview image given
		if (mPreviewImageBitmap == null && mPdfPageView != null && (getPageObject().isTransparentPdf() || (getPageObject().getFile2() == null || "".equals(getPageObject().getFile2()))))
		{
            LoadManager.WorkerCallable loadDataTask = new LoadManager.WorkerCallable(LoadManager.WorkerCallable.Priority.LOAD)
            {
                @Override
                public Object doInBackground()
                {
                    return loadCachedPreviewImage();
                }

                @Override
                public void doOnMainThread(Object result)
                {
                    if (mStillValid)
                    {
                        Bitmap cachedPreviewBitmap = (Bitmap) result;
						// With no cached preview, tiles are requested again and the element is
						// reported loaded. mGeneratingPreview then makes render tasks skip until
						// displayPreviewImage clears it.
						if (cachedPreviewBitmap == null)
						{
							Log.d(LOG_TAG, "Rendering preview image for transparency: " + getPageObject().getFileName());
							mPdfTilesHandler.loadContent();
							mObjectLoadedListener.objectLoaded(MagazineElementPDF.this);
							mGeneratingPreview = true;
						}
						else
						{
							Log.d(LOG_TAG, "Cached preview image loaded: " + getPageObject().getFileName());
							displayPreviewImage(cachedPreviewBitmap);
						}
                    }
                }
            };
            mGeneratePreviewTask = ((MagazineContainerInterface) getContext()).getLoadManager().executeLoadWorker(loadDataTask);
		}
	}

    /**
     * Removes any pending render task first, so only the latest rect is processed. The queued task
     * does no background work; its main-thread step checks state and then calls onPDFRendered.
     */
    private void renderPDF(final Rect rectInViewCoordinates, final Rect rectInRelativeCoordinates, final float zoomLevel, final boolean transparentBackground)
    {
        if (mRenderTask != null)
        {
            ((MagazineContainerInterface) getContext()).getLoadManager().removeLoadWorker(mRenderTask);
        }

        LoadManager.WorkerCallable renderTask = new LoadManager.WorkerCallable(LoadManager.WorkerCallable.Priority.RENDER)
        {
            @Override
            public Object doInBackground()
            {
                return null;
            }

            @Override
            public void doOnMainThread(Object result)
            {
                if (mPdfPageView != null && mStillValid && (!mGeneratingPreview))
                {
                    Log.d(LOG_TAG, "Rendering pdf: " + getPageObject().getFileName());
                    onPDFRendered(rectInViewCoordinates, rectInRelativeCoordinates, zoomLevel, transparentBackground);
                }
            }
        };
        mRenderTask = ((MagazineContainerInterface) getContext()).getLoadManager().executeLoadWorker(renderTask);
    }

	/**
	 * Hides the progress bar and reports the element rendered. For transparent pages it then
	 * clears the preview in the rendered area so the tiles show through.
	 */
	public void onPDFRendered(Rect rectInViewCoordinates, Rect rectInRelativeCoordinates, float zoomLevel, boolean transparentBackground)
	{
		if(mStillValid) // the element may have been unloaded in the meantime
		{
			removeView(mPdfProgressBar);

			mObjectLoadedListener.objectRendered(MagazineElementPDF.this);

			if (mPageObject.isTransparentPdf())
			{
				// The size is in unzoomed pixels. Example: a rect 200 wide at zoom 2 gives a
				// bitmap 100 wide.
				Bitmap transparentBitmap = Bitmap.createBitmap((int)(rectInRelativeCoordinates.width() / zoomLevel), (int)(rectInRelativeCoordinates.height() / zoomLevel), Bitmap.Config.ARGB_8888);
				Canvas tempCanvas = new Canvas(transparentBitmap);
				tempCanvas.drawColor(Color.parseColor("#00000000"));

				if (mPreviewImageBitmap == null)
				{
					return;
				}

				// The preview is copied into a new bitmap, so mPreviewImageBitmap itself is never
				// changed.
				Bitmap maskedPageImage = Bitmap.createBitmap(mPreviewImageBitmap.getWidth(), mPreviewImageBitmap.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(maskedPageImage);
				Paint paint = new Paint();
				paint.setFilterBitmap(false);
				canvas.drawBitmap(mPreviewImageBitmap, 0, 0, paint);

				// DST_IN keeps the copy only where the source has alpha. The source is fully
				// transparent, so the covered area becomes transparent. Example: left 300 at zoom
				// 2 draws at x 150.
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
				canvas.drawBitmap(transparentBitmap, (int) (rectInRelativeCoordinates.left / zoomLevel), (int) (rectInRelativeCoordinates.top / zoomLevel), paint);

				// Resetting the transfer mode leaves the Paint back in normal drawing mode.
				paint.setXfermode(null);

				mPreviewImage.setImageBitmap(maskedPageImage);
			}
		}
	}

	/*
	Caches the rendered bitmap and displays it as the preview image

	 @param pdfPreviewBitmap: the rendered bitmap
	 */
	public void onPDFRenderedEntire(final Bitmap pdfPreviewBitmap)
	{
		// Encrypts and caches the bitmap in the background, and displays it at once on the calling
		// thread without waiting for the cache write.
		if (pdfPreviewBitmap != null)
		{
            LoadManager.WorkerCallable renderTask = new LoadManager.WorkerCallable(LoadManager.WorkerCallable.Priority.LOAD)
            {
                @Override
                public Object doInBackground()
                {
                    cachePreviewImage(pdfPreviewBitmap);
                    return null;
                }

                @Override
                public void doOnMainThread(Object result)
                {
                }
            };
            ((MagazineContainerInterface) getContext()).getLoadManager().executeLoadWorker(renderTask);

			displayPreviewImage(pdfPreviewBitmap);
		}
	}

	/**
	 * Puts the preview under the tiles, clears the generating flag, reports loaded, and replays
	 * any draw that was put off.
	 */
	private void displayPreviewImage(Bitmap previewBitmap)
	{
		mPreviewImageBitmap = previewBitmap;
		mPreviewImage.setImageBitmap(mPreviewImageBitmap);
        Drawable layoutDrawable = mPreviewImage.getDrawable();
        // Applies an alpha stored by setAlphaPreHoneycomb before any drawable existed.
        if (layoutDrawable != null) layoutDrawable.setAlpha(mPreviewImagePreHoneycombAlphaValueChange);

        if (findViewById(PREVIEW_IMAGE_ID) == null) addView(mPreviewImage);
        // Brings the tiles view to the front so the preview stays underneath it.
        if (findViewById(PDF_TILES_VIEW_ID) != null) mPdfPageView.bringToFront();

        removeView(mPdfProgressBar); // does not do anything if progress bar is already removed
		mGeneratingPreview = false;
		mObjectLoadedListener.objectLoaded(MagazineElementPDF.this);
		// Render tasks that ran while mGeneratingPreview was set did nothing, so the recorded draw
		// is requested again here.
		if (mRenderingRequested) requestDrawRegion();
	}

	/**
	 * Runs on a background thread. Saves the bitmap as PNG, then encrypted, to the path from
	 * getPreviewImageFilePath.
	 */
	private void cachePreviewImage(Bitmap previewImage)
	{
		String filePath = getPreviewImageFilePath();
		File imageFile = new File(filePath);
		Log.d(LOG_TAG, "Caching preview image: " + filePath);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so Android ignores the quality value 0 here.
		previewImage.compress(Bitmap.CompressFormat.PNG, 0, baos);
		FileOutputStream fos = null;
		try
		{
			fos = new FileOutputStream(imageFile);
			InputStream is = new ByteArrayInputStream(baos.toByteArray());
			// Copies the PNG bytes through Encryption's output stream wrapped around the file
			// stream.
			Encryption.encryptInputStream(is, Encryption.getEncryptedOutputStream(fos));
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (fos != null)
			{
				try
				{
					fos.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			if (baos != null)
			{
				try
				{
					baos.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}


	/**
	 * Returns null when the file is missing, when reading fails, or when BitmapFactory cannot
	 * decode the decrypted bytes.
	 */
	private Bitmap loadCachedPreviewImage()
	{
		Bitmap bitmapImage = null;
		String filePath = getPreviewImageFilePath();
		File imageFile = new File(filePath);
		Log.d(LOG_TAG, "Loading cached preview image: " + filePath);

		if (imageFile.exists())
		{
			FileInputStream fis = null;
            InputStream is = null;
			try
			{
                fis = new FileInputStream(imageFile);
                is = Encryption.decryptInputStream(fis);
				bitmapImage = BitmapFactory.decodeStream(is);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (fis != null)
				{
					try
					{
						fis.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
                if (is != null)
                {
                    try
                    {
                        is.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
			}
		}
		return bitmapImage;
	}

    private String getPreviewImageFilePath()
    {
        // Example: fileName page3.pdf gives <destination dir>/page3.pdf_preview.
        return mDestinationDir + File.separator + mPageObject.getFileName() + "_preview";
    }


	@Override
	protected void unloadOuterElementContent()
	{
	}

	@Override
	public void onVisibilityChanged(boolean newVisibility)
	{
		// Only forces a new layout pass. Loading and unloading are not started here.
		forceLayout();
	}

	/**
	 * Example: value 0.5 gives (int) 127.5 = 127. With no drawable yet, the value is stored for
	 * the next time a preview is set.
	 */
	@Override
	protected void setAlphaPreHoneycomb(float value)
	{
		Drawable layoutDrawable = mPreviewImage.getDrawable();
		if (layoutDrawable != null)
		{
			layoutDrawable.setAlpha((int) (value * 255));
		}
		else
		{
			mPreviewImagePreHoneycombAlphaValueChange = (int) (value * 255);
		}
	}

    /**
     * Decodes the encrypted preview file in the background, then adds it to the element on the
     * main thread. It closes the stream it was given.
     */
    private class SetPreviewImageWorker extends LoadManager.WorkerCallable
    {
        InputStream mInputStream;

        public SetPreviewImageWorker(InputStream inputStream)
        {
            super(LoadManager.WorkerCallable.Priority.PRELOAD);
            mInputStream = inputStream;
        }

        @Override
        public Object doInBackground()
        {
            Bitmap previewBitmap = null;
            InputStream decryptedInputStream = Encryption.decryptInputStream(mInputStream);
            // Decoded with BitmapToolbox.decodeStreamForSafeSize; whatever bitmap it returns
            // becomes the preview.
            previewBitmap = BitmapToolbox.decodeStreamForSafeSize(decryptedInputStream, null);

            if(mInputStream != null)
            {
                try
                {
                    mInputStream.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            if(decryptedInputStream != null)
            {
                try
                {
                    decryptedInputStream.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            return previewBitmap;
        }

        /**
         * Unlike displayPreviewImage, this does not check mStillValid, clear mGeneratingPreview,
         * or replay a put-off draw.
         */
        @Override
        public void doOnMainThread(Object result)
        {
            Bitmap previewBitmap = (Bitmap) result;
            mPreviewImageBitmap = previewBitmap;
            mPreviewImage.setImageBitmap(previewBitmap);

            if (findViewById(PREVIEW_IMAGE_ID) == null)
                addView(mPreviewImage);

            Drawable layoutDrawable = mPreviewImage.getDrawable();
            if (layoutDrawable != null)
                layoutDrawable.setAlpha(mPreviewImagePreHoneycombAlphaValueChange);

            mObjectLoadedListener.objectLoaded(MagazineElementPDF.this);

            // The preview was just added last, so the tiles view is brought back on top of it.
            if (findViewById(PDF_TILES_VIEW_ID) != null)
            {
                mPdfPageView.bringToFront();
            }

            removeView(mPdfProgressBar);
        }
    }


    PdfTilesHandler mPdfTilesHandler;
    private PdfTilesApiCall.PdfTilesListener mPdfTilesListener;

    /**
     * Starts the tile downloads and reports the element rendered once enough downloads have
     * finished.
     */
    private class PdfTilesHandler
    {
        private int mTileLoadedCounter = 0;

        private void loadTileImages()
        {
            ImageDownloader.SimpleImageDownloadListener imageDownloadListener = new ImageDownloader.SimpleImageDownloadListener()
            {
                @Override
                public void onDownloadStarted()
                {
                }

                @Override
                public void onDownloadFinished(ImageView imageView)
                {
                    // Four tiles are requested per call, so the fourth finished download reports
                    // the element rendered, as does any later one.
                    mTileLoadedCounter++;
                    if (mTileLoadedCounter >= 4)
                    {
                        mObjectLoadedListener.objectRendered(MagazineElementPDF.this);
                    }
                }

                @Override
                public void onDownloadAborted(boolean canceled, String reasonPhrase)
                {
                }
            };

            // Without a tiles view, nothing is downloaded and the counter does not change.
            if (mPdfPageView != null)
            {
				mPdfPageView.loadTileImages(mTiles, imageDownloadListener);
            }
        }

        public void loadContent()
        {
            loadTileImages();
        }
    }


    /**
     * Holds four ImageViews, one per quadrant, sized by the custom onMeasure and onLayout below.
     */
    private class PDFTilesView extends FrameLayout {
        ImageView topLeft;
        ImageView topRight;
        ImageView bottomLeft;
        ImageView bottomRight;
        private ImageDownloader mImageDownloader;
        private Drawable mTransparentDrawable = new ColorDrawable(Color.TRANSPARENT);

        public PDFTilesView(Context context)
        {
            super(context);

            createInnerView();
            mImageDownloader = new ImageDownloader(false, mDestinationDir, 4, 30, -1 ,null);
        }

        private void createInnerView() {
            topLeft = new ImageView(getContext());
            topRight = new ImageView(getContext());
            bottomLeft = new ImageView(getContext());
            bottomRight = new ImageView(getContext());

            topLeft.setScaleType(ImageView.ScaleType.FIT_XY);
            topRight.setScaleType(ImageView.ScaleType.FIT_XY);
            bottomLeft.setScaleType(ImageView.ScaleType.FIT_XY);
            bottomRight.setScaleType(ImageView.ScaleType.FIT_XY);

            addView(topLeft);
            addView(topRight);
            addView(bottomLeft);
            addView(bottomRight);
        }

        public void loadTileImages(PdfTilesApiCall.PdfTilesObject pdfTileObject, ImageDownloader.SimpleImageDownloadListener imageDownloadListener)
        {
            String topLeft = null;
            String topRight = null;
            String bottomLeft = null;
            String bottomRight = null;
            // For transparent pages, each quadrant uses its transparent variant when one exists
            // and falls back to the normal tile.
            if(mPageObject.isTransparentPdf())
            {
                topLeft = pdfTileObject.getTopLeftTransparent() != null ? pdfTileObject.getTopLeftTransparent() : pdfTileObject.getTopLeft();
                topRight = pdfTileObject.getTopRightTransparent() != null ? pdfTileObject.getTopRightTransparent() : pdfTileObject.getTopRight();
                bottomLeft = pdfTileObject.getBottomLeftTransparent() != null ? pdfTileObject.getBottomLeftTransparent() : pdfTileObject.getBottomLeft();
                bottomRight = pdfTileObject.getBottomRightTransparent() != null ? pdfTileObject.getBottomRightTransparent() : pdfTileObject.getBottomRight();
            }
            else
            {
                topLeft = pdfTileObject.getTopLeft();
                topRight =pdfTileObject.getTopRight();
                bottomLeft = pdfTileObject.getBottomLeft();
                bottomRight = pdfTileObject.getBottomRight();
            }

            // The transparent drawable is passed twice, so a tile that is not loaded yet, or
            // fails, shows nothing instead of an image.
            mImageDownloader.downloadImage(topLeft, this.topLeft, mTransparentDrawable, mTransparentDrawable, imageDownloadListener, -8, 0);
            mImageDownloader.downloadImage(topRight, this.topRight, mTransparentDrawable, mTransparentDrawable, imageDownloadListener, -8, 0);
            mImageDownloader.downloadImage(bottomLeft, this.bottomLeft, mTransparentDrawable, mTransparentDrawable, imageDownloadListener, -8, 0);
            mImageDownloader.downloadImage(bottomRight, this.bottomRight, mTransparentDrawable, mTransparentDrawable, imageDownloadListener, -8, 0);
        }

        /**
         * Clears the four quadrant images. The views stay attached until the caller removes them.
         */
        public void releaseResources()
        {
            if(topLeft!=null)
            {
                topLeft.setImageBitmap(null);
            }
            if(topRight!=null)
            {
                topRight.setImageBitmap(null);
            }
            if(bottomLeft!=null)
            {
                bottomLeft.setImageBitmap(null);
            }
            if(bottomRight!=null)
            {
                bottomRight.setImageBitmap(null);
            }
        }

        /**
         * The relayout is posted 100 ms after a configuration change, not run at once.
         */
        @Override
        protected void onConfigurationChanged(Configuration configuration)
        {
            super.onConfigurationChanged(configuration);

            (new Handler()).postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    requestLayout();
                }
            }, 100);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
        {
            // An UNSPECIFIED spec falls back to the page size. Otherwise the given size is used as
            // is, for both AT_MOST and EXACTLY.
            int widthAvailable = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED ? MeasureSpec.getSize(widthMeasureSpec) : mPageSize.x;
            int heightAvailable = MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED ? MeasureSpec.getSize(heightMeasureSpec) : mPageSize.y;

            int width = widthAvailable;
            int height = heightAvailable;
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b)
        {
            // Splits the view into quadrants with integer halves. Example: width 501 gives a left
            // column 0–250 and a right column 250–501.
            int width = r-l;
            int height = b-t;

            if(topLeft!=null)
            {
                topLeft.layout(0,0, width/2, height/2);
            }
            if(topRight!=null)
            {
                topRight.layout(width/2,0, width, height/2);
            }
            if(bottomLeft!=null)
            {
                bottomLeft.layout(0,height/2, width/2, height);
            }
            if(bottomRight!=null)
            {
                bottomRight.layout(width/2,height/2, width, height);
            }
        }
    }
}
