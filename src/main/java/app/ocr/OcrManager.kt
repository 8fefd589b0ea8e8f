/*
 * Runs OCR from getting the images to delivering the result. launchCapture opens either the
 * multishot camera or the album picker. handleActivityResult turns the returned images into a list
 * of file paths, and checkQuotaAndRecognize asks OcrService for the remaining quota before opening
 * OcrIdentifyListActivity or showing a quota dialog. All flows share the mutable fields of the
 * single instance: note context, callback, notebook, pending images, the login flag, the cancelled
 * flag and the progress dialog. Setters must therefore run before capture for their values to
 * reach submitImages. recognizeUri is a separate entry that resolves one URI off the main thread
 * and feeds it into the same quota check.
 */
package app.ocr

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.evernote.AppPrefs
import com.evernote.android.account.AccountPlan
import com.evernote.android.multishotcamera.magic.MagicIntent
import com.evernote.android.multishotcamera.magic.MagicResultIntent
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionHelper
import com.evernote.account.ServiceLevel
import com.evernote.client.StorageMigrationJob
import com.evernote.client.analytics.EventTracker2
import com.evernote.help.TutorialCards
import com.evernote.logging.tagged.TaggedLogger
import com.evernote.publicinterface.NoteProviderUris
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.NewNoteFragment
import com.evernote.ui.SmartNotebookSettingsActivity
import com.evernote.ui.TierCarouselActivity
import com.evernote.ui.pinlock.PinLockHelper
import com.evernote.util.Features
import com.evernote.util.AppLocator as GlobalServices
import com.evernote.util.StringUtils
import com.evernote.util.SystemUtils
import com.evernote.util.ToastUtils
import com.obnevio.album.bean.AlbumFile
import com.obnevio.album.ui.AlbumActivity
import com.obnevio.login.LoginActions
import com.obnevio.ocr.bean.OcrImage
import com.obnevio.ocr.bean.OcrLimitResultBean
import com.obnevio.ocr.ui.OcrIdentifyListActivity
import com.obnevio.ocr.ui.OcrIdentifyResultHandler
import com.obnevio.profile.join.ApplyJoinDialogs
import com.obnevio.voicenote.R
import app.text.fileExists
import app.text.isAccountFlagSet
import app.text.logConcatCode
import app.text.logConcatDetail
import com.obvara.ocr.service.OcrQuotaListener
import com.obvara.ocr.service.OcrService
import ocr.save.NoteSaveMarker
import ocr.save.OcrNoteSaver
import ocr.save.TextHolder
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

// Singleton driving the OCR flow: image capture, quota check, recognition and saving.
class OcrManager private constructor() : NoteSaveMarker {

    /**
     * When non-null, submitImages hands the images back to the top activity as a result instead of
     * saving a note. startOcr and handleWidgetIntent reset it to null, so callers that need it
     * must set it after those calls or use launchCapture directly.
     */
    private var callback: TextHolder? = null
    /**
     * Passed unchanged to OcrNoteSaver in submitImages; startOcr and setContext overwrite it.
     */
    private var noteGuid: String? = null
    private var noteContent: String? = null
    /**
     * Assigned only from the widget intent and cleared by startOcr; when null or empty,
     * submitImages falls back to the account's default notebook.
     */
    private var notebookGuid: String? = null

    /**
     * Created only in recognizeUri. dismissProgressDialog nulls it, so each dialog instance is
     * dismissed at most once through this field.
     */
    private var progressDialog: ProgressDialog? = null
    // Images queued during login wait: (imagePathList, isFromNote)
    private val pendingImages = mutableListOf<String>()
    /**
     * Restored as the isFromNote argument when the login result (request 1001) replays the queued
     * images.
     */
    private var pendingFromNote = false

    /**
     * Set true only after the bind-mobile dialog is shown; a 1001 result is ignored unless it is
     * true, and that result clears it again.
     */
    private var awaitingLogin = false
    /**
     * Recorded by launchCapture and later copied into EXTRA_FROM_NOTE. Together with a
     * NewNoteFragment, it decides whether the list activity is started for result 123. It is
     * separate from the isFromNote parameter of checkQuotaAndRecognize.
     */
    private var fromNote = false

