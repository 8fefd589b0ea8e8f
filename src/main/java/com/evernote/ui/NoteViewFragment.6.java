package com.evernote.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.evernote.Evernote;
import com.evernote.analytics.AnalyticsEvent;
import com.evernote.analytics.Tracker;
import com.evernote.audio.AudioController;
import com.evernote.cardscan.CardscanBizCardView;
import com.evernote.client.AbstractAccount;
import com.evernote.client.analytics.EventTracker2;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.publicinterface.broadcast.ContentClass;
import com.evernote.ui.helper.DeviceHelper;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.helper.NoteListHelper;
import com.evernote.ui.helper.Permissions;
import com.evernote.ui.landing.MessageInviteInfo;
import com.evernote.ui.note.SingleNoteFragment;
import com.evernote.util.AppLocator;
import com.evernote.util.ToastUtils;
import com.obnevio.voicenote.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class NoteViewFragment extends SingleNoteFragment implements EvernoteWebView.Listener
 {
     private static final String TAG = "NoteViewFragment";

  protected static final TaggedLogger LOG = new TaggedLogger ( TAG );

     public static String RESULT_URI_EXTRA;

     //---------- dialog constants
  protected static final int DIALOG_NOTFOUND               = 301;
  protected static final int DIALOG_UNKNOWN                = 302;
  protected static final int DIALOG_LOADING                = 306;
  protected static final int DIALOG_MARKUP                 = 307;
  protected static final int DIALOG_RECALL                 = 308;
  protected static final int DIALOG_SAVING                 = 309;


  private boolean                     upsellableMimes;
     protected long                      messageThreadId;
     protected String                    moveNoteGuid;
     protected String                    moveNotebookGuid;
     protected String                    moveTitle;
  protected boolean                   bottomBannerDismissed;
     private long                        modifiedTimestamp;
  protected View                      bizCardView;
  private MessageInviteInfo           inviteInfo;

     private BroadcastReceiver           actionReceiver;

  protected GestureDetector           gestureDetector       = null;

  public static String                BEGIN_MARKUP_ACTION;

     protected final ContentCache contentCache = new ContentCache();

  protected boolean                   hasClip               = false;

     protected Uri                       srcUri;
  protected DraftResource             draftResource;
     protected Uri                       resultUri;


     protected final Object stateLock            = new Object();
  protected volatile boolean          isRenderPending;
     protected EvernoteWebView           webView;

     protected final Runnable            autoRetryRunnable = new Runnable ()
     {
         @Override
         public void run ()
         {
      // Any other queued copy of this retry is dropped first, so that one run of
      // refreshNote(false) happens per trigger.
      mHandler.removeCallbacks ( NoteViewFragment.this.autoRetryRunnable );
      refreshNote ( false );
         }
     };

   protected Integer                   pendingDialogId       = null;
   private ContentClass                viewMode              = ContentClass.EMPTY;
     private long                        lastUpdateTime;
     private String                      lastGuid;

  protected long                      imageBytes            = 0L;
   protected boolean                   isSharing             = false;

  private AudioController            audioPlayer;

  protected String                    pendingText           = null;
  protected boolean                   fitMode               = true;
  private boolean                     fullScreen            = false;
  private boolean                     fullScreenOnly        = false;
  protected FrameLayout               overlayContainer      = null;

  AsyncTask<String, Void, String>     downloadTask          = null;
  AsyncTask<String, Void, String>     refreshTask           = null;
  AsyncTask<Void, Void, String>       prefetchTask          = null;
  AsyncTask<Void, Void, String>       annotateTask          = null;
  AsyncTask<Void, Void, Void>         cleanupTask           = null;

  class ResourceInfo
  {
     public Uri    uri;
     public long   size;
     public String mimeType;
  }

  @Override
  public Dialog onCreateDialog ( int id )
  {
    switch ( id )
    {
      case DIALOG_LOADING:
      {
        ProgressDialog dialog = new ProgressDialog ( mActivity );
        dialog.setMessage ( mActivity.getString ( R.string.loading ) );
        dialog.setIndeterminate ( true );
        dialog.setCancelable ( true );
        dialog.setOnCancelListener ( new DialogInterface.OnCancelListener ()
        {
          @Override
          public void onCancel ( DialogInterface dialog )
          {
            // Cancelling the loading dialog also interrupts the note load, if one is running.
            if ( loadNoteTask != null )
            {
              loadNoteTask.cancel ( true );
            }
          }
        } );
        return dialog;
      }
      case DIALOG_SAVING:
      {
        ProgressDialog dialog = new ProgressDialog ( mActivity );
        dialog.setMessage ( mActivity.getString ( R.string.saving ) );
        dialog.setIndeterminate ( true );
        // Saving cannot be dismissed by the user, because a background replace or append is still
        // running.
        dialog.setCancelable ( false );
        return dialog;
      }
      case DIALOG_MARKUP:
      {
        Tracker tracker = new Tracker ( mActivity, "ENAndroid" );
        return new ENAlertDialogBuilder ( mActivity ).setTitle ( R.string.replace_res_title )
                                                     .setCancelable ( true )
                                                     .setPositiveButton ( R.string.replace_res_btn,
                                                                          new OnClickListener ()
                                                                          {

                                                                            @Override
                                                                            public void onClick ( DialogInterface dialog,
                                                                                                  int which )
                                                                            {
                                                                              tracker.trackEvent ( new AnalyticsEvent (
                                                                                "send", "option_selected",
                                                                                "replace_button", 0L ) );
                                                                              isSharing = false;
                                                                              removeDialog ( DIALOG_MARKUP );
                                                                              // The replace runs off the UI thread while the
                                                                              // non-cancelable saving dialog is shown; the shared
                                                                              // draftResource and resultUri fields are read and
                                                                              // cleared on that thread.
                                                                              new Thread ( new Runnable ()
                                                                              {
                                                                                @Override
                                                                                public void run ()
                                                                                {
                                                                                  // A bare resultUri, with no draft, is wrapped in a
                                                                                  // new DraftResource; when both are null nothing is
                                                                                  // replaced, but both are still reset.
                                                                                  if ( draftResource == null &&
                                                                                       resultUri != null )
                                                                                  {
                                                                                    DraftResource draft = new DraftResource ();
                                                                                    draft.setUri ( resultUri );
                                                                                    replaceResource3 ( srcUri, draft );
                                                                                  }
                                                                                  else if ( draftResource != null )
                                                                                  {
                                                                                    replaceResource3 ( srcUri,
                                                                                                       draftResource );
                                                                                  }
                                                                                  draftResource = null;
                                                                                  resultUri = null;
                                                                                }
                                                                              } ).start ();
                                                                              showDialog ( DIALOG_SAVING );
                                                                            }
                                                                          } )
                                                     .setNegativeButton ( R.string.add_res_btn,
                                                                          new OnClickListener ()
                                                                          {

                                                                            @Override
                                                                            public void onClick ( DialogInterface dialog,
                                                                                                  int which )
                                                                            {
                                                                              tracker.trackEvent ( new AnalyticsEvent (
                                                                                "send", "option_selected",
                                                                                "append_button", 0L ) );
                                                                              isSharing = false;
                                                                              removeDialog ( DIALOG_MARKUP );
                                                                              new Thread ( new Runnable ()
                                                                              {
                                                                                @Override
                                                                                public void run ()
                                                                                {
                                                                                  // Same choice as for the replace button: prefer
                                                                                  // draftResource, otherwise wrap resultUri, and do
                                                                                  // nothing when both are null.
                                                                                  if ( draftResource == null &&
                                                                                       resultUri != null )
                                                                                  {
                                                                                    DraftResource draft = new DraftResource ();
                                                                                    draft.setUri ( resultUri );
                                                                                    appendMarkedUpResource ( draft );
                                                                                  }
                                                                                  else if ( draftResource != null )
                                                                                  {
                                                                                    appendMarkedUpResource ( draftResource );
                                                                                  }
                                                                                  resultUri = null;
                                                                                  draftResource = null;
                                                                                }
                                                                              } ).start ();
                                                                              showDialog ( DIALOG_SAVING );
                                                                            }
                                                                          } )
                                                     .setOnCancelListener ( new DialogInterface.OnCancelListener ()
                                                     {
                                                       @Override
                                                       public void onCancel ( DialogInterface dialog )
                                                       {
                                                         // Cancelling the markup choice does not drop the
                                                         // result; it asks for confirmation through
                                                         // DIALOG_RECALL, whose cancel button reopens
                                                         // DIALOG_MARKUP.
                                                         isSharing = false;
                                                         showDialog ( DIALOG_RECALL );
                                                       }
                                                     } )
                                                     .create ();
      }
      case DIALOG_RECALL:
      {
        return new AlertDialog.Builder ( mActivity ).setTitle ( R.string.discard_markup_title )
                                                    .setMessage ( R.string.discard_markup_text )
                                                    .setCancelable ( true )
                                                    .setPositiveButton ( R.string.ok, new OnClickListener ()
                                                    {

                                                      @Override
                                                      public void onClick ( DialogInterface dialog, int which )
                                                      {
                                                        removeDialog ( DIALOG_RECALL );
                                                      }
                                                    } )
                                                    .setNegativeButton ( R.string.cancel, new OnClickListener ()
                                                    {

                                                      @Override
                                                      public void onClick ( DialogInterface dialog, int which )
                                                      {
                                                        removeDialog ( DIALOG_RECALL );
                                                        showDialog ( DIALOG_MARKUP );
                                                      }
                                                    } )
                                                    .setOnCancelListener ( new DialogInterface.OnCancelListener ()
                                                    {
                                                      @Override
                                                      public void onCancel ( DialogInterface dialog )
                                                      {
                                                        removeDialog ( DIALOG_RECALL );
                                                      }
                                                    } )
                                                    .create ();
      }
      case DIALOG_NOTFOUND:
      {
        ProgressDialog dialog = new ProgressDialog ( mActivity );
        dialog.setMessage ( mActivity.getString ( R.string.loading ) );
        dialog.setIndeterminate ( true );
        dialog.setCancelable ( true );
        return dialog;
      }
    }
    return super.onCreateDialog ( id );
  }

  @Override
  public void onDestroy ()
  {
    try
    {
       if ( actionReceiver != null )
       {
          LOG.debug ( "onDestroy screen off receiver unregistered", null );
          Evernote.getAppContext ().unregisterReceiver ( actionReceiver );
          actionReceiver = null;
       }
    }
    catch ( Exception e )
    {
     LOG.error ( "unregistering mScreenOffReceiver" , e );
    }
    // Teardown runs under stateLock, so that code holding the same lock never sees a
    // half-destroyed fragment with a web view that has already been released.
    synchronized ( stateLock )
    {
      super.onDestroy ();

      // Messages 101 and 102 are cleared so that no handler work for this fragment runs after
      // destroy; 102 is the same message that toggling fit-to-screen sends.
      mHandler.removeMessages ( 102 );
      mHandler.removeMessages ( 101 );

      audioPlayer.stop2 ();

      // The local copy lets this block test and use the view once, even if the field is changed
      // while it runs.
      WebView webView = this.webView;
      if ( webView != null )
      {
        webView.stopLoading ();
        webView.clearView (); 
        // The view is handed to watchObject before the field is cleared further down.
        Evernote.watchObject ( Evernote.getAppContext (), this.webView );
      }

      // Unlike the other tasks, cleanupTask is cancelled here but its field is not set to null.
      if ( cleanupTask != null )
      {
        cleanupTask.cancel ( true );
      }

      if ( prefetchTask != null )
      {
        prefetchTask.cancel ( true );
        prefetchTask = null;
      }

      if ( annotateTask != null )
      {
        annotateTask.cancel ( true );
        annotateTask = null;
      }

      if ( downloadTask != null )
      {
        downloadTask.cancel ( true );
        downloadTask = null;
      }

      if ( refreshTask != null )
      {
        refreshTask.cancel ( true );
        refreshTask = null;
      }

      // The controller's receiver is unregistered through its own activity, and the field is
      // cleared only when unregistering succeeds; a failure is ignored so that destroy can go on.
      if ( viewController != null )
      {
        NoteListHelper cursor = viewController.cursor;
        if ( cursor != null )
        {
          cursor.releaseResources ();
        }
        NoteViewController controller = viewController;
        BroadcastReceiver receiver = controller.receiver;
        if ( receiver != null )
        {
          Activity activity = controller.activity;
          if ( activity != null )
          {
            try
            {
              activity.unregisterReceiver ( receiver );
              controller.receiver = null;
            }
            catch ( Exception e )
            {
            }
          }
        }
      }

      // The web view is read again because it was only stopped earlier; here it is detached from
      // its clients and destroyed, and the field is then nulled so that later calls see no view.
      webView = this.webView;
      if ( webView != null )
      {
        webView.stopLoading ();
        webView.setWebViewClient ( null );
        webView.setWebChromeClient ( null );
        webView.destroy ();
        this.webView.setOnScrollListener ( null );
        this.webView = null;
      }
      
      // Cancelling downloads runs on a separate thread so that destroy does not block on it, and
      // any exception is ignored there.
      new Thread ( new Runnable ()
      {
     @Override
        public void run ()
        {
          try
          {
            cancelDownloads ();
          }
          catch ( Exception e )
          {
          }
        }
      } ).start ();
    }
  }

     @Override
     public boolean onOptionsItemSelected ( MenuItem item )
     {
      switch ( item.getItemId () )
             {
        case R.id.goto_source:
        {
          EventTracker2.trackEvent ( "action bar", TAG, "goToSource", 0L );
          try
          {
            String urlString = noteHelper.getSourceUrl ( 0 );
            String protocol = "http";
            if ( !urlString.startsWith ( protocol ) )
            {
              urlString = protocol + "://" + urlString;
            }
            Intent intent = new Intent ( Intent.ACTION_VIEW ).setData ( Uri.parse ( urlString ) );
            startActivityForResultSafely ( intent, -1 );
          }
          catch ( Exception e )
          {
            LOG.error ( "Got to source error:=" + e, e );
          }
          return true;
        }
        case R.id.create_task:
        {
          EventTracker2.trackEvent ( "action bar", TAG, "createTask", 0L );
          try
          {
            Intent intent = DeviceHelper.createTaskIntent ( getAccount (), noteHelper, 0, linkedNotebookGuid );
            // Audio is paused before the task screen opens; result code 102 identifies this
            // request when it returns.
            audioPlayer.pause2 ();
            super.startActivityForResultSafely ( intent, 102 );
          }
          catch ( Exception e )
          {
            ToastUtils.show ( R.string.no_activity_found, 0, 0 );
          }
          return true;
        }
                 case R.id.fit_to_screen:
                 {
                    EventTracker2.trackEvent ( "action bar", TAG, "fitToScreen", 0L );
                    // Fit mode is toggled here and the view is redrawn through handler message
                    // 102.
                    fitMode = !fitMode;
                    mHandler.sendEmptyMessage ( 102 );
                    return true;
                 }
        case R.id.clip_again:
        {
          betterShowDialog ( 314 );
          return true;
        }
                 case R.id.slideshow:
                 {
                    EventTracker2.trackEvent ( "action bar", TAG, "toggleView", 0L );
                    EventTracker2.trackEvent ( "internal_android_show", "NoteViewActivity/slideshow", "", 0L );
                    openGallery ( null, null );
                    return true;
                 }
        case R.id.restore_note:
        {
          restoreNote ();
                     return true;
                 }
        case R.id.expunge_note:
        {
          expungeNote ();
                     return true;
                 }
        case R.id.delete:
        {
          EventTracker2.trackEvent ( "note", "note_action", "delete", 0L );
          betterShowDialog ( 303 );
          return true;
                 }
        case R.id.full_screen:
        {
          Object activity = mActivity;
          if ( activity instanceof NoteListActionHandler )
          {
            NoteListActionHandler a = ( NoteListActionHandler ) activity;
            a.setEnabled ( true );
            onFullScreenChanged ();
          }
          return true;
        }
        case R.id.full_screen_off:
        {
          Object activity = mActivity;
          if ( activity instanceof NoteListActionHandler )
          {
            NoteListActionHandler a = ( NoteListActionHandler ) activity;
            a.setEnabled ( false );
            onFullScreenChanged ();
          }
          return true;
        }
        case R.id.add_to_contacts:
        {
          try
          {
            // Contacts can only be added from a business card view; for any other view the item is
            // handled and nothing happens.
            if ( bizCardView == null || !( bizCardView instanceof CardscanBizCardView ) )
            {
              return true;
            }

            Intent intent = ( ( CardscanBizCardView ) bizCardView ).getAddContactIntent ();
            if ( intent != null )
            {
              mActivity.startActivity ( intent );
            }
          }
          catch ( Exception e )
          {
            LOG.error ( "Error launching contact picker" , e );
            ToastUtils.show ( R.string.add_to_contacts_error, 0, 0 );
          }
          return true;
        }
        case R.id.settings:
        {
          startActivity ( new Intent ( mActivity, EvernotePreferenceActivity.class ) );
          return true;
        }
        case R.id.print:
        {
          EventTracker2.trackEvent ( "action bar", TAG, "print", 0L );
          if ( Environment.getExternalStorageState ().equals ( Environment.MEDIA_MOUNTED ) )
          {
            File f = null;
            try
            {
              if ( webView != null )
              {
                // The bitmap is written to a timestamped file on external storage, and the finally
                // block hands that file to a print chooser whenever f is still non-null.
                f = new File ( Environment.getExternalStorageDirectory () , "Browser_" + System.currentTimeMillis () + ".skia" );
                FileOutputStream out = new FileOutputStream ( f );
                Bitmap bm = webView.getDrawingCache ();
                if ( bm != null )
                {
                  Bitmap b = Bitmap.createBitmap ( bm );
                  // Quality 100 is the highest JPEG quality; a copy of the drawing cache is
                  // compressed rather than the cached bitmap itself.
                  b.compress ( Bitmap.CompressFormat.JPEG, 100, out );
                }
                // When the drawing cache is null, the file is still closed and still sent to
                // print, empty.
                out.close ();
              }
            }
            catch ( IOException e1 )
            {
              // Only an IOException reaches here; if the File constructor had not run, f would
              // still be null at this point, so this line relies on the failure coming from
              // opening or writing the stream.
              f.delete ();
              // a file that failed to be written is not sent to print
              f = null;
              e1.printStackTrace ();
            }
            finally
            {
              if ( f != null )
              {
                try
                {
                  Uri uri = Uri.fromFile ( f );
                  Intent intent = new Intent ( "com.directoffice.android.intent.action.PRINT" );
                  intent.setDataAndType ( uri, "application/skia-metafile" );
                  intent.putExtra ( "displayName", noteHelper.getTitle ( 0 ) );
                  startActivityForResultSafely ( Intent.createChooser ( intent, "Print" ), -1 );
                }
                catch ( ActivityNotFoundException e )
                {
                  e.printStackTrace ();
                }
              }
            }
          }
          return true;
        }
                 case R.id.search:
                 {
                    onSearchClick ();
                     return true;
                 }
             }
             return super.onOptionsItemSelected ( item );
     }

  @Override
  public void onPause ()
  {
    try
    {
      // The lock view animation is stopped only for lockable notes; any failure is logged, so that
      // the pause still completes.
      if ( lastEditedInfo.isLockable )
      {
        noteLockView.clearAnimation ();
        LOG.debug ( "lock:note lock check runnable cancelled", null );
      }
    }
    catch ( Throwable e )
    {
      LOG.error ( e, null );
    }

     updateCheckBoxes2 ();

    // Cancel the cleanup task
    try
    {
      if ( cleanupTask != null )
      {
        cleanupTask.cancel ( true );
        cleanupTask = null;
      }
    }
    catch ( Exception e )
    {
      LOG.error ( "error=" + e, e );
    }

    // A pending auto-retry must not fire while the fragment is paused; onResume schedules a new
    // refresh.
    mHandler.removeCallbacks ( autoRetryRunnable );

    super.onPause ();
  }

     @Override
     public void onResume ()
     {
         super.onResume ();
     // The page view is tracked once for each note guid, not on every resume. Business, joined and
     // personal notes are reported under different pages.
     if ( !TextUtils.equals( lastGuid , getGuid ()) )
     {
          lastGuid = getGuid ();

          if ( !TextUtils.isEmpty ( linkedNotebookGuid ) )
          {
              if( isBusinessNote )
                  EventTracker2.trackPageView ( "/businessNoteView" );
              else
                  EventTracker2.trackPageView ( "/joinedNoteView" );
          }
          else
          {
              EventTracker2.trackPageView ( "/noteView" );
          }
     }

     try
     {
        // The keyguard is dismissed only when the intent asks for it, and the receiver is
        // registered only once. When the screen turns off, the flag is cleared again so that the
        // lock returns.
        if ( mActivity.getIntent ().getBooleanExtra ( "EXTRA_DISMISS_KEYGUARD", false ) && actionReceiver == null )
        {
           IntentFilter intentFilter = new IntentFilter ();
           intentFilter.addAction ( Intent.ACTION_SCREEN_OFF );
           actionReceiver = new BroadcastReceiver ()
           {
              @Override
              public void onReceive ( final Context context, final Intent intent )
              {
                 try
                 {
              if ( !isAttachedToActivity () )
                    {
                        return;
                    }

                    if ( Intent.ACTION_SCREEN_OFF.equals ( intent.getAction () ) )
                    {
                       LOG.debug ( "keyguard is being reactivated", null );
                       mActivity.getWindow ().clearFlags ( WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD );
                    }
                 }
                 catch ( Exception e )
                 {
                    LOG.error ( "registering ScreenOffReceiver::onReceive" , e );
                 }
              }
           };

           // This receiver is registered on the application context, so onDestroy must unregister
           // it on that same context.
           Evernote.getAppContext ().registerReceiver ( actionReceiver, intentFilter );

           LOG.debug ( "onResume keyguard is being deactivated", null );
           mActivity.getWindow ().addFlags ( WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD );
        }
     }
     catch ( Exception e )
     {
        LOG.error ( "registering mScreenOffReceiver" , e );
     }

     if ( !AppLocator.accountManager ().hasAccount () )
     {
         return;
     }

        // Check that account matches intent
     AbstractAccount intentAccount = AppLocator.accountManager ().accountFromIntent ( mActivity.getIntent () );
     // An intent for a different account is refused only when the current account is not logged
     // in.
     if ( intentAccount != null && !intentAccount.equals ( getAccount () ) )
     {
         // Make sure the current account is active
         if ( !getAccount ().isLoggedIn () )
         {
             betterShowDialog ( DIALOG_UNKNOWN, R.string.permission_denied );
             return;
         }
     }

     if ( lastEditedInfo.isLockable )
     {
        LOG.debug ( "lock:onResume lock check required, launched runnable", null );
        // The last-editor details are reset before the lock check runs, so that the check starts
        // without stale values.
        lastEditedInfo.lastEditedUser = null;
        lastEditedInfo.lastEditedTime = 0L;
        launchLockCheck ();
     }
         updateViewState ();
         // Without a note helper there is nothing to show, so the note is closed.
         if ( noteHelper == null )
         {
             closeNote ( true );
             return;
         }

     // hasClip marks a note that is already loaded; the note is loaded only when it is false.
     if ( !hasClip )
         {
             loadNote ();
         }
         audioPlayer.resume2 ();
         // A markup choice that was pending when the fragment paused is shown again; it is removed
         // first, so that only one copy is shown.
         if ( isSharing )
         {
       removeDialog ( DIALOG_MARKUP );
       showDialog ( DIALOG_MARKUP );
         }
     if ( hasClip )
     {
            LOG.debug ( "onResume - mbNoteLoaded is true", null );
        }

     // After a resume, a refresh is scheduled two seconds later.
     scheduleRefresh ( 2000L );
  }

     @Override
  public void onSaveInstanceState ( Bundle outState )
     {
    outState.putString ( "GUID", getGuid () );
    viewMode.putInBundle ( outState );
        outState.putBoolean ( "NOTE_LINKED", isLinkedNote );
    outState.putLong ( "MESSAGE_THREAD_ID", messageThreadId );

     Uri uri = srcUri;
     if ( uri != null ) outState.putString ( "SRC_URI", uri.toString () );

        // The same values are also written into the launch intent, so that a restart from that
        // intent opens the same note and mode. Its extras are then saved as "bextra".
        Intent extrasIntent = launchIntent;
        if ( extrasIntent != null )
        {
            extrasIntent.putExtra ( "GUID", getGuid () );
      viewMode.putInIntent ( extrasIntent );
            extrasIntent.putExtra ( "NOTE_LINKED", isLinkedNote );
            extrasIntent.putExtra ( "MESSAGE_THREAD_ID", messageThreadId );

            Bundle extras = extrasIntent.getExtras ();
            if ( extras != null )
                outState.putBundle ( "bextra", extras );
        }

        outState.putParcelable ( "SI_MESSAGE_INVITE_INFO", inviteInfo );

     Uri resultUri = this.resultUri;
     if ( resultUri != null )
     {
       outState.putString ( "RESULT_URI", resultUri.toString () );
     }

        if ( permissions != null )
        {
            outState.putBundle ( "SI_PERMISSIONS", Permissions.toBundle ( permissions ) );
        }

     outState.putParcelable ( "RESULT_RES", draftResource );

     outState.putBoolean ( "FULL_SCREEN", fullScreen );

     outState.putBoolean ( "SI_FULL_SCREEN_ONLY", fullScreenOnly );

     outState.putBoolean ( "SI_NOTE_LOADED", hasClip );

     outState.putBoolean ( "SI_UPSELLABLE_MIMES", upsellableMimes );

     outState.putLong ( "MODIFIED_TIMESTAMP", modifiedTimestamp );

     outState.putBoolean ( "SI_BOTTOM_BANNER_DISMISSED", bottomBannerDismissed );

     String moveNoteGuid = this.moveNoteGuid;
     // The notebook and title are saved only together with a move guid. In the same way, the
     // conflict date is saved only with a conflict guid.
     if ( moveNoteGuid != null )
     {
       outState.putString ( "MOVE_NOTE_GUID", moveNoteGuid );
       outState.putString ( "MOVE_NOTEBOOK_GUID", moveNotebookGuid );
       outState.putString ( "MOVE_TITLE", moveTitle );
     }
     String conflictGuid = this.conflictGuid;
     if ( conflictGuid != null )
     {
       outState.putString ( "CONFLICT_GUID", conflictGuid );
       outState.putLong ( "CONFLICT_DATE", conflictDate );
     }

        lastEditedInfo.saveState ( outState );

     contentCache.saveState ( outState );

        // Dialog state
     outState.putInt ( "SI_DISPLAYED_DIALOG", displayedDialogId );

        super.onSaveInstanceState ( outState );
     }

  @Override
  public void onStart ()
  {
    super.onStart ();
    IntentFilter f = new IntentFilter ( BEGIN_MARKUP_ACTION );
    // The markup result receiver is registered on the activity, not on the application context,
    // for BEGIN_MARKUP_ACTION.
    mActivity.registerReceiver ( markupResultReceiver, f );
    checkLowMemoryState ();
  }
  }
