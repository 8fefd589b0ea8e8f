/*
 * Shows the password step of the expunge-user flow for an account name passed in the arguments.
 * onCreateView reads the name and an ExpungeUserParam, closes the activity with a toast if either
 * is missing, then wires confirm, forgot-password and name-tap handlers plus keyboard listeners on
 * the password field. Confirm sends verifyCredentials to the presenter. The outcome arrives as an
 * EXPUNGE_USER_AUTH broadcast, handled by AuthResultReceiver only between onResume and onPause. It
 * either opens the user-info step or shows error dialog 5 or 6.
 */
package com.evernote.ui.expungeuser.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.evernote.auth.ExpungeUserParam;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.expungeuser.activity.ResetPasswordActivity;
import com.evernote.ui.expungeuser.activity.VerifyUserInfoActivity;
import com.evernote.ui.expungeuser.contract.VerifyPasswordPresenter;
import com.evernote.ui.expungeuser.contract.VerifyPasswordView;
import com.evernote.ui.expungeuser.presenter.VerifyPasswordPresenterImpl;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.widget.EvernoteEditText;
import com.evernote.util.ToastUtils;
import com.obnevio.voicenote.R;

public class VerifyPasswordFragment extends EvernoteFragment implements VerifyPasswordView, View.OnClickListener {

    private TextView userNameView;
    private EvernoteEditText passwordInput;
    private TextView confirmButton;
    private TextView forgetPasswordView;
    private String userName;
    /**
     * Package-private so PasswordKeyListener can reach verifyCredentials.
     */
    VerifyPasswordPresenter presenter;
    /**
     * One receiver instance for the fragment's lifetime, so the same object registered in onResume
     * is the one onPause unregisters.
     */
    private AuthResultReceiver authReceiver=new AuthResultReceiver();

    /**
     * Taken from the arguments and handed on unchanged to the user-info step.
     */
    private ExpungeUserParam expungeParam;

    @Override
    public String getTitle() {
        return getString(R.string.expunge_user);
    }

    public String getPassword() {
        return passwordInput==null || TextUtils.isEmpty(passwordInput.getText())?"":passwordInput.getText().toString();
    }

    public String getUserName() {
        // Reads the displayed name, which onCreateView sets from the user_name_extra argument.
        return userNameView.getText().toString();
    }

    public void openVerifyUserInfo() {
        // Called when the auth broadcast reports the signed-in user's id, moving on with the same
        // ExpungeUserParam.
        Intent intent= VerifyUserInfoActivity.createIntent(getContext(),expungeParam);
        startActivity(intent);
    }

    public void showErrorAndFocus(@StringRes int res, int fromWhere){
        // fromWhere becomes the dialog id. Callers here pass 5 or 6, which buildDialog turns into
        // error alerts, and focus returns to the password field for a retry.
        betterShowDialog(fromWhere, res);
        if(passwordInput!=null){
            passwordInput.requestFocus();
        }
    }



    @Override
    public int getDialogId() {
        return 0;
    }

    @Override
    public Dialog buildDialog(final int dialogId, int errorMessageResId) {
        // Ids 5 and 6 share one error alert. A message id of 0 or less falls back to
        // password_doesnt_match. For example, 6 with expunge_user_current_account_only shows that
        // text. OK removes the dialog by its own id.
        if(dialogId==5||dialogId==6){
            errorMessageResId=errorMessageResId>0?errorMessageResId:R.string.password_doesnt_match;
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
            ((VerifyPasswordPresenterImpl)presenter).verifyCredentials();
        }else if(id== R.id.tv_forget_password){
            // Forgot password leaves this flow for ResetPasswordActivity.
            Intent intent=new Intent(mActivity, ResetPasswordActivity.class);
            startActivity(intent);
        } else if(id== R.id.tv_user_name){
            // Tapping the shown user name closes the hosting activity.
            finishActivity();
        } else{
            // Any other view falls through to the base fragment's click handling.
            super.onClick(view);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView=inflater.inflate(R.layout.expunge_user_verify_password,container,false);
        presenter=new VerifyPasswordPresenterImpl(getContext(),this);
        // Without arguments both values stay null, which the checks below treat as an invalid
        // account.
        if(getArguments()!=null){
            userName=getArguments().getString("user_name_extra");
            expungeParam=(ExpungeUserParam)getArguments().getSerializable("expunge_user_param_extra");
        }
        if(TextUtils.isEmpty(userName)){
            ToastUtils.show(R.string.invalid_account);
            finishActivity();
        }
        // The identity and its type must both be non-empty; otherwise the same toast is shown and
        // the activity finishes.
        if(expungeParam==null||TextUtils.isEmpty(expungeParam.getIdentity())||TextUtils.isEmpty(expungeParam.getIdentityType())){
            ToastUtils.show(R.string.invalid_account);
            finishActivity();
        }
        Toolbar toolbar=mainView.findViewById(R.id.toolbar);
        setToolbar2(toolbar);
        userNameView =mainView.findViewById(R.id.tv_user_name);
        passwordInput =mainView.findViewById(R.id.et_password);
        confirmButton=mainView.findViewById(R.id.tv_confirm);
        forgetPasswordView =mainView.findViewById(R.id.tv_forget_password);

        userNameView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        forgetPasswordView.setOnClickListener(this);
        passwordInput.setOnKeyListener(new PasswordKeyListener(this));
        passwordInput.setOnEditorActionListener(new PasswordEditorActionListener(this));


        // Shows the name the password is being checked against.
        userNameView.setText(userName);

        return mainView;
    }


    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver is only live while the screen
        // is in front.
        mActivity.unregisterReceiver(authReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter=new IntentFilter("com.obnevio.voicenote.action.EXPUNGE_USER_AUTH");
        // Registered only while resumed and not exported, so only in-app broadcasts delivered
        // while this screen is visible are handled. Older versions have no such flag, so there
        // the sender must hold the app's own signature permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mActivity.registerReceiver(authReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mActivity.registerReceiver(authReceiver, filter, "com.obnevio.voicenote.permission.APP_EVENT", null);
        }
    }

    private class AuthResultReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores null intents and any action other than the one the filter was built with.
            if(intent==null||!TextUtils.equals(intent.getAction(),"com.obnevio.voicenote.action.EXPUNGE_USER_AUTH")){
                return;
            }
            // -1 is the default when the extra is absent and marks a failed authentication.
            int userId= intent.getIntExtra("expunge_user_auth_user_id_extra",-1);
            // Success only counts for the account signed in on this device.
            if(userId==getAccount().getUserId()){
                openVerifyUserInfo();
            } else if(userId!=-1){
                showErrorAndFocus(R.string.expunge_user_current_account_only,6);
            } else{
                // The error text is compared with this app's own strings to pick a more specific
                // message. For example, text equal to invalid_password maps to
                // expunge_user_invalid_password. A null or unmatched error keeps
                // expunge_user_auth_issue.
                String error = intent.getStringExtra("error");
                int resourcesId=R.string.expunge_user_auth_issue;
                if (error != null) {
                    if(getString(R.string.invalid_username).equals(error)){
                        resourcesId=R.string.invalid_username;
                    } else if(getString(R.string.invalid_password).equals(error)){
                        resourcesId=R.string.expunge_user_invalid_password;
                    } else if(getString(R.string.version_unsupported_dlg).equals(error)){
                        resourcesId=R.string.version_unsupported_dlg;
                    }
                }
                showErrorAndFocus(resourcesId,5);
            }
        }
    }
}