    // Set when an image arrives by URI; suppresses the fallback in the service-unavailable dialog.
    private var cancelled: Boolean = false

    // ---- public entry points ----

    /**
     * skittle/menu OCR button → open the camera flow; no callback.
     */
    fun startOcr(activity: Activity, noteGuid: String?, noteContent: String?) {
        // Clearing the callback and widget notebook keeps a previous caller's state out of this
        // run, so the result is saved as a note.
        callback = null
        notebookGuid = null
        this.noteGuid = noteGuid
        this.noteContent = noteContent
        launchCapture(activity, null, false)
        // Tracked after launchCapture returns, whether the camera, the album or only a permission
        // request was started.
        EventTracker2.trackEvent("new_note", "click_ocr_btn", "skittle", null)
    }

    /**
     * Stores the guid but always resets noteContent to null, so a later OcrNoteSaver receives this
     * guid with no content from this call.
     */
    fun setContext(noteGuid: String?, noteContent: String?) {
        this.noteGuid = noteGuid
        this.noteContent = null
    }

    fun setCallback(callback: TextHolder?) {
        this.callback = callback
    }

    /**
     * Resets cancelled so the service-unavailable dialog may submit images again after a previous
     * URI flow set it.
     */
    fun launchCapture(activity: Activity, fragment: EvernoteFragment?, fromNote: Boolean) {
        cancelled = false
        this.fromNote = fromNote

        val features = GlobalServices.features()
        // When the feature is off on the device, the album opens directly, skipping the camera
        // path and its permission checks.
        if (!features.isEnabledOnDevice(activity)) {
            openAlbum(activity, fragment, true)
            return
        }

        // Multishot is used only if the feature is enabled both in this context and app-wide;
        // otherwise the permission-then-album branch runs.
        val multishotEnabled = features.isEnabledInContext(
            activity,
            Features.Feature.MULTISHOT_CAMERA,
            null
        ) && features.isEnabledInApp(activity)

        if (multishotEnabled) {
            try {
                // Grants a pin-lock grace period for the camera process before the external camera
                // activity is started.
                PinLockHelper.addBonusGracePeriod(PinLockHelper.PinLockBonus.CAMERA_PROCESS)
                SystemUtils.dumpMemoryInfo()
                SmartNotebookSettingsActivity.Companion
                    .forAccount(GlobalServices.accountManager().getAccount())
                    .refresh()
                TutorialCards.updateFeatureUsed(activity, TutorialCards.TutorialFeature.SNAPSHOT, true)

                val multiShotIntent = MagicIntent.Builder()
                    .setIsFromWidget(false)
                    .setAskForLocationPermission(AppPrefs.gpsAndOrNetworkUseEnabled.value())
                    .build()
                    .createIntentFromOCR(activity)

                StorageMigrationJob.scheduleIfNeeded()
                // Request 402 delivers the result to the fragment and 401 to the activity;
                // handleActivityResult treats both codes the same way.
                if (fragment != null && fromNote) {
                    fragment.startActivityForResult(multiShotIntent, 402)
                } else {
                    activity.startActivityForResult(multiShotIntent, 401)
                }
            } catch (e: Exception) {
                LOG.error("exception launching multishot camera in ocr", e)
                ToastUtils.showCustomToast(R.string.no_activity_found, 0, 0)
                return
            }
            EventTracker2.trackEvent("ocr", "enter_batch_ocr", "", null)
        } else {
            // Without multishot, the camera and storage permissions are requested one at a time,
            // and once both are granted the album picker opens.
            if (!PermissionHelper.getInstance().hasPermission(Permission.CAMERA)) {
                // Each call requests at most one permission and returns. This method does not
                // continue after a grant; a later call re-checks both permissions and reaches
                // openAlbum only once both are held.
                PermissionHelper.getInstance().requestPermission(Permission.CAMERA, activity)
                return
            }
            if (!PermissionHelper.getInstance().hasPermission(Permission.STORAGE)) {
                PermissionHelper.getInstance().requestPermission(Permission.STORAGE, activity)
                return
            }
            openAlbum(activity, fragment, true)
        }
    }

