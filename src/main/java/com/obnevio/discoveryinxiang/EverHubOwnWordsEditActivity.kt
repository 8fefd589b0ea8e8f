/*
 * Lets the user edit a short comment that arrives in, and is returned under, the "own_words"
 * extra. The field is prefilled, the cursor is placed at its end, and the keyboard is raised after
 * 100 ms. Finish runs submitOwnWords, which returns empty text at once, ignores text over 100
 * characters, and otherwise sends the text to a server check. handleCheckResponse reads the
 * check's reply and either returns the text, shows a sensitive-words error, or asks for a retry.
 * Cancel closes the screen without setting a result.
 */
package com.obnevio.discoveryinxiang

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import app.http.HttpManager
import app.http.request.GetRequestBuilder
import com.evernote.Evernote
import com.evernote.ui.EvernoteActivity
import com.evernote.ui.helper.DeviceHelper
import com.evernote.util.AppLocator as Global
import com.evernote.util.KeyboardUtils
import com.evernote.util.ToastUtils
import com.google.android.material.textfield.TextInputLayout
import com.obnevio.discoveryinxiang.pagemanager.ShareBitmapHelper
import com.obnevio.voicenote.R
import org.json.JSONObject

class EverHubOwnWordsEditActivity : EvernoteActivity() {

    /**
     * Holds the incoming extra first, then the last submitted text. handleCheckResponse returns
     * this value rather than re-reading the field, so submitOwnWords sets it before the request.
     */
    private var ownWords: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ever_hub_own_words_edit)

        intent?.run {
            ownWords = getStringExtra("own_words")
            findViewById<EditText>(R.id.et_content)!!.setText(ownWords)
        }

        // Without an extra the length is taken as 0, so the cursor sits at the start of the empty
        // field.
        with(findViewById<EditText>(R.id.et_content)!!) { setSelection(ownWords?.length ?: 0) }
        KeyboardUtils.showKeyboardDelayed(findViewById(R.id.et_content), 100)

        findViewById<TextInputLayout>(R.id.input)!!.run {
            // This only sets the counter's limit and does not block typing. Text longer than 100
            // characters is refused in submitOwnWords.
            counterMaxLength = 100
        }
        findViewById<EditText>(R.id.et_content)!!.run {
            maxEms = 100
        }
        // Enabling the error slot lets handleCheckResponse show or clear its sensitive-words
        // message under the field.
        findViewById<TextInputLayout>(R.id.input)!!.isErrorEnabled = true

        findViewById<TextView>(R.id.tv_finish)!!.setOnClickListener { submitOwnWords(this, findViewById<EditText>(R.id.et_content)!!.text.toString()) }

        findViewById<TextView>(R.id.tv_cancel)!!.setOnClickListener { finish() }
    }

    companion object {

        // Empty text is returned at once; other text is checked by the server before it is returned.
        @JvmStatic
        fun submitOwnWords(activity: EverHubOwnWordsEditActivity, ownWords: String) {
            activity.ownWords = ownWords
            if (ownWords.isNullOrEmpty()) {
                activity.setResult(Activity.RESULT_OK, Intent().putExtra("own_words", activity.ownWords))
                activity.finish()
            } else if (ownWords.length > 100) {
                // Text of 101 or more characters is dropped with no message and no result, and the
                // screen stays open.
                return
            } else {
                // An offline submission stops here with a retry toast; no loading dialog is shown.
                if (DeviceHelper.isOffline(Evernote.getAppContext())) {
                    ToastUtils.show(R.string.net_error_retry_later)
                } else {
                    ShareBitmapHelper.showLoadingDialog(activity, R.string.ever_hub_saving, true, null)
                    val builder: GetRequestBuilder = HttpManager.getInstance().newGetRequest()
                    val accountInfo = Global.accountManager().account.info()
                    builder.setUrl(accountInfo.getServiceUrl() + "/third/discovery/client/restful/public/share/blog-note/check")
                    builder.addHeader("auth", Global.accountManager().account.authToken)
                    builder.addParam("shareComment", ownWords)
                    builder.execute(EverHubOwnWordsCallback(activity))
                }
            }
        }

        @JvmStatic
        fun handleCheckResponse(activity: EverHubOwnWordsEditActivity, s: String) {
            // A body that is not JSON makes JSONObject throw. A missing "commonResponse" gives
            // null, which falls through to the else branch.
            val jsonObject = JSONObject(s).optJSONObject("commonResponse")
            when (jsonObject?.optString("commonCode")) {
                "SUCCESS" -> {
                    activity.setResult(Activity.RESULT_OK, Intent().putExtra("own_words", activity.ownWords))
                    activity.finish()
                    return
                }
                "AUDIT_STATUS_REJECTED" -> {
                    activity.findViewById<TextInputLayout>(R.id.input)!!.error = activity.getString(R.string.has_sensitive_words)
                    return
                }
                else -> {
                }
            }
            // Any other code, or none, clears an earlier rejection message before the retry toast
            // is shown.
            activity.findViewById<TextInputLayout>(R.id.input)!!.error = null
            ToastUtils.show(R.string.net_error_retry_later)
        }

        @JvmStatic
        fun showRetryToast(activity: EverHubOwnWordsEditActivity) {
            ToastUtils.show(R.string.net_error_retry_later)
        }
    }
}
