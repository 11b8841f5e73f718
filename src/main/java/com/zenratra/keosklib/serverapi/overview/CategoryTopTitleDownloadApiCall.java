package com.zenratra.keosklib.serverapi.overview;

import android.content.Context;

import com.google.gson.Gson;
import com.zenratra.keosklib.R;
import com.zenratra.keosklib.database.DatabaseManager;
import com.zenratra.keosklib.database.interfaces.MagListXMLInterface;
import com.zenratra.keosklib.util.Util;

import database.MagListXML;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

/**
 * HTTP(S) GET call to download magazine titles of a given category and its subcategories, defined by passed category id.
 */
public class CategoryTopTitleDownloadApiCall extends AbstractGenericOverviewApiCall<List<CategoryTopTitleDownloadApiCall.CategoryTitleResponse>> {

    /**
     * 600000 ms = 10 min × 60 s × 1000 ms; a cached answer younger than this skips the network.
     */
    private static final int CACHE_LIFETIME = 600000; //10 minutes

    private final MagListXMLInterface mMagListXmlDao;

    public CategoryTopTitleDownloadApiCall(Context context, int categoryID) {
        super(context);
        mMagListXmlDao = DatabaseManager.getInstance().getDAOFactory().getMagListXMLDAO(context);
        // The query asks the server for three titles per subcategory; the URL is also the cache
        // key, so changing it abandons older cache rows.
        setUrlString(Util.getServerUrlBase() + "/clientapi/v1/categories/" + categoryID + "/sub_categories_with_titles?titles_pro_category=3&remove_empty_groups");

    }

