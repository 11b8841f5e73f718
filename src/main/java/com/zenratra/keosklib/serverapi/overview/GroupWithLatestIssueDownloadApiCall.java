/*
 * Fetches the server's list of groups, each with its latest issue, and caches the raw JSON body in
 * the MagListXML table, keyed by the request URL. shouldDownloadData asks for a new download when
 * nothing is cached or the cached row is older than a checksum creation time held in
 * SharedPreferences. onOverviewApiCallResponseReceived treats an empty response as a cue to parse
 * the cached body; otherwise it parses the server body and then replaces the cache. Either way the
 * parsed list goes to the generic listener. The URL set in the constructor is the cache key for
 * every select, delete and insert, so both overrides depend on it.
 */
package com.zenratra.keosklib.serverapi.overview;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.zenratra.keosklib.database.DatabaseManager;
import com.zenratra.keosklib.database.interfaces.MagListXMLInterface;
import com.zenratra.keosklib.util.Util;

import database.MagListXML;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Get groups incl. latest issues via this API call.
 */
public class GroupWithLatestIssueDownloadApiCall extends AbstractGenericOverviewApiCall<List<GroupWithLatestIssueDownloadApiCall.GroupWithLatestIssueResponse>> {

    /**
     * Preferences file "MyDataDocument", read only for the checksum creation time that
     * shouldDownloadData compares against.
     */
    private SharedPreferences mPreferences;
    /**
     * DAO over the cached response bodies, keyed by request URL.
     */
    private final MagListXMLInterface mMagListXmlDao;

    // maximum cache lifetime is 10 minutes
    private static final int CACHE_LIFETIME = 10 * 60 * 1000;

    public GroupWithLatestIssueDownloadApiCall(Context context) {
        super(context);

        mPreferences = context.getSharedPreferences("MyDataDocument", 0);

        mMagListXmlDao = DatabaseManager.getInstance().getDAOFactory().getMagListXMLDAO(context);

        // The full URL, query string included, is the cache key, so changing a parameter leaves
        // earlier cached rows unreachable by this call.
        setUrlString(Util.getServerUrlBase() +
                "/clientapi/v2/groups/with_latest_issues" +
                "?issues_pro_group=1" +
                "&remove_empty_groups");
    }


    @Override
    protected void onOverviewApiCallResponseReceived(String response, int statusCode) {
        try {
            List<GroupWithLatestIssueResponse> issueResponse = null;

            // An empty body means no fresh data, so the last stored body is used instead.
            if ("".equals(response)) {

                // get data from database
                List<MagListXML> tmp = mMagListXmlDao.select(getUrlString());
                if (tmp.size() != 0) {
                    // Cached bytes are decoded with the platform default charset, the same one
                    // getBytes() used when they were stored.
                    issueResponse = parseJson(new String(tmp.get(0).getXml()));
                }

                // nothing cached
                else {
                    if (getGenericListener() != null) {
                        // The true flag marks this abort as the nothing-cached case. Control then
                        // still reaches onCallFinished below, with a null list.
                        getGenericListener().onCallAborted(getUrlString(), true, statusCode, null);
                    }
                }
            }

            // response from server
            else {
                issueResponse = parseJson(response);
                // The cache is written only after parseJson has succeeded, so a body that fails to
                // parse never replaces the stored copy.
                insertIntoDatabase(response.getBytes());
            }

            if (getGenericListener() != null) {
                getGenericListener().onCallFinished(response, issueResponse, mStatusCode);
            }

        } catch (Exception e) {
            // Any failure in the DAO or in parsing ends here and is reported as an abort with the
            // false flag and the exception message.
            e.printStackTrace();
            if (getGenericListener() != null) {
                getGenericListener().onCallAborted(getUrlString(), false, statusCode, e.getLocalizedMessage());
            }
        }
    }

    @Override
    protected boolean shouldDownloadData() {
        List<MagListXML> tmp = mMagListXmlDao.select(getUrlString());

        if (tmp.size() == 0) {
            return true;
        }

        Date dbDate;
        dbDate = tmp.get(0).getDownloadDate();
        Date today = new Date();

        // When the key is absent the default is the current time. Example: cached at 10:00 and
        // checked at 10:05 with no key gives 10:05 > 10:00, so the data is downloaded again. With
        // the key set to 09:00, 09:00 > 10:00 is false and the cache is used.
        long checkSumTime = mPreferences.getLong(Util.APP_CHECKSUM_CREATION_DATE_KEY, today.getTime());
        long dbTime = dbDate.getTime();
        return checkSumTime > dbTime;
    }


