/*
 * Full-screen form of the reset-password flow. It gives each step's toolbar the same back handler,
 * which dismisses the dialog from the first step and shows the first step again from the verify or
 * final step.
 */
package com.evernote.ui.landing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.evernote.util.ToolbarUtils;
import com.obnevio.voicenote.R;

public class ResetPasswordFragmentFullScreen extends ResetPasswordFragment {

    @Override
    @NonNull
    protected View inflateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_forgot_password, container, false);
        rootView = (ViewGroup) super.inflateView(inflater, container, savedInstanceState);
        // The three toolbar ids are looked up in the view returned by the base class, so they must
        // all be present in it.
        inputToolbar = rootView.findViewById(R.id.input_toolbar);
        verifyToolbar = rootView.findViewById(R.id.verify_toolbar);
        finalToolbar = rootView.findViewById(R.id.final_toolbar);

        setupBackButton(inputToolbar);
        setupBackButton(verifyToolbar);
        setupBackButton(finalToolbar);
        return rootView;
    }

    @Override
    protected boolean usesCustomDialogLayout() {
        return true;
    }

    Toolbar inputToolbar;
    Toolbar verifyToolbar;
    Toolbar finalToolbar;

    /**
     * The handler reads currentStepTag at click time, so one listener body serves all three
     * toolbars, whichever step is on screen. An unknown tag does nothing.
     */
    private void setupBackButton(Toolbar toolbar) {
        ToolbarUtils.setupToolbarTitleText(activity, toolbar, "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (currentStepTag) {
                    case "RESET_FRAGMENT_TAG":
                        dismissAllowingStateLoss();
                        break;
                    case "MOBILE_RESET_VERIFY_TAG":
                        showStep("RESET_FRAGMENT_TAG");
                        // Resetting the tag after going back from verification means a second back
                        // press dismisses the dialog.
                        currentStepTag = "RESET_FRAGMENT_TAG";
                        break;
                    case "MOBILE_RESET_FINAL_TAG":
                        showStep("RESET_FRAGMENT_TAG");
                }
            }
        });
    }
}
