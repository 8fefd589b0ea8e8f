/*
 * Shows a themed dialog offering three ways to handle a note that needs repair: revert to the last
 * version, revert to plain text, or decide later. One shared click listener calls the matching
 * RepairListener callback, if one is set, and then dismisses the dialog. Cancelling is reported as
 * the later choice. The listener field is read only when a click happens, so setListener works
 * before or after show.
 */
package com.evernote.enml.validator;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.obnevio.voicenote.R;

/**
 * ENML Repair Dialog
 */
public class EnmlRepairDialog extends Dialog {
    
    /**
     * Click Events
     */
    protected View.OnClickListener clickListener = new View.OnClickListener() {
        
        // Dispatches on the clicked view's id; a view with any other id does nothing and leaves
        // the dialog open.
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.revert_to_last) {
                if (listener != null) {
                    listener.onRevertToLast();
                }
                EnmlRepairDialog.this.dismiss();
            } else if (v.getId() == R.id.rever_to_plain_text) {
                if (listener != null) {
                    listener.onRevertToPlainText();
                }
                EnmlRepairDialog.this.dismiss();
            } else if (v.getId() == R.id.later) {
                if (listener != null) {
                    listener.onLater();
                }
                EnmlRepairDialog.this.dismiss();
            }
        }
    };
    
    /**
     * Repair Listener
     */
    protected RepairListener listener;
    
    /**
     * Constructor
     */
    public EnmlRepairDialog(Context context) {
        super(context, R.style.Theme_Dialog_Alert);
        
        // The layout is set before the lookups below so they can find the buttons; each lookup is
        // null-checked, so a layout lacking one of them still loads.
        setContentView(R.layout.enmlrepair_dialog);
        
        View revertToLast = findViewById(R.id.revert_to_last);
        if (revertToLast != null) {
            // clickListener is already assigned here, because field initializers run right after
            // the super call and before the rest of the constructor body.
            revertToLast.setOnClickListener(clickListener);
        }
        
        View revertToPlainText = findViewById(R.id.rever_to_plain_text);
        if (revertToPlainText != null) {
            revertToPlainText.setOnClickListener(clickListener);
        }
        
        View later = findViewById(R.id.later);
        if (later != null) {
            later.setOnClickListener(clickListener);
        }        

        // Cancelling, such as with the back key, reports onLater, just as the later button does.
        setOnCancelListener(new OnCancelListener() {
            
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onLater();
                }
                EnmlRepairDialog.this.dismiss();
            }
        });
    }
    
    /**
     * Uses GONE so neither the button nor its border keeps its space in the layout; a view not
     * found in the layout is skipped.
     */
    public void hideRevertToLast() {
        View revertToLast = findViewById(R.id.revert_to_last);
        if (revertToLast != null) {
            revertToLast.setVisibility(View.GONE);
        }
        
        View revertToLastBorder = findViewById(R.id.revert_to_last_border);
        if (revertToLastBorder != null) {
            revertToLastBorder.setVisibility(View.GONE);
        }        
    }
    
    public interface RepairListener {
        
        void onRevertToLast();
        
        void onRevertToPlainText();
        
        void onLater();
    }
    
    public void setListener(RepairListener listener) {
        this.listener = listener;
    }
}
