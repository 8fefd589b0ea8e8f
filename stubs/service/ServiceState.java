// Part of the small working replacement of the app's note service, for this machine (see
// LocalNoteService): what the service keeps, and the rules it keeps it by.
package service;

import com.evernote.account.IdentityType;
import com.evernote.account.ItemMeta;
import com.evernote.account.LogFile;
import com.evernote.account.Note;
import com.evernote.account.NoteResource;
import com.evernote.account.ReminderSpec;
import com.evernote.account.ServiceLevel;
import com.evernote.account.Tag;
import com.evernote.account.User;
import com.evernote.auth.IdentityStatus;
import com.evernote.auth.LoginIdentity;
import com.evernote.auth.LoginInfo;
import com.evernote.auth.LoginStatus;
import com.evernote.auth.ProfileSharingView;
import com.evernote.edam.error.AppFeedbackInfo;
import com.evernote.edam.error.EdamErrorCode;
import com.evernote.edam.error.EdamNotFoundException;
import com.evernote.edam.notestore.NoteFilter;
import com.evernote.edam.notestore.NoteList;
import com.evernote.edam.notestore.NoteMetadata;
import com.evernote.edam.notestore.NotesMetadataList;
import com.evernote.messages2.PromotionStatusEntry;
import com.evernote.messages2.SupportTicket;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * The service's accounts: each user with a password, notebooks, tags, saved searches, notes (ENML and
 * resources), the account's update count, the guids of what was expunged and what was uploaded in
 * the month's period (its limit and end are the user's accounting), the subjects of the support tickets that the user filed; and the signed-in sessions. Each change takes the next update count of its account. All access is synchronized.
 */
public class ServiceState {
    static final String SHARD = "s1";
    static final long SESSION_LIFE = TimeUnit.DAYS.toMillis(365);
    /** What a basic account may upload in each period, a calendar month. */
    static final long UPLOAD_LIMIT = 60L * 1024 * 1024;

    /** One user's account and everything it keeps. */
    static final class Account {
        final User user;
        String password;
        String twoFactorCode;
        int updateCount;
        /** The bytes uploaded in the period that ends at the accounting's upload limit end. */
        long uploaded;
        final Map<String, ItemMeta> notebooks = new LinkedHashMap<>();
        final Map<String, Tag> tags = new LinkedHashMap<>();
        final Map<String, SavedSearch> searches = new LinkedHashMap<>();
        final Map<String, Note> notes = new LinkedHashMap<>();
        /** Expunged note guids, with the update count of their expunging. */
        final Map<String, Integer> expungedNotes = new LinkedHashMap<>();
        final Map<String, PromotionStatusEntry> promotions = new LinkedHashMap<>();
        /** The subjects of the support tickets that the user filed, in the order they came. */
        final List<String> supportTickets = new ArrayList<>();

        Account(User user, String password) {
            this.user = user;
            this.password = password;
        }
    }

    /** A saved search: its name and query. */
    public static final class SavedSearch {
        public final String guid;
        public final String name;
        public final String query;
        public final int updateSequenceNum;

        SavedSearch(String guid, String name, String query, int updateSequenceNum) {
            this.guid = guid;
            this.name = name;
            this.query = query;
            this.updateSequenceNum = updateSequenceNum;
        }
    }

    /** A signed-in session; a partial one waits for its second factor. */
    static final class Session {
        final Account account;
        final long expiration;
        final boolean partial;

        Session(Account account, long expiration, boolean partial) {
            this.account = account;
            this.expiration = expiration;
            this.partial = partial;
        }
    }

    private final Map<Integer, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new LinkedHashMap<>();
    private final List<String> captchas = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();

    // ----- accounts, as the start command, the tests and the registration put them

