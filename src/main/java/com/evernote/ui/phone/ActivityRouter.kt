/*
 * Decides which activity class or intent opens the note, new-note, message-thread and voice main
 * screens. The note screens split on isUserUnlocked, which finds AppComponent from the app context
 * through ComponentResolver and reports whether the store's current editor isCe. True routes to
 * the editor activities and false to the drawer view variants. Every voice intent carries
 * CLEAR_TOP and NO_ANIMATION, and the numbered variants also add an int FRAGMENT_ID extra.
 */
package com.evernote.ui.phone

import android.content.Context
import android.content.Intent
import com.evernote.AppComponent
import com.evernote.Evernote
import com.evernote.messaging.MessageThreadActivity
import com.evernote.note.composer.NewNoteAloneNoPopupActivity
import com.evernote.note.composer.NoteActivity
import com.evernote.android.component.ComponentResolver
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.util.TabletDetector
import com.obnevio.main.activity.VoiceMainActivity

object ActivityRouter {

    /**
     * 笔记界面
     */
    @JvmStatic
    fun getNoteActivity(): Class<out EvernoteFragmentActivity> {
        // Both form-factor branches map unlocked to NoteActivity and locked to
        // DrawerNoteViewActivity, so the choice depends only on isUserUnlocked; keep the two
        // branches in step when changing either.
        return if (TabletDetector.isTablet2()) {
            // 当前版本为Pad
            if (isUserUnlocked()) {
                // 用户解锁了
                NoteActivity::class.java
            } else {
                // 用户没有解锁
                DrawerNoteViewActivity::class.java
            }
        } else {
            // 当前版本为Phone
            if (isUserUnlocked()) {
                // 用户解锁了
                NoteActivity::class.java
            } else {
                // 用户没有解锁
                DrawerNoteViewActivity::class.java
            }
        }
    }

    /**
     * 消息通信界面
     */
    @JvmStatic
    fun getMessageThreadActivity(): Class<out EvernoteFragmentActivity> {
        // Returns MessageThreadActivity whatever isTablet2 reports.
        return if (TabletDetector.isTablet2()) {
            // 当前版本为Pad
            MessageThreadActivity::class.java
        } else {
            // 当前版本为Phone
            MessageThreadActivity::class.java
        }
    }

    /**
     * 独立新建笔记界面
     */
    @JvmStatic
    fun getNewNoteAloneActivity(): Class<out EvernoteFragmentActivity> {
        // Same unlocked/locked split as getNoteActivity on both form factors:
        // NewNoteAloneNoPopupActivity when unlocked, DrawerNoteViewAloneActivity otherwise.
        return if (TabletDetector.isTablet2()) {
            // 当前版本为Pad
            if (isUserUnlocked()) {
                // 用户解锁了
                NewNoteAloneNoPopupActivity::class.java
            } else {
                // 用户没有解锁
                DrawerNoteViewAloneActivity::class.java
            }
        } else {
            // 当前版本为Phone
            if (isUserUnlocked()) {
                // 用户解锁了
                NewNoteAloneNoPopupActivity::class.java
            } else {
                // 用户没有解锁
                DrawerNoteViewAloneActivity::class.java
            }
        }
    }

    /**
     * The voice main screen without a chosen fragment; CLEAR_TOP reuses one already in the task.
     */
    @JvmStatic
    fun createVoiceMainIntent(context: Context): Intent {
        return Intent(context, VoiceMainActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NO_ANIMATION)
    }

    /**
     * 语音主页面
     */
    @JvmStatic
    fun createVoiceMainIntent2100(context: Context): Intent {
        // Same flags as createVoiceMainIntent plus the int extra FRAGMENT_ID set to 2100; the 3750
        // and 75 variants below differ only in that value.
        return Intent(context, VoiceMainActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NO_ANIMATION)
            .putExtra("FRAGMENT_ID", 2100)
    }

    @JvmStatic
    fun createVoiceMainIntent3750(context: Context): Intent {
        return Intent(context, VoiceMainActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NO_ANIMATION)
            .putExtra("FRAGMENT_ID", 3750)
    }

    @JvmStatic
    fun createVoiceMainIntent75(context: Context): Intent {
        return Intent(context, VoiceMainActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NO_ANIMATION)
            .putExtra("FRAGMENT_ID", 75)
    }

    /**
     * 用户是否解锁
     */
    @JvmStatic
    fun isUserUnlocked(): Boolean {
        // The component is looked up on every call, so the answer follows whichever editor is
        // current at call time.
        val appComponent = ComponentResolver.instance.find(Evernote.getAppContext(), AppComponent::class.java)
        // "Unlocked" here means the current editor is the CE editor.
        return appComponent.storeComponent.getCurrentEditor().isCe
    }
}
