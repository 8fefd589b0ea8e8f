package com.evernote.ui.note

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import app.c2t.C2tViewHelper
import app.c2t.EverTeamExporter
import app.modules.velvitra.helper.VelviTraNoteHelper
import app.modules.device.screen.PadUtils
import app.core.AppPrefs
import com.evernote.android.account.AccountPlan
import com.evernote.client.analytics.EventTracker2
import com.evernote.note.composer.Attachment
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.note.composer.richtext.script.CeCommandDialog
import com.evernote.note.composer.richtext.script.CeWebView
import com.evernote.shared.analytics.keys.AnalyticsKey
import com.evernote.logging.tagged.TaggedLogger
import com.evernote.shared.client.RestrictionsUtil
import com.evernote.shared.client.notelock.model.NoteLockResponse
import com.evernote.shared.client.notelock.model.status.NoteLockStatus
import com.evernote.sharing.qzone.ShareCallback
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.NewNoteFragment
import com.evernote.ui.NotebookPickerActivity
import com.evernote.ui.bubblefield.StretchScrollView
import com.evernote.ui.cooperation.CooperationRole
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.ui.note.history.UpgradePaywallDialog
import com.evernote.ui.note.noteversion.HistoryListActivity
import com.evernote.ui.skittles.SkittlesController
import com.evernote.ui.tablet.TabletMainActivity
import com.evernote.util.AppLocator
import com.evernote.util.ErrorReporter
import com.evernote.util.KeyboardUtils
import com.evernote.util.NextObserver
import com.evernote.util.callback.Consumer
import com.obnevio.main.activity.VoiceMainActivity
import com.obnevio.profile.join.ApplyJoinDialogs
import com.obnevio.supernote.note.helper.SuperNoteHelper
import com.obnevio.supernote.note.helper.SuperNoteHelperImpl
import com.obnevio.voicenote.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.HashMap

open class CeNoteFragment : NewNoteFragment<RichTextComposerCe>(), StretchScrollView.ScrollListener, ShareCallback {

    internal lateinit var footerView: View

    internal lateinit var bannerView: View

    internal lateinit var bottomBarView: View

    protected lateinit var editSkittle: EditSkittle

    private lateinit var skittlesController: SkittlesController

    protected lateinit var contentContainer3: ViewGroup

    protected var hasPendingUpdate = false

    protected var isRichTextSet = false

    private var inEditMode = false

    private var inEditMode2 = false

