/*
 * Holds a set of optional numeric account limits and moves them to and from a Thrift protocol
 * stream. Each of the eighteen values is an int or long field paired with a flag in a shared
 * boolean array, so a value of zero can be told apart from one never supplied. Setters store a
 * value and raise its flag. read fills fields from the stream and raises flags only for fields it
 * finds with the expected wire type, and write emits only flagged fields, in ascending id order,
 * then a stop byte. equals compares flags first and compares values only where both sides are
 * flagged, and the copy constructor duplicates both values and flags.
 */
package com.evernote.account;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import java.io.Serializable;

/**
 * Also serializable through Java's default mechanism, since every instance field is a primitive or
 * a boolean array.
 */
public class AccountLimits
implements Serializable {
    private static final TStruct structDesc = new TStruct("AccountLimits");
    /**
     * Each descriptor gives the wire name, the Thrift type code (8 for a 32-bit int, 10 for a
     * 64-bit long) and the field id. write passes these to writeFieldBegin, and the ids and type
     * codes here must match the case labels and type checks in read, or values will be skipped on
     * the way back in.
     */
    private static final TField userMailLimitDailyField = new TField("userMailLimitDaily", (byte)8, (short)1);
    private static final TField noteSizeMaxField = new TField("noteSizeMax", (byte)10, (short)2);
    private static final TField resourceSizeMaxField = new TField("resourceSizeMax", (byte)10, (short)3);
    private static final TField userLinkedNotebookMaxField = new TField("userLinkedNotebookMax", (byte)8, (short)4);
    private static final TField uploadLimitField = new TField("uploadLimit", (byte)10, (short)5);
    private static final TField userNoteCountMaxField = new TField("userNoteCountMax", (byte)8, (short)6);
    private static final TField userNotebookCountMaxField = new TField("userNotebookCountMax", (byte)8, (short)7);
    private static final TField userTagCountMaxField = new TField("userTagCountMax", (byte)8, (short)8);
    private static final TField noteTagCountMaxField = new TField("noteTagCountMax", (byte)8, (short)9);
    private static final TField userSavedSearchesMaxField = new TField("userSavedSearchesMax", (byte)8, (short)10);
    private static final TField noteResourceCountMaxField = new TField("noteResourceCountMax", (byte)8, (short)11);
    private static final TField userDeviceLimitField = new TField("userDeviceLimit", (byte)8, (short)12);
    private static final TField userAdvertisedDeviceLimitField = new TField("userAdvertisedDeviceLimit", (byte)8, (short)13);
    private static final TField userWorkspaceCountMaxField = new TField("userWorkspaceCountMax", (byte)8, (short)14);
    private static final TField materialSizeMaxField = new TField("materialSizeMax", (byte)10, (short)15);
    private static final TField mindMapCountMaxField = new TField("mindMapCountMax", (byte)10, (short)16);
    private static final TField astContentWordsLimitField = new TField("astContentWordsLimit", (byte)8, (short)17);
    private static final TField materialUploadCntMaxField = new TField("materialUploadCntMax", (byte)8, (short)18);
    /**
     * One flag per field, indexed by field id minus one: userMailLimitDaily (id 1) uses index 0
     * and materialUploadCntMax (id 18) uses index 17. The length of 18 must grow if a field is
     * added, or the new index throws ArrayIndexOutOfBoundsException.
     */
    private boolean[] __isset_vector = new boolean[18];
    /**
     * Value fields default to 0 and keep that value until set; a getter cannot tell whether 0 was
     * received, so callers check the matching isSet method first.
     */
    private int astContentWordsLimit;
    private long materialSizeMax;
    private int materialUploadCntMax;
    private long mindMapCountMax;
    private int noteResourceCountMax;
    private long noteSizeMax;
    private int noteTagCountMax;
    private long resourceSizeMax;
    private long uploadLimit;
    private int userAdvertisedDeviceLimit;
    private int userDeviceLimit;
    private int userLinkedNotebookMax;
    private int userMailLimitDaily;
    private int userNoteCountMax;
    private int userNotebookCountMax;
    private int userSavedSearchesMax;
    private int userTagCountMax;
    private int userWorkspaceCountMax;

    /**
     * Two instances are equal when, for every field, both leave it unset or both set it to the
     * same number. Values behind unset flags are ignored, so an unset field holding 5 still equals
     * an unset field holding 0.
     */
    @Override
    public boolean equals(Object object) {
        // Runs before the identity check and also handles null, because instanceof is false for
        // null.
        if (!(object instanceof AccountLimits)) {
            return false;
        }
        // Identity shortcut; a null argument never gets this far because the instanceof test
        // already returned false.
        if (this == object) {
            return true;
        }
        AccountLimits accountLimits = (AccountLimits)object;
        // Each block reads both flags first, so values are compared only after presence is
        // settled.
        boolean thisSet = this.isSetUserMailLimitDaily();
        boolean thatSet = accountLimits.isSetUserMailLimitDaily();
        // The condition reads as: if either side has the field, then both must have it and the
        // values must match. Example: this set to 100 and the other unset gives (true || false) &&
        // (false || true || ...), which is true, so false is returned.
        if ((thisSet || thatSet) && (!thisSet || !thatSet || this.userMailLimitDaily != accountLimits.userMailLimitDaily)) {
            return false;
        }
        thisSet = this.isSetNoteSizeMax();
        thatSet = accountLimits.isSetNoteSizeMax();
        // The long values are compared with !=, so all 64 bits must match.
        if ((thisSet || thatSet) && (!thisSet || !thatSet || this.noteSizeMax != accountLimits.noteSizeMax)) {
            return false;
        }
        thisSet = this.isSetResourceSizeMax();
        thatSet = accountLimits.isSetResourceSizeMax();
        if ((thisSet || thatSet) && (!thisSet || !thatSet || this.resourceSizeMax != accountLimits.resourceSizeMax)) {
            return false;
        }
        thisSet = this.isSetUserLinkedNotebookMax();
        thatSet = accountLimits.isSetUserLinkedNotebookMax();
        if ((thisSet || thatSet) && (!thisSet || !thatSet || this.userLinkedNotebookMax != accountLimits.userLinkedNotebookMax)) {
            return false;
        }
        thisSet = this.isSetUploadLimit();
        thatSet = accountLimits.isSetUploadLimit();
        if ((thisSet || thatSet) && (!thisSet || !thatSet || this.uploadLimit != accountLimits.uploadLimit)) {
            return false;
        }
        thisSet = this.isSetUserNoteCountMax();
        thatSet = accountLimits.isSetUserNoteCountMax();
        if ((thisSet || thatSet) && (!thisSet || !thatSet || this.userNoteCountMax != accountLimits.userNoteCountMax)) {
            return false;
        }
        thisSet = this.isSetUserNotebookCountMax();
        thatSet = accountLimits.isSetUserNotebookCountMax();
        if ((thisSet || thatSet) && (!thisSet || !thatSet || this.userNotebookCountMax != accountLimits.userNotebookCountMax)) {
            return false;
        }
        thisSet = this.isSetUserTagCountMax();
        thatSet = accountLimits.isSetUserTagCountMax();
        if ((thisSet || thatSet) && (!thisSet || !thatSet || this.userTagCountMax != accountLimits.userTagCountMax)) {
            return false;
        }
        thisSet = this.isSetNoteTagCountMax();
        thatSet = accountLimits.isSetNoteTagCountMax();
        if ((thisSet || thatSet) && (!thisSet || !thatSet || this.noteTagCountMax != accountLimits.noteTagCountMax)) {
            return false;
        }
        thisSet = this.isSetUserSavedSearchesMax();
        thatSet = accountLimits.isSetUserSavedSearchesMax();
        if ((thisSet || thatSet) && (!thisSet || !thatSet || this.userSavedSearchesMax != accountLimits.userSavedSearchesMax)) {
            return false;
        }
        thisSet = this.isSetNoteResourceCountMax();
        thatSet = accountLimits.isSetNoteResourceCountMax();
        if ((thisSet || thatSet) && (!thisSet || !thatSet || this.noteResourceCountMax != accountLimits.noteResourceCountMax)) {
            return false;
        }
        thisSet = this.isSetUserDeviceLimit();
        thatSet = accountLimits.isSetUserDeviceLimit();
        if ((thisSet || thatSet) && (!thisSet || !thatSet || this.userDeviceLimit != accountLimits.userDeviceLimit)) {
            return false;
        }
        thisSet = this.isSetUserAdvertisedDeviceLimit();
        thatSet = accountLimits.isSetUserAdvertisedDeviceLimit();
        if ((thisSet || thatSet) && (!thisSet || !thatSet || this.userAdvertisedDeviceLimit != accountLimits.userAdvertisedDeviceLimit)) {
            return false;
        }
        thisSet = this.isSetUserWorkspaceCountMax();
        thatSet = accountLimits.isSetUserWorkspaceCountMax();
        if ((thisSet || thatSet) && (!thisSet || !thatSet || this.userWorkspaceCountMax != accountLimits.userWorkspaceCountMax)) {
            return false;
        }
        thisSet = this.isSetMaterialSizeMax();
        thatSet = accountLimits.isSetMaterialSizeMax();
        if ((thisSet || thatSet) && (!thisSet || !thatSet || this.materialSizeMax != accountLimits.materialSizeMax)) {
            return false;
        }
        thisSet = this.isSetMindMapCountMax();
        thatSet = accountLimits.isSetMindMapCountMax();
        if ((thisSet || thatSet) && (!thisSet || !thatSet || this.mindMapCountMax != accountLimits.mindMapCountMax)) {
            return false;
        }
        thisSet = this.isSetAstContentWordsLimit();
        thatSet = accountLimits.isSetAstContentWordsLimit();
        if ((thisSet || thatSet) && (!thisSet || !thatSet || this.astContentWordsLimit != accountLimits.astContentWordsLimit)) {
            return false;
        }
        thisSet = this.isSetMaterialUploadCntMax();
        thatSet = accountLimits.isSetMaterialUploadCntMax();
        // The last field spells the same test as separate early returns; the outcome matches the
        // combined condition used above.
        if (thisSet || thatSet) {
            if (!thisSet) return false;
            if (!thatSet) return false;
            if (this.materialUploadCntMax != accountLimits.materialUploadCntMax) return false;
        }
        // Reached only when all eighteen fields passed the flag and value test.
        return true;
    }

    /**
     * Returns the stored value whether or not the flag is set; an unset field reads as 0 on a
     * fresh instance, or as the last value stored before its flag was cleared.
     */
    public int getAstContentWordsLimit() {
        return this.astContentWordsLimit;
    }

    public long getMaterialSizeMax() {
        return this.materialSizeMax;
    }

    public int getMaterialUploadCntMax() {
        return this.materialUploadCntMax;
    }

    public long getMindMapCountMax() {
        return this.mindMapCountMax;
    }

    public int getNoteResourceCountMax() {
        return this.noteResourceCountMax;
    }

    public long getNoteSizeMax() {
        return this.noteSizeMax;
    }

    public int getNoteTagCountMax() {
        return this.noteTagCountMax;
    }

    public long getResourceSizeMax() {
        return this.resourceSizeMax;
    }

    public long getUploadLimit() {
        return this.uploadLimit;
    }

    public int getUserAdvertisedDeviceLimit() {
        return this.userAdvertisedDeviceLimit;
    }

    public int getUserDeviceLimit() {
        return this.userDeviceLimit;
    }

    public int getUserLinkedNotebookMax() {
        return this.userLinkedNotebookMax;
    }

    public int getUserMailLimitDaily() {
        return this.userMailLimitDaily;
    }

    public int getUserNoteCountMax() {
        return this.userNoteCountMax;
    }

    public int getUserNotebookCountMax() {
        return this.userNotebookCountMax;
    }

    public int getUserSavedSearchesMax() {
        return this.userSavedSearchesMax;
    }

    public int getUserTagCountMax() {
        return this.userTagCountMax;
    }

    public int getUserWorkspaceCountMax() {
        return this.userWorkspaceCountMax;
    }

    /**
     * Returns the same constant for every instance, which meets the equals contract because equal
     * instances always share a hash code.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    /**
     * Flag index 16 corresponds to field id 17; the pattern of id minus one holds for every isSet
     * method and IsSet setter pair in the class.
     */
    public boolean isSetAstContentWordsLimit() {
        return this.__isset_vector[16];
    }

    public boolean isSetMaterialSizeMax() {
        return this.__isset_vector[14];
    }

    public boolean isSetMaterialUploadCntMax() {
        return this.__isset_vector[17];
    }

    public boolean isSetMindMapCountMax() {
        return this.__isset_vector[15];
    }

    public boolean isSetNoteResourceCountMax() {
        return this.__isset_vector[10];
    }

    public boolean isSetNoteSizeMax() {
        return this.__isset_vector[1];
    }

    public boolean isSetNoteTagCountMax() {
        return this.__isset_vector[8];
    }

    public boolean isSetResourceSizeMax() {
        return this.__isset_vector[2];
    }

    public boolean isSetUploadLimit() {
        return this.__isset_vector[4];
    }

    public boolean isSetUserAdvertisedDeviceLimit() {
        return this.__isset_vector[12];
    }

    public boolean isSetUserDeviceLimit() {
        return this.__isset_vector[11];
    }

    public boolean isSetUserLinkedNotebookMax() {
        return this.__isset_vector[3];
    }

    public boolean isSetUserMailLimitDaily() {
        return this.__isset_vector[0];
    }

    public boolean isSetUserNoteCountMax() {
        return this.__isset_vector[5];
    }

    public boolean isSetUserNotebookCountMax() {
        return this.__isset_vector[6];
    }

    public boolean isSetUserSavedSearchesMax() {
        return this.__isset_vector[9];
    }

    public boolean isSetUserTagCountMax() {
        return this.__isset_vector[7];
    }

    public boolean isSetUserWorkspaceCountMax() {
        return this.__isset_vector[13];
    }

    /**
     * Consumes one struct from the protocol, looping over field headers until a stop header
     * arrives. Flags are only ever raised here, never cleared, so reading into an instance that
     * already has values keeps any field the stream omits. A field is accepted only if both its id
     * and its wire type match; anything else is skipped whole, so the stream stays aligned with
     * the next header. Exceptions from the protocol propagate and leave the fields read so far in
     * place.
     */
    public void read(TProtocol tProtocol) throws TException {
        tProtocol.readStructBegin();
        while (true) {
            // Each header carries the type code and id used below to pick a case.
            TField tField = tProtocol.readFieldBegin();
            // field type 0 marks the end of the struct
            if (tField.type == 0) {
                return;
            }
            // Case order has no effect on matching; ids without a case, including any beyond 18,
            // reach default.
            switch (tField.id) {
                default: {
                    // skip reads past a value of the given type, nested structures included, with
                    // a depth limit of Integer.MAX_VALUE, so an unknown field's bytes are
                    // discarded rather than misread as the next header.
                    TProtocolUtil.skip(tProtocol, tField.type, Integer.MAX_VALUE);
                    break;
                }
                case 18: {
                    // Type 8 is Thrift's i32. A header with id 18 but another type, say 10, is not
                    // read as an int but skipped, leaving materialUploadCntMax and its flag as
                    // they were.
                    if (tField.type == 8) {
                        this.materialUploadCntMax = tProtocol.readI32();
                        this.setMaterialUploadCntMaxIsSet(true);
                        break;
                    }
                    TProtocolUtil.skip(tProtocol, tField.type, Integer.MAX_VALUE);
                    break;
                }
                case 17: {
                    if (tField.type == 8) {
                        this.astContentWordsLimit = tProtocol.readI32();
                        this.setAstContentWordsLimitIsSet(true);
                        break;
                    }
                    TProtocolUtil.skip(tProtocol, tField.type, Integer.MAX_VALUE);
                    break;
                }
                case 16: {
                    // Field 16 is read as a 64-bit value, type 10, matching the long declared for
                    // it.
                    if (tField.type == 10) {
                        this.mindMapCountMax = tProtocol.readI64();
                        this.setMindMapCountMaxIsSet(true);
                        break;
                    }
                    TProtocolUtil.skip(tProtocol, tField.type, Integer.MAX_VALUE);
                    break;
                }
                case 15: {
                    if (tField.type == 10) {
                        this.materialSizeMax = tProtocol.readI64();
                        this.setMaterialSizeMaxIsSet(true);
                        break;
                    }
                    TProtocolUtil.skip(tProtocol, tField.type, Integer.MAX_VALUE);
                    break;
                }
                case 14: {
                    if (tField.type == 8) {
                        this.userWorkspaceCountMax = tProtocol.readI32();
                        this.setUserWorkspaceCountMaxIsSet(true);
                        break;
                    }
                    TProtocolUtil.skip(tProtocol, tField.type, Integer.MAX_VALUE);
                    break;
                }
                case 13: {
                    if (tField.type == 8) {
                        this.userAdvertisedDeviceLimit = tProtocol.readI32();
                        this.setUserAdvertisedDeviceLimitIsSet(true);
                        break;
                    }
                    TProtocolUtil.skip(tProtocol, tField.type, Integer.MAX_VALUE);
                    break;
                }
                case 12: {
                    if (tField.type == 8) {
                        this.userDeviceLimit = tProtocol.readI32();
                        this.setUserDeviceLimitIsSet(true);
                        break;
                    }
                    TProtocolUtil.skip(tProtocol, tField.type, Integer.MAX_VALUE);
                    break;
                }
                case 11: {
                    if (tField.type == 8) {
                        this.noteResourceCountMax = tProtocol.readI32();
                        this.setNoteResourceCountMaxIsSet(true);
                        break;
                    }
                    TProtocolUtil.skip(tProtocol, tField.type, Integer.MAX_VALUE);
                    break;
                }
                case 10: {
                    if (tField.type == 8) {
                        this.userSavedSearchesMax = tProtocol.readI32();
                        this.setUserSavedSearchesMaxIsSet(true);
                        break;
                    }
                    TProtocolUtil.skip(tProtocol, tField.type, Integer.MAX_VALUE);
                    break;
                }
                case 9: {
                    if (tField.type == 8) {
                        this.noteTagCountMax = tProtocol.readI32();
                        this.setNoteTagCountMaxIsSet(true);
                        break;
                    }
                    TProtocolUtil.skip(tProtocol, tField.type, Integer.MAX_VALUE);
                    break;
                }
                case 8: {
                    if (tField.type == 8) {
                        this.userTagCountMax = tProtocol.readI32();
                        this.setUserTagCountMaxIsSet(true);
                        break;
                    }
                    TProtocolUtil.skip(tProtocol, tField.type, Integer.MAX_VALUE);
                    break;
                }
                case 7: {
                    if (tField.type == 8) {
                        this.userNotebookCountMax = tProtocol.readI32();
                        this.setUserNotebookCountMaxIsSet(true);
                        break;
                    }
                    TProtocolUtil.skip(tProtocol, tField.type, Integer.MAX_VALUE);
                    break;
                }
                case 6: {
                    if (tField.type == 8) {
                        this.userNoteCountMax = tProtocol.readI32();
                        this.setUserNoteCountMaxIsSet(true);
                        break;
                    }
                    TProtocolUtil.skip(tProtocol, tField.type, Integer.MAX_VALUE);
                    break;
                }
                case 5: {
                    if (tField.type == 10) {
                        this.uploadLimit = tProtocol.readI64();
                        this.setUploadLimitIsSet(true);
                        break;
                    }
                    TProtocolUtil.skip(tProtocol, tField.type, Integer.MAX_VALUE);
                    break;
                }
                case 4: {
                    if (tField.type == 8) {
                        this.userLinkedNotebookMax = tProtocol.readI32();
                        this.setUserLinkedNotebookMaxIsSet(true);
                        break;
                    }
                    TProtocolUtil.skip(tProtocol, tField.type, Integer.MAX_VALUE);
                    break;
                }
                case 3: {
                    if (tField.type == 10) {
                        this.resourceSizeMax = tProtocol.readI64();
                        this.setResourceSizeMaxIsSet(true);
                        break;
                    }
                    TProtocolUtil.skip(tProtocol, tField.type, Integer.MAX_VALUE);
                    break;
                }
                case 2: {
                    if (tField.type == 10) {
                        this.noteSizeMax = tProtocol.readI64();
                        this.setNoteSizeMaxIsSet(true);
                        break;
                    }
                    TProtocolUtil.skip(tProtocol, tField.type, Integer.MAX_VALUE);
                    break;
                }
                // Field 1 is the last case, so its skip path falls off the end of the switch
                // without a break, which continues the loop exactly as break would.
                case 1: {
                    if (tField.type == 8) {
                        this.userMailLimitDaily = tProtocol.readI32();
                        this.setUserMailLimitDailyIsSet(true);
                        break;
                    }
                    TProtocolUtil.skip(tProtocol, tField.type, Integer.MAX_VALUE);
                }
            }
        }
    }

    /**
     * Storing through this setter also raises flag 16, so write will emit the value and equals
     * will compare it.
     */
    public void setAstContentWordsLimit(int astContentWordsLimit) {
        this.astContentWordsLimit = astContentWordsLimit;
        this.setAstContentWordsLimitIsSet(true);
    }

    /**
     * Clearing the flag leaves the stored int in place; write then omits the field and equals
     * ignores it, though the getter still returns the old number.
     */
    public void setAstContentWordsLimitIsSet(boolean value) {
        this.__isset_vector[16] = value;
    }

    /**
     * Field 15 is a long, so this setter takes a 64-bit value and raises flag index 14.
     */
    public void setMaterialSizeMax(long materialSizeMax) {
        this.materialSizeMax = materialSizeMax;
        this.setMaterialSizeMaxIsSet(true);
    }

    public void setMaterialSizeMaxIsSet(boolean value) {
        this.__isset_vector[14] = value;
    }

    public void setMaterialUploadCntMax(int materialUploadCntMax) {
        this.materialUploadCntMax = materialUploadCntMax;
        this.setMaterialUploadCntMaxIsSet(true);
    }

    public void setMaterialUploadCntMaxIsSet(boolean value) {
        this.__isset_vector[17] = value;
    }

    public void setMindMapCountMax(long mindMapCountMax) {
        this.mindMapCountMax = mindMapCountMax;
        this.setMindMapCountMaxIsSet(true);
    }

    public void setMindMapCountMaxIsSet(boolean value) {
        this.__isset_vector[15] = value;
    }

    public void setNoteResourceCountMax(int noteResourceCountMax) {
        this.noteResourceCountMax = noteResourceCountMax;
        this.setNoteResourceCountMaxIsSet(true);
    }

    public void setNoteResourceCountMaxIsSet(boolean value) {
        this.__isset_vector[10] = value;
    }

    public void setNoteSizeMax(long noteSizeMax) {
        this.noteSizeMax = noteSizeMax;
        this.setNoteSizeMaxIsSet(true);
    }

    public void setNoteSizeMaxIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    public void setNoteTagCountMax(int noteTagCountMax) {
        this.noteTagCountMax = noteTagCountMax;
        this.setNoteTagCountMaxIsSet(true);
    }

    public void setNoteTagCountMaxIsSet(boolean value) {
        this.__isset_vector[8] = value;
    }

    public void setResourceSizeMax(long resourceSizeMax) {
        this.resourceSizeMax = resourceSizeMax;
        this.setResourceSizeMaxIsSet(true);
    }

    public void setResourceSizeMaxIsSet(boolean value) {
        this.__isset_vector[2] = value;
    }

    /**
     * Field 5 is a long, written with writeI64 and read back only when its header carries type 10.
     */
    public void setUploadLimit(long uploadLimit) {
        this.uploadLimit = uploadLimit;
        this.setUploadLimitIsSet(true);
    }

    public void setUploadLimitIsSet(boolean value) {
        this.__isset_vector[4] = value;
    }

    public void setUserAdvertisedDeviceLimit(int userAdvertisedDeviceLimit) {
        this.userAdvertisedDeviceLimit = userAdvertisedDeviceLimit;
        this.setUserAdvertisedDeviceLimitIsSet(true);
    }

    public void setUserAdvertisedDeviceLimitIsSet(boolean value) {
        this.__isset_vector[12] = value;
    }

    public void setUserDeviceLimit(int userDeviceLimit) {
        this.userDeviceLimit = userDeviceLimit;
        this.setUserDeviceLimitIsSet(true);
    }

    public void setUserDeviceLimitIsSet(boolean value) {
        this.__isset_vector[11] = value;
    }

    public void setUserLinkedNotebookMax(int userLinkedNotebookMax) {
        this.userLinkedNotebookMax = userLinkedNotebookMax;
        this.setUserLinkedNotebookMaxIsSet(true);
    }

    public void setUserLinkedNotebookMaxIsSet(boolean value) {
        this.__isset_vector[3] = value;
    }

    /**
     * Field id 1 maps to flag index 0, the first slot of the array.
     */
    public void setUserMailLimitDaily(int userMailLimitDaily) {
        this.userMailLimitDaily = userMailLimitDaily;
        this.setUserMailLimitDailyIsSet(true);
    }

    public void setUserMailLimitDailyIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public void setUserNoteCountMax(int userNoteCountMax) {
        this.userNoteCountMax = userNoteCountMax;
        this.setUserNoteCountMaxIsSet(true);
    }

    public void setUserNoteCountMaxIsSet(boolean value) {
        this.__isset_vector[5] = value;
    }

    public void setUserNotebookCountMax(int userNotebookCountMax) {
        this.userNotebookCountMax = userNotebookCountMax;
        this.setUserNotebookCountMaxIsSet(true);
    }

    public void setUserNotebookCountMaxIsSet(boolean value) {
        this.__isset_vector[6] = value;
    }

    public void setUserSavedSearchesMax(int userSavedSearchesMax) {
        this.userSavedSearchesMax = userSavedSearchesMax;
        this.setUserSavedSearchesMaxIsSet(true);
    }

    public void setUserSavedSearchesMaxIsSet(boolean value) {
        this.__isset_vector[9] = value;
    }

    public void setUserTagCountMax(int userTagCountMax) {
        this.userTagCountMax = userTagCountMax;
        this.setUserTagCountMaxIsSet(true);
    }

    public void setUserTagCountMaxIsSet(boolean value) {
        this.__isset_vector[7] = value;
    }

    public void setUserWorkspaceCountMax(int userWorkspaceCountMax) {
        this.userWorkspaceCountMax = userWorkspaceCountMax;
        this.setUserWorkspaceCountMaxIsSet(true);
    }

    public void setUserWorkspaceCountMaxIsSet(boolean value) {
        this.__isset_vector[13] = value;
    }

    /**
     * Emits each flagged field as a header from the static descriptors followed by its value, in
     * ascending id from 1 to 18, and then a single zero byte. Only field headers, values and that
     * terminator are written. The final byte goes through a cast, so the protocol passed in must
     * be a TBinaryProtocol or a ClassCastException is thrown after the fields are already written.
     */
    public void write(TProtocol tProtocol) throws TException {
        // An unset field writes nothing at all, so a reader sees it as absent rather than as 0,
        // while a field explicitly set to 0 is written.
        if (this.isSetUserMailLimitDaily()) {
            tProtocol.writeFieldBegin(userMailLimitDailyField);
            tProtocol.writeI32(this.userMailLimitDaily);
        }
        // The writeI64 here must match type code 10 in noteSizeMaxField, or a reader checking the
        // type would skip the value.
        if (this.isSetNoteSizeMax()) {
            tProtocol.writeFieldBegin(noteSizeMaxField);
            tProtocol.writeI64(this.noteSizeMax);
        }
        if (this.isSetResourceSizeMax()) {
            tProtocol.writeFieldBegin(resourceSizeMaxField);
            tProtocol.writeI64(this.resourceSizeMax);
        }
        if (this.isSetUserLinkedNotebookMax()) {
            tProtocol.writeFieldBegin(userLinkedNotebookMaxField);
            tProtocol.writeI32(this.userLinkedNotebookMax);
        }
        if (this.isSetUploadLimit()) {
            tProtocol.writeFieldBegin(uploadLimitField);
            tProtocol.writeI64(this.uploadLimit);
        }
        if (this.isSetUserNoteCountMax()) {
            tProtocol.writeFieldBegin(userNoteCountMaxField);
            tProtocol.writeI32(this.userNoteCountMax);
        }
        if (this.isSetUserNotebookCountMax()) {
            tProtocol.writeFieldBegin(userNotebookCountMaxField);
            tProtocol.writeI32(this.userNotebookCountMax);
        }
        if (this.isSetUserTagCountMax()) {
            tProtocol.writeFieldBegin(userTagCountMaxField);
            tProtocol.writeI32(this.userTagCountMax);
        }
        if (this.isSetNoteTagCountMax()) {
            tProtocol.writeFieldBegin(noteTagCountMaxField);
            tProtocol.writeI32(this.noteTagCountMax);
        }
        if (this.isSetUserSavedSearchesMax()) {
            tProtocol.writeFieldBegin(userSavedSearchesMaxField);
            tProtocol.writeI32(this.userSavedSearchesMax);
        }
        if (this.isSetNoteResourceCountMax()) {
            tProtocol.writeFieldBegin(noteResourceCountMaxField);
            tProtocol.writeI32(this.noteResourceCountMax);
        }
        if (this.isSetUserDeviceLimit()) {
            tProtocol.writeFieldBegin(userDeviceLimitField);
            tProtocol.writeI32(this.userDeviceLimit);
        }
        if (this.isSetUserAdvertisedDeviceLimit()) {
            tProtocol.writeFieldBegin(userAdvertisedDeviceLimitField);
            tProtocol.writeI32(this.userAdvertisedDeviceLimit);
        }
        if (this.isSetUserWorkspaceCountMax()) {
            tProtocol.writeFieldBegin(userWorkspaceCountMaxField);
            tProtocol.writeI32(this.userWorkspaceCountMax);
        }
        if (this.isSetMaterialSizeMax()) {
            tProtocol.writeFieldBegin(materialSizeMaxField);
            tProtocol.writeI64(this.materialSizeMax);
        }
        if (this.isSetMindMapCountMax()) {
            tProtocol.writeFieldBegin(mindMapCountMaxField);
            tProtocol.writeI64(this.mindMapCountMax);
        }
        if (this.isSetAstContentWordsLimit()) {
            tProtocol.writeFieldBegin(astContentWordsLimitField);
            tProtocol.writeI32(this.astContentWordsLimit);
        }
        if (this.isSetMaterialUploadCntMax()) {
            tProtocol.writeFieldBegin(materialUploadCntMaxField);
            tProtocol.writeI32(this.materialUploadCntMax);
        }
        // field stop marker
        ((TBinaryProtocol)tProtocol).writeByte((byte)0);
    }

    /**
     * Starts with every flag false and every value 0, so write emits only the stop byte until
     * setters or read fill it.
     */
    public AccountLimits() {
    }

    /**
     * Copies another instance value for value; a null argument throws NullPointerException at its
     * first access. All fields are primitives and the flags are copied into this object's own
     * array, so later changes to either instance do not reach the other.
     */
    public AccountLimits(AccountLimits accountLimits) {
        boolean[] otherIsSet = accountLimits.__isset_vector;
        // Copies as many flags as the source array holds into this array; both are created with
        // length 18, so all flags transfer.
        System.arraycopy(otherIsSet, 0, this.__isset_vector, 0, otherIsSet.length);
        // Values are copied regardless of flags, so an unset field's leftover number also carries
        // over, still hidden behind its cleared flag.
        this.userMailLimitDaily = accountLimits.userMailLimitDaily;
        this.noteSizeMax = accountLimits.noteSizeMax;
        this.resourceSizeMax = accountLimits.resourceSizeMax;
        this.userLinkedNotebookMax = accountLimits.userLinkedNotebookMax;
        this.uploadLimit = accountLimits.uploadLimit;
        this.userNoteCountMax = accountLimits.userNoteCountMax;
        this.userNotebookCountMax = accountLimits.userNotebookCountMax;
        this.userTagCountMax = accountLimits.userTagCountMax;
        this.noteTagCountMax = accountLimits.noteTagCountMax;
        this.userSavedSearchesMax = accountLimits.userSavedSearchesMax;
        this.noteResourceCountMax = accountLimits.noteResourceCountMax;
        this.userDeviceLimit = accountLimits.userDeviceLimit;
        this.userAdvertisedDeviceLimit = accountLimits.userAdvertisedDeviceLimit;
        this.userWorkspaceCountMax = accountLimits.userWorkspaceCountMax;
        this.materialSizeMax = accountLimits.materialSizeMax;
        this.mindMapCountMax = accountLimits.mindMapCountMax;
        this.astContentWordsLimit = accountLimits.astContentWordsLimit;
        this.materialUploadCntMax = accountLimits.materialUploadCntMax;
    }
}
