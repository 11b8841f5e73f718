/*
 * The constructor builds the tiles URL from the file item's id; that URL is also the cache key in
 * the MagListXML table. shouldDownloadData decides by that table whether a request is made, and
 * the answer handler then reads the cached row when the response is empty, or parses a 2xx body
 * and stores it in place of any old row. Each answer ends in a single call to the listener, if one
 * is set: onSuccess with the parsed tiles, or onError.
 */
package com.zenratra.keosklib.serverapi.viewer;

import android.content.Context;

import com.google.gson.Gson;
import com.zenratra.keosklib.database.DatabaseManager;
import com.zenratra.keosklib.database.interfaces.MagListXMLInterface;
import com.zenratra.keosklib.util.Util;

import database.MagListXML;

import java.util.Date;
import java.util.List;

/**
 * HTTP(S) GET call for the four tile images of a PDF page. The answer is kept in MagListXML under the
 * URL (a downloaded issue brings it from its zip), so a cached answer is used without a request.
 */
public class PdfTilesApiCall extends AbstractGenericViewerApiCall<PdfTilesApiCall.PdfTilesObject> {

    /**
     * For each answer, exactly one of the two is called when a listener is set.
     */
    public interface PdfTilesListener {
        void onSuccess(PdfTilesObject pdfTileObject);

        void onError();
    }

    /**
     * DAO of the table of cached answers keyed by URL, the same table the viewer's library items
     * call uses.
     */
    private final MagListXMLInterface mMagListXML;
    private PdfTilesListener mPdfTilesListener;

    public PdfTilesApiCall(Context context, PdfFileItemIdList.PdfFileItem pdfFileItem) {
        super(context);
        mMagListXML = DatabaseManager.getInstance().getDAOFactory().getMagListXMLDAO(context);
        // getUrlString must stay the same between shouldDownloadData and the answer, since both
        // look up the cache row by it.
        setUrlString(Util.getServerUrlBase() + "/clientapi/v1/pdf/" + pdfFileItem.getFileItemId() + "/tiles");
    }

    public void setPdfTilesListener(PdfTilesListener listener) {
        mPdfTilesListener = listener;
    }

    @Override
    protected void onViewerApiCallResponseReceived(String response, int status) {
        PdfTilesObject tiles = null;
        try {
            // An empty response is taken as the cached case; with no row the tiles stay null and
            // onError follows.
            if ("".equals(response)) {
                List<MagListXML> cached = mMagListXML.select(getUrlString());
                if (cached.size() != 0) {
                    tiles = new Gson().fromJson(new String(cached.get(0).getXml()), PdfTilesObject.class);
                }
            } else if (status / 100 == 2) {
                // Parsed before it is stored, so a body Gson can't read throws here and is never
                // cached.
                tiles = new Gson().fromJson(response, PdfTilesObject.class);
                // Deleting first keeps one row per URL, and the cached branch reads the first row.
                // Storing with getBytes and reading back with new String both use the platform
                // default charset.
                mMagListXML.delete(getUrlString());
                mMagListXML.insert(getUrlString(), response.getBytes(), 0, new Date());
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        if (mPdfTilesListener != null) {
            if (tiles != null) {
                mPdfTilesListener.onSuccess(tiles);
            } else {
                mPdfTilesListener.onError();
            }
        }
    }

    @Override
    protected boolean shouldDownloadData() {
        // While a row exists this returns false, so the answer comes from the cache instead of the
        // server.
        return mMagListXML.select(getUrlString()).size() == 0;
    }

    /**
     * Absolute URLs of the four tiles; a transparent variant is null when there is none.
     */
    public static class PdfTilesObject {
        private String top_left;
        private String top_right;
        private String bottom_left;
        private String bottom_right;
        private String top_left_transparent;
        private String top_right_transparent;
        private String bottom_left_transparent;
        private String bottom_right_transparent;

        public String getTopLeft() {
            return top_left;
        }

        public String getTopRight() {
            return top_right;
        }

        public String getBottomLeft() {
            return bottom_left;
        }

        public String getBottomRight() {
            return bottom_right;
        }

        public String getTopLeftTransparent() {
            return top_left_transparent;
        }

        public String getTopRightTransparent() {
            return top_right_transparent;
        }

        public String getBottomLeftTransparent() {
            return bottom_left_transparent;
        }

        public String getBottomRightTransparent() {
            return bottom_right_transparent;
        }
    }
}
