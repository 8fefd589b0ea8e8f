/*
 * Static helpers for toolbars and window chrome: they size the action bar, adjust and search
 * menus, find toolbar children, add titles and navigation, toggle the toolbar shadow and color the
 * system bars. The static initializer reads pixel dimensions from the application context once, so
 * Evernote.getAppContext() must be usable before the class is first touched.
 */
package com.evernote.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;

import app.util.env.WaveSupportKt;
import com.evernote.Evernote;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.ActionBarInterface;
import com.evernote.ui.actionbar.SmoothProgressBar;
import com.obnevio.main.activity.VoiceMainActivity;
import com.obnevio.voicenote.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ToolbarUtils {
    protected static final TaggedLogger LOGGER = TaggedLogger.forClass(ToolbarUtils.class);

    /**
     * Read once when the class loads; a later change to the feature flag is not seen through this
     * field.
     */
    public static final boolean featureEnabled = AppLocator.features().isFeatureEnabled();
    public static final int defaultElevation;
    public static final float actionBarTitleSize;
    public static final float actionBarTitleSmallSize;
    public static final int actionBarHeight;


    static {
        Resources res = Evernote.getAppContext().getResources();
        defaultElevation = (int)res.getDimension(R.dimen.default_elevation);
        actionBarTitleSize = res.getDimension(R.dimen.action_bar_title_text_size);
        actionBarTitleSmallSize = res.getDimension(R.dimen.action_bar_title_small_text_size);
        actionBarHeight = (int)res.getDimension(androidx.appcompat.R.dimen.abc_action_bar_default_height_material);
    }

    private ToolbarUtils() {
    }

    public static void addIconOverlay(MenuItem item, Drawable icon) {
        Drawable oldDrawable = item.getIcon();
        // The old icon is the bottom layer and the overlay is drawn over it; each call wraps the
        // current icon again, nesting one more layer.
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{oldDrawable, icon});
        item.setIcon(layerDrawable);
    }

    public static SmoothProgressBar findProgressBar(Activity activity) {
        final SmoothProgressBar progressBar = activity.findViewById(R.id.smooth_progress_bar);
        // The color and indeterminate mode are applied only when the layout contains the bar;
        // otherwise null is returned.
        if (progressBar != null) {
            progressBar.setSmoothProgressDrawableColor(R.color.new_evernote_green);
            progressBar.setIndeterminate(true);
        }
        return progressBar;
    }

    public static void hideProgressBar(SmoothProgressBar progressBar) {
        if (progressBar != null) {
            ViewUtils.removeTaggedGlobalLayoutListener(progressBar);
        }
    }

    public static List<MenuItem> getMenuItems(@Nullable Menu toolbarMenu) {
        if (toolbarMenu == null) {
            // This empty list is immutable, unlike the ArrayList returned for a real menu, so
            // callers should not add to it.
            return Collections.emptyList();
        }

        ArrayList<MenuItem> menuItems = new ArrayList<>(toolbarMenu.size());
        for (int i = 0; i < toolbarMenu.size(); i++) {
            menuItems.add(toolbarMenu.getItem(i));
        }
        return menuItems;
    }

    public static int getActionBarSize(Context ctx) {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = ctx.getTheme();

        // The theme's actionBarSize is converted to pixels with the display metrics; if the theme
        // does not define it, the height cached at class load is used.
        if (theme.resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            return TypedValue.complexToDimensionPixelSize(typedValue.data, ctx.getResources().getDisplayMetrics());
        }

        return actionBarHeight;
    }

    /**
     * Tries to find the navigation button of a toolbar
     *
     * @return the navigation button of the toolbar or null if no such button could be found
     */
    public static View findNavigationButton(Toolbar toolbar) {
        if (toolbar != null) {
            for (int i = 0; i < toolbar.getChildCount(); i++) {
                View child = toolbar.getChildAt(i);
                // The first ImageButton child in layout order is taken, so any ImageButton placed
                // before the navigation button would be returned instead.
                if (child instanceof ImageButton) {
                    return child;
                }
            }
        }
        return null;
    }

    /**
     * Simply hide all menu items
     */
    public static void hideMenuItems(@Nullable Menu menu) {
        if (menu == null) {
            return;
        }

        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(false);
        }
    }

    public static void setupToolbarTitle(@NonNull Activity activity, @NonNull Toolbar toolbar, @StringRes int titleResId, @Nullable View.OnClickListener upListener) {
        CharSequence title = activity.getString(titleResId);
        setupToolbarTitleText(activity, toolbar, title, upListener);
    }

    public static void setupToolbarTitleText(@NonNull Activity activity, @NonNull Toolbar toolbar, @NonNull final CharSequence title, @Nullable View.OnClickListener upListener) {
        // The inflated title has no parent and is appended to the toolbar, so each call adds
        // another title view.
        TextView titleView = (TextView) View.inflate(activity, R.layout.ab_title, null);
        titleView.setTextColor(activity.getResources().getColor(R.color.white));
        titleView.setText(title);
        toolbar.addView(titleView);

        // Without a listener, the toolbar's current navigation icon and click handling are left
        // unchanged.
        if (upListener != null) {
            toolbar.setNavigationIcon(R.drawable.ic_back_green);
            toolbar.setNavigationOnClickListener(upListener);
        }
    }

    public static boolean containsMenuItem(@Nullable Toolbar toolbar, @Nullable MenuItem item) {
        if (toolbar == null || toolbar.getMenu() == null) {
            return false;
        }

        Menu menu = toolbar.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            // Identity comparison: only the same MenuItem instance held by this toolbar's menu
            // matches, not an equal one.
            if (menu.getItem(i) == item) {
                return true;
            }
        }

        return false;
    }

    public static void refreshToolbarShadow(Activity activity, ActionBarInterface aci) {
        Toolbar toolbar = aci.getToolbar();
        View header = toolbar;
        if (header == null) {
            LOGGER.warn("refreshToolbarShadow(): Received null mHeader", null);
            return;
        }

        // When the toolbar sits in a FrameLayout, the shadow goes on that wrapper instead of the
        // toolbar itself.
        header = (header.getParent() instanceof FrameLayout) ? (View) header.getParent() : header;

        boolean shouldShowShadow = aci.shouldToolbarCastShadow();
        ViewUtils.setShadowOnView(activity, header, shouldShowShadow);
    }

    public static void applySystemBarColors(Activity activity, int headerColor) {
        if (activity == null) {
            return;
        }
        // Returns without touching the window for a null activity, and for VoiceMainActivity when
        // wave support is available.
        if (activity instanceof VoiceMainActivity && WaveSupportKt.isAvailable(activity)) {
            return;
        }

        Window w = activity.getWindow();
        // Drawing system bar backgrounds is required for the bar colors set below to show, and the
        // translucent status flag is cleared because it would override the status bar color.
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        w.setNavigationBarColor(Color.BLACK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            w.setStatusBarColor(headerColor);

            // For a white or near-white header the status bar icons are switched to dark so they
            // stay visible; setSystemUiVisibility replaces the whole flag set with this one flag.
            if (headerColor == 0xffffffff ||
                headerColor == Color.parseColor("#fcfcfc") ||
                headerColor == Color.parseColor("#fafafc") ||
                headerColor == Color.parseColor("#f7fafa")) {
                w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        } else {
            // Below API 23 the light status bar flag is unavailable, so a fixed gray resource is
            // used instead of the header color.
            w.setStatusBarColor(activity.getResources().getColor(R.color.redesign_color_gray));
        }
    }

    public static void setToolbarTitleResource(@NonNull Toolbar toolbar, @StringRes int titleResId) {
        // Zero means no title and clears the text instead of resolving resource 0; either branch
        // requires a TextView with id title inside the toolbar.
        if (titleResId == 0) {
            ((TextView) toolbar.findViewById(com.obnevio.voicenote.R.id.title)).setText("");
        } else {
            ((TextView) toolbar.findViewById(com.obnevio.voicenote.R.id.title)).setText(titleResId);
        }
    }

    /** Sets the toolbar's start and end content insets (0 lets the content reach its edges). */
    public static void setContentInset(@NonNull Toolbar toolbar, int inset) {
        toolbar.setContentInsetsAbsolute(inset, inset);
    }
}
