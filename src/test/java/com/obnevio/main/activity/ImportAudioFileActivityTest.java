package com.obnevio.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.util.AppLocator;
import com.obnevio.voicenote.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The import-audio screen, opened as the home header opens it: "from a local file" starts an attachment note. */
@RunWith(RobolectricTestRunner.class)
public class ImportAudioFileActivityTest {

    @Before
    public void freshComponent() {
        AppLocator.resetComponent();
    }

    @Test
    public void localFileStartsAnAttachmentNoteMarkedAsImport() {
        AccountInfoPreferenceFragmentTest.signIn(4301);
        Intent start = new Intent().setClass(RuntimeEnvironment.getApplication(), ImportAudioFileActivity.class);
        ImportAudioFileActivity activity = Robolectric.buildActivity(ImportAudioFileActivity.class, start).setup().get();

        activity.findViewById(R.id.btn_import_from_localfile).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewNoteActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(7, next.getIntExtra("NOTE_TYPE", -1));
        assertTrue(next.getBooleanExtra("extra_from_import_audio", false));

        activity.findViewById(R.id.promotion_image_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
