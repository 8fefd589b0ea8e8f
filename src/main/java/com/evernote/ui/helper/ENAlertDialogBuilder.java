/*
 * Alert dialog builder that restyles each dialog it creates once that dialog is shown: the title
 * gets the regular typeface from FontFace, the standard buttons get the app's button colour and
 * the message gets a grey text colour. create() installs a show listener that runs the styling
 * first and then calls any listener held in onShowListener.
 */
package com.evernote.ui.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.evernote.Evernote;
import com.evernote.font.FontFace;
import com.obnevio.voicenote.R;

public class ENAlertDialogBuilder extends AlertDialog.Builder {
    /**
     * Called after the styling when the dialog shows; setting a show listener directly on the
     * created dialog would replace the styling listener instead.
     */
    DialogInterface.OnShowListener onShowListener;

    /**
     * The platform's positive, negative and neutral button ids; a button the dialog lacks is
     * skipped by the instanceof check.
     */
    @IdRes
    static int[] buttonIds = new int[]{
            android.R.id.button1,
            android.R.id.button2,
            android.R.id.button3,
    };

    public ENAlertDialogBuilder(Context context) {
        super(context);
    }

    protected void styleDialog(AlertDialog dialog) {

        Resources r = dialog.getContext().getResources();
        // getIdentifier returns 0 when the platform has no alertTitle id, and the title is then
        // left unstyled.
        int alertTitleId = r.getIdentifier("android:id/alertTitle", null, null);
        if (alertTitleId != 0) {

            View titleView = dialog.findViewById(alertTitleId);
            if (titleView instanceof TextView) {
                Typeface robotoRegular = FontFace.ROBOTO_REGULAR.getTypeface(Evernote.getAppContext());
                ((TextView) titleView).setTypeface(robotoRegular);
            }
        }

        int buttonColor = r.getColor(R.color.new_evernote_green);
        for (int buttonId : buttonIds) {
            View view = dialog.findViewById(buttonId);
            if (view instanceof Button) {
                ((Button) view).setTextColor(buttonColor);
            }
        }

        int textColor = r.getColor(R.color.en_text_grey);
        View view_m = dialog.findViewById(android.R.id.message);
        if (view_m instanceof TextView) {
            ((TextView) view_m).setTextColor(textColor);
        }

    }

    /**
     * Overridden only to return this subtype so chained calls keep the builder type; the
     * CharSequence overloads still return the base type.
     */
    @Override
    public ENAlertDialogBuilder setTitle(int titleId) {
        super.setTitle(titleId);
        return this;
    }

    @Override
    public ENAlertDialogBuilder setMessage(int messageId) {
        super.setMessage(messageId);
        return this;
    }

    @Override
    @NonNull
    public AlertDialog create() {
        final AlertDialog dialog = super.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                styleDialog(dialog);
                if (onShowListener != null) {
                    onShowListener.onShow(dialogInterface);
                }

            }
        });

        return dialog;
    }
}
