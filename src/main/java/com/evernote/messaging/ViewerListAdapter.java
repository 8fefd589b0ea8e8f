/*
 * Adapter that shows a list of Avatar entries as rows containing a photo and a name, with a
 * business badge on business avatars. Rows are inflated once and then reused through a
 * ViewerHolder stored as the row's tag.
 */
package com.evernote.messaging;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evernote.ui.avatar.Avatar;
import com.evernote.ui.avatar.AvatarImageView;
import com.obnevio.voicenote.R;

import java.util.List;

public class ViewerListAdapter extends BaseAdapter {

  List<Avatar> items;
  private final Context context;

  public ViewerListAdapter(Context context, List<Avatar> items) {
    this.context = context;
    this.items = items;
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public Object getItem(int position) {
    return items.get(position);
  }

  @Override
  public long getItemId(int position) {
    // Every row reports id 0, so item ids cannot be used to tell rows apart.
    return 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewerHolder holder;

    // Only a newly inflated row needs its child views looked up. A recycled row carries its holder
    // in its tag.
    if (convertView == null) {
      convertView = LayoutInflater.from(context).inflate(R.layout.viewer_list_item, parent, false);
      holder = new ViewerHolder();
      holder.avatarView = convertView.findViewById(R.id.viewer_photo);
      holder.nameView = convertView.findViewById(R.id.viewer_name);
      convertView.setTag(holder);
    } else {
      holder = (ViewerHolder) convertView.getTag();
    }

    Avatar avatar = items.get(position);
    holder.avatarView.setPhotoUrl(avatar.photoUrl);
    holder.nameView.setText(avatar.name);
    // The badge is set explicitly in both branches because a recycled row keeps the badge state of
    // the avatar it showed before.
    if (avatar.business) {
      holder.avatarView.showBusinessBadge();
    } else {
      holder.avatarView.hideBusinessBadge();
    }

    return convertView;
  }

  private static class ViewerHolder {
    AvatarImageView avatarView;
    TextView nameView;
  }
}
