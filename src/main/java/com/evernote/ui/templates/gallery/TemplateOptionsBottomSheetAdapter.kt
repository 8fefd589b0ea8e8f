/*
 * Binds an array of options to rows that show a label with a tinted leading icon. There is one
 * view type, so every holder made in onCreateViewHolder is a TemplateOptionsViewHolder, which
 * onBindViewHolder casts to before binding the option at that position.
 */
package com.evernote.ui.templates.gallery

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.evernote.android.ce.binding.OptionsPopupOption
import com.obnevio.voicenote.R
import app.util.resolveResourceId

class TemplateOptionsBottomSheetAdapter(
    private val options: Array<OptionsPopupOption>,
    val optionSelected: (OptionsPopupOption) -> Unit
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as TemplateOptionsViewHolder).also {
            bindOption(it, options.get(position))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        @LayoutRes val res = R.layout.template_bottom_option_item
        return TemplateOptionsViewHolder(LayoutInflater.from(parent.context).inflate(res, parent, false))
    }

    override fun getItemCount(): Int = options.count()

    /**
     * Exposes the owning adapter through the inner class's outer reference.
     */
    inner class TemplateOptionsViewHolder(val containerView: View) : RecyclerView.ViewHolder(containerView) {
        val adapter: TemplateOptionsBottomSheetAdapter
            get() = this@TemplateOptionsBottomSheetAdapter
    }

    /**
     * Icons keyed by option id; for example "rename" maps to vd_ic_rename, while an id not listed,
     * such as "share", falls back to vd_ic_note_info.
     */
    private val iconsByOptionId = mapOf(
        "apply" to R.drawable.vd_ic_apply,
        "rename" to R.drawable.vd_ic_rename,
        "delete" to R.drawable.vd_ic_trash
    )

    private fun bindOption(viewHolder: TemplateOptionsViewHolder, value: OptionsPopupOption) {
        val optionId = value.id
        // The listener is set on every bind, so a recycled row takes the option now at its
        // position.
        viewHolder.itemView.setOnClickListener(OptionClickListener(viewHolder, value))
        val compoundTextView = viewHolder.containerView.findViewById<TextView>(R.id.option_item_text)!!
        compoundTextView.setText(value.label)
        val iconResId = iconsByOptionId[optionId] ?: R.drawable.vd_ic_note_info
        val drawable = AppCompatResources.getDrawable(viewHolder.itemView.context, iconResId)
            ?.apply {
                val context = viewHolder.itemView.context
                // The tint comes from the theme: the iconsPrimary attribute resolves to a color
                // resource, which is then read as a color.
                setTint(
                    ContextCompat.getColor(
                        context,
                        context.resolveResourceId(R.attr.iconsPrimary)
                    )
                )
            }
        // The icon goes on the left; if the drawable lookup returned null, the row shows no icon.
        viewHolder.containerView.findViewById<TextView>(R.id.option_item_text)!!
            .setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
    }
}
