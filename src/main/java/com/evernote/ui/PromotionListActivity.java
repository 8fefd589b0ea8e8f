package com.evernote.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.auth.PromotionCardOrListReturn;
import com.evernote.ui.helper.PromotionAdapter;
import com.obnevio.voicenote.R;

import java.util.List;

/**
 * Lists promotions loaded on a background thread. Results reach the UI through messageHandler.
 */
public class PromotionListActivity extends BetterFragmentActivity implements PullToRefreshSupport {

    //the promotions shown by the list
    static List<PromotionCardOrListReturn> promotionList;
    /**
     * Static reference to this activity, cleared when the activity is destroyed.
     */
    private static Context appContext;
    //the LayoutManager for the recyclerview
    private LinearLayoutManager layoutManager;
    // the layout for the recyclerview
    private RecyclerView recyclerView;
    //the layout for empty promotion image when no promotion
    private ImageView emptyBackground;
    //the layout for empty promotion text when no promotion
    private TextView emptyTip;
    //The close button
    private ImageView backButton;
    //the adpter for promotion list
    private PromotionAdapter adapter;
    //handles the promotion list messages on the main thread
    protected Handler messageHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            // Message 1 shows the loaded list, 2 shows the empty state, and 3 refreshes an adapter
            // that already exists.
            switch (msg.what) {
            case 1:
                LOGGER.info("PROMOTION Message received", null);
                adapter = new PromotionAdapter(promotionList, PromotionListActivity.this);
                recyclerView.setAdapter(adapter);
                emptyBackground.setVisibility(View.GONE);
                emptyTip.setVisibility(View.GONE);
                break;
            case 2:
                //no promotions, show the empty background
                emptyBackground.setVisibility(View.VISIBLE);
                emptyTip.setVisibility(View.VISIBLE);
                break;
            case 3:
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;

            default:
            }

        }

    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.promotion_list_layout);
        recyclerView = (RecyclerView) findViewById(R.id.promotion_recycler);
        // A large view cache keeps bound promotion cards instead of recycling them.
        recyclerView.setItemViewCacheSize(1000);
        emptyBackground = (ImageView) findViewById(R.id.no_promotion_background);
        emptyTip = (TextView) findViewById(R.id.no_promotion_tip);
        //Set back button listener
        backButton = (ImageView) findViewById(R.id.promotion_image_back);
        backButton.setOnClickListener(new PromotionListCloseListener(this));

        //set recycler view configuration
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Assigned before the fetch thread starts.
        appContext = this;
        //Start promotion fetch thread
        Thread thread = new Thread(new PromotionFetchTask(this));
        thread.start();
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        if (appContext == this) {
            appContext = null;
        }
        super.onDestroy();
    }
}
