/*
 * Defines a row delegate that shows an account avatar and a name in a list row. The layout
 * resource it inflates is also its view type. createViewHolder looks up the avatar and name views
 * once and records that type in the holder. isReusable accepts only a recycled view whose holder
 * has the same type. bindViewHolder then pushes an AccountItemData's account and text into
 * whichever of those views the layout contains.
 */
package com.evernote.widget;

import android.view.View;
import android.widget.TextView;

import com.evernote.client.AbstractAccount;
import com.evernote.ui.adapter.RowAdapter;
import com.evernote.ui.avatar.AvatarImageView;
import com.obnevio.voicenote.R;

public class AvatarItemDelegate extends RowAdapter {

  public static class AvatarViewHolder {
    public AvatarImageView avatarView;
    public TextView nameView;
    public int viewType;
  }

  public static class AccountItemData {
    public String text;
    public String subtitle;
    public AbstractAccount account;
  }

  int viewType;

  /**
   * viewType is both the layout returned by getLayoutId and the key that isReusable matches, so
   * one delegate instance serves exactly one layout.
   */
  public AvatarItemDelegate(int viewType) {
    this.viewType = viewType;
  }

  @Override
  protected int getLayoutId() {
    return viewType;
  }

  @Override
  protected Object createViewHolder(View view) {
    AvatarViewHolder holder = new AvatarViewHolder();
    holder.avatarView = (AvatarImageView) view.findViewById(R.id.avatar);
    holder.nameView = (TextView) view.findViewById(R.id.name);
    holder.viewType = viewType;
    return holder;
  }

  @Override
  public boolean isReusable(View view) {
    // A recycled view qualifies only when its tag is an AvatarViewHolder built for the same
    // layout, so a view with no tag or from another layout fails.
    return view != null && view.getTag() instanceof AvatarViewHolder && ((AvatarViewHolder) view.getTag()).viewType == viewType;
  }

  @Override
  protected void bindViewHolder(Object holder, Object itemData) {
    AvatarViewHolder viewHolder = ((AvatarViewHolder) holder);
    AccountItemData data = (AccountItemData) itemData;

    // findViewById gives null when the layout lacks that id, so each view is filled only when
    // present.
    if (viewHolder.avatarView != null) {
      viewHolder.avatarView.setAccount(data.account);
    }

    if (viewHolder.nameView != null) {
      viewHolder.nameView.setText(data.text);
    }
  }
}
