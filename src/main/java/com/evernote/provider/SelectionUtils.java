package com.evernote.provider;

import com.evernote.client.AppAccountInfo;

public class SelectionUtils {

    /**
     * Returns a new array with arg first, for example "a" and {"b","c"} give {"a","b","c"}; a null
     * arg returns srcArgs as given, which may be null.
     */
    public static String[] prependArg(String arg, String[] srcArgs) {
        if (arg != null) {
            if (srcArgs == null) {
                srcArgs = new String[]{arg};
            } else {
                final String[] args = new String[1 + srcArgs.length];
                args[0] = arg;
                System.arraycopy(srcArgs, 0, args, 1, srcArgs.length);
                srcArgs = args;
            }
        }

        return srcArgs;
    }

    /**
     * Constructs a selection statement by formatting the given selection as follows: {@code selection AND (newClause)}.
     *
     * @param selection The existing selection.
     * @param newClause The condition to AND with the existing selection.
     * @return The new selection, formatted as mentioned before.
     */
    public String andSelection(final String selection, final String newClause) {
        // A null selection returns the new clause alone, which may also be null.
        if (selection == null) {
            return newClause;
        } else if (newClause != null) {
            return selection + " AND (" + newClause + ")";
        } else {
            return selection;
        }
    }

    /**
     * With filterNull true, keeps only the user's business notebooks, or none for a non-business
     * user; with false, keeps the rest, or all for a non-business user.
     */
    public String businessNotebookFilter(AppAccountInfo accountInfo, boolean filterNull) {
        String businessIdSelectOut;
        if (filterNull) {
            if (accountInfo.isBusinessUser()) {
                // The business id is put into the SQL as a double-quoted literal, not as a bound
                // argument.
                businessIdSelectOut = " (remote_notebooks.business_id = \"" + accountInfo.getBusinessId() + "\" )";
            } else {
                businessIdSelectOut = " (0)";
            }
        } else {
            if (accountInfo.isBusinessUser()) {
                businessIdSelectOut = " (remote_notebooks.business_id IS NULL OR remote_notebooks.business_id <> \""
                        + accountInfo.getBusinessId() + "\")";
            } else {
                businessIdSelectOut = " (1)";
            }
        }

        return businessIdSelectOut;
    }

    /** Another name of businessNotebookFilter. */
    public String linkedNotebookFilter(AppAccountInfo accountInfo, boolean filterNull) {
        return businessNotebookFilter(accountInfo, filterNull);
    }

    public String whereNotNullNotEmpty(final String column) {
        return column + " IS NOT NULL AND " + column + " <> \"\"";
    }

}
