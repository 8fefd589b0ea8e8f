/*
 * Binds a configured text entry to a TextView and sizes a container around it. Entries come from
 * the stored config value "eb_profile_c2t", a JSON object keyed by page name. loadBean pulls one
 * entry out of it. bindView then shows the entry, picks Chinese or English text, logs show and
 * click events under a tracking name, and opens the entry's URL in a web activity when tapped.
 * adjustHeight separately stretches a container to fill the space a list leaves empty.
 */
package app.c2t;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evernote.client.analytics.EventTracker2;
import com.evernote.config.ConfigManager;
import com.evernote.ui.WebActivity;
import com.evernote.util.AppLocator;
import com.evernote.util.LocaleUtil;
import com.evernote.util.StringUtils;
import com.obnevio.c2t.bean.C2tSingleTextBean;
import com.obnevio.c2t.bean.C2tTextBaseBean;
import com.obnevio.voicenote.R;

import org.json.JSONObject;

public class C2tViewHelper {

    /**
     * 适配c2t只有一条数据过少的情况
     */
    public static void adjustHeight(final Activity activity, RecyclerView rv, final RelativeLayout flc, TextView tv, final int offsetTop, final int offsetBottom) {
        // The list's width and height are used, not the text view's: the text is measured as if it
        // spanned the full list width with unlimited height.
        final int tvWidth = rv.getWidth();
        final int tvHeight = rv.getHeight();

        int widthSpec = View.MeasureSpec.makeMeasureSpec(tvWidth, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        tv.measure(widthSpec, heightSpec);

        // Real height is the measured text height plus the top and bottom margins from dimension
        // resources.
        final int tvRealHeight = tv.getMeasuredHeight() + activity.getResources().getDimensionPixelSize(R.dimen.c2t_tv_margin_top) + activity.getResources().getDimensionPixelSize(R.dimen.c2t_tv_margin_bottom);
        final int extent = rv.computeVerticalScrollExtent();
        final int range = rv.computeVerticalScrollRange();

        boolean enoughSpace = range > tvHeight;
        // When the list already fills the view, fall back to the text's own height
        int height = enoughSpace ? 0 : tvHeight - extent - offsetTop - offsetBottom;
        ViewGroup.LayoutParams layoutParams = flc.getLayoutParams();
        // The container gets the larger of the leftover space and the text's real height. Example:
        // list height 1000, extent 600 and offsets 50 and 50 leave 300, so text needing 120 gets
        // 300. A list that overflows gives 0, so the height becomes 120.
        layoutParams.height = height > tvRealHeight ? height : tvRealHeight;
        flc.setLayoutParams(layoutParams);
    }

    /**
     * Maps a page key to its tracking name; any other key yields an empty string, and a null key
     * throws from the string switch.
     */
    private static String toTrackName(String key) {
        switch (key) {
            case "shareNotePage":
                return "share_member";
            case "shareNotebookPage":
                return "share_notebook";
            case "publicLinkPrivilegePage":
                return "sharelink_setting";
        }
        return "";
    }

    /**
     * Chooses the Chinese text under a Chinese locale and English otherwise. A null response, null
     * text bean or null chosen string all give an empty string, so callers never receive null.
     */
    public static String getDisplayText(C2tSingleTextBean response) {
        String text = null;
        if (response != null) {
            C2tTextBaseBean textBean = response.getText();
            if (textBean != null) {
                text = LocaleUtil.isChinese() ? textBean.getCn() : textBean.getEn();
            }
        }
        return text == null ? "" : text;
    }

    /**
     * 获取预存数据并解析
     */
    public static <T> T loadBean(String key) {
        // Returns null when the stored config is empty, lacks the key or fails to parse; parse
        // errors are printed, not thrown.
        String result = ConfigManager.getInstance().getValue("eb_profile_c2t", "");

        if (StringUtils.isNullOrEmpty(result)) {
            return null;
        }

        try {
            JSONObject response = new JSONObject(result).optJSONObject(key);
            if (response == null) {
                return null;
            }
            String json = response.toString();
            if (!StringUtils.isNullOrEmpty(json)) {
                // Unchecked cast: the parsed object is always a C2tSingleTextBean, so a caller
                // binding T to any other type gets a ClassCastException where the result is
                // assigned.
                return (T) new com.google.gson.Gson().fromJson(json, C2tSingleTextBean.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void bindView(String key, TextView tv, Activity activity) {
        if (tv == null) {
            return;
        }
        // With no bean the view is left untouched: its visibility, text and click handler keep
        // whatever they had.
        final C2tSingleTextBean bean = loadBean(key);
        boolean show = false;
        if (bean != null) {
            // Shown only when the entry is enabled and isDigiLandUser is false for the current
            // account; text and click handler are still set when hidden.
            show = bean.isEnable() && !(AppLocator.accountManager().getAccount().getInfo().isDigiLandUser());
            tv.setVisibility(show ? View.VISIBLE : View.GONE);
            if (show) {
                logEvent(toTrackName(key), "show");
            }
            tv.setText(getDisplayText(bean));
            tv.setOnClickListener(view -> {
                if (!TextUtils.isEmpty(bean.getUrl())) {
                    if (AppLocator.features().useStageServer()) {
                        // The rewrite changes the bean's own URL, so later clicks reuse the
                        // rewritten address, which has no "://www" left to replace.
                        bean.setUrl(bean.getUrl().replace("://www", "://stage"));
                    }
                    activity.startActivity(WebActivity.createPlainIntent(activity, Uri.parse(bean.getUrl())));
                    // The click event is logged only when a URL was actually opened.
                    logEvent(toTrackName(key), "click");
                }
            });

        }
    }

    public static void logEvent(String noteType, String result) {
        // Every event goes under "c2t", with the tracking name and the outcome passed as the next
        // two arguments.
        EventTracker2.trackEvent("c2t", noteType,result, null);
    }
}
