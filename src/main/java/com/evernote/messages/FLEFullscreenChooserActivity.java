package com.evernote.messages;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.evernote.help.TutorialManager;
import com.evernote.util.AppLocator;
import com.obnevio.voicenote.R;

/**
 * The first launch's full-screen welcome (the tutorial step WELCOME_FLE_GREEN_OVERLAY): the new
 * user picks the first note to make, a text note or a camera note, and that note's tutorial
 * starts; "not now" just closes it.
 */
public class FLEFullscreenChooserActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fle_fullscreen_chooser_activity);
        findViewById(R.id.fle_choose_text_note).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose(TutorialManager.TutorialId.ShowNewTextNote);
            }
        });
        findViewById(R.id.fle_choose_camera_note).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose(TutorialManager.TutorialId.ShowNewCameraNote);
            }
        });
        findViewById(R.id.fle_choose_not_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    void choose(TutorialManager.TutorialId tutorialId) {
        TutorialManager.INSTANCE.startTutorial(AppLocator.accountManager().getAccount(), tutorialId);
        finish();
    }
}
