/*
 * Carries a guid, 30 boolean settings and one nested CanMoveToContainerRestrictions struct, and
 * converts them to and from a Thrift protocol stream. The guid and the nested struct count as
 * present when non-null. Each boolean has its own slot in __isset_vector, raised by its setter or
 * by read, so a false that was set is kept apart from one that never was. write sends present
 * fields in ascending id order from 1 to 32 and then a stop marker, and read takes fields in any
 * order until it meets that marker. equals weighs presence before value for every boolean.
 */
package com.evernote.account;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import java.io.Serializable;

/**
 * What a user may do with a notebook or note (each flag set means the action is refused), with the notebook's guid.
 */
public class Notebook implements Serializable {
    /**
     * The struct name written by writeStructBegin; read does not check it.
     */
    private static final TStruct STRUCT_DESC = new TStruct("Notebook");
    /**
     * Each descriptor pairs a name with a Thrift type code and field id: id 1 is a string (code
     * 11), id 26 a struct (code 12), and ids 2 to 25 and 27 to 32 are booleans (code 2). read
     * matches the same ids and codes literally rather than through these objects, so an id or type
     * changed here must be changed in read too.
     */
    private static final TField GUID_FIELD_DESC = new TField("guid", (byte) 11, (short) 1);
    private static final TField NOREADNOTES_FIELD_DESC = new TField("noReadNotes", (byte) 2, (short) 2);
    private static final TField NOCREATENOTES_FIELD_DESC = new TField("noCreateNotes", (byte) 2, (short) 3);
    private static final TField NOUPDATENOTES_FIELD_DESC = new TField("noUpdateNotes", (byte) 2, (short) 4);
    private static final TField NOEXPUNGENOTES_FIELD_DESC = new TField("noExpungeNotes", (byte) 2, (short) 5);
    private static final TField NOSHARENOTES_FIELD_DESC = new TField("noShareNotes", (byte) 2, (short) 6);
    private static final TField NOEMAILNOTES_FIELD_DESC = new TField("noEmailNotes", (byte) 2, (short) 7);
    private static final TField NOSENDMESSAGETORECIPIENTS_FIELD_DESC = new TField("noSendMessageToRecipients", (byte) 2, (short) 8);
    private static final TField NOUPDATENOTEBOOK_FIELD_DESC = new TField("noUpdateNotebook", (byte) 2, (short) 9);
    private static final TField NOEXPUNGENOTEBOOK_FIELD_DESC = new TField("noExpungeNotebook", (byte) 2, (short) 10);
    private static final TField NOSETDEFAULTNOTEBOOK_FIELD_DESC = new TField("noSetDefaultNotebook", (byte) 2, (short) 11);
    private static final TField NOSETNOTEBOOKSTACK_FIELD_DESC = new TField("noSetNotebookStack", (byte) 2, (short) 12);
    private static final TField NOPUBLISHTOPUBLIC_FIELD_DESC = new TField("noPublishToPublic", (byte) 2, (short) 13);
    private static final TField NOPUBLISHTOBUSINESSLIBRARY_FIELD_DESC = new TField("noPublishToBusinessLibrary", (byte) 2, (short) 14);
    private static final TField NOCREATETAGS_FIELD_DESC = new TField("noCreateTags", (byte) 2, (short) 15);
    private static final TField NOUPDATETAGS_FIELD_DESC = new TField("noUpdateTags", (byte) 2, (short) 16);
    private static final TField NOEXPUNGETAGS_FIELD_DESC = new TField("noExpungeTags", (byte) 2, (short) 17);
    private static final TField NOSETPARENTTAG_FIELD_DESC = new TField("noSetParentTag", (byte) 2, (short) 18);
    private static final TField NOCREATESHAREDNOTEBOOKS_FIELD_DESC = new TField("noCreateSharedNotebooks", (byte) 2, (short) 19);
    private static final TField NOSHARENOTESWITHBUSINESS_FIELD_DESC = new TField("noShareNotesWithBusiness", (byte) 2, (short) 20);
    private static final TField NORENAMENOTEBOOK_FIELD_DESC = new TField("noRenameNotebook", (byte) 2, (short) 21);
    private static final TField NOSETINMYLIST_FIELD_DESC = new TField("noSetInMyList", (byte) 2, (short) 22);
    private static final TField NOSETREMINDERNOTIFYEMAIL_FIELD_DESC = new TField("noSetReminderNotifyEmail", (byte) 2, (short) 23);
    private static final TField NOSETREMINDERNOTIFYINAPP_FIELD_DESC = new TField("noSetReminderNotifyInApp", (byte) 2, (short) 24);
    private static final TField NOSETRECIPIENTSETTINGSSTACK_FIELD_DESC = new TField("noSetRecipientSettingsStack", (byte) 2, (short) 25);
    /**
     * The only struct among the fields; it sits at id 26 between the two runs of booleans and is
     * tracked by nullness, not by a slot.
     */
    private static final TField CANMOVETOCONTAINERRESTRICTIONS_FIELD_DESC = new TField("canMoveToContainerRestrictions", (byte) 12, (short) 26);
    private static final TField NOCANMOVENOTE_FIELD_DESC = new TField("noCanMoveNote", (byte) 2, (short) 27);
    private static final TField NOUPDATETITLE_FIELD_DESC = new TField("noUpdateTitle", (byte) 2, (short) 28);
    private static final TField NOUPDATECONTENT_FIELD_DESC = new TField("noUpdateContent", (byte) 2, (short) 29);
    private static final TField NOEMAIL_FIELD_DESC = new TField("noEmail", (byte) 2, (short) 30);
    private static final TField NOSHARE_FIELD_DESC = new TField("noShare", (byte) 2, (short) 31);
    private static final TField NOSHAREPUBLICLY_FIELD_DESC = new TField("noSharePublicly", (byte) 2, (short) 32);

