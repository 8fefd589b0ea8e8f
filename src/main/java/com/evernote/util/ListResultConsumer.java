package com.evernote.util;

import java.util.List;

/**
 * Stores each emitted list on the owner, reports it to the owner's listener and updates the mode
 * unless this is a refresh.
 */
class ListResultConsumer implements io.reactivex.functions.Consumer {
    final boolean refresh;
    final int suggestedMode;

    final AppNavigation owner;

    ListResultConsumer(AppNavigation appNavigation, int suggestedMode, boolean refresh) {
        this.owner = appNavigation;
        this.suggestedMode = suggestedMode;
        this.refresh = refresh;
    }

    public void accept(Object o) throws Exception {
        List list = (List) o;
        this.owner.results = list;
        int i = this.suggestedMode;
        // An empty result forces mode 2, whatever mode was suggested.
        if (AppNavigation.isEmptyList(this.owner, list)) {
            i = 2;
        }
        if (this.owner.resultListener != null) {
            // onEmpty fires only for a null list; an empty list still goes to onResult, with mode
            // 2.
            if (this.owner.results != null) {
                this.owner.resultListener.onResult(AppNavigation.buildResult(this.owner, i));
            } else {
                this.owner.resultListener.onEmpty();
            }
        }
        // Refreshes update the results but keep the current mode.
        if (!this.refresh) {
            this.owner.updateMode(i);
        }
    }
}
