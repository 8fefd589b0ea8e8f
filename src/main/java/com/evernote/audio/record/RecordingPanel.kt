/*
 * Drives the on-screen recording panel of a note: it starts, pauses, resumes and stops a recording
 * through a lazily created RealTimeRecordingController, runs a once-a-second duration display,
 * keeps a list of time marks with optional text, and shows live transcription text and free-trial
 * banners. Control enters through onClick for the panel's buttons, through the AudioRecorder
 * methods (start, stop, dismiss, show, onDestroy) and through the transcription callbacks. Marks
 * are timed from elapsedMillis, which only the timer handler advances. Marks live in markAdapter's
 * list, and the pause state comes from the controller. start() must run before the start button
 * can restart a recording, because it stores the callbacks and start time that button reuses.
 */
package com.evernote.audio.record

import android.content.Context
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.evernote.Prefs
import com.evernote.android.ce.javascript.initializers.SupernotePaywallBlockConfiguration
import com.evernote.android.ce.javascript.initializers.SupernotePaywallData
import com.evernote.audio.DurationFormat
import com.evernote.audio.RecordingService
import com.evernote.audio.record.bean.RecordMark
import com.evernote.client.analytics.EventTracker2
import com.evernote.analytics2.AnalyticsKey
import com.evernote.logging.tagged.TaggedLogger
import com.evernote.ui.NewNoteFragment
import com.evernote.ui.helper.DeviceHelper
import com.evernote.util.AppLocator
import com.evernote.util.KeyboardUtils
import com.evernote.util.ToastUtils
import com.evernote.widget.VolumeView
import com.obnevio.audiotranscribe.controller.RealTimeRecordingController
import com.obnevio.audiotranscribe.controller.TranscribePromptHelper
import com.obnevio.supernote.note.SuperNoteFragment
import com.obnevio.supernote.paywall.model.FreeTrialStatus
import com.obnevio.voicenote.R
import com.obnevio.wallet.TranscriptionsPaymentActivity
import com.obnevio.wallet.WalletManager

import app.audio.transcribe.RecordingCallback
import app.audio.transcribe.RecordingPaths
import paywall.info.PaywallInfoStore

import java.io.File
import java.lang.ref.WeakReference
import java.util.HashMap
import java.util.concurrent.atomic.AtomicBoolean

import kotlin.math.ceil

