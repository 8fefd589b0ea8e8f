package com.obnevio.discoveryinxiang;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.evernote.client.AbstractAccount;
import com.evernote.client.AccountManager;
import com.evernote.util.AppLocator;
import com.obnevio.voicenote.R;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The note preview page: its image picker opens the crop screen. */
@RunWith(RobolectricTestRunner.class)
public class PreviewNoteWebActivityTest {

    @Test
    public void pageImagePickerOpensTheCropScreen() {
        // As on a device: only activities that the manifest declares can be started.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        AppLocator.resetComponent();
        AccountManager manager = AppLocator.accountManager();
        AbstractAccount account = manager.createAccount(4301);
        account.getSessionInfo().setUsername("user4301", true);
        account.getSessionInfo().setServiceUrl("https://app.example.com", true);
        manager.registerAccount(account, manager.buildAccountAuth(account));
        Intent open = PreviewNoteWebActivity.newIntent(RuntimeEnvironment.getApplication(), "note-guid-1");
        PreviewNoteWebActivity preview = Robolectric.buildActivity(PreviewNoteWebActivity.class, open).setup().get();

        WebView page = preview.findViewById(R.id.web_view);
        ((PreviewNoteWebActivity.JsBridge) shadowOf(page).getJavascriptInterface("discoveryHandlers")).showImagePicker();

        ShadowActivity.IntentForResult crop = shadowOf(preview).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, crop.requestCode);
    }
}
