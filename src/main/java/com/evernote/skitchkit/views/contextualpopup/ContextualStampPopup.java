/*
 * A popup with two toggle buttons for a stamp: one adds or removes its label, and the other adds
 * or removes its tail. Each click builds an operation on the stamp and applies it at once. When a
 * view state is attached, the operation is also pushed onto the undo stack, and updateButtons then
 * swaps each icon to match the stamp's new state. Adding a label and removing a tail go through
 * the operation producer passed in by the builder, while removing a label and adding a tail build
 * their operations directly.
 */
package com.evernote.skitchkit.views.contextualpopup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.evernote.skitchcore.operations.AddStampTailOperation;
import com.evernote.skitchcore.operations.OperationProducer;
import com.evernote.skitchcore.operations.StampLabelOperation;
import com.evernote.skitchcore.operations.StampOperation;
import com.evernote.skitchkit.models.SkitchDomStamp;
import com.obnevio.voicenote.R;

@SuppressLint({"ViewConstructor"})
public class ContextualStampPopup extends AbstractContextualNodePopup implements View.OnClickListener {
    private ImageView labelButton;
    private final OperationProducer operationProducer;
    private final SkitchDomStamp stamp;
    private final String stampName;
    private ImageView tailButton;

    // stampName is the renderer's default text for this stamp and is used as the label when one is
    // added.
    public ContextualStampPopup(Context context, SkitchDomStamp stamp, String stampName, OperationProducer producer) {
        super(context, R.layout.skchk_contextual_stamp_window);
        this.stamp = stamp;
        this.stampName = stampName;
        this.operationProducer = producer;
        updateButtons();
    }

    // Each icon shows the action a click will take; for example, a stamp that has a tail shows the
    // remove-tail image.
    private void updateButtons() {
        if (this.stamp.hasTail()) {
            this.tailButton.setImageResource(R.drawable.skchk_remove_tail);
        } else {
            this.tailButton.setImageResource(R.drawable.skchk_add_tail);
        }
        if (this.stamp.hasText()) {
            this.labelButton.setImageResource(R.drawable.skchk_remove_label);
        } else {
            this.labelButton.setImageResource(R.drawable.skchk_add_label);
        }
    }

    @Override // com.evernote.skitchkit.views.contextualpopup.AbstractContextualNodePopup
    public void styleContainer() {
        View container = findViewById(R.id.container);
        container.setBackgroundResource(R.drawable.skchk_text_style_callout_caret_up_middle);
    }

    @Override // com.evernote.skitchkit.views.contextualpopup.AbstractContextualNodePopup
    protected void bindViews() {
        this.tailButton = (ImageView) findViewById(R.id.add_tail);
        this.tailButton.setOnClickListener(this);
        this.labelButton = (ImageView) findViewById(R.id.add_text);
        this.labelButton.setOnClickListener(this);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        // An existing label is cleared with a StampLabelOperation given null text. Otherwise the
        // producer builds a StampOperation that sets stampName as the text and keeps the current
        // tail angle. With no producer, adding a label does nothing.
        if (v == this.labelButton) {
            if (this.stamp.hasText()) {
                StampLabelOperation labelOp = new StampLabelOperation(this.stamp, null);
                labelOp.apply();
                // Without a view state the change is still applied but cannot be undone.
                if (getViewState() != null) {
                    getViewState().addOperationToUndoStack(labelOp);
                }
            } else if (this.operationProducer != null) {
                StampOperation op = this.operationProducer.createStampOperation(this.stamp, this.stampName, this.stamp.getTailAngleInDegrees());
                op.apply();
                if (getViewState() != null) {
                    getViewState().addOperationToUndoStack(op);
                }
            }
        } else if (v == this.tailButton) {
            // Removing the tail uses a null angle and keeps the current text. Like the label
            // branch, this checks operationProducer for null.
            if (this.stamp.hasTail() && this.operationProducer != null) {
                StampOperation op = this.operationProducer.createStampOperation(this.stamp, this.stamp.getText(), null);
                op.apply();
                if (getViewState() != null) {
                    getViewState().addOperationToUndoStack(op);
                }
            } else if (!this.stamp.hasTail()) {
                AddStampTailOperation tailOp = new AddStampTailOperation(this.stamp);
                tailOp.apply();
                if (getViewState() != null) {
                    getViewState().addOperationToUndoStack(tailOp);
                }
            }
        }
        // Runs after every click, even one that changed nothing, so the icons track the stamp's
        // current state.
        updateButtons();
    }
}
