/*
 * Renders a settings preference with its own row layout, optionally with an upgrade badge inside
 * the widget frame. Each getView reuses or creates the row, then styles it through applyPosition.
 * The position comes either from the category the preference belongs to or from a scan of the
 * ListView adapter for this preference's key. The badge is only added while the row is being
 * created, so a badge must be enabled before that. The title and summary views are cached on each
 * bind, so the text setters do nothing until the first bind.
 */
package com.evernote.ui

import android.content.Context
import android.preference.Preference
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.evernote.account.ServiceLevel
import com.evernote.ui.EvernotePreferenceCategory.CategoryListener
import com.evernote.ui.EvernotePreferenceCategory.CategoryPosition
import com.evernote.ui.helper.DeviceHelper
import com.evernote.ui.widget.MaxWidthRelativeLayout
import com.obnevio.voicenote.R

open class EvernotePreference : Preference, CategoryListener {
    /**
     * Null until onBindView runs, then refreshed on every bind.
     */
    private var summaryView: TextView? = null
    private var titleView: TextView? = null
    /**
     * Only read in onCreateView, so changing it does not alter a row that already exists and is
     * being reused.
     */
    private var badge: ActionBase? = null

    /**
     * When set, getView uses it and skips the adapter scan.
     */
    private var categoryPosition: CategoryPosition? = null

    /* (non-Javadoc)
     * @see android.preference.Preference#Preference(android.content.Context)
     */
    constructor(context: Context) :
            super(context)

    /* (non-Javadoc)
     * @see android.preference.Preference#Preference(android.content.Context, android.util.AttributeSet, int)
     */
    constructor(
        context: Context, attrs: AttributeSet?,
        defStyle: Int
    ) : super(context, attrs, defStyle)

    /* (non-Javadoc)
     * @see android.preference.Preference#Preference(android.content.Context, android.util.AttributeSet)
     */
    constructor(context: Context, attrs: AttributeSet?) :
            super(context, attrs)

    /**
     * Does nothing if the layout has no widget_frame. Only an Action badge gets text, a width
     * limit and a click listener.
     */
    private fun addBadge(view: View) {
        val frame = view.findViewById<LinearLayout>(R.id.widget_frame)
        if (frame != null) {
            val inflater = LayoutInflater.from(context)
            val badgeView: View = inflater.inflate(R.layout.preference_upgrade_badge,
                    frame)

            val action = badge
            when (action) {
                is ActionBase.Action -> {
                    val textView = badgeView.findViewById<TextView>(R.id.pref_badge_textview)
                    if (textView != null) {
                        var str = (action as UpsellAction).activity!!.getString(R.string.upgrade)
                        if ("OFFLINE" == action.label) {
                            // Discount text for the offline notebook paywall; currently always empty
                            val genericText = ""
                            if (!TextUtils.isEmpty(genericText)) {
                                str = genericText
                            }
                        }
                        textView.setText(str)
                    }

                    val childViewGroup = badgeView as ViewGroup
                    if (childViewGroup.childCount > 0 && childViewGroup.getChildAt(0) is MaxWidthRelativeLayout) {
                        val layout = childViewGroup.getChildAt(0) as MaxWidthRelativeLayout
                        // The badge is capped at a third of the screen width, for example 360 px
                        // on a 1080 px wide screen, and never narrower than pref_badge_min_width.
                        layout.maxWidth = DeviceHelper.getScreenWidth() / 3
                        layout.minimumWidth = context.resources.getDimension(R.dimen.pref_badge_min_width).toInt()
                    }
                    badgeView.setOnClickListener(
                        PaywallDiscountClickListener(action)
                    )
                }
            }
        }
    }

    /**
     * Only rows created after this call lose the badge.
     */
    fun disableUpsellBadge() {
        badge = null
    }

    fun enableBadge(actionBase: ActionBase?) {
        badge = actionBase
    }

    open fun enableUpsellBadge(activity: EvernotePreferenceActivity?, serviceLevel: ServiceLevel?, preferenceKey: String?, onPrefsChangedKey: String?) {
        badge = UpsellAction(activity, serviceLevel, preferenceKey, onPrefsChangedKey)
    }

    override fun getView(convertView: View?, parent: ViewGroup?): View {
        var view = convertView
        if (view == null) {
            view = onCreateView(parent)
        }
        val preferenceKey = key
        // Stays -1 when no EvernotePreference in the adapter has this key, and is passed to
        // applyPosition as is.
        var position = -1
        if (categoryPosition == null) {
            // Without a category position, the parent must be a ListView, and its divider is
            // cleared on every call.
            val listView = parent as ListView
            val adapter = listView.adapter
            listView.divider = null
            val count = adapter.count
            for (i in 0 until count) {
                // Items of other types are skipped but still counted. For example, with [category,
                // A, B] and key B, the position is 2 and the count is 3.
                val p = adapter.getItem(i) as? EvernotePreference ?: continue
                // The first matching key wins.
                if (p.key.equals(preferenceKey)) {
                    position = i
                    break
                }
            }
            EvernotePreferenceActivity.applyPosition(context, view, position, count)
        } else {
            EvernotePreferenceActivity.applyPosition(context, view, categoryPosition!!.position, categoryPosition!!.count)
        }
        // Binding after positioning also refreshes the cached title and summary views.
        onBindView(view)
        return view!!
    }

    override fun onBindView(view: View) {
        super.onBindView(view)
        summaryView = view.findViewById(android.R.id.summary)
        titleView = view.findViewById(android.R.id.title)
    }

    override fun onCreateView(viewGroup: ViewGroup?): View {
        // The layout is set before super.onCreateView so that the inflated view uses it.
        layoutResource = R.layout.evernote_preference
        val view = super.onCreateView(viewGroup)
        if (badge != null) {
            addBadge(view)
        }
        return view
    }

    override fun setCategoryPosition(position: CategoryPosition?) {
        categoryPosition = position
    }

    fun setSummaryVisibility(vis: Int) {
        // Does nothing until the row has been bound once.
        summaryView?.visibility = vis
    }

    fun setTitleTextSize(size: Float) {
        // The size is taken in raw pixels.
        titleView?.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
    }

    /** Upsell badge whose label is read from the activity it was enabled for. */
    internal class UpsellAction(
        val activity: EvernotePreferenceActivity?,
        serviceLevel: ServiceLevel?,
        preferenceKey: String?,
        onPrefsChangedKey: String?
    ) : ActionBase.Action(serviceLevel, preferenceKey, onPrefsChangedKey)
}
