/*
 * A dialog offers an upgrade for one of four mind-map features, taking its banner, title,
 * description and offer code from the chosen Type. show() puts the type and note id into the
 * fragment arguments, and onCreate reads them back, so the dialog must be built with those same
 * argument keys. onViewCreated fills the views, wires the upgrade and cancel buttons, and logs a
 * show event for most types. An upgrade click logs an accept event, opens the tier carousel with a
 * target service level and the type's offer code, then dismisses the dialog.
 */
package com.obnevio.mindmap.paywall

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.evernote.android.account.AccountPlan
import com.evernote.client.analytics.EventTracker2
import com.evernote.account.ServiceLevel
import com.evernote.analytics2.AnalyticsKey
import com.evernote.ui.NewTierCarouselActivity
import com.evernote.util.AppLocator
import com.obnevio.velvitra.bean.PayWalls
import com.obnevio.mindmap.analytics.LogParamsBuilder
import com.obnevio.mindmap.permission.getTitle
import com.obnevio.voicenote.R

class MindMapPayWall : DialogFragment() {
    /**
     * Each entry holds the banner drawable, the title and description string resources, and the
     * offer code handed to the tier carousel on upgrade.
     */
    enum class Type(
            @DrawableRes val icon: Int, @StringRes val title: Int, @StringRes val desc: Int,
            val offerCode: String
    ) {
        EXPORT_MAP(
                R.drawable.icon_mind_map_pall_wall_export_map,
                R.string.mindmap_paywall_upgrade,
                R.string.mindmap_paywall_export_img,
                "mind_mapping_unpro_outline_exportpic_mode"
        ),
        OUTLINE_MODE(
                R.drawable.icon_mind_map_pall_wall_outline_mode,
                R.string.mindmap_paywall_upgrade,
                R.string.mindmap_paywall_outline_mode,
                "mind_mapping_unpro_outline_mode"
        ),
        /**
         * Its description is the only one formatted with arguments, a plan name and a node count,
         * which onViewCreated supplies.
         */
        NODE_OVER(
                R.drawable.icon_mind_map_pall_wall_node_limit,
                R.string.mindmap_paywall_node_exceeds_limit,
                R.string.mindmap_paywall_node_exceeds_limit_desc,
                "mindmap_node_limit_reached"
        ),
        NOTEBOOK_DIR(
                R.drawable.icon_mind_map_pall_wall_create_contents,
                R.string.mindmap_paywall_upgrade,
                R.string.mindmap_paywall_dir,
                "mindmap_create_mindmap_table"
        )
    }