    private void insertIntoDatabase(byte[] xmlByteArray) {
        // Deleting first keeps at most one row per URL, and the readers above only look at the
        // first row.
        if (mMagListXmlDao.select(getUrlString()).size() != 0) {
            mMagListXmlDao.delete(getUrlString());
        }
        // The download date stored here is what shouldDownloadData later compares with the
        // checksum time.
        mMagListXmlDao.insert(getUrlString(), xmlByteArray, 0L, new Date(System.currentTimeMillis()));
    }

    private List<GroupWithLatestIssueResponse> parseJson(String data) throws Exception {
        Gson gson = new Gson();
        // The top level must be a JSON array, or this throws. An empty array yields an empty list.
        JSONArray json = new JSONArray(data);
        List<GroupWithLatestIssueResponse> tabResponses = new ArrayList<GroupWithLatestIssueResponse>();

        for (int i = 0; i < json.length(); i++) {
            JSONObject jsonObject = json.getJSONObject(i);
            // Each element is turned back into text and mapped by Gson, which matches JSON keys to
            // the snake_case field names. Renaming a field breaks that mapping.
            GroupWithLatestIssueResponse myResponse = gson.fromJson(jsonObject.toString(), GroupWithLatestIssueResponse.class);
            tabResponses.add(myResponse);
        }

        return tabResponses;
    }


    /**
     * Helper class.
     */
    public static class GroupWithLatestIssueResponse {

        /**
         * Filled by Gson from the JSON key "group".
         */
        Group group;
        /**
         * Filled from the JSON key "latest_issues". With issues_pro_group=1 in the query, the
         * server is asked for a single entry per group.
         */
        List<GroupLatestIssues> latest_issues;

        public Group getGroup() {
            return group;
        }

        public void setGroup(Group group) {
            this.group = group;
        }

        public List<GroupLatestIssues> getLatest_issues() {
            return latest_issues;
        }

        public void setLatest_issues(List<GroupLatestIssues> latest_issues) {
            this.latest_issues = latest_issues;
        }
    }

    /**
     * One issue entry inside latest_issues. Every field is a string filled by Gson from the key of
     * the same name.
     */
    public static class GroupLatestIssues {

        String magazine_id;
        String magazine_external_id;
        String owner_id;
        String magazine_title;
        String xsmall_cover_img_url;
        String small_cover_img_url;
        String medium_cover_img_url;
        String large_cover_img_url;
        String xlarge_cover_img_url;

        public String getMagazine_id() {
            return magazine_id;
        }

        public void setMagazine_id(String mid) {
            this.magazine_id = mid;
        }

        public String getMagazine_external_id() {
            return magazine_external_id;
        }

        public void setMagazine_external_id(String meid) {
            this.magazine_external_id = meid;
        }

        public String getOwner_id() {
            return owner_id;
        }

        public void setOwner_id(String oid) {
            this.owner_id = oid;
        }

        public String getMagazine_title() {
            return magazine_title;
        }

        public void setMagazine_title(String mt) {
            this.magazine_title = mt;
        }

        public String getXsmall_cover_img_url() {
            return xsmall_cover_img_url;
        }

        public void setXsmall_cover_img_url(String xs) {
            this.xsmall_cover_img_url = xs;
        }

        public String getSmall_cover_img_url() {
            return small_cover_img_url;
        }

        public void setSmall_cover_img_url(String s) {
            this.small_cover_img_url = s;
        }

        public String getMedium_cover_img_url() {
            return medium_cover_img_url;
        }

        public void setMedium_cover_img_url(String m) {
            this.medium_cover_img_url = m;
        }

        public String getLarge_cover_img_url() {
            return large_cover_img_url;
        }

        public void setLarge_cover_img_url(String l) {
            this.large_cover_img_url = l;
        }

        public String getXlarge_cover_img_url() {
            return xlarge_cover_img_url;
        }

        public void setXlarge_cover_img_url(String xl) {
            this.xlarge_cover_img_url = xl;
        }

    }

    /**
     * Group metadata. website_tab_url has no setter and is set only through Gson's field
     * reflection.
     */
    public static class Group {
        String external_id;
        String title;
        String website_tab_url;

        public String getExternal_id() {
            return external_id;
        }

        public void setExternal_id(String external_id) {
            this.external_id = external_id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getWebsiteTabUrl() {
            return website_tab_url;
        }
    }
}