    /**
     * A new user with a default notebook; the username may be null (one is made from the email).
     * A taken or malformed email or username, or a password of the wrong length, is refused.
     */
    public synchronized int addUser(String username, String email, String password) throws AppFeedbackInfo {
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw error(EdamErrorCode.BAD_DATA_FORMAT, "email");
        }
        if (password == null || password.length() < 6 || password.length() > 64) {
            throw error(password == null || password.length() < 6 ? EdamErrorCode.LEN_TOO_SHORT : EdamErrorCode.LEN_TOO_LONG, "password");
        }
        if (find(email) != null) {
            throw error(EdamErrorCode.DATA_CONFLICT, "email");
        }
        if (username == null) {
            String base = email.substring(0, email.indexOf('@')).toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_-]", "");
            username = base.isEmpty() ? "user" : base;
            for (int i = 2; find(username) != null; i++) {
                username = base + i;
            }
        } else if (!username.matches("[a-z0-9_-]{1,64}")) {
            throw error(EdamErrorCode.BAD_DATA_FORMAT, "username");
        } else if (find(username) != null) {
            throw error(EdamErrorCode.DATA_CONFLICT, "username");
        }
        User user = new User();
        user.setId(accounts.size() + 1);
        user.setUsername(username);
        user.setEmail(email);
        user.setName(username);
        user.setPrivilege(1);
        user.setServiceLevel(ServiceLevel.BASIC);
        user.setCreated(System.currentTimeMillis());
        user.setUpdated(user.getCreated());
        user.setActive(true);
        user.setShardId(SHARD);
        user.setAccounting(new com.evernote.api.types.Accounting());
        user.getAccounting().setUploadLimit(UPLOAD_LIMIT);
        Account account = new Account(user, password);
        period(account);
        accounts.put(user.getId(), account);
        ItemMeta notebook = addNotebook(user.getId(), username + "'s notebook");
        notebook.setDefaultNotebook(true);
        return user.getId();
    }

    public synchronized ItemMeta addNotebook(int userId, String name) {
        Account account = accounts.get(userId);
        ItemMeta notebook = new ItemMeta();
        notebook.setGuid(UUID.randomUUID().toString());
        notebook.setName(name);
        notebook.setUpdateSequenceNum(++account.updateCount);
        notebook.setDefaultNotebook(false);
        notebook.setServiceCreated(System.currentTimeMillis());
        notebook.setServiceUpdated(notebook.getServiceCreated());
        notebook.setPublished(false);
        account.notebooks.put(notebook.getGuid(), notebook);
        return notebook;
    }

    public synchronized Tag addTag(int userId, String name) {
        Account account = accounts.get(userId);
        Tag tag = new Tag();
        tag.setGuid(UUID.randomUUID().toString());
        tag.setName(name);
        tag.setUpdateSequenceNum(++account.updateCount);
        account.tags.put(tag.getGuid(), tag);
        return tag;
    }

    public synchronized SavedSearch addSearch(int userId, String name, String query) {
        Account account = accounts.get(userId);
        SavedSearch search = new SavedSearch(UUID.randomUUID().toString(), name, query, ++account.updateCount);
        account.searches.put(search.guid, search);
        return search;
    }

    /**
     * A note as another device of the user leaves it, made with this app there, which marks its
     * notes with its source app (DraftNewNote); a null notebook is the default one.
     */
    public synchronized Note addNote(int userId, String notebookGuid, String title, String enml) throws Exception {
        Note note = new Note();
        note.setNotebookGuid(notebookGuid);
        note.setTitle(title);
        note.setContent(enml);
        note.setAttributes(new ReminderSpec());
        note.getAttributes().setSourceApplication("obnevio.voicenote.android");
        return createNote(accounts.get(userId), note);
    }

    /** The note as the service keeps it, content and resources included. */
    public synchronized Note getNote(int userId, String guid) throws Exception {
        return Call.copy(note(accounts.get(userId), guid));
    }


    /** The user's notes as the service keeps them, trashed ones included, in the order they were made. */
    public synchronized List<Note> getNotes(int userId) throws Exception {
        List<Note> notes = new ArrayList<>();
        for (Note note : accounts.get(userId).notes.values()) {
            notes.add(Call.copy(note));
        }
        return notes;
    }

    /** Turns on the user's two-step sign-in with the code that the user's phone is sent. */
    public synchronized void setTwoFactorCode(int userId, String code) {
        accounts.get(userId).twoFactorCode = code;
    }

    // ----- sign-in

    synchronized LoginInfo loginInfo(String usernameOrEmail) {
        LoginInfo info = new LoginInfo();
        if (usernameOrEmail == null || usernameOrEmail.trim().isEmpty()) {
            info.setLoginStatus(LoginStatus.INVALID_FORMAT);
        } else if (find(usernameOrEmail) != null) {
            info.setLoginStatus(LoginStatus.PASSWORD);
        } else {
            info.setLoginStatus(LoginStatus.NOT_FOUND);
            if (!usernameOrEmail.contains("@")) {
                LoginIdentity identity = new LoginIdentity();
                identity.setType(IdentityType.USERNAME);
                identity.setContent(usernameOrEmail);
                identity.setStatus(IdentityStatus.NOT_FOUND_USERNAME);
                ProfileSharingView view = new ProfileSharingView();
                view.setIdentity(identity);
                info.setIdentityInfo(view);
            }
        }
        return info;
    }

    /** A new session for the user's password; a user with two-step sign-in gets a partial one. */
    synchronized Session signIn(String usernameOrEmail, String password) throws AppFeedbackInfo {
        Account account = find(usernameOrEmail);
        if (account == null) {
            throw error(EdamErrorCode.INVALID_AUTH, "username");
        }
        if (!account.password.equals(password)) {
            throw error(EdamErrorCode.INVALID_AUTH, "password");
        }
        return newSession(account, account.twoFactorCode != null);
    }

    /** A signed-in user's new password, of the length that sign-up takes. */
    synchronized void setPassword(Account account, String password) throws AppFeedbackInfo {
        if (password == null || password.length() < 6 || password.length() > 64) {
            throw error(password == null || password.length() < 6 ? EdamErrorCode.LEN_TOO_SHORT : EdamErrorCode.LEN_TOO_LONG, "password");
        }
        account.password = password;
    }

    synchronized Session completeTwoFactor(String token, String code) throws AppFeedbackInfo {
        Session partial = sessions.get(token);
        if (partial == null || !partial.partial || partial.expiration < System.currentTimeMillis()) {
            throw error(EdamErrorCode.AUTH_EXPIRED, "authenticationToken");
        }
        if (!partial.account.twoFactorCode.equals(code)) {
            throw error(EdamErrorCode.INVALID_AUTH, "oneTimeCode");
        }
        sessions.remove(token);
        return newSession(partial.account, false);
    }

    Session newSession(Account account, boolean partial) {
        long expiration = System.currentTimeMillis() + (partial ? TimeUnit.MINUTES.toMillis(10) : SESSION_LIFE);
        String token = "S=" + SHARD + ":U=" + Integer.toHexString(account.user.getId()) + ":E=" + Long.toHexString(expiration)
                + ":P=" + Long.toHexString(random.nextLong());
        Session session = new Session(account, expiration, partial);
        sessions.put(token, session);
        return session;
    }

    synchronized String token(Session session) {
        for (Map.Entry<String, Session> entry : sessions.entrySet()) {
            if (entry.getValue() == session) {
                return entry.getKey();
            }
        }
        return null;
    }

    /** The account that a token signs in. */
    synchronized Account account(String token) throws AppFeedbackInfo {
        Session session = token == null ? null : sessions.get(token);
        if (session == null || session.partial) {
            throw error(EdamErrorCode.INVALID_AUTH, "authenticationToken");
        }
        if (session.expiration < System.currentTimeMillis()) {
            throw error(EdamErrorCode.AUTH_EXPIRED, "authenticationToken");
        }
        period(session.account);
        return session.account;
    }

    synchronized Account account(int userId) {
        return accounts.get(userId);
    }

    private Account find(String usernameOrEmail) {
        for (Account account : accounts.values()) {
            if (usernameOrEmail.equalsIgnoreCase(account.user.getUsername()) || usernameOrEmail.equalsIgnoreCase(account.user.getEmail())) {
                return account;
            }
        }
        return null;
    }

    // ----- sign-up's captcha

    synchronized String newCaptcha() {
        String code = String.format(Locale.ROOT, "%05d", random.nextInt(100000));
        captchas.add(code);
        return code;
    }

    /** The captchas given and not yet answered, as a user reads them off their images. */
    public synchronized List<String> openCaptchas() {
        return new ArrayList<>(captchas);
    }

    /** Whether the answer is a captcha that was given and not yet used; each is used once. */
    synchronized boolean useCaptcha(String answer) {
        return captchas.remove(answer);
    }

    // ----- notes

    synchronized List<ItemMeta> notebooks(Account account) throws Exception {
        List<ItemMeta> notebooks = new ArrayList<>();
        for (ItemMeta notebook : account.notebooks.values()) {
            notebooks.add(Call.copy(notebook));
        }
        return notebooks;
    }

    synchronized int updateCount(Account account) {
        return account.updateCount;
    }

    /** What the account has uploaded in this period. */
    synchronized long uploaded(Account account) {
        return account.uploaded;
    }

    synchronized Note createNote(Account account, Note note) throws Exception {
        Note stored = Call.copy(note);
        stored.setGuid(UUID.randomUUID().toString());
        if (!stored.isSetNotebookGuid()) {
            stored.setNotebookGuid(defaultNotebook(account).getGuid());
        }
        if (!stored.isSetCreated()) {
            stored.setCreated(System.currentTimeMillis());
        }
        if (!stored.isSetActive()) {
            stored.setActive(true);
        }
        if (!stored.isSetAttributes()) {
            stored.setAttributes(new ReminderSpec());
        }
        return save(account, stored, null);
    }

    /**
     * Changes a note; the update count that the client sends must be the one the service has, else
     * the client's copy is stale. What the client leaves unset (content, resources) stays.
     */
    synchronized Note updateNote(Account account, Note note) throws Exception {
        Note old = note(account, note.getGuid());
        if (note.isSetUpdateSequenceNum() && note.getUpdateSequenceNum() != old.getUpdateSequenceNum()) {
            throw error(EdamErrorCode.DATA_CONFLICT, "Note.updateSequenceNum");
        }
        Note stored = Call.copy(note);
        if (!stored.isSetContent()) {
            stored.setContent(old.getContent());
        }
        if (!stored.isSetNotebookGuid()) {
            stored.setNotebookGuid(old.getNotebookGuid());
        }
        if (!stored.isSetAttributes()) {
            stored.setAttributes(old.getAttributes());
        }
        stored.setCreated(old.getCreated());
        return save(account, stored, old);
    }

    private Note save(Account account, Note note, Note old) throws Exception {
        if (!note.isSetTitle() || note.getTitle().trim().isEmpty() || note.getTitle().length() > 255) {
            throw error(EdamErrorCode.BAD_DATA_FORMAT, "Note.title");
        }
        if (note.getContent() == null || !note.getContent().contains("<en-note")) {
            throw error(EdamErrorCode.ENML_VALIDATION, "Note.content");
        }
        if (!account.notebooks.containsKey(note.getNotebookGuid())) {
            throw notFound("Note.notebookGuid");
        }
        int usn = ++account.updateCount;
        byte[] content = note.getContent().getBytes(StandardCharsets.UTF_8);
        note.setContentHash(md5(content));
        note.setContentLength(content.length);
        if (!note.isSetUpdated() || old != null && note.getUpdated() <= old.getUpdated()) {
            note.setUpdated(System.currentTimeMillis());
        }
        note.setUpdateSequenceNum(usn);
        // each upload counts its content and the data of the resources new to the note
        account.uploaded += content.length;
        List<NoteResource> resources = note.isSetResources() ? note.getResources() : old != null ? old.getResources() : null;
        if (resources != null) {
            for (NoteResource resource : resources) {
                NoteResource before = old == null || resource.getGuid() == null ? null : resource(old, resource.getGuid());
                if (before == null) {
                    resource.setGuid(UUID.randomUUID().toString());
                    resource.setUpdateSequenceNum(usn);
                    account.uploaded += resource.getData() == null || resource.getData().getBody() == null ? 0 : resource.getData().getBody().length;
                } else if (resource.getData() == null || resource.getData().getBody() == null) {
                    resource.setData(before.getData());
                }
                resource.setNoteGuid(note.getGuid());
                LogFile data = resource.getData();
                if (data != null && data.getBody() != null) {
                    data.setBodyHash(md5(data.getBody()));
                    data.setSize(data.getBody().length);
                }
            }
            note.setResources(resources);
        }
        account.notes.put(note.getGuid(), note);
        return metadata(note);
    }

    synchronized Note getNote(Account account, String guid, boolean withContent, boolean withResourcesData) throws Exception {
        Note note = Call.copy(note(account, guid));
        if (!withContent) {
            note.setContent(null);
        }
        if (!withResourcesData && note.isSetResources()) {
            for (NoteResource resource : note.getResources()) {
                if (resource.getData() != null) {
                    resource.getData().setBody(null);
                }
            }
        }
        return note;
    }

    /** Deletes the notes for good (all or none); returns the update count of the last. */
    synchronized int expungeNotes(Account account, List<String> guids) throws Exception {
        for (String guid : guids) {
            note(account, guid);
        }
        for (String guid : guids) {
            account.notes.remove(guid);
            account.expungedNotes.put(guid, ++account.updateCount);
        }
        return account.updateCount;
    }

    /** The notes that the filter matches (its notebook, trash or not, words), in its order. */
    synchronized NoteList findNotes(Account account, NoteFilter filter, int offset, int maxNotes) throws Exception {
        List<Note> matches = new ArrayList<>();
        for (Note note : account.notes.values()) {
            if (filter.isInactive() == note.isActive()
                    || filter.isSetNotebookGuid() && !filter.getNotebookGuid().equals(note.getNotebookGuid())
                    || !hasWords(note, filter.getWords())) {
                continue;
            }
            matches.add(note);
        }
        Comparator<Note> order;
        switch (filter.getOrder()) {
            case 1: order = Comparator.comparingLong(Note::getCreated); break;
            case 4: order = Comparator.comparingInt(Note::getUpdateSequenceNum); break;
            case 5: order = Comparator.comparing(Note::getTitle, String.CASE_INSENSITIVE_ORDER); break;
            default: order = Comparator.comparingLong(Note::getUpdated);
        }
        matches.sort(filter.isAscending() ? order : order.reversed());
        NoteList list = new NoteList();
        list.setTotalNotes(matches.size());
        List<Note> page = new ArrayList<>();
        for (int i = Math.max(offset, 0); i < matches.size() && page.size() < maxNotes; i++) {
            page.add(metadata(matches.get(i)));
        }
        list.setNotes(page);
        return list;
    }

    /** The guids and update counts of the notes that the filter matches, as a search lists them. */
    synchronized NotesMetadataList findNotesMetadata(Account account, NoteFilter filter, int offset, int maxNotes) throws Exception {
        NoteList found = findNotes(account, filter, offset, maxNotes);
        List<NoteMetadata> notes = new ArrayList<>();
        for (Note note : found.getNotes()) {
            NoteMetadata metadata = new NoteMetadata();
            metadata.setGuid(note.getGuid());
            metadata.setUpdateSequenceNum(note.getUpdateSequenceNum());
            notes.add(metadata);
        }
        NotesMetadataList list = new NotesMetadataList();
        list.setTotalNotes(found.getTotalNotes());
        list.setNotes(notes);
        return list;
    }

    /** The content of a note, for the GET of its ENML. */
    synchronized String content(Account account, String guid) throws Exception {
        return note(account, guid).getContent();
    }

    /** A resource of one of the account's notes, with its data. */
    synchronized NoteResource resource(Account account, String guid) throws Exception {
        for (Note note : account.notes.values()) {
            NoteResource resource = resource(note, guid);
            if (resource != null) {
                return resource;
            }
        }
        throw notFound("Resource.guid");
    }

    /** A resource of the account's note by its data's hash, with its data. */
    synchronized NoteResource resourceByHash(Account account, String noteGuid, byte[] hash) throws Exception {
        Note note = note(account, noteGuid);
        if (note.isSetResources()) {
            for (NoteResource resource : note.getResources()) {
                if (resource.getData() != null && java.util.Arrays.equals(hash, resource.getData().getBodyHash())) {
                    return resource;
                }
            }
        }
        throw notFound("Resource.hash");
    }

    // ----- promotions

    synchronized List<PromotionStatusEntry> promotions(Account account, List<String> promotionIds, boolean shown) throws Exception {
        List<PromotionStatusEntry> entries = new ArrayList<>();
        for (String id : promotionIds) {
            PromotionStatusEntry entry = account.promotions.computeIfAbsent(id, key -> {
                PromotionStatusEntry created = new PromotionStatusEntry();
                created.setPromotionId(key);
                created.setShownCount(0);
                return created;
            });
            if (shown) {
                entry.setShownCount(entry.getShownCount() + 1);
                entry.setTimeLastShown(System.currentTimeMillis());
            }
            entries.add(Call.copy(entry));
        }
        return entries;
    }

    // ----- support tickets

    synchronized void fileSupportTicket(Account account, SupportTicket ticket) {
        account.supportTickets.add(ticket.getSubject());
    }

    /** The subjects of the support tickets that the user filed, in the order they came. */
    public synchronized List<String> getSupportTickets(int userId) {
        return new ArrayList<>(accounts.get(userId).supportTickets);
    }

    // ----- helpers

    private static Note note(Account account, String guid) throws EdamNotFoundException {
        Note note = guid == null ? null : account.notes.get(guid);
        if (note == null) {
            throw notFound("Note.guid");
        }
        return note;
    }

    private static NoteResource resource(Note note, String guid) {
        if (note.isSetResources()) {
            for (NoteResource resource : note.getResources()) {
                if (guid.equals(resource.getGuid())) {
                    return resource;
                }
            }
        }
        return null;
    }

    /** Once the account's period has ended, the next calendar month is its period, with nothing uploaded yet. */
    private static void period(Account account) {
        com.evernote.api.types.Accounting accounting = account.user.getAccounting();
        if (System.currentTimeMillis() >= accounting.getUploadLimitEnd()) {
            java.util.Calendar end = java.util.Calendar.getInstance();
            end.set(end.get(java.util.Calendar.YEAR), end.get(java.util.Calendar.MONTH), 1, 0, 0, 0);
            end.set(java.util.Calendar.MILLISECOND, 0);
            end.add(java.util.Calendar.MONTH, 1);
            accounting.setUploadLimitEnd(end.getTimeInMillis());
            account.uploaded = 0;
        }
    }

    private static ItemMeta defaultNotebook(Account account) {
        for (ItemMeta notebook : account.notebooks.values()) {
            if (notebook.isDefaultNotebook()) {
                return notebook;
            }
        }
        return account.notebooks.values().iterator().next();
    }

    private static boolean hasWords(Note note, String words) {
        if (words == null || words.trim().isEmpty()) {
            return true;
        }
        String text = (note.getTitle() + " " + note.getContent()).toLowerCase(Locale.ROOT);
        for (String word : words.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
            // a word ending in * is a prefix (groc* finds groceries)
            if (!text.contains(word.endsWith("*") ? word.substring(0, word.length() - 1) : word)) {
                return false;
            }
        }
        return true;
    }

    /** A note without its content, and its resources without their data, as lists give them. */
    static Note metadata(Note note) throws Exception {
        Note copy = Call.copy(note);
        copy.setContent(null);
        if (copy.isSetResources()) {
            for (NoteResource resource : copy.getResources()) {
                if (resource.getData() != null) {
                    resource.getData().setBody(null);
                }
            }
        }
        return copy;
    }

    private static byte[] md5(byte[] data) throws Exception {
        return MessageDigest.getInstance("MD5").digest(data);
    }

    static AppFeedbackInfo error(EdamErrorCode code, String parameter) {
        AppFeedbackInfo error = new AppFeedbackInfo(code);
        error.setParameter(parameter);
        return error;
    }

    private static EdamNotFoundException notFound(String identifier) {
        EdamNotFoundException error = new EdamNotFoundException();
        error.setIdentifier(identifier);
        return error;
    }
}
