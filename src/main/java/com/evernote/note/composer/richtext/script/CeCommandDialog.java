package com.evernote.note.composer.richtext.script;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.obnevio.voicenote.R;

/**
 * Runs a script that the user types in the note's web editor (the editor's command console,
 * offered when the CE command feature is on).
 */
public class CeCommandDialog extends DialogFragment {

    private RichTextComposerCe composer;

    public void setComposer(RichTextComposerCe composer) {
        this.composer = composer;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText script = new EditText(requireContext());
        return new AlertDialog.Builder(requireContext())
                .setView(script)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    if (composer != null) {
                        composer.executeScript(script.getText().toString());
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
