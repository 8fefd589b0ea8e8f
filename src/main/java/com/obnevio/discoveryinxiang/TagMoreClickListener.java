/*
 * Click handler for a tag's more entry: it opens the topic list for the tag's name and records a
 * click event that carries that name as tag_name.
 */
package com.obnevio.discoveryinxiang;

import android.view.View;

import com.evernote.client.analytics.EventTracker2;
import com.obnevio.discoveryinxiang.model.TagInfo;

import java.util.HashMap;

class TagMoreClickListener implements View.OnClickListener{

    final EverhubTagsActivity activity;
    final TagInfo tagInfo;

    TagMoreClickListener(EverhubTagsActivity activity, TagInfo tagInfo) {
        this.activity = activity;
        this.tagInfo = tagInfo;
    }

    @Override
    public void onClick(View v) {
        // tagInfo.name is used both for navigation and as the event parameter, so tagInfo must be
        // set at construction.
        EverhubTopicListActivity.start(v.getContext(), tagInfo.name);
        HashMap<String, String> params = new HashMap<>();
        params.put("tag_name", tagInfo.name);
        EventTracker2.trackEventWithParams("discover", "shitang_tag", "click_tagpage_more", null, params);
    }
}
