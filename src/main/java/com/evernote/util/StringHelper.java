/*
 * Static string utilities with no shared state apart from a logger. Case-insensitive search is
 * built from indexOfIgnoreCase, which calls regionMatchesIgnoreCase. Several joining helpers
 * differ in how they treat null, empty and trailing pieces, and small lookups map MIME types and
 * file names to extensions. Only isWhitespaceAt logs, and only formatNameList needs a Context, for
 * a string resource.
 */
package com.evernote.util;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.evernote.logging.tagged.TaggedLogger;
import com.obnevio.voicenote.R;

import app.text.TextHelpers;

import java.util.Collection;
import java.util.List;

public class StringHelper {

  private static final TaggedLogger log =
      TextHelpers.createWithMarker(StringHelper.class.getSimpleName(), "tag", StringHelper.class.getSimpleName(), null);

  /**
   * Returns the first index of subString ignoring case, so "Hello" with "LL" gives 2. Either
   * argument being null gives -1, and an empty subString also gives -1, where String.indexOf would
   * return 0.
   */
  public static int indexOfIgnoreCase(String sourceString, String subString) {
    if (sourceString == null || subString == null) {
      return -1;
    }

    int sourceCount = sourceString.length();
    int subCount = subString.length();

    if (subCount == 0) {
      return -1;
    }

    // Both source and subString characters are lowercased before comparing; for example,
    // "Hello".indexOf "he" and "HE" both give 0.
    int firstChar = Character.toLowerCase(subString.charAt(0));
    // The loop runs to the end of the source; positions too near the end for a full match are
    // rejected by the bounds check in regionMatchesIgnoreCase.
    for (int i = 0; i < sourceCount; i++) {
      int sourceChar = sourceString.charAt(i);
      if (Character.toLowerCase(sourceChar) != firstChar) {
        continue;
      }
      if (regionMatchesIgnoreCase(sourceString, i, subString, 0, subCount)) {
        return i;
      }
    }

    return -1;
  }

  /**
   * Compares count characters from the two offsets. A negative offset or a range running past
   * either string returns false, a count of 0 matches, and a null string throws.
   */
  public static boolean regionMatchesIgnoreCase(String sourceString, int sourceIndex, String subString, int subIndex, int count) {
    if (sourceIndex < 0 || count > sourceString.length() - sourceIndex || subIndex < 0 ||
        count > subString.length() - subIndex) {
      return false;
    }

    int rightIndex = subIndex + count;
    while (subIndex < rightIndex) {
      char sourceChar = sourceString.charAt(sourceIndex++);
      char subChar = subString.charAt(subIndex++);
      // A character matches if it is equal, or if the source character lowercased equals the sub
      // character lowercased.
      if (sourceChar != subChar && Character.toLowerCase(sourceChar) != Character.toLowerCase(subChar)) {
        return false;
      }
    }

    return true;
  }

  /**
   * Null and unknown types give null, because the literal is the receiver of equals; both WAV
   * spellings map to "wav".
   */
  public static String mimeTypeToExtension(String mimeType) {
    String extension;
    if ("image/jpeg".equals(mimeType)) {
      extension = "jpg";
    } else if ("image/gif".equals(mimeType)) {
      extension = "gif";
    } else if ("image/png".equals(mimeType)) {
      extension = "png";
    } else if ("audio/wav".equals(mimeType) || "audio/x-wav".equals(mimeType)) {
      extension = "wav";
    } else if ("audio/amr".equals(mimeType)) {
      extension = "amr";
    } else if ("audio/mpeg".equals(mimeType)) {
      extension = "mp3";
    } else if ("text/plain".equals(mimeType)) {
      extension = "txt";
    } else if ("audio/3gp".equals(mimeType)) {
      extension = "3gp";
    } else {
      extension = null;
    }
    return extension;
  }

  /**
   * Joins the non-empty pieces with delim, treating null like empty. At least one piece is
   * required, because the last one is read directly. With ", ", ("a", "", "b") gives "a, b".
   */
  public static String joinNonEmpty(String delim, String... pieces) {
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < pieces.length - 1; i++) {
      if (!TextUtils.isEmpty(pieces[i])) {
        b.append(pieces[i]).append(delim);
      }
    }

    // For ("a", "b", "") the loop builds "a, b, ", and the else branch cuts the delimiter back
    // off. Its trim also strips whitespace at the ends of the pieces themselves.
    if (!TextUtils.isEmpty(pieces[pieces.length - 1])) {
      b.append(pieces[pieces.length - 1]);
    } else if (b.length() >= delim.length()) {
      // chomp trailing delim so we don't end up with ", foobar, "
      b = new StringBuilder(b.toString().substring(0, b.length() - delim.length()).trim());
    }

