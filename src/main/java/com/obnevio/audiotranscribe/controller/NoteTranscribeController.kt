/*
 * Starts server-side speech-to-text for an audio attachment in a note. transcribeInSuperNote
 * checks the note and the draft, reports the click, asks the base class whether the user may
 * transcribe, finds the audio resource by its hex hash, reads its length with a MediaPlayer and
 * then runs TranscribeRunnable. It runs either at once or through a dialog when a remote config
 * flag is on. The runnable calls transcribeAudioInNote, which checks login and network, builds a
 * JSON body and submits it through Retrofit on the IO scheduler. The response is handled on the
 * main thread, and each outcome goes to the TranscribeCallback set in init.
 */
package com.obnevio.audiotranscribe.controller

import android.app.Activity
import android.media.MediaPlayer
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import android.widget.Toast
import app.transmit.transcribe.constant.NoteFeatureType
import com.obnevio.wallet.request.reply.model.RequestType as RequestType2
import app.transmit.transcribe.api.TranscribeApi
import app.transmit.transcribe.callback.TranscribeCallbackImpl
import app.transmit.transcribe.stats.TranscribeStats
import app.core.isRapidTapWithin
import e.s.q.client.RetrofitClient
import com.evernote.Evernote
import com.evernote.client.analytics.EventTracker2
import com.evernote.note.NoteContentSource
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.analytics2.AnalyticsKey
import com.evernote.ui.NewNoteFragment
import com.evernote.ui.helper.DeviceHelper
import com.evernote.util.AppLocator as Global
import com.evernote.util.ToastUtils
import com.evernote.config.ConfigManager as ConfigurationManager
import com.evernote.enml.MediaUtil
import com.google.gson.JsonObject
import com.obnevio.audiotranscribe.bean.CommonResponse
import com.obnevio.profile.join.ApplyJoinDialogs
import com.obnevio.voicenote.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import logging.core.Logger
import java.util.HashMap

class NoteTranscribeController(override val fragment: NewNoteFragment<RichTextComposerCe>, private val bizType: Int) : TranscribeBaseController(fragment) {


    init {
        // runCatching swallows the exception requireActivity throws when the fragment is not
        // attached; the callback then stays null and every later getCallback()?. call is skipped.
        runCatching {
            setCallback(TranscribeCallbackImpl(fragment.requireActivity(), bizType))
        }
    }

    /**
     * super note 中语音转文字
     */
    fun transcribeInSuperNote(noteGuid: String?, draft: NoteContentSource?, hash: String?) {
        // A missing note guid, draft or hash ends the call before the statistics report, with no
        // message to the user.
        if (TextUtils.isEmpty(noteGuid) || draft == null || TextUtils.isEmpty(hash)) return
        //统计
        val locateType = if (bizType == NoteFeatureType.AUDIO_SUPER_NOTE.value) "bottom_click_asr" else "audio_click_asr"
        TranscribeStats.report(bizType ,locateType , noteGuid)
        //是否能转写，例：仅所有者可转协作空间中的笔记
        if (!canTranscribe()) return
        try {
            // A note count of zero or less in the local store gets the sync tip.
            val noteCount = Global.accountManager().account.helperStore.getNoteCountByGuid(noteGuid)
            if (noteCount <= 0) {
                getCallback()?.showSyncTip(fragment.getString(R.string.toast_sync_note))
                return
            }

            // These defaults stand for a resource that was not found: an empty guid and a usn of
            // -1 lead to the sync tip below.
            var resultGuid = ""
            var usn = -1
            var uri: Uri? = null
            // The resource's binary hash is hex-encoded so it can be compared with the hex string
            // passed in; only the first match is used.
            draft.allResources.firstOrNull { MediaUtil.bytesToHex(it.hash) == hash }?.let {
                resultGuid = it.guid
                usn = it.usn
                uri  = it.uri
            }
            // A resource whose usn is not above zero, including the case where none matched, gets
            // the sync tip and no request is sent.
            if (usn <= 0) {
                getCallback()?.showSyncTip(fragment.getString(R.string.toast_sync_note))
                return
            }
            if (fragment.activity != null && !TextUtils.isEmpty(resultGuid)) {
                // The duration stays 0 when the resource has no uri or the player fails, and
                // transcribeAudioInNote then leaves the duration field out.
                var duration : Long = 0
                uri?.toString()?.let {
                    // This player is released after reading the duration.
                    val mediaPlayer = MediaPlayer()
                    try {
                        mediaPlayer.setDataSource(Evernote.getAppContext(), Uri.parse(it))
                        mediaPlayer.prepare()
                        duration = mediaPlayer.duration.toLong()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        if (Logger.isLoggable(Log.ERROR, null)) {
                            Logger.log(Log.ERROR, null, null, "getAudioDuration error:" + e.toString())
                        }
                    } finally {
                        mediaPlayer.release()
                    }
                }

                val activity = fragment.activity!!
                val transcribeRunnable  =  TranscribeRunnable(resultGuid, duration, this, noteGuid, hash)
                // The config value defaults to false, so the request goes out without a dialog
                // unless remote config turns the prompt on.
                val isConfirmDialog = ConfigurationManager.getInstance().getValue("show_submit_audio_transcriptions_popup", false) as Boolean
                if (isConfirmDialog) {
                    // The runnable is handed to the dialog, which decides when to start the
                    // request.
                    ApplyJoinDialogs.createApplyTipsDialog(activity,
                            activity.getString(R.string.dialog_submit_transcriptions_title),
                            activity.getString(R.string.dialog_submit_transcriptions_msg),
                            activity.getString(R.string.dialog_submit_transcriptions_btn_ok),
                            activity.getString(R.string.dialog_submit_transcriptions_btn_no),
                            null,
                            transcribeRunnable,
                            null
                    ).show()
                } else {
                    transcribeRunnable.run()
                }
            }
        } catch (e: Throwable) {
            // Any exception in the steps above, including the account store lookup, ends in the
            // same sync tip.
            if (Logger.isLoggable(Log.ERROR, null)) {
                Logger.log(Log.ERROR, null, null, "NoteTranscribeController ,audio transcriptions in super note error:" + e.message)
            }
            getCallback()?.showSyncTip(fragment.getString(R.string.toast_sync_note))
        }
    }


