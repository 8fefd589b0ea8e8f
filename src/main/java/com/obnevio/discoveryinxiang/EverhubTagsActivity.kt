package com.obnevio.discoveryinxiang

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.evernote.ui.EvernoteActivity
import com.obnevio.discoveryinxiang.model.PopTagList
import com.obnevio.voicenote.R

/**
 * The popular topics of the discovery hub; each opens the notes of its topic.
 */
class EverhubTagsActivity : EvernoteActivity(), HotTagManager.HotTagCallback {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_everhub_tags)
        findViewById<View>(R.id.tags_close)!!.setOnClickListener { finish() }
        // The manager keeps the tags of its first fetch; without them it fetches and calls back.
        HotTagManager.getInstance().getHotTags(this)?.let { onSuccess(it) }
    }

    override fun isPinLockable(): Boolean = true

    override fun onFailure() {
        runOnUiThread { findViewById<View>(R.id.tags_error)!!.visibility = View.VISIBLE }
    }

    override fun onSuccess(hotTags: PopTagList?) {
        runOnUiThread {
            val list = findViewById<LinearLayout>(R.id.tags_list)!!
            list.removeAllViews()
            findViewById<View>(R.id.tags_error)!!.visibility = if (hotTags?.tags == null) View.VISIBLE else View.GONE
            hotTags?.tags?.forEach { tag ->
                val row = layoutInflater.inflate(R.layout.item_everhub_tag, list, false)
                row.findViewById<TextView>(R.id.tag_name)!!.text = tag.name
                // The row and its "more" both open the topic; "more" is the one tracked.
                row.setOnClickListener { EverhubTopicListActivity.start(this, tag.name) }
                row.findViewById<View>(R.id.tag_more)!!.setOnClickListener(TagMoreClickListener(this, tag))
                list.addView(row)
            }
        }
    }

}