    return b.toString();
  }

  /**
   * A null string, or an index outside 0 to length - 1, gives false with a warning, so callers can
   * probe neighbouring positions without their own bounds checks.
   */
  public static boolean isWhitespaceAt(@Nullable String string, int index) {
    if (string == null) {
      log.warn("isCharacterWhitespaceAtIndex - string is null; returning false", null);
      return false;
    }

    if (index < 0) {
      log.warn("isCharacterWhitespaceAtIndex - index is negative; returning false", null);
      return false;
    }
    if (index >= string.length()) {
      log.warn("isCharacterWhitespaceAtIndex - index is beyond length of string; returning false", null);
      return false;
    }

    return Character.isWhitespace(string.charAt(index));
  }

  public static final <T> String joinComma(final Collection<T> list) {
    return join(list, ",");
  }

  /**
   * A null or empty collection gives "". Null elements add no text but still get a delimiter, so
   * [a, null, b] with "," gives "a,,b".
   */
  public static final <T> String join(final Collection<T> list, final String delimiter) {
    if (list == null || list.size() == 0) {
      return "";
    }

    boolean first = true;

    StringBuilder buf = new StringBuilder();
    for (T elem : list) {
      if (first) {
        first = false;
      } else {
        buf.append(delimiter);
      }
      if (elem != null) {
        buf.append(elem.toString());
      }
    }

    return buf.toString();
  }

  /**
   * Returns the text after the last slash: "a/b/c" gives "c" and "a/b/" gives "". Null, empty and
   * slash-free input are returned unchanged.
   */
  public static String getLastPathSegment(String url) {
    if (url == null || url.length() == 0) {
      return url;
    }

    int lastSlash = url.lastIndexOf('/');
    if (lastSlash == -1) {
      return url;
    }

    return url.substring(lastSlash + 1);
  }

  /**
   * @return A string listing the names, comma delimited
   */
  public static String formatNameList(final Context context, final List<String> names) {
    // An empty list gives null and a null list throws. Otherwise every name but the last is joined
    // with ", " and formatted into name_list together with TextHelpers.getLastMinus(names, 1).
    if (names.isEmpty()) {
      return null;
    }
    if (names.size() > 1) {
      final String joinedNames = StringHelper.joinStrings(names.subList(0, names.size() - 1), ", ");
      return String.format(context.getString(R.string.name_list), joinedNames, TextHelpers.getLastMinus(names, 1));
    } else {
      return names.get(0);
    }
  }

  /**
   * The delimiter follows every element except the last, so ["a", "b"] with ", " gives "a, b". An
   * empty list gives "" and a null list gives null.
   */
  public static String joinStrings(@Nullable List<String> strings, @Nullable String delimiter) {
    if (strings != null) {
      StringBuilder builder = new StringBuilder();

      int i;
      for (i = 0; i < strings.size(); i++) {

        if (i == strings.size() - 1) {
          delimiter = "";
        }
        builder.append(strings.get(i)).append(delimiter);
      }
      return builder.toString();
    } else {
      return null;
    }
  }

  /**
   * Returns the lowercased text after the last dot: "Photo.JPG" gives "jpg" and "a.tar.gz" gives
   * "gz". No dot, or a trailing dot, gives null.
   */
  public static String getFileExtension(String fn) {
    String ext = null;
    int i = fn.lastIndexOf('.');

    if (i != -1 && i < fn.length() - 1) {
      ext = fn.substring(i + 1);
    }
    if (ext != null) {
      ext = ext.toLowerCase();
    }
    return ext;
  }

  /**
   * Prints the first value and the sum, so 10 and 5 give "10 -> 15".
   */
  public static String formatLongPair(long i, long j) {
    StringBuilder sb = new StringBuilder("");
    sb.append(i);
    sb.append(" -> ");
    sb.append(i + j);
    return sb.toString();
  }

  /**
   * Replaces literal text, not a regex, left to right. Scanning resumes after each match, so
   * inserted text is never rescanned: "a.b.c", ".", "-" gives "a-b-c".
   */
  public static final String replaceAll(String s, String pattern, String replacement) {

    StringBuilder sb = new StringBuilder();
    while (true) {
      int match = s.indexOf(pattern);
      if (match == -1) {
        break;
      }
      sb.append(s.substring(0, match));
      sb.append(replacement);
      s = s.substring(match + pattern.length());
    }
    sb.append(s);

    return sb.toString();
  }

  public static String replaceNewlines(String str) {
    if (TextUtils.isEmpty(str)) {
      return str;
    } else {
      // Each character is replaced on its own, so a "\r\n" pair becomes two spaces.
      return str.replace("\n", " ").replace("\r", " ");
    }
  }

  /**
   * A null a gives false; b must not be null. Both strings are lowercased with the default locale.
   */
  public static final boolean startsWithIgnoreCase(String a, String b) {
    boolean res = false;
    if (a != null) {
      res = a.toLowerCase().startsWith(b.toLowerCase());
    }
    return res;
  }

  public static String wrapInBold(String str) {
    if (str == null) {
      return str;
    } else {
      return "<b>" + str + "</b>";
    }
  }

  public static CharSequence emptyIfNullChars(CharSequence str) {
    return str == null ? "" : str;
  }

  public static String emptyIfNull(String str) {
    return str == null ? "" : str;
  }

}
