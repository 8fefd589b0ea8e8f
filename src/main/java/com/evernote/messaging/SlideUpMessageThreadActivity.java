/*
 * Hosts a MessageThreadFragment inside a slide-up layout that can be dismissed by tapping the
 * dismiss button or any of three empty areas around the content. The layout and views are bound in
 * onCreate. In onStart, the main fragment's custom toolbar view is moved into the title container.
 * The fragment reports when its "to" field becomes visible through handleFragmentAction, and the
 * activity then hides its own title area and green divider while the field is shown. Any other
 * fragment action goes to the base class.
 */
package com.evernote.messaging;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.obnevio.voicenote.R;

import app.text.TextHelpers;

public class SlideUpMessageThreadActivity extends EvernoteFragmentActivity {

    /**
     * Container for the main fragment's custom title view, which is added in onStart.
     */
    private ViewGroup mTitleContainer;
    private View mGreenDivider;
    private View mTitleArea;
    private View mDismissBtn;
    private View mEmptyArea1, mEmptyArea2, mEmptyArea3;

    private View.OnClickListener mClickListener;

    @Override
    public EvernoteFragment createFragment() {
        return new MessageThreadFragment();
    }

    @Override
    public void handleFragmentAction(final Fragment targetFrag, final Intent intent, final int startCode, final Bundle extras) {
        // The action must match and EXTRA_VISIBLE must be present. Without the extra the intent
        // goes to the superclass, so the default of true in the next line never applies.
        if ("com.evernote.messaging.ACTION_TO_FIELD_VISIBILITY_CHANGED".equals(intent.getAction()) && intent.hasExtra("EXTRA_VISIBLE")) {
            boolean visible = intent.getBooleanExtra("EXTRA_VISIBLE", true);
            // The inverse mapping is deliberate: a visible "to" field (true) hides the title area
            // and divider, and false shows them again.
            mTitleArea.setVisibility(visible ? View.GONE : View.VISIBLE);
            mGreenDivider.setVisibility(visible ? View.GONE : View.VISIBLE);
        } else {
            super.handleFragmentAction(targetFrag, intent, startCode, extras);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTitleContainer = findViewById(R.id.title_container);
        mGreenDivider = findViewById(R.id.green_divider);
        mTitleArea = findViewById(R.id.title_area);
        mDismissBtn = findViewById(R.id.dismiss);

        mEmptyArea1 = findViewById(R.id.empty_area1);
        mEmptyArea2 = findViewById(R.id.empty_area2);
        mEmptyArea3 = findViewById(R.id.empty_area3);

        // One shared listener makes the dismiss button and all three empty areas behave the same,
        // finishing the activity.
        mClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };

        mDismissBtn.setOnClickListener(mClickListener);
        mEmptyArea1.setOnClickListener(mClickListener);
        mEmptyArea2.setOnClickListener(mClickListener);
        mEmptyArea3.setOnClickListener(mClickListener);

    }

    @Override
    protected void onStart() {
        super.onStart();

        // mMainFragment comes from the base class. If it or the container is missing, nothing is
        // added and only a warning is logged.
        if (mTitleContainer != null && mMainFragment != null) {
            // Clearing first means a restart (onStop followed by onStart) replaces the toolbar
            // view rather than stacking a second copy in the container.
            mTitleContainer.removeAllViews();
            View v = mMainFragment.getCustomToolbarView();
            if (v != null) {
                mTitleContainer.addView(v);
            } else {
                LOG.warn("onStart - getTitleCustomView() returned a null view!", null);
            }
        } else {
            LOG.warn("onStart - mTitleContainer or mMainFragment are null!", null);
        }
    }

    @Override
    protected Bundle provideExtraFragmentArgs() {
        Bundle args = new Bundle();
        // The fragment receives this bundle as extra arguments and reads its theme from
        // EXTRA_THEME.
        args.putInt("EXTRA_THEME", 1);
        return args;
    }

    @Override
    public boolean isPinLockable() { return true; }

    @Override
    protected int getLayoutId() { return R.layout.slide_up_msg_thread; }

    @Override
    public String getGAName() {
        return "SlideUpMessageThreadActivity";
    }

    /**
     * The tagged logger uses the class's simple name both as its name and as its tag value. It is
     * built once in the static initializer below.
     */
    private static final TaggedLogger LOG;

    static {
        String simpleName = SlideUpMessageThreadActivity.class.getSimpleName();
        LOG = TextHelpers.newTaggedLogger(simpleName, "tag", simpleName, null);
    }

}
