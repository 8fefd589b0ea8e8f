/*
 * A popup that switches a text node between the bubble and paragraph styles. A click sets the
 * style directly on the text node, then updateSelection marks the matching button as selected and
 * copies the style into the view state as its current text style.
 */
package com.evernote.skitchkit.views.contextualpopup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import com.evernote.skitchkit.models.SkitchDomText;
import com.obnevio.voicenote.R;

@SuppressLint({"ViewConstructor"})
public class ContextualTextPopup extends AbstractContextualNodePopup implements View.OnClickListener {
    private View cartoonButton;
    private View plainButton;
    private SkitchDomText text;

    public ContextualTextPopup(Context c, SkitchDomText text) {
        super(c, R.layout.skchk_contextual_text_window);
        this.text = text;
        updateSelection();
    }

    private void updateSelection() {
        if (this.text == null) {
            return;
        }
        SkitchDomText.TextStyle style = this.text.getTextStyle();
        // The buttons stay null until bindViews assigns them, and selection is skipped until then.
        if (this.cartoonButton != null && this.plainButton != null) {
            this.cartoonButton.setSelected(style == SkitchDomText.TextStyle.BUBBLE_TEXT);
            this.plainButton.setSelected(style == SkitchDomText.TextStyle.PARAGRAPH_TEXT);
            // ContextualPopupView hands the view state to the popup only after the builder returns
            // it, so this branch may be skipped on the call from the constructor.
            if (getViewState() != null) {
                getViewState().setCurrentTextStyle(style);
            }
        }
    }

    @Override // com.evernote.skitchkit.views.contextualpopup.AbstractContextualNodePopup
    public void styleContainer() {
        View container = findViewById(R.id.container);
        container.setBackgroundResource(R.drawable.skchk_text_style_callout_caret_up_middle);
    }

    @Override // com.evernote.skitchkit.views.contextualpopup.AbstractContextualNodePopup
    protected void bindViews() {
        this.cartoonButton = findViewById(R.id.cartoon);
        this.cartoonButton.setOnClickListener(this);
        this.plainButton = findViewById(R.id.plain);
        this.plainButton.setOnClickListener(this);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        // The style is changed on the model directly, and no operation is pushed to the undo stack
        // here.
        if (v == this.cartoonButton) {
            this.text.setTextStyle(SkitchDomText.TextStyle.BUBBLE_TEXT);
        } else if (v == this.plainButton) {
            this.text.setTextStyle(SkitchDomText.TextStyle.PARAGRAPH_TEXT);
        }
        updateSelection();
    }
}
