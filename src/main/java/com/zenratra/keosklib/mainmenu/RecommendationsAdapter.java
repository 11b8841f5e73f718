/*
 * Binds recommended apps to list rows with an icon, a title, a description and a download button
 * that opens the app's store link through an ACTION_VIEW intent. Icons are loaded by an
 * ImageDownloader. Once loaded, each icon is replaced by a rounded version through a single
 * listener shared by every row. Rows whose link is null or empty hide the button.
 */
package com.zenratra.keosklib.mainmenu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.zenratra.keosklib.R;
import com.zenratra.keosklib.download.ImageDownloader;
import com.zenratra.keosklib.serverapi.auth.AuthenticationAppSettings;
import com.zenratra.keosklib.util.Paths;

import java.io.File;
import java.util.List;

public class RecommendationsAdapter extends RecyclerView.Adapter<RecommendationsAdapter.RecommendationsViewHolder> {

    private List<AuthenticationAppSettings.Recommendation> mRecommendations;
    private ImageDownloader mImageDownloader;
    private Context mContext;
    private ImageDownloader.SimpleImageDownloadListener mListener;

    public class RecommendationsViewHolder extends RecyclerView.ViewHolder {
        public ImageView mImageView;
        public TextView mTitleView;
        public TextView mDescriptionView;
        private TextView mButtonView;
        /**
         * Set on each bind and read when the button is clicked, so a recycled holder opens the
         * link of the row it currently shows.
         */
        private String mAppUrlString;

        public RecommendationsViewHolder(View v) {
            super(v);
            mImageView = v.findViewById(R.id.recommendation_image_view);
            mTitleView = v.findViewById(R.id.recommendation_title);
            mDescriptionView = v.findViewById(R.id.recommendation_description);
            mButtonView = v.findViewById(R.id.recommendation_download_button);
            mButtonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Only reached while the button is visible, which requires a non-empty URL
                    // string.
                    intent.setData(Uri.parse(mAppUrlString));
                    mContext.startActivity(intent);
                }
            });
        }

        /**
         * Visibility is set in both branches because holders are reused and may still carry the
         * previous row's state.
         */
        public void setAppUrlString(String appUrlString) {
            mAppUrlString = appUrlString;
            if(appUrlString == null || appUrlString.isEmpty() || Uri.parse(appUrlString) == null) {
                mButtonView.setVisibility(View.GONE);
            }
            else {
                mButtonView.setVisibility(View.VISIBLE);
            }
        }
    }

    public RecommendationsAdapter(List<AuthenticationAppSettings.Recommendation> recommendations, Context context){
        mRecommendations = recommendations;
        mContext = context;
        File downloadDir = null;
        try {
            downloadDir = Paths.createFolder(Paths.getPath(context, Paths.PathType.COVERS, null));
        } catch (Paths.MediaNotMountedException e) {
            e.printStackTrace();
        }
        mImageDownloader = new ImageDownloader(true, downloadDir, Gravity.CENTER, 30, Color.WHITE, null);
        // One listener serves all rows; it acts only on the ImageView passed to each callback, so
        // rows share no state through it.
        mListener = new ImageDownloader.SimpleImageDownloadListener() {
            @Override
            public void onDownloadStarted() {
            }

            @Override
            public void onDownloadFinished(ImageView iv) {
                Drawable d = iv.getDrawable();
                // The loaded drawable is cast to BitmapDrawable to reach the bitmap for rounding.
                Bitmap bitmap = ((BitmapDrawable)d).getBitmap();
                RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(mContext.getResources(), bitmap);
                // The corner radius is a fifth of the bitmap width, so a 120 px icon gets 24 px
                // corners.
                roundedBitmapDrawable.setCornerRadius(bitmap.getWidth() * 0.2f);
                iv.setImageBitmap(null);
                iv.setImageDrawable(roundedBitmapDrawable);
            }

            @Override
            public void onDownloadAborted(boolean cancelled, String message) {

            }
        };
    }

    @Override
    public RecommendationsAdapter.RecommendationsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recommendation_item, parent, false);
        return new RecommendationsViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecommendationsAdapter.RecommendationsViewHolder holder, int position) {
        AuthenticationAppSettings.Recommendation recommendation = mRecommendations.get(position);
        holder.mTitleView.setText(recommendation.getRecommendation_title());
        holder.mDescriptionView.setText(recommendation.getRecommendation_description());
        holder.setAppUrlString(recommendation.getRecommendation_play_store_link());
        // Passing mListener makes the rounded version replace each icon once it has loaded.
        mImageDownloader.downloadImage(recommendation.getRecommendation_icon(), holder.mImageView, null, null, mListener, 0, 0);
    }

    @Override
    public int getItemCount() {
        return mRecommendations.size();
    }

}
