package com.zenratra.keosklib.viewer.smarticle.helper;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

import org.xml.sax.XMLReader;

/**
 * Converts html to a Spanned. Paragraph, heading, div and blockquote tags can be replaced by custom tags,
 * so that their line breaks and heading sizes are handled by {@link HtmlTagHelper}.
 */
public class HtmlHelper {

    /**
     * Relative heading sizes indexed by level minus one, so h1 is 1.22 times the base size and h6
     * is 0.8 times. The index comes from the last character of the custom heading tag.
     */
    private static final float[] HEADER_SIZES = {
            1.22F, 1.15F,1.05F, 0.98F, 0.85F,  .8F,};

    /**
     * Not a real tag, just a way to fix the line breaks around paragraphs.
     */
    private static final String CUSTOM_PARAGRAPH_TAG = "customP";
    /**
     * All the following are not real tags, just a way to fix styling. The heading tag gets the heading level appended.
     */
    private static final String CUSTOM_HEADING_TAG = "customH";
    private static final String CUSTOM_BLOCKQUOTE_TAG = "customB";
    private static final String CUSTOM_DIV_TAG = "customD";

    /**
     * Returns a Spanned object, taking html text as input.
     *
     * @param text                        The html text
     * @param substitutePToCustomTag      says, if p blocks shall be separated by line breaks
     * @param substituteHeadersCustomTags says, that the header tags shall be changed in order to start writing on a new line
     * @param substituteDivToCustomTags   says, that div blocks must be cared
     * @param substituteBToCustomTags     says, that blockquotes need extra handling
     * @return a spannable
     */
    public static Spanned fromHtml(String text, boolean substitutePToCustomTag,
                                   boolean substituteHeadersCustomTags, boolean substituteDivToCustomTags,
                                   boolean substituteBToCustomTags) {

        if (substitutePToCustomTag) {
            // The pattern matches any tag starting with "p" and its attributes, so "<p class=x>"
            // becomes a bare custom tag. The lazy ".*?" stops at the first closing bracket.
            text = text.replaceAll("<[p].*?>", "<" + CUSTOM_PARAGRAPH_TAG + ">").replaceAll("</p>", "</" + CUSTOM_PARAGRAPH_TAG + ">");
        }

        if (substituteHeadersCustomTags) {
            // An empty level-1 heading goes first, so a custom tag is always seen at the very
            // start. Its closing tag finds an empty range and sets no span; its tag name ends in
            // "1", so the index is 0.
            text = "<customH11></customH11>" + text;
            // Opening heading tags are replaced together with their attributes, so "<h2 id=x>"
            // becomes a bare custom tag.
            text = text.replaceAll("<h1\\b.*?>", "<" + CUSTOM_HEADING_TAG + "1>")
                    .replaceAll("<h2\\b.*?>", "<" + CUSTOM_HEADING_TAG + "2>")
                    .replaceAll("<h3\\b.*?>", "<" + CUSTOM_HEADING_TAG + "3>")
                    .replaceAll("<h4\\b.*?>", "<" + CUSTOM_HEADING_TAG + "4>")
                    .replaceAll("<h5\\b.*?>", "<" + CUSTOM_HEADING_TAG + "5>")
                    .replaceAll("<h6\\b.*?>", "<" + CUSTOM_HEADING_TAG + "6>")
                    .replaceAll("</h1>", "</" + CUSTOM_HEADING_TAG + "1>")
                    .replaceAll("</h2>", "</" + CUSTOM_HEADING_TAG + "2>")
                    .replaceAll("</h3>", "</" + CUSTOM_HEADING_TAG + "3>")
                    .replaceAll("</h4>", "</" + CUSTOM_HEADING_TAG + "4>")
                    .replaceAll("</h5>", "</" + CUSTOM_HEADING_TAG + "5>")
                    .replaceAll("</h6>", "</" + CUSTOM_HEADING_TAG + "6>");
        }


        if (substituteDivToCustomTags) {
            text = text.replaceAll("<div\\b.*?>", "<" + CUSTOM_DIV_TAG + ">").replaceAll("</div>", "</" + CUSTOM_DIV_TAG + ">");
        }
        if (substituteBToCustomTags) {
            text = text.replaceAll("<blockquote\\b.*?>", "<" + CUSTOM_BLOCKQUOTE_TAG + ">").replaceAll("</blockquote>", "</" + CUSTOM_BLOCKQUOTE_TAG + ">");
        }
        HtmlTagHelper mHelper = new HtmlTagHelper();
        // Html calls the tag handler only for tags it does not know, so the custom names reach
        // HtmlTagHelper while the rest keep the default handling.
        return Html.fromHtml(text, null, mHelper);
    }

