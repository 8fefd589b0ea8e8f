/*
 * Holds a workspace reply as a Thrift struct of ten optional fields and moves it to and from a
 * TProtocol stream. read loops over tagged fields until the stop marker and builds nested objects
 * by calling their own read. write emits only the fields that are present, each under the tag and
 * wire type given by the static descriptors, and ends with a stop byte. Object fields count as
 * present when non-null, the boolean member through a one-slot flag array, and equals compares
 * presence before values. Lists and the map can be set whole by setters or filled item by item by
 * the addTo and putTo helpers, which create the collection on first use.
 */
package com.evernote.workspace2;

import com.evernote.model.account.Identity;
import com.evernote.account.Notebook;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TMap;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;

import com.evernote.thrift.protocol.TType;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Instances are plain mutable holders with no synchronization; setters store the reference they
 * are given, so the caller and this object share any list or map passed in.
 */
public class GetWorkspaceResponse implements Serializable {
    private static final TStruct STRUCT_DESC = new TStruct("GetWorkspaceResponse");
    /**
     * Each descriptor pairs a field name with the wire type and numeric id that write emits before
     * the value; read's switch matches the same ids. Id 5 has no descriptor, so a value under it
     * is skipped when read.
     */
    private static final TField WORKSPACE_FIELD_DESC = new TField("workspace", TType.STRUCT, (short) 1);
    private static final TField INVITATIONS_FIELD_DESC = new TField("invitations", TType.LIST, (short) 2);
    private static final TField IDENTITY_BY_INVITATIONS_GUID_FIELD_DESC = new TField("identityByInvitationsGuid", TType.MAP, (short) 3);
    private static final TField MEMBERSHIPS_FIELD_DESC = new TField("memberships", TType.LIST, (short) 4);
    private static final TField WORKSPACE_RESTRICTIONS_FIELD_DESC = new TField("workspaceRestrictions", TType.STRUCT, (short) 6);
    private static final TField NOTEBOOK_GUIDS_FIELD_DESC = new TField("notebookGuids", TType.LIST, (short) 7);
    private static final TField ACCESS_INFO_FIELD_DESC = new TField("accessInfo", TType.STRUCT, (short) 8);
    private static final TField NOTEBOOK_RESTRICTIONS_FIELD_DESC = new TField("notebookRestrictions", TType.STRUCT, (short) 9);
    private static final TField AGGREGATIONS_FIELD_DESC = new TField("aggregations", TType.STRUCT, (short) 10);
    private static final TField MEMBER_FIELD_DESC = new TField("member", TType.BOOL, (short) 11);
    private AccessInfo accessInfo;
    private WorkspaceAggregations aggregations;
    private Map<String, Identity> identityByInvitationsGuid;
    private List<WorkspaceInvitation> invitations;
    /**
     * A primitive cannot be null, so whether member was given is kept apart in issetVector slot 0;
     * false here means either absent or sent as false.
     */
    private boolean member;
    private List<WorkspaceMembership> memberships;
    private List<String> notebookGuids;
    private Notebook notebookRestrictions;
    private Workspace workspace;
    private WorkspaceRestrictions workspaceRestrictions;
    /**
     * Slot 0 is the only slot and records presence of member; the constructor allocates it so
     * isSetMember and setMemberIsSet can index it at once.
     */
    private boolean[] issetVector;

    public GetWorkspaceResponse() {
        this.issetVector = new boolean[1];
    }

    /**
     * Creates the list on first use, so after one call isSetInvitations turns true; duplicate
     * entries are appended, not merged.
     */
    public void addToInvitations(WorkspaceInvitation workspaceInvitation) {
        if (this.invitations == null) {
            this.invitations = new ArrayList();
        }
        this.invitations.add(workspaceInvitation);
    }

    /**
     * Same lazy creation as addToInvitations, here making memberships present on the first add.
     */
    public void addToMemberships(WorkspaceMembership workspaceMembership) {
        if (this.memberships == null) {
            this.memberships = new ArrayList();
        }
        this.memberships.add(workspaceMembership);
    }

    /**
     * Same lazy creation; guids are appended in call order, which is the order write sends them.
     */
    public void addToNotebookGuids(String notebookGuid) {
        if (this.notebookGuids == null) {
            this.notebookGuids = new ArrayList();
        }
        this.notebookGuids.add(notebookGuid);
    }

