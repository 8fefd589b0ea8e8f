package com.evernote.ui

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * A view pager whose swiping between pages can be turned off; pages then change only through
 * [setCurrentItem] (tabs, code).
 */
class CustomViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        ViewPager(context, attrs) {

    private var swipeEnabled = true

    fun setEnabledSwipe(enabled: Boolean) {
        swipeEnabled = enabled
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean =
            swipeEnabled && super.onInterceptTouchEvent(event)

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean = swipeEnabled && super.onTouchEvent(event)
}
