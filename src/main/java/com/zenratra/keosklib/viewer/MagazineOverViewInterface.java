package com.zenratra.keosklib.viewer;

import com.zenratra.keosklib.cover.CoverItemList;
import com.zenratra.keosklib.cover.interfaces.MagazineOverviewDatasource;

import java.util.ArrayList;

/**
 * This interface can be used as a view basis for different presentations in the idea of coverflow.
 * It holds all data to be shared from the backing {@link MagazineOverviewController}.
 */
public interface MagazineOverViewInterface {

    /**
     * Defines the datasource.
     *
     * @param dataSource datasource
     */
    public void setDataSource(MagazineOverviewDatasource dataSource);

    /**
     * Directly passes all download items to the view. The whole list is not splitted into two or more
     * individual lists.
     *
     * @param downloadItems full downloadlist
     */
    public void onUndevidedCoverflowDownload(CoverItemList downloadItems);

    /**
     * Passes the downloadlist from the controller to the view.
     *
     * @param downloadItems download items
     * @param selectdPosition  selected position
     * @param reloadList whether to refresh the view or exit after new data was set
     */
    public void onCoverflowDownload(CoverItemList downloadItems, int selectdPosition, boolean reloadList);

    /**
     * This method can be used to give a status update to the view about all items being downloaded
     * until now.<br/><br/>
     * This method is called within the {@link MagazineOverviewController} on the UI-Thread,
     * encapsulating a call from
     * {@link com.zenratra.keosklib.store.publicationmanager.PublicationManager} through a handler.
     * To provide this method's flexibility to the
     * view handler, use of handlers within the view are obsolete and results in
     * redundancy.
     *
     * @param publication ID to be set
     * @param progress    progress between <code>0</code> and <code>100</code>
     * @see com.zenratra.keosklib.store.publicationmanager.PublicationManager
     */
    public void onUpdateProgress(String publication, int progress, int error, boolean result);

    /**
     * A publication's associated file was completely downloaded.<br/>
     * This method is called within the {@link MagazineOverviewController} on the UI-Thread,
     * encapsulating a call from
     * {@link com.zenratra.keosklib.store.publicationmanager.PublicationManager} through a handler.
     *
     * @param publication download publication
     */
    public void downloadFinished(String publication);

    /**
     * A publication's associated file stops downloading. This can be called when
     * When publication is already in downloadlist and startDownload is called, or the file is already
     * downloaded.<br/>
     * This method is called within the {@link MagazineOverviewController} on the UI-Thread,
     * encapsulating a call from
     * {@link com.zenratra.keosklib.store.publicationmanager.PublicationManager} through a handler.
     *
     * @param publication stopped download publication
     */
    public void downloadStopped(String publication);

    /**
     * Reports the point when the requirements to update the view are given (e.g. downloading of first
     * pictures is finished).
     */
    public void onRequestRefresh();

    /**
     * No downloaded but showed publications can not be downloaded because the corresponding publication's
     * xml is corrupt. That information can be used to restyle the label for that publication.<br/>
     * This method is called within the {@link MagazineOverviewController} on the UI-Thread,
     * encapsulating a call from
     * {@link com.zenratra.keosklib.store.publicationmanager.PublicationManager} through a handler.
     *
     * @param publication publication with corrupt xml file
     */
    public void downloadFailedXmlCorrupt(String publication);

    /**
     * A publication can not be downloaded because no internet connection is available. That information
     * can be used to restyle the label for that publication.<br/>
     * This method is called within the {@link MagazineOverviewController} on the UI-Thread,
     * encapsulating a call from
     * {@link com.zenratra.keosklib.store.publicationmanager.PublicationManager} through a handler.
     *
     * @param publication publication
     */
    public void downloadFailedNoInternetConnection(String publication);

    /**
     * Request the current loaded coverItem list from the view. Depending on what list needs to be given back,
     * that depends on the specific implementation on the view handler, e.g., the download or purchase list.
     *
     * @return cover items
     */
    public CoverItemList requestCoverItems();

    /**
     * A publication is deleted from the device. That triggers a call from the view's
     * controller to other instances to inform them about that changed data parameter.
     *
     * @param publication deleted publication
     */
    public void onUnloadFinished(String publication);

    /**
     * Simple getter method to get the current coverflow position. Depending on the
     * orientation, that might differ or isn't really in the hand of the controller.
     * Let the view controller decide.
     *
     * @return current coverflow position
     */
    public int getSelectedPosition();

    /**
     * Defines that more publications are currently downloading. Therefore, those publications
     * should be shown to have a communication status in its corresponding view.<br/>
     *
     * @param publications publication list
     */
    public void downloadInProgressList(ArrayList<String> publications);
}