    /**
     * Walks the ten fields in wire order and returns false at the first one where presence differs
     * or, when both are present, where the values differ by their own equals. A field absent on
     * both sides counts as a match. A null or foreign-type argument fails the instanceof test
     * before anything else.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof GetWorkspaceResponse)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        GetWorkspaceResponse getWorkspaceResponse = (GetWorkspaceResponse) obj;
        boolean isSetWorkspace = isSetWorkspace();
        boolean isSetWorkspace2 = getWorkspaceResponse.isSetWorkspace();
        if ((!isSetWorkspace && !isSetWorkspace2) || (isSetWorkspace && isSetWorkspace2 && this.workspace.equals(getWorkspaceResponse.workspace))) {
            boolean isSetInvitations = isSetInvitations();
            boolean isSetInvitations2 = getWorkspaceResponse.isSetInvitations();
            if ((!isSetInvitations && !isSetInvitations2) || (isSetInvitations && isSetInvitations2 && this.invitations.equals(getWorkspaceResponse.invitations))) {
                boolean isSetIdentityByInvitationsGuid = isSetIdentityByInvitationsGuid();
                boolean isSetIdentityByInvitationsGuid2 = getWorkspaceResponse.isSetIdentityByInvitationsGuid();
                if ((!isSetIdentityByInvitationsGuid && !isSetIdentityByInvitationsGuid2) || (isSetIdentityByInvitationsGuid && isSetIdentityByInvitationsGuid2 && this.identityByInvitationsGuid.equals(getWorkspaceResponse.identityByInvitationsGuid))) {
                    boolean isSetMemberships = isSetMemberships();
                    boolean isSetMemberships2 = getWorkspaceResponse.isSetMemberships();
                    if ((!isSetMemberships && !isSetMemberships2) || (isSetMemberships && isSetMemberships2 && this.memberships.equals(getWorkspaceResponse.memberships))) {
                        boolean isSetWorkspaceRestrictions = isSetWorkspaceRestrictions();
                        boolean isSetWorkspaceRestrictions2 = getWorkspaceResponse.isSetWorkspaceRestrictions();
                        if ((!isSetWorkspaceRestrictions && !isSetWorkspaceRestrictions2) || (isSetWorkspaceRestrictions && isSetWorkspaceRestrictions2 && this.workspaceRestrictions.equals(getWorkspaceResponse.workspaceRestrictions))) {
                            boolean isSetNotebookGuids = isSetNotebookGuids();
                            boolean isSetNotebookGuids2 = getWorkspaceResponse.isSetNotebookGuids();
                            if ((!isSetNotebookGuids && !isSetNotebookGuids2) || (isSetNotebookGuids && isSetNotebookGuids2 && this.notebookGuids.equals(getWorkspaceResponse.notebookGuids))) {
                                boolean isSetAccessInfo = isSetAccessInfo();
                                boolean isSetAccessInfo2 = getWorkspaceResponse.isSetAccessInfo();
                                if ((!isSetAccessInfo && !isSetAccessInfo2) || (isSetAccessInfo && isSetAccessInfo2 && this.accessInfo.equals(getWorkspaceResponse.accessInfo))) {
                                    boolean isSetNotebookRestrictions = isSetNotebookRestrictions();
                                    boolean isSetNotebookRestrictions2 = getWorkspaceResponse.isSetNotebookRestrictions();
                                    if ((!isSetNotebookRestrictions && !isSetNotebookRestrictions2) || (isSetNotebookRestrictions && isSetNotebookRestrictions2 && this.notebookRestrictions.equals(getWorkspaceResponse.notebookRestrictions))) {
                                        boolean isSetAggregations = isSetAggregations();
                                        boolean isSetAggregations2 = getWorkspaceResponse.isSetAggregations();
                                        if ((!isSetAggregations && !isSetAggregations2) || (isSetAggregations && isSetAggregations2 && this.aggregations.equals(getWorkspaceResponse.aggregations))) {
                                            boolean isSetMember = isSetMember();
                                            boolean isSetMember2 = getWorkspaceResponse.isSetMember();
                                            // member is compared through its isset flag as well as
                                            // its value: if one side called setMember(false) and
                                            // the other never set it, both hold false yet the
                                            // result is false.
                                            if (isSetMember || isSetMember2) {
                                                return isSetMember && isSetMember2 && this.member == getWorkspaceResponse.member;
                                            }
                                            // Reached only when every field matched, including
                                            // member being unset on both sides.
                                            return true;
                                        }
                                        return false;
                                    }
                                    return false;
                                }
                                return false;
                            }
                            return false;
                        }
                        return false;
                    }
                    return false;
                }
                return false;
            }
            return false;
        }
        return false;
    }

    public AccessInfo getAccessInfo() {
        return this.accessInfo;
    }

    public WorkspaceAggregations getAggregations() {
        return this.aggregations;
    }

    public Map<String, Identity> getIdentityByInvitationsGuid() {
        return this.identityByInvitationsGuid;
    }

    public List<WorkspaceInvitation> getInvitations() {
        return this.invitations;
    }

    public List<WorkspaceMembership> getMemberships() {
        return this.memberships;
    }

    public List<String> getNotebookGuids() {
        return this.notebookGuids;
    }

    public Notebook getNotebookRestrictions() {
        return this.notebookRestrictions;
    }

    public Workspace getWorkspace() {
        return this.workspace;
    }

    public WorkspaceRestrictions getWorkspaceRestrictions() {
        return this.workspaceRestrictions;
    }

    /**
     * Every instance returns 0, so objects that equals treats as the same always share a hash,
     * whatever their content; all instances also fall into the same hash bucket.
     */
    public int hashCode() {
        return 0;
    }

