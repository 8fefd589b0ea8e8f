/*
 * Shared touch listener that closes any open node menu on each finger-down in the web view.
 */
package com.obnevio.mindmap

import android.view.MotionEvent
import android.view.View
import android.util.Log
import logging.core.Logger
import com.evernote.Evernote
import com.obnevio.mindmap.menu.NodeClickMenu

object NodeMenuDismissTouchListener : View.OnTouchListener {

    override fun onTouch(v: View?, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN){
            //webView点击,如果还有未关闭的,都需要关闭
            NodeClickMenu.dismissOnMainThread()
            if (!Evernote.isCustomBuild()) {
                if (Logger.isLoggable(Log.INFO, null)) {
                    Logger.log(Log.INFO, null, null, "yx_bluetooth" + "mind map log :" + "node click menu is showing , dismiss it")
                }
            }
        }
        // Returning false leaves the touch unconsumed, so the web view still handles it.
        return false
    }


}
