/*
 * Round-trips a DraftResource through its JSON form. The first test also writes a Bundle holding
 * the resource to a Parcel and reads it back, checking that hash, uri and mime survive. The second
 * test checks that the hash bytes survive the JSON alone.
 */
package com.evernote.database.type;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import com.evernote.note.composer.draft.DraftResource;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A resource's trip through a parcel, as a screen's saved state takes it. */
@RunWith(RobolectricTestRunner.class)
public class ResourceTest {

  @Test
  public void resourceReadFromItsJsonSurvivesTheSavedState() throws Exception {
    // A real 16-byte MD5 digest is used as the hash, not hand-written bytes.
    byte[] md5 = MessageDigest.getInstance("MD5").digest("photo".getBytes(StandardCharsets.UTF_8));
    Uri uri = Uri.parse("content://com.obnevio.voicenote.attachments/1/photo.png");
    // as the markup screen hands an edited attachment back: the resource's JSON
    DraftResource edited = new DraftResource(new DraftResource(uri, md5, "image/png").toJson());

    Bundle state = new Bundle();
    state.putParcelable("RESULT_RES", edited);
    Parcel parcel = Parcel.obtain();
    state.writeToParcel(parcel, 0);
    // The parcel must be rewound to the start; otherwise createFromParcel would read from where
    // writing ended.
    parcel.setDataPosition(0);
    Bundle restored = Bundle.CREATOR.createFromParcel(parcel);
    // Without this class loader the Bundle cannot unparcel the custom DraftResource it holds.
    restored.setClassLoader(DraftResource.class.getClassLoader());
    DraftResource back = restored.getParcelable("RESULT_RES");
    parcel.recycle();

    assertArrayEquals(edited.hash, back.hash);
    assertEquals(uri, back.getUri());
    assertEquals("image/png", back.mime);
  }

  @Test
  public void hashKeepsItsBytesThroughTheJson() throws Exception {
    byte[] md5 = MessageDigest.getInstance("MD5").digest("photo".getBytes(StandardCharsets.UTF_8));
    Uri uri = Uri.parse("content://com.obnevio.voicenote.attachments/1/photo.png");
    DraftResource back = new DraftResource(new DraftResource(uri, md5, "image/png").toJson());

    // The hash is compared with the original digest itself, so any byte altered by the JSON
    // encoding fails the test.
    assertArrayEquals(md5, back.hash);
  }
}
