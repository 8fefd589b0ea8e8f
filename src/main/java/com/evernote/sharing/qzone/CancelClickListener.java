/*
 * Marks the presenter's share as cancelled, then dismisses the presenter's dialog, when the cancel
 * view is clicked.
 */
package com.evernote.sharing.qzone;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final QzonePresenter presenter;

    CancelClickListener(QzonePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View v) {
        presenter.cancelled = true;
        presenter.dialog.dismiss();
    }

}