    /**
     * Returns the raw value even when unset, so false alone does not tell absent from sent-false;
     * isSetMember does.
     */
    public boolean isMember() {
        return this.member;
    }

    /**
     * The object-valued fields count as present exactly when non-null; write and equals both rely
     * on these checks to decide what to send and compare.
     */
    public boolean isSetAccessInfo() {
        return this.accessInfo != null;
    }

    public boolean isSetAggregations() {
        return this.aggregations != null;
    }

    public boolean isSetIdentityByInvitationsGuid() {
        return this.identityByInvitationsGuid != null;
    }

    public boolean isSetInvitations() {
        return this.invitations != null;
    }

    /**
     * Unlike the other isSet checks, this reads the flag array, since a boolean has no null state
     * to test.
     */
    public boolean isSetMember() {
        return this.issetVector[0];
    }

    public boolean isSetMemberships() {
        return this.memberships != null;
    }

    public boolean isSetNotebookGuids() {
        return this.notebookGuids != null;
    }

    public boolean isSetNotebookRestrictions() {
        return this.notebookRestrictions != null;
    }

    public boolean isSetWorkspace() {
        return this.workspace != null;
    }

    public boolean isSetWorkspaceRestrictions() {
        return this.workspaceRestrictions != null;
    }

    /**
     * Creates a HashMap on first use; a repeated invitation guid replaces the earlier identity, as
     * HashMap.put does.
     */
    public void putToIdentityByInvitationsGuid(String invitationGuid, Identity identity) {
        if (this.identityByInvitationsGuid == null) {
            this.identityByInvitationsGuid = new HashMap();
        }
        this.identityByInvitationsGuid.put(invitationGuid, identity);
    }

