/*
 * RxJava BiFunction that adds two Integer arguments, so 2 and 3 give 5; a null argument throws
 * NullPointerException on unboxing.
 */
package com.evernote.ui;

import io.reactivex.functions.BiFunction;

class SmartNotebookSumFunction implements BiFunction {
    final SmartNotebookSettingsActivity activity;

    SmartNotebookSumFunction(SmartNotebookSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public Object apply(Object t1, Object t2) throws Exception {
        int i = (Integer) t1;
        return (Integer) t2 + i;
    }
}
