/*
 * Takes shared text, decides whether it is a web clip, and either passes it to the plain new-note
 * composer or offers a quick-send sheet that clips the URL into a chosen notebook. onCreate picks
 * the account and splits the intent into clipUrl and clipHtml. It then clips straight into an
 * existing note, asks a business user for a default notebook (resumed in onActivityResult), or
 * calls showClipFragment. The sheet answers through onSend. onSend stores the choices in
 * preferences for the next launch, then builds a ClipDraft or falls back to startNewNoteActivity.
 */
package com.evernote.clipper;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.Toast;

import com.evernote.AppPrefs;
import com.evernote.Evernote;
import com.evernote.Prefs;
import com.evernote.client.AbstractAccount;
import com.evernote.client.AccountUtils;
import com.evernote.client.analytics.EventTracker2;
import com.evernote.help.TutorialCards;
import com.evernote.messages.HvaCards;
import com.evernote.note.composer.GoogleDriveHelper;
import com.evernote.note.composer.NewNoteAloneActivity;
import com.evernote.note.composer.QuickSendFragment;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.DefaultBusinessNotebookActivity;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.util.AppUsageTracker;
import com.evernote.util.Features;
import com.evernote.util.AppLocator;
import com.evernote.util.TimeUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.main.activity.VoiceMainActivity;
import com.obnevio.voicenote.R;

import app.text.TextHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

public class ClipActivity extends EvernoteFragmentActivity implements QuickSendFragment.OnSendListener {
    protected static final TaggedLogger LOG;
    /**
     * Set on the first share send and never cleared in this class, so repeated onSend calls with
     * share on build only one ClipDraft.
     */
    private boolean saving;
    /**
     * The starting intent, kept so onSend can forward its extras to the new-note composer.
     */
    protected Intent clipIntent;
    protected String clipUrl;
    protected String subject;
    /**
     * Built only when the shared text merely contains a URL: each text line becomes a div and the
     * URL becomes a link.
     */
    protected String clipHtml;
    /**
     * Window in which dialog 324 is not shown again, set in onSend from TimeUtils.daysToMillis(1).
     */
    private long dayIndex;
    private SharedPreferences prefs = Prefs.getPreferences(Evernote.getEvernoteApplicationContext());

    static {
        String simpleName = ClipActivity.class.getSimpleName();
        LOG = TextHelpers.createLogger(simpleName, "tag", simpleName, null);
    }

