package com.obnevio.discoveryinxiang

import android.content.Context
import android.content.Intent

/**
 * The published notes of one topic, named by its tag or, from a deep link, by its guid.
 */
class EverhubTopicListActivity : EverHubNoteAggregationActivity() {

    companion object {
        /** The notes of the topic with this tag name. */
        @JvmStatic
        fun start(context: Context, tagName: String?) {
            context.startActivity(createIntent(context, "tagName", tagName, tagName?.let { "#$it" }))
        }

        @JvmStatic
        fun openTopic(context: Context, tagName: String?) = start(context, tagName)

        /** The notes of the topic with this guid. */
        @JvmStatic
        fun createIntent(context: Context, guid: String?): Intent = createIntent(context, "tagGuid", guid, null)

        private fun createIntent(context: Context, paramName: String, paramValue: String?, title: String?): Intent =
            Intent(context, EverhubTopicListActivity::class.java)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_PATH, "tag/blog-note")
                .putExtra(EXTRA_PARAM_NAME, paramName)
                .putExtra(EXTRA_PARAM_VALUE, paramValue)
                .putExtra(EXTRA_TRACK_ACTION, "shitang_tag")
    }
}
