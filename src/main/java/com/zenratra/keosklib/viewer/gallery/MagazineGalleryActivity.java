/*
 * Hosts the gallery. It reads the magazine id, owner id and serialized list of gallery entries
 * from the starting intent, adds a GalleryGridFragment, and starts a download for each listed file
 * missing from the magazine folder. Fragments reach the list and folder through the public getters
 * and register through setFileDownloadCompleted. The download callbacks tell every registered
 * listener to refresh after each completed file, and report the end once all started downloads
 * have completed or the first one aborts. onDestroy drops the listeners and cancels the downloads.
 */
package com.zenratra.keosklib.viewer.gallery;

import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.zenratra.keosklib.R;
import com.zenratra.keosklib.download.FileDownloader;
import com.zenratra.keosklib.magazine.MagazineGalleryObject;
import com.zenratra.keosklib.util.Paths;
import com.zenratra.keosklib.util.Util;
import com.zenratra.keosklib.viewer.elements.SimpleDataDownloadListener;
import com.zenratra.keosklib.viewer.gallery.interfaces.GalleryRefreshInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MagazineGalleryActivity extends FragmentActivity {
  
  public static class MagazineGalleryException extends RuntimeException {
    private static final long serialVersionUID = 1L;
    public MagazineGalleryException(String detailMessage) {
      super(detailMessage);
    }
  }
  
  public static final String POSITION_TAG = "position";
  public static final String MAGAZINE_ID_TAG = "magid";
  public static final String MAGAZINE_OWNER_TAG = "ownerId";
  public static final String GALLERY_OBJECT_LIST_TAG = "serializedList";
  public static final String MAGAZINE_GALLERY_IMAGE_FILENAME = "imageFilename";
  public static final String MAGAZINE_GALLERY_OVERLAY_TEXT = "overlayText";

  private List<MagazineGalleryObject> mFilenameContainerList;
  private String mImageStorageDir;
  private final FileDownloader mFileDownloader = new FileDownloader();
  private List<GalleryRefreshInterface> mListenerList;
  /**
   * Number of downloads started in onCreate; completions are compared against it.
   */
  private int mNumberOfFilesToDownload;
  /**
   * Completed downloads so far; reset to 0 once it matches mNumberOfFilesToDownload.
   */
  private int mDownloadsCounter;
  /**
   * Limits the error toast, and the finished notification that goes with it, to the first aborted
   * download.
   */
  private boolean errorShown = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.gallery_layout);
    
    mListenerList = new ArrayList<GalleryRefreshInterface>();
    
    // Up to 25 threads download at once; with the unbounded LinkedBlockingQueue, further tasks
    // wait in the queue, and allowCoreThreadTimeOut lets idle threads end after one second.
    int corePoolSize = 25;
    int maximumPoolSize = 128;
    int keepAliveTime = 1;
    
    LinkedBlockingQueue<Runnable> blockingQueue = new LinkedBlockingQueue<>();
    final ThreadPoolExecutor threadPool = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS, blockingQueue);
    threadPool.allowCoreThreadTimeOut(true);

    // Fill the content for the gallery
    Bundle params = getIntent().getExtras();    
    String magId = params.getString(MAGAZINE_ID_TAG);
    int ownerId = params.getInt(MAGAZINE_OWNER_TAG);
    // Unchecked cast of the serialized extra; this list supplies the file names and is returned as
    // it is by getFilenameContainerList.
    mFilenameContainerList = (List<MagazineGalleryObject>) params.getSerializable(GALLERY_OBJECT_LIST_TAG);
        
    // Populate the grid fragment
    try {
    	mImageStorageDir = Paths.getPath(this, Paths.PathType.MAGAZINE, magId) + File.separator;
    } catch (Paths.MediaNotMountedException mex) {
    	mex.printStackTrace();
    	// Without mounted storage there is no folder for the images, so the gallery closes.
    	finish();
    	return;
    }
    
    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    GalleryGridFragment grid = new GalleryGridFragment();
    ft.add(R.id.gallery_container, grid);
    ft.commit();

    // Download all magazine files which are not available in the cache
    File magDir = new File(mImageStorageDir);
    mFileDownloader.setCustomExecutor(threadPool);
    for (int index=0; index < mFilenameContainerList.size(); index++) {
    	String fileName = mFilenameContainerList.get(index).getFileName();
    	File downloadPath = new File(magDir.getAbsolutePath() + File.separator + fileName);
      // Files already on disk are neither counted nor fetched, so only missing ones make up
      // mNumberOfFilesToDownload.
      if (!downloadPath.exists()) {
    		mNumberOfFilesToDownload++;
        startImageDownload(magId, ownerId, fileName, magDir);
    	}
    }

    // All images must be available already, so we don't need to show a progress bar.
    if (mNumberOfFilesToDownload == 0) {
    	// With nothing to fetch, no completion callback will come, so the grid is told up front.
    	grid.setMustShowProgressBar(false);
    }
  }
  
	/**
	 * Get a list of the galleryObjects, that contain the filenames of the magazine gallery images
	 * and the image overlays.
	 */
	public List<MagazineGalleryObject> getFilenameContainerList() {
		return mFilenameContainerList;
	}
	
	public String getImageStorageDir() {
		return mImageStorageDir;
	}
	
	/**
	 * Registers a listener for download events; adding the same one again has no effect.
	 */
	public void setFileDownloadCompleted(GalleryRefreshInterface fileDownloadInterface) {
		if (!mListenerList.contains(fileDownloadInterface)) {
			mListenerList.add(fileDownloadInterface);
		}
	}
	
  @Override
	protected void onDestroy() {
		super.onDestroy();
		if (mListenerList != null) {
			mListenerList.clear();
		}
		if (mFileDownloader != null) {
			mFileDownloader.cancelDownloads(true);
		}
	}

  private void startImageDownload(final String magId, final int ownerId, final String fileName, final File saveDir) {
    // The URL is the content path for this owner and magazine with the file name appended; the
    // file is saved under the same name in saveDir.
    mFileDownloader.downloadFile(Util.getContentFilePathUrl(ownerId, magId) + fileName,
    		new SimpleDataDownloadListener() {
					@Override
					public void onDownloadAbort(boolean cancelled, String message) {
						if (!errorShown) {
              Toast.makeText(getApplicationContext(), getResources().getString(R.string.gallery_image_download_error), Toast.LENGTH_SHORT).show();
              errorShown = true;
              for (GalleryRefreshInterface galleryRefreshListener : mListenerList) {
                galleryRefreshListener.onFileDownloadFinished();
              }
						}
					}
					
					@Override
					public void onDownloadComplete(Void result, boolean fromCache, String fileName) {
						// Example: with 3 downloads started, listeners get onFileDownloadFinished
						// after the third completion and the counter goes back to 0; every
						// completion is then followed by onRefreshRequested.
						mDownloadsCounter++;
						if (mNumberOfFilesToDownload == mDownloadsCounter) {
              for (GalleryRefreshInterface galleryRefreshListener : mListenerList) {
                galleryRefreshListener.onFileDownloadFinished();
              }
							mDownloadsCounter = 0;
						}
						  
						// Notify also for every single file download
            for (GalleryRefreshInterface galleryRefreshListener : mListenerList) {
              galleryRefreshListener.onRefreshRequested();
						}
					}
				}, saveDir, fileName);
  }
}