    /**
     * Dispatches by request code: 401/402 are camera results, 403/404 album results and 1001 the
     * login return. Any other code is ignored.
     */
    fun handleActivityResult(activity: Activity, fragment: EvernoteFragment?, requestCode: Int, data: Intent?) {
        when (requestCode) {
            // Wrapped in run so that return@run leaves only this branch.
            401, 402 -> run {
                if (GlobalServices.features().isLoggingEnabled()) {
                    SystemUtils.dumpMemoryInfo()
                }
                val resultIntent = MagicResultIntent.wrap(data)
                // The user switched to the gallery inside the camera, so the album is opened and
                // its result comes back later as 403 or 404.
                if (resultIntent != null && resultIntent.isOpenAlbum) {
                    openAlbum(activity, fragment, true)
                    EventTracker2.trackEvent("ocr", "click_gallery", "taking_ocr", null)
                    return@run
                }

                // resultIntent comes from wrap(data) and may be null once the open-album branch is
                // skipped; a null wrapper yields no images.
                val resultList = resultIntent?.imageResults
                // A null wrapper or an empty image list ends the branch silently, without a toast.
                if (resultList.isNullOrEmpty()) return@run
                // All-or-nothing 9-image limit for batch OCR: if overflow (≥10), block and show a message, let the user re-select.
                EventTracker2.trackEvent("ocr", "click_batch_ocr", "batch_ocr", null)
                // Example: 10 images show the limit dialog and none are recognized; 9 images
                // continue.
                if (resultList.size > 9) {
                    showNineLimitDialog(activity)
                    return@run
                }

                val resultPathList = ArrayList<String>()
                for (mergeResult in resultList) {
                    val imagePath = mergeResult.imagePath
                    // Missing files are logged and dropped, so the path list can be shorter than
                    // the camera results or even empty. An empty list then gets the
                    // no_pic_captured toast in checkQuotaAndRecognize.
                    if (!fileExists(imagePath)) {
                        logConcatDetail(
                            "OcrEngine:multishotcamera file does not exist:",
                            imagePath,
                            LOG,
                            null as Throwable?
                        )
                    } else {
                        resultPathList.add(imagePath)
                    }
                }
                // isFromNote is false, so camera results always go to OcrIdentifyListActivity or a
                // quota dialog, never to OcrIdentifyResultHandler.
                checkQuotaAndRecognize(activity, fragment, resultPathList, false)
            }
            403, 404 -> {
                // A null intent, for example a cancelled picker, ends the branch with no message.
                if (data == null) return
                val imagePathList =
                    data.getParcelableArrayListExtra<AlbumFile>("EXTRA_CHECKED_IMAGES")
                if (imagePathList == null || imagePathList.size == 0) return
                // Same cap of 9 as the camera branch, but album paths are passed on without the
                // file-existence check.
                if (imagePathList.size > 9) {
                    showNineLimitDialog(activity)
                    return
                }

                val pathList = ArrayList<String>()
                for (albumFile in imagePathList) {
                    pathList.add(albumFile.getPath())
                }
                checkQuotaAndRecognize(activity, fragment, pathList, false)
            }
            1001 -> {
                // Ignores 1001 unless this manager showed the bind-mobile dialog.
                if (!awaitingLogin) return
                val sessionInfo = GlobalServices.accountManager().getAccount().sessionInfo
                // Replays the queued images only if a bound mobile number is now present. The list
                // is copied because the quota callbacks clear pendingImages, and code 11405 clears
                // and refills it from the list it receives. Passing pendingImages itself would
                // empty the list in use.
                if (!TextUtils.isEmpty(sessionInfo.getBindedMobile())) {
                    checkQuotaAndRecognize(activity, fragment, ArrayList(pendingImages), pendingFromNote)
                }
                awaitingLogin = false
            }
        }
    }

    /**
     * Acts only on the widget OCR action and only when isAccountFlagSet holds; any other intent is
     * ignored.
     */
    fun handleWidgetIntent(intent: Intent?, activity: Activity) {
        if (intent == null) return
        if ("com.obnevio.voicenote.widget.action.WIDGET_OCR" == intent.action && isAccountFlagSet()) {
            // A missing extra leaves notebookGuid null, which makes submitImages use the default
            // notebook.
            notebookGuid = intent.getStringExtra("NOTEBOOK_GUID")
            getInstance().callback = null
            getInstance().launchCapture(activity, null, false)
        }
    }

