package com.evernote.util;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import com.evernote.ui.NoteListAdapter;
import com.evernote.ui.NoteListFragment;
import com.evernote.ui.helper.NoteListHelper;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.obnevio.voicenote.R;

/**
 * Helper class for the main note list and reminder drag behavior
 */
public class NoteListDragController extends DragSortController {

    private NoteListAdapter adapter;
    private DragSortListView listView;
    private NoteListFragment fragment;
    private int draggedPosition;
    private int sectionStartPosition;
    private int sectionEndPosition;

    public NoteListDragController(NoteListFragment fragment, 
            DragSortListView listView,
            NoteListAdapter adapter) {
        super(listView, 0, 2, 0, 0, 0);
        setRemoveEnabled(false);

        this.fragment = fragment;
        this.listView = listView;
        this.adapter = adapter;
    }

    @Override
    public View onCreateFloatView(int position) {
        // Stored in list coordinates (headers included) so it can be compared with the section
        // bounds below.
        draggedPosition = position + listView.getHeaderViewsCount();

        // Let the host set a range of draggable rows to restrict dragging. 
        int sectionIndex = adapter.getGroupIndex(position);
        NoteListHelper.NoteGroup section = adapter.getGroup(sectionIndex);
        sectionStartPosition = section.rawPosition + listView.getHeaderViewsCount();
        // One past the last item of the section, in list coordinates: a section at raw position 3
        // with 2 items and 1 header gives start 4 and end 6.
        sectionEndPosition = (section.rawPosition + section.itemCount) + listView.getHeaderViewsCount();

        // identify the dragged view. 
        View view = null; 
        if (adapter != null) {
            view = adapter.getView(position, null, listView);
        }
        if (view != null) {
            view.setBackgroundResource(R.color.reminder_bg_dragged);
        }
        fragment.startReminderActionMode();

        return view;
    }

    /**
     * Returns the touched list position if it lies in a draggable section, otherwise -1.
     */ 
    @Override
    public int startDragPosition(MotionEvent event) {
        // Find the position of the item being touched            
        int position = super.startDragPosition(event);
        // Check if this is inside moveable region
        int sectionIndex = adapter.getGroupIndex(position - listView.getHeaderViewsCount());
        // Draggability is decided per section, not per row.
        boolean draggablePosition = adapter.isDraggablePosition(sectionIndex); 
        if (draggablePosition) {
            return position;
        } else {
            // disallow move 
            return -1;
        }
    }

    /**
     * Manage the allowed floating view positioning during the drag so that you 
     * can prevent items from being moved out of their headers.  
     */ 
    @Override
    public void onDragFloatView(View float_view, Point float_pos, Point touch_pos) {
        super.onDragFloatView(float_view, float_pos, touch_pos);

        // If dragging upward, restrict dragged item stack top to the item bellow the start of the draggable section
        int firstVisiblePosition = listView.getFirstVisiblePosition();  
        // Only applies while the section start row is on screen; otherwise getChildAt would refer
        // to the wrong child.
        if (firstVisiblePosition <= sectionStartPosition) {
            View v = listView.getChildAt(sectionStartPosition - firstVisiblePosition);
            if (v != null) {
                int limit = v.getBottom();
                if (float_pos.y < limit) {
                    float_pos.y = limit;
                }
            }
        }
        
        // If dragging downward, keep the top of the dragged item stack above the mid point of the
        // item at the end of the draggable section
        if (sectionEndPosition >= firstVisiblePosition) {
            View v = listView.getChildAt(sectionEndPosition - firstVisiblePosition);
            if (v != null) {
                // Midpoint of the end row: a row from top 100 to bottom 160 gives a limit of 130.
                int limit = (v.getBottom() - v.getTop()) / 2;
                limit += v.getTop();
                // Special case when dragging to last position within section
                if (sectionEndPosition - draggedPosition == 0) {
                    limit = v.getTop();
                }
                if (float_pos.y > limit) {
                    float_pos.y = limit;
                }
            }
        }
    }

    @Override
    public void onDestroyFloatView(View view) {
    }
}
