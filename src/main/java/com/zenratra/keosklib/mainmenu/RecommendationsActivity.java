/*
 * Shows the recommendations from the stored app settings as a vertical list and closes when the
 * close button is pressed. Missing settings or a missing recommendation list give an empty list,
 * so the adapter always receives a list.
 */
package com.zenratra.keosklib.mainmenu;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenratra.keosklib.R;
import com.zenratra.keosklib.serverapi.auth.AuthenticationAppSettings;
import com.zenratra.keosklib.util.AppConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the apps the app settings recommend (menu "App recommendations").
 */
public class RecommendationsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommendations);

        // Null settings are allowed here; together with a null recommendation list, they fall back
        // to an empty list below.
        AuthenticationAppSettings settings = AppConfig.getInstance(getApplicationContext()).getAppSettings();
        List<AuthenticationAppSettings.Recommendation> recommendations =
                settings != null && settings.getRecommendations() != null
                        ? settings.getRecommendations() : new ArrayList<AuthenticationAppSettings.Recommendation>();

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recommendations_recycler_view);
        // A RecyclerView lays out nothing without a layout manager; LinearLayoutManager gives one
        // recommendation per row, top to bottom.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new RecommendationsAdapter(recommendations, this));
    }

    /**
     * Its public void (View) signature fits an android:onClick handler. Finishing returns to the
     * previous screen.
     */
    public void closeButtonClicked(View v) {
        finish();
    }
}
