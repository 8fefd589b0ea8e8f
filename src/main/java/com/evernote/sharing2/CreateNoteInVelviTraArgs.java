package com.evernote.sharing2;

import com.evernote.account.CooperationSpaceInfo;
import com.evernote.account.Note;
import com.evernote.s0.c;
import com.evernote.s0.g.a;
import com.evernote.s0.g.b;
import com.evernote.s0.g.f_2;
import com.evernote.s0.g.j_2;

class CreateNoteInVelviTraArgs {
    private static final j_2 STRUCT_DESC = new j_2("createNoteInVelviTra_args");
    private static final b authenticationTokenField = new b("authenticationToken", (byte) 11, (short) 1);
    private static final b cooperationSpaceInfoField = new b("cooperationSpaceInfo", (byte) 12, (short) 3);
    private static final b noteField = new b("note", (byte) 12, (short) 2);
    private String authenticationToken;
    private CooperationSpaceInfo cooperationSpaceInfo;
    private Note note;

    public CreateNoteInVelviTraArgs(String authenticationToken, Note note, CooperationSpaceInfo cooperationSpaceInfo) {
        this.authenticationToken = authenticationToken;
        this.note = note;
        this.cooperationSpaceInfo = cooperationSpaceInfo;
    }

    /**
     * Writes null fields as absent; field ids are 1, 2 and 3, written in id order, not in
     * declaration order.
     */
    public void write(f_2 oprot) throws c {
        if (this.authenticationToken != null) {
            oprot.t(authenticationTokenField);
            oprot.z(this.authenticationToken);
        }
        if (this.note != null) {
            oprot.t(noteField);
            this.note.write(oprot);
        }
        if (this.cooperationSpaceInfo != null) {
            oprot.t(cooperationSpaceInfoField);
            this.cooperationSpaceInfo.write(oprot);
        }
        ((a) oprot).r((byte) 0);
    }
}
