/*
 * Recognises, converts and builds note links in several shapes: app view URIs
 * (view/user/shard/guid/...), shard URLs (shard/<id>/nl/<user>/<guid>), PublicNoteUrl links and
 * short links under /l/. parseNoteLink classifies a URI with the is* predicates and turns it into
 * a NoteLinkTarget holding guid, shard, note-store URL and user id. Short links are first followed
 * through resolveRedirect. The builders go the other way, producing view URIs from account data
 * and public URLs from a web prefix.
 */
package com.evernote.publicinterface;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.evernote.client.AbstractAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.net.http.HttpRequestException;
import com.evernote.util.AppLocator;
import com.evernote.util.StringUtils;
import com.evernote.weburl.WebUrls;

import java.util.List;
import java.util.StringTokenizer;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import app.text.TextHelpers;

public class NoteLinkUtils {

  protected static final TaggedLogger logger;

  static {
    String simpleName = NoteLinkUtils.class.getSimpleName();
    logger = TextHelpers.createLogger(simpleName, "tag", simpleName, null);
  }

  public static boolean containsShardUrl(CharSequence charSeq) {
    String text = charSeq.toString();
    StringTokenizer tokens = new StringTokenizer(text, "\n\t ", false);

    while(tokens.hasMoreElements()) {
      String token = (String)tokens.nextElement();
      int startOfUri = token.indexOf("https://");
      if (startOfUri == -1) {
        continue;
      }
      String possibleHttpsUrl = token.substring(startOfUri);
      Uri possiblePublicUri = Uri.parse(possibleHttpsUrl);
      List<String> pathSegments = possiblePublicUri.getPathSegments();
      if (pathSegments.size() == 5 && "shard".equalsIgnoreCase(pathSegments.get(0)) && "nl".equalsIgnoreCase(pathSegments.get(2))) {
        return true;
      }
    }
    return false;
  }

  public static String convertNoteLinkToPublicUrl(AbstractAccount account, String url) {
    try {
      Uri uri = Uri.parse(url);
      if (url.startsWith("evernote:///view")) {
        List<String> segments = uri.getPathSegments();
        // More than four segments are required: view, user id, shard id, guid and at least one
        // more, since the view builder repeats the guid.
        if (segments.size() > 4) {
          String userId = segments.get(1);
          String shardId = segments.get(2);
          String noteGuid = segments.get(3);
          if (StringUtils.isNullOrEmpty(noteGuid) || StringUtils.isNullOrEmpty(userId) || StringUtils.isNullOrEmpty(shardId)) {
            logger.error("cannot convert evernote link, invalid url", null);
            return null;
          }
          String pathPrefix = account.getSessionInfo().getWebPrefixUrl();
          int lastShardIndex = pathPrefix.indexOf("shard");
          String shardPath = lastShardIndex != -1 ? pathPrefix.substring(0, lastShardIndex) + "shard/" + shardId + "/" : pathPrefix;
          String webUrlBase = shardPath;
          return buildPublicNoteUrl(noteGuid, userId, webUrlBase);
        }
        logger.error("cannot convert evernote link too few segments:" + url, null);
      }
    } catch (Throwable e) {
      logger.error("convertEvernoteNoteLinkToPublicUrl", e);
    }
    return null;
  }

  public static String buildPublicNoteUrlForUser(String guid, int userId, String webUrlBase) {
    return buildPublicNoteUrl(guid, userId + "", webUrlBase);
  }

  public static String buildPublicNoteUrl(String guid, String userId, String webUrlBase) {
    return new StringBuilder(webUrlBase)
       .append("nl/")
       .append(userId)
       .append("/")
       .append(guid)
       .append("/")
       .toString();
  }

  @NonNull
  public static Uri buildEvernoteViewUri(AbstractAccount account, String noteGuid, String linkedNotebookGuid) {
    int uid = account.getUserId();
    String shardId = account.getSessionInfo().getShardId();
    return buildViewUri(noteGuid, linkedNotebookGuid, Integer.toString(uid), shardId);
  }

  /**
   * Produces view/<user>/<shard>/<guid>/<guid>/ under the app URI, with an optional
   * linked-notebook segment before the end. User and shard are encoded, guids are appended as
   * given, and the empty last segment adds the trailing slash.
   */
  @NonNull
  public static Uri buildViewUri(String noteGuid, String linkedNotebookGuid, String userId, String shardId) {
    Uri.Builder builder = NoteProviderUris.evernoteUri.buildUpon()
       .appendEncodedPath("view")
       .appendPath(userId)
       .appendPath(shardId)
       .appendEncodedPath(noteGuid);
    // view links carry the note guid twice
    builder.appendEncodedPath(noteGuid);
    if (!StringUtils.isNullOrEmpty(linkedNotebookGuid)) {
      builder.appendEncodedPath(linkedNotebookGuid);
    }

    builder.appendPath("");
    return builder.build();
  }

  @Nullable
  public static String getNoteGuid(Uri uri) {
    if (isEvernoteNoteLink(uri)) {
      return (String)uri.getPathSegments().get(3);
    } else if (PublicNoteUrl.isValidUri(uri)) {
      PublicNoteUrl publicNoteUrl = PublicNoteUrl.fromUri(uri);
      return publicNoteUrl.getGuid();
    } else {
      return isShardNoteUri(uri) ? (String)uri.getPathSegments().get(4) : null;
    }
  }