    /**
     * One slot per boolean, 30 in all. Slots 0 to 23 belong to ids 2 to 25 (slot = id - 2) and
     * slots 24 to 29 to ids 27 to 32 (slot = id - 3), because id 26 takes no slot. For example,
     * noCanMoveNote at id 27 uses slot 24. Adding a boolean means growing this array and choosing
     * an unused slot.
     */
    private boolean[] __isset_vector = new boolean[30];
    private String guid;
    /**
     * Each boolean starts false; whether that false was actually set is known only from its slot
     * in __isset_vector.
     */
    private boolean noReadNotes;
    private boolean noCreateNotes;
    private boolean noUpdateNotes;
    private boolean noExpungeNotes;
    private boolean noShareNotes;
    private boolean noEmailNotes;
    private boolean noSendMessageToRecipients;
    private boolean noUpdateNotebook;
    private boolean noExpungeNotebook;
    private boolean noSetDefaultNotebook;
    private boolean noSetNotebookStack;
    private boolean noPublishToPublic;
    private boolean noPublishToBusinessLibrary;
    private boolean noCreateTags;
    private boolean noUpdateTags;
    private boolean noExpungeTags;
    private boolean noSetParentTag;
    private boolean noCreateSharedNotebooks;
    private boolean noShareNotesWithBusiness;
    private boolean noRenameNotebook;
    private boolean noSetInMyList;
    private boolean noSetReminderNotifyEmail;
    private boolean noSetReminderNotifyInApp;
    private boolean noSetRecipientSettingsStack;
    /**
     * Null means absent; there is no separate flag for this field.
     */
    private CanMoveToContainerRestrictions canMoveToContainerRestrictions;
    private boolean noCanMoveNote;
    private boolean noUpdateTitle;
    private boolean noUpdateContent;
    private boolean noEmail;
    private boolean noShare;
    private boolean noSharePublicly;

    /**
     * All 30 slots start false and both references null, so a new instance writes no fields, only
     * the wrapper and stop marker.
     */
    public Notebook() {
    }

