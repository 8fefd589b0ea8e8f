/*
 * Shows the final expunge-user screen and carries out the deletion. onCreateView validates the
 * ExpungeUserParam argument, asks the presenter to check bindings, and fills in creation date,
 * name, phone, email, paid plan and wallet balance. The expunge button first sends a user with a
 * bound phone to VerifyBindedPhoneActivity (request 1005) unless an OTP session id is already
 * held. startDeletion then goes through a paid-plan warning (10) and a balance warning (12) before
 * the presenter's expungeAccount. Dismissing success dialog 7 logs out, with progress dialog 11
 * shown until logoutReceiver removes it.
 */
package com.evernote.ui.expungeuser.fragment;

import android.app.Activity;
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
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.evernote.auth.ExpungeUserParam;
import com.evernote.client.EvernoteService;
import com.evernote.client.analytics.EventTracker2;
import com.evernote.account.ServiceLevel;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.expungeuser.activity.VerifyBindedPhoneActivity;
import com.evernote.ui.expungeuser.contract.VerifyUserInfoPresenter;
import com.evernote.ui.expungeuser.contract.VerifyUserInfoView;
import com.evernote.ui.expungeuser.presenter.VerifyUserInfoPresenterImpl;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.util.AppLocator;
import com.evernote.util.ToastUtils;
import com.obnevio.voicenote.R;
import com.obnevio.wallet.WalletManager;

