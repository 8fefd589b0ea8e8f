/*
 * Drives OcrManager.startOcr from a bare activity. It checks that with no camera, or with the
 * multishot camera pref off, startOcr launches AlbumActivity for a result with request code 404.
 * The first test also opens that album and taps Done. It then checks that the album finishes with
 * RESULT_OK and an empty checked-images list.
 */
package com.obnevio.album.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.evernote.Prefs;
import com.evernote.android.permission.Permission;
import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.util.AppLocator;
import com.obnevio.voicenote.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.ocr.OcrManager;

/** The OCR button on a device without a camera opens the album picker, whose Done hands back the checked images. */
@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {

    @Before
    public void freshComponent() {
        AppLocator.resetComponent();
    }

    @Test
    public void ocrWithoutCameraOpensTheAlbumAndDoneReturnsTheChoice() {
        AccountInfoPreferenceFragmentTest.signIn(4816);
        // A plain Activity is the caller, and its shadow records the album launch.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        OcrManager.getInstance().startOcr(home, "", "");

        // getNextStartedActivityForResult returns both the intent and the request code, so 404 can
        // be checked alongside the target class.
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(AlbumActivity.class.getName(), started.intent.getComponent().getClassName());
        assertTrue(started.intent.getBooleanExtra("EXTRA_FROM_OCR", false));
        assertEquals(404, started.requestCode);

        // Building AlbumActivity from the recorded intent keeps the EXTRA_FROM_OCR flag it was
        // started with.
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, started.intent).setup().get();
        album.findViewById(R.id.album_done).performClick();
        assertTrue(album.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
        // No image was checked before Done, so the returned list exists but is empty.
        assertTrue(shadowOf(album).getResultIntent().getParcelableArrayListExtra("EXTRA_CHECKED_IMAGES").isEmpty());
    }

    @Test
    public void ocrWithTheMultishotCameraOffOpensTheAlbumOnceCameraAndStorageAreGranted() {
        AccountInfoPreferenceFragmentTest.signIn(4817);
        // The camera feature and the camera and storage permissions are all granted first, so the
        // false multishot pref is the only thing left to send OCR to the album.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Permission.CAMERA.getManifestPermissions());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Permission.STORAGE.getManifestPermissions());
        // commit writes synchronously, so startOcr reads the false value.
        Prefs.getAppPrefs(RuntimeEnvironment.getApplication()).edit().putBoolean("ENABLE_MULTISHOT_CAMERA", false).commit();
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        OcrManager.getInstance().startOcr(home, "", "");

        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(AlbumActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(404, started.requestCode);
    }
}