    public String getGuid() {
        return this.guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    /**
     * The guid counts as present exactly when it is non-null; it has no slot.
     */
    public boolean isSetGuid() {
        return this.guid != null;
    }

    /**
     * false clears the guid; true leaves it unchanged, as there is no flag to raise for a null
     * value.
     */
    public void setGuidIsSet(boolean value) {
        if (!value) {
            this.guid = null;
        }
    }

    public boolean isNoReadNotes() {
        return this.noReadNotes;
    }

    /**
     * Raises slot 0 whatever value is given, so setNoReadNotes(false) makes the field present and
     * write then sends an explicit false.
     */
    public void setNoReadNotes(boolean noReadNotes) {
        this.noReadNotes = noReadNotes;
        __isset_vector[0] = true;
    }

    public boolean isSetNoReadNotes() {
        return __isset_vector[0];
    }

    /**
     * Only the slot changes: after clearing it isNoReadNotes still returns the stored value, but
     * write and equals act as if the field were absent.
     */
    public void setNoReadNotesIsSet(boolean value) {
        __isset_vector[0] = value;
    }

    public boolean isNoCreateNotes() {
        return this.noCreateNotes;
    }

    public void setNoCreateNotes(boolean noCreateNotes) {
        this.noCreateNotes = noCreateNotes;
        // Slot 1 pairs with id 3, one below the id as for every boolean up to id 25.
        __isset_vector[1] = true;
    }

    public boolean isSetNoCreateNotes() {
        return __isset_vector[1];
    }

    public void setNoCreateNotesIsSet(boolean value) {
        __isset_vector[1] = value;
    }

    public boolean isNoUpdateNotes() {
        return this.noUpdateNotes;
    }

    public void setNoUpdateNotes(boolean noUpdateNotes) {
        this.noUpdateNotes = noUpdateNotes;
        // Slot 2 pairs with id 4.
        __isset_vector[2] = true;
    }

    public boolean isSetNoUpdateNotes() {
        return __isset_vector[2];
    }

    public void setNoUpdateNotesIsSet(boolean value) {
        __isset_vector[2] = value;
    }

    public boolean isNoExpungeNotes() {
        return this.noExpungeNotes;
    }

    public void setNoExpungeNotes(boolean noExpungeNotes) {
        this.noExpungeNotes = noExpungeNotes;
        // Slot 3 pairs with id 5.
        __isset_vector[3] = true;
    }

    public boolean isSetNoExpungeNotes() {
        return __isset_vector[3];
    }

    public void setNoExpungeNotesIsSet(boolean value) {
        __isset_vector[3] = value;
    }

    public boolean isNoShareNotes() {
        return this.noShareNotes;
    }

    public void setNoShareNotes(boolean noShareNotes) {
        this.noShareNotes = noShareNotes;
        // Slot 4 pairs with id 6.
        __isset_vector[4] = true;
    }

    public boolean isSetNoShareNotes() {
        return __isset_vector[4];
    }

    public void setNoShareNotesIsSet(boolean value) {
        __isset_vector[4] = value;
    }

    public boolean isNoEmailNotes() {
        return this.noEmailNotes;
    }

    public void setNoEmailNotes(boolean noEmailNotes) {
        this.noEmailNotes = noEmailNotes;
        // Slot 5 pairs with id 7.
        __isset_vector[5] = true;
    }

    public boolean isSetNoEmailNotes() {
        return __isset_vector[5];
    }

    public void setNoEmailNotesIsSet(boolean value) {
        __isset_vector[5] = value;
    }

    public boolean isNoSendMessageToRecipients() {
        return this.noSendMessageToRecipients;
    }

    public void setNoSendMessageToRecipients(boolean noSendMessageToRecipients) {
        this.noSendMessageToRecipients = noSendMessageToRecipients;
        // Slot 6 pairs with id 8; read raises the same slot through
        // setNoSendMessageToRecipientsIsSet.
        __isset_vector[6] = true;
    }

    public boolean isSetNoSendMessageToRecipients() {
        return __isset_vector[6];
    }

    public void setNoSendMessageToRecipientsIsSet(boolean value) {
        __isset_vector[6] = value;
    }

    public boolean isNoUpdateNotebook() {
        return this.noUpdateNotebook;
    }

    public void setNoUpdateNotebook(boolean noUpdateNotebook) {
        this.noUpdateNotebook = noUpdateNotebook;
        // Slot 7 pairs with id 9.
        __isset_vector[7] = true;
    }

    public boolean isSetNoUpdateNotebook() {
        return __isset_vector[7];
    }

    public void setNoUpdateNotebookIsSet(boolean value) {
        __isset_vector[7] = value;
    }

    public boolean isNoExpungeNotebook() {
        return this.noExpungeNotebook;
    }

    public void setNoExpungeNotebook(boolean noExpungeNotebook) {
        this.noExpungeNotebook = noExpungeNotebook;
        // Slot 8 pairs with id 10.
        __isset_vector[8] = true;
    }

    public boolean isSetNoExpungeNotebook() {
        return __isset_vector[8];
    }

    public void setNoExpungeNotebookIsSet(boolean value) {
        __isset_vector[8] = value;
    }

    public boolean isNoSetDefaultNotebook() {
        return this.noSetDefaultNotebook;
    }

    public void setNoSetDefaultNotebook(boolean noSetDefaultNotebook) {
        this.noSetDefaultNotebook = noSetDefaultNotebook;
        // Slot 9 pairs with id 11.
        __isset_vector[9] = true;
    }

    public boolean isSetNoSetDefaultNotebook() {
        return __isset_vector[9];
    }

    public void setNoSetDefaultNotebookIsSet(boolean value) {
        __isset_vector[9] = value;
    }

    public boolean isNoSetNotebookStack() {
        return this.noSetNotebookStack;
    }

    public void setNoSetNotebookStack(boolean noSetNotebookStack) {
        this.noSetNotebookStack = noSetNotebookStack;
        // Slot 10 pairs with id 12.
        __isset_vector[10] = true;
    }

    public boolean isSetNoSetNotebookStack() {
        return __isset_vector[10];
    }

    public void setNoSetNotebookStackIsSet(boolean value) {
        __isset_vector[10] = value;
    }

    public boolean isNoPublishToPublic() {
        return this.noPublishToPublic;
    }

    public void setNoPublishToPublic(boolean noPublishToPublic) {
        this.noPublishToPublic = noPublishToPublic;
        // Slot 11 pairs with id 13.
        __isset_vector[11] = true;
    }

    public boolean isSetNoPublishToPublic() {
        return __isset_vector[11];
    }

    public void setNoPublishToPublicIsSet(boolean value) {
        __isset_vector[11] = value;
    }

    public boolean isNoPublishToBusinessLibrary() {
        return this.noPublishToBusinessLibrary;
    }

    public void setNoPublishToBusinessLibrary(boolean noPublishToBusinessLibrary) {
        this.noPublishToBusinessLibrary = noPublishToBusinessLibrary;
        // Slot 12 pairs with id 14.
        __isset_vector[12] = true;
    }

    public boolean isSetNoPublishToBusinessLibrary() {
        return __isset_vector[12];
    }

    public void setNoPublishToBusinessLibraryIsSet(boolean value) {
        __isset_vector[12] = value;
    }

    public boolean isNoCreateTags() {
        return this.noCreateTags;
    }

    public void setNoCreateTags(boolean noCreateTags) {
        this.noCreateTags = noCreateTags;
        // Slot 13 pairs with id 15, the first of the tag-related ids that run through id 18.
        __isset_vector[13] = true;
    }

    public boolean isSetNoCreateTags() {
        return __isset_vector[13];
    }

    public void setNoCreateTagsIsSet(boolean value) {
        __isset_vector[13] = value;
    }

    public boolean isNoUpdateTags() {
        return this.noUpdateTags;
    }

    public void setNoUpdateTags(boolean noUpdateTags) {
        this.noUpdateTags = noUpdateTags;
        // Slot 14 pairs with id 16.
        __isset_vector[14] = true;
    }

    public boolean isSetNoUpdateTags() {
        return __isset_vector[14];
    }

    public void setNoUpdateTagsIsSet(boolean value) {
        __isset_vector[14] = value;
    }

    public boolean isNoExpungeTags() {
        return this.noExpungeTags;
    }

    public void setNoExpungeTags(boolean noExpungeTags) {
        this.noExpungeTags = noExpungeTags;
        // Slot 15 pairs with id 17.
        __isset_vector[15] = true;
    }

    public boolean isSetNoExpungeTags() {
        return __isset_vector[15];
    }

    public void setNoExpungeTagsIsSet(boolean value) {
        __isset_vector[15] = value;
    }

    public boolean isNoSetParentTag() {
        return this.noSetParentTag;
    }

    public void setNoSetParentTag(boolean noSetParentTag) {
        this.noSetParentTag = noSetParentTag;
        // Slot 16 pairs with id 18.
        __isset_vector[16] = true;
    }

    public boolean isSetNoSetParentTag() {
        return __isset_vector[16];
    }

    public void setNoSetParentTagIsSet(boolean value) {
        __isset_vector[16] = value;
    }

    public boolean isNoCreateSharedNotebooks() {
        return this.noCreateSharedNotebooks;
    }

    public void setNoCreateSharedNotebooks(boolean noCreateSharedNotebooks) {
        this.noCreateSharedNotebooks = noCreateSharedNotebooks;
        // Slot 17 pairs with id 19.
        __isset_vector[17] = true;
    }

    public boolean isSetNoCreateSharedNotebooks() {
        return __isset_vector[17];
    }

    public void setNoCreateSharedNotebooksIsSet(boolean value) {
        __isset_vector[17] = value;
    }

    public boolean isNoShareNotesWithBusiness() {
        return this.noShareNotesWithBusiness;
    }

    public void setNoShareNotesWithBusiness(boolean noShareNotesWithBusiness) {
        this.noShareNotesWithBusiness = noShareNotesWithBusiness;
        // Slot 18 pairs with id 20.
        __isset_vector[18] = true;
    }

    public boolean isSetNoShareNotesWithBusiness() {
        return __isset_vector[18];
    }

    public void setNoShareNotesWithBusinessIsSet(boolean value) {
        __isset_vector[18] = value;
    }

    public boolean isNoRenameNotebook() {
        return this.noRenameNotebook;
    }

    public void setNoRenameNotebook(boolean noRenameNotebook) {
        this.noRenameNotebook = noRenameNotebook;
        // Slot 19 pairs with id 21.
        __isset_vector[19] = true;
    }

    public boolean isSetNoRenameNotebook() {
        return __isset_vector[19];
    }

    public void setNoRenameNotebookIsSet(boolean value) {
        __isset_vector[19] = value;
    }

    public boolean isNoSetInMyList() {
        return this.noSetInMyList;
    }

    public void setNoSetInMyList(boolean noSetInMyList) {
        this.noSetInMyList = noSetInMyList;
        // Slot 20 pairs with id 22.
        __isset_vector[20] = true;
    }

    public boolean isSetNoSetInMyList() {
        return __isset_vector[20];
    }

    public void setNoSetInMyListIsSet(boolean value) {
        __isset_vector[20] = value;
    }

    public boolean isNoSetReminderNotifyEmail() {
        return this.noSetReminderNotifyEmail;
    }

    public void setNoSetReminderNotifyEmail(boolean noSetReminderNotifyEmail) {
        this.noSetReminderNotifyEmail = noSetReminderNotifyEmail;
        // Slot 21 pairs with id 23.
        __isset_vector[21] = true;
    }

    public boolean isSetNoSetReminderNotifyEmail() {
        return __isset_vector[21];
    }

    public void setNoSetReminderNotifyEmailIsSet(boolean value) {
        __isset_vector[21] = value;
    }

    public boolean isNoSetReminderNotifyInApp() {
        return this.noSetReminderNotifyInApp;
    }

    public void setNoSetReminderNotifyInApp(boolean noSetReminderNotifyInApp) {
        this.noSetReminderNotifyInApp = noSetReminderNotifyInApp;
        // Slot 22 pairs with id 24.
        __isset_vector[22] = true;
    }

    public boolean isSetNoSetReminderNotifyInApp() {
        return __isset_vector[22];
    }

    public void setNoSetReminderNotifyInAppIsSet(boolean value) {
        __isset_vector[22] = value;
    }

    public boolean isNoSetRecipientSettingsStack() {
        return this.noSetRecipientSettingsStack;
    }

    public void setNoSetRecipientSettingsStack(boolean noSetRecipientSettingsStack) {
        this.noSetRecipientSettingsStack = noSetRecipientSettingsStack;
        // Slot 23 pairs with id 25, the last slot before the id-26 struct breaks the id - 2
        // pattern.
        __isset_vector[23] = true;
    }

    public boolean isSetNoSetRecipientSettingsStack() {
        return __isset_vector[23];
    }

    public void setNoSetRecipientSettingsStackIsSet(boolean value) {
        __isset_vector[23] = value;
    }

    public CanMoveToContainerRestrictions getCanMoveToContainerRestrictions() {
        return this.canMoveToContainerRestrictions;
    }

    /**
     * Stores the reference as given; passing null marks the field absent, so write leaves it out.
     */
    public void setCanMoveToContainerRestrictions(CanMoveToContainerRestrictions canMoveToContainerRestrictions) {
        this.canMoveToContainerRestrictions = canMoveToContainerRestrictions;
    }

    public boolean isSetCanMoveToContainerRestrictions() {
        return this.canMoveToContainerRestrictions != null;
    }

    /**
     * false nulls the nested struct; true does nothing, since presence follows nullness.
     */
    public void setCanMoveToContainerRestrictionsIsSet(boolean value) {
        if (!value) {
            this.canMoveToContainerRestrictions = null;
        }
    }

    public boolean isNoCanMoveNote() {
        return this.noCanMoveNote;
    }

    public void setNoCanMoveNote(boolean noCanMoveNote) {
        this.noCanMoveNote = noCanMoveNote;
        // Slot 24 belongs to id 27. From here on the slot is the id minus 3, because id 26 took no
        // slot.
        __isset_vector[24] = true;
    }

    public boolean isSetNoCanMoveNote() {
        return __isset_vector[24];
    }

    public void setNoCanMoveNoteIsSet(boolean value) {
        __isset_vector[24] = value;
    }

    public boolean isNoUpdateTitle() {
        return this.noUpdateTitle;
    }

    public void setNoUpdateTitle(boolean noUpdateTitle) {
        this.noUpdateTitle = noUpdateTitle;
        // Slot 25 pairs with id 28.
        __isset_vector[25] = true;
    }

    public boolean isSetNoUpdateTitle() {
        return __isset_vector[25];
    }

    public void setNoUpdateTitleIsSet(boolean value) {
        __isset_vector[25] = value;
    }

    public boolean isNoUpdateContent() {
        return this.noUpdateContent;
    }

    public void setNoUpdateContent(boolean noUpdateContent) {
        this.noUpdateContent = noUpdateContent;
        // Slot 26 pairs with id 29.
        __isset_vector[26] = true;
    }

    public boolean isSetNoUpdateContent() {
        return __isset_vector[26];
    }

    public void setNoUpdateContentIsSet(boolean value) {
        __isset_vector[26] = value;
    }

    public boolean isNoEmail() {
        return this.noEmail;
    }

    public void setNoEmail(boolean noEmail) {
        this.noEmail = noEmail;
        // Slot 27 pairs with id 30.
        __isset_vector[27] = true;
    }

    public boolean isSetNoEmail() {
        return __isset_vector[27];
    }

    public void setNoEmailIsSet(boolean value) {
        __isset_vector[27] = value;
    }

    public boolean isNoShare() {
        return this.noShare;
    }

    public void setNoShare(boolean noShare) {
        this.noShare = noShare;
        // Slot 28 pairs with id 31.
        __isset_vector[28] = true;
    }

    public boolean isSetNoShare() {
        return __isset_vector[28];
    }

    public void setNoShareIsSet(boolean value) {
        __isset_vector[28] = value;
    }

    public boolean isNoSharePublicly() {
        return this.noSharePublicly;
    }

    public void setNoSharePublicly(boolean noSharePublicly) {
        this.noSharePublicly = noSharePublicly;
        // Slot 29 pairs with id 32; it is the last index of the 30-slot array.
        __isset_vector[29] = true;
    }

    public boolean isSetNoSharePublicly() {
        return __isset_vector[29];
    }

    public void setNoSharePubliclyIsSet(boolean value) {
        __isset_vector[29] = value;
    }

    /**
     * Reads fields until the stop marker; unknown ids and fields of an unexpected type are skipped.
     */
    public void read(TProtocol iprot) throws TException {
        // Fields missing from the input keep the values and slots this instance already had,
        // because read never clears anything. A fresh instance is needed to hold exactly what was
        // sent.
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            // Type code 0 is the stop marker that write ends with; the loop must leave here,
            // before the switch looks at an id.
            if (field.type == 0) {
                break;
            }
            // Dispatch is on id, then the type code is checked. A bool id arriving with another
            // code is skipped and its slot left as it was. If an id repeats, the later occurrence
            // wins.
            switch (field.id) {
                case 1:
                    if (field.type == 11) {
                        // The guid is stored straight from the stream; it has no slot to raise.
                        this.guid = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == 2) {
                        this.noReadNotes = iprot.readBool();
                        // Raising slot 0 makes a received false count as present, so a later write
                        // sends it back instead of dropping it.
                        setNoReadNotesIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == 2) {
                        this.noCreateNotes = iprot.readBool();
                        setNoCreateNotesIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 4:
                    if (field.type == 2) {
                        this.noUpdateNotes = iprot.readBool();
                        setNoUpdateNotesIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 5:
                    if (field.type == 2) {
                        this.noExpungeNotes = iprot.readBool();
                        setNoExpungeNotesIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 6:
                    if (field.type == 2) {
                        this.noShareNotes = iprot.readBool();
                        setNoShareNotesIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 7:
                    if (field.type == 2) {
                        this.noEmailNotes = iprot.readBool();
                        setNoEmailNotesIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 8:
                    if (field.type == 2) {
                        this.noSendMessageToRecipients = iprot.readBool();
                        // Id 8 raises slot 6 through its is-set method, keeping the id - 2 rule.
                        setNoSendMessageToRecipientsIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 9:
                    if (field.type == 2) {
                        this.noUpdateNotebook = iprot.readBool();
                        setNoUpdateNotebookIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 10:
                    if (field.type == 2) {
                        this.noExpungeNotebook = iprot.readBool();
                        setNoExpungeNotebookIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 11:
                    if (field.type == 2) {
                        this.noSetDefaultNotebook = iprot.readBool();
                        setNoSetDefaultNotebookIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 12:
                    if (field.type == 2) {
                        this.noSetNotebookStack = iprot.readBool();
                        setNoSetNotebookStackIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 13:
                    if (field.type == 2) {
                        this.noPublishToPublic = iprot.readBool();
                        setNoPublishToPublicIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 14:
                    if (field.type == 2) {
                        this.noPublishToBusinessLibrary = iprot.readBool();
                        setNoPublishToBusinessLibraryIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 15:
                    if (field.type == 2) {
                        this.noCreateTags = iprot.readBool();
                        // Id 15 raises slot 13 through setNoCreateTagsIsSet.
                        setNoCreateTagsIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 16:
                    if (field.type == 2) {
                        this.noUpdateTags = iprot.readBool();
                        setNoUpdateTagsIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 17:
                    if (field.type == 2) {
                        this.noExpungeTags = iprot.readBool();
                        setNoExpungeTagsIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 18:
                    if (field.type == 2) {
                        this.noSetParentTag = iprot.readBool();
                        setNoSetParentTagIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 19:
                    if (field.type == 2) {
                        this.noCreateSharedNotebooks = iprot.readBool();
                        setNoCreateSharedNotebooksIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 20:
                    if (field.type == 2) {
                        this.noShareNotesWithBusiness = iprot.readBool();
                        setNoShareNotesWithBusinessIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 21:
                    if (field.type == 2) {
                        this.noRenameNotebook = iprot.readBool();
                        setNoRenameNotebookIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 22:
                    if (field.type == 2) {
                        this.noSetInMyList = iprot.readBool();
                        setNoSetInMyListIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 23:
                    if (field.type == 2) {
                        this.noSetReminderNotifyEmail = iprot.readBool();
                        setNoSetReminderNotifyEmailIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 24:
                    if (field.type == 2) {
                        this.noSetReminderNotifyInApp = iprot.readBool();
                        setNoSetReminderNotifyInAppIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 25:
                    if (field.type == 2) {
                        this.noSetRecipientSettingsStack = iprot.readBool();
                        // Id 25 raises slot 23, the last slot of the first boolean run.
                        setNoSetRecipientSettingsStackIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 26:
                    if (field.type == 12) {
                        // A new nested object is made for each id-26 field, so a second occurrence
                        // replaces the first instead of merging into it.
                        this.canMoveToContainerRestrictions = new CanMoveToContainerRestrictions();
                        this.canMoveToContainerRestrictions.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 27:
                    if (field.type == 2) {
                        this.noCanMoveNote = iprot.readBool();
                        // Id 27 raises slot 24 through its is-set method, following the shifted
                        // numbering after the struct.
                        setNoCanMoveNoteIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 28:
                    if (field.type == 2) {
                        this.noUpdateTitle = iprot.readBool();
                        setNoUpdateTitleIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 29:
                    if (field.type == 2) {
                        this.noUpdateContent = iprot.readBool();
                        setNoUpdateContentIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 30:
                    if (field.type == 2) {
                        this.noEmail = iprot.readBool();
                        setNoEmailIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 31:
                    if (field.type == 2) {
                        this.noShare = iprot.readBool();
                        setNoShareIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 32:
                    if (field.type == 2) {
                        this.noSharePublicly = iprot.readBool();
                        // Id 32 raises slot 29, the highest slot.
                        setNoSharePubliclyIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    // Unknown ids are skipped by their type code, so input with extra fields can
                    // still be read.
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            // Runs for every field, skipped ones included, keeping the protocol's per-field
            // framing balanced.
            iprot.readFieldEnd();
        }
        // Closes the struct opened at the top, after the stop marker has ended the loop.
        iprot.readStructEnd();
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        // The guid is sent only when non-null, so writeString is never handed null.
        if (isSetGuid()) {
            oprot.writeFieldBegin(GUID_FIELD_DESC);
            oprot.writeString(this.guid);
            oprot.writeFieldEnd();
        }
        // Each boolean is sent when its slot is set, even if its value is false. An unset slot
        // omits the field whatever value is stored.
        if (isSetNoReadNotes()) {
            oprot.writeFieldBegin(NOREADNOTES_FIELD_DESC);
            oprot.writeBool(this.noReadNotes);
            oprot.writeFieldEnd();
        }
        if (isSetNoCreateNotes()) {
            oprot.writeFieldBegin(NOCREATENOTES_FIELD_DESC);
            oprot.writeBool(this.noCreateNotes);
            oprot.writeFieldEnd();
        }
        if (isSetNoUpdateNotes()) {
            oprot.writeFieldBegin(NOUPDATENOTES_FIELD_DESC);
            oprot.writeBool(this.noUpdateNotes);
            oprot.writeFieldEnd();
        }
        if (isSetNoExpungeNotes()) {
            oprot.writeFieldBegin(NOEXPUNGENOTES_FIELD_DESC);
            oprot.writeBool(this.noExpungeNotes);
            oprot.writeFieldEnd();
        }
        if (isSetNoShareNotes()) {
            oprot.writeFieldBegin(NOSHARENOTES_FIELD_DESC);
            oprot.writeBool(this.noShareNotes);
            oprot.writeFieldEnd();
        }
        if (isSetNoEmailNotes()) {
            oprot.writeFieldBegin(NOEMAILNOTES_FIELD_DESC);
            oprot.writeBool(this.noEmailNotes);
            oprot.writeFieldEnd();
        }
        if (isSetNoSendMessageToRecipients()) {
            oprot.writeFieldBegin(NOSENDMESSAGETORECIPIENTS_FIELD_DESC);
            oprot.writeBool(this.noSendMessageToRecipients);
            oprot.writeFieldEnd();
        }
        if (isSetNoUpdateNotebook()) {
            oprot.writeFieldBegin(NOUPDATENOTEBOOK_FIELD_DESC);
            oprot.writeBool(this.noUpdateNotebook);
            oprot.writeFieldEnd();
        }
        if (isSetNoExpungeNotebook()) {
            oprot.writeFieldBegin(NOEXPUNGENOTEBOOK_FIELD_DESC);
            oprot.writeBool(this.noExpungeNotebook);
            oprot.writeFieldEnd();
        }
        if (isSetNoSetDefaultNotebook()) {
            oprot.writeFieldBegin(NOSETDEFAULTNOTEBOOK_FIELD_DESC);
            oprot.writeBool(this.noSetDefaultNotebook);
            oprot.writeFieldEnd();
        }
        // Id 12 goes out with slot 10's value.
        if (isSetNoSetNotebookStack()) {
            oprot.writeFieldBegin(NOSETNOTEBOOKSTACK_FIELD_DESC);
            oprot.writeBool(this.noSetNotebookStack);
            oprot.writeFieldEnd();
        }
        if (isSetNoPublishToPublic()) {
            oprot.writeFieldBegin(NOPUBLISHTOPUBLIC_FIELD_DESC);
            oprot.writeBool(this.noPublishToPublic);
            oprot.writeFieldEnd();
        }
        if (isSetNoPublishToBusinessLibrary()) {
            oprot.writeFieldBegin(NOPUBLISHTOBUSINESSLIBRARY_FIELD_DESC);
            oprot.writeBool(this.noPublishToBusinessLibrary);
            oprot.writeFieldEnd();
        }
        if (isSetNoCreateTags()) {
            oprot.writeFieldBegin(NOCREATETAGS_FIELD_DESC);
            oprot.writeBool(this.noCreateTags);
            oprot.writeFieldEnd();
        }
        if (isSetNoUpdateTags()) {
            oprot.writeFieldBegin(NOUPDATETAGS_FIELD_DESC);
            oprot.writeBool(this.noUpdateTags);
            oprot.writeFieldEnd();
        }
        if (isSetNoExpungeTags()) {
            oprot.writeFieldBegin(NOEXPUNGETAGS_FIELD_DESC);
            oprot.writeBool(this.noExpungeTags);
            oprot.writeFieldEnd();
        }
        if (isSetNoSetParentTag()) {
            oprot.writeFieldBegin(NOSETPARENTTAG_FIELD_DESC);
            oprot.writeBool(this.noSetParentTag);
            oprot.writeFieldEnd();
        }
        if (isSetNoCreateSharedNotebooks()) {
            oprot.writeFieldBegin(NOCREATESHAREDNOTEBOOKS_FIELD_DESC);
            oprot.writeBool(this.noCreateSharedNotebooks);
            oprot.writeFieldEnd();
        }
        if (isSetNoShareNotesWithBusiness()) {
            oprot.writeFieldBegin(NOSHARENOTESWITHBUSINESS_FIELD_DESC);
            oprot.writeBool(this.noShareNotesWithBusiness);
            oprot.writeFieldEnd();
        }
        if (isSetNoRenameNotebook()) {
            oprot.writeFieldBegin(NORENAMENOTEBOOK_FIELD_DESC);
            oprot.writeBool(this.noRenameNotebook);
            oprot.writeFieldEnd();
        }
        if (isSetNoSetInMyList()) {
            oprot.writeFieldBegin(NOSETINMYLIST_FIELD_DESC);
            oprot.writeBool(this.noSetInMyList);
            oprot.writeFieldEnd();
        }
        if (isSetNoSetReminderNotifyEmail()) {
            oprot.writeFieldBegin(NOSETREMINDERNOTIFYEMAIL_FIELD_DESC);
            oprot.writeBool(this.noSetReminderNotifyEmail);
            oprot.writeFieldEnd();
        }
        if (isSetNoSetReminderNotifyInApp()) {
            oprot.writeFieldBegin(NOSETREMINDERNOTIFYINAPP_FIELD_DESC);
            oprot.writeBool(this.noSetReminderNotifyInApp);
            oprot.writeFieldEnd();
        }
        // Id 25 is the last boolean before the struct.
        if (isSetNoSetRecipientSettingsStack()) {
            oprot.writeFieldBegin(NOSETRECIPIENTSETTINGSSTACK_FIELD_DESC);
            oprot.writeBool(this.noSetRecipientSettingsStack);
            oprot.writeFieldEnd();
        }
        // Encoding of the nested value is handed to its own write, inside the field header opened
        // here; a null value never reaches it because of the nullness test.
        if (isSetCanMoveToContainerRestrictions()) {
            oprot.writeFieldBegin(CANMOVETOCONTAINERRESTRICTIONS_FIELD_DESC);
            this.canMoveToContainerRestrictions.write(oprot);
            oprot.writeFieldEnd();
        }
        // The boolean run resumes at id 27, gated by slot 24.
        if (isSetNoCanMoveNote()) {
            oprot.writeFieldBegin(NOCANMOVENOTE_FIELD_DESC);
            oprot.writeBool(this.noCanMoveNote);
            oprot.writeFieldEnd();
        }
        if (isSetNoUpdateTitle()) {
            oprot.writeFieldBegin(NOUPDATETITLE_FIELD_DESC);
            oprot.writeBool(this.noUpdateTitle);
            oprot.writeFieldEnd();
        }
        if (isSetNoUpdateContent()) {
            oprot.writeFieldBegin(NOUPDATECONTENT_FIELD_DESC);
            oprot.writeBool(this.noUpdateContent);
            oprot.writeFieldEnd();
        }
        if (isSetNoEmail()) {
            oprot.writeFieldBegin(NOEMAIL_FIELD_DESC);
            oprot.writeBool(this.noEmail);
            oprot.writeFieldEnd();
        }
        if (isSetNoShare()) {
            oprot.writeFieldBegin(NOSHARE_FIELD_DESC);
            oprot.writeBool(this.noShare);
            oprot.writeFieldEnd();
        }
        if (isSetNoSharePublicly()) {
            oprot.writeFieldBegin(NOSHAREPUBLICLY_FIELD_DESC);
            oprot.writeBool(this.noSharePublicly);
            oprot.writeFieldEnd();
        }
        // The stop marker is what ends read's loop; without it the reader would go on asking for
        // field headers.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public boolean equals(Object other) {
        // The same reference is equal without comparing all 32 fields.
        if (this == other) {
            return true;
        }
        // instanceof also returns false for null, so no separate null check is needed.
        if (!(other instanceof Notebook)) {
            return false;
        }
        Notebook that = (Notebook) other;
        // Objects.equals counts two null guids as equal.
        if (!java.util.Objects.equals(this.guid, that.guid)) {
            return false;
        }
        // Presence is compared first, then values only when both slots are set. Two instances with
        // the slot unset and stored true and false still compare equal. One that set false does
        // not equal one that left the field unset.
        if (isSetNoReadNotes() != that.isSetNoReadNotes() || (isSetNoReadNotes() && this.noReadNotes != that.noReadNotes)) {
            return false;
        }
        if (isSetNoCreateNotes() != that.isSetNoCreateNotes() || (isSetNoCreateNotes() && this.noCreateNotes != that.noCreateNotes)) {
            return false;
        }
        if (isSetNoUpdateNotes() != that.isSetNoUpdateNotes() || (isSetNoUpdateNotes() && this.noUpdateNotes != that.noUpdateNotes)) {
            return false;
        }
        if (isSetNoExpungeNotes() != that.isSetNoExpungeNotes() || (isSetNoExpungeNotes() && this.noExpungeNotes != that.noExpungeNotes)) {
            return false;
        }
        if (isSetNoShareNotes() != that.isSetNoShareNotes() || (isSetNoShareNotes() && this.noShareNotes != that.noShareNotes)) {
            return false;
        }
        if (isSetNoEmailNotes() != that.isSetNoEmailNotes() || (isSetNoEmailNotes() && this.noEmailNotes != that.noEmailNotes)) {
            return false;
        }
        if (isSetNoSendMessageToRecipients() != that.isSetNoSendMessageToRecipients() || (isSetNoSendMessageToRecipients() && this.noSendMessageToRecipients != that.noSendMessageToRecipients)) {
            return false;
        }
        if (isSetNoUpdateNotebook() != that.isSetNoUpdateNotebook() || (isSetNoUpdateNotebook() && this.noUpdateNotebook != that.noUpdateNotebook)) {
            return false;
        }
        if (isSetNoExpungeNotebook() != that.isSetNoExpungeNotebook() || (isSetNoExpungeNotebook() && this.noExpungeNotebook != that.noExpungeNotebook)) {
            return false;
        }
        if (isSetNoSetDefaultNotebook() != that.isSetNoSetDefaultNotebook() || (isSetNoSetDefaultNotebook() && this.noSetDefaultNotebook != that.noSetDefaultNotebook)) {
            return false;
        }
        if (isSetNoSetNotebookStack() != that.isSetNoSetNotebookStack() || (isSetNoSetNotebookStack() && this.noSetNotebookStack != that.noSetNotebookStack)) {
            return false;
        }
        if (isSetNoPublishToPublic() != that.isSetNoPublishToPublic() || (isSetNoPublishToPublic() && this.noPublishToPublic != that.noPublishToPublic)) {
            return false;
        }
        if (isSetNoPublishToBusinessLibrary() != that.isSetNoPublishToBusinessLibrary() || (isSetNoPublishToBusinessLibrary() && this.noPublishToBusinessLibrary != that.noPublishToBusinessLibrary)) {
            return false;
        }
        if (isSetNoCreateTags() != that.isSetNoCreateTags() || (isSetNoCreateTags() && this.noCreateTags != that.noCreateTags)) {
            return false;
        }
        if (isSetNoUpdateTags() != that.isSetNoUpdateTags() || (isSetNoUpdateTags() && this.noUpdateTags != that.noUpdateTags)) {
            return false;
        }
        if (isSetNoExpungeTags() != that.isSetNoExpungeTags() || (isSetNoExpungeTags() && this.noExpungeTags != that.noExpungeTags)) {
            return false;
        }
        if (isSetNoSetParentTag() != that.isSetNoSetParentTag() || (isSetNoSetParentTag() && this.noSetParentTag != that.noSetParentTag)) {
            return false;
        }
        if (isSetNoCreateSharedNotebooks() != that.isSetNoCreateSharedNotebooks() || (isSetNoCreateSharedNotebooks() && this.noCreateSharedNotebooks != that.noCreateSharedNotebooks)) {
            return false;
        }
        if (isSetNoShareNotesWithBusiness() != that.isSetNoShareNotesWithBusiness() || (isSetNoShareNotesWithBusiness() && this.noShareNotesWithBusiness != that.noShareNotesWithBusiness)) {
            return false;
        }
        if (isSetNoRenameNotebook() != that.isSetNoRenameNotebook() || (isSetNoRenameNotebook() && this.noRenameNotebook != that.noRenameNotebook)) {
            return false;
        }
        if (isSetNoSetInMyList() != that.isSetNoSetInMyList() || (isSetNoSetInMyList() && this.noSetInMyList != that.noSetInMyList)) {
            return false;
        }
        if (isSetNoSetReminderNotifyEmail() != that.isSetNoSetReminderNotifyEmail() || (isSetNoSetReminderNotifyEmail() && this.noSetReminderNotifyEmail != that.noSetReminderNotifyEmail)) {
            return false;
        }
        if (isSetNoSetReminderNotifyInApp() != that.isSetNoSetReminderNotifyInApp() || (isSetNoSetReminderNotifyInApp() && this.noSetReminderNotifyInApp != that.noSetReminderNotifyInApp)) {
            return false;
        }
        if (isSetNoSetRecipientSettingsStack() != that.isSetNoSetRecipientSettingsStack() || (isSetNoSetRecipientSettingsStack() && this.noSetRecipientSettingsStack != that.noSetRecipientSettingsStack)) {
            return false;
        }
        // The nested struct compares through its own equals, and null equals only null.
        if (!java.util.Objects.equals(this.canMoveToContainerRestrictions, that.canMoveToContainerRestrictions)) {
            return false;
        }
        // Id 27 is compared through slot 24, like the other booleans after the struct.
        if (isSetNoCanMoveNote() != that.isSetNoCanMoveNote() || (isSetNoCanMoveNote() && this.noCanMoveNote != that.noCanMoveNote)) {
            return false;
        }
        if (isSetNoUpdateTitle() != that.isSetNoUpdateTitle() || (isSetNoUpdateTitle() && this.noUpdateTitle != that.noUpdateTitle)) {
            return false;
        }
        if (isSetNoUpdateContent() != that.isSetNoUpdateContent() || (isSetNoUpdateContent() && this.noUpdateContent != that.noUpdateContent)) {
            return false;
        }
        if (isSetNoEmail() != that.isSetNoEmail() || (isSetNoEmail() && this.noEmail != that.noEmail)) {
            return false;
        }
        if (isSetNoShare() != that.isSetNoShare() || (isSetNoShare() && this.noShare != that.noShare)) {
            return false;
        }
        if (isSetNoSharePublicly() != that.isSetNoSharePublicly() || (isSetNoSharePublicly() && this.noSharePublicly != that.noSharePublicly)) {
            return false;
        }
        // Reached only when the guid, the nested struct and all 30 booleans agree.
        return true;
    }

    @Override
    public int hashCode() {
        // Only guid and the nested struct feed the hash. Equal instances hash alike even when
        // stored values behind unset slots differ, and instances that differ only in booleans
        // share a hash.
        return java.util.Objects.hash(this.guid, this.canMoveToContainerRestrictions);
    }

}
