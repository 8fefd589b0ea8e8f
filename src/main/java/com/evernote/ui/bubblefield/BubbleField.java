package com.evernote.ui.bubblefield;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A field that shows its items as a row of bubbles above a text input (the tag editor's tags and the
 * tag being typed). Tapping a bubble tells the action listener; the input takes the text, its
 * suggestions and the editor and key listeners.
 */
public class BubbleField<T> extends LinearLayout {

    /** An item that draws its own avatar into the view of its bubble. */
    public interface BubbleItem {
        void bindAvatar(View view);
    }

    /** Told when a bubble is tapped. */
    public interface ActionListener<T> {
        void onAction(T item, View view);
    }

    private final LinearLayout bubbleRow;

    private final AutoCompleteTextView input;

    private final List<T> items = new ArrayList<>();

    private ActionListener<T> actionListener;

    public BubbleField(Context context) {
        this(context, null);
    }

    public BubbleField(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        bubbleRow = new LinearLayout(context);
        bubbleRow.setOrientation(HORIZONTAL);
        scroll.addView(bubbleRow);
        addView(scroll, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        input = new AutoCompleteTextView(context);
        input.setSingleLine(true);
        addView(input, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** The items shown as bubbles (a copy is kept); call refreshBubbles to redraw. */
    public void setItems(List<T> newItems) {
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        refreshBubbles(false);
    }

    public List<T> getItems() {
        return new ArrayList<>(items);
    }

    /** Draws one bubble an item; scrollToEnd shows the last one. */
    public void refreshBubbles(boolean scrollToEnd) {
        bubbleRow.removeAllViews();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        for (final T item : items) {
            TextView bubble = new TextView(getContext());
            bubble.setText(String.valueOf(item));
            bubble.setPadding(2 * padding, padding, 2 * padding, padding);
            bubble.setBackgroundResource(android.R.drawable.btn_default_small);
            bubble.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onAction(item, v);
                    }
                }
            });
            bubbleRow.addView(bubble);
        }
        if (scrollToEnd && bubbleRow.getParent() instanceof HorizontalScrollView) {
            final HorizontalScrollView scroll = (HorizontalScrollView) bubbleRow.getParent();
            scroll.post(new Runnable() {
                @Override
                public void run() {
                    scroll.fullScroll(FOCUS_RIGHT);
                }
            });
        }
    }

    public void setActionListener(ActionListener<T> listener) {
        actionListener = listener;
    }

    /** The text input under the bubbles. */
    public AutoCompleteTextView getInputView() {
        return input;
    }

    public Editable getText() {
        return input.getText();
    }

    public void setText(CharSequence text) {
        input.setText(text);
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
        input.setOnEditorActionListener(listener);
    }

    @Override
    public void setOnKeyListener(OnKeyListener listener) {
        input.setOnKeyListener(listener);
    }

    public void addTextChangedListener(TextWatcher watcher) {
        input.addTextChangedListener(watcher);
    }

    /** The suggestions the input offers while typing. */
    public <A extends android.widget.ListAdapter & android.widget.Filterable> void setAdapter(A adapter) {
        input.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        input.setOnItemClickListener(listener);
    }
}
