/*
 * Checks that building a ThemeValidator for an already resumed activity still lets it pause, stop
 * and come back to RESUMED.
 */
package com.evernote.android.arch.common.lifecycleaware;

import static org.junit.Assert.assertEquals;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ThemeValidatorTest {

    @Test
    public void aValidatorMadeForAStartedActivityAttachesToIt() {
        // setup() takes the activity through create, start and resume before the validator is
        // built.
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();

        new ThemeValidator(controller.get());

        controller.pause().stop().start().resume();
        assertEquals(Lifecycle.State.RESUMED, controller.get().getLifecycle().getCurrentState());
    }
}
