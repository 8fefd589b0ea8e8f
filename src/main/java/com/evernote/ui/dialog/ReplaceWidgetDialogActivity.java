/*
 * Shows a dialog telling the user to replace a widget, with a message, the widget app's icon and
 * one OK button that closes the activity. The layout, title and button are assigned before
 * buildLayout(); the message and icon views are filled in only after it.
 */
package com.evernote.ui.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evernote.util.WidgetUtils;
import com.obnevio.voicenote.R;

public class ReplaceWidgetDialogActivity extends CustomDialogActivity {

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        this.layoutId = R.layout.refer_to_widget_app_dialog_layout;
        this.title = getString(R.string.replace_widget_dialog_title);

        this.positiveButtonText = getString(R.string.ok);
        this.positiveButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View x) {
                ReplaceWidgetDialogActivity.this.finish();
            }
        };

        this.buildLayout();
        ((TextView) findViewById(R.id.message)).setText(R.string.replace_widget_dialog_message);
        ((ImageView) findViewById(R.id.widget_icon)).setImageDrawable(WidgetUtils.getWidgetAppIcon(this));
    }
}