  @Nullable
  public static NoteLinkTarget parseNoteLink(AbstractAccount account, Uri uri) {
    NoteLinkTarget noteLinkTarget = null;

    AppAccountInfo accountInfo = account.getSessionInfo();
    if (isEvernoteNoteLink(uri)) {
      List<String> segments = uri.getPathSegments();
      // Integer.parseInt throws on a non-numeric user segment. Another user's note store is built
      // from the service URL as shard/<shard>/notestore.
      int targetUid = Integer.parseInt(segments.get(1));
      String notestoreUrl;
      if (accountInfo.getAccountId() == targetUid) {
        notestoreUrl = accountInfo.getNoteStoreUrl();
      } else {
        notestoreUrl = Uri.parse(accountInfo.getServiceUrl()).buildUpon().appendPath("shard").appendPath(segments.get(2)).appendPath("notestore").build().toString();
      }
      return new NoteLinkTarget(segments.get(3), segments.get(2), notestoreUrl, targetUid);
    } else if (isShardNoteUri(uri)) {
      List<String> segments = uri.getPathSegments();
      return new NoteLinkTarget(segments.get(4), segments.get(1), uri.buildUpon().path(segments.get(0)).appendPath(segments.get(1)).appendPath("notestore").build().toString(), Integer.parseInt(segments.get(3)));
    } else {
      if (PublicNoteUrl.isValidUri(uri)) {
        PublicNoteUrl publicNoteUrl = PublicNoteUrl.fromUri(uri);
        // Public note URLs carry no user id, so the current account's id is used.
        noteLinkTarget = new NoteLinkTarget(publicNoteUrl.getGuid(), publicNoteUrl.getShardId(), publicNoteUrl.getNotestoreUri().toString(), accountInfo.getAccountId());
      } else if (isShortLink(uri)) {
        // This makes a network call, so this branch must run off the main thread. The result is
        // parsed again only when it is a PublicNoteUrl.
        Uri redirected = resolveRedirect(uri);
        if (PublicNoteUrl.isValidUri(redirected)) {
          noteLinkTarget = parseNoteLink(account, redirected);
        }
      }

      return noteLinkTarget;
    }
  }

  /**
   * Follows a trusted link with a HEAD request and returns the URL it ends up at.
   */
  @Nullable
  @WorkerThread
  public static Uri resolveRedirect(final Uri uri) {
    // Null and untrusted URIs are returned unchanged, without any request.
    if (uri == null || !WebUrls.isTrustedUri(uri)) {
      return uri;
    }

    ResponseBody responseBody = null;
    final Request.Builder builder = new Request.Builder();
    builder.url(uri.toString());
    builder.method("HEAD", null);
    Request request = builder.build();
    try {
      final Response response = AppLocator.httpClient().newCall(request).execute();
      responseBody = response.body();
      if (response.isSuccessful()) {
        // response.request() is the last request made, so after followed redirects its URL is the
        // final location.
        return Uri.parse(response.request().url().toString());
      }
      // A non-successful code is turned into an exception so it shares the logging and the null
      // return below.
      throw new HttpRequestException("HTTP Response code: " + response.code());
    } catch (Exception ex) {
      logger.info("Failure trying to request url: " + request.url() + " : " + ex.getMessage(), ex);
      return null;
    } finally {
      // The body is closed on every path, including success.
      okhttp3.internal.Util.closeQuietly(responseBody);
    }
  }

  /**
   * True for the two app URI prefixes and for any https URL whose path has more than three
   * segments beginning with "view".
   */
  public static boolean isEvernoteNoteLink(@Nullable Uri uri) {
    if (uri != null) {
      logger.info("isEvernoteNoteLinkingUri()::uri=" + uri + "\n EvernoteContract.AUTHORITY_URI:" + NoteProviderUris.contentAuthorityUri, null);
      if (uri.toString().startsWith(NoteProviderUris.evernoteUri.toString()) || uri.toString().startsWith(NoteProviderUris.evervoiceNoteUri.toString()) || uri.toString().startsWith("https://")) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() > 3 && "view".equalsIgnoreCase((String)segments.get(0))) {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Unlike isEvernoteNoteLink, this does not accept https URLs. normalizeScheme lower-cases the
   * scheme before the prefix comparison.
   */
  public static boolean isEvernoteViewUrl(@Nullable String url) {
    if (url == null) {
      return false;
    }
    Uri uri = Uri.parse(url).normalizeScheme();
    if (uri.toString().startsWith(NoteProviderUris.evernoteUri.toString()) || uri.toString().startsWith(NoteProviderUris.evervoiceNoteUri.toString())) {
      List<String> segments = uri.getPathSegments();
      return segments.size() > 3 && "view".equalsIgnoreCase((String)segments.get(0));
    } else {
      return false;
    }
  }

  public static boolean isNoteLinkUri(Uri uri) {
    return isEvernoteNoteLink(uri) || PublicNoteUrl.isValidUri(uri) || isShortLink(uri) || isShardNoteUri(uri);
  }

  public static boolean isShortLink(Uri uri) {
    return uri != null && uri.toString().matches(".+//[^/]+/l/.*");
  }

  public static boolean isShardNoteUri(Uri uri) {
    // Requires /shard/ followed by a shard id starting with "s", then /nl/ and a numeric user id.
    return uri != null && uri.toString().matches(".+//[^/]+/shard/s.*/nl/\\d+/.*");
  }

  /**
   * Either a resolved target with errorMessage null, or an error-only instance whose other fields
   * are null and whose userId is 0.
   */
  public static class NoteLinkTarget {
    public final String noteGuid;
    public final String shard;
    public final String url;
    public final int userId;
    public final String errorMessage;

    public NoteLinkTarget(String noteGuid, String shard, String url, int userId) {
      this.errorMessage = null;
      this.noteGuid = noteGuid;
      this.shard = shard;
      this.url = url;
      this.userId = userId;
    }

    public NoteLinkTarget(String errorMessage) {
      this.noteGuid = null;
      this.shard = null;
      this.url = null;
      this.userId = 0;
      this.errorMessage = errorMessage;
    }
  }
}
