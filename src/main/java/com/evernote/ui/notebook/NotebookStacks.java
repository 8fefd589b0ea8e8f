package com.evernote.ui.notebook;

import android.database.Cursor;

import com.evernote.client.AbstractAccount;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.util.AppLocator;

import java.util.ArrayList;
import java.util.List;

/**
 * The stacks of the active account's personal notebooks, each name once, in name order.
 */
public final class NotebookStacks {
    private NotebookStacks() {
    }

    public static List<String> getPersonalStacks() {
        AbstractAccount account = AppLocator.accountManager().getAccount();
        List<String> stacks = new ArrayList<>();
        try (Cursor c = account.getNotebookProvider().query(NoteProviderUris.Notebooks.notebooks,
                new String[]{"stack"}, "stack IS NOT NULL AND stack != ''", null, "stack COLLATE LOCALIZED ASC")) {
            if (c != null) {
                while (c.moveToNext()) {
                    String stack = c.getString(0);
                    if (!stacks.contains(stack)) {
                        stacks.add(stack);
                    }
                }
            }
        }
        return stacks;
    }
}