    /**
     * Carries the values gathered in transcribeInSuperNote so the request can start later from the
     * dialog; the resource guid, not the hash, is what reaches the request.
     */
    private class TranscribeRunnable(val resultGuid: String,  val duration: Long, val controller: NoteTranscribeController, val noteGuid: String?,  val hash: String?): Runnable {
        override fun run() {
            // Arguments go in the order activity, note guid, resource guid, duration, which is the
            // order transcribeAudioInNote destructures them; the !! operators throw if the
            // fragment has no activity or the note guid is null when this runs.
            controller.transcribeAudioInNote(controller.fragment.activity!!, noteGuid!!, resultGuid, duration)
        }

    }


    /**
     * 转写接口
     */
    fun transcribeAudioInNote(vararg anys: Any?) {
        // A tap that falls within the 500 window of the last one is ignored, so a double tap does
        // not submit twice.
        if (isRapidTapWithin(500)) return
        if (anys.isEmpty()) return
        // Destructuring needs at least four arguments; the third, named hash here, is the resource
        // guid and is sent as resourceGuid.
        val (context, noteGuid, hash, duration) = anys
        // These casts throw on a wrong argument type before the try block, so that failure does
        // not reach the failure callback.
        context as Activity
        noteGuid as String
        hash as String
        duration as Long
        if (Logger.isLoggable(Log.DEBUG, null)) {
            Logger.log(Log.DEBUG, null, null, "NoteTranscribeController duration=$duration")
        }

        val accountSession = Global.accountManager().account
        // A logged-out session returns without any callback.
        if (!accountSession.isLoggedIn) return

        if (TextUtils.isEmpty(noteGuid) || TextUtils.isEmpty(hash)) {
            getCallback()?.showSyncTip(fragment.getString(R.string.toast_sync_note))

            return
        }
        if (DeviceHelper.isNetworkUnreachable(context)) {
            getCallback()?.onNetworkUnavailable()
            return
        }
        val params = JsonObject()
        params.addProperty("requestType", RequestType2.VOICE_NOTE_APP.requestType)
        params.addProperty("noteGuid", noteGuid)
        params.addProperty("resourceGuid", hash)
        params.addProperty("shardId", accountSession.info().shardId)
        // Example: a 90-second clip read by MediaPlayer gives 90000 milliseconds and is sent; a
        // duration of 0 leaves the field out.
        if (duration > 0) {
            params.addProperty("duration", duration)
        }
        try {
            // Errors thrown while building or subscribing the request land in the outer catch and
            // are reported through the failure callback.
            val retrofit = RetrofitClient.getInstance().retrofit!!
            val apiService = retrofit.create(TranscribeApi::class.java)
            val authToken = accountSession.authToken
            // subscribeOn runs the network call on the IO pool and observeOn brings the result
            // back to the main thread, where the callbacks run.
            apiService.submitTranscription(authToken, params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ response: CommonResponse ->
                        if (Logger.isLoggable(Log.DEBUG, null)) {
                            Logger.log(Log.DEBUG, null, null, "NoteTranscribeController transcribeAudioInNote,$response")
                        }
                        try {
                            // Codes 0 and 66200 both count as success, and response.data is passed
                            // to the callback as the sound mark path.
                            if (response.code == 0 || response.code == 66200) {
                                val soundMarkPath = response.data
                                getCallback()?.onTranscribeSuccess(context, soundMarkPath)
                                val trackParams = HashMap<AnalyticsKey, String>()
                                if (TextUtils.isEmpty(noteGuid)) {
                                    // An empty note id is tracked as a single space, so the key is
                                    // always present in the event.
                                    trackParams[AnalyticsKey.NOTE_ID] = " "
                                } else trackParams[AnalyticsKey.NOTE_ID] = noteGuid
                                EventTracker2.trackEvent("audionote", "audio", "asr_success", trackParams)
                            } else {
                                // Three known codes get their own callback, and any other code
                                // ends in onTranscribeFailed.
                                when (response.code) {
                                    66703 -> getCallback()?.onTranscribeRejected()
                                    66204 -> getCallback()?.onNoteNotReady(noteGuid)
                                    66705 -> getCallback()?.onTranscribeLimited(response.data)
                                    else -> getCallback()?.onTranscribeFailed()
                                }
                            }
                        } catch (e: Throwable) {
                            // An exception thrown while handling the response shows its message as
                            // a toast and then reports failure.
                            ToastUtils.showToast(e.message, Toast.LENGTH_LONG)
                            getCallback()?.onTranscribeFailed()
                        }
                    }, { t ->
                        getCallback()?.onTranscribeFailed()
                        // Transport or parsing errors from the request report failure first and
                        // are then logged.
                        if (Logger.isLoggable(Log.ERROR, null)) {
                            Logger.log(Log.ERROR, null, null, "NoteTranscribeController transcribeAudioInNote error=$t")
                        }
                    })

        } catch (t: Throwable) {
            // 请求发起失败时回调失败
            getCallback()?.onTranscribeFailed()
        }
    }

}