    /**
     * Consumes one struct from the stream: it reads field headers until the stop type and
     * dispatches on the field id. A value is read only if its wire type matches the expected one;
     * otherwise, and for any unknown id, TProtocolUtil.skip discards it so the stream stays
     * aligned for the next header. Fields absent from the stream keep whatever the object already
     * held, and a repeated id overwrites the earlier value.
     */
    public void read(TProtocol tProtocol) throws TException {
        tProtocol.readStructBegin();
        while (true) {
            TField field = tProtocol.readFieldBegin();
            byte fieldType = field.type;
            // a field of type 0 marks the end of the struct
            if (fieldType != TType.STOP) {
                // Loop counter used by the list and map cases; it is reset to 0 for every field
                // header, so each collection counts from zero.
                int i = 0;
                switch (field.id) {
                    case 1:
                        if (fieldType != TType.STRUCT) {
                            // A type mismatch is not an error: the whole value is skipped, with
                            // Integer.MAX_VALUE passed as the depth limit, and the field keeps its
                            // old value.
                            TProtocolUtil.skip(tProtocol, fieldType, Integer.MAX_VALUE);
                            break;
                        } else {
                            // A fresh Workspace reads its own nested fields, stopping at its own
                            // stop marker before control comes back to this loop.
                            this.workspace = new Workspace();
                            this.workspace.read(tProtocol);
                            break;
                        }
                    case 2:
                        if (fieldType != TType.LIST) {
                            TProtocolUtil.skip(tProtocol, fieldType, Integer.MAX_VALUE);
                            break;
                        } else {
                            // The list header gives the element count, and the ArrayList is
                            // presized to it; a count of 0 still yields an empty but present list,
                            // so isSetInvitations becomes true.
                            TList invitationList = tProtocol.readListBegin();
                            this.invitations = new ArrayList(invitationList.size);
                            while (i < invitationList.size) {
                                WorkspaceInvitation workspaceInvitation = new WorkspaceInvitation();
                                workspaceInvitation.read(tProtocol);
                                this.invitations.add(workspaceInvitation);
                                i++;
                            }
                            break;
                        }
                    case 3:
                        if (fieldType != TType.MAP) {
                            TProtocolUtil.skip(tProtocol, fieldType, Integer.MAX_VALUE);
                            break;
                        } else {
                            TMap identityMap = tProtocol.readMapBegin();
                            // The HashMap is sized at twice the entry count; e.g. 3 entries give
                            // capacity 6, rounded up to a table of 8 with threshold 6, so all fit
                            // without a resize. Each entry is a string key followed by an Identity
                            // struct, and a repeated key keeps the later identity.
                            this.identityByInvitationsGuid = new HashMap(identityMap.size * 2);
                            while (i < identityMap.size) {
                                String key = tProtocol.readString();
                                Identity identity = new Identity();
                                identity.read(tProtocol);
                                this.identityByInvitationsGuid.put(key, identity);
                                i++;
                            }
                            break;
                        }
                    case 4:
                        if (fieldType != TType.LIST) {
                            TProtocolUtil.skip(tProtocol, fieldType, Integer.MAX_VALUE);
                            break;
                        } else {
                            TList membershipList = tProtocol.readListBegin();
                            this.memberships = new ArrayList(membershipList.size);
                            while (i < membershipList.size) {
                                WorkspaceMembership workspaceMembership = new WorkspaceMembership();
                                workspaceMembership.read(tProtocol);
                                this.memberships.add(workspaceMembership);
                                i++;
                            }
                            break;
                        }
                    // Id 5 has no field in this class, so it shares the default path: its value is
                    // discarded whatever its type, which lets the reader accept streams carrying
                    // ids it does not know.
                    case 5:
                    default:
                        TProtocolUtil.skip(tProtocol, fieldType, Integer.MAX_VALUE);
                        break;
                    case 6:
                        if (fieldType != TType.STRUCT) {
                            TProtocolUtil.skip(tProtocol, fieldType, Integer.MAX_VALUE);
                            break;
                        } else {
                            this.workspaceRestrictions = new WorkspaceRestrictions();
                            this.workspaceRestrictions.read(tProtocol);
                            break;
                        }
                    case 7:
                        if (fieldType != TType.LIST) {
                            TProtocolUtil.skip(tProtocol, fieldType, Integer.MAX_VALUE);
                            break;
                        } else {
                            // Notebook guids are plain strings read in sequence; a count of 0
                            // still leaves a present, empty list.
                            TList guidList = tProtocol.readListBegin();
                            this.notebookGuids = new ArrayList(guidList.size);
                            while (i < guidList.size) {
                                this.notebookGuids.add(tProtocol.readString());
                                i++;
                            }
                            break;
                        }
                    case 8:
                        if (fieldType != TType.STRUCT) {
                            TProtocolUtil.skip(tProtocol, fieldType, Integer.MAX_VALUE);
                            break;
                        } else {
                            this.accessInfo = new AccessInfo();
                            this.accessInfo.read(tProtocol);
                            break;
                        }
                    case 9:
                        if (fieldType != TType.STRUCT) {
                            TProtocolUtil.skip(tProtocol, fieldType, Integer.MAX_VALUE);
                            break;
                        } else {
                            this.notebookRestrictions = new Notebook();
                            this.notebookRestrictions.read(tProtocol);
                            break;
                        }
                    case 10:
                        if (fieldType != TType.STRUCT) {
                            TProtocolUtil.skip(tProtocol, fieldType, Integer.MAX_VALUE);
                            break;
                        } else {
                            this.aggregations = new WorkspaceAggregations();
                            this.aggregations.read(tProtocol);
                            break;
                        }
                    case 11:
                        if (fieldType != TType.BOOL) {
                            TProtocolUtil.skip(tProtocol, fieldType, Integer.MAX_VALUE);
                            break;
                        } else {
                            // The object fields become present by being non-null, but the boolean
                            // needs its flag raised here so write and equals see it as set.
                            this.member = tProtocol.readBool();
                            setMemberIsSet(true);
                            break;
                        }
                }
            } else {
                // The stop field ends the loop; the stream is left just after the stop marker,
                // where a caller reading an enclosing struct carries on.
                return;
            }
        }
    }

