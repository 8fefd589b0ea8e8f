/*
 * Runs Google Drive work for the app's accounts: picking a Drive file, fetching its metadata,
 * getting an OAuth token, and opening Drive document links in an installed Drive app whose signing
 * certificate and version pass checks. Callers use the static entry points, which get one
 * DriveConnection per account user id. Each call wraps its work in a ContextDriveAction and queues
 * it on that connection's single-thread executor. On that thread an ActionRunner connects if
 * needed, calls takeAction, and, when a positive request code comes back, blocks until
 * dispatchActivityResult delivers the matching activity result. Outcomes reach the caller through
 * ActionCallback, often from a background thread.
 */
package com.evernote.note.composer;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.text.TextHelpers;

import com.evernote.Evernote;
import com.evernote.client.AbstractAccount;
import com.evernote.client.analytics.EventTracker2;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.note.composer.richtext.EditorResourceCache;
import com.evernote.util.AppLocator;
import com.evernote.util.ChinaNetworkUtil;
import com.evernote.util.ToastUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.DriveResource;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.OpenFileActivityBuilder;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.obnevio.voicenote.R;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every member is static, so connections, the request-code counter and the shared SHA-1 digest are
 * process-wide state.
 */
public class GoogleDriveHelper {

  protected static final TaggedLogger logger = TextHelpers.createWithMarker(GoogleDriveHelper.class.getSimpleName(), "tag",
      GoogleDriveHelper.class.getSimpleName(), null);

  public static final Pattern docUrlPattern = Pattern.compile("https:\\/\\/(docs|drive).google.com\\/" +
      "[^\\s\"]+[\\/\\=]([^\\s\\/<#=%&@.]{20,120})([^\\\"\\<\\s&]*)");

  /**
   * Colon-delimited lowercase SHA-1 fingerprints, in the format bytesToHex(digest, true) produces,
   * compared against the certificates of installed Drive apps.
   */
  protected static final Set<String> trustedCertHashes = Collections.unmodifiableSet(new HashSet<String>() {{
    add("38:91:8A:45:3D:07:19:93:54:F8:B1:9A:F0:5E:C6:56:2C:ED:57:88".toLowerCase());
    add("58:E1:C4:13:3F:74:41:EC:3D:2C:27:02:70:A1:48:02:DA:47:BA:0E".toLowerCase());
  }});

  /**
   * Pairs each supported Drive MIME type with the drawable shown for it.
   */
  public static enum DriveMimeType {
    DOCS("application/vnd.google-apps.document", R.drawable.google_drive_docs_icon),
    SHEETS("application/vnd.google-apps.spreadsheet", R.drawable.google_drive_sheets_icon);

    private String mime;
    private int iconResourceId;

    DriveMimeType(String mime, int iconResourceId) {
      this.mime = mime;
      this.iconResourceId = iconResourceId;
    }

    public int getIcon() {
      return iconResourceId;
    }

    public String getMime() {
      return mime;
    }
  }

  /**
   * Created lazily in hasTrustedSignature and shared by all callers, so it is only touched while
   * holding lock.
   */
  protected static MessageDigest sha1Digest;
  protected static final Object lock = new Object();

  /**
   * Writes each byte as two lowercase hex digits, padding values below 0x10 with a leading zero,
   * then drops the final character. For example, bytes {0x0A, 0xFF} with delimit give "0a:ff:" and
   * then "0a:ff". A null array gives an empty string.
   */
  private static String bytesToHex(@Nullable byte[] data, boolean delimit) {
    StringBuilder sb = new StringBuilder();

    if (data == null) {
      return sb.toString();
    }

    for (byte b : data) {
      // Masks to 0..255 so a negative byte such as -1 becomes "ff", not a sign-extended value.
      int upper = (b & 0xff);
      if (upper < 0x10) {
        sb.append('0');
      }

      sb.append(Integer.toHexString(upper));
      if (delimit) {
        sb.append(':');
      }
    }

    sb.deleteCharAt(sb.length() - 1);

    return sb.toString();
  }

  /**
   * Unit of work run by ActionRunner. When takeAction returns a positive request code, the runner
   * waits for that activity result and passes it to onActivityResult. A return of zero or less
   * ends the action at once.
   */
  private static interface DriveAction {
    public String getAuthLabel();
    public boolean shouldRequestAuth();
    public int takeAction(GoogleApiClient client);
    public void onActivityResult(int requestCode, int resultCode, Intent data);
  }
  
  /**
   * Gets the account's current token for "oauth2:" plus the scope string and clears it from
   * GoogleAuthUtil's cache. Any failure is only logged, so callers get no sign of whether the
   * clear worked.
   */
  protected static void clearAuthTokens(final Context context, final DriveConnection driveConnection) {

    logger.info("clearAccountTokens", null);

    try {
      final String scopes = "oauth2:" + getScopesString();
      logger.debug("getAuthToken getting old authtoken", null);
      String token = GoogleAuthUtil.getToken(context.getApplicationContext(), driveConnection.accountName, scopes);
      logger.debug("getAuthToken clearing old authtoken", null);
      GoogleAuthUtil.clearToken(context.getApplicationContext(), token);

    } catch (Exception e) {
      logger.warn("Error", e);
    }

  }

