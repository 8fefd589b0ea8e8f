/*
 * Defines a row delegate that shows a name and a business name. Its layout resource id doubles as
 * its view type. createViewHolder finds the name, business name and badge views once. isReusable
 * matches a recycled view by holder class and type. bindViewHolder copies a NameItemData's two
 * strings into whichever text views the layout has.
 */
package com.evernote.widget;

import android.view.View;
import android.widget.TextView;

import com.evernote.ui.adapter.RowAdapter;
import com.obnevio.voicenote.R;

public class NameItemDelegate extends RowAdapter {

  public static class NameViewHolder {
    public TextView nameView;
    public TextView businessNameView;
    public View businessBadge;
    public int viewType;
  }

  public static class NameItemData {
    public String name;
    public String businessName;
  }

  int viewType;

  /**
   * The viewType passed here is what getLayoutId inflates and what isReusable compares.
   */
  public NameItemDelegate(int viewType) {
    this.viewType = viewType;
  }

  @Override
  protected int getLayoutId() {
    return viewType;
  }

  @Override
  protected Object createViewHolder(View view) {
    NameViewHolder holder = new NameViewHolder();
    holder.nameView = (TextView) view.findViewById(R.id.name);
    holder.businessNameView = (TextView) view.findViewById(R.id.business_name);
    holder.businessBadge = view.findViewById(R.id.business_badge);
    return holder;
  }

  @Override
  public boolean isReusable(View view) {
    // Reuse requires a NameViewHolder tag whose viewType equals this delegate's viewType. Any
    // other tag, or none, fails.
    return view != null && view.getTag() instanceof NameViewHolder && ((NameViewHolder) view.getTag()).viewType == viewType;
  }

  @Override
  protected void bindViewHolder(Object holder, Object itemData) {
    NameViewHolder viewHolder = ((NameViewHolder) holder);
    NameItemData data = (NameItemData) itemData;

    // Each text view is set only when the layout has it, since findViewById returns null for a
    // missing id.
    if (viewHolder.nameView != null) {
      viewHolder.nameView.setText(data.name);
    }

    if (viewHolder.businessNameView != null) {
      viewHolder.businessNameView.setText(data.businessName);
    }
  }
}
