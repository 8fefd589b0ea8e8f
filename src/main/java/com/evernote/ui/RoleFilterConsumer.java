/*
 * On each role value, marks the tags view editable only for values 0 through 3, with negative and
 * larger values denying edits, then refreshes the fragment's sync UI.
 */
package com.evernote.ui;

import io.reactivex.functions.Consumer;

class RoleFilterConsumer implements Consumer<Integer> {
    final BaseTagsEditView view;

    RoleFilterConsumer(BaseTagsEditView baseTagsEditView) {
        this.view = baseTagsEditView;
    }

    @Override
    public void accept(Integer num) throws Exception {
        this.view.canEdit = num.intValue() == 0 || num.intValue() == 1 || num.intValue() == 2 || num.intValue() == 3;
        this.view.fragment.refreshSyncUi();
    }
}
