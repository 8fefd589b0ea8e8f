/*
 * Keeps a note's metadata as typed entries keyed by the Field2 enum in the MapBasedObject base,
 * plus a separate guid field, and exposes getters, has-checks and chainable setters over them. The
 * constructor stores defaults for title quality, content class and an empty app data map, and the
 * app data methods rely on that map existing. Most setters write through setFieldIfChanged and
 * return this; setTitle and setGuid first normalize their input. A pending notebook move is
 * recorded by setMoveToNotebook and later copied into the notebook guid by applyNotebookMove.
 * validate checks app data, title and source URL against the limits in the patterns and reports
 * every problem in one MetaInfoException.
 */
package com.evernote.note.composer.draft;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.breadcrumbs.BreadcrumbLog;
import com.evernote.client.AbstractAccount;
import com.evernote.client.AccountUtils;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.render.DbSchedulers;
import com.evernote.location.Address;
import com.evernote.location.Position;
import com.evernote.note.Reminder;
import com.evernote.publicinterface.broadcast.ContentClass;
import com.evernote.util.AppLocator;
import com.evernote.util.MapBasedObject;
import com.evernote.util.StringHelper;
import com.obnevio.voicenote.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class MetaInfo extends MapBasedObject<MetaInfo.Field2, MetaInfo> {

  protected static final TaggedLogger LOG = new TaggedLogger(MetaInfo.class.getSimpleName(), null);

  /**
   * Kept apart from the GUID map entry; getGuid and toString read this field, and setGuid writes
   * both.
   */
  private String guid;

  /**
   * Keys are 3 to 32 letters, digits, underscores, dots or hyphens; validate also checks the
   * length on its own.
   */
  private static final Pattern KEY_PATTERN = Pattern.compile("^[A-Za-z0-9_.-]{3,32}$");

  /**
   * Values hold up to 4092 characters that are whitespace or anything but a control character, so
   * tabs and line breaks pass while other control characters fail.
   */
  private static final Pattern APP_DATA_VALUE_PATTERN = Pattern.compile("^[\\p{Space}[^\\p{Cc}]]{0,4092}$");

  /**
   * Allows 1 to 255 characters: a first character that is neither control nor separator, then
   * optionally up to 253 characters without control, line or paragraph separators, and a last
   * character that is neither control nor separator; inner spaces pass, leading or trailing ones
   * fail.
   */
  private static final Pattern TITLE_PATTERN = Pattern.compile("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,253}[^\\p{Cc}\\p{Z}])?$");

  /**
   * Allows 1 to 4096 characters with no control, line separator or paragraph separator characters.
   */
  private static final Pattern SOURCE_URL_PATTERN = Pattern.compile("^[^\\p{Cc}\\p{Zl}\\p{Zp}]{1,4096}$");

  public MetaInfo() {
    super(Field2.class);
    //defaults
    setTitleQuality(0);
    setContentClass(ContentClass.EMPTY);
    // The app data methods cast and dereference this map without a null check, so it has to be
    // stored here at construction.
    setFieldIfChanged(Field2.APP_DATA_MAP, new HashMap<String, String>());
    clearFlags();
  }

  /**
   * Unchecked cast of the APP_DATA_MAP entry; the same mutable map is shared by every app data
   * method.
   */
  private Map<String, String> getAppDataMap() {
    return (Map<String, String>) getObject(Field2.APP_DATA_MAP);
  }

  public long getContentLength() {
    return getLong(Field2.CONTENT_LENGTH);
  }

  public long getCreated() {
    return getLong(Field2.CREATED);
  }

  public String getGuid() {
    return guid;
  }

  public String getNotebookGuid() {
    return (String) getObject(Field2.NOTEBOOK_GUID);
  }

  public String getMoveToNotebookGuid() {
    return (String) getObject(Field2.MOVE_TO_NOTEBOOK_GUID);
  }

  public String getOriginNotebookGuid() {
    return getObjectOrDefault(Field2.ORIGIN_NOTEBOOK_GUID, null);
  }

  public String getPlaceName() {
    return (String) getObject(Field2.PLACE_NAME);
  }

  /**
   * Both size getters return 0 when nothing is stored.
   */
  public long getSize() {
    return getLongOrDefault(Field2.SIZE, 0L);
  }

  public long getSizeDelta() {
    return getLongOrDefault(Field2.SIZE_DELTA, 0L);
  }

  @NonNull
  public Position getPosition() {
    // Returns Position.UNSET rather than null when no position is stored.
    return getObjectOrDefault(Field2.POSITION, Position.UNSET);
  }

  public String getSource() {
    return (String) getObject(Field2.SOURCE);
  }

  public String getSourceApplication() {
    return (String) getObject(Field2.SOURCE_APPLICATION);
  }

  public String getSourceUrl() {
    return (String) getObject(Field2.SOURCE_URL);
  }

  public long getSubjectDate() {
    return getLong(Field2.SUBJECT_DATE);
  }

  public String getTitle() {
    return (String) getObject(Field2.TITLE);
  }

  /**
   * Null when no service level is stored; hasHighestServiceLevel tells that case apart.
   */
  public Integer getHighestServiceLevel() {
    return getObjectOrDefault(Field2.HIGHEST_SERVICE_LEVEL, null);
  }

  public int getTitleQuality() {
    return getInt(Field2.TITLE_QUALITY);
  }

  public long getUpdated() {
    return getLong(Field2.UPDATED);
  }

  public byte[] getContentHash() {
    return (byte[]) getObject(Field2.CONTENT_HASH);
  }

  @Nullable
  public AbstractAccount getAccount() {
    // Resolves the USER_ID written by setUserId through the account manager; the result may be
    // null when no account matches that id.
    return AppLocator.accountManager().getAccountById(getInt(Field2.USER_ID));
  }

  public String getAuthor() {
    return (String) getObject(Field2.AUTHOR);
  }

  public Reminder getReminder() {
    // When none is stored, a fresh Reminder is returned but not stored, so changes to it are kept
    // only after setReminder.
    Reminder reminder = (Reminder) getObject(Field2.REMINDER);
    if (reminder == null) {
      reminder = new Reminder();
    }
    return reminder;
  }

  public String getConflictNoteGuid() {
    return (String) getObject(Field2.CONFLICT_NOTE_GUID);
  }

  public String getAppDataValue(String key) {
    return getAppDataMap().get(key);
  }

  public Map<String, String> getAppData() {
    // Read-only view of the live map; changes go through putAppData, putAllAppData, removeAppData
    // or clearAppData.
    return Collections.unmodifiableMap(getAppDataMap());
  }

  public boolean isNotebookMoved() {
    return getBooleanOrDefault(Field2.NOTEBOOK_MOVED, false);
  }

  public boolean isSuperTargetNotebookLinked() {
    return getBooleanOrDefault(Field2.SUPER_TARGET_NOTEBOOK_LINKED, false);
  }

  public int getNoteStateMask() {
    return getInt(Field2.NOTE_STATE_MASK);
  }

  public int getUsn() {
    return getInt(Field2.USN);
  }

  public boolean isLinked() {
    return getBoolean(Field2.LINKED);
  }

  public boolean isRestricted() {
    // Linked notes are never reported as restricted; for others, the value set by
    // setNoteRestrictions is passed to DbSchedulers.isRestricted.
    return !isLinked() && DbSchedulers.isRestricted(getInt(MetaInfo.Field2.NOTE_RESTRICTIONS));
  }

  public boolean isOriginNotebookLinked() {
    return getBooleanOrDefault(Field2.ORIGIN_NOTEBOOK_LINKED, false);
  }

  //Checkers
  public boolean hasAppData() {
    return !getAppDataMap().isEmpty();
  }

  public boolean hasAuthor() {
    return isSet(Field2.AUTHOR);
  }

  public boolean hasHighestServiceLevel() {
    return isSet(Field2.HIGHEST_SERVICE_LEVEL);
  }

  public boolean hasLocation() {
    // True when either a position or an address entry is set.
    return hasPosition() || isSet(Field2.ADDRESS);
  }

  public boolean hasNoteStateMask() {
    return isSet(Field2.NOTE_STATE_MASK);
  }

  public boolean hasNotebookGuid() {
    return isSet(Field2.NOTEBOOK_GUID);
  }

  public boolean hasMoveToNotebook() {
    // A pending move needs its target guid and, in addition, either the linked flag or a user id
    // to be set.
    return isSet(Field2.MOVE_TO_NOTEBOOK_GUID) && (isSet(Field2.MOVE_TO_NOTEBOOK_GUID_IS_LINKED) || isSet(MetaInfo.Field2.USER_ID));
  }

  public boolean hasPlaceName() {
    return isSet(Field2.PLACE_NAME);
  }

  public boolean hasPosition() {
    return isSet(Field2.POSITION);
  }

  public boolean hasReminder() {
    return isSet(Field2.REMINDER);
  }

  public boolean hasSourceUrl() {
    return isSet(Field2.SOURCE_URL);
  }

  public boolean hasTitle() {
    return isSet(Field2.TITLE);
  }

  public boolean hasUsn() {
    return isSet(Field2.USN);
  }

  //Setters
  public MetaInfo putAllAppData(Map<String, String> map) {
    // Entries with an existing key replace the old value; keys and values are checked only later,
    // in validate.
    getAppDataMap().putAll(map);
    return this;
  }

  public MetaInfo applyNotebookMove() {
    // Without a pending move, the metadata is left unchanged.
    if (!hasMoveToNotebook()) {
      return this;
    }
    // The target guid and its linked flag are read into NOTEBOOK_GUID and LINKED before the
    // pending guid is reset to null and its flag to false; reversing the order would commit the
    // cleared values.
    setNotebookGuid(getMoveToNotebookGuid(), isMoveToNotebookLinked());
    setField(MetaInfo.Field2.MOVE_TO_NOTEBOOK_GUID, null);
    setField(MetaInfo.Field2.MOVE_TO_NOTEBOOK_GUID_IS_LINKED, false);
    return this;
  }

  public MetaInfo putAppData(String key, String value) {
    getAppDataMap().put(key, value);
    return this;
  }

  public void clearAppData() {
    getAppDataMap().clear();
  }

  public MetaInfo removeAppData(String key) {
    getAppDataMap().remove(key);
    return this;
  }

  public MetaInfo setAddress(@NonNull Address address) {
    return (MetaInfo) setFieldIfChanged(Field2.ADDRESS, address);
  }

  @NonNull
  public Address getAddress() {
    return getObjectOrDefault(Field2.ADDRESS, Address.EMPTY);
  }

  public MetaInfo setAuthor(String author) {
    return (MetaInfo) setFieldIfChanged(Field2.AUTHOR, author);
  }

  public MetaInfo setConflictNoteGuid(String guid) {
    return (MetaInfo) setFieldIfChanged(Field2.CONFLICT_NOTE_GUID, guid);
  }

  public MetaInfo setContentClass(@NonNull ContentClass contentClass) {
    return (MetaInfo) setFieldIfChanged(Field2.CONTENT_CLASS, contentClass);
  }

  public ContentClass getContentClass() {
    return (ContentClass) getObject(Field2.CONTENT_CLASS);
  }

  public MetaInfo setContentHash(byte[] contentHash) {
    return (MetaInfo) setFieldIfChanged(Field2.CONTENT_HASH, contentHash);
  }

  public MetaInfo setContentLength(long contentLength) {
    return (MetaInfo) setFieldIfChanged(Field2.CONTENT_LENGTH, contentLength);
  }

  public MetaInfo setCreated(long created) {
    return (MetaInfo) setFieldIfChanged(Field2.CREATED, created);
  }

  public MetaInfo setGuid(String guid) {
    // Example: " 4f2a " is stored as "4f2a"; null is stored as null.
    if (guid != null) {
      guid = guid.trim();
    }
    LOG.debug("setGuid() " + this.guid + " -> " + guid + " ", null);
    this.guid = guid;
    setFieldIfChanged(Field2.GUID, guid);
    return this;
  }

  public MetaInfo setNoteStateMask(int noteStateMask) {
    return (MetaInfo) setFieldIfChanged(Field2.NOTE_STATE_MASK, noteStateMask);
  }

  public MetaInfo setNoteRestrictions(int restriction) {
    return (MetaInfo) setFieldIfChanged(Field2.NOTE_RESTRICTIONS, restriction);
  }

  public MetaInfo setNotebookGuid(String notebookGuid, boolean isLinked) {
    // Sets both the notebook guid and the LINKED flag, which isLinked and isRestricted read.
    return (MetaInfo) ((MetaInfo) setFieldIfChanged(Field2.NOTEBOOK_GUID, notebookGuid)).setFieldIfChanged(Field2.LINKED, isLinked);
  }

  public MetaInfo setNotebookMoved(boolean isMoved) {
    return (MetaInfo) setFieldIfChanged(Field2.NOTEBOOK_MOVED, isMoved);
  }
  public MetaInfo setHighestServiceLevel(int highestServiceLevel) {
    return (MetaInfo) setFieldIfChanged(Field2.HIGHEST_SERVICE_LEVEL, highestServiceLevel);
  }

  public MetaInfo setMoveToNotebook(String notebookGuid, boolean isLinked) {
    // Only records the pending move; applyNotebookMove commits it to the notebook guid.
    setFieldIfChanged(Field2.MOVE_TO_NOTEBOOK_GUID, notebookGuid);
    return (MetaInfo) setFieldIfChanged(MetaInfo.Field2.MOVE_TO_NOTEBOOK_GUID_IS_LINKED, isLinked);
  }

  public MetaInfo setOriginNotebookGuid(String notebookGuid) {
    return (MetaInfo) setFieldIfChanged(Field2.ORIGIN_NOTEBOOK_GUID, notebookGuid);
  }

  public MetaInfo setOriginNotebookLinked(boolean isLinked) {
    return (MetaInfo) setFieldIfChanged(Field2.ORIGIN_NOTEBOOK_LINKED, isLinked);
  }

  public MetaInfo setPlaceName(String placename) {
    return (MetaInfo) setFieldIfChanged(Field2.PLACE_NAME, placename);
  }

  public MetaInfo setPosition(@NonNull Position position) {
    return (MetaInfo) setFieldIfChanged(Field2.POSITION, position);
  }

  public MetaInfo setReminder(@NonNull Reminder reminder) {
    return (MetaInfo) setFieldIfChanged(Field2.REMINDER, reminder);
  }

  public MetaInfo setSize(long size) {
    return (MetaInfo) setFieldIfChanged(Field2.SIZE, size);
  }

  public MetaInfo setSizeDelta(long sizeDelta) {
    return (MetaInfo) setFieldIfChanged(Field2.SIZE_DELTA, sizeDelta);
  }


  public MetaInfo setSource(String source) {
    return (MetaInfo) setFieldIfChanged(Field2.SOURCE, source);
  }

  public MetaInfo setSourceApplication(String sourceApplication) {
    return (MetaInfo) setFieldIfChanged(Field2.SOURCE_APPLICATION, sourceApplication);
  }

  public MetaInfo setSourceUrl(String sourceUrl) {
    return (MetaInfo) setFieldIfChanged(Field2.SOURCE_URL, sourceUrl);
  }

  public MetaInfo setSubjectDate(long date) {
    return (MetaInfo) setFieldIfChanged(Field2.SUBJECT_DATE, date);
  }

  public MetaInfo setSuperTargetNotebookLinked(boolean isLinked) {
    return (MetaInfo) setFieldIfChanged(Field2.SUPER_TARGET_NOTEBOOK_LINKED, isLinked);
  }

  public MetaInfo setTitle(String title) {
    if (!Evernote.isCustomBuild()) {
      LOG.debug("setTitle()::new title=" + title, null);
    }
    // Example: "  Shopping", a tab, "list" and a newline trims to "Shopping", tab, "list" and then
    // becomes "Shopping list".
    if (!TextUtils.isEmpty(title)) {
      //trim the title and replace whitespace characters such as tabs and line breaks
      //with plain spaces
      title = title.trim().replaceAll("\\s", " ");
    }

    // Null, empty or still invalid titles fall back to the localized untitled string; a
    // 300-character title fails the pattern, as does one starting with a no-break space, which
    // neither trim nor \s removes. The pattern matches TITLE_PATTERN, so any title stored here
    // passes validate's title checks.
    if (TextUtils.isEmpty(title) || !Pattern.matches("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,253}[^\\p{Cc}\\p{Z}])?$", title)) {
      title = Evernote.getAppContext().getString(R.string.untitled_note);
    }

    // only set the title when it differs from the current one
    if (TextUtils.isEmpty(getTitle()) || !getTitle().equals(title)) {
      setFieldIfChanged(Field2.TITLE, title);
    }

    if (!Evernote.isCustomBuild()) {
      LOG.debug("setTitle()::after title changed = " + getTitle(), null);
    }
    return this;
  }

  public MetaInfo setTitleQuality(int titleQuality) {
    return (MetaInfo) setFieldIfChanged(Field2.TITLE_QUALITY, titleQuality);
  }

  public MetaInfo setUpdated(long updated) {
    return (MetaInfo) setFieldIfChanged(Field2.UPDATED, updated);
  }

  public MetaInfo setUserId(@NonNull AbstractAccount account) {
    // Stores the account's numeric id, which getAccount later resolves back to an account.
    setFieldIfChanged(Field2.USER_ID, AccountUtils.getUserId(account));
    return this;
  }

  public MetaInfo setUsn(int usn) {
    return (MetaInfo) setFieldIfChanged(Field2.USN, usn);
  }

  /**
   * Checks the app data entries, the title and the source URL and throws a
   * {@link MetaInfoException} listing every problem found.
   */
  public void validate() throws MetaInfoException {
    BreadcrumbLog.logEvent("Metainfo.validate()");
    // Field problems and app data problems are kept in separate maps, and both are passed to the
    // exception.
    HashMap<Field2, MetaInfoException.Problem> errors = new HashMap<>();
    HashMap<String, MetaInfoException.Problem> attributeErrors = new HashMap<>();

    //Attribute map checks
    Map<String, String> attributes = this.getAppDataMap();
    if (attributes != null && !attributes.isEmpty()) {
      // Each map holds one problem per key, so a later check overwrites an earlier one: key "ab"
      // first gets INVALID_LENGTH and ends with REGEX_MISMATCH.
      for (String key : attributes.keySet()) {
        String value = attributes.get(key);
        if (key.length() < 3 || key.length() > 32) {
          attributeErrors.put(key, MetaInfoException.Problem.INVALID_LENGTH);
        }
        if (!KEY_PATTERN.matcher(key).matches()) {
          attributeErrors.put(key, MetaInfoException.Problem.REGEX_MISMATCH);
        }
        // Null values skip every value check. Key plus value may total at most 4095 characters. A
        // 4093-character value under a 3-character key fails the length check, the pattern and
        // then the combined check, so it ends as INVALID_APP_DATA_LENGTH.
        if (value != null && value.length() > 4092) {
          attributeErrors.put(key, MetaInfoException.Problem.INVALID_APP_DATA_LENGTH);
        }
        if (value != null && !APP_DATA_VALUE_PATTERN.matcher(value).matches()) {
          attributeErrors.put(key, MetaInfoException.Problem.APP_DATA_REGEX_MISMATCH);
        }
        //Check combined length
        if (value != null && key.length() + value.length() > 4095) {
          attributeErrors.put(key, MetaInfoException.Problem.INVALID_APP_DATA_LENGTH);
        }
      }
    }

    String title = getTitle();
    // Null or empty titles get INVALID_LENGTH; an empty title is non-null and also fails the
    // pattern, so it ends as REGEX_MISMATCH.
    if (TextUtils.isEmpty(title) || title.length() < 1 || title.length() > 255) {
      errors.put(Field2.TITLE, MetaInfoException.Problem.INVALID_LENGTH);
    }
    if (title != null && !TITLE_PATTERN.matcher(title).matches()) {
      errors.put(Field2.TITLE, MetaInfoException.Problem.REGEX_MISMATCH);
    }

    String sourceUrl = getSourceUrl();
    // A null source URL is accepted; only a present one has to match.
    if (sourceUrl != null && !SOURCE_URL_PATTERN.matcher(sourceUrl).matches()) {
      errors.put(Field2.SOURCE_URL, MetaInfoException.Problem.REGEX_MISMATCH);
    }

    // Throws only when at least one map is non-empty; otherwise validate returns normally.
    if (!errors.isEmpty() || !attributeErrors.isEmpty()) {
      BreadcrumbLog.logEvent("Metainfo.validate() :: found errors = "
          + StringHelper.joinComma(errors.entrySet())
          + " appDataErrors = "
          + StringHelper.joinComma(attributeErrors.entrySet()));
      throw new MetaInfoException(errors, attributeErrors);
    }
  }

  public boolean isMoveToNotebookLinked() {
    return getBoolean(Field2.MOVE_TO_NOTEBOOK_GUID_IS_LINKED);
  }

  @Override
  protected MetaInfo self() {
    return this;
  }

  @Override
  public String toString() {
    // Custom builds print only the guid, notebook guid, content length and conflict guid; other
    // builds append super.toString() after the guid.
    if (Evernote.isCustomBuild()) {
      StringBuilder result = new StringBuilder("MetaInfo{")
          .append("mGuid='").append(guid).append("', ")
          .append(Field2.NOTEBOOK_GUID).append("=").append(getNotebookGuid()).append(",")
          .append(Field2.CONTENT_LENGTH).append("=").append(getContentLength()).append(",")
          .append(Field2.CONFLICT_NOTE_GUID).append("=").append(getConflictNoteGuid()).append(",")
          .append('}');
      return result.toString();
    } else {
      return "MetaInfo{" +
          "mGuid='" + guid + '\'' +
          ", " + super.toString() +
          '}';
    }
  }

  /**
   * Each constant records the Java type of its value, returned by type(); the getters read each
   * field through the matching accessor, such as getLong for Long fields and getInt for Integer
   * fields.
   */
  public static enum Field2 implements MapBasedObject.TypedField {
    USER_ID(Integer.class),
    GUID(String.class),
    TITLE(String.class),
    TITLE_QUALITY(Integer.class),
    NOTEBOOK_GUID(String.class),
    LINKED(Boolean.class),
    AUTHOR(String.class),
    POSITION(Position.class),
    ADDRESS(Address.class),
    CREATED(Long.class),
    UPDATED(Long.class),
    SOURCE(String.class),
    SOURCE_URL(String.class),
    SOURCE_APPLICATION(String.class),
    SUBJECT_DATE(Long.class),
    PLACE_NAME(String.class),
    REMINDER(Reminder.class),
    CONFLICT_NOTE_GUID(String.class),
    CONTENT_HASH(byte[].class),
    CONTENT_LENGTH(Long.class),
    CONTENT_CLASS(ContentClass.class),
    NOTE_STATE_MASK(Integer.class),
    NOTE_RESTRICTIONS(Integer.class),
    APP_DATA_MAP(Map.class),
    MOVE_TO_NOTEBOOK_GUID(String.class),
    MOVE_TO_NOTEBOOK_GUID_IS_LINKED(Boolean.class),
    USN(Integer.class),
    SIZE(Long.class),
    SIZE_DELTA(Long.class),
    HIGHEST_SERVICE_LEVEL(Integer.class),
    ORIGIN_NOTEBOOK_GUID(String.class),
    ORIGIN_NOTEBOOK_LINKED(Boolean.class),
    NOTEBOOK_MOVED(Boolean.class),
    SUPER_TARGET_NOTEBOOK_LINKED(Boolean.class);

    private final Class<?> mType;

    private Field2(Class<?> type) {
      this.mType = type;
    }

    @Override
    public Class<?> type() {
      return mType;
    }
  }
}
