/*
 * Bottom dialog that places one style picker, chosen by type, into its container. onCreate
 * inflates the layout and styles the window as a full-width bottom sheet. It may resize the
 * parent, then wires cancel to dismiss. Last, it adds the color, size or weight view seeded with
 * initialValue; any other type adds nothing.
 */
package com.obnevio.supernote.views

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import note.blocks.FontStyle
import editor.colors.EditorColors
import com.obnevio.voicenote.R
import com.evernote.util.CommonUtils

/**
 * Bottom dialog that shows the picker for a single font style.
 */
class FontStyleDialog(
        context: Context,
        private val type: FontStyle,
        private val formatBar: FormattingBarView.FormattingBarEditorHolder?,
        private val initialValue: String = "",
        private val callback: ((String) -> Unit)? = null) : Dialog(context, R.style.SuperNoteFontStyleBottomDialog) {

    private val container by lazy { findViewById<LinearLayout>(R.id.container)!! }
    /**
     * The pickers are lazy, so only the view for the matching type gets built.
     */
    private val colorView by lazy { FontColorView(context, formatBar = formatBar) }
    private val sizeView by lazy { FontSizeView(context, formatBar = formatBar) }
    private val weightView by lazy { FontWeightView(context, formatBar = formatBar, initialValue = initialValue, callback = callback) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_font_style)


        //set window style
        window?.run {
            setGravity(Gravity.BOTTOM)
            setWindowAnimations(R.style.BottomDialog_Animation)
            setBackgroundDrawableResource(android.R.color.transparent)
            val p = attributes
            p?.width = ViewGroup.LayoutParams.MATCH_PARENT
            p?.height = ViewGroup.LayoutParams.WRAP_CONTENT
            attributes = p
        }

        // When EditorColors.customColor is positive, the parent's height becomes that value plus
        // 75 dp converted to pixels. Otherwise the layout's own height stays.
        if (EditorColors.customColor > 0) {
            findViewById<LinearLayout>(R.id.parent)!!.apply {
                layoutParams.height = EditorColors.customColor + CommonUtils.dpToPx(this@FontStyleDialog.context, 75f)
            }
        }

        findViewById<View>(R.id.cancel)!!.setOnClickListener(DismissOnClickListener(this))

        when(type) {
            FontStyle.FONT_COLOR -> {
                // initialValue must be a decimal integer string, or parseInt throws
                // NumberFormatException.
                colorView.setCurrentColor(Integer.parseInt(initialValue))
                container.addView(colorView)
            }

            FontStyle.FONT_SIZE -> {
                sizeView.setCurrentFontSize(initialValue)
                container.addView(sizeView)
            }

            // The weight view receives initialValue and callback through its constructor rather
            // than a setter.
            FontStyle.FONT_WEIGHT -> {
                container.addView(weightView)
            }

            else -> {}
        }
    }
}
