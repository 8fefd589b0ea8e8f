/*
 * Checks how ImeInputConnection rewrites batch edits when the keyboard supplier reports GBOARD. A
 * lone one-character delete becomes a DEL key press on the view. A delete after setSelection
 * becomes a selection of the range before the cursor plus a key press. A batch that no rule
 * matches passes to the wrapped connection call for call. KeyView records the key events
 * dispatched to the view, and Target records the calls that reach the wrapped BaseInputConnection.
 */
package com.evernote.editor.ime;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import org.robolectric.RuntimeEnvironment;
import com.evernote.sync.context.SupportedImeKeyboard;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImeInputConnectionTest {

    /** Records the key presses that reach the editor view. */
    private static class KeyView extends View {
        /**
         * Each entry is "down N" or "up N", where N is the key code.
         */
        final List<String> keys = new ArrayList<>();

        KeyView(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            keys.add((event.getAction() == KeyEvent.ACTION_DOWN ? "down " : "up ") + event.getKeyCode());
            // Returning true marks each event as handled.
            return true;
        }
    }

    /** Records the edits that reach the editor's own input connection. */
    private static class Target extends BaseInputConnection {
        final List<String> calls = new ArrayList<>();

        Target(View view) {
            // The true argument is BaseInputConnection's fullEditor flag.
            super(view, true);
        }

        /**
         * Each override only records its call and returns true, without touching any text.
         */
        @Override
        public boolean deleteSurroundingText(int before, int after) {
            calls.add("delete " + before + "," + after);
            return true;
        }

        @Override
        public boolean commitText(CharSequence text, int newCursorPosition) {
            calls.add("commit " + text);
            return true;
        }

        @Override
        public boolean setSelection(int start, int end) {
            calls.add("select " + start + "," + end);
            return true;
        }

        @Override
        public boolean beginBatchEdit() {
            calls.add("begin");
            return true;
        }

        @Override
        public boolean endBatchEdit() {
            calls.add("end");
            return true;
        }
    }

    private final KeyView view = new KeyView(RuntimeEnvironment.getApplication());
    private final Target target = new Target(view);
    /**
     * The supplier always returns GBOARD, so every test runs under that keyboard's rules.
     */
    private final ImeInputConnection connection =
            new ImeInputConnection(target, view, () -> SupportedImeKeyboard.GBOARD);

    @Test
    public void oneCharacterDeleteBecomesABackspaceKey() {
        connection.beginBatchEdit();
        connection.deleteSurroundingText(1, 0);
        connection.endBatchEdit();

        // Not even the begin and end calls pass through: the whole batch is replaced by the key
        // press.
        assertEquals(new ArrayList<String>(), target.calls);
        assertEquals(List.of("down " + KeyEvent.KEYCODE_DEL, "up " + KeyEvent.KEYCODE_DEL), view.keys);
    }

    @Test
    public void deleteAfterPlacingTheCursorSelectsTheRangeBeforeIt() {
        connection.beginBatchEdit();
        connection.setSelection(10, 10);
        connection.deleteSurroundingText(2, 0);
        connection.endBatchEdit();

        // With the cursor placed at 10, a delete of 2 before it selects 8 to 10 (10 - 2 = 8). The
        // DEL press then adds a down and an up event, making two keys, and setSelection itself is
        // not passed on.
        assertEquals(List.of("select 8,10"), target.calls);
        assertEquals(2, view.keys.size());
    }

    @Test
    public void batchNoRuleMatchesReachesTheEditorUnchanged() {
        connection.beginBatchEdit();
        connection.commitText("a", 1);
        connection.deleteSurroundingText(1, 0);
        connection.endBatchEdit();

        // A commit before the delete keeps any rule from matching, so all four calls arrive in
        // their original order and no key is sent.
        assertEquals(List.of("begin", "commit a", "delete 1,0", "end"), target.calls);
        assertEquals(new ArrayList<String>(), view.keys);
    }
}