  /**
   * Outcome passed to ActionCallback.onResult. The token field is set only by getAuthToken's
   * successful path and is null otherwise.
   */
  public static class ActionResult {
    public static enum Status {
      SUCCESS,
      NO_AUTH,
      ERROR_FAILED_AUTH,
      ERROR_NETWORK,
      ERROR_ACTION,
      ERROR_NO_ACCESS,
      ERROR_SHUTDOWN
    }

    public Status status;

    public String token;

    public ActionResult(Status status) {
      this.status = status;
    }
  }

  /**
   * onResult reports a status, onDocUrl a picked document's URL, and onMetadata fetched Drive
   * metadata. getLabel can override the auth label used by getAuthToken.
   */
  public static interface ActionCallback {
    public void onResult(ActionResult result);
    public void onDocUrl(String docUrl);
    public void onMetadata(Metadata metadata);
    public String getLabel();
  }

  /**
   * Leaves only onResult to implement. Its null getLabel makes getAuthToken fall back to
   * "pasted_link_connect".
   */
  public static abstract class NoOpCallback implements ActionCallback {
    @Override
    public void onDocUrl(String docUrl) {}

    @Override
    public void onMetadata(Metadata metadata) {}

    @Override
    public String getLabel() {
      return null;
    }
  }

  /**
   * Base for every queued action. ActionRunner casts each action to this type to reach the
   * activity and callback.
   */
  static abstract class ContextDriveAction implements DriveAction {
    private ActionCallback listener;
    /**
     * Held weakly so a queued action does not keep an Activity alive. getActivity then returns
     * null once it is collected or when the context is not an Activity.
     */
    private WeakReference<Context> contextRef;

    public ContextDriveAction(Context context, ActionCallback listener) {
      this.listener = listener;
      contextRef = new WeakReference<Context>(context);
    }

    public Activity getActivity() {
      Activity activity = null;
      Context context = contextRef.get();
      if (context instanceof Activity) {
        activity = (Activity) context;
      }

      return activity;
    }

    public ActionCallback getCallback() {
      return listener;
    }

    @Override
    public boolean shouldRequestAuth() {
      return true;
    }

    @Override
    public String getAuthLabel() {
      return "pasted_link_connect";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}
  }

  /**
   * Read-only list of Drive scope strings. It feeds both the Scope array of each connection and
   * getScopesString.
   */
  public static final List<String> scopes;
  protected static String clientId;

  static {
    // The client id is chosen by the build flag. It is used only in each DriveConnection's server
    // auth scope string.
    if (AppLocator.features().isAlternateBuild()) {
      clientId = "YOUR_PRIMARY_CLIENT_ID.apps.googleusercontent.com";
    }
    else {
      clientId = "YOUR_SECONDARY_CLIENT_ID.apps.googleusercontent.com";
    }

    List<String> scopesMut = new ArrayList<String>();
    scopesMut.add(Drive.SCOPE_FILE.toString());
    scopesMut.add(Drive.SCOPE_APPFOLDER.toString());
    scopesMut.add("https://www.googleapis.com/auth/drive");
    scopesMut.add("https://www.googleapis.com/auth/drive.apps");

    scopes = Collections.unmodifiableList(scopesMut);
  }

  /**
   * Per-account connection state, shared between the caller's thread and the single executor
   * thread. accountName and connected gate whether ActionRunner must connect before running an
   * action.
   */
  static class DriveConnection implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    GoogleApiClient apiClient;
    /**
     * Set true only by a successful testJavaApi or blockingConnect. Cleared by resetAccountName.
     */
    boolean connected;
    /**
     * Filled lazily from the account's session info by connectAccount. A null value makes the next
     * ActionRunner try to connect the account.
     */
    String accountName;
    final AbstractAccount account;
    final String authScope;
    final Scope[] scopes;