    /**
     * Either hands the recognized images back to the calling activity (when a
     * callback is set) or saves them into a note via OcrNoteSaver.
     */
    fun submitImages(ocrImages: ArrayList<OcrImage>) {
        // Local copy so the null check smart-casts.
        val cb = callback
        if (cb != null) {
            val resultIntent = Intent()
            resultIntent.putParcelableArrayListExtra("EXTRA_OCR_IMAGES", ocrImages)
            // The result is set on whichever activity is on top, which is finished only if it is
            // OcrIdentifyListActivity. When no activity is visible, the images are not delivered
            // anywhere.
            val activity = GlobalServices.visibility().getTopActivity()
            if (activity != null) {
                activity.setResult(Activity.RESULT_OK, resultIntent)
                if (activity is OcrIdentifyListActivity) {
                    activity.finish()
                }
            }
        } else {
            // Notebook from the widget intent, else the user's default notebook.
            val targetNotebookGuid = if (TextUtils.isEmpty(notebookGuid)) {
                GlobalServices.accountManager().getAccount().sessionInfo.getDefaultNotebookGuid()
            } else {
                notebookGuid
            }
            // Built with null in the third position and the stored note guid and content.
            OcrNoteSaver(
                targetNotebookGuid,
                ocrImages,
                null,
                noteGuid,
                noteContent
            ).saveNote(true)
        }
    }

    // ---- private helpers ----

    /**
     * Unified post-capture entry: first verify the quota, then go straight to
     * OcrIdentifyListActivity.
     */
    private fun checkQuotaAndRecognize(
        activity: Activity?,
        fragment: EvernoteFragment?,
        imagePathList: List<String>?,
        isFromNote: Boolean
    ) {
        // Null or empty input shows a toast and never contacts the quota service.
        if (imagePathList.isNullOrEmpty()) {
            ToastUtils.showToast(R.string.no_pic_captured)
            return
        }
        // A new OcrService is created for each check.
        OcrService().checkQuota(object : OcrQuotaListener {
            // Every error dismisses the progress dialog before branching on the code, so a URI
            // flow's dialog does not stay up behind an error dialog.
            override fun onQuotaError(errorCode: Int) {
                logConcatCode("getQuotaFail code=", errorCode, LOG, null as Throwable?)
                dismissProgressDialog()
                handleQuotaError(errorCode, imagePathList, isFromNote)
            }

            override fun onQuotaLoaded(limitResultBean: OcrLimitResultBean?) {
                // A null quota result only dismisses the dialog, with no user message, and it
                // skips clearPendingImages.
                if (limitResultBean == null) {
                    dismissProgressDialog()
                    return
                }
                // Example: quota 20 and used 15 give available 5. Six images show the insufficient
                // dialog with 5, and five images open the list activity.
                val available = limitResultBean.quota - limitResultBean.used
                LOG.debug(
                    "getQuotaSuccess() quota="
                        .plus(limitResultBean.toString()) as String, null as Throwable?
                )
                if (available > 0) {
                    // The note flow hands only the first path to OcrIdentifyResultHandler and does
                    // not dismiss the progress dialog here.
                    if (isFromNote) {
                        OcrIdentifyResultHandler(this@OcrManager)
                            .showMessage(imagePathList[0])
                    } else {
                        dismissProgressDialog()
                        if (imagePathList.size > available) {
                            // activity is non-null here: recognizeSingleImage, the only caller
                            // passing null, always passes isFromNote true and never reaches this
                            // branch.
                            showInsufficientQuotaDialog(activity!!, available)
                        } else {
                            val intent = Intent(activity, OcrIdentifyListActivity::class.java)
                            intent.putStringArrayListExtra(
                                "EXTRA_OCR_IMGS",
                                imagePathList as ArrayList<String>
                            )
                            intent.putExtra("EXTRA_FROM_NOTE", fromNote)
                            // Request 123 returns the list activity's result to the
                            // NewNoteFragment; in every other case the activity is started without
                            // expecting a result.
                            if (fromNote &&
                                fragment != null &&
                                fragment is NewNoteFragment<*>
                            ) {
                                fragment.startActivityForResult(
                                    intent,
                                    123
                                )
                            } else {
                                activity!!.startActivity(intent)
                            }
                        }
                    }
                } else {
                    dismissProgressDialog()
                    // A zero or negative remainder, such as used exceeding quota, is routed
                    // through the same plan-specific dialogs as error code 11429.
                    handleQuotaError(11429, imagePathList, isFromNote)
                }
                // Runs only after a non-null quota result, not after onQuotaError. Images queued
                // by code 11405 therefore survive until a later successful check.
                clearPendingImages()
            }
        })
    }

