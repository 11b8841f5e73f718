package com.zenratra.keosklib.magazine.search;

import android.content.Context;

import com.zenratra.keosklib.AsyncTaskThreadPool;
import com.zenratra.keosklib.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchXml extends AsyncTaskThreadPool<Object, Void, List<SearchItem>> {

    /**
     * Results build up on the instance, so each SearchXml should run only once.
     */
    private final List<SearchItem> mSearchResultsList = new ArrayList<SearchItem>();
    private Context mContext;

    private Map<Integer, String> mSearchUrl;

    public SearchXml(Context pContext) {
        mContext = pContext;
    }

    /**
     * this function searches a keyword in a defined text and returns a result
     * container with position of the keyword
     *
     * @return - list of result container
     */

    private List<ResultContainer> findIndexesForKeyword(String keyword, String searchUrlPageImage) {
        // Word boundaries match only whole words, e.g. "art" does not match inside "party";
        // quoting makes regex characters in the keyword literal.
        String regex = "\\b" + Pattern.quote(keyword) + "\\b";
        List<ResultContainer> results = new ArrayList<ResultContainer>();
        Matcher m = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(searchUrlPageImage);
        while (m.find()) {
            int end = m.end();
            int start = m.start();
            results.add(new ResultContainer(start, end));
        }
        return results;
    }

    /**
     * this void is a helper which gets the xml file as a string and sends it to
     * the findIndexesForKeyword which returns a result container
     *
     * @param xmlFile    - xml file
     * @param searchTerm - keyword to search
     */

    private void searchXmlContent(TextXmlMap xmlFile, String searchTerm) {
        try {
            mSearchUrl = xmlFile.getMap();

            String xmlFileResult;
            SearchItem search = null;
            for (int i : mSearchUrl.keySet()) {
                xmlFileResult = mSearchUrl.get(i);
                String searchUrlPageImage = "page" + "_" + i;

                if (xmlFileResult != null) {
                    List<ResultContainer> result = findIndexesForKeyword(searchTerm, xmlFileResult);

                    if (result.size() > 0) {

                        // The preview spans roughly 60 characters either side of the first match,
                        // cut at spaces; a negative start offset makes indexOf begin at 0.
                        int begin = xmlFileResult.indexOf(" ", result.get(0).getStart() - 60);
                        // If no suitable space is found on either side, the cut falls back to
                        // the plain 60-character offsets, clamped to the page text.
                        int end = xmlFileResult.lastIndexOf(" ", result.get(0).getEnd() + 60);
                        if (begin < 0 || begin > result.get(0).getStart()) {
                            begin = Math.max(0, result.get(0).getStart() - 60);
                        }
                        if (end < result.get(0).getEnd()) {
                            end = Math.min(xmlFileResult.length(), result.get(0).getEnd() + 60);
                        }
                        int occur = result.size();
                        String searchTextToReplace = "";

                        /** if searchterm starts with capital letter - leave it as it is **/
                        for (int j = result.get(0).getStart(); j < result.get(0).getEnd(); j++) {
                            if (xmlFileResult.charAt(j) >= 'A' && xmlFileResult.charAt(j) <= 'Z') {
                                searchTextToReplace += xmlFileResult.charAt(j);
                            } else {
                                searchTextToReplace += xmlFileResult.charAt(j);
                            }
                        }

                        String searchStringReplacement = String.format(mContext.getResources().getString(R.string.search_color), searchTextToReplace);
                        // This replacement ignores word boundaries, so substrings inside other
                        // words in the preview are highlighted too.
                        String previewText = "..." + xmlFileResult.substring(begin, end).replaceAll(
                                "(?i)" + Pattern.quote(searchTerm), Matcher.quoteReplacement(searchStringReplacement)) + "...";
                        search = new SearchItem(searchUrlPageImage, i, occur, previewText);
                        mSearchResultsList.add(search);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected List<SearchItem> doInBackground(Object... params) {
        searchXmlContent((TextXmlMap) params[0], (String) params[1]);
        // Map key order is not guaranteed, so hits are sorted by page number.
        Collections.sort(mSearchResultsList, new Comparator<SearchItem>() {
            @Override
            public int compare(SearchItem o1, SearchItem o2) {
                return o1.getPageNumber().compareTo(o2.getPageNumber());
            }
        });
        return mSearchResultsList;
    }
}
