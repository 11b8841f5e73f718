/*
 * Searches the text of one magazine for a user-given string and reports short highlighted snippets
 * to a listener. The constructor picks the source from the cover item: a JSON article list when
 * articles are enabled and present, otherwise the magazine's text search path, parsed as XML. Call
 * setSearchListener and then startSearch, which stores the search string before running the call
 * on the thread pool. The response handler parses the downloaded or cached text into SearchContent
 * entries and keeps those containing the string. The matching entries are cut into snippets with
 * the hit wrapped in the search_color string resource. The raw text is cached in a database table
 * keyed by the URL.
 */
package com.zenratra.keosklib.serverapi.viewer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.zenratra.keosklib.R;
import com.zenratra.keosklib.cover.CoverItem;
import com.zenratra.keosklib.database.DatabaseManager;
import com.zenratra.keosklib.database.interfaces.MagListXMLInterface;
import com.zenratra.keosklib.magazine.search.TextXmlMap;
import com.zenratra.keosklib.util.Util;

import database.MagListXML;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class SearchContentsApiCall extends AbstractGenericViewerApiCall<ArrayList<SearchContentsApiCall.SearchContent>> {

    /**
     * Cache age limit in milliseconds: 1000 * 60 * 10 = 600000, ten minutes, checked in
     * shouldDownloadData.
     */
    private static final int CACHE_LIFETIME = 1000 * 60 * 10;
    private MagListXMLInterface mMagListXmlDao = null;
    private String mSearchString;
    private SearchContentsInterface mListener;
    /**
     * The same articles test on this item is made here and in the response handler, so cached
     * bytes are read with the parser that matches the URL chosen here.
     */
    private CoverItem mCoverItem;

    public SearchContentsApiCall(Context context, CoverItem item) {
        super(context);
        mMagListXmlDao = DatabaseManager.getInstance().getDAOFactory().getMagListXMLDAO(context);
        mCoverItem = item;
        if (item.isArticlesEnabled() && item.getArticleCount() > 0) {
            setUrlString(String.format(Locale.US, Util.getServerUrlBase() + "/clientapi/v2/magazines/%s/article_contents", item.getMagazineExternalId()));
        } else {
            setUrlString(Util.getMagazineSearchPath(item.getMagId()));
        }
    }

    public void setSearchListener(SearchContentsInterface listener) {
        mListener = listener;
    }

    /**
     * The string must be set before the call runs, because searchContents and searchContent read
     * it; a null string throws inside the handler's try block and the listener gets an empty list.
     */
    public void startSearch(String searchText) {

        mSearchString = searchText;
        executeOnThreadPool();
    }

    @Override
    protected void onViewerApiCallResponseReceived(String response, int status) {

        ArrayList<SearchContent> teaserList = new ArrayList<>();
        byte[] rawBytes = null;
        try {
            // an empty response means the cached copy from the database is used
            if ("".equals(response)) {
                // With no cached row the list stays empty, so the listener still gets called, with
                // no results.
                List<MagListXML> subscibedList = mMagListXmlDao.select(getUrlString());
                if (subscibedList.size() != 0) {
                    rawBytes = subscibedList.get(0).getXml();
                    if (mCoverItem.isArticlesEnabled() && mCoverItem.getArticleCount() > 0) {
                        // new String and getBytes both use the platform default charset, so the
                        // bytes stored from a fresh response decode to the same text here.
                        teaserList = parseJson(new String(rawBytes));
                    } else {
                        teaserList = parseXML(new String(rawBytes));
                    }
                }
            } else {
                rawBytes = response.getBytes();
                if (mCoverItem.isArticlesEnabled() && mCoverItem.getArticleCount() > 0) {
                    teaserList = parseJson(response);
                } else {
                    teaserList = parseXML(response);
                }
            }

            // Only a fresh download is written back; reusing the cache keeps its old download
            // date, so its age keeps growing.
            if (!"".equals(response)) {
                insertIntoDatabase(rawBytes);
            }
            searchContents(teaserList);
        } catch (Exception e) {
            e.printStackTrace();
            if (mListener != null) {
                mListener.onSearchFinished(new ArrayList<SearchContent>());
            }
        }

    }

    /**
     * Expects a top-level JSON array of objects whose keys match SearchContent's snake_case field
     * names; a non-object element throws, and the caller's catch turns that into an empty result.
     */
    private ArrayList<SearchContent> parseJson(String json) throws JsonParseException {
        Gson gson = new Gson();
        JsonArray jsonArray = gson.fromJson(json, JsonArray.class);

        ArrayList<SearchContent> searchContents = new ArrayList<>();
        for (int i = 0; i < jsonArray.size(); i++) {
            JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
            SearchContent searchContent = gson.fromJson(jsonObject.toString(), SearchContent.class);
            searchContents.add(searchContent);
        }
        return searchContents;
    }

    /**
     * Each page that has text becomes one entry with from and to page equal and empty title and
     * teaser; entries follow the map's key order.
     */
    private ArrayList<SearchContent> parseXML(String xml) throws Exception {
        Serializer serializer = new Persister();
        TextXmlMap topicsTeasersXml = serializer.read(TextXmlMap.class, xml, false);
        ArrayList<SearchContent> teaserList = new ArrayList<>();

        Map<Integer, String> mapZip = topicsTeasersXml.getMap();

        Iterator<Integer> it = mapZip.keySet().iterator();
        while (it.hasNext()) {
            Integer page = it.next();
            String line = mapZip.get(page);
            // check if text exists on this page
            if (line != null) {
                teaserList.add(new SearchContent(page, line));
            }
        }
        return teaserList;
    }

    /**
     * Replacing the row keeps a single entry per URL, since readers only look at the first
     * selected row; the stored date drives shouldDownloadData.
     */
    private void insertIntoDatabase(byte[] rawBytes) {
        // if we already have an entry in database, delete it and update with new one
        List<MagListXML> subscribedList = mMagListXmlDao.select(getUrlString());
        if (subscribedList.size() != 0) {
            mMagListXmlDao.delete(getUrlString());
        }

        mMagListXmlDao.insert(getUrlString(), rawBytes, 0, new Date(System.currentTimeMillis()));
    }

    /**
     * Title and content are joined with no separator, so a hit can span the boundary: title "Sea"
     * and content "son" match "season". An entry is kept only if a snippet could be built for it.
     */
    private void searchContents(ArrayList<SearchContent> articleConextList) {
        ArrayList<SearchContent> searchContentList = new ArrayList<>();

        for (int i = 0; i < articleConextList.size(); i++) {
            SearchContent content = articleConextList.get(i);
            if (content.getContent() != null) {
                String reaultString = content.getTitle() + content.getContent();
                // Quoting makes the search string literal, so "c++" matches those three characters
                // rather than acting as a pattern.
                Pattern pattern = Pattern.compile(Pattern.quote(mSearchString), Pattern.CASE_INSENSITIVE);
                Matcher matcher = pattern.matcher(reaultString);

                if (matcher.find()) {
                    String searchText = searchContent(content.getTitle() + content.getContent());
                    if (searchText != null) {
                        SearchContent searchContent = new SearchContent(content);
                        searchContent.setContent(searchText);
                        searchContentList.add(searchContent);
                    }
                }
            }
        }

        if (mListener != null) {
            mListener.onSearchFinished(searchContentList);
        }
    }

    /**
     * The keyword is used as a regular expression, so callers pass it quoted; each ResultContainer
     * holds a match's start and exclusive end.
     */
    private List<ResultContainer> findIndexesForKeyword(String keyword, String string) {
        Pattern pattern = Pattern.compile(keyword, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(string);
        List<ResultContainer> listIndex = new ArrayList<>();
        while (matcher.find()) {
            int end = matcher.end();
            int start = matcher.start();
            listIndex.add(new ResultContainer(start, end));
        }
        return listIndex;
    }

    private String searchContent(String fullLine) {
        try {
            List<ResultContainer> listIndex = findIndexesForKeyword(Pattern.quote(mSearchString), fullLine);
            if (listIndex.size() > 0) {
                int end = listIndex.get(0).getEnd();
                int start = listIndex.get(0).getStart();
                // cut out roughly 85 characters around the first hit, on word boundaries
                // (a hit in the first or last word, or text without spaces, keeps the hit inside)
                int startSearchText = start <= 85 ? 0 : fullLine.indexOf(" ", start - 85);
                // Example: a hit at 200 gives the first space at or after 115; if that space lies
                // past 200, the cut falls back to 115, mid-word.
                if (startSearchText < 0 || startSearchText > start) {
                    startSearchText = start - 85;
                }
                int endSearchText = end + 85 >= fullLine.length() ? fullLine.length() : fullLine.lastIndexOf(" ", end + 85);
                // The fallback end + 85 stays within the text, since this branch runs only when
                // end + 85 is below the length.
                if (endSearchText < end) {
                    endSearchText = end + 85;
                }
                String result = "";
                // Both branches copy the character unchanged, so result is the first hit with its
                // original casing.
                for (int i = listIndex.get(0).getStart(); i < listIndex.get(0).getEnd(); i++) {
                    if (fullLine.charAt(i) >= 'A' && fullLine.charAt(i) <= 'Z') {
                        result += fullLine.charAt(i);
                    } else {
                        result += fullLine.charAt(i);
                    }
                }
                // The hit is inserted into the search_color format; getSpannedContent later parses
                // the snippet as HTML and turns its color spans into bold colored text.
                String searchColor = String.format(getContext().getResources().getString(R.string.search_color), result);

                // Example: in a 300-character text with a hit at 10 to 14, the start is 0 and the
                // end is the last space at or before 99, giving no leading dots and trailing dots.
                boolean isFirst = startSearchText > 0;
                boolean isLast = endSearchText < fullLine.length();
                String firstCation = isFirst ? "..." : "";
                String lastCation = isLast ? "..." : "";
                String searchText = fullLine.substring(startSearchText, endSearchText);
                // Every hit in the snippet is replaced with the first hit's markup, so "News ...
                // news" shows "News" twice; quoteReplacement keeps any dollar sign or backslash in
                // the markup literal.
                String searchResult = searchText.replaceAll("(?i)" + Pattern.quote(mSearchString), Matcher.quoteReplacement(searchColor));
                return firstCation + searchResult + lastCation;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Downloads when no cached row exists or the row is older than CACHE_LIFETIME: a row fetched
     * 11 minutes ago gives 660000 > 600000, so true.
     */
    @Override
    protected boolean shouldDownloadData() {
        List<MagListXML> searchList = mMagListXmlDao.select(getUrlString());
        if (searchList.size() == 0) {
            return true;
        }

        Date convertedDate = searchList.get(0).getDownloadDate();
        Date currentDate = new Date();
        long check = currentDate.getTime() - convertedDate.getTime();
        return check > CACHE_LIFETIME;
    }

    /**
     * One search hit or page of text; Gson fills the snake_case fields straight from the JSON
     * keys, and mSpannedContent caches the styled form of content.
     */
    public static class SearchContent {

        private int from_page;
        private int to_page;
        private String external_id;
        private String teaser;
        private String[] section_names;
        private String content;
        private String title;

        private Spanned mSpannedContent = null;

        /**
         * Entry for one page of text from the XML source.
         */
        SearchContent(int page, String content) {
            to_page = page;
            from_page = page;
            title = "";
            teaser = "";
            this.content = content;
        }

        /**
         * Copies the data fields but not the cached spans, so the copy gets its own styled text
         * after setContent; the section_names array reference is shared.
         */
        SearchContent(SearchContent content) {
            to_page = content.getToPage();
            from_page = content.getFromPage();
            external_id = content.getExternalId();
            teaser = content.getTeaser();
            section_names = content.getSectionNames();
            this.content = content.getContent();
            title = content.getTitle();
        }

        public int getToPage() {
            return to_page;
        }

        public void setToPage(int to_page) {
            this.to_page = to_page;
        }

        public int getFromPage() {
            return from_page;
        }

        public void setFromPage(int from_page) {
            this.from_page = from_page;
        }

        public String getExternalId() {
            return external_id;
        }

        public void setExternalId(String external_id) {
            this.external_id = external_id;
        }

        public String getTeaser() {
            return teaser;
        }

        public void setTeaser(String teaser) {
            this.teaser = teaser;
        }

        public String[] getSectionNames() {
            return section_names;
        }

        public void setSectionNames(String[] section_names) {
            this.section_names = section_names;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        /**
         * Built once and cached, so setContent after the first call leaves the old styled text;
         * returns null while content is null. Styled spans are rebuilt on the plain text at the
         * same offsets: style spans become normal text, color spans become bold text in a fixed
         * color.
         */
        public Spanned getSpannedContent(Context context) {
            if (mSpannedContent == null && content != null) {
                Spanned spanned = Html.fromHtml(content);
                Spannable ss = new SpannableString(spanned.toString());
                Object[] spans = spanned.getSpans(0, spanned.length(), Object.class);
                for (Object span : spans) {
                    if (span.getClass() == StyleSpan.class) {
                        ss.setSpan(new StyleSpan(Typeface.NORMAL), spanned.getSpanStart(span), spanned.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else if (span.getClass() == ForegroundColorSpan.class) {
                        ss.setSpan(new StyleSpan(Typeface.BOLD), spanned.getSpanStart(span), spanned.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#881033")), spanned.getSpanStart(span), spanned.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                mSpannedContent = ss;
            }
            return mSpannedContent;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * Called once per handled response, with an empty list when parsing or the search fails.
     */
    public interface SearchContentsInterface {
        void onSearchFinished(ArrayList<SearchContent> searchContent);
    }

    /**
     * Start and end of one regex match, the end exclusive as given by Matcher.
     */
    public static class ResultContainer {
        private final int mStart;
        private final int mEnd;

        public ResultContainer(int mStart, int mEnd) {
            this.mStart = mStart;
            this.mEnd = mEnd;
        }

        public int getEnd() {
            return mEnd;
        }

        public int getStart() {
            return mStart;
        }
    }

}
