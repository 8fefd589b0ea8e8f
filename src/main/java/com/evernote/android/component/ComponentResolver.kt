package com.evernote.android.component

import android.app.Activity
import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import com.evernote.shared.base.component.ComponentProvider

/**
 * Finds the component of a type for a fragment, activity, view or context: the first of the owner,
 * its activity and its application that is of that type, or whose [ComponentProvider] component is.
 */
object ComponentResolver {

    @JvmField
    val instance: ComponentResolver = this

    @JvmStatic
    fun <T> find(owner: Any, clazz: Class<T>): T {
        for (candidate in candidates(owner)) {
            if (clazz.isInstance(candidate)) return clazz.cast(candidate)
            if (candidate is ComponentProvider) {
                val component = candidate.getComponent()
                if (clazz.isInstance(component)) return clazz.cast(component)
            }
        }
        throw IllegalStateException("No component of type ${clazz.name} for $owner")
    }

    @JvmStatic
    fun <T> get(owner: Any, clazz: Class<T>): T = find(owner, clazz)

    fun <T> getComponent(owner: Any, clazz: Class<T>): T = find(owner, clazz)

    fun <T> provides(owner: Any, clazz: Class<T>): T = find(owner, clazz)

    private fun candidates(owner: Any): List<Any> {
        val result: MutableList<Any> = mutableListOf(owner)
        when (owner) {
            is Fragment -> owner.activity?.let { result.addAll(candidates(it)) }
            is android.app.Fragment -> owner.activity?.let { result.addAll(candidates(it)) }
            is View -> result.addAll(candidates(owner.context))
            is Activity -> result.add(owner.application)
            is Context -> owner.applicationContext?.let { if (it !== owner) result.add(it) }
        }
        return result
    }
}
