package com.evernote.context;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evernote.account.Note;
import com.evernote.account.RelatedContent;

/**
 * One card of the note's context panel (layout context_card): a related note, or related content
 * from another source, shown by its title or source; it keeps the item that it stands for.
 */
public class ContextCard extends FrameLayout {

    private ContextItemWrapper contextItemWrapper;

    public ContextCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindRelatedContent(Context context, RelatedContent content) {
        showText(context, content.getSourceId());
    }

    public void bindNote(Context context, Note note, boolean linked, boolean business) {
        showText(context, note.getTitle());
    }

    public void setContextItemWrapper(ContextItemWrapper contextItemWrapper) {
        this.contextItemWrapper = contextItemWrapper;
    }

    // the text goes into the layout's content column
    private void showText(Context context, String text) {
        ViewGroup content = (ViewGroup) getChildAt(0);
        TextView view = new TextView(context);
        view.setText(text);
        content.removeAllViews();
        content.addView(view);
    }
}