open class RecordingPanel(private val fragment: NewNoteFragment<*>, view: View) : AudioRecorder, RecordingService.RecordingObserver, View.OnClickListener, RecordingCallback {
    /**
     * Milliseconds counted by timerHandler. Each tick shows the current value and then adds 1000,
     * so after the display has shown 5 seconds it holds 6000. start() and stopAndGetFile() reset
     * it to 0.
     */
    private var elapsedMillis = 0
    /**
     * Time in milliseconds used for the next saved mark. It is -1 until a pause or a running-mode
     * mark sets it, and start() resets it to -1.
     */
    private var markTime = -1
    /**
     * True while a paused-mode mark is open for text. A second mark tap while paused undoes that
     * mark instead of adding another.
     */
    private val isMarking = AtomicBoolean(false)
    private val rootView: LinearLayout
    private val volumeView: VolumeView
    private val durationView: TextView
    private val transcribeButton: ImageView
    private val transcribingAnimation: LottieAnimationView
    private val transcribeContainer: LinearLayout
    private val transcribeResult: EditText
    private val recordMarkButton: ImageView
    private val recordMarkText: TextView
    /**
     * Once the user closes the free-trial banner, showFreeTrialTranscribe stops showing it for the
     * rest of this panel's life.
     */
    private var bannerClosed = false
    private val transcribingContainer: LinearLayout
    private val transcribingMarkButton: ImageView
    /**
     * Both callbacks are kept by start() and passed again when the start button begins a new
     * recording from IDLE.
     */
    private var startCallback: Runnable? = null
    private var stopCallback: Runnable? = null
    private var startTime: Long = 0
    private val freeTrialContainer: LinearLayout
    private val freeTrialTitle: TextView
    private val freeTrialBuyButton: TextView
    private val freeTrialCloseButton: ImageView
    private var autoStopTimer: CountDownTimer? = null
    /**
     * Set by correctCanAddMarkStatus at each start(). When it is false, mark taps open the paywall
     * and the transcribing-mark path does nothing.
     */
    private var canAddMark = false
    /**
     * Picks the analytics label for the buy button. showFreeTrialBanner sets it to false, and
     * nothing shown here sets it to true.
     */
    private var isFreeTrialOffer = false
    private val markDurationView: TextView
    private val markEditText: EditText
    private val pauseButton: ImageView
    private val markList: RecyclerView
    private val markAdapter: MarkRecordAdapter
    /**
     * Name made by DeviceHelper at each start(). It is used both as the note title and as the
     * controller's recording id.
     */
    private var recordingId = ""
    /**
     * Created on first use by start() or startTranscription(), and released and cleared in
     * onDestroy. While it is null, getRecordingState reports IDLE.
     */
    private var controller: RealTimeRecordingController? = null
    /**
     * start() posts its work here, so callers on any thread end up touching views on the main
     * thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    init {
        // The root must be a LinearLayout, or this cast throws during construction.
        rootView = view as LinearLayout
        volumeView = view.findViewById(R.id.volumeView)!!
        durationView = view.findViewById(R.id.tvDuration)!!
        transcribeButton = view.findViewById(R.id.iv_audio_transcribe)!!
        transcribingAnimation = view.findViewById(R.id.iv_audio_transcribing)!!
        transcribeContainer = view.findViewById(R.id.container_audio_transcribe)!!
        transcribeResult = view.findViewById(R.id.audio_transcribe_result)!!
        recordMarkButton = view.findViewById(R.id.ivRecordMark)!!
        recordMarkText = view.findViewById(R.id.tvRecordMark)!!
        transcribingContainer = view.findViewById(R.id.container_audio_transcribing)!!
        transcribingMarkButton = view.findViewById(R.id.iv_transcribing_mark)!!

        freeTrialContainer = view.findViewById(R.id.banner_free_trial_transcribe_container)!!
        freeTrialTitle = view.findViewById(R.id.banner_free_trial_title)!!
        freeTrialBuyButton = view.findViewById(R.id.banner_free_trial_button_buy)!!
        freeTrialCloseButton = view.findViewById(R.id.banner_free_trial_button_close)!!
        // The free-trial banner starts hidden. Only showFreeTrialBanner or showFreeTrialTranscribe
        // make it visible.
        freeTrialContainer.visibility = View.GONE
        freeTrialBuyButton.setOnClickListener(this)
        freeTrialCloseButton.setOnClickListener(this)

        recordMarkButton.setOnClickListener(this)
        recordMarkText.setOnClickListener(this)

        transcribingMarkButton.setOnClickListener(this)

        transcribeButton.setOnClickListener(this)
        transcribingAnimation.setOnClickListener(this)
        // The panel opens in non-transcribing mode. setTranscribeMode(true) swaps these two
        // containers.
        transcribeContainer.visibility = View.VISIBLE
        transcribingContainer.visibility = View.GONE
        markDurationView = view.findViewById(R.id.tvMarkDuration)!!
        markEditText = view.findViewById(R.id.etMark)!!
        view.findViewById<View>(R.id.ivStart)!!.setOnClickListener(this)
        pauseButton = view.findViewById(R.id.ivPause)!!
        pauseButton.setOnClickListener(this)
        markList = view.findViewById(R.id.recyclerView)!!
        markAdapter = MarkRecordAdapter()
        markList.layoutManager = LinearLayoutManager(fragment.context, RecyclerView.VERTICAL, false)
        markList.adapter = markAdapter
    }

    // Message 101 updates the duration display and re-posts itself every second
    private val timerHandler: Handler by lazy { Handler(Looper.getMainLooper(), Handler.Callback { msg ->
        durationView.text = DurationFormat.WITH_HOURS.getTimeString(elapsedMillis / 1000L)
        // The value shown first is the one before this increment, so the first tick after start()
        // shows zero.
        elapsedMillis += 1000
        // Only message 101 schedules the next tick. Removing message 101 stops the clock without
        // clearing elapsedMillis.
        if (msg.what == 101) {
            timerHandler.sendEmptyMessageDelayed(101, 1000)
        }
        // Returning true marks the message as handled, so Handler.handleMessage is not called.
        true
    }) }
    /**
     * On the keyboard's Done action, this saves the typed text as the mark at markTime, closes the
     * editor, briefly shows a "mark finished" label and then restores the hint.
     */
    private val editorActionListener: TextView.OnEditorActionListener =
        TextView.OnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (fragment is SuperNoteFragment) {
                    (fragment as SuperNoteFragment).trackBlockEditor("audio_recoding_click_entertext")
                }
                // saveMark replaces the last mark when it has the same second, so the text typed
                // here overwrites the mark already placed by onRecordMarkClick.
                saveMark(markTime)
                markEditText.setText("")
                markEditText.visibility = View.GONE
                markDurationView.text = ""
                val drawable =
                    rootView.resources.getDrawable(R.drawable.ic_recording_mark_finish)
                recordMarkText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
                recordMarkText.text =
                    fragment.context!!.resources.getString(R.string.recording_mark_finish)
                recordMarkText.visibility = View.VISIBLE

