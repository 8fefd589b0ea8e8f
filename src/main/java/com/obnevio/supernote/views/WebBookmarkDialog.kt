package com.obnevio.supernote.views

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import app.note.wave.RichTextBridge
import com.evernote.ui.helper.DeviceHelper
import com.evernote.ui.widget.SimpleTextWatcher
import com.obnevio.voicenote.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import webpage.bookmark.BookmarkImageFetcher

class WebBookmarkDialog(
    context: Context,
    private val dispatcher: RichTextBridge
) : Dialog(context, R.style.SuperNoteFontStyleBottomDialog) {
    /**
     * These lazy lookups must first run after setContentView in onCreate; earlier access finds no
     * view and throws.
     */
    private val cancelView: TextView by lazy {
        findViewById<TextView>(R.id.cancel)!!
    }

    private val insertView: TextView by lazy {
        findViewById<TextView>(R.id.insert)!!
    }

    private val edtInputView by lazy {
        findViewById<TextView>(R.id.edt_insert)!!
    }

    private val insertViewSelectColor: Int by lazy {
        Color.parseColor("#00BF66")
    }

    private var fetch: Disposable? = null

    private fun setStatusVisibility(visibility: Int) {
        if (findViewById<TextView>(R.id.status)!!.visibility != visibility) {
            findViewById<TextView>(R.id.status)!!.visibility = visibility
        }
    }

    /**
     * A null stringID changes only the visibility and keeps the previous text.
     */
    private fun showStatus(visibility: Boolean, stringID: Int?) {
        if (visibility) {
            setStatusVisibility(View.VISIBLE)
            stringID?.let {
                findViewById<TextView>(R.id.status)!!.text = context.getString(it)
            }
        } else {
            setStatusVisibility(View.GONE)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_webbookmark_video)
        window?.apply {
            setGravity(Gravity.BOTTOM)
            setWindowAnimations(R.style.BottomDialog_Animation)
            setBackgroundDrawableResource(android.R.color.transparent)
            // The attributes are edited in place and set back so the window takes full width and
            // wrapped height.
            attributes.apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.WRAP_CONTENT
                window?.attributes = this
            }
        }
        // INVISIBLE keeps the status line's space in the layout until the first showStatus call
        // switches it to VISIBLE or GONE.
        findViewById<TextView>(R.id.status)!!.visibility = View.INVISIBLE
        cancelView.setOnClickListener { dismiss() }

        // Label color used whenever the field is empty.
        val resultDisabledColor = context.resources.getColor(R.color.super_note_bookmark_insert)

        edtInputView.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                // This runs after every edit, so clearing the field reverts the label to the
                // disabled color.
                insertView.setTextColor(
                    if (s != null && s.isNotEmpty()) insertViewSelectColor else resultDisabledColor
                )
            }
        })
        edtInputView.requestFocus()
        insertView.setOnClickListener {
            // An empty field does nothing, matching the disabled insert color; so does a tap while
            // a fetch is still running.
            if (edtInputView.text.isEmpty() || fetch?.isDisposed == false) {
                return@setOnClickListener
            }
            val url = edtInputView.text.toString().let { text ->
                if (text.startsWith("http").not()) {
                    buildString {
                        append("https://")
                        append(text)
                    }
                } else text
            }
            showStatus(true, R.string.loading)
            // The Disposable is stored when subscribe returns, before the main thread can deliver
            // a result, so a repeat tap sees a live fetch.
            fetch = BookmarkImageFetcher(context).fetchBookmarkInfo(url)
                .timeout(30L, TimeUnit.SECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ info ->
                    dispatcher.insertBookmark(
                        url, info.getIcon(), info.getTitle(), info.getDescription(), info.getImage(), info.getKey()
                    )
                    showStatus(false, null)
                    dismiss()
                }, { throwable ->
                    showStatus(
                        true,
                        when {
                            // The first match wins: no network, then the 30 second timeout,
                            // otherwise a generic unavailable message.
                            throwable is DeviceHelper.NetworkUnavailableException -> R.string.insert_bookmark_network_unavailable
                            throwable is TimeoutException -> R.string.timeout
                            else -> R.string.insert_bookmark_url_unavailable
                        }
                    )
                })
        }
    }

    // A fetch still running when the dialog closes is dropped, so nothing is inserted after cancel.
    override fun onStop() {
        super.onStop()
        fetch?.dispose()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // The keyboard request is posted 200 ms later and repeats on every focus gain, not only
        // the first.
        if (hasFocus) {
            // auto show inputMethod
            edtInputView?.let { view ->
                view.postDelayed({
                    view.requestFocus()
                    val inputMethodManager =
                        view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputMethodManager.showSoftInput(view, 0)
                }, 200)
            }
        }
    }
}