import app.text.TextHelpers;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class VerifyUserInfoFragment extends EvernoteFragment implements VerifyUserInfoView, View.OnClickListener {
    private TextView accountInfoView;
    private TextView phoneView;
    private TextView emailView;
    /**
     * Starts as the argument value and is replaced by the result of phone verification, which adds
     * the OTP session id.
     */
    private ExpungeUserParam expungeParam;
    private TextView wechatView;
    private TextView appleIdView;
    private TextView expensesView;
    private TextView expungeButton;

    private VerifyUserInfoPresenter presenter;
    private TextView balanceView;

    @Override
    public String getTitle() {
        return getString(R.string.expunge_user_account_info_confirm);
    }

    /**
     * Exposes the current parameters, including any OTP session, to callers such as the presenter.
     */
    public ExpungeUserParam getExpungeParam() {
        return expungeParam;
    }

    public void setAppleId(String id) {
        // An empty or null id shows the unbound label instead of a blank field.
        if(!TextUtils.isEmpty(id)){
            appleIdView.setText(id);
        } else{
            appleIdView.setText(R.string.expunge_user_unbound);
        }
    }

    public void setWechat(String name) {
        // Same rule as setAppleId: empty or null shows the unbound label.
        if(!TextUtils.isEmpty(name)){
            wechatView.setText(name);
        } else{
            wechatView.setText(R.string.expunge_user_unbound);
        }
    }

    @Override
    public int getDialogId() {
        return 0;
    }


    @Override
    public Dialog buildDialog(final int dialogId, int errorMessageResId) {
        // 7 is the success alert and 8 the error alert. Both use the auth-issue text when no
        // message id above 0 is given.
        if(dialogId==7||dialogId==8){
            ENAlertDialogBuilder builder=new ENAlertDialogBuilder(mActivity).setTitle(dialogId==7?R.string.expunge_user_success_title:R.string.error).setMessage(errorMessageResId>0?errorMessageResId:R.string.expunge_user_auth_issue);
            // The dismiss listener runs however the dialog closes, so success dialog 7 starts
            // logout whether the user taps OK or dismisses it otherwise.
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if(dialogId==7){
                        logOut(VerifyUserInfoFragment.this);
                    }
                }
            });
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    betterRemoveDialog(dialogId);
                }
            });
            return builder.create();
        }  else if(dialogId==10){
            return new ColoredDialogBuilder(mActivity).setTitle(R.string.expunge_user_confirm_title).setMessage(errorMessageResId>0?errorMessageResId:R.string.expunge_user_auth_issue).setNegativeButton(
                    R.string.expunge_user, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    EventTracker2.trackEvent("delete_account","delete_account_ensure_click"," ",null);
                    betterRemoveDialog(dialogId);
                    // Wallet balance is checked again here: a positive total routes to warning 12
                    // instead of deleting straight away.
                    if(WalletManager.getInstance().getBalanceInfo()!=null&&WalletManager.getInstance().getTotalBalance()>0){
                        betterShowDialog(12);
                    } else{
                        if(presenter!=null){
                            ((VerifyUserInfoPresenterImpl) presenter).expungeAccount();
                        }
                    }

                }
            }).setPositiveButton(R.string.expunge_user_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    betterRemoveDialog(dialogId);
                }
            }).create();
        }  else if(dialogId==11){
            // Progress dialog shown during logout and removed by logoutReceiver.
            return mActivity.buildProgressDialog(getString(R.string.please_wait), false);
        }  else if(dialogId==12){
            // Warns about remaining wallet balance. If balance info has become null by the time it
            // is built, the auth-issue text is shown instead.
            return new ColoredDialogBuilder(getContext()).setTitle(R.string.expunge_user_confirm).setMessage(WalletManager.getInstance().getBalanceInfo()!=null?getString(R.string.ever_coin_tips_content,WalletManager.getInstance().getTotalBalanceText()):getString(R.string.expunge_user_auth_issue)).setPositiveButton(R.string.expunge_user_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).setNegativeButton(R.string.expunge_user_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Confirming here is the last step before expungeAccount; cancel just closes
                    // the dialog.
                    dialog.dismiss();
                    if(presenter!=null){
                        ((VerifyUserInfoPresenterImpl) presenter).expungeAccount();
                    }
                }
            }).create();
        }
        return super.buildDialog(dialogId, errorMessageResId);
    }

    private void startDeletion(){
        // Paying users always see warning 10, with a message for recurring or one-time plans.
        // Others skip it. For example, a free account with a total balance of 0 goes straight to
        // expungeAccount, while a positive balance shows warning 12.
        if(getAccount().getAccountInfo().isPaying()){
            EventTracker2.trackEvent("delete_account","delete_account_ensure_show"," ",null);
            if(getAccount().getAccountInfo().isRecurring()){
                betterShowDialog(10,R.string.expunge_user_recurring_paying_status);
            } else{
                betterShowDialog(10,R.string.expunge_user_one_time_paying_status);
            }
        } else{
            if(WalletManager.getInstance().getBalanceInfo()!=null&&WalletManager.getInstance().getTotalBalance()>0){
                betterShowDialog(12);
            } else{
                if(presenter!=null){
                    ((VerifyUserInfoPresenterImpl) presenter).expungeAccount();
                }
            }
        }
    }


    @Override
    protected String getFragmentName() {
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful phone verification is handled here; every other request or result goes
        // to the base class. A successful result with null data does nothing.
        if(requestCode== 1005&&resultCode== Activity.RESULT_OK){
            if(data!=null){
                expungeParam=(ExpungeUserParam)data.getSerializableExtra("one_time_password_param_extra");
                // The returned parameters must carry an OTP session id before deletion may start;
                // otherwise error dialog 8 is shown.
                if(expungeParam!=null&&expungeParam.getOtpParam()!=null&&!TextUtils.isEmpty(expungeParam.getOtpParam().getSessionId())){
                    startDeletion();
                } else{
                    betterShowDialog(8, R.string.expunge_user_auth_issue);
                }
            }
        }else{
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View view) {
        int id= view.getId();
        if(id== R.id.tv_expunge_user){
            EventTracker2.trackEvent("delete_account","delete_account_info_click"," ",null);
            // Verified means an OTP session id is already held, for example after an earlier
            // return from phone verification.
            boolean isVerified=expungeParam!=null&&expungeParam.getOtpParam()!=null&&!TextUtils.isEmpty(expungeParam.getOtpParam().getSessionId());
            // Phone verification is only required when the account has a bound phone number and no
            // OTP session yet.
            if(!TextUtils.isEmpty(getAccount().getAccountInfo().getPhoneNumber())&&!isVerified){
                Intent intent=VerifyBindedPhoneActivity.createIntent(getContext());
                startActivityForResult(intent,1005);
            } else{
                startDeletion();
            }
        } else{
            super.onClick(view);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView=inflater.inflate(R.layout.expunge_user_verify_user_info,container,false);
        if(getArguments()!=null){
            // Without arguments expungeParam stays null and the check below treats the account as
            // invalid.
            expungeParam=(ExpungeUserParam)getArguments().getSerializable("expunge_user_param_extra");
        }
        // Identity and identity type must both be non-empty, or the screen shows a toast and
        // finishes.
        if(expungeParam==null||TextUtils.isEmpty(expungeParam.getIdentity())||TextUtils.isEmpty(expungeParam.getIdentityType())){
            ToastUtils.show(R.string.invalid_account);
            finishActivity();
        }
        presenter=new VerifyUserInfoPresenterImpl(getContext(),this);
        Toolbar toolbar=mainView.findViewById(R.id.toolbar);
        setToolbar2(toolbar);
        accountInfoView =mainView.findViewById(R.id.tv_account_info_content);
        phoneView =mainView.findViewById(R.id.tv_phone_number);
        emailView =mainView.findViewById(R.id.tv_email);
        wechatView =mainView.findViewById(R.id.tv_wechat);
        appleIdView =mainView.findViewById(R.id.tv_apple_id);
        expensesView=mainView.findViewById(R.id.tv_expenses_desc);
        expungeButton =mainView.findViewById(R.id.tv_expunge_user);
        balanceView=mainView.findViewById(R.id.tv_balance_amount);

        // The binding check below takes the account's username; its results arrive through
        // setWechat and setAppleId.
        expungeButton.setOnClickListener(this);

        ((VerifyUserInfoPresenterImpl)presenter).checkBindings(getAccount().getAccountInfo().getUsername());



        // The date pattern comes from a string resource, so each language can format the creation
        // time its own way.
        SimpleDateFormat formatter=new SimpleDateFormat(getString(R.string.expunge_user_account_create_time_format),Locale.getDefault());

        // The account info line combines the formatted creation time and the account name.
        accountInfoView.setText(getString(R.string.expunge_user_account_info_content,formatter.format(getAccount().getAccountInfo().getCreateTime()),getAccount().getAccountInfo().getName()));

        String unbind=getString(R.string.expunge_user_unbound);

        String phone=getAccount().getAccountInfo().getPhoneNumber();
        // Phone and email fall back to the unbound label when empty.
        phoneView.setText(TextUtils.isEmpty(phone)?unbind:phone);
        String email=getAccount().getAccountInfo().getEmail();
        emailView.setText(TextUtils.isEmpty(email)?unbind:email);

        // The expenses note only appears for a plan that is both paying and recurring. PLUS,
        // PREMIUM and PRO get their own names, and any other level shows the basic text.
        if(getAccount().getAccountInfo().isPaying()&&getAccount().getAccountInfo().isRecurring()) {
            ServiceLevel serviceLevel = getAccount().getAccountInfo().getServiceLevel();
            String serviceLevelText;
            if(serviceLevel==ServiceLevel.PLUS){
            serviceLevelText= getString(R.string.plus);
            } else if(serviceLevel==ServiceLevel.PREMIUM){
                serviceLevelText= getString(R.string.premium);
            }
            else if(serviceLevel==ServiceLevel.PRO){
                serviceLevelText= getString(R.string.pro);
            } else{
                serviceLevelText= getString(R.string.basic);
            }
            expensesView.setText(getString(R.string.expunge_user_expenses_desc,serviceLevelText));
            expensesView.setVisibility(View.VISIBLE);
        }  else{
            expensesView.setVisibility(View.GONE);
        }

        // The balance line is hidden when the wallet has no balance info; otherwise it shows the
        // total text followed by the coin unit.
        if(WalletManager.getInstance().getBalanceInfo()==null){
            balanceView.setVisibility(View.GONE);
        }  else{
            balanceView.setVisibility(View.VISIBLE);
            balanceView.setText(WalletManager.getInstance().getTotalBalanceText()+getString(R.string.ever_coin));
        }

        return mainView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The mActivity check mirrors the one in onResume, so registration and unregistration
        // follow the same condition.
        if(mActivity!=null){
            mActivity.unregisterReceiver(logoutReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs a view of this screen each time it comes to the front.
        EventTracker2.trackEvent("delete_account","delete_account_info_show"," ",null);
        if(mActivity!=null){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mActivity.registerReceiver(logoutReceiver, logoutFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                mActivity.registerReceiver(logoutReceiver, logoutFilter);
            }
        }
    }

    /**
     * Builds a log-out intent, dispatches it for this fragment's account, queues it on
     * EvernoteService and shows progress dialog 11 until the logout-done broadcast arrives.
     */
    static void logOut(VerifyUserInfoFragment fragment) {
        if (fragment == null) {
            throw null;
        }
        final Intent intent = TextHelpers.newIntentWithAction("com.obnevio.voicenote.action.LOG_OUT");
        AppLocator.accountManager().dispatch(intent,fragment.getAccount());
        EvernoteService.enqueueIntent(intent);
        fragment.betterShowDialog(11);
    }


    /**
     * Both are instance fields set at construction, so they exist before onResume first registers
     * the receiver.
     */
    private IntentFilter logoutFilter=new IntentFilter("com.obnevio.voicenote.action.LOGOUT_DONE.V2");
    private BroadcastReceiver logoutReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the LOGOUT_DONE.V2 action closes the progress dialog; other intents are
            // ignored.
            if(intent==null||!TextUtils.equals("com.obnevio.voicenote.action.LOGOUT_DONE.V2",intent.getAction())){
                return;
            }
            betterRemoveDialog(11);
        }
    };

    /**
     * Restyles dialogs 10 and 12: button2 (negative, the delete or confirm action there) turns
     * grey, while button1 (positive, cancel) and the message text turn red.
     */
    private class ColoredDialogBuilder extends ENAlertDialogBuilder {
        public ColoredDialogBuilder(Context context) {
            super(context);
        }

        @Override
        protected void styleDialog(AlertDialog alertDialog) {

            super.styleDialog(alertDialog);

            // Any exception while recolouring is ignored, so the dialog still opens with the base
            // styling.
            try {
                int red = ContextCompat.getColor(getContext(), R.color.sunset_orange);
                int grey = ContextCompat.getColor(getContext(), R.color.en_text_grey);

                View negativeButton = alertDialog.findViewById(android.R.id.button2);
                if (negativeButton instanceof Button) {
                    ((Button) negativeButton).setTextColor(grey);
                }

                View positiveButton = alertDialog.findViewById(android.R.id.button1);
                if (positiveButton instanceof Button) {
                    ((Button) positiveButton).setTextColor(red);
                }

                View messageView = alertDialog.findViewById(android.R.id.message);
                if (messageView instanceof TextView) {
                    ((TextView) messageView).setTextColor(red);
                }
            } catch (Exception e) {
            }

        }
    }
}