    /**
     * Handles the custom tags inserted by {@link HtmlHelper#fromHtml}.
     */
    private static class HtmlTagHelper implements Html.TagHandler {

        @Override
        public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {

            // paragraphs start on a new line
            if (tag.equalsIgnoreCase(CUSTOM_PARAGRAPH_TAG)) {
                handleP((SpannableStringBuilder) output);
            }

            // Compares the tag without its last character, so "customH3" matches. A one-character
            // tag would leave an empty prefix and an empty tag would throw here.
            if (tag.substring(0, tag.length() - 1).equalsIgnoreCase(CUSTOM_HEADING_TAG)) {
                SpannableStringBuilder b = (SpannableStringBuilder) output;
                handleP(b);
                if (opening) {
                    // The level digit minus '1' gives the index into HEADER_SIZES, e.g. "customH3"
                    // gives 2.
                    start(b, new Header(tag.charAt(tag.length() - 1) - '1'));
                } else {
                    // Runs after handleP has already appended a line break, so endHeader trims
                    // trailing breaks before sizing.
                    endHeader(b);
                }
            }

            if (tag.equalsIgnoreCase(CUSTOM_DIV_TAG)) {
                SpannableStringBuilder b = (SpannableStringBuilder) output;
                handleP(b);
            }

            if (tag.equalsIgnoreCase(CUSTOM_BLOCKQUOTE_TAG)) {
                SpannableStringBuilder b = (SpannableStringBuilder) output;
                handleP(b);
            }
        }

        /**
         * Ensures the output ends with a single line break, unless it is empty.
         */
        private static void handleP(SpannableStringBuilder text) {

            int len = text.length();

            // When the text already ends in two breaks one is removed, so consecutive blocks never
            // leave a blank line.
            if (len >= 1 && text.charAt(len - 1) == '\n') {
                if (len >= 2 && text.charAt(len - 2) == '\n') {
                    text.delete(len - 1, len);
                }

                return;
            }

            // Empty output gets no break, so the first block does not start with a blank line.
            if (len != 0) {
                text.append("\n");
            }
        }
    }

    private static void start(SpannableStringBuilder text, Object mark) {
        int len = text.length();
        // A zero-length mark span is moved past as text is appended, so its start stays the
        // heading's start.
        text.setSpan(mark, len, len, Spanned.SPAN_MARK_MARK);
    }

    private static void endHeader(SpannableStringBuilder text) {
        int len = text.length();
        // Takes the most recently opened Header, so the closing tag matches the innermost open
        // heading.
        Object obj = getLast(text, HtmlHelper.Header.class);
        int where = text.getSpanStart(obj);

        text.removeSpan(obj);

        // Walks back over trailing line breaks so the size and bold spans stop at the heading
        // text, e.g. "Title\n" gets spans covering 5 characters.
        for (int i = len; i > where; i--) {
            if (text.charAt(i - 1) != '\n') {
                break;
            }

            len = i - 1;
        }

        // A heading with no text besides line breaks gets no spans.
        if (where != len) {
            HtmlHelper.Header h = (HtmlHelper.Header) obj;
            text.setSpan(new RelativeSizeSpan(HEADER_SIZES[h.mLevel]), where, len,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(new StyleSpan(Typeface.BOLD), where, len,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private static Object getLast(Spanned text, Class kind) {
        /*
         * This knows that the last returned object from getSpans()
         * will be the most recently added.
         */
        Object[] objs = text.getSpans(0, text.length(), kind);

        if (objs.length == 0) {
            return null;
        } else {
            return objs[objs.length - 1];
        }
    }

    private static class Header {
        public Header(int level) {
            mLevel = level;
        }

        private int mLevel;
    }
}
