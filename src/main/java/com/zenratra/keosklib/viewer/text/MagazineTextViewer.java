/*
 * Shows the stored text of one magazine page as HTML, with two buttons that step the text size
 * between 10 and 40 sp. onCreate reads the magazine id from the intent, picks the saved page (at
 * least 1) and wires the buttons. downloadMagazineTextXml then takes the page text map from
 * offline storage, or downloads it if none is stored. Both paths end in copyPageTextData, which
 * hides the progress bar and fills the text view.
 */
package com.zenratra.keosklib.viewer.text;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.zenratra.keosklib.R;
import com.zenratra.keosklib.download.BaseDataDownloadListener;
import com.zenratra.keosklib.magazine.search.MagazineTextXmlDownloader;
import com.zenratra.keosklib.magazine.search.TextXmlMap;
import com.zenratra.keosklib.offline.MagazineOfflineTextCheck;
import com.zenratra.keosklib.util.Util;
import com.zenratra.keosklib.viewer.MagazineViewer;

public class MagazineTextViewer extends FragmentActivity {

    public static final String BUNDLE_MAG_ID = "magId";
    /**
     * mTextSize starts here and each tap moves it by one within MIN_TEXT_SIZE and MAX_TEXT_SIZE.
     * From 20 it reaches the top limit after 20 taps and the bottom limit after 10.
     */
    private static final float INITIAL_TEXT_SIZE = 20;
    private static final int MIN_TEXT_SIZE = 10;
    private static final int MAX_TEXT_SIZE = 40;
    private TextView mContentTextView;
    private float mTextSize;
    private ImageButton mDecreaseTextSizeButton;
    private ImageButton mIncreaseTextSizeButton;
    private ProgressBar mLoadingBar;
    private int mInitialPageNo;
    private String mArticleText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text_view_layout);
        // The intent must carry extras holding BUNDLE_MAG_ID; without extras, getExtras returns
        // null and this line throws.
        final String magId = getIntent().getExtras().getString(BUNDLE_MAG_ID);

        mInitialPageNo = MagazineViewer.getPreferencesMagPage(this, magId);
        // -1: no page read yet, so the text starts at the first page
        if (mInitialPageNo < 1) mInitialPageNo = 1;

        mLoadingBar = findViewById(R.id.loading_progress);
        mContentTextView = findViewById(R.id.content_text_view);
        mTextSize = INITIAL_TEXT_SIZE;
        mContentTextView.setTextSize(INITIAL_TEXT_SIZE);
        mDecreaseTextSizeButton = findViewById(R.id.decrease_font_size_button);
        mDecreaseTextSizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeTextSizes(false);
            }
        });
        mIncreaseTextSizeButton = findViewById(R.id.increase_font_size_button);
        mIncreaseTextSizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeTextSizes(true);
            }
        });
        downloadMagazineTextXml(magId);
    }

    private void downloadMagazineTextXml(String magId) {
        // The same path identifies the text for both the offline check and the download.
        MagazineOfflineTextCheck magCheck = new MagazineOfflineTextCheck(this, Util.getMagazineTextViewPath(magId));
        TextXmlMap xmlMap = magCheck.getTextXml();

        // A download starts only when the offline check gives no map.
        if (xmlMap == null) {
            MagazineTextXmlDownloader downloader =
                    new MagazineTextXmlDownloader(getCacheDir(), getApplicationContext());

            downloader.downloadXml(Util.getMagazineTextViewPath(magId), new BaseDataDownloadListener<TextXmlMap>() {

                @Override
                public void onDownloadComplete(TextXmlMap result, boolean fromCache, String fileName) {
                    // A failed download gives no map.
                    copyPageTextData(result);
                }
            });
        } else {
            copyPageTextData(xmlMap);
        }
    }

    private void copyPageTextData(TextXmlMap xmlMap) {
        // The bar is hidden first so that it disappears on failure as well as on success.
        mLoadingBar.setVisibility(View.GONE);
        if (xmlMap == null) {
            Toast.makeText(this, R.string.download_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // The map is looked up by the boxed page number; a page without text shows nothing.
        mArticleText = xmlMap.getMap().get(mInitialPageNo);
        mContentTextView.setText(mArticleText != null ? Html.fromHtml(mArticleText) : "");
    }

    private void changeTextSizes(boolean increase) {
        // At a limit the size stays the same but is still reapplied; for example, 40 stays 40 on
        // an increase.
        if (increase && mTextSize < MAX_TEXT_SIZE) {
            mTextSize++;
        } else if (!increase && mTextSize > MIN_TEXT_SIZE) {
            mTextSize--;
        }
        mContentTextView.setTextSize(mTextSize);
    }
}
