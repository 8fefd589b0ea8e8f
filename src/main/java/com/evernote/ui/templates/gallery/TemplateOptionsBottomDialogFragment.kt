/*
 * Shows template options in a bottom sheet list and passes the chosen one to the parent fragment.
 * Arguments read in onCreate fill the options and correlation id that the lazily built adapter
 * needs, so the adapter must not be touched before onCreate. onStart forces the sheet open and
 * closes it once it is collapsed or hidden.
 */
package com.evernote.ui.templates.gallery

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.android.ce.binding.OptionsPopupOption
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.obnevio.voicenote.R

class TemplateOptionsBottomDialogFragment : BottomSheetDialogFragment() {
    private lateinit var options: Array<OptionsPopupOption>
    private lateinit var correlationId: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both arguments are required: a missing bundle, key or value throws here.
        correlationId = arguments!!.getString(
            "SI_CORRELATION_ID_KEY")!!
        val controlOptions = arguments!!
            .getParcelableArray("SI_OPTIONS_KEY")!!.map { it as OptionsPopupOption }.toTypedArray()
        options = controlOptions
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.template_options_layout, container, false)
    }

    override fun onStart() {
        super.onStart()
        // The sheet behavior belongs to the container that wraps this fragment's view, not to the
        // view itself.
        val parent = view?.parent as? View
        if (parent != null) {
            val behavior = BottomSheetBehavior.from(parent)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            behavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    when (newState) {
                        BottomSheetBehavior.STATE_HIDDEN -> {
                            dismiss()
                        }
                        // Dragging the sheet down to its collapsed height closes the dialog
                        // instead of leaving it half shown.
                        BottomSheetBehavior.STATE_COLLAPSED -> {
                            dismiss()
                        }
                    }
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {}
            })
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.option_item_scroll_view)!!.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context)
            adapter = this@TemplateOptionsBottomDialogFragment.adapter
        }
    }

    private val adapter by lazy {
        TemplateOptionsBottomSheetAdapter(options) {
            (parentFragment as? TemplateOptionListener)?.onOptionSelected(correlationId, it)
            dismiss()
        }
    }
}
