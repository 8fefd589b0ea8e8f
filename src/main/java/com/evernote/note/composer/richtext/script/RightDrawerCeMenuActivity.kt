package com.evernote.note.composer.richtext.script

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.obnevio.voicenote.R

/**
 * The note editor's overflow menu as a drawer at the right edge: one row a visible menu item of the
 * note screen (CeNoteFragment.getMenuItemStates, extra "item_states"). A tap on an enabled row
 * returns its item id (extra "item_id") and closes the drawer.
 */
open class RightDrawerCeMenuActivity : AppCompatActivity() {

    /** One item of the note screen's menu, as the drawer shows it. */
    class MenuItemState private constructor(
        val id: Int,
        var title: String?,
        var enabled: Boolean,
        var visible: Boolean
    ) : Parcelable {

        constructor(item: MenuItem) : this(item.itemId, item.title?.toString(), item.isEnabled, item.isVisible)

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(id)
            dest.writeString(title)
            dest.writeInt(if (enabled) 1 else 0)
            dest.writeInt(if (visible) 1 else 0)
        }

        override fun describeContents(): Int = 0

        override fun toString(): String = title ?: ""

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<MenuItemState> {
                override fun createFromParcel(source: Parcel) =
                    MenuItemState(source.readInt(), source.readString(), source.readInt() == 1, source.readInt() == 1)

                override fun newArray(size: Int): Array<MenuItemState?> = arrayOfNulls(size)
            }
        }
    }

    private var items: List<MenuItemState> = emptyList()
    private lateinit var adapter: ArrayAdapter<MenuItemState>

    /** Part of the screen's width that the drawer takes. */
    protected open val widthFraction: Float = 0.8f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.right_drawer_ce_menu)
        window.setLayout((resources.displayMetrics.widthPixels * widthFraction).toInt(), ViewGroup.LayoutParams.MATCH_PARENT)
        window.setGravity(Gravity.END)

        adapter = object : ArrayAdapter<MenuItemState>(this, android.R.layout.simple_list_item_1, ArrayList()) {
            override fun isEnabled(position: Int): Boolean = getItem(position)?.enabled == true

            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val row = super.getView(position, convertView, parent)
                row.isEnabled = isEnabled(position)
                (row as? TextView)?.alpha = if (row.isEnabled) 1f else 0.4f
                return row
            }
        }
        val list = findViewById<ListView>(R.id.ce_menu_list)!!
        list.adapter = adapter
        list.setOnItemClickListener { _, _, position, _ ->
            val item = adapter.getItem(position) ?: return@setOnItemClickListener
            setResult(Activity.RESULT_OK, Intent().putExtra("item_id", item.id))
            finish()
        }
        setMenuItems(intent.getParcelableArrayListExtra("item_states") ?: ArrayList())
    }

    /** Replaces the rows by the note screen's menu as it stands now. */
    fun setMenuItems(states: List<MenuItemState>) {
        items = states
        refreshMenu()
    }

    /** Shows the rows again, e.g. once the note screen changed their states. */
    fun refreshMenu() {
        if (!::adapter.isInitialized) {
            return
        }
        adapter.clear()
        adapter.addAll(items.filter { it.visible })
        adapter.notifyDataSetChanged()
    }
}
