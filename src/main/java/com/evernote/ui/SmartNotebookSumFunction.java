package com.evernote.ui;

import i.a.k0.c;

/**
 * Reducer that adds two Integer values. Non-Integer input throws ClassCastException.
 */
class SmartNotebookSumFunction implements c {
    final SmartNotebookSettingsActivity activity;

    SmartNotebookSumFunction(SmartNotebookSettingsActivity activity) {
        this.activity = activity;
    }

    @Override // i.a.k0.c
    public Object apply(Object t1, Object t2) throws Exception {
        int i = (Integer) t1;
        return (Integer) t2 + i;
    }
}
