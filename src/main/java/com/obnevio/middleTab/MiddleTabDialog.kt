/*
 * Shows the quick note buttons in a centered dialog whose width is the screen's shorter side.
 * onStart sizes the window, and onViewCreated fills the layout's container with one equal-width
 * box per launcher button, each holding a MiddleTabView. Both a tap and a view's select callback
 * dismiss the dialog, then run that button's click with the host activity.
 */
package com.obnevio.middleTab

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import com.evernote.util.CommonUtils
import app.core.launcher.QuickNoteButton
import app.core.QuickNoteLauncher
import com.obnevio.voicenote.R
import kotlin.math.min

@SuppressLint("ValidFragment")
class MiddleTabDialog() : DialogFragment() {

    companion object {
        private val TAG = MiddleTabDialog::class.java.name
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applies the dialog theme; it has to run here, before the dialog is created.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.ShareNoteDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.redesign_middle_tab_dialog_layout, container)
    }

    override fun onStart() {
        super.onStart()
        // Throws if the dialog or its window is absent.
        val window = dialog?.window ?: throw NullPointerException()
        val params = window.attributes

        val displayMetrics = resources.displayMetrics
        // Using the shorter side keeps the width the same in portrait and landscape.
        val minSize = min(displayMetrics.widthPixels, displayMetrics.heightPixels)
        params.width = minSize  //设置Dialog的width
        params.gravity = Gravity.CENTER
        params.y = 0 //调整Dialog的y轴位置
        window.attributes = params
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val buttons = QuickNoteLauncher.getButtons()
        val displayMetrics = resources.displayMetrics
        val minSize = min(displayMetrics.widthPixels, displayMetrics.heightPixels)
        val margin = CommonUtils.dpToPx(requireActivity(), 20f) //左右边距
        // Each box gets an equal pixel share of the shorter side minus the margin; for example,
        // 1080 px with a 60 px margin and 4 buttons gives 255 px per box.
        val size = (minSize - margin) / buttons.size
        //添加按钮
        val container = view.findViewById<LinearLayout>(R.id.container)!!
        val listener = View.OnClickListener {
            dismiss()
            var child: View = it
            // Climbs from the tapped view to the box directly under container, so the box's index
            // equals the button's index.
            while (child.parent !== container) child = child.parent as View
            val qn = buttons[container.indexOfChild(child)]
            qn.click(it, this@MiddleTabDialog.requireActivity())
        }
        // Clears whatever the layout put in the container so only the generated boxes remain.
        container.removeAllViews()
        buttons.forEachIndexed { index, button: QuickNoteButton ->
            val mot = MiddleTabView(
                context!!,
                button.id,
                button.icon,
                listener,
                showClosedBeatFavorite = true
            )
            val box = FrameLayout(context!!)
            // -1 is MATCH_PARENT, so each box fills the container's height.
            val lp = FrameLayout.LayoutParams(size, -1)
            container.addView(box, lp)
            mot.onSelect = {
                dismiss()
                button.click(it, requireActivity())
            }
            box.addView(mot)
        }


    }
}
