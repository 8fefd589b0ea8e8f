/*
 * Builds the form screen from the parceled request and keeps each text input so OK can read it
 * back. Every path that has a request ends with a FormDialogResponse in the result. The request
 * comes from a ViewModel, so a recreated screen reuses the stored request.
 */
package com.evernote.android.ce.formdialogrequest

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.evernote.android.ce.binding.FormDialogElementWarningText
import com.evernote.android.ce.event.FormDialogRequest
import com.evernote.android.ce.event.FormDialogResponse
import com.evernote.android.ce.formdialogrequest.elementviews.FormDialogTextInput
import com.evernote.android.ce.formdialogrequest.elementviews.FormDialogWarningText
import com.obnevio.voicenote.R
import javax.inject.Provider

/**
 * Shows the form that the editor asks for (its title, text inputs and warnings). OK returns the
 * entered values by element id, Cancel or Back a cancelled answer; either way the result carries
 * the FormDialogResponse that the note screen hands back to the editor.
 */
class FormDialogRequestActivity : AppCompatActivity() {

    /**
     * Set in onCreate. If the intent carried no request, onCreate finishes before this is set.
     */
    private lateinit var request: FormDialogRequest

    /**
     * Holds the text inputs in form order. Warning lines are not kept here, so only inputs produce
     * values.
     */
    private val inputs = arrayListOf<FormDialogTextInput>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val sent = intent.getParcelableExtra<FormDialogRequest>(EXTRA_FORM_DIALOG_REQUEST)
        // Without a request there is nothing to show or answer, so the screen closes without
        // setting a result.
        if (sent == null) {
            finish()
            return
        }
        val factory = FormDialogRequestViewModelFactory(Provider { sent })
        // The factory only runs when no ViewModel exists yet for this screen. After a
        // configuration change, the existing FormDialogRequestViewModel and its request are
        // returned instead.
        request = ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = factory.get() as T
        }).get(FormDialogRequestViewModel::class.java).request
        setContentView(R.layout.activity_form_dialog_request)
        findViewById<TextView>(R.id.form_dialog_title)!!.text = request.title
        val container = findViewById<LinearLayout>(R.id.form_dialog_elements)!!
        // A null elements list shows only the title. An element whose type matches warningText,
        // ignoring case, becomes a warning line. Every other element becomes a text input,
        // including one with no type.
        request.elements?.forEach { element ->
            val content = element["content"]?.toString()
            if (TYPE_WARNING_TEXT.equals(element["type"]?.toString(), ignoreCase = true)) {
                container.addView(FormDialogWarningText(this).apply { showWarningText(FormDialogElementWarningText(content)) })
            } else {
                val input = FormDialogTextInput(this)
                // A missing id becomes the empty string. If two inputs share an id, the OK values
                // keep only the last one.
                input.id = element["id"]?.toString() ?: ""
                input.findViewById<EditText>(R.id.ce_form_text_input_field)!!.setText(content)
                inputs.add(input)
                container.addView(input)
            }
        }
        findViewById<TextView>(R.id.form_dialog_ok)!!.setOnClickListener {
            // Maps each input's id to its field's current text. For example, inputs a and b
            // holding 1 and 2 give {a=1, b=2}, which is copied into a HashMap for the parcel.
            val values = inputs.associate { it.id to it.findViewById<EditText>(R.id.ce_form_text_input_field)!!.text.toString() }
            answer(FormDialogResponse(request.id, false, HashMap(values)))
        }
        findViewById<TextView>(R.id.form_dialog_cancel)!!.setOnClickListener { cancel() }
    }

    /**
     * Back answers the same way as Cancel, so the caller still receives a response.
     */
    override fun onBackPressed() {
        cancel()
    }

    private fun cancel() {
        answer(FormDialogResponse(request.id, true, HashMap()))
    }

    private fun answer(response: FormDialogResponse) {
        // Cancelled answers also use RESULT_OK, so the caller tells the two apart by the
        // response's cancelled flag.
        setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_FORM_DIALOG_RESPONSE, response))
        finish()
    }

    companion object {
        const val EXTRA_FORM_DIALOG_REQUEST = "EXTRA_FORM_DIALOG_REQUEST"

        /** The note screen reads the answer under this key (CeNoteFragment.onActivityResult). */
        const val EXTRA_FORM_DIALOG_RESPONSE = "EXTRA_FORM_DIALOG_RESPONSE"

        /** The element type of a warning line; the other elements are text inputs. */
        private const val TYPE_WARNING_TEXT = "warningText"

        @JvmStatic
        fun createIntent(context: Context, request: FormDialogRequest): Intent =
            Intent(context, FormDialogRequestActivity::class.java).putExtra(EXTRA_FORM_DIALOG_REQUEST, request)
    }
}
