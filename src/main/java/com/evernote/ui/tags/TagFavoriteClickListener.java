package com.evernote.ui.tags;

import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;

import com.evernote.android.room.types.NoteType;
import com.evernote.util.AppLocator;
import com.obnevio.voicenote.R;

import java.util.Map;

/**
 * Toggles the tag's shortcut and tints the icon: transparent once removed, green once added.
 */
class TagFavoriteClickListener implements View.OnClickListener {
  final TagsListAdapter adapter;
  final ImageView imageView;
  final TagsListAdapter.TagItemInfo item;
  TagFavoriteClickListener(TagsListAdapter adapter, TagsListAdapter.TagItemInfo item, ImageView imageView) {
    this.adapter = adapter;
    this.item = item;
    this.imageView = imageView;
  }

  @Override
  public void onClick(View v) {
    // Shortcut keys have the form "<note type value>_<guid>".
    String itemId = NoteType.TAG.getValue() + "_" + item.getGuid();
    Map<String, Boolean> starredElementMap = AppLocator.accountManager().getAccount().getShortcutManager().getShortcutMap();

    imageView.setImageResource(R.drawable.redesign_vd_action_shortcut);

    int filtColor;
    // The check uses the map as it is before the toggle, so an existing key means remove.
    if (starredElementMap.containsKey(itemId)) {
      adapter.tagsFragment.removeShortcut(item);
      filtColor = adapter.activity.getResources().getColor(R.color.transparent);
    } else {
      adapter.tagsFragment.addShortcut(item);
      filtColor = adapter.activity.getResources().getColor(R.color.redesign_color_green);
    }
    imageView.setColorFilter(filtColor, PorterDuff.Mode.SRC_ATOP);
  }
}