    /**
     * Activity results keyed by request code. Guarded by its own monitor, which
     * storeActivityResult notifies and waitForResult waits on.
     */
    final Map<Integer, PendingActivityResult> pendingResults = new HashMap<Integer, PendingActivityResult>();
    /**
     * Core size 0, at most one thread and an unbounded queue, so actions for a connection run one
     * at a time in submission order. The thread exits after 5 idle seconds.
     */
    ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 5, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    private class PendingActivityResult {
      public int requestCode;
      public int resultCode;
      public Intent data;
      public PendingActivityResult(int requestCode, int resultCode, Intent data) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
      }
    }

    /**
     * Converts each scope string into a Scope and builds the
     * "oauth2:server:client_id:<clientId>:api_scope:<scopes>" string from the shared client id and
     * scope string.
     */
    public DriveConnection(AbstractAccount account) {
      this.account = account;
      this.scopes = new Scope[GoogleDriveHelper.scopes.size()];
      int i = 0;
      for (String scopeStr : GoogleDriveHelper.scopes) {
        this.scopes[i++] = new Scope(scopeStr);
      }

      authScope = TextHelpers.newBuilderWith("oauth2:server:client_id:")
        .append(clientId)
        .append(":api_scope:")
        .append(getScopesString())
        .toString();
    }

    /**
     * Counts as connected only if GoogleAuthUtil.getToken returns without throwing for the current
     * accountName. Its exceptions propagate so connectJavaApi can classify them.
     */
    private void testJavaApi() throws Exception {
      logger.debug("test JavaApi", null);

      GoogleAuthUtil.getToken(Evernote.getAppContext(), accountName, TextHelpers.newBuilderWith("oauth2:").append(getScopesString()).toString());

      connected = true;

      logger.debug("Successfully connected to Java API", null);
    }

    /**
     * Returns the Google account name stored in the account's session info, or an empty string
     * when ChinaNetworkUtil.isNotChinaAccount() is false. The three parameters only appear in the
     * log line.
     */
    public String connectAccount(boolean requestAuth, boolean forceAccountPicker, String authLabel) {
      logger.debug("connectAccount - promptIfNecessary = " + requestAuth + "; force = " + forceAccountPicker + "; eventLabel = " + authLabel
          , null);

      if (!ChinaNetworkUtil.isNotChinaAccount()) {
        return "";
      }
      else {
        String accountName = account.getSessionInfo().getGoogleAccountName();
        TextHelpers.logAppendedBoolean(TextHelpers.newBuilderWith("connectAccount - at end of call (accountName == null) = "),
            accountName == null, logger, null);

        return accountName;
      }

    }

    /**
     * Reports ERROR_ACTION, without starting anything, when the activity is null.
     */
    static ActionResult.Status startPickerActivity(DriveConnection driveConnection, Activity activity, Intent intent, int pickerRequestCode) {
      ActionResult.Status status = ActionResult.Status.SUCCESS;

      if (activity == null) {
        logger.error("startActivityForResult - No activity", null);
        status = ActionResult.Status.ERROR_ACTION;
      }
      else {
        logger.error(TextHelpers.newBuilderWith("startActivityForResult - ").append(intent.getAction()).toString(), null);
        activity.startActivityForResult(intent, pickerRequestCode);
      }

      return status;
    }
    
    /**
     * Must run off the main thread because blockingConnect blocks until the client connects or
     * fails. When a resolution exists and auth may be requested, the resolution is launched under
     * a fresh request code and NO_AUTH is returned; nothing here waits for its result.
     */
    public ActionResult.Status connectGoogleApi(Activity activity, boolean requestAuth) {
      try {

        logger.debug("connect() - calling Connect", null);

        ConnectionResult connectionResult = apiClient.blockingConnect();

        if (connectionResult.isSuccess()) {
          connected = true;
          return ActionResult.Status.SUCCESS;
        } else if (connectionResult.hasResolution() && requestAuth) {
          startIntentSender(activity, connectionResult.getResolution().getIntentSender(), null, 0, 0, 0, null, requestCodeCounter.incrementAndGet());
          return ActionResult.Status.NO_AUTH;
        } else {
          return ActionResult.Status.ERROR_ACTION;
        }
      } catch (Throwable t) {
        logger.error("error trying to connect", t);
        return ActionResult.Status.ERROR_ACTION;
      }
    }

    /**
     * Maps outcomes to statuses. Success gives SUCCESS. A user-recoverable auth error gives
     * NO_AUTH, or with requestAuth one reconnect and retry. An IOException gives ERROR_NETWORK.
     * Anything else gives ERROR_FAILED_AUTH.
     */
    protected ActionResult.Status connectJavaApi(Activity activity, boolean requestAuth, String eventLabel) {
      TextHelpers.logConcatBoolean("connectJavaApi - requestAuthIfNecessary = ", requestAuth, logger, null);

      ActionResult.Status returnValue = ActionResult.Status.ERROR_FAILED_AUTH;

      try {
        testJavaApi();

        logger.debug("connectJavaApi - initial call to testJavaApi succeeded; returning SUCCESS", null);

        returnValue = ActionResult.Status.SUCCESS;
      }
      catch (UserRecoverableAuthIOException | UserRecoverableAuthException recoverableException) {
        // This catch must stay ahead of the IOException one, since UserRecoverableAuthIOException
        // is an IOException and would otherwise be reported as a network error.
        if (requestAuth) {
          accountName = connectAccount(true, true, eventLabel);

          if (accountName == null) {
            logger.warn("connectJavaApi - after connectAccount call mAccountName is null; returning ERROR_FAILED_AUTH", null);
            returnValue = ActionResult.Status.ERROR_FAILED_AUTH;
          } else {
            // try the Java API once more now that an account is connected
            try {
              testJavaApi();
              returnValue = ActionResult.Status.SUCCESS;
              logger.debug("connectJavaApi - testJavaApi called without exception thrown; returning SUCCESS", null);
            } catch (Exception e) {
              logger.error("connectJavaApi - failed to call api: ", e);
              returnValue = ActionResult.Status.ERROR_FAILED_AUTH;
            }
          }
        } else {
          returnValue = ActionResult.Status.NO_AUTH;
        }
      } catch (IOException e) {
        // Reached only by non-recoverable I/O failures of the first testJavaApi call.
        logger.error("connectJavaApi - failed to call api due to network: ", e);
        returnValue = ActionResult.Status.ERROR_NETWORK;
      }
      catch (Exception e) {
        logger.error("connectJavaApi - failed to call api: ", e);
        returnValue = ActionResult.Status.ERROR_FAILED_AUTH;
      }

      return returnValue;
    }


    @Override
    public void onConnected(@Nullable Bundle bundle) {
      logger.debug("onConnected", null);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
      logger.error("onConnectionFailed: " + result, null);
    }

    @Override
    public void onConnectionSuspended(int cause) {
      logger.debug("onConnectionSuspended", null);
    }

    /**
     * Stores the result under its request code and wakes every thread in waitForResult, which then
     * checks whether its own code has arrived.
     */
    public void storeActivityResult(int requestCode, int resultCode, Intent data) {
      logger.debug(TextHelpers.concatStringIntStringInt("onActivityResult -  requestCode = ", requestCode, "; resultCode = ", resultCode), null);

      synchronized(pendingResults) {
        pendingResults.put(requestCode, new PendingActivityResult(requestCode, resultCode, data));
        pendingResults.notifyAll();
      }
    }

    /**
     * Clears the stored Google account name only while the account is open, but always marks the
     * connection disconnected so the next action reconnects.
     */
    public void resetAccountName() {
      if (!account.isOpen()) {
        logger.warn("setGoogleAccountName - accountInfo is null; aborting", null);
      }
      else {
        logger.debug("setGoogleAccountName - setting account name on accountInfo", null);
        account.getSessionInfo().setGoogleAccountName(null);

        accountName = null;
      }

      connected = false;
    }

    /**
     * Returns reqCode when the sender was started and -1 when there is no activity. Since -1 is
     * not positive, ActionRunner does not wait in that case.
     */
    public int startIntentSender(final Activity activity, final IntentSender intentSender,
                                 @Nullable final Intent intent, final int flagsMask, final int flagsValues,
                                 final int extraFlags, final Bundle options, final int reqCode) throws IntentSender.SendIntentException {

      int result = -1;

      if (activity == null) {
        logger.error("startActivityForResult - No activity", null);
      } else {
        activity.startIntentSenderForResult(intentSender, reqCode, null, flagsMask, flagsValues, extraFlags, null);
        result = reqCode;
      }

      return result;
    }

    /**
     * Blocks the executor thread until storeActivityResult has put an entry for this request code.
     * wait() releases the monitor so results can be stored meanwhile. An interrupt is ignored and
     * the loop keeps waiting.
     */
    protected PendingActivityResult waitForResult(int requestCode) {
      synchronized(pendingResults) {
        PendingActivityResult result = pendingResults.get(requestCode);

        while (result == null) {
          logger.debug("waitForResult - no result yet for requestCode = " + requestCode, null);

          try {
            pendingResults.wait();
          }
          catch (InterruptedException e) {}

          result = pendingResults.get(requestCode);
        }

        return result;
      }
    }

    /**
     * Connects on demand, runs the action, and waits for its activity result. Every early return
     * first reports a status to the action's callback when one is set.
     */
    private class ActionRunner implements Runnable {
      private DriveAction action;

      public ActionRunner(DriveAction action) {
        this.action = action;
      }

      @Override
      public void run() {
        logger.debug("RunDriveAction/run - processActions thread", null);

        if (!connected) {

          logger.debug("RunDriveAction/run - not connected", null);

          // With no known account name, the action's shouldRequestAuth and auth label are passed
          // to connectAccount. Any exception or a null name ends the action with NO_AUTH.
          if (accountName == null) {
            try {
              ((ContextDriveAction) action).getActivity();
              accountName = connectAccount(action.shouldRequestAuth(), false, action.getAuthLabel());
            } catch (Exception e) {
              logger.warn("RunDriveAction/run - error connecting account: ", e);
              ActionCallback callback = ((ContextDriveAction) action).getCallback();
              if (callback != null) {
                callback.onResult(new ActionResult(ActionResult.Status.NO_AUTH));
              }

              return;
            }

            if (accountName == null) {
              logger.warn("RunDriveAction/run - no account connected, returning", null);

              ActionCallback callback = ((ContextDriveAction) action).getCallback();
              if (callback != null)
                callback.onResult(new ActionResult(ActionResult.Status.NO_AUTH));

              return;
            }
          }

          // Stays NO_AUTH if connectJavaApi throws, so the callback below still gets a status.
          ActionResult.Status connectResult = ActionResult.Status.NO_AUTH;
          try {
            connectResult = connectJavaApi(((ContextDriveAction) action).getActivity(), action.shouldRequestAuth(), action.getAuthLabel());
            logger.debug("RunDriveAction/run - after connectJavaApi status = " + connectResult.name(), null);
          }
          catch (Exception e) {
            logger.error("RunDriveAction/run - error connecting: ", e);
          }

          // Checks the connected flag rather than connectResult, since only testJavaApi or
          // blockingConnect sets it.
          if (!connected) {
            ActionCallback callback = ((ContextDriveAction) action).getCallback();
            if (callback != null)
              callback.onResult(new ActionResult(connectResult));
            else
              logger.warn("RunDriveAction/run - callback is null; no one to call back to; returning", null);

            return;
          }
          else {
            logger.debug("RunDriveAction/run - after connect call, mIsConnected is true", null);
          }
        }

        // From here on the action owns the outcome. A positive return means it started an activity
        // and expects onActivityResult.
        int requestCode = action.takeAction(apiClient);

        if (requestCode > 0) {
          // The lock is still held while action.onActivityResult runs, so storeActivityResult on
          // other threads waits until it returns; onActivityResult has to stay short.
          synchronized (pendingResults) {
            PendingActivityResult result = waitForResult(requestCode);
            action.onActivityResult(result.requestCode, result.resultCode, result.data);
          }
        }
      }

    }
  }

  /**
   * Every started activity or resolution takes incrementAndGet, so the first request code is 2207
   * and codes never repeat within a process.
   */
  protected static AtomicInteger requestCodeCounter = new AtomicInteger(2206);
  /**
   * One DriveConnection per account user id for the life of the process, created on first use.
   */
  protected static SparseArray<DriveConnection> accountConnections = new SparseArray<DriveConnection>();

  /**
   * Synchronized on the class so two threads never create separate connections for the same user
   * id.
   */
  @NonNull
  private static synchronized DriveConnection getOrCreateConnection(AbstractAccount account) {
    if (accountConnections.get(account.getUserId()) == null) {
      accountConnections.put(account.getUserId(), new DriveConnection(account));
    }
    return accountConnections.get(account.getUserId());
  }

  /**
   * Queues an action that starts a file picker and reports either a document URL through onDocUrl
   * or Drive metadata through onMetadata. All failures end as ERROR_ACTION.
   */
  public static void pickDriveFile(final Activity activity, @NonNull AbstractAccount account, final ActionCallback callback) {

    final DriveConnection driveConnection = getOrCreateConnection(account);

    DriveAction action = new ContextDriveAction(activity, callback) {
      int requestCode;
      // Records which picker was launched, because the two pickers return their result in
      // different extras.
      boolean pickerStarted = false;

      @Override
      public String getAuthLabel() {
        return "google_drive_icon";
      }

      @Override
      public int takeAction(GoogleApiClient client) {

        // Runs on the executor thread, so the blocking connect is allowed here. Its status is
        // ignored, and the builder below decides whether the client is usable.
        if (!client.isConnected()) {
          driveConnection.connectGoogleApi(activity, true);
        }

        try {
          try {
              // Try to launch the official Google Drive picker.
              Intent docsPickerIntent = new Intent(Intent.ACTION_PICK);
              docsPickerIntent.setClassName("com.google.android.apps.docs", "com.google.android.apps.docs.app.PickActivity");

              // The Drive app's own PickActivity is used only when exactly one matching package
              // passes the package-name, signature and minimum-version checks.
              List<ResolveInfo> resolveInfoList = findVerifiedDriveApps(activity, docsPickerIntent);
              if (resolveInfoList.size() == 1) {
                docsPickerIntent.putExtra("linkOnly", true);
                docsPickerIntent.putExtra("accountName", driveConnection.accountName);

                requestCode = requestCodeCounter.incrementAndGet();
                // When there is no activity, the code falls through to the builder path instead of
                // returning.
                if (ActionResult.Status.SUCCESS == DriveConnection.startPickerActivity(driveConnection, activity, docsPickerIntent, requestCode)) {
                  pickerStarted = true;
                  return requestCode;
                }
              }
          } catch (Exception e) {
              logger.warn("Couldn't find drive app to handle picker", e);
          }

          try {
            // Fallback picker from the Drive API. It returns startIntentSender's code, or -1 with
            // no activity.
            IntentSender intentSender =
              new OpenFileActivityBuilder()
              .build(client);

            requestCode = requestCodeCounter.incrementAndGet();
            int ret = driveConnection.startIntentSender(activity, intentSender, null, 0, 0, 0, null, requestCode);

            return ret;
          }
          catch (IllegalStateException e) {

            // On IllegalStateException from the builder, reconnects once and rebuilds against
            // driveConnection.apiClient. A null account name returns 0 so the runner does not
            // wait.
            if (driveConnection.connectAccount(true, true, "google_drive_icon") != null) {
              driveConnection.connectGoogleApi(activity, true);

              IntentSender intentSender =
                new OpenFileActivityBuilder()
                  .build(driveConnection.apiClient);

              requestCode = requestCodeCounter.incrementAndGet();
              return driveConnection.startIntentSender(activity, intentSender, null, 0, 0, 0, null, requestCode);
            }

            return 0;
          }

        }
        catch (Exception e) {
          logger.error("Unable to send intent", e);
          ActionCallback callback = getCallback();
          if (callback != null) {
            callback.onResult(new ActionResult(ActionResult.Status.ERROR_ACTION));
          }
        }

        return 0;
      }

      @Override
      public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        logger.debug(TextHelpers.concatStringIntStringInt("onActivityResult - requestCode = ", requestCode, "; resultCode = ", resultCode), null);

        final ActionCallback callback = getCallback();
        if (callback == null) {
          return;
        }

        // Any non-OK result code, including a cancelled picker, is reported as ERROR_ACTION.
        if (resultCode != Activity.RESULT_OK) {
          logger.error("Didn't get file from picker", null);
          callback.onResult(new ActionResult(ActionResult.Status.ERROR_ACTION));
          return;
        }

        if (data == null) {
          logger.error("Got OK response from picker, but null data intent", null);
          callback.onResult(new ActionResult(ActionResult.Status.ERROR_ACTION));
          return;
        }

        if (pickerStarted) {

          // The Drive app's picker returns a content URI in EXTRA_STREAM. Its "documentInfo" call
          // yields "htmlUri", which is fetched on a new thread so the executor thread is released.
          // An empty URI or any exception gives ERROR_ACTION.
          final Uri uri = data.getParcelableExtra(Intent.EXTRA_STREAM);
          new Thread() {
            @Override
            public void run() {
              // Fetch the document info
              try {
                Bundle bundle = new Bundle();
                bundle.putParcelable(Intent.EXTRA_STREAM, uri);

                ContentResolver contentResolver = activity.getContentResolver();
                final Bundle outputBundle = contentResolver.call(uri, "documentInfo", null, bundle);

                String htmlUrl = outputBundle.getString("htmlUri");

                if (TextUtils.isEmpty(htmlUrl)) {
                  callback.onResult(new ActionResult(ActionResult.Status.ERROR_ACTION));
                  return;
                }

                EventTracker2.trackEvent("google_integration", "add_doc", "picker");

                callback.onDocUrl(outputBundle.getString("htmlUri"));
              }
              catch (Exception e) {
                callback.onResult(new ActionResult(ActionResult.Status.ERROR_ACTION));
              }
            }
          }.start();

        } else {

          // The builder picker returns a DriveId. When it is missing, every extra is logged before
          // reporting ERROR_ACTION.
          DriveId driveId = data.getParcelableExtra("response_drive_id");
          if (driveId == null) {
            logger.error("Got OK response from picker, but driveId extra: ", null);
            Bundle bundle = data.getExtras();
            for (String key : bundle.keySet()) {
              logger.error(TextHelpers.newBuilderTriple("key=", key, " value=").append(bundle.get(key)).toString(), null);
            }
            callback.onResult(new ActionResult(ActionResult.Status.ERROR_ACTION));
            return;
          }

          logger.debug(TextHelpers.newBuilderWith("got Drive Id back, now fetch file info: ").append(driveId.encodeToString()).toString(), null);

          EventTracker2.trackEvent("google_integration", "add_doc", "picker");

          // Queues a second action on the same executor. It runs only after this one has returned.
          fetchFileMetadata(getActivity(), account, driveId, callback);
        }
      }
    };

    // The runner, and with it the picker, is not started on the caller's thread.
    driveConnection.executor.execute(driveConnection.new ActionRunner(action));
  }

  /**
   * Queues an action that fetches the resource's metadata asynchronously. Success goes to
   * onMetadata, failure to onResult(ERROR_ACTION).
   */
  public static void fetchFileMetadata(
    final Context context, @NonNull AbstractAccount account, final DriveId driveId, final ActionCallback callback) {

    final DriveConnection driveConnection = getOrCreateConnection(account);

    DriveAction action = new ContextDriveAction(context, callback) {
      @Override
      public int takeAction(GoogleApiClient client) {
        // The metadata arrives later through the ResultCallback, so takeAction returns 0 and the
        // runner does not block.
        driveId.asDriveResource().getMetadata(client).setResultCallback(new ResultCallback() {
          @Override
          public void onResult(@NonNull Result result) {
            // The cast relies on getMetadata producing a DriveResource.MetadataResult.
            DriveResource.MetadataResult status = (DriveResource.MetadataResult) result;
            if (status.getStatus().isSuccess()) {
              Metadata metadata = status.getMetadata();
              logger.debug(TextHelpers.newBuilderWith("Metadata successfully fetched for driveId: ").append(metadata.getDriveId()).toString(), null);

              ActionCallback callback = getCallback();
              if (callback != null) {
                callback.onMetadata(metadata);
              }
            } else {
              logger.error("Problem while trying to fetch metadata", null);

              ActionCallback callback = getCallback();
              if (callback != null) {
                callback.onResult(new ActionResult(ActionResult.Status.ERROR_ACTION));
              }
            }
          }
        });

        return 0;
      }
    };

    driveConnection.executor.execute(driveConnection.new ActionRunner(action));

  }

  /**
   * Creates the connection if needed. Returns null until some action has connected the account.
   */
  public static String getAccountName(@NonNull AbstractAccount account) {
    return getOrCreateConnection(account).accountName;
  }

  /**
   * Calls concatThree with the running string, each scope and a space, in list order. The result
   * is what is appended after "oauth2:" or ":api_scope:".
   */
  protected static String getScopesString() {
    String scopesStr = "";
    for (String scope : scopes) {
      scopesStr = TextHelpers.concatThree(scopesStr, scope, " ");
    }

    return scopesStr;
  }

  /**
   * Returns the intent's resolved activities whose package is the Drive app package and carries a
   * listed certificate. ACTION_PICK intents also need version 2.3.474.23.35 or later. An exception
   * stops the scan and returns what was collected so far.
   */
  protected static List<ResolveInfo> findVerifiedDriveApps(Context context, Intent docsPickerIntent) {
    List<ResolveInfo> goodList = new ArrayList<ResolveInfo>();

    // When ChinaNetworkUtil.isNotChinaAccount() is false, no app is returned, so callers fall back
    // to their generic paths.
    if (!ChinaNetworkUtil.isNotChinaAccount())
      return goodList;

    try {
      boolean isPicker = Intent.ACTION_PICK.equals(docsPickerIntent.getAction());

      PackageManager packageManager = context.getPackageManager();
      List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(docsPickerIntent, 0);

      for (ResolveInfo resolveInfo : resolveInfoList) {
        PackageInfo packageInfo = packageManager.getPackageInfo(resolveInfo.activityInfo.packageName, PackageManager.GET_SIGNATURES);

        // Verify that the certificate matches the official Docs app
        if ("com.google.android.apps.docs".equals(packageInfo.packageName) &&
          hasTrustedSignature(packageInfo.signatures, trustedCertHashes) &&
          (!isPicker || isVersionAtLeast(packageInfo.versionName, "2.3.474.23.35"))) {
          // Matches are added without deduplication. Callers use the list only when it has exactly
          // one entry.
          goodList.add(resolveInfo);
        }
      }
    } catch (Exception e) {
      logger.warn("Failed to find verified Drive App: " + e, null);
    }

    if (goodList.isEmpty()) {
      logger.info("Failed to find verified Drive App", null);
    }

    return goodList;
  }

  /**
   * Uses matches(), so the whole string must be a Drive URL. A URL merely containing one returns
   * false.
   */
  public static boolean isDriveDocUrl(String href) {
    return href != null && docUrlPattern.matcher(href).matches();
  }

  /**
   * Opens a Drive link, preferring one listed Drive app with a normalized "open?id=" URL.
   * Otherwise the original URL goes out as a plain ACTION_VIEW intent. Activity start failures
   * propagate to the caller.
   */
  public static void openDocUrl(Activity activity, @NonNull AbstractAccount account, String docUrl) throws Exception {
    EventTracker2.trackEvent("google_integration", "open_doc", "click_doc");
    logger.info("Open google drive doc", null);

    Matcher matcher = docUrlPattern.matcher(docUrl);

    if (matcher.matches()) {

      // Rebuild the URL in the drive.google.com/open?id= form
      Uri uri = Uri.parse(TextHelpers.newBuilderWith("https://drive.google.com/open?id=")
        .append(matcher.group(2))
        .toString());

      Intent driveViewIntent = new Intent(Intent.ACTION_VIEW, uri);
      List<ResolveInfo> resolveInfoList = findVerifiedDriveApps(activity, driveViewIntent);

      // The explicit component is set only when exactly one listed app matches. Zero or several
      // matches fall through to the generic intent below.
      if (resolveInfoList.size() == 1) {
        ResolveInfo resolveInfo = resolveInfoList.get(0);

        // The account-name extra is added only for URLs that EditorResourceCache has an entry for.
        // It may be null if the connection has never connected.
        if (EditorResourceCache.INSTANCE.get(docUrl) != null) {
          driveViewIntent.putExtra("accountName", getOrCreateConnection(account).accountName);
        }

        driveViewIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

        driveViewIntent.setComponent(
          new ComponentName(
            resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.targetActivity));

        activity.startActivity(driveViewIntent);
        return;
      }
    }

    logger.info("Open google drive doc - not specific", null);
    Intent driveViewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(docUrl));
    activity.startActivity(driveViewIntent);
  }

  /**
   * Optionally queues a token-clear first, then queues a token fetch. Both run on the same serial
   * executor, so the clear finishes before the fetch. The token comes back in ActionResult.token.
   */
  public static void getAuthToken(final Context context, @NonNull final AbstractAccount account,
                                  final boolean invalidateToken, final boolean isConnectAction,
                                  final ActionCallback result) {

    logger.debug(TextHelpers.newBuilderWith("getAuthToken - forceRefresh = ")
      .append(invalidateToken)
      .append("; requestAuth = ")
      .append(isConnectAction)
      .toString(), null);

    final DriveConnection driveConnection = getOrCreateConnection(account);

    if (invalidateToken) {
      DriveConnection refreshConnection = getOrCreateConnection(account);
      // getOrCreateConnection returns the same object as driveConnection here, so both actions
      // share one queue.
      ClearAuthTokensAction clearTokensAction = new ClearAuthTokensAction(context, null, context, refreshConnection);
      refreshConnection.executor.execute(refreshConnection.new ActionRunner(clearTokensAction));
    }

    ContextDriveAction action = new ContextDriveAction(context, result) {
      @Override
      public boolean shouldRequestAuth() {
        TextHelpers.logAppendedBoolean(TextHelpers.newBuilderWith("getAuthToken/shouldRequestAuth - returning "), isConnectAction, logger, null);
        return isConnectAction;
      }

      @Override
      public String getAuthLabel() {
        logger.debug("getAuthToken/getAuthLabel - called", null);
        ActionCallback callback = getCallback();

        // A callback's own label, if any, replaces the default auth label passed to
        // connectAccount.
        if (callback != null && callback.getLabel() != null)
          return callback.getLabel();

        return "pasted_link_connect";
      }

      @Override
      public int takeAction(GoogleApiClient apiClient) {

        logger.debug("getAuthToken/takeAction - called", null);

        try {

          String authStr = "oauth2:" + getScopesString();

          logger.debug("getAuthToken - getting new auth token", null);
          // The token request uses the plain "oauth2:" plus scopes form, not the server client-id
          // form built in DriveConnection.
          final String token = GoogleAuthUtil.getToken(context.getApplicationContext(), driveConnection.accountName, authStr);

          ActionCallback callback = getCallback();
          if (callback != null) {
            ActionResult actionResult = new ActionResult(ActionResult.Status.SUCCESS);
            actionResult.token = token;

            callback.onResult(actionResult);
          }
          else {
            logger.warn("getAuthToken/takeAction - callback was null; not calling onResult", null);
          }
        } catch (Exception e) {
          logger.error("getAuthToken - exception thrown: ", e);

          ActionCallback callback = getCallback();
          if (callback != null) {
            callback.onResult(new ActionResult(ActionResult.Status.ERROR_FAILED_AUTH));
          }
          else {
            logger.warn("getAuthToken/takeAction - callback was null; not calling onResult in exception catch block", null);
          }

        }

        // The token is delivered directly through the callback, so the runner never waits for an
        // activity result.
        return 0;
      }
    };

    driveConnection.executor.execute(driveConnection.new ActionRunner(action));
  }

  /**
   * Parses each signature as an X.509 certificate, hashes its encoding with SHA-1, formats it as
   * colon-separated hex and checks it against certHashes. Returns true on the first match. Any
   * exception, including a null array, gives false.
   */
  public static boolean hasTrustedSignature(Signature[] signature, Set<String> certHashes) {
    // A MessageDigest is not thread-safe, and the shared instance is used by every caller.
    synchronized (lock) {
      try {
        if (sha1Digest == null) {
          sha1Digest = MessageDigest.getInstance("SHA1");
        }

        for (Signature sig : signature) {
          byte[] publicKey = sig.toByteArray();
          InputStream input = new ByteArrayInputStream(publicKey);
          CertificateFactory factory = CertificateFactory.getInstance("X509");
          Certificate certificate = factory.generateCertificate(input);
          byte[] encCert = certificate.getEncoded();
          byte[] digest = sha1Digest.digest(encCert);
          // For a 20-byte SHA-1 digest this yields 59 characters: 20 hex pairs with 19 colons.
          String hexHash = bytesToHex(digest, true);

          if (certHashes.contains(hexHash.toLowerCase())) {
            return true;
          }
          else {
            sha1Digest.reset();
          }
        }
      }
      catch (Exception e) {
        logger.warn("Failed to compare cert hashes: " + e, null);
      }
      finally {
        // Leaves the shared digest reset even when a match returns early or parsing throws.
        if (sha1Digest != null) {
          sha1Digest.reset();
        }
      }

    }

    return false;
  }

  private static boolean isVersionAtLeast(String currentVersion, String minVersion) {
    final String[] currentVersionParts = currentVersion.split("\\.");
    final String[] minVersionParts = minVersion.split("\\.");

    int i = 0;
    for (; i < currentVersionParts.length && i < minVersionParts.length; i++) {
      if (!currentVersionParts[i].equals(minVersionParts[i])) {
        break;
      }
    }

    int cmp;
    if (i < currentVersionParts.length && i < minVersionParts.length) {
      Integer currentPart = Integer.valueOf(currentVersionParts[i]);
      Integer minPart = Integer.valueOf(minVersionParts[i]);
      cmp = Integer.signum(currentPart.compareTo(minPart));
    }
    else {
      // All shared parts are equal, so the longer version is the newer one. Equal lengths mean
      // equal versions, which pass.
      cmp = Integer.signum(currentVersionParts.length - minVersionParts.length);
    }

    final boolean isVersionOkay = (cmp >= 0);
    if (!isVersionOkay) {
      logger.warn("drive: version is too low: " + currentVersion, null);
    }
    return isVersionOkay;
  }

  /**
   * A request code does not identify its account, so the result is stored on every account's
   * connection. Only a runner waiting for that exact code consumes it. Synchronized on the class,
   * the same monitor as getOrCreateConnection.
   */
  public static synchronized void dispatchActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    logger.debug("onActivityResult - requestCode = " + requestCode + "; resultCode = " + resultCode, null);

    for (AbstractAccount account : AppLocator.accountManager().getAccounts()) {
      DriveConnection driveConnection = getOrCreateConnection(account);

      driveConnection.storeActivityResult(requestCode, resultCode, data);
    }
  }

  /**
   * ERROR_NETWORK gets the network-specific message, and every other status, including SUCCESS,
   * gets the generic connection error.
   */
  public static void showConnectionErrorToast(@Nullable ActionResult result) {

    if (result == null) {
      logger.warn("showConnectionErrorToast - result is null; aborting", null);
      return;
    }

    int prompt;
    prompt = result.status == ActionResult.Status.ERROR_NETWORK ? R.string.connecting_account_network_error
      : R.string.connecting_account_error;

    ToastUtils.show(prompt, 1, 0);
  }
}