    @Override
    protected void onOverviewApiCallResponseReceived(String responseString, int statusCode) {
        List<CategoryTopTitleDownloadApiCall.CategoryTitleResponse> response = null;
        try {
            //if server indicates that data is not modififed, get data from cache
            if ("".equals(responseString)) {
                //download failed; so get item from cache
                List<MagListXML> returnedList = mMagListXmlDao.select(getUrlString());
                if (returnedList.size() != 0) {
                    String xml = new String(returnedList.get(0).getXml());
                    response = parseJson(xml);
                } else {
                    if (getGenericListener() != null) {
                        // With nothing in the cache, onCallAborted fires here and the method
                        // returns before the null-response check below.
                        getGenericListener().onCallAborted(getUrlString(), true, statusCode, null);
                        return;
                    }
                }
            } else {
                //data was downloaded, so use it
                response = parseJson(responseString);
                // The cache is refreshed only after parsing succeeds, so invalid JSON never
                // replaces a good stored copy.
                insertIntoDatabase(responseString.getBytes());
            }

            if (getGenericListener() != null) {
                if (response != null) {
                    // This passes the response text where other calls pass the URL, and on a cache
                    // hit that text is the empty string.
                    getGenericListener().onCallFinished(responseString, response, mStatusCode);
                } else {
                    // getContext() may be null here, which would throw and be turned into the
                    // catch-block abort.
                    getGenericListener().onCallAborted(getUrlString(), true, statusCode, getContext().getString(R.string.download_failed));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (getGenericListener() != null) {
                getGenericListener().onCallAborted(getUrlString(), false, statusCode, e.getLocalizedMessage());
            }
        }
    }

    @Override
    protected boolean shouldDownloadData() {
        boolean shouldDownload = true;

        // Freshness depends only on the stored download date; a row older than CACHE_LIFETIME
        // forces a new download.
        List<MagListXML> returnedList = mMagListXmlDao.select(getUrlString());
        if (returnedList.size() != 0) {
            Date downloadDate = returnedList.get(0).getDownloadDate();
            Date date = new Date();

            // Example: stored at 12:00:00, checked at 12:09:59 gives 599000 ms, so no download; at
            // 12:10:01 it downloads again.
            long timeDifference = date.getTime() - downloadDate.getTime();
            if (timeDifference <= CACHE_LIFETIME) {
                shouldDownload = false;
            }
        }

        return shouldDownload;
    }

    // store the raw response in the cache database

    private void insertIntoDatabase(byte[] xml) {
        List<MagListXML> returnedList = mMagListXmlDao.select(getUrlString());
        // Delete then insert keeps exactly one row per URL, so select(...).get(0) reads the newest
        // copy.
        if (!(returnedList.size() == 0))
            mMagListXmlDao.delete(getUrlString());

        // The download date is set now, which starts the 10-minute window again.
        mMagListXmlDao.insert(getUrlString(), xml, 0, new Date(System.currentTimeMillis()));
    }

    private List<CategoryTopTitleDownloadApiCall.CategoryTitleResponse> parseJson(String json) throws Exception {
        Gson gson = new Gson();
        JSONArray jsonArray = new JSONArray(json);
        List<CategoryTopTitleDownloadApiCall.CategoryTitleResponse> response = new ArrayList<>();
        List<CategoryTopTitleDownloadApiCall.CategoryTitleResponse> responseTemp = new ArrayList<>();


        for (int i = 0; i < jsonArray.length(); i++) {
            CategoryTopTitleDownloadApiCall.CategoryTitleResponse titleResponse = gson.fromJson(jsonArray.getJSONObject(i).toString(), CategoryTopTitleDownloadApiCall.CategoryTitleResponse.class);
            responseTemp.add(titleResponse);
        }

        for (int i = 0; i < responseTemp.size(); i++) {
            // Groups with no titles are dropped; a missing top_titles key leaves the list null and
            // throws here, aborting the whole parse.
            if (responseTemp.get(i).getTopTitles().size() > 0) {
                response.add(responseTemp.get(i));
            }
        }
        return response;
    }

    /**
     * Class to model the magazines group of the server
     */
    public static class CategoryTitleResponse {

        private List<TopTitles> top_titles;
        private Subcategory sub_category;

        /**
         * Returns the top titles of the group
         *
         * @return the list of the top titles of the group
         */
        public List<TopTitles> getTopTitles() {
            return top_titles;
        }

        public void setTopTitlesList(List<TopTitles> top_titles) {
            this.top_titles = top_titles;
        }

        public Subcategory getSubcategory() {
            return sub_category;
        }

        public void setSubcategory(Subcategory sub_category) {
            this.sub_category = sub_category;
        }
    }

    public static class Subcategory {
        private int category_id;
        private boolean has_sub_categories;
        private String name;

        public int getCategoryId() {
            return category_id;
        }

        public void setCategoryId(int category_id) {
            this.category_id = category_id;
        }

        public boolean hasSubCategories() {
            return has_sub_categories;
        }

        public void setHasSubCategories(boolean has_sub_categories) {
            this.has_sub_categories = has_sub_categories;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Class to model the magazine title of the server
     */
    public static class TopTitles {

        private String large_cover_img_url;
        private int owner_id;
        private String magazine_title;
        private String medium_cover_img_url;
        private String magazine_external_id;
        private String xlarge_cover_img_url;
        /**
         * Package-private unlike its siblings; Gson still fills it by field name.
         */
        int magazine_id;

        /**
         * Returns the title of the magazine
         *
         * @return the title of the magazine
         */
        public String getMagazineTitle() {
            return magazine_title;
        }

        public void setMagazineTitle(String magazine_title) {
            this.magazine_title = magazine_title;
        }

        /**
         * Returns the medium cover url
         *
         * @return the medium cover url
         */
        public String getMediumCoverImgUrl() {
            return medium_cover_img_url;
        }

        public void setMediumCoverImgUrl(String medium_cover_img_url) {
            this.medium_cover_img_url = medium_cover_img_url;
        }

        /**
         * Returns the external id
         *
         * @return the external id
         */
        public String getMagazineExternalId() {
            return magazine_external_id;
        }

        public void setMagazineExternalId(String magazine_external_id) {
            this.magazine_external_id = magazine_external_id;
        }

        /**
         * Returns the extra large cover url
         *
         * @return the extra large cover url
         */
        public String getXlargeCoverImgUrl() {
            return xlarge_cover_img_url;
        }

        public void setXlargeCoverImgUrl(String xlarge_cover_img_url) {
            this.xlarge_cover_img_url = xlarge_cover_img_url;
        }

        /**
         * Returns the large cover url
         *
         * @return the large cover url
         */
        public String getLargeCoverImgUrl() {
            return large_cover_img_url;
        }

        public void setLargeCoverImgUrl(String large_cover_img_url) {
            this.large_cover_img_url = large_cover_img_url;
        }

        /**
         * Returns the owner id of the magazine
         *
         * @return the owner id of the magazine
         */
        public int getOwnerId() {
            return owner_id;
        }

        public void setOwnerId(int owner_id) {
            this.owner_id = owner_id;
        }

        /**
         * Returns the id of the magazine
         *
         * @return the id of the magazine
         */
        public int getMagazineId() {
            return magazine_id;
        }

        public void setMagazineId(int magazine_id) {
            this.magazine_id = magazine_id;
        }

        /**
         * Returns the small cover url
         *
         * @return the small cover url
         */
        public String getSmallCoverImgUrl() {
            return small_cover_img_url;
        }

        public void setSmallCoverImgUrl(String small_cover_img_url) {
            this.small_cover_img_url = small_cover_img_url;
        }

        /**
         * Returns the extra small cover url
         *
         * @return the extra small cover url
         */
        public String getXsmallCoverImgUrl() {
            return xsmall_cover_img_url;
        }

        public void setXsmallCoverImgUrl(String xsmall_cover_img_url) {
            this.xsmall_cover_img_url = xsmall_cover_img_url;
        }

        /**
         * Declared after the accessors, but Gson binds them by name all the same.
         */
        private String small_cover_img_url;
        private String xsmall_cover_img_url;
    }
}
