/*
 * Shows each provider it is given as one text row labelled with the group name, and tapping a row
 * calls the activity's showLoginView with that row's provider. Each holder remembers the provider
 * last bound to it, so after recycling a click goes to the provider currently shown.
 */
package com.zenratra.keosklib.cover.newstorefront;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenratra.keosklib.R;
import com.zenratra.keosklib.serverapi.payment.MagazineProductsApiCall;

import java.util.List;

public class ProvidersAdapter extends RecyclerView.Adapter<ProvidersAdapter.ProvidersViewHolder> {
    private List<MagazineProductsApiCall.MagazineProductExtsub> mProviders;
    private ProvidersActivity mActivity;

    public ProvidersAdapter(List<MagazineProductsApiCall.MagazineProductExtsub> providers, ProvidersActivity activity) {
        mProviders = providers;
        mActivity = activity;
    }

    @Override
    public ProvidersViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view =  inflater.inflate(R.layout.providers_item, parent, false);
        // The item layout's root must be a TextView, because it is cast directly.
        return new ProvidersViewHolder((TextView) view);
    }

    @Override
    public void onBindViewHolder(ProvidersViewHolder holder, int position) {

        final MagazineProductsApiCall.MagazineProductExtsub provider = mProviders.get(position);
        // Stored on the holder because the click listener, set once in the constructor, reads the
        // currently bound provider.
        holder.mProvider = provider;
        holder.mTextView.setText(provider.getGroup_name());
    }

    @Override
    public int getItemCount() {
        return mProviders.size();
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class ProvidersViewHolder extends RecyclerView.ViewHolder {

        public TextView mTextView;
        public MagazineProductsApiCall.MagazineProductExtsub mProvider = null;

        public ProvidersViewHolder(TextView v) {
            super(v);
            mTextView = v;
            mTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // mProvider is null until the first bind, then follows each rebind.
                    mActivity.showLoginView(mProvider);
                }
            });
        }
    }
}