    /**
     * Both fields are filled in onCreate and read by onViewCreated and the click handlers, which
     * the fragment lifecycle runs later.
     */
    private lateinit var type: Type
    private lateinit var noteId: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws if no arguments were set, and a missing "type" entry makes the
        // cast fail.
        type = requireArguments().getSerializable("type") as Type
        // show() accepts a null noteId; it is stored as an empty string in that case.
        noteId = requireArguments().getString("noteId") ?: ""
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_mind_map_pay_wall, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<AppCompatImageView>(R.id.banner)!!
                .setImageResource(type.icon)
        requireView().findViewById<TextView>(R.id.title)!!
                .setText(type.title)
        if (type== Type.NODE_OVER) {
            val account = AppLocator.accountManager().activeOrDefaultAccount
            val serviceLevel = account.accountPlan
            // Node limit of the current plan, -1 meaning unlimited
            val maxNodes = when (serviceLevel.ordinal) {
                // The branch is chosen by the plan's ordinal, so it follows the declaration order
                // of the plan enum. For example, ordinal 2 gives 200, which then appears in the
                // description. Ordinals not listed reach the else branch and throw.
                0, 1 -> 20
                2 -> 200
                4 -> -1
                else -> throw IllegalArgumentException()
            }
            // The description is formatted with the localized plan title and maxNodes, so a
            // NODE_OVER dialog names the current plan and its node count.
            requireView().findViewById<TextView>(R.id.desc)!!
                    .setText(getString(type.desc, getString(serviceLevel.getTitle()), maxNodes))
        } else {
            requireView().findViewById<TextView>(R.id.desc)!!
                    .setText(type.desc)
        }
        requireView().findViewById<Button>(R.id.upgrade)!!
                .setOnClickListener {
                    // The accept event is logged first, before the carousel starts and the dialog
                    // is dismissed.
                    logUpsellClick()
                    val intent = NewTierCarouselActivity.createPlainIntent(
                            AppLocator.accountManager().activeOrDefaultAccount,
                            requireContext(), true, when (type) {
                        Type.EXPORT_MAP -> ServiceLevel.PREMIUM
                        Type.OUTLINE_MODE -> ServiceLevel.PRO
                        // A PREMIUM account that hits the node limit is pointed at PRO, and any
                        // other plan is pointed at PREMIUM.
                        Type.NODE_OVER -> if (AppLocator.accountManager().activeOrDefaultAccount.accountPlan == AccountPlan.PREMIUM) {
                            ServiceLevel.PRO
                        } else {
                            ServiceLevel.PREMIUM
                        }
                        Type.NOTEBOOK_DIR -> ServiceLevel.PREMIUM
                    }, type.offerCode)
                    startActivity(intent)
                    // Dismissing with state loss allowed avoids an exception if the host's state
                    // was already saved when the click arrives.
                    dismissAllowingStateLoss()
                }
        requireView().findViewById<TextView>(R.id.cancel)!!
                .setOnClickListener {
                    dismissAllowingStateLoss()
                }
        when (type) {
            Type.EXPORT_MAP -> Triple("mindmap_editor", "click_exportpic_show", "paywall")
            Type.OUTLINE_MODE -> Triple("mindmap_outline", "click_switch_outline_show", "paywall")
            // NODE_OVER gives null, so the ?.let below skips it and no show event is sent for that
            // type.
            Type.NODE_OVER -> null
            Type.NOTEBOOK_DIR -> Triple("mindmap_editor", "show_upsell_message", "create_mindmap_table")

        }?.let {
            val action = it.second
            val logParams = LogParamsBuilder()
            // The extension lambda sets the category and label and adds the note id. The user id
            // is appended after it, so both ids end up in the params sent.
            val configure: LogParamsBuilder.() -> Unit = {
                category = it.first
                label = it.third
                add(AnalyticsKey.NOTE_ID to noteId)
            }
            logParams.configure()
            logParams.add(AnalyticsKey.USER_ID to AppLocator.accountManager().activeOrDefaultAccount.userId.toString())
            EventTracker2.trackEvent(logParams.category, action, logParams.label, logParams.params, null)
        }
    }

    /**
     * This builds events the same way as the show event. Here every type maps to a triple, so the
     * event is always sent.
     */
    private fun logUpsellClick() {
        when (type) {
            Type.EXPORT_MAP -> Triple("mindmap_editor", "click_exportpic_show_accept", "paywall")
            Type.OUTLINE_MODE -> Triple("mindmap_outline", "click_switch_outline_show_accept", "paywall")
            Type.NODE_OVER -> Triple("mindmap_editor", "click_accept_upsell", "mindmap_node_limit_reached")
            Type.NOTEBOOK_DIR -> Triple("mindmap_editor", "click_accept_upsell", "create_mindmap_table")
        }?.let {
            val action = it.second
            val logParams = LogParamsBuilder()
            val configure: LogParamsBuilder.() -> Unit = {
                category = it.first
                label = it.third
                add(AnalyticsKey.NOTE_ID to noteId)
            }
            logParams.configure()
            logParams.add(AnalyticsKey.USER_ID to AppLocator.accountManager().activeOrDefaultAccount.userId.toString())
            EventTracker2.trackEvent(logParams.category, action, logParams.label, logParams.params, null)
        }
    }

    companion object {
        /**
         * A null noteId is accepted. The tag comes from PayWalls::class, so every dialog opened
         * through this method uses the same fragment tag.
         */
        fun show(fm: FragmentManager, type: Type, noteId: String?) {
            MindMapPayWall().apply {
                arguments = Bundle().apply {
                    putSerializable("type", type)
                    putString("noteId", noteId)
                }
            }.show(fm, PayWalls::class.toString())
        }
    }
}
