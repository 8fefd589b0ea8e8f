/*
 * Queries the account's notebook provider for the stack column, either of notebooks or of the
 * business's linked notebooks, sorted with the localized collation, and folds repeated names into
 * one list. Both public methods share queryStacks and differ only in the table and filter.
 */
package com.evernote.ui.notebook;

import android.database.Cursor;

import com.evernote.client.AbstractAccount;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.util.AppLocator;

import java.util.ArrayList;
import java.util.List;

/**
 * The stacks of the active account's notebooks (personal, or the business's), each name once, in
 * name order.
 */
public final class NotebookStacks {
    private NotebookStacks() {
    }

    public static List<String> getPersonalStacks() {
        return queryStacks(NoteProviderUris.Notebooks.notebooks, "stack IS NOT NULL AND stack != ''", null);
    }

    /** The stacks of the business notebooks of the active account's business. */
    public static List<String> getBusinessStacks() {
        AbstractAccount account = AppLocator.accountManager().getAccount();
        // The business id is turned into a string because selection arguments are strings.
        return queryStacks(NoteProviderUris.LinkedNotebooks.linkedNotebooks,
                "stack IS NOT NULL AND stack != '' AND business_id=?",
                new String[]{String.valueOf(account.getSessionInfo().getBusinessId())});
    }

    private static List<String> queryStacks(android.net.Uri uri, String selection, String[] args) {
        AbstractAccount account = AppLocator.accountManager().getAccount();
        List<String> stacks = new ArrayList<>();
        // Try-with-resources closes the cursor even if reading throws; a null cursor leaves the
        // list empty.
        try (Cursor c = account.getNotebookProvider().query(uri,
                new String[]{"stack"}, selection, args, "stack COLLATE LOCALIZED ASC")) {
            if (c != null) {
                while (c.moveToNext()) {
                    String stack = c.getString(0);
                    // Repeated names are dropped with a list search, so rows A, A, B yield [A, B]
                    // in the sorted order.
                    if (!stacks.contains(stack)) {
                        stacks.add(stack);
                    }
                }
            }
        }
        return stacks;
    }
}
