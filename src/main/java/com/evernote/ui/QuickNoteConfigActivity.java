package com.evernote.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.evernote.Prefs;
import com.evernote.ui.skittles.QuickNoteSkittle;
import com.evernote.ui.skittles.SkittleConfig;
import com.obnevio.voicenote.R;

import java.util.ArrayList;
import java.util.List;

import app.core.QuickNoteLauncher;

/**
 * Chooses the note types that the create-note bar offers: one box per type the account may use,
 * the ones shown now ticked. Saving keeps at most as many as the bar holds, in this order; the
 * bar reads them back through {@link QuickNoteLauncher#getButtons()}.
 */
public class QuickNoteConfigActivity extends Activity {

    private final List<CheckBox> boxes = new ArrayList<>();
    private QuickNoteSkittle[] values;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quick_note_config);
        ViewGroup list = findViewById(R.id.skittle_list);
        List<QuickNoteSkittle> shown = QuickNoteLauncher.INSTANCE.getButtons();
        values = QuickNoteSkittle.Companion.enabledValues();
        for (QuickNoteSkittle skittle : values) {
            CheckBox box = new CheckBox(this);
            box.setText(skittle.getText());
            box.setChecked(shown.contains(skittle));
            list.addView(box);
            boxes.add(box);
        }
        findViewById(R.id.save).setOnClickListener(new QuickNoteConfigClickListener(this));
    }

    /** Stores the ticked types, at most as many as the create-note bar holds. */
    void saveConfiguration() {
        List<QuickNoteSkittle> chosen = new ArrayList<>();
        for (int i = 0; i < values.length && chosen.size() < SkittleConfig.getMaxButtonSize(); i++) {
            if (boxes.get(i).isChecked()) {
                chosen.add(values[i]);
            }
        }
        Prefs.writeStringList("QUICK_NOTE_BUTTON_CONFIGURATION_V3", QuickNoteSkittle.Companion.toStringArrayList(chosen));
    }
}