    public void setAccessInfo(AccessInfo accessInfo) {
        this.accessInfo = accessInfo;
    }

    /**
     * Passing true does nothing, since presence of this field is its non-null value; passing false
     * clears it to null, so write omits it and equals treats it as absent.
     */
    public void setAccessInfoIsSet(boolean value) {
        if (value) {
            return;
        }
        this.accessInfo = null;
    }

    public void setAggregations(WorkspaceAggregations workspaceAggregations) {
        this.aggregations = workspaceAggregations;
    }

    /**
     * Same rule: only false has an effect, dropping the aggregations.
     */
    public void setAggregationsIsSet(boolean value) {
        if (value) {
            return;
        }
        this.aggregations = null;
    }

    public void setIdentityByInvitationsGuid(Map<String, Identity> map) {
        this.identityByInvitationsGuid = map;
    }

    /**
     * Only false has an effect, dropping the whole map, not single entries.
     */
    public void setIdentityByInvitationsGuidIsSet(boolean value) {
        if (value) {
            return;
        }
        this.identityByInvitationsGuid = null;
    }

    public void setInvitations(List<WorkspaceInvitation> list) {
        this.invitations = list;
    }

    /**
     * Only false has an effect; a later addToInvitations then starts a new empty list.
     */
    public void setInvitationsIsSet(boolean value) {
        if (value) {
            return;
        }
        this.invitations = null;
    }

    /**
     * Raises the isset flag too, so even setMember(false) makes the field present and written.
     */
    public void setMember(boolean value) {
        this.member = value;
        setMemberIsSet(true);
    }

    /**
     * Only toggles presence; member keeps its value, so clearing the flag and raising it again
     * puts the old value back on the wire.
     */
    public void setMemberIsSet(boolean value) {
        this.issetVector[0] = value;
    }

    public void setMemberships(List<WorkspaceMembership> list) {
        this.memberships = list;
    }

    /**
     * Only false has an effect; a later addToMemberships then starts a new empty list.
     */
    public void setMembershipsIsSet(boolean value) {
        if (value) {
            return;
        }
        this.memberships = null;
    }

    public void setNotebookGuids(List<String> list) {
        this.notebookGuids = list;
    }

    /**
     * Only false has an effect; a later addToNotebookGuids then starts a new empty list.
     */
    public void setNotebookGuidsIsSet(boolean value) {
        if (value) {
            return;
        }
        this.notebookGuids = null;
    }

    public void setNotebookRestrictions(Notebook notebook) {
        this.notebookRestrictions = notebook;
    }

    /**
     * Only false has an effect, dropping the notebook restrictions.
     */
    public void setNotebookRestrictionsIsSet(boolean value) {
        if (value) {
            return;
        }
        this.notebookRestrictions = null;
    }

    public void setWorkspace(Workspace workspace) {
        this.workspace = workspace;
    }

    /**
     * Only false has an effect, dropping the workspace.
     */
    public void setWorkspaceIsSet(boolean value) {
        if (value) {
            return;
        }
        this.workspace = null;
    }

    public void setWorkspaceRestrictions(WorkspaceRestrictions workspaceRestrictions) {
        this.workspaceRestrictions = workspaceRestrictions;
    }

    /**
     * Only false has an effect, dropping the workspace restrictions.
     */
    public void setWorkspaceRestrictionsIsSet(boolean value) {
        if (value) {
            return;
        }
        this.workspaceRestrictions = null;
    }