    /**
     * Dialog 1 only closes itself. Dialog 324 also finishes the activity, which ends the flow
     * after a share send. Other ids give null.
     */
    @Override
    public Dialog buildDialog(int dialogType) {
        TextHelpers.logDebugMessage("buildDialog id=", dialogType, LOG, null);
        switch (dialogType) {
            case 1:
                return new ENAlertDialogBuilder(this).setTitle(R.string.clip_device_not_supported_title).setMessage(R.string.clip_device_not_supported_message).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ClipActivity.this.betterRemoveDialog(1);
                    }
                }).create();
            case 324:
                return new ENAlertDialogBuilder(this).setMessage(R.string.hooks_and_triggers_trigger_2_step_3_dialog_text).setPositiveButton(R.string.got_it, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ClipActivity.this.betterRemoveDialog(324);
                        ClipActivity.this.finish();
                    }
                }).create();
            default:
                return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Prefers the account last used for clipping, saved in onSend. If it is gone or invalid,
        // the current account is kept as long as it is logged in. Otherwise the user is asked to
        // sign in and the activity ends.
        int lastUsedId = AppPrefs.clipperLastUsedId.value();
        AbstractAccount account = AppLocator.accountManager().getAccountById(lastUsedId);
        boolean webClip = true;
        if (account != null && account.isValid()) {
            setAccount(account, false);
        } else if (!getAccount().isLoggedIn()) {
            LOG.info("User not signed in", null);
            ToastUtils.showToast(R.string.please_sign_in_to_evernote, Toast.LENGTH_LONG, 0);
            finish();
            return;
        }
        Intent intent = getIntent();
        if (intent == null) {
            ToastUtils.showToast(R.string.clip_type_not_supported, Toast.LENGTH_SHORT, 0);
            finish();
            return;
        }
        this.clipIntent = intent;
        this.subject = intent.getStringExtra("android.intent.extra.SUBJECT");
        CharSequence extra = intent.getCharSequenceExtra("android.intent.extra.TEXT");
        String type = intent.getType();
        // Only plain text or an untyped intent with EXTRA_TEXT can become a web clip. Anything
        // else goes to the composer.
        if ((type == null || "text/plain".equals(type)) && extra != null) {
            Matcher matcher = Patterns.WEB_URL.matcher(extra);
            // Text that is wholly one web URL, and not a link GoogleDriveHelper.isDriveDocUrl
            // accepts, is clipped as that URL.
            if (matcher.matches() && !GoogleDriveHelper.isDriveDocUrl(extra.toString())) {
                this.clipUrl = extra.toString();
                if (this.clipUrl.toLowerCase().contains("/webclipper/android/")) {
                    this.clipUrl += "?hide=true";
                }
            } else if (extra.length() < 280 && matcher.find(0)) {
                this.clipUrl = matcher.group();
                String clipText = extra.toString();
                // Encoded like the lines, so the replace below still finds a URL whose & became
                // &amp;.
                String clipUrl = TextUtils.htmlEncode(this.clipUrl);
                StringBuilder sb = new StringBuilder();
                for (String line : clipText.split("\n")) {
                    sb.append("<div>");
                    sb.append(TextUtils.htmlEncode(line));
                    sb.append("</div>");
                }
                this.clipHtml = sb.toString().replace(clipUrl, "<a href=\"" + clipUrl + "\">" + clipUrl + "</a>");
            } else {
                webClip = false;
            }
        } else {
            webClip = false;
        }
        if (!webClip) {
            startNewNoteActivity(intent, null, null);
            return;
        }
        AppUsageTracker.getInstance().recordLogin(getAccount());
        // With NOTE_GUID the URL is clipped straight into that note, linked per IS_LINKED, with no
        // quick-send sheet.
        String noteGuid = intent.getStringExtra("NOTE_GUID");
        if (noteGuid != null) {
            boolean linked = intent.getBooleanExtra("IS_LINKED", false);
            String reason = intent.getStringExtra("REASON");
            ClipDraft.ClipDraftBuilder clipDraftBuilder = new ClipDraft.ClipDraftBuilder(this, getAccount());
            clipDraftBuilder.setTitle(this.subject);
            clipDraftBuilder.noteGuid = noteGuid;
            clipDraftBuilder.linked = linked;
            clipDraftBuilder.reason = reason;
            clipDraftBuilder.clip(this.clipUrl);
            return;
        }
        EventTracker2.trackEvent("web_clipper", "clip_button", "show_clip_button", 0);
        // Only on first creation: after recreation the fragment manager restores the sheet added
        // earlier, so adding it again would stack a second one.
        if (savedInstance == null) {
            AbstractAccount account2 = getAccount();
            String evernoteDefaultNoteBookId = account2.isPersonal() ? account2.info().getDefaultNotebookGuid() : account2.info().getDefaultBusinessNotebookGuid();
            // The notebook last picked in onSend overrides the account default chosen above.
            String defaultNotebookGuid = this.prefs.getString("CLIPPER_LAST_NOTEBOOK_GUID", evernoteDefaultNoteBookId);
            // A business account with no notebook to offer first goes to the default business
            // notebook picker, unless the test preference suppresses it. Request code 2 resumes in
            // onActivityResult.
            if (!account2.isPersonal() && TextUtils.isEmpty(defaultNotebookGuid) && !AppPrefs.TestPrefs.neverShowDefaultBusinessNotebookDialog.value()) {
                Intent defaultBusinessNotebookStart = new Intent(this, DefaultBusinessNotebookActivity.class);
                AppLocator.accountManager().putAccountInIntent(defaultBusinessNotebookStart, account2);
                startActivityForResult(defaultBusinessNotebookStart, 2);
                return;
            }
            showClipFragment(defaultNotebookGuid);
        }
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    public boolean isListeningToAccountChanges() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            // Code 1 is the composer started by startNewNoteActivity. When it returns, the flow is
            // over.
            case 1:
                finish();
                return;
            // Code 2 is the business notebook picker. The guid is read again from the account
            // rather than the result, and an empty guid still ends the activity.
            case 2:
                String defaultNotebookGuid = getAccount().info().getDefaultBusinessNotebookGuid();
                if (TextUtils.isEmpty(defaultNotebookGuid)) {
                    finish();
                    return;
                } else {
                    showClipFragment(defaultNotebookGuid);
                    return;
                }
            default:
                return;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventTracker2.trackEventWithData("url_drag", "drag_to_clipper_suc", "", null);
    }

    private void showClipFragment(String defaultNotebookGuid) {
        boolean showNotebook;
        // The first launch stores 1. The education text appears only on the launch where the count
        // is exactly 3.
        int launchCount = this.prefs.getInt("CLIPPER_LAUNCH_COUNT", 0) + 1;
        boolean lastShareClipped = this.prefs.getBoolean("lastShareClipped", true);
        this.prefs.edit().putInt("CLIPPER_LAUNCH_COUNT", launchCount).apply();
        if (AppLocator.features().isEnabledForAccount(Features.Feature.WEB_CLIPPER, getAccount())) {
            showNotebook = true;
        } else {
            showNotebook = false;
        }
        // Without the WEB_CLIPPER feature the full-article checkbox always starts unchecked.
        // Otherwise it keeps the state saved by the last onSend, defaulting to checked.
        if (!showNotebook) {
            lastShareClipped = false;
        }
        QuickSendFragment.Builder builder = new QuickSendFragment.Builder();
        if (launchCount == 3) {
            builder.setEducation(getString(R.string.clipper_education_title), getString(R.string.clipper_education_text));
            EventTracker2.trackEvent("web_clipper", "clip_button", "open_clip_menu", 0L);
            EventTracker2.trackPageView("/webclipper_menu");
        }
        builder.setCheckboxOption(getString(R.string.clip_full_article), lastShareClipped);
        builder.setNotebookGuid(defaultNotebookGuid);
        // One progress message per checkbox state: true for the full article, false for a note
        // made from the text.
        builder.setProgressMessage(getString(R.string.saving_full_article), true);
        builder.setProgressMessage(getString(R.string.creating_new_note_with_text), false);
        builder.setOptionFlag(false);
        builder.setFragmentClass(QuickSendFragmentExtension.class);
        QuickSendFragment fragment = builder.build();
        getSupportFragmentManager()
                .beginTransaction()
                .add(android.R.id.content, fragment)
                .commit();
    }

    /**
     * share is the full-article checkbox. Preferences are written before any branch, so the
     * choices persist even when the flow falls back to the composer.
     */
    @Override
    public void onSend(QuickSendFragment.NotebookInfo destination, ArrayList<String> tags, boolean share, boolean shareNow) {
        SharedPreferences.Editor editor = this.prefs.edit()
                .putBoolean("lastShareClipped", share);
        if (destination != null && !TextUtils.isEmpty(destination.getGuid())) {
            editor.putString("CLIPPER_LAST_NOTEBOOK_GUID", destination.getGuid());
        }
        editor.apply();
        // The next onCreate reads this id to reopen the clipper on the same account.
        AppPrefs.clipperLastUsedId.setValue(AccountUtils.getAccountId(getAccount()));
        //share 是否分享，若不分享走原生逻辑
        synchronized (this) {
            // A null destination falls back to the personal default notebook, even for a business
            // account.
            if (destination == null) {
                AbstractAccount account = getAccount();
                destination = QuickSendFragment.NotebookInfo.fromGuid(account.info().getDefaultNotebookGuid(), account);
            }
            if (!share) {
                startNewNoteActivity(this.clipIntent, destination, tags);
            } else if (!this.saving) {
                this.saving = true;
                ClipDraft.ClipDraftBuilder clipDraftBuilder = new ClipDraft.ClipDraftBuilder(this, getAccount());
                clipDraftBuilder.setTitle(this.subject);
                clipDraftBuilder.notebookInfo = destination;
                clipDraftBuilder.setTags(tags);
                clipDraftBuilder.setShareNow(shareNow);
                clipDraftBuilder.setSource("android.clipper.evernote");
                clipDraftBuilder.clip(this.clipUrl);
                TutorialCards.updateFeatureUsed(this, TutorialCards.TutorialFeature.WEB_CLIPPER, true);
                // A stored time of 0 means no web clip was saved before, so the first clip logs
                // the HvaCards event while its series is active.
                if (Prefs.getLong("PREFS_LAST_WEB_CLIP_TIME", 0) == 0 && HvaCards.isCardSeriesActive()) {
                    HvaCards.logEvent("clip", "satisfied");
                }
                Prefs.writeLong("PREFS_LAST_WEB_CLIP_TIME", System.currentTimeMillis());
                this.dayIndex = TimeUtils.daysToMillis(1);
                // If dialog 324 was shown within the window, the activity just finishes. Otherwise
                // the time is stored and the dialog appears, and its button finishes the activity.
                if (TimeUtils.isWithin(Prefs.getLong("CLIP_ACTIVITY_START_DIALOG_SHOW_TIME", 0), this.dayIndex)) {
                    finish();
                    return;
                } else {
                    Prefs.writeLong("CLIP_ACTIVITY_START_DIALOG_SHOW_TIME", System.currentTimeMillis());
                    betterShowDialog(324);
                    return;
                }
            }
        }
    }

    private void startNewNoteActivity(Intent startIntent, QuickSendFragment.NotebookInfo destination, List<String> tags) {
        // The copy keeps the share's action, type and extras such as EXTRA_TEXT. Clearing the
        // flags drops those of the incoming intent.
        Intent newNote = new Intent(startIntent);
        newNote.setClass(this, NewNoteAloneActivity.class);
        newNote.setFlags(0);
        if (destination != null) {
            if (destination.isLinked()) {
                newNote.putExtra("LINKED_NOTEBOOK_GUID", destination.getGuid());
            } else {
                newNote.putExtra("NOTEBOOK_GUID", destination.getGuid());
            }
        }
        if (tags != null && !tags.isEmpty()) {
            // Intent extras need an ArrayList, so any other List is copied into one.
            if (tags instanceof ArrayList) {
                newNote.putExtra("TAG_NAME_LIST", (ArrayList) tags);
            } else {
                newNote.putExtra("TAG_NAME_LIST", new ArrayList(tags));
            }
        }

        // Started from the application context, which needs FLAG_ACTIVITY_NEW_TASK. This runs
        // before the composer is started for result with code 1.
        Intent i = new Intent(Evernote.getEvernoteApplicationContext(), VoiceMainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Evernote.getEvernoteApplicationContext().startActivity(i);
        //启动新建文本笔记activity
        startActivityForResult(newNote, 1);
    }

    @Override
    public String getGAName() {
        return "ClipActivity";
    }

    /**
     * Quick-send sheet used by showClipFragment. Each override logs an analytics event before the
     * base behaviour.
     */
    public static class QuickSendFragmentExtension extends QuickSendFragment {
        @Override
        protected void onChangeNotebookClicked() {
            EventTracker2.trackEvent("web_clipper", "clip_menu", "change_notebook", 0);
            super.onChangeNotebookClicked();
        }

        @Override
        protected void onAddTagClicked() {
            EventTracker2.trackEvent("web_clipper", "clip_menu", "add_tag", 0);
            super.onAddTagClicked();
        }
    }
}
