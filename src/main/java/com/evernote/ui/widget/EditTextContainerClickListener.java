/*
 * Clears the text of the EditTextContainerView it was built with, whichever view was clicked.
 */
package com.evernote.ui.widget;

import android.view.View;

class EditTextContainerClickListener implements View.OnClickListener {
    final EditTextContainerView editContainer;

    EditTextContainerClickListener(EditTextContainerView editContainer) {
        this.editContainer = editContainer;
    }

    @Override
    public void onClick(View v) {
        this.editContainer.clearText();
    }
}
