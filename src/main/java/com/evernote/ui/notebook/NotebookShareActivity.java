package com.evernote.ui.notebook;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;

import com.evernote.account.Contact;
import com.evernote.account.ContactType;
import com.evernote.edam.type.SharePrivilege;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.sharing2.NotebookShareTemplate;
import com.evernote.sharing2.PrivilegeLevel;
import com.evernote.sharing2.ShareRestrictions;
import com.evernote.ui.EvernoteActivity;
import com.evernote.ui.bubblefield.BubbleField;
import com.evernote.util.StringUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.voicenote.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Invites people to a notebook by email: the addresses typed into the email field (Enter, a comma
 * or a semicolon adds one; a picked suggestion too), the permission they get, and Invite. The
 * invitation restrictions load off the main thread (dialog 1276 when they can't), and the
 * permission choice waits for them.
 */
public class NotebookShareActivity extends EvernoteActivity {
    protected static final TaggedLogger LOG = TaggedLogger.forClass(NotebookShareActivity.class);

    public static final String EXTRA_NOTEBOOK_GUID = "EXTRA_NOTEBOOK_GUID";
    public static final String EXTRA_IS_LINKED = "EXTRA_IS_LINKED";

    private static final int DIALOG_SHARE_ERROR = 1276;

    final List<String> emails = new ArrayList<>();
    BubbleField<String> emailEntry;
    TextView permissionText;
    PrivilegeLevel privilegeLevel = PrivilegeLevel.READ_NOTEBOOK_PLUS_ACTIVITY;
    volatile ShareRestrictions invitationRestrictions;
    private volatile NotebookSyncSession sharingSession;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String notebookGuid = getIntent().getStringExtra(EXTRA_NOTEBOOK_GUID);
        if (notebookGuid == null) {
            finish();
            return;
        }
        final boolean linked = getIntent().getBooleanExtra(EXTRA_IS_LINKED, false);
        setContentView(R.layout.notebook_share_activity);
        emailEntry = findViewById(R.id.email_entry);
        emailEntry.setOnKeyListener(new EmailKeyListener(this));
        emailEntry.addTextChangedListener(new EmailTextWatcher(this));
        emailEntry.setOnItemClickListener(new EmailSuggestionClickListener(this));
        emailEntry.getInputView().setOnFocusChangeListener(new EmailFocusListener(this));
        permissionText = findViewById(R.id.permission_text);
        permissionText.setText(R.string.can_view);
        permissionText.setOnClickListener(new PermissionsClickListener(this));
        permissionText.setEnabled(false);
        findViewById(R.id.invite).setOnClickListener(new InviteClickListener(this));
        new Thread(() -> {
            try {
                sharingSession = new NotebookSyncSession(this, getAccount(), notebookGuid, linked);
            } catch (Exception e) {
                LOG.error("couldn't open the notebook's session", e);
            }
            new InvitationRestrictionsLoader(this).run();
        }).start();
    }

    NotebookSyncSession getSharingSession() {
        return sharingSession;
    }

    /** Adds the address once; the list keeps the order of entry. */
    static void addEmail(List<String> emails, String email) {
        if (!emails.contains(email)) {
            emails.add(email);
        }
    }

    boolean addEmailIfValid(String email) {
        String trimmed = email.trim();
        if (!StringUtils.isValidEmail(trimmed)) {
            return false;
        }
        addEmail(emails, trimmed);
        refreshEmailList();
        return true;
    }

    void refreshEmailList() {
        emailEntry.setItems(emails);
    }

    /** Called on the loading thread once loading ended, loaded or not: the permission choice opens. */
    void onRestrictionsLoaded() {
        runOnUiThread(() -> permissionText.setEnabled(true));
    }

    /** Sends one invitation to every address with the chosen permission; the screen closes when sent. */
    void sendInvites() {
        final NotebookSyncSession session = sharingSession;
        if (emails.isEmpty() || session == null) {
            return;
        }
        final NotebookShareTemplate template = new NotebookShareTemplate();
        for (String email : emails) {
            Contact contact = new Contact();
            contact.setId(email);
            contact.setType(ContactType.EMAIL);
            template.addToRecipientContacts(contact);
        }
        template.setPrivilege(SharePrivilege.valueOf(privilegeLevel.name()));
        new Thread(() -> {
            try {
                session.fetchSyncState(template);
                runOnUiThread(this::finish);
            } catch (Exception e) {
                LOG.error("couldn't send the invitations", e);
                betterShowDialog(DIALOG_SHARE_ERROR);
            }
        }).start();
    }

    /** The loading and sending threads show their dialog on the main thread. */
    @Override
    public void betterShowDialog(int id) {
        runOnUiThread(() -> super.betterShowDialog(id));
    }

    @Override
    public Dialog buildDialog(int id) {
        if (id == DIALOG_SHARE_ERROR) {
            return new AlertDialog.Builder(this)
                    .setTitle(R.string.error)
                    .setMessage(R.string.operation_failed)
                    .setPositiveButton(R.string.ok, null)
                    .create();
        }
        return super.buildDialog(id);
    }
}