    protected var superNoteHelper: SuperNoteHelper = SuperNoteHelperImpl()

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedState: Bundle?): ViewGroup {
        val contentView = super.onCreateContentView(inflater, container, savedState)

        editSkittle = inflater.inflate(R.layout.skittle_edit, contentView, false) as EditSkittle
        contentContainer3 = contentView.findViewById<View>(R.id.skittle_container) as ViewGroup
        // If the skittle container rejects the view, the error is reported and the skittle is
        // attached to the root content view so editing stays reachable.
        try {
            contentContainer3.addView(editSkittle)
        } catch (ex: Exception) {
            ErrorReporter.reportException(ex)
            contentView.addView(editSkittle)
        }

        skittlesController = SkittlesController()

        editSkittle.setEditClickListener(object : Runnable {
            override fun run() {
                EventTracker2.trackEvent("edit skittle", "CeNoteFragment", "edit", 0L)
                val activity = mActivity

                // On a landscape pad inside VoiceMainActivity, editing is moved to a separate
                // activity instead of switching this fragment into edit mode in place.
                if (activity is VoiceMainActivity && PadUtils.isPadLandscape(activity)) {
                    val intent = createEditIntent()
                    intent.putExtra("intent_param_pad_land_edit_click", true)
                    intent.putExtra("intent_param_pad_land_fragment_to_activity_click", true)
                    // Request code -1 means no result is expected back from the edit activity.
                    startActivityForResult2(intent, -1)
                } else {
                    enableEditing()
                }
            }
        })

        // Returning true from handleEditClick tells the composer the click was consumed by opening
        // the edit activity; false lets the composer handle editing itself.
        composer.setiCeNoteRichTextListener(object : CeNoteRichTextListener {
            override fun handleEditClick(): Boolean {
                val activity = mActivity
                var handled = false
                if (activity is VoiceMainActivity && PadUtils.isPadLandscape(activity)) {
                    handled = true
                }
                if (handled) {
                    val intent = createEditIntent()
                    intent.putExtra("intent_param_pad_land_edit_click", true)
                    startActivityForResult2(intent, -1)
                }
                return handled
            }
        })

        return contentView
    }

    /**
     * Any one of these conditions counts as pending edits, so a read-only member role or a
     * collapsible note also reports true even when no text changed.
     */
    override fun hasPendingEdits(): Boolean {
        return (
                !getPublicInfo().isAvailableFor(
                    false,
                    account.info().getPrivilege()
                )
                        || editState.contentChanged
                        || isTextChanged
                        || isRichTextSet
                        || isTitleChanged()
                        || getUserRole() == CooperationRole.MEMBER_READ.getRole()
                        || isCollapsible()
                )
    }

    override fun showAttachmentDefault(attachment: Attachment) {
        viewAttachment3(attachment, true, false)
    }

    /**
     * Both branches save the note; only when the lock was not granted (null response or a status
     * other than SUCCESS) is the note reloaded through convertToRte3 after saving, and the
     * caller's callback is not invoked on that path.
     */
    open fun onNoteLockResult(editable: Boolean, callback: SuccessCallback?, response: NoteLockResponse?) {
        if (response != null && response.status == NoteLockStatus.SUCCESS) {
            saveNoteWithCallback(editable, false, callback)
        } else {
            saveNoteWithCallback(editable, false, object : SuccessCallback {
                override fun onSuccess() {
                    reloadNote(noteUri, false, this@CeNoteFragment::convertToRte3, false)
                }
            })
            trackEvent("manuturn_to_rte_noeditlock")
        }
    }

    override fun handleMenuItem2(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.ce_command -> {
                if (AppLocator.features().isCeCommandEnabled()) {
                    val ceCommandDialog = CeCommandDialog()
                    ceCommandDialog.setComposer(composer)
                    ceCommandDialog.show(mActivity.supportFragmentManager, "ce_command")
                    return true
                }
                return false
            }

            R.id.clip_again -> {
                betterShowDialog(
                    3419,
                    if (ClipAgainUtil.canCancel()) R.string.clip_again_cancel else -424242
                )
                return true
            }

            R.id.export_note_to_et -> {
                C2tViewHelper.logEvent(if (noteMeta.isSpaceNote) "space_note_menu" else "note_menu", "click_export_note")
                // Export type is 2 for space notes and 1 for all other notes.
                val type = if (noteMeta.isSpaceNote) 2 else 1
                EverTeamExporter.instance.startExportFlow(getHostActivity(), type, guid)
                return true
            }

            R.id.undo_btn, R.id.redo_btn -> {
                // When undo is hidden from the toolbar or the legacy editor is unsupported, the
                // undo and redo states are mirrored onto the banner and bottom bar, and the footer
                // is faded in if it was not already visible.
                if (hiddenToolbarItems.contains(R.id.undo_btn) || !isLegacyEditorSupported()) {
                    bannerView.isEnabled = optionsMenu.findItem(R.id.undo_btn).isEnabled
                    bottomBarView.isEnabled = optionsMenu.findItem(R.id.redo_btn).isEnabled
                    if (footerView.visibility != View.VISIBLE) {
                        val fadeIn = AnimationUtils.loadAnimation(appContext, R.anim.fade_in)
                        footerView.visibility = View.VISIBLE
                        footerView.startAnimation(fadeIn)
                    }
                    updateToolbarState(false, true)
                }
                // The undo or redo action itself is still performed by the parent handler.
                return super.handleMenuItem2(item)
            }

            R.id.full_screen -> {
                val activity1 = mActivity
                if (activity1 is TabletMainActivity) {
                    activity1.setFullScreen(true)
                }
                return true
            }

            R.id.full_screen_off -> {
                val act = mActivity
                if (act is TabletMainActivity) {
                    KeyboardUtils.hideKeyboard(act)
                    if (titleView.hasFocus()) {
                        titleView.clearFocus()
                    }
                    // Leaving full screen also drops the note back to view mode; the Uno editor is
                    // made non-editable, other editors only lose focus.
                    if (inEditMode) {
                        // Toggle to un-editable mode
                        LOG.debug("handleMenuItem(): Full screen off, Setting note back to view mode", null)
                        if (composer.isUnoEditor) {
                            composer.requestEditable2(false)
                        } else {
                            composer.requestBlur2()
                        }
                        inEditMode2 = false
                        setUserEditing(false, false, true)
                    }

                    if (composer != null) {
                        // Selection is cleared and the keyboard suppressed on resume so exiting
                        // full screen does not reopen the keyboard.
                        composer.setSelection(null)
                        composer.setShowKeyboardOnResume(false)
                    }
                    (mActivity as TabletMainActivity).setFullScreen(false)
                }
                return true
            }

            R.id.search_in_note -> {
                val listener = editorListener
                if (listener != null) {
                    listener.needsSelectAll = true
                    listener.startFindMode(item)
                }
                return true
            }

            R.id.create_template -> {
                // Only plans other than BASIC and PLUS may create templates; those two plans get
                // the upgrade dialog instead.
                if (account.getServiceLevel() != AccountPlan.BASIC && account.getServiceLevel() != AccountPlan.PLUS) {
                    composer.createTemplate()
                } else {
                    EventTracker2.trackEventWithExtra(
                        "templates", "show_upsell_message", "create_custom_template", null
                    )
                    val upsellMessage = mActivity.getString(R.string.dialog_template_upgrade_msg)
                    // The literal empty string is always empty, so upsellContent always equals
                    // upsellMessage.
                    val upsellContent = if (TextUtils.isEmpty("")) upsellMessage else ""
                    val dialog = ApplyJoinDialogs.createUpgradeDialog(
                        mActivity,
                        (mActivity as EvernoteFragmentActivity).getString(R.string.dialog_template_upgrade_title),
                        mActivity.getString(R.string.dialog_template_upgrade_msg),
                        upsellContent,
                        mActivity.getString(R.string.dialog_template_upgrade_btn_cancel),
                        TemplateUpsellRunnable(this),
                        TemplateCancelRunnable(this)
                    )
                    dialog.show()
                }
                // This event is tracked whether the template was created or the upsell was shown.
                EventTracker2.trackEvent("templates", "convert_to_template", "option", 0L)
                return true
            }

            R.id.note_view_send -> {
                // A note with a pending update is treated as published, so sending first offers to
                // unpublish it.
                if (hasPendingUpdate) {
                    ENAlertDialogBuilder(context).apply {
                        setMessage(R.string.unpublish_confirm_dialog_title)
                        // Confirm is wired to the negative button and cancel to the positive one.
                        setNegativeButton(R.string.confirm) { _, _ ->
                            val token = try {
                                // If the auth token cannot be read, an empty token is passed on to
                                // the unpublish call.
                                AppLocator.accountManager().getCurrentAccount().info().getAuthToken()
                            } catch (e: Exception) {
                                ""
                            }
                            (superNoteHelper as SuperNoteHelperImpl).unpublishNote(token, guid, {
                                (superNoteHelper as SuperNoteHelperImpl).checkPublished(guid) {
                                    // After unpublishing, the published state is re-checked and
                                    // the toolbar title refreshed from the fresh result.
                                    hasPendingUpdate = it
                                    updateToolbarTitle()
                                }
                            }, { })
                        }
                        setPositiveButton(R.string.cancel) { dialog, _ ->
                            dialog.dismiss()
                        }
                    }.create().show()
                } else {
                    // With the attachment-file preference on, the preview opens directly;
                    // otherwise attachment types are checked on the IO thread and any warning is
                    // shown on the main thread.
                    if (AppPrefs.getBoolean(
                            mActivity,
                            "share_note_with_attachment_file",
                            false
                        )
                    ) {
                        openPublishPreview()
                    } else {
                        Observable.create(AttachmentTypeChecker(this))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(AttachmentWarningObserver(this))
                    }
                }
                return true
            }
            R.id.fix_rte_note -> {
                clearRichTextCache()
                return true
            }

            R.id.convert_note_to_pdf -> {
                exportNoteToPdf()
                return true
            }


            R.id.delete -> {
                // Saving with FinishAfterSaveCallback closes the screen once the save completes.
                saveWithProgress(false,
                    null,
                    FinishAfterSaveCallback(this),
                    R.string.processing
                )
                return true
            }

            R.id.discard -> {
                saveWithCallback(object : Consumer<Boolean> {
                    override fun accept(prompt: Boolean) {
                        // Dialog 3384 is shown only when the save asks for a prompt and the
                        // fragment is still attached, since the callback may arrive after
                        // detaching.
                        if (prompt && isAttachedToActivity) {
                            showDialog(3384)
                        }
                    }
                })
                return true
            }

            R.id.format_btn -> {
                // Focus and keyboard are only requested when the keyboard is hidden and the web
                // view is not already focused, to avoid re-triggering an open keyboard.
                if (composer != null && mActivity != null && !(mActivity as EvernoteFragmentActivity).isSoftKeyboardVisible && !composer.isWebViewFocused) {
                    composer.requestEditorFocus()
                    composer.scheduleShowKeyboard()
                }
                return super.handleMenuItem2(item)
            }

            R.id.goto_note_version_list -> {
                val recordHistoryEnable = account.info().isNoteHistoryEnabled()
                LOG.debug("###### goto_note_version_list ==$recordHistoryEnable", null)
                if (recordHistoryEnable) {
                    // The single emission moves the start of HistoryListActivity onto the main
                    // thread after an IO hop.
                    Observable.create<Boolean> { emitter ->
                        emitter.onNext(true) }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : NextObserver<Boolean> {
                            override fun onNext(t: Boolean) {
                                HistoryListActivity.start(
                                    getHostActivity(),
                                    noteGuid
                                )
                            }
                        })
                } else {
                    // Accounts without note history get the paywall dialog instead of the version
                    // list.
                    UpgradePaywallDialog(
                        context,
                        noteGuid, account
                    ).show()
                }
                // Analytics parameters use the form "note_id=<guid>,user_id=<id>" and are sent for
                // both the history and paywall paths.
                val params = StringBuilder()
                params.append("note_id=").append(noteGuid)
                params.append(",user_id=").append(account.getUserId())
                EventTracker2.trackEventWithExtra("RTE", "click_noteversion", "from_more", params.toString())
                return true
            }

            R.id.slideshow -> {
                openGallery(null, 0)
                return true
            }

            R.id.fit_to_screen -> {
                val ceWebView: CeWebView? = (composer as RichTextComposerCe).webView
                if (ceWebView != null && ceWebView.isContentFitted()) {
                    composer.scheduleMarginUpdateOnLayout()
                } else {
                    composer.scheduleMarginUpdate()
                }
                return true
            }

            R.id.create_summary -> {
                val params = HashMap<AnalyticsKey, String>()
                val attr = HashMap<String, String>()
                val metadata = draft.getMetadata()
                if (metadata != null) {
                    attr["note_source_type"] = metadata.getSourceType()
                }
                params[AnalyticsKey.NOTE_ID] = guid
                params[AnalyticsKey.USER_ID] = AppLocator.accountManager().getCurrentAccount().getUserId().toString()
                EventTracker2.trackEventWithParams("auto_summary", "notedetail_menu", "click_make_summary", params, attr)
                // If already in edit mode the summary is generated now; otherwise the composer is
                // made editable first and RichTextCallback continues from there.
                if (inEditMode2) {
                    generateSummary()
                } else {
                    composer.setEditable(true, RichTextCallback(this))
                }
                return true
            }
            R.id.copy_note_link -> {
                // When the banner is hidden the note is saved first and the fragment refreshed;
                // the link is copied directly only when the banner is visible.
                if (!isBannerVisible) {
                    saveWithProgress(true,
                        CeNoteRefreshRunnable(this),
                        null,
                        R.string.saving_note)
                } else {
                    copyNoteLink()
                }
                return true
            }
            R.id.duplicate -> {
                EventTracker2.trackEvent("internal_android_context", "NewNoteFragment", "duplicateNote", 0L)

                val intent = Intent()
                intent.setClass(mActivity, NotebookPickerActivity::class.java)
                // For linked notebooks the current notebook is preselected only if its
                // restrictions allow creating notes; the fetched restrictions take priority,
                // falling back to those derived from the notebook flags.
                val hasExistingNotebook = if (isLinkedNotebook) {
                    val restrictionFlags = notebookInfo.getFlags(0)
                    val restrictions = notebookRestrictions
                    RestrictionsUtil.canCreateNote(restrictions ?: RestrictionsUtil.fromFlags(restrictionFlags))
                } else {
                    true
                }
                if (hasExistingNotebook) {
                    intent.putExtra("EXTRA_SELECTED_NB_GUID", notebookGuid)
                    intent.putExtra("EXTRA_FORCE_ITEM_SELECTION", true)
                }
                intent.putExtra("EXTRA_SWITCH_ACCOUNT_ENABLED", false)
                intent.putExtra("EXTRA_SHOW_CO_SPACE", true)

                val noteId = noteGuid
                val helper = VelviTraNoteHelper()
                helper.getNoteVelviTraRole(noteId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorReturnItem(Pair(0, "")).subscribe(object : NextObserver<Pair<Int, String>> {
                        override fun onNext(t: Pair<Int, String>?) {
                            if (t == null) {
                                startActivityForResult2(intent, 4)
                                return
                            }
                            val role = CooperationRole.valueOf(t.first)
                            intent.putExtra("EXTRA_CURRENT_CO_SPACE_ID", t.second)
                            // MANAGER_CONTENT sees only co-spaces; MANAGER and MANAGER_CONTENT are
                            // further limited to the current co-space.
                            if (role == CooperationRole.MANAGER_CONTENT) {
                                intent.putExtra("EXTRA_SHOW_CO_SPACE_ONLY", true)
                            }
                            if (role == CooperationRole.ROLE_NONE
                                || role == CooperationRole.OWNER || role == CooperationRole.MANAGER || role == CooperationRole.MANAGER_CONTENT
                            ) {
                                intent.putExtra("EXTRA_SHOW_MANAGER_SPACE", true)
                                if (role == CooperationRole.MANAGER || role == CooperationRole.MANAGER_CONTENT) {
                                    intent.putExtra("EXTRA_SHOW_MANAGER_SPACE", true)
                                    intent.putExtra("EXTRA_ONLY_SHOW_CURRENT_CO_SPACE", true)
                                }
                            }
                            intent.putExtra("EXTRA_SPACE_DISABLE", false)
                            // Request code 4 is one of the codes this fragment claims in
                            // handlesRequestCode.
                            startActivityForResult2(intent, 4)
                        }
                    })
                return true
            }

            R.id.simplify_formatting -> {
                composer.simplifyFormatting()
                return true
            }

            R.id.note_stats -> {
                // Dialog 3438 is shown only after the counts have been recomputed.
                composer.updateCount2(Runnable { betterShowDialog(3438) })
                return true
            }

            R.id.crash_web_view -> {
                // A null composer throws here before the feature flag is checked.
                val bcom = composer ?: throw NullPointerException()
                if (AppLocator.features().isWebViewCrashEnabled()) {
                    bcom.webView.loadUrl("chrome://crash")
                }
                return true
            }
            else -> {
            }
        }

        return super.handleMenuItem2(item)
    }

    override fun handlesRequestCode(requestCode: Int): Boolean {
        // Codes 118, 5 and 4 are handled here in addition to those the parent handles.
        return requestCode == 118 || requestCode == 5 || requestCode == 4 || super.handlesRequestCode(requestCode)
    }

    override fun viewAttachment(attachment: Attachment, preview: Boolean) {
        super.viewAttachment3(attachment, preview, false)
    }

    protected open fun refreshNavigationIcon() {
        val menu = materialMenu
        // The navigation icon is only updated once the material menu exists.
        if (menu != null) {
            val iconState = getNavigationIcon()
            menu.o(iconState)
        }
    }

    interface SuccessCallback {
        fun onSuccess()
    }
    companion object {
        protected val LOG = TaggedLogger.forClass(CeNoteFragment::class.java)
    }

    @JvmField
    protected var editorListener: FindInNoteControl? = null

    private var isTextChanged = false

}