    /**
     * Emits each present field as a header from its descriptor followed by its value, in id order
     * 1 through 11; absent fields produce no bytes at all. Headers for lists and the map, and the
     * boolean value, go out as raw bytes through a cast to TBinaryProtocol, so the protocol passed
     * in must be that class or a subclass, or a ClassCastException is thrown once such a field is
     * present.
     */
    public void write(TProtocol tProtocol) throws TException {
        if (isSetWorkspace()) {
            tProtocol.writeFieldBegin(WORKSPACE_FIELD_DESC);
            this.workspace.write(tProtocol);
        }
        if (isSetInvitations()) {
            tProtocol.writeFieldBegin(INVITATIONS_FIELD_DESC);
            // A binary list header is the element type byte then a 4-byte count; e.g. 3
            // invitations produce the STRUCT byte and the int 3, then the three structs, which is
            // the layout readListBegin takes apart in read.
            int size = this.invitations.size();
            ((TBinaryProtocol) tProtocol).writeByte(TType.STRUCT);
            ((TBinaryProtocol) tProtocol).writeI32(size);
            for (WorkspaceInvitation workspaceInvitation : this.invitations) {
                workspaceInvitation.write(tProtocol);
            }
        }
        if (isSetIdentityByInvitationsGuid()) {
            tProtocol.writeFieldBegin(IDENTITY_BY_INVITATIONS_GUID_FIELD_DESC);
            // A map header is the key type byte, the value type byte, then the count; entries
            // follow as string key then Identity struct, in the map's own iteration order.
            int size = this.identityByInvitationsGuid.size();
            ((TBinaryProtocol) tProtocol).writeByte(TType.STRING);
            ((TBinaryProtocol) tProtocol).writeByte(TType.STRUCT);
            ((TBinaryProtocol) tProtocol).writeI32(size);
            for (Map.Entry<String, Identity> entry : this.identityByInvitationsGuid.entrySet()) {
                tProtocol.writeString(entry.getKey());
                entry.getValue().write(tProtocol);
            }
        }
        if (isSetMemberships()) {
            tProtocol.writeFieldBegin(MEMBERSHIPS_FIELD_DESC);
            int size = this.memberships.size();
            ((TBinaryProtocol) tProtocol).writeByte(TType.STRUCT);
            ((TBinaryProtocol) tProtocol).writeI32(size);
            for (WorkspaceMembership workspaceMembership : this.memberships) {
                workspaceMembership.write(tProtocol);
            }
        }
        if (isSetWorkspaceRestrictions()) {
            tProtocol.writeFieldBegin(WORKSPACE_RESTRICTIONS_FIELD_DESC);
            this.workspaceRestrictions.write(tProtocol);
        }
        if (isSetNotebookGuids()) {
            tProtocol.writeFieldBegin(NOTEBOOK_GUIDS_FIELD_DESC);
            // The STRING element-type header pairs with the readString loop in read, one string
            // per guid.
            int size = this.notebookGuids.size();
            ((TBinaryProtocol) tProtocol).writeByte(TType.STRING);
            ((TBinaryProtocol) tProtocol).writeI32(size);
            for (String str : this.notebookGuids) {
                tProtocol.writeString(str);
            }
        }
        if (isSetAccessInfo()) {
            tProtocol.writeFieldBegin(ACCESS_INFO_FIELD_DESC);
            this.accessInfo.write(tProtocol);
        }
        if (isSetNotebookRestrictions()) {
            tProtocol.writeFieldBegin(NOTEBOOK_RESTRICTIONS_FIELD_DESC);
            this.notebookRestrictions.write(tProtocol);
        }
        if (isSetAggregations()) {
            tProtocol.writeFieldBegin(AGGREGATIONS_FIELD_DESC);
            this.aggregations.write(tProtocol);
        }
        if (isSetMember()) {
            tProtocol.writeFieldBegin(MEMBER_FIELD_DESC);
            // The boolean becomes a single byte, 1 for true and 0 for false; since its header
            // already carries BOOL, read takes this byte back with readBool.
            int i = this.member ? 1 : 0;
            ((TBinaryProtocol) tProtocol).writeByte((byte) i);
        }
        // field stop
        ((TBinaryProtocol) tProtocol).writeByte(TType.STOP);
    }
}
