/*
 * A guide dialog that shows the given layout at full width along the bottom of the screen. It
 * closes on a touch outside it or on any touch event the dialog receives.
 */
package com.evernote.ui

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.MotionEvent
import android.view.WindowManager
import com.obnevio.voicenote.R

class GuidePageDialog(context: Context, private val layout: Int) : AlertDialog(context, R.style.GuidPageDialog) {

    companion object {
        @SuppressLint("StaticFieldLeak")
        var current: GuidePageDialog? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCanceledOnTouchOutside(true)

        // The window can be null, and then the gravity and size are skipped.
        window?.apply {
            setGravity(Gravity.BOTTOM)
            attributes.apply {
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.WRAP_CONTENT
                // The edited attributes are written back so that the window applies the new width
                // and height.
                window?.attributes = this
            }
        }

        setContentView(layout)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // 点击屏幕任意位置引导弹窗消失
        this@GuidePageDialog.dismiss()
        // The dialog is dismissed first, and the event still goes to the default handling
        // afterwards.
        return super.onTouchEvent(event)
    }

}
