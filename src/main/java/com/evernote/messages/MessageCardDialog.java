/*
 * Builds a dialog from a fixed layout holding a title, a message, an optional custom view and two
 * buttons, with every view created lazily. The layout is inflated on the first findViewById call,
 * which can come from setTitle, a button setter or onCreate, so these setters may run before the
 * dialog is shown. Lookups search the custom view before the inflated layout. setCustomView may be
 * called before or after inflation, and onCreate then attaches the custom view if it has no parent
 * yet and shows either it or the plain message, never both.
 */
package com.evernote.messages;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnevio.voicenote.R;

/**
 * Keeps the inflated views in fields after the first lookup; the activity supplies the inflater
 * and the string resources.
 */
public class MessageCardDialog extends Dialog {

    private int layoutResId = R.layout.white_dialog;

    private Activity activity;
    private ViewGroup contentView;

    private TextView titleView;
    private TextView messageView;
    private ViewGroup customContentContainer;
    private TextView positiveButton;
    private TextView negativeButton;

    private View customView;

    public MessageCardDialog(Activity activity) {
        super(activity, R.style.MessageCardDialog);
        this.activity = activity;
    }

    /**
     * contentView is assigned before the lookups, so the nested findViewById calls search it
     * instead of inflating a second time; the view is inflated with no parent and attached later
     * by setContentView in onCreate.
     */
    private ViewGroup inflateContent() {
        LayoutInflater inflater = activity.getLayoutInflater();
        contentView = (ViewGroup) inflater.inflate(layoutResId, null, false);
        titleView = (TextView) findViewById(R.id.title);
        messageView = (TextView) findViewById(R.id.message);
        customContentContainer = (ViewGroup) findViewById(R.id.custom_content_container);
        positiveButton = (TextView) findViewById(R.id.positive_button);
        negativeButton = (TextView) findViewById(R.id.negative_button);
        return contentView;
    }

    public void setCustomView(View customView) {
        this.customView = customView;
        // Before inflation only the field is kept and onCreate attaches the view later; after
        // inflation it replaces whatever the container held and hides the plain message.
        if (contentView != null) {
            customContentContainer.removeAllViews();
            customContentContainer.addView(customView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            messageView.setVisibility(View.GONE);
            customContentContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(activity.getString(titleId));
    }

    @Override
    public void setTitle(CharSequence title) {
        // Goes through findViewById, so calling this before the dialog is shown inflates the
        // layout first.
        TextView titleTextView = (TextView) findViewById(R.id.title);
        titleTextView.setText(title);
    }

    public TextView setPositiveButton(int buttonTxtId, View.OnClickListener listener) {
        String buttonTxt = activity.getString(buttonTxtId);
        TextView buttonView = (TextView) findViewById(R.id.positive_button);
        buttonView.setText(buttonTxt);
        buttonView.setOnClickListener(listener);
        // A button becomes visible only once its setter runs; the returned view lets callers
        // restyle it.
        buttonView.setVisibility(View.VISIBLE);
        return buttonView;
    }

    public TextView setNegativeButton(int buttonTxtId, View.OnClickListener listener) {
        String buttonTxt = activity.getString(buttonTxtId);
        TextView buttonView = (TextView) findViewById(R.id.negative_button);
        buttonView.setText(buttonTxt);
        buttonView.setOnClickListener(listener);
        buttonView.setVisibility(View.VISIBLE);
        return buttonView;
    }

    @Override
    public View findViewById(int id) {
        if (contentView == null) {
            inflateContent();
        }
        // Lookup order is the root itself, then the custom view, then the rest of the layout, so
        // an id found in both the custom view and the layout resolves to the custom view's copy.
        if (contentView.getId() == id) {
            return contentView;
        }
        if (customView != null) {
            View view = customView.findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return contentView.findViewById(id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (contentView == null) {
            inflateContent();
        }

        setContentView(contentView);
        if (customView != null) {
            // A custom view added by setCustomView after inflation already has the container as
            // its parent, so it is not added a second time.
            if (customView.getParent() == null && contentView != null) {
                customContentContainer.removeAllViews();
                customContentContainer.addView(customView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            messageView.setVisibility(View.GONE);
            customContentContainer.setVisibility(View.VISIBLE);
        } else {
            messageView.setVisibility(View.VISIBLE);
            customContentContainer.setVisibility(View.GONE);
        }
    }
}
