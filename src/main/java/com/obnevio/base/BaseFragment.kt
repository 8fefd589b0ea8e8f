/*
 * Base fragment that calls an onViewDestroyed hook after the view is torn down. It shows one child
 * fragment at a time in a given container. Two independent trackers exist: replaceChildFragment
 * updates lastReplacedFragment and showChildFragment updates activeChildFragment, so mixing the
 * two calls hides only the child tracked by the method used.
 */
package com.obnevio.base

import androidx.fragment.app.Fragment

import com.evernote.ui.EvernoteFragment

import org.jetbrains.anko.AnkoLogger

open class BaseFragment : EvernoteFragment(), AnkoLogger {

    open fun onViewDestroyed() {}

    override fun getDialogId() = 0

    override fun onDestroyView() {
        super.onDestroyView()
        onViewDestroyed()
    }

    override fun getFragmentName(): String? {
        // Without an override, every subclass reports BaseFragment's class name.
        return className
    }

    companion object {
        /**
         * The renamed JVM getter keeps the property from clashing with the explicit getClassName
         * function.
         */
        @get:JvmName("classNameValue")
        val className:String= BaseFragment::class.java.name

        fun getClassName():String{
        return className
        }
    }

    private var activeChildFragment: Fragment?=null

    private var lastReplacedFragment: Fragment?=null

    fun getActiveChildFragment(): Fragment?{
        return activeChildFragment
    }


    fun replaceChildFragment(targetFragment: Fragment, containerViewId: Int) {
        childFragmentManager.beginTransaction().apply {
            if (!targetFragment.isAdded) { // 如果未被添加
                lastReplacedFragment?.let { hide(it) } // 如果childFragment不为null，隐藏它
                // replace removes all fragments already in containerViewId before adding the
                // target.
                replace(containerViewId, targetFragment)
            } else { // 如果已经被添加过
                lastReplacedFragment?.let { hide(it) } // 如果childFragment 不为空的话就隐藏起来
                show(targetFragment)
            }
            lastReplacedFragment = targetFragment
            commitAllowingStateLoss()
        }
    }

    /**
     * Subclasses can override this. For example, BaseActivity calls it on HomeFragment with a
     * NewNoteFragment.
     */
    open fun showChildFragment(targetFragment: Fragment, containerViewId: Int) {
        childFragmentManager.beginTransaction().apply {
            if (!targetFragment.isAdded) { // 如果未被添加
                activeChildFragment?.let { hide(it) } // 如果childFragment不为null，隐藏它
                replace(containerViewId, targetFragment)
            } else { // 如果已经被添加过
                activeChildFragment?.let { hide(it) } // 如果childFragment 不为空的话就隐藏起来
                show(targetFragment)
            }
            activeChildFragment = targetFragment
            commitAllowingStateLoss()
        }
    }
}