                KeyboardUtils.hideKeyboardForView(fragment.context!!, markEditText)
                // Posted as a Runnable, so it runs directly and skips the Handler.Callback. The
                // 500 ms restore of the hint does not advance elapsedMillis.
                timerHandler.postDelayed({
                    recordMarkText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                    recordMarkText.text =
                        fragment.context!!.resources.getString(R.string.recording_text_hint)
                }, 500)
            }
            // Every editor action is consumed, including actions other than Done.
            true
        }

    /**
     * Kotlin runs initializers in declaration order. This block has to follow
     * editorActionListener, or the listener would still be null when it is attached.
     */
    init {
        markEditText.setOnEditorActionListener(editorActionListener)
    }

    /**
     * Decides canAddMark from the stored paywall info. An active free trial allows marks.
     * Otherwise the "recording.mark" block setting for the account's current service level
     * decides.
     */
    private fun correctCanAddMarkStatus() {
        try {
            val paywallInfo = PaywallInfoStore.getInstance().loadInfo()!!
            val currentLevel = AppLocator.accountManager()
                .getAccount()
                .getInfo()
                .getServiceLevel()
                .value
            // A free trial in use grants marks without looking at the per-level data.
            if (paywallInfo.freeTrialStatus == FreeTrialStatus.USING.code) {
                canAddMark = true
            } else {
                var levelData: SupernotePaywallData? = null
                val paywallDataList = paywallInfo.paywallData
                // Takes the first paywall entry whose service level equals the account's level.
                for (paywallData: SupernotePaywallData in paywallDataList) {
                    if (paywallData.serviceLevel == currentLevel) {
                        levelData = paywallData
                        break
                    }
                }
                // Without data for the current level this throws and is logged below; the status stays as it was
                for (data: SupernotePaywallBlockConfiguration in levelData!!.blockDataList) {
                    // If no block has this code, canAddMark keeps its previous value.
                    if (TextUtils.equals("recording.mark", data.code)) {
                        canAddMark = data.canUseModel
                        break
                    }
                }
            }
        } catch (e: Exception) {
            K.error("correctCanAddMarkStatus()::Got an error: $e", null)
        }
    }

    /**
     * Switches between the transcribing view (animation playing, result locked) and the idle view
     * (transcribe button, result editable). Both switches clear the result text.
     */
    private fun setTranscribeMode(start: Boolean) {
        transcribingAnimation?.visibility = if (start) View.VISIBLE else View.GONE
        transcribeButton?.visibility = if (start) View.GONE else View.VISIBLE
        transcribingContainer?.visibility = if (start) View.VISIBLE else View.GONE
        transcribeContainer?.visibility = if (start) View.GONE else View.VISIBLE
        if (start) {
            transcribingAnimation?.playAnimation()
        } else {
            transcribingAnimation?.cancelAnimation()
        }
        if (transcribeResult != null) {
            transcribeResult.setText("")
            transcribeResult.isClickable = !start
            transcribeResult.isEnabled = !start
            if (start) {
                disableTranscribeInput()
            }
        }
    }

    /**
     * Without a controller the panel counts as IDLE, which the start button reads as "begin a new
     * recording".
     */
    fun getRecordingState(): RecordingState {
        controller?.let { return it.getState() }
        return RecordingState.IDLE
    }

    /**
     * Routes every clicked view registered in init. Most branches also send an
     * "audionote/recording" analytics event with the note id.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.ivStart -> {
                if (fragment is SuperNoteFragment) {
                    (fragment as SuperNoteFragment).trackBlockEditor("audio_recoding_click_finish")
                }
                // From IDLE this starts a new recording. From any other state the same button
                // finishes and saves the current one.
                if (getRecordingState() == RecordingState.IDLE) {
                    isMarking.set(false)
                    recordMarkButton.setImageResource(R.drawable.ic_recording_mark)
                    // The !! on the stored callbacks means start() must have run earlier on this
                    // panel.
                    start(
                        fragment.context!!,
                        startCallback!!,
                        stopCallback!!,
                        startTime
                    )
                    setTranscribeButtonEnabled(true)
                } else {
                    // An empty analytics id is sent as a single space, so the NOTE_ID key is
                    // always present.
                    val id = fragment.analyticsId
                    val params =
                        HashMap<AnalyticsKey, String?>()
                    if (TextUtils.isEmpty(id)) params[AnalyticsKey.NOTE_ID] =
                        " " else {
                        params[AnalyticsKey.NOTE_ID] = id
                    }
                    EventTracker2.trackEvent(
                        "audionote", "recording",
                        if (!TextUtils.isEmpty("click_finish")) "click_finish" else "",
                        params
                    )
                    // The fragment is told first. stopRecording(true) then copies the transcript
                    // into the note and ends the controller's recording.
                    fragment.stopAudioRecording()
                    setTranscribeButtonEnabled(false)
                    stopRecording(true)
                }
            }
            R.id.ivPause -> {
                // Needs an existing controller. Pause and resume both turn automatic transcription
                // off first.
                controller!!.setAutoTranscribe(false)
                if (fragment is SuperNoteFragment) {
                    (fragment as SuperNoteFragment).trackBlockEditor("audio_recoding_click_stop")
                }
                // Resuming restarts the volume view, the clock and, when quota and the preference
                // allow, transcription.
                if (getRecordingState() == RecordingState.PAUSE) {
                    isMarking.set(false)
                    recordMarkButton.setImageResource(R.drawable.ic_recording_mark)
                    pauseButton.setImageResource(R.drawable.ic_recording_start)

                    controller?.resumeRecording()

                    volumeView.resume()
                    // The message is handled at once, so the display refreshes immediately and the
                    // next tick follows one second later.
                    timerHandler.sendEmptyMessage(101)
                    setTranscribeButtonEnabled(true)
                    // The preference defaults to true when unset.
                    if (!controller!!.isQuotaUsedUp() && Prefs.getBoolean2(
                            "enable_audio_transcription",
                            true
                        )
                    ) {
                        startTranscription()
                    }
                } else {
                    val id = fragment.analyticsId
                    val params =
                        HashMap<AnalyticsKey, String?>()
                    if (TextUtils.isEmpty(id)) params[AnalyticsKey.NOTE_ID] =
                        " " else {
                        params[AnalyticsKey.NOTE_ID] = id
                    }
                    EventTracker2.trackEvent(
                        "audionote", "recording",
                        if (!TextUtils.isEmpty("click_stop")) "click_stop" else "",
                        params
                    )
                    pauseButton.setImageResource(R.drawable.ic_recording_pause)

                    // Pausing freezes the clock and records markTime, so marks made while paused
                    // use the pause time.
                    controller?.pauseRecording()

                    // Taken after the last tick's increment. After the display has shown 5
                    // seconds, this is 6000.
                    markTime = elapsedMillis
                    volumeView.pause()
                    timerHandler.removeMessages(101)
                    setTranscribeButtonEnabled(false)
                    // Passing false stops transcription but keeps the recording, so resume can
                    // continue it.
                    stopRecording(false)
                }
            }
            R.id.ivRecordMark -> {
                onRecordMarkClick(v)
            }
            // Inserts a mark in the transcript through the controller, then places the visual mark
            // as well.
            R.id.iv_transcribing_mark -> {
                onTranscribingMarkClick()
                onRecordMarkClick(v)
            }
            R.id.tvRecordMark -> {
                val id = fragment.analyticsId
                val params =
                    HashMap<AnalyticsKey, String?>()
                if (TextUtils.isEmpty(id)) params[AnalyticsKey.NOTE_ID] =
                    " " else {
                    params[AnalyticsKey.NOTE_ID] = id
                }
                EventTracker2.trackEvent(
                    "audionote", "recording",
                    if (TextUtils.isEmpty("click_entertext")) " " else "click_entertext",
                    params
                )
                if (fragment is SuperNoteFragment) {
                    (fragment as SuperNoteFragment).trackBlockEditor("audio_recoding_click_entertext")
                }

                // Only the mark-capable fragment type shows the paywall. Other fragments go
                // straight to marking.
                if (fragment is SuperNoteFragment && !canAddMark) {
                    (fragment as SuperNoteFragment).showPaywall(
                        "recording.mark"
                    )
                } else {
                    // While paused with a mark already open, a tap on the hint text does nothing,
                    // so the open mark is not toggled away.
                    if (getRecordingState() == RecordingState.PAUSE && isMarking.get()) {
                        return
                    }
                    onTranscribingMarkClick()
                    onRecordMarkClick(v)
                }
            }
            // With quota used up, this only shows a toast. Otherwise it re-enables automatic
            // transcription and starts it.
            R.id.iv_audio_transcribe -> if (controller!!.isQuotaUsedUp()) {
                ToastUtils.show(R.string.current_voice_buyquoto_not)
            } else {
                val id = fragment.analyticsId
                val params =
                    HashMap<AnalyticsKey, String?>()
                if (TextUtils.isEmpty(id)) params[AnalyticsKey.NOTE_ID] =
                    " " else {
                    params[AnalyticsKey.NOTE_ID] = id
                }
                EventTracker2.trackEvent(
                    "audionote", "recording",
                    if (!TextUtils.isEmpty("click_asr")) "click_asr" else "",
                    params
                )
                controller?.setAutoTranscribe(true)

                startTranscription()
            }
            // Tapping the transcribing animation stops transcription only, and the recording keeps
            // its current state.
            R.id.iv_audio_transcribing -> {
                stopRecording(false)
            }
            R.id.banner_free_trial_button_close -> {
                // The banner stays hidden even if later quota updates ask to show it.
                bannerClosed = true
                hideFreeTrialBanner()
            }
            R.id.banner_free_trial_button_buy -> {
                TranscriptionsPaymentActivity.launch(fragment.activity)
                // The payment screen opens first. The analytics label depends on which banner
                // variant was showing.
                if (isFreeTrialOffer) {
                    val id = fragment.analyticsId
                    val params =
                        HashMap<AnalyticsKey, String?>()
                    if (TextUtils.isEmpty(id)) params[AnalyticsKey.NOTE_ID] =
                        " " else {
                        params[AnalyticsKey.NOTE_ID] = id
                    }
                    EventTracker2.trackEvent(
                        "audionote", "recording",
                        if (!TextUtils.isEmpty("asr_free_trial_buy")) "asr_free_trial_buy" else "",
                        params
                    )
                } else {
                    val id = fragment.analyticsId
                    val params =
                        HashMap<AnalyticsKey, String?>()
                    if (TextUtils.isEmpty(id)) params[AnalyticsKey.NOTE_ID] =
                        " " else {
                        params[AnalyticsKey.NOTE_ID] = id
                    }
                    EventTracker2.trackEvent(
                        "audionote", "recording",
                        if (!TextUtils.isEmpty("last_one_minute_buy")) "last_one_minute_buy" else "",
                        params
                    )
                }
            }
        }
    }

    /**
     * Places or undoes a visual and list mark. It behaves differently when paused (toggle at the
     * pause time) and when recording (new mark at the current elapsed time).
     */
    private fun onRecordMarkClick(v: View) {
        val id = fragment.analyticsId
        val params =
            HashMap<AnalyticsKey, String?>()
        if (TextUtils.isEmpty(id)) params[AnalyticsKey.NOTE_ID] =
            " " else {
            params[AnalyticsKey.NOTE_ID] = id
        }
        EventTracker2.trackEvent(
            "audionote", "recording",
            if (!TextUtils.isEmpty("click_tagbutton")) "click_tagbutton" else "",
            params
        )
        if (fragment is SuperNoteFragment) {
            (fragment as SuperNoteFragment).trackBlockEditor("audio_recoding_click_tagbutton")
            // Without mark permission on the mark-capable fragment, this returns before any UI
            // change.
            if (!canAddMark) {
                (fragment as SuperNoteFragment).showPaywall("recording.mark")
                return
            }
        }
        // Paused: the first tap adds a mark at markTime and opens the text editor. A second tap
        // removes that same mark.
        if (getRecordingState() == RecordingState.PAUSE) {
            // This undo removes the last entry from both the volume view and the list, on the
            // assumption that it is the mark this toggle added.
            if (isMarking.get()) {
                recordMarkButton.setImageResource(R.drawable.ic_recording_mark)
                isMarking.set(false)
                if (markEditText.visibility == View.VISIBLE) {
                    resetMarkInput()
                }
                // On an empty list, removeAt(-1) throws. It is only logged, and the state stays
                // toggled off.
                try {
                    volumeView.removeLastMark()
                    getMarks().removeAt(getMarks().size - 1)
                } catch (e: Exception) {
                    TaggedLogger.printError("remove mark at last position Exception = " + e.toString())
                }
            } else {
                // The mark time is the pause time, so several pause-mode marks at one pause keep
                // replacing each other in saveMark.
                recordMarkButton.setImageResource(R.drawable.ic_recording_mark_pause)
                isMarking.set(true)
                saveMark(markTime)
                volumeView.addMark()
                KeyboardUtils.showKeyboardForView(fragment.context!!, markEditText)
                markEditText.visibility = View.VISIBLE
                markDurationView.text = DurationFormat.WITH_HOURS.getTimeString(markTime / 1000L)
                markEditText.setText("")
                markEditText.isFocusable = true
                markEditText.requestFocus()
                recordMarkText.visibility = View.GONE
            }
        } else {
            // Recording: text still open for the previous mark is saved first, then a new mark is
            // placed at the current elapsed time.
            recordMarkButton.setImageResource(R.drawable.ic_recording_mark)
            isMarking.set(false)
            // A mark started from the transcribing button does not open the keyboard, because the
            // transcript view has its own input handling.
            val fromTranscribingMark = v.id == R.id.iv_transcribing_mark
            // The pending text is saved against the old markTime, before markTime moves forward
            // below.
            if (markEditText.visibility == View.VISIBLE) {
                saveMark(markTime)
            }
            if (!fromTranscribingMark) {
                KeyboardUtils.showKeyboardForView(fragment.context!!, markEditText)
                markEditText.visibility = View.VISIBLE
            }
            volumeView.addMark()
            // After the display has shown 12 seconds, markTime becomes 13000 and the label shows
            // 13 seconds.
            markTime = elapsedMillis
            markDurationView.text = DurationFormat.WITH_HOURS.getTimeString(markTime / 1000L)
            markEditText.setText("")
            markEditText.isFocusable = true
            markEditText.requestFocus()
            recordMarkText.visibility = View.GONE
        }
    }

    /**
     * Only with mark permission: inserts a mark in the controller's transcript, saves a list mark
     * at markTime and locks the transcript field.
     */
    private fun onTranscribingMarkClick() {
        if (canAddMark) {
            controller?.let {
                it.insertMark()
                saveMark(markTime)
            }
        }
        if (canAddMark) {
            disableTranscribeInput()
        }
    }

    /**
     * Closes the mark editor and brings back the hint label without icon. start() and the paused
     * undo use it.
     */
    private fun resetMarkInput() {
        KeyboardUtils.hideKeyboardForView(fragment.context!!, markEditText)
        markEditText.setText("")
        markEditText.visibility = View.GONE
        markDurationView.text = ""
        recordMarkText.visibility = View.VISIBLE
        recordMarkText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        recordMarkText.text = fragment.context!!.resources.getString(R.string.recording_text_hint)
    }

    /**
     * Locks the transcript field and hides the keyboard, so the user cannot edit text that
     * transcription is still writing.
     */
    private fun disableTranscribeInput() {
        if (transcribeResult != null) {
            if (transcribeResult.hasFocus()) {
                transcribeResult.clearFocus()
            }
            transcribeResult.isClickable = false
            transcribeResult.isEnabled = false
            //close keyboard
            KeyboardUtils.hideKeyboardForView(fragment.context!!, transcribeResult)
        }
    }

    /**
     * Makes sure a controller exists with this panel as transcription listener, then asks the
     * wallet for the remaining transcription time. TemplateApplier receives the panel and weak
     * references to the controller and the activity.
     */
    private fun startTranscription() {
        if (fragment != null && !fragment.isDetached) {
            val activity: FragmentActivity? = fragment.activity
            if (activity != null) {
                // The controller may not exist yet when this is reached through the transcribe
                // button before any start().
                if (controller == null) {
                    controller = RealTimeRecordingController(fragment)
                }
                controller?.setTranscribeListener(this)
                // The weak references let the wallet's answer arrive after the activity or
                // controller is gone, without keeping them alive.
                val weakReference = WeakReference(activity)
                val weakControllReference = WeakReference(controller)
                if (weakReference.get() != null && weakControllReference.get() != null) {
                    WalletManager.getInstance()
                        .fetchTranscriptionAvailableTime(TemplateApplier(this,
                                weakControllReference,
                                weakReference))
                }
            }
        }
    }

    /**
     * Ends transcription and, when saveRecording is true, the recording too. It returns early
     * without a context.
     */
    private fun stopRecording(saveRecording: Boolean) {
        val context: Context = fragment.context ?: return
        // Non-empty transcript text is written into the note before setTranscribeMode(false)
        // clears the field.
        if (transcribeResult != null && !TextUtils.isEmpty(transcribeResult.text.toString())) {
            fragment.setContent(transcribeResult.text.toString())
        }
        setTranscribeMode(false)
        controller?.let {
            it.stopTranscribing(context)
            // With false, only transcription stops, so pause and the transcribing-animation tap
            // keep the recording open.
            if (saveRecording) {
                it.endRecording()
            }
        }
        hideFreeTrialBanner()
    }

    /**
     * A disabled button stays visible at half opacity.
     */
    private fun setTranscribeButtonEnabled(enabled: Boolean) {
        if (transcribeButton != null) {
            transcribeButton.isEnabled = enabled
            transcribeButton.alpha = if (enabled) 1.0f else 0.5f
        }
    }

    /**
     * Returns markAdapter's list. saveMark, start() and the paused undo change it through this
     * reference.
     */
    override fun getMarks(): MutableList<RecordMark> {
        return markAdapter.getItems()
    }

    /**
     * Stores the editor's text as a mark at whole seconds of time. If the last mark's time in
     * milliseconds equals time, that mark is replaced. Otherwise a new mark is appended.
     */
    private fun saveMark(time: Int) {
        K.debug("RecordActivity onEditorAction = " + markEditText.text.toString(), null)
        // An empty list always gets the first mark appended.
        if (getMarks() != null && getMarks().size > 0) {
            val mark = getMarks()[getMarks().size - 1]
            val mark1 = RecordMark(time / 1000, markEditText.text.toString())
            // The check compares the full milliseconds. With time 65500 and a last mark of 65 s,
            // 65000 differs, so a second mark at 65 s is appended. With time 65000, the last mark
            // is replaced.
            if (1000 * mark.time.toFloat() != time.toFloat()) {
                markAdapter.addItem(mark1)
            } else {
                // The replacement goes straight into the list, so the adapter is notified to
                // redraw.
                getMarks()[getMarks().size - 1] = mark1
                markAdapter.notifyDataSetChanged()
            }
        } else {
            val mark = RecordMark(time / 1000, markEditText.text.toString())
            markAdapter.addItem(mark)
        }
    }

    /**
     * Ends the recording and discards the returned file.
     */
    override fun stop() {
        stopAndGetFile(fragment.context)
    }

    /**
     * Resets the panel and begins a new recording. All of the work runs on the main thread, so it
     * happens after this call returns.
     */
    override fun start(context: Context, start: Runnable, stop: Runnable, time: Long) {
        // Mark permission is refreshed before any mark can be placed in this recording.
        mainHandler.post {
            correctCanAddMarkStatus()

            setTranscribeButtonEnabled(true)
            startCallback = start
            stopCallback = stop
            startTime = time
            // The mark list, volume view and mark editor are cleared, so no marks carry over from
            // a previous recording.
            elapsedMillis = 0
            markTime = -1
            markAdapter.getItems().clear()
            volumeView.reset()
            resetMarkInput()
            isMarking.set(false)
            recordMarkButton.setImageResource(R.drawable.ic_recording_mark)
            // A fresh name for each recording. It becomes the note title.
            recordingId = DeviceHelper.createRecordingName()
            fragment.updateTitleOnMainThread(recordingId)

            pauseButton.setImageResource(R.drawable.ic_recording_start)

            elapsedMillis = 0
            // Starts the once-a-second display from zero.
            timerHandler.sendEmptyMessage(101)
            if (controller == null) {
                controller = RealTimeRecordingController(fragment)
            }
            // The controller is told the id, callbacks and start time before this panel is
            // registered as its recording listener.
            controller!!.startRecording(recordingId, start, stop, time)
            controller!!.setRecordingListener(this)

            // Transcription starts automatically unless the preference is set to false.
            if (Prefs.getBoolean2("enable_audio_transcription", true)) {
                startTranscription()
            }
        }
    }

    /**
     * Hands the discard to the controller. Panel state and the timer are left as they are.
     */
    override fun cancelRecording() {
        controller?.discard()
    }

    /**
     * Stops the clock and ends the recording. It returns a File for the recording path only when a
     * controller exists, and null otherwise.
     */
    override fun stopAndGetFile(context: Context?): File? {
        elapsedMillis = 0
        timerHandler.removeMessages(101)
        var file: File? = null
        // The path comes from RecordingPaths, not from the controller, so the file is whatever
        // that path currently names.
        controller?.let {
            it.endRecording()
            file = File(RecordingPaths.instance.getRecordingPath())
        }
        return file
    }

    /**
     * Makes the panel visible and, when the transcribe button is showing, lets
     * TranscribePromptHelper display its prompt.
     */
    override fun show(viewGroup: ViewGroup) {
        rootView.visibility = View.VISIBLE
        if (fragment == null || fragment.activity == null) {
            return
        }
        // While transcribing, the button is hidden, so no prompt is shown.
        if (transcribeButton != null && transcribeButton.visibility == View.VISIBLE) {
            TranscribePromptHelper.showTranscribePrompt(fragment.requireActivity(),
                transcribeButton,
                fragment.analyticsId)
        }
    }

    /**
     * Open mark text is saved before hiding. The recording is then ended and kept.
     */
    override fun dismiss() {
        if (markEditText.visibility == View.VISIBLE) {
            saveMark(markTime)
        }
        rootView.visibility = View.GONE
        stopRecording(true)
    }

    override fun onRecordingStarted() {
    }

    override fun onRecordingStopped() {
    }

    /**
     * These two wrappers let transcription code outside this class switch the view mode.
     */
    fun hideTranscribing() {
        setTranscribeMode(false)
    }

    fun showTranscribing() {
        setTranscribeMode(true)
    }

    /**
     * Replaces the whole transcript field with the given text each time.
     */
    fun setTranscribeText(text: String) {
        if (transcribeResult != null) {
            transcribeResult.setText(text)
        }
    }

    /**
     * Shows the banner in its last-minute variant, so a later buy tap is tracked as
     * "last_one_minute_buy".
     */
    fun showFreeTrialBanner() {
        freeTrialContainer.visibility = View.VISIBLE
        isFreeTrialOffer = false
        freeTrialTitle.setText(R.string.banner_free_trial_transcribe_title)

        val id = fragment.analyticsId
        val params =
            HashMap<AnalyticsKey, String?>()
        if (TextUtils.isEmpty(id)) params[AnalyticsKey.NOTE_ID] = " " else {
            params[AnalyticsKey.NOTE_ID] = id
        }
        EventTracker2.trackEvent(
            "audionote", "recording",
            if (TextUtils.isEmpty("show_last_one_minute")) " " else "show_last_one_minute",
            params
        )
    }

    /**
     * The countdown is cancelled only when the banner was visible at the time of the call.
     */
    fun hideFreeTrialBanner() {
        if (freeTrialContainer != null && freeTrialContainer.visibility == View.VISIBLE) {
            freeTrialContainer.visibility = View.GONE
            autoStopTimer?.let {
                it.cancel()
                autoStopTimer = null
            }
        }
    }

    /**
     * Shows the free-trial banner once per hidden period and starts a countdown in its title. The
     * duration is treated as milliseconds. When the banner is already visible, nothing changes.
     */
    fun showFreeTrialTranscribe(duration: Int) {
        if (freeTrialContainer == null) {
            return
        }
        // A banner closed by the user is never reopened.
        if (bannerClosed) {
            return
        }
        if (freeTrialContainer.visibility == View.GONE) {
            // No banner while paused. A later call after resume can show it.
            if (getRecordingState() == RecordingState.PAUSE) {
                return
            }
            freeTrialContainer.visibility = View.VISIBLE

            val id = fragment.analyticsId
            val params =
                HashMap<AnalyticsKey, String?>()
            if (TextUtils.isEmpty(id)) params[AnalyticsKey.NOTE_ID] = " " else {
                params[AnalyticsKey.NOTE_ID] = id
            }
            EventTracker2.trackEvent(
                "audionote", "recording",
                if (TextUtils.isEmpty("show_asr_free_trial")) " " else "show_asr_free_trial",
                params
            )
            // A new timer is made only when none exists and the duration is nonzero. With -1 and
            // no timer, a 299 ms timer is made. The error text branch is reached only when a timer
            // is already kept.
            if (autoStopTimer == null && duration != 0) {
                // 300 ms are added to the duration, and the title is refreshed on each tick, about
                // once a second.
                autoStopTimer = object : CountDownTimer((duration + 300).toLong(), 1000) {
                    override fun onTick(millisUntilFinished: Long) {
                        val restSecond =
                            ceil(((millisUntilFinished * 1.0f - 1000f) / 1000f).toDouble()).toLong()
                        if (restSecond >= 0 && fragment != null && fragment.context != null) {
                            freeTrialTitle.text =
                                fragment.context!!.resources.getString(R.string.free_trial_transcribe_text,
                                    restSecond)
                        }
                    }

                    override fun onFinish() {
                        autoStopTimer?.let { it.cancel() }
                    }
                }.start()
            } else if (duration == -1) {
                freeTrialTitle.setText(R.string.free_trial_transcribe_error_text)
            } else {
                // Otherwise the kept timer is started again from its full length.
                autoStopTimer!!.start()
            }
        }
    }

    /**
     * Maps a raw volume reading to a 0-to-1 scale for the volume view.
     */
    fun updateVolume(volume: Double) {
        val scale: Double
        // Readings below 10 show as silent.
        scale = if (volume.compareTo(10) == -1) {
            0.0
        } else {
            // Distance from 45, doubled, and divided by 100 below. A reading of 70 gives 0.5, 30
            // gives 0.3 and 45 gives 0.
            Math.abs(volume - 45) * 2
        }
        volumeView.setVolume((scale / 100).toFloat())
    }

    /**
     * Ends the recording, releases the controller and cancels the countdown, but only when a
     * controller exists. The timer is cancelled either way.
     */
    override fun onDestroy() {
        controller?.let {
            fragment?.let { control -> stopAndGetFile(control.activity) }
            controller?.release()
            controller = null
        }
        autoStopTimer?.let {
            it.cancel()
            autoStopTimer = null
        }
    }

    companion object {
        /**
         * Shared logger for this class, also used by correctCanAddMarkStatus and saveMark.
         */
        protected val K = TaggedLogger("RecordingController", null)
    }
}