    // Private helper for entry paths that only handle a single image
    // (URI / file path): reuses the unified quota check and recognition flow.
    private fun recognizeSingleImage(imagePath: String, isFromNote: Boolean) {
        // Passes no activity or fragment, so it depends on isFromNote being true to avoid the
        // branches that need an activity.
        val list = ArrayList<String>()
        list.add(imagePath)
        checkQuotaAndRecognize(null, null, list, isFromNote)
    }

    /**
     * Empties the login queue; the flag check leaves pendingFromNote with its current value, and
     * 11405 overwrites it on its next queueing.
     */
    private fun clearPendingImages() {
        if (!pendingImages.isEmpty()) {
            pendingImages.clear()
        }
        if (!pendingFromNote) {
            pendingFromNote = false
        }
    }

    /**
     * Handle an image given by URI string.
     * @param externalUriString image URI
     */
    fun recognizeUri(externalUriString: String?) {
        // stop submit image list
        cancelled = true
        // cancelled is already set at this point, so even an empty URI disables the fallback
        // submission until the next launchCapture.
        if (StringUtils.isNullOrEmpty(externalUriString)) return
        LOG.debug("resUriString=$externalUriString", null as Throwable?)
        // The progress dialog appears only when an activity is visible; without one the flow
        // continues with no dialog.
        val activity = GlobalServices.visibility().getTopActivity()
        if (activity != null) {
            progressDialog = ApplyJoinDialogs.createProgressDialog(
                activity,
                activity.getString(R.string.processing),
                null as Runnable?
            )
            progressDialog!!.show()
        } else {
            dismissProgressDialog()
        }
        // Resolution runs on the io scheduler and the result is observed on the main thread, where
        // dialogs and toasts are shown.
        Single.create(object : SingleOnSubscribe<String> {
            // Resolves the URI string to a local file path.
            override fun subscribe(emitter: SingleEmitter<String>) {
                val account = GlobalServices.accountManager().getAccount()
                // The user id is stripped from the URI before the linked note provider resolves it
                // in read mode.
                val noteUri = NoteProviderUris.stripUserId(Uri.parse(externalUriString))
                val absolutePath = account.linkedNoteProvider
                    .getFileForUri(noteUri, "r")
                if (!StringUtils.isNullOrEmpty(absolutePath)) {
                    emitter.onSuccess(absolutePath)
                } else {
                    // An empty path becomes an error, which the error consumer below turns into a
                    // dismissed dialog and a not-found toast.
                    emitter.onError(Exception())
                }
            }
        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<String> {
                override fun accept(absolutePath: String) {
                    // The path is already checked as non-empty in subscribe, so this toast only
                    // repeats that guard.
                    if (StringUtils.isNullOrEmpty(absolutePath)) {
                        ToastUtils.showToast(R.string.ocr_toast_filepath_not_found)
                        return
                    }
                    // isFromNote is true, so the single image goes to OcrIdentifyResultHandler
                    // once quota allows.
                    recognizeSingleImage(absolutePath, true)
                }
            }, object : Consumer<Throwable> {
                override fun accept(throwable: Throwable) {
                    dismissProgressDialog()
                    ToastUtils.showToast(R.string.ocr_toast_filepath_not_found)
                }
            })
    }

    /**
     * isOcr travels as EXTRA_FROM_OCR. A non-null fragment always receives the result (403),
     * whatever the fromNote flag says; otherwise the activity does (404).
     */
    fun openAlbum(activity: Activity, fragment: EvernoteFragment?, isOcr: Boolean) {
        val intent = Intent(activity, AlbumActivity::class.java)
        intent.putExtra("EXTRA_FROM_OCR", isOcr)
        if (fragment != null) {
            fragment.startActivityForResult(intent, 403)
        } else {
            activity.startActivityForResult(intent, 404)
        }
    }

    private fun dismissProgressDialog() {
        val dialog = progressDialog
        // The field is cleared before dismissing, so repeated calls are no-ops and an old dialog
        // is never dismissed twice through it.
        progressDialog = null
        if (dialog != null && dialog.isShowing) {
            dialog.dismiss()
        }
    }

    // ---- error-dialog branching ----

    fun handleQuotaError(errorCode: Int, imagePathList: List<String>, isFromNote: Boolean) {
        when (errorCode) {
            200 -> showServiceUnavailableDialog(imagePathList)
            11405 -> {
                // Images queued while waiting for login replace any still pending.
                pendingImages.clear()
                pendingImages.addAll(imagePathList)
                pendingFromNote = isFromNote
                val activity = GlobalServices.visibility().getTopActivity()
                if (activity != null) {
                    LoginActions.showBindMobileDialogOcr(activity)
                    awaitingLogin = true
                } else {
                    // With no visible activity, retryLoginCheck polls for one before prompting.
                    retryLoginCheck(0)
                }
            }
            11414 -> showServiceUnavailableDialog(imagePathList)
            11401 -> showServiceUnavailableDialog(imagePathList)
            11404 -> showServiceUnavailableDialog(imagePathList)
            11429 -> {
                val plan = GlobalServices.accountManager().getAccount().getAccountPlan()
                // Only BASIC, PLUS, PREMIUM, BUSINESS and PRO have branches; any other plan shows
                // nothing.
                when {
                    (plan == AccountPlan.BASIC || plan == AccountPlan.PLUS) -> {
                        val activity = GlobalServices.visibility().getTopActivity()
                        if (activity != null) {
                            // getPaywallDiscount always returns an empty string, so the button
                            // shows ocr_dialog_btn_upgrade.
                            val paywallText = getPaywallDiscount()
                            EventTracker2.trackEvent("ocr", "show_ocr_dialog", "free_plus_ocr_no_quota_left", null)
                            ApplyJoinDialogs.createTextDialog(
                                activity,
                                activity.getString(R.string.ocr_dialog_basic_reached_title),
                                activity.getString(R.string.ocr_dialog_basic_reached_message),
                                if (TextUtils.isEmpty(paywallText)) activity.getString(R.string.ocr_dialog_btn_upgrade) else paywallText,
                                activity.getString(R.string.ocr_dialog_btn_cancel),
                                FreePlusNoQuotaUpgradeAction(this@OcrManager),
                                FreePlusNoQuotaCancelAction(this@OcrManager)
                            ).show()
                        }
                    }
                    plan == AccountPlan.PREMIUM -> {
                        val activity = GlobalServices.visibility().getTopActivity()
                        if (activity != null) {
                            val paywallText = getPaywallDiscount()
                            EventTracker2.trackEvent("ocr", "show_ocr_dialog", "premium_ocr_no_quota_left", null)
                            ApplyJoinDialogs.createTextDialog(
                                activity,
                                activity.getString(R.string.ocr_dialog_premium_reached_title),
                                activity.getString(R.string.ocr_dialog_premium_reached_message),
                                if (TextUtils.isEmpty(paywallText)) activity.getString(R.string.ocr_dialog_btn_upgrade) else paywallText,
                                activity.getString(R.string.ocr_dialog_btn_cancel),
                                PremiumNoQuotaUpgradeAction(this@OcrManager),
                                PremiumNoQuotaCancelAction(this@OcrManager)
                            ).show()
                        }
                    }
                    plan == AccountPlan.BUSINESS -> {
                        EventTracker2.trackEvent("ocr", "show_ocr_dialog", "business_ocr_no_quota_left", null)
                        // The BUSINESS and PRO dialogs are built from resource ids and do not look
                        // up the top activity first.
                        ApplyJoinDialogs.createAppDialog(
                            R.string.ocr_dialog_biz_reached_title,
                            R.string.ocr_dialog_biz_reached_message,
                            R.string.ocr_dialog_btn_ok,
                            0,
                            BusinessNoQuotaOkAction(this@OcrManager),
                            null as Runnable?
                        ).show()
                    }
                    plan == AccountPlan.PRO -> {
                        EventTracker2.trackEvent("ocr", "show_ocr_dialog", "professional_ocr_no_quota_left", null)
                        ApplyJoinDialogs.createAppDialog(
                            R.string.ocr_dialog_pro_reached_title,
                            R.string.ocr_dialog_pro_reached_message,
                            R.string.ocr_dialog_btn_ok,
                            0,
                            ProNoQuotaOkAction(this@OcrManager),
                            null as Runnable?
                        ).show()
                    }
                }
            }
            11410 -> {
                // Shows one dialog with separate OK and cancel actions, and no tracking event is
                // sent.
                ApplyJoinDialogs.createAppDialog(
                    R.string.ocr_dialog_exceed_4M_title,
                    R.string.ocr_dialog_exceed_4M_message,
                    R.string.ocr_dialog_btn_ok,
                    0,
                    ExceedSizeOkAction(this@OcrManager),
                    ExceedSizeCancelAction(this@OcrManager)
                ).show()
            }
            else -> showServiceUnavailableDialog(imagePathList)
        }
    }

    /**
     * remainingQuota is formatted into each plan's title string; plans outside the four branches
     * get no dialog.
     */
    private fun showInsufficientQuotaDialog(activity: Activity, remainingQuota: Int) {
        val plan = GlobalServices.accountManager().getAccount().getAccountPlan()
        when {
            (plan == AccountPlan.BASIC || plan == AccountPlan.PLUS) -> {
                val paywallText = getPaywallDiscount()
                EventTracker2.trackEvent("ocr", "show_ocr_dialog", "free_plus_ocr_insufficient_quota", null)
                ApplyJoinDialogs.createTextDialog(
                    activity,
                    activity.getString(R.string.ocr_dialog_basic_insufficient_title, remainingQuota),
                    activity.getString(R.string.ocr_dialog_basic_insufficient_message),
                    if (TextUtils.isEmpty(paywallText)) activity.getString(R.string.ocr_dialog_btn_upgrade) else paywallText,
                    activity.getString(R.string.ocr_dialog_btn_cancel),
                    FreePlusInsufficientUpgradeAction(this@OcrManager),
                    FreePlusInsufficientCancelAction(this@OcrManager)
                ).show()
            }
            plan == AccountPlan.PREMIUM -> {
                EventTracker2.trackEvent("ocr", "show_ocr_dialog", "premium_ocr_insufficient_quota", null)
                val paywallText = getPaywallDiscount()
                ApplyJoinDialogs.createTextDialog(
                    activity,
                    activity.getString(R.string.ocr_dialog_premium_insufficient_title, remainingQuota),
                    activity.getString(R.string.ocr_dialog_premium_insufficient_message),
                    if (TextUtils.isEmpty(paywallText)) activity.getString(R.string.ocr_dialog_btn_upgrade) else "",
                    activity.getString(R.string.ocr_dialog_btn_cancel),
                    PremiumInsufficientUpgradeAction(this@OcrManager),
                    PremiumInsufficientCancelAction(this@OcrManager)
                ).show()
            }
            plan == AccountPlan.BUSINESS -> {
                EventTracker2.trackEvent("ocr", "show_ocr_dialog", "business_ocr_insufficient_quota", null)
                ApplyJoinDialogs.createTitledDialog(
                    activity,
                    activity.getString(R.string.ocr_dialog_biz_insufficient_title, remainingQuota),
                    R.string.ocr_dialog_biz_insufficient_message,
                    R.string.ocr_dialog_btn_ok,
                    0,
                    BusinessInsufficientOkAction(this@OcrManager),
                    null as Runnable?
                ).show()
            }
            plan == AccountPlan.PRO -> {
                EventTracker2.trackEvent("ocr", "show_ocr_dialog", "professional_ocr_insufficient_quota", null)
                ApplyJoinDialogs.createTitledDialog(
                    activity,
                    activity.getString(R.string.ocr_dialog_pro_insufficient_title, remainingQuota),
                    R.string.ocr_dialog_pro_insufficient_message,
                    R.string.ocr_dialog_btn_ok,
                    0,
                    ProInsufficientOkAction(this@OcrManager),
                    null as Runnable?
                ).show()
            }
        }
    }

    // Waits for a visible activity (up to 3 retries, 500 ms apart) before showing the login dialog.
    private fun retryLoginCheck(retryCount: Int) {
        // Example: a call with 0 checks at 500 ms, then retries with 1, 2 and 3. The call with 3
        // stops if still no activity, giving at most four checks over about 2000 ms. After giving
        // up, the images stay queued but awaitingLogin stays false, so a 1001 result is ignored.
        Observable.timer(500L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<Long> {
                override fun accept(tick: Long) {
                    val activity = GlobalServices.visibility().getTopActivity()
                    if (activity != null) {
                        LoginActions.showBindMobileDialogOcr(activity)
                        awaitingLogin = true
                    } else if (retryCount < 3) {
                        retryLoginCheck(retryCount + 1)
                    }
                }
            }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer())
    }

    /**
     * Always returns an empty string, so every caller falls back to the upgrade label.
     */
    private fun getPaywallDiscount(): String {
        return ""
    }

    fun getPaywallDiscountForOcr(): String {
        // The literal is non-empty, and both branches yield an empty string, so the result is
        // always empty.
        return if (TextUtils.isEmpty("paywall_discount_ocr")) "" else ""
    }

    /**
     * Always opens the carousel at the PRO service level with the given source; with no visible
     * activity nothing happens.
     */
    fun openProTierCarousel(source: String) {
        val activity = GlobalServices.visibility().getTopActivity()
        val account = GlobalServices.accountManager().getAccount()
        val serviceLevel = ServiceLevel.PRO
        if (activity != null) {
            activity.startActivity(
                TierCarouselActivity.buildCarouselIntent(
                    account,
                    activity,
                    true,
                    serviceLevel,
                    source
                )
            )
        }
    }

    private fun showNineLimitDialog(activity: Activity) {
        EventTracker2.trackEvent("ocr", "show_ocr_dialog", "reach_9_limit", null)
        // Both buttons are no-ops; the user closes the dialog and selects again.
        ApplyJoinDialogs.createDialog(
            activity,
            R.string.ocr_dialog_max_9_per_title,
            R.string.ocr_dialog_max_9_per_message,
            R.string.ocr_dialog_btn_ok,
            0,
            Runnable {},
            Runnable {}
        ).show()
    }

    private fun showServiceUnavailableDialog(imagePathList: List<String>) {
        EventTracker2.trackEvent("ocr", "show_ocr_dialog", "unavailable_service", null)
        ApplyJoinDialogs.createAppDialog(
            R.string.ocr_dialog_service_unavailable_title,
            R.string.ocr_dialog_service_unavailable_message,
            R.string.ocr_dialog_btn_ok,
            0,
            Runnable {
                // On OK, the unrecognized paths are wrapped as OcrImage objects holding only their
                // path and passed to submitImages. This is skipped after recognizeUri set
                // cancelled, or when the list is empty; the second button does nothing.
                if (!cancelled && !imagePathList.isNullOrEmpty()) {
                    val images = ArrayList<OcrImage>()
                    for (path in imagePathList) {
                        val image = OcrImage()
                        image.setImagePath(path)
                        images.add(image)
                    }
                    submitImages(images)
                }
            },
            Runnable {}
        ).show()
    }

    /**
     * Dismisses the progress dialog if it is showing.
     */
    fun hideProgress() {
        dismissProgressDialog()
    }

    companion object {
        private val LOG = TaggedLogger.forClass(OcrManager::class.java)

        /**
         * Volatile so that a thread reading the instance outside the lock sees a fully constructed
         * manager.
         */
        @Volatile
        private var instance: OcrManager? = null

        /** The upgrade actions' form of manager.getPaywallDiscountForOcr(). */
        @JvmStatic
        fun getPaywallDiscountForOcr(manager: OcrManager): String = manager.getPaywallDiscountForOcr()

        /**
         * Lazily creates one instance with double-checked locking. All flows therefore share the
         * same fields and can overwrite each other's context when runs overlap.
         */
        @JvmStatic
        fun getInstance(): OcrManager {
            if (instance == null) {
                synchronized(OcrManager::class.java) {
                    if (instance == null) {
                        instance = OcrManager()
                    }
                }
            }
            return instance!!
        }
    }
}
