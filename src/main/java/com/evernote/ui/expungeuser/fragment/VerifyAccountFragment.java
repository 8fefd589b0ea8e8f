/*
 * Shows the first expunge-user screen, where the user types an account name and confirms it.
 * onCreateView inflates the layout, creates a VerifyAccountPresenterImpl bound to this view, and
 * wires the confirm button, the focus-tinted divider and the keyboard action listener. Confirm
 * clicks go to the presenter's verifyAccount. Errors come back through showErrorAndFocus, which
 * opens a dialog under the id it is given and returns focus to the name field.
 */
package com.evernote.ui.expungeuser.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.expungeuser.contract.VerifyAccountPresenter;
import com.evernote.ui.expungeuser.contract.VerifyAccountView;
import com.evernote.ui.expungeuser.presenter.VerifyAccountPresenterImpl;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.widget.AggressiveAutoCompleteTextView;
import com.obnevio.voicenote.R;

public class VerifyAccountFragment extends EvernoteFragment implements VerifyAccountView, View.OnClickListener {
    private TextView confirmButton;
    private AggressiveAutoCompleteTextView userNameInput;
    private VerifyAccountPresenter presenter;
    /**
     * Package-private so FocusColorListener can recolour it on focus changes.
     */
    View divider;

    @Override
    public String getTitle() {
        return getString(R.string.expunge_user);
    }

    public String getUserName() {
        // Returns an empty string, never null, both before the view exists and when the field is
        // blank.
        return userNameInput == null || TextUtils.isEmpty(userNameInput.getText()) ? "" : userNameInput.getText().toString();
    }

    public void showErrorAndFocus(@StringRes int res, int fromWhere){
        // fromWhere is used as the dialog id, so only 5 gets the error alert built below.
        betterShowDialog(fromWhere, res);
        if(userNameInput!=null){
            userNameInput.requestFocus();
        }
    }

    @Override
    public int getDialogId() {
        return 0;
    }

    @Override
    public Dialog buildDialog(final int dialogId, int errorMessageResId) {
        // Id 5 is the only dialog built here: an error alert whose message falls back to the
        // auth-issue text when errorMessageResId is 0 or less. For example, passing 0 shows
        // expunge_user_auth_issue. OK removes the dialog by the same id.
        if(dialogId==5){
            errorMessageResId=errorMessageResId>0?errorMessageResId:R.string.expunge_user_auth_issue;
            return new ENAlertDialogBuilder(mActivity).setTitle(R.string.error).setMessage(errorMessageResId).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    betterRemoveDialog(dialogId);
                }
            }).create();
        }
        return super.buildDialog(dialogId, errorMessageResId);
    }


    @Override
    protected String getFragmentName() {
        return null;
    }

    @Override
    public void onClick(View view) {
        int id= view.getId();
        if(id== R.id.tv_confirm){
            ((VerifyAccountPresenterImpl)presenter).verifyAccount();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView=inflater.inflate(R.layout.expunge_user_verify_account,container,false);
        // The presenter is created before any listener is attached, so it exists by the time a
        // confirm click can arrive.
        presenter=new VerifyAccountPresenterImpl(getContext(),this);
        Toolbar toolbar=mainView.findViewById(R.id.toolbar);
        setToolbar2(toolbar);
        userNameInput=mainView.findViewById(R.id.ev_user_name);
        divider=mainView.findViewById(R.id.v_divider);
        confirmButton=mainView.findViewById(R.id.tv_confirm);
        confirmButton.setOnClickListener(this);
        userNameInput.setOnFocusChangeListener(new FocusColorListener(this));
        userNameInput.setOnEditorActionListener(new AccountEditorListener(this));

        return mainView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Puts the cursor back in the name field each time the screen returns to the foreground.
        if(userNameInput!=null){
            userNameInput.requestFocus();
        }
    }

    // Only checks that the fragment is present.
    static void submit(VerifyAccountFragment fragment) {
        if (fragment == null) {
            throw null;
        }
    }


}
