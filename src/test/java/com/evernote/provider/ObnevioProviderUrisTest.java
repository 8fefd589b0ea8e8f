/*
 * Pins the match codes that the provider's static URI matcher returns for note, resource and tag
 * paths under its authority. Unknown tables and other authorities must give -1.
 */
package com.evernote.provider;

import static org.junit.Assert.assertEquals;

import android.net.Uri;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObnevioProviderUrisTest {

  private static int match(String path) {
    // Each path is tried under the provider's own authority; only the last assertion uses a
    // different one.
    return ObnevioProviderUris.uriMatcher.match(Uri.parse("content://com.obnevio.voicenote.yinxiangprovider/" + path));
  }

  @Test
  public void noteUrisRouteToTheirTables() {
    assertEquals(1000, match("notes"));
    assertEquals(1001, match("notes/0a1b2c3d-guid"));
    assertEquals(1010, match("notes/0a1b2c3d-guid/resources"));
    assertEquals(1011, match("notes/0a1b2c3d-guid/resources/r1"));
    assertEquals(28000, match("notes/n1/hash/h1/resources/r1"));
  }

  @Test
  public void literalSegmentsWinOverWildcardsAndUnknownUrisDoNotMatch() {
    // notecount is a literal segment, so tags/notecount gets its own code 3002, while a tag guid
    // in the same place gets 3001.
    assertEquals(3002, match("tags/notecount"));
    assertEquals(3001, match("tags/some-tag-guid"));
    assertEquals(-1, match("nosuchtable"));
    assertEquals(-1, ObnevioProviderUris.uriMatcher.match(Uri.parse("content://other.authority/notes")));
  }
}
