/*
 * Callback for a click on a list item, given the item's view and position.
 */
package app.album.listener;

import android.view.View;

public interface ItemClickListener {

    void onItemClick(View itemView, int itemPosition);
}
