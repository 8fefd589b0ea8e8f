/*
 * Rx function that turns a list of contact identities into a stored message. It first clears any
 * block recorded in the callback exception. It then looks up a thread for the list and builds the
 * message from the stored text, target and privileges.
 */
package com.evernote.sharing;

import com.evernote.messaging.FindThreadTask;
import com.evernote.message.MessageAttachment;
import com.evernote.android.room.notebook.NotebookPrivilege;
import com.evernote.account.Privilege;

import java.util.List;

import io.reactivex.functions.Function;

class ThreadCreateMapper implements Function {
    final ThreadMessageSender owner;
    final ThreadMessageSender.ShareActionException callback;
    final String text;
    final MessageAttachment target;
    final Privilege notePrivilege;
    final NotebookPrivilege notebookPrivilege;

    ThreadCreateMapper(ThreadMessageSender owner, ThreadMessageSender.ShareActionException callback, String text, MessageAttachment target, Privilege notePrivilege, NotebookPrivilege notebookPrivilege) {
        this.owner = owner;
        this.callback = callback;
        this.text = text;
        this.target = target;
        this.notePrivilege = notePrivilege;
        this.notebookPrivilege = notebookPrivilege;
    }

    @Override
    public Object apply(Object obj) throws Exception {
        List list = (List) obj;
        ThreadMessageSender.unblockBlockedContact(this.owner, this.callback);
        FindThreadTask.Result result = this.owner.account.getMessageUtil().findThread(list);
        // threadId is passed as cardTS and queuedThreadId as queueTS; buildMessage uses them to
        // choose an existing, queued or new thread.
        return ThreadMessageSender.buildMessage(this.owner, list, this.text, result.threadId, result.queuedThreadId, this.target, this.notePrivilege, this.notebookPrivilege);
    }
}
