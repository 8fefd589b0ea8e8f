/*
 * Shows the notebook picker as an activity that slides out to the bottom, hosting a
 * NotebookFragment, and reports the user's choice to the home screen by posting a HomeRxBusBean on
 * the RxBus. TagHolder holds the selected notebook guid, and an empty tag means all notes:
 * returnHome clears it and showNotebook sets it. finish checks two things before closing. It first
 * leaves the fragment's multi-select mode, and it falls back to all notes when the tagged notebook
 * exists neither locally nor remotely. The activity registers on the RxBus in onCreate and
 * unregisters in onDestroy, so rxBusEvent only fires between those calls.
 */
package com.obnevio.notebook.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.Keep
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProviders
import app.logging.tag.TagHolder
import com.evernote.AppComponent
import com.evernote.android.component.ComponentResolver
import com.evernote.bezier.ClientUtils
import com.evernote.messaging.notesoverview.SharedWithMeActivity
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.notebook.NotebookFragment
import com.evernote.ui.phone.ActivityRouter
import com.evernote.util.Features
import com.evernote.util.AppLocator as GlobalServices
import com.evernote.util.ToolbarUtils
import com.obnevio.base.BaseActivity
import com.obnevio.home.bean.HomeRxBusBean
import com.obnevio.notebook.viewmodel.NotebookViewModel
import com.obnevio.rxbus.RxBus
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.voicenote.R
import com.obnevio.space.VelviTraActivity as WorkSpaceActivity
import org.jetbrains.anko.AnkoLogger

class NotebookActivity : BaseActivity(), AnkoLogger, View.OnClickListener {

    /**
     * Clears the tag before posting, so subscribers that read TagHolder see all notes selected. It
     * also means the finish call below skips the missing-notebook check and does not re-enter
     * returnHome.
     */
    private fun returnHome() {
        TagHolder.setTag("")
        val bean = HomeRxBusBean()
        bean.intent = ActivityRouter.createVoiceMainIntent2100(this)
        RxBus.getDefault().post(bean)
        finish()
    }

    /** Hands the picked notebook's note list on to home, as returnHome hands on all notes, and closes. */
    fun showNotebook(notebookGuid: String, noteListIntent: Intent) {
        // The tag is set before the post so that subscribers reading TagHolder, such as rxBusEvent
        // here, already see the new notebook guid.
        TagHolder.setTag(notebookGuid)
        val bean = HomeRxBusBean()
        bean.intent = noteListIntent
        bean.notebookGuid = notebookGuid
        RxBus.getDefault().post(bean)
        finish()
    }

    override fun finish() {
        // A selectionMode other than 0 means multi-select is active. Closing then only ends that
        // mode, and the activity stays open.
        if (getCurrentFragment() is NotebookFragment) {
            if ((getCurrentFragment() as NotebookFragment).selectionMode != 0) {
                (getCurrentFragment() as NotebookFragment).finishMultiSelect()
                return
            }
        }
        // Applies only when a guid is tagged and neither a local notebook entry nor a remote
        // notebook matches it. returnHome then resets the tag to all notes and posts that before
        // closing.
        if (!TextUtils.isEmpty(TagHolder.getTag()) && !account.notebooks().hasNotebookEntry(
                TagHolder.getTag(), false
            ) &&
            !account.notebooks().hasRemoteNotebook(TagHolder.getTag())
        ) {
            returnHome()
        }
        super.finish()
        // Passes 0 as the enter animation, so the screen underneath appears without one while this
        // screen slides out downward.
        overridePendingTransition(0, R.anim.slide_out_bottom)
    }

    override fun handleSyncEvent(context: Context, intent: Intent): Boolean {
        // Forwards sync intents to the current fragment, if there is one. It always returns false.
        getCurrentFragment()?.handleExternalIntent(context, intent)
        return false
    }

    override fun onClick(v: View?) {
        if (v != null) {
            // The close button and the all-notes row close this screen (the row also resets to all
            // notes). The shared-with-me and workspace rows open new activities on top and leave
            // this one open.
            when (v.id) {
                R.id.mNotebookClose -> {
                    finish()
                }
                R.id.notebook_allnote_item -> {
                    returnHome()
                }
                R.id.share_with_me -> {
                    val intent = Intent()
                    intent.setClass(this, SharedWithMeActivity::class.java)
                    startActivity(intent)
                }
                R.id.space -> {
                    val intent = Intent()
                    intent.setClass(this, WorkSpaceActivity::class.java)
                    startActivity(intent)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered first, so bus events posted while this screen exists reach rxBusEvent.
        RxBus.getDefault().register(this)

        ToolbarUtils.applySystemBarColors(this, resources.getColor(R.color.yxcommon_day_fffcfcfc_1))
        setContentView(R.layout.activity_notebook)
        // The fragment gets the activity's account in its arguments and an intent update before
        // switchFragment shows it.
        val fragment = ClientUtils.newNotebookFragment(
            GlobalServices.accountManager().putAccountToBundle(Bundle(), account)
        )
        fragment.postIntentUpdate(ActivityRouter.createVoiceMainIntent75(this))
        switchFragment(fragment)
        findViewById<ImageView>(R.id.mNotebookClose)!!.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.notebook_allnote_item)!!.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.share_with_me)!!.setOnClickListener(this)
        // Highlights the all-notes row in green when no notebook guid is tagged, and shows it in
        // gray otherwise.
        findViewById<TextView>(R.id.notebook_allnote_text)!!.setTextColor(
            resources.getColor(
                if (TextUtils.isEmpty(
                        TagHolder.getTag()
                    )
                ) R.color.new_evernote_green else R.color.gray_33
            )
        )

        val componentProvider =
            ComponentResolver.instance.find(this, AppComponent::class.java).features
        val lly_space = findViewById<LinearLayout>(R.id.space)!!
        // The workspace row is shown only when the WORKSPACES feature is enabled for this account.
        // Its listener is attached either way, but a GONE view receives no clicks.
        lly_space.visibility =
            if (componentProvider.isEnabledForAccount(Features.Feature.WORKSPACES, account)) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(R.id.space)!!.setOnClickListener(this)

        var notebookViewModel =
            ViewModelProviders.of(this).get(NotebookViewModel::class.java)
    }

    override fun onDestroy() {
        super.onDestroy()
        RxBus.getDefault().unregister(this)
    }

    override fun onFragmentViewCreated(
        fm: FragmentManager?,
        fragment: EvernoteFragment?,
        view: View?,
        savedInstanceState: Bundle?
    ) {
        super.onFragmentViewCreated(fm, fragment, view, savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
    }

    @Keep
    @RxBusSubscribe
    fun rxBusEvent(bean: HomeRxBusBean) {
        // Only beans without a notebook guid recolor the row. The color comes from TagHolder, not
        // from the bean.
        if (TextUtils.isEmpty(bean.notebookGuid)) {
            findViewById<TextView>(R.id.notebook_allnote_text)!!.setTextColor(
                resources.getColor(
                    if (TextUtils.isEmpty(
                            TagHolder.getTag()
                        )
                    ) R.color.new_evernote_green else R.color.gray_33
                )
            )
        }
    }
}
