/*
 * A preference that uses the redesign layout. The layout resource is set in onCreateView just
 * before the base class inflates, so every view this preference creates uses it.
 */
package com.obnevio.preference

import android.content.Context
import android.preference.Preference
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.obnevio.voicenote.R

class RedesignPreference @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyle : Int = 0)
    : Preference(context, attrs, defStyle) {

    override fun onCreateView(parent: ViewGroup?): View {
        setLayoutResource(R.layout.redesign_preference)
        return super.onCreateView(parent)
    }
}
