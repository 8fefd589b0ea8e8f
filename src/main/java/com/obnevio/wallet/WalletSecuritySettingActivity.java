/*
 * Shows the wallet security settings screen, with rows for phone binding, trade passcode, WeChat
 * binding and two-step verification, each routed through onClick. onResume fills the rows from the
 * account's phone number and from WalletManager's cached account info. WeChat binding spans
 * several pieces: onClick launches the WeChat login, and WechatBindingReceiver, registered in
 * onCreate and unregistered in onDestroy, receives the returned code and verifies it.
 * updateWechatStatus then writes the result into wechatBound and the WeChat row. Dialog 8 is the
 * shared bind progress spinner; a bind step shows it, and hideProgress, updateWechatStatus or the
 * error and cancel paths remove it.
 */
package com.obnevio.wallet;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evernote.client.analytics.EventTracker2;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.helper.DeviceHelper;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.util.ToastUtils;
import com.obnevio.login.LoginActions;
import com.obnevio.voicenote.R;
import com.obnevio.voicenote.wxapi.AuthCallback;
import com.obnevio.voicenote.wxapi.HostProvider;
import com.obnevio.voicenote.wxapi.ProgressHost;
import com.obnevio.voicenote.wxapi.WebCallback;
import com.obnevio.voicenote.wxapi.WechatLoginManager;
import com.obnevio.wallet.request.reply.account.GetAccountInfoReply;
import com.obnevio.wallet.request.reply.model.AccountInfo;

import org.json.JSONObject;

import com.obnevio.wallet.WalletManager;

/**
 * Implements ProgressHost so the WeChat login flow, given this activity through a HostProvider,
 * can close the spinner by calling hideProgress.
 */
public class WalletSecuritySettingActivity extends EvernoteFragmentActivity implements View.OnClickListener, ProgressHost {
    private WechatBindingReceiver wechatBindingReceiver;
    /**
     * Tells onClick whether to offer unbinding (dialog 9) or start the bind flow. onResume sets it
     * from the account info's bindWechat, and updateWechatStatus sets it from a response code of
     * 200.
     */
    private boolean wechatBound;
    private TextView phoneBindingTitle;
    private TextView phoneBindingDesc;
    private TextView tradeCodeDesc;
    private TextView wechatBindingDesc;
    private TextView twoFactorDesc;
    /**
     * Points at the most recently created dialog 8, because each rebuild of dialog 8 in
     * onCreateDialog assigns a new instance here.
     */
    public ProgressDialog progressDialog = null;

    @Override
    public Context getContext() {
        return null;
    }

    /**
     * The tracking event is recorded right after startActivity returns, not when the screen
     * actually appears.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, WalletSecuritySettingActivity.class));
        EventTracker2.trackEvent("wallet", "security_set", "click", null);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wallet_security_setting_layout;
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        phoneBindingTitle = (TextView) findViewById(R.id.phone_binding_title);
        phoneBindingDesc = ((TextView) findViewById(R.id.phone_binding_desc));
        tradeCodeDesc = ((TextView) findViewById(R.id.trade_code_desc));
        wechatBindingDesc = ((TextView) findViewById(R.id.wechat_binding_desc));
        twoFactorDesc = ((TextView) findViewById(R.id.two_factor_desc));
        findViewById(R.id.back_button).setOnClickListener(this);
        findViewById(R.id.phone_binding).setOnClickListener(this);
        findViewById(R.id.trade_code).setOnClickListener(this);
        findViewById(R.id.wechat_binding).setOnClickListener(this);
        findViewById(R.id.two_factor).setOnClickListener(this);

        // The receiver picks up the WeChat auth code broadcast; it must be unregistered in
        // onDestroy to match this registration.
        wechatBindingReceiver = new WechatBindingReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.obnevio.voicenote.action.ACTION_AFTER_GET_WECHAT_CODE");
        // From API 33 (TIRAMISU) registration passes RECEIVER_NOT_EXPORTED, so only broadcasts
        // sent from inside this app are delivered; older releases use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(wechatBindingReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(wechatBindingReceiver, intentFilter);
        }
    }

    /**
     * Builds the managed dialogs opened with showDialog. Each message dialog removes itself on OK
     * or cancel, so the next showDialog builds it again and picks up the current msDialogMessage;
     * it also clears msDialogMessage. Dialogs 4 and 13 read msDialogMessage when created.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 4:
                return new AlertDialog.Builder(this)
                        .setTitle(R.string.promo_error_premium)
                        .setMessage(msDialogMessage)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeDialog(4);
                                msDialogMessage = null;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                removeDialog(4);
                                msDialogMessage = null;
                            }
                        })
                        .create();
            case 13:
                return new AlertDialog.Builder(this)
                        .setTitle(R.string.net_error)
                        .setMessage(msDialogMessage)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeDialog(13);
                                msDialogMessage = null;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                removeDialog(13);
                                msDialogMessage = null;
                            }
                        })
                        .create();
            case 14:
                return new AlertDialog.Builder(this)
                        .setTitle(R.string.error)
                        .setMessage(R.string.network_is_unreachable)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeDialog(14);
                                msDialogMessage = null;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                removeDialog(14);
                                msDialogMessage = null;
                            }
                        })
                        .create();
            case 5:
                return new AlertDialog.Builder(this)
                        .setTitle(R.string.log_failed_title)
                        .setMessage(R.string.log_failed_msg)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeDialog(5);
                                msDialogMessage = null;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                removeDialog(5);
                                msDialogMessage = null;
                            }
                        })
                        .create();
            case 3: {
                // Dialog 3 is an indeterminate spinner that back cannot dismiss, showing the
                // authenticating message.
                final ProgressDialog dialog = new ProgressDialog(this);
                dialog.setMessage(getString(R.string.authenticating));
                dialog.setIndeterminate(true);
                dialog.setCancelable(false);
                return dialog;
            }
            case 8: {
                // Dialog 8 is the WeChat bind spinner. Neither back nor outside taps can close it,
                // so it stays up until some path calls removeDialog(8).
                progressDialog = new ProgressDialog(this);
                final ProgressDialog dialog = progressDialog;
                dialog.setMessage(getString(R.string.wechat_bind_progress_message));
                dialog.setIndeterminate(true);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                return dialog;
            }
            case 9:
                // Dialog 9 asks the user to confirm unbinding, themed through a
                // ContextThemeWrapper with StandardDialogTheme.
                ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(this, R.style.StandardDialogTheme);
                return new AlertDialog.Builder(contextThemeWrapper)
                        .setTitle(R.string.wechat_unbind_dialog_title)
                        .setMessage(R.string.wechat_unbind_dialog_message)
                        .setPositiveButton(R.string.wechat_unbind_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                WechatLoginManager wechatLoginManager = new WechatLoginManager(null);
                                // Confirming queries account info with the current auth token. A
                                // response code of 412 closes the spinner and shows the refusal
                                // dialog; any other code refreshes the binding via
                                // fetchWechatStatus and then closes the spinner.
                                wechatLoginManager.queryAccountInfo(getAccount().info().getAuthToken(), new AuthCallback() {
                                    @Override
                                    public void onResult(JSONObject jsonObject) {
                                        if (jsonObject.optInt("code") == 412) {
                                            removeDialog(8);
                                            LoginActions.showUnbindRefusedDialog(WalletSecuritySettingActivity.this);
                                        } else {
                                            fetchWechatStatus();
                                            removeDialog(8);
                                        }
                                    }
                                });
                                msDialogMessage = null;
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel also removes spinner 8, because onClick's bind path can
                                // show dialog 9 on top of a spinner it already opened.
                                removeDialog(9);
                                msDialogMessage = null;
                                removeDialog(8);
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Backing out of dialog 9 likewise clears any spinner left
                                // underneath it.
                                removeDialog(8);
                            }
                        })
                        .create();
            case 10:
                return new AlertDialog.Builder(this)
                        .setTitle(R.string.error)
                        .setMessage(R.string.wechat_already_binded)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeDialog(10);
                                msDialogMessage = null;
                            }
                        })
                        .create();
            case 11:
                // The event fires each time this dialog is built. OK removes the dialog, so every
                // later showDialog(11) rebuilds it and records the event again.
                EventTracker2.trackEvent("account_login", "show_wechat_login_dialog", "account_used", null);
                return new AlertDialog.Builder(this)
                        .setTitle(R.string.error)
                        .setMessage(R.string.wechat_user_aready_binded_preference)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeDialog(11);
                                msDialogMessage = null;
                            }
                        })
                        .create();
            case 12:
                return new AlertDialog.Builder(this)
                        .setTitle(R.string.error)
                        .setMessage(R.string.wechat_bind_error)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Here id is the method parameter, which is 12 on this branch, so
                                // this removes dialog 12.
                                removeDialog(id);
                                msDialogMessage = null;
                            }
                        })
                        .create();
        }

        return super.onCreateDialog(id);
    }

    @Override
    public Dialog buildDialog(int id) {
        switch (id) {
            case 6751:
                return new ENAlertDialogBuilder(this)
                        .setTitle(R.string.two_step_verification_title)
                        .setMessage(R.string.two_step_verification_content)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                EventTracker2.trackEvent("security_set", "2_step_verify", "confirm", null);
                                dialog.dismiss();
                            }
                        })
                        .create();
        }
        return super.buildDialog(id);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked row's view id; each branch records its own tracking event.
        switch (v.getId()) {
            case R.id.trade_code: {
                // A trade passcode needs a verified phone. A null or empty number shows a toast
                // and opens phone verification; otherwise openTradeCodeFlow runs, which may skip
                // SMS verification when a recent cached result exists. The event is recorded on
                // both paths.
                String telNumber = getAccount().info().getPhoneNumber();
                if (TextUtils.isEmpty(telNumber)) {
                    ToastUtils.makeText(R.string.plz_verify_phone_number, Toast.LENGTH_LONG).show();
                    startActivity(LoginActions.buildPhoneNumberIntent(this, "wallet_security_setting_page"));
                } else {
                    WalletSecurityVerificationActivity.openTradeCodeFlow(WalletSecuritySettingActivity.this);
                }
                EventTracker2.trackEvent("security_set", "payment_psw", "click", null);
            }
                break;
            case R.id.two_factor:
                betterShowDialog(6751);
                EventTracker2.trackEvent("security_set", "2_step_verify", "click", null);
                break;
            case R.id.back_button:
                onBackPressed();
                break;
            case R.id.phone_binding:
                startActivity(LoginActions.buildPhoneNumberIntent(this, "wallet_security_setting_page"));
                EventTracker2.trackEvent("security_set", "phone_no", "click", null);
                break;
            case R.id.wechat_binding:
                // A bound state from the last refresh goes straight to the unbind prompt. The
                // unbound path first checks the network and, if it is unreachable, shows dialog 13
                // and stops before any spinner appears.
                if (this.wechatBound) {
                    showDialog(9);
                } else {
                    if (DeviceHelper.isNetworkUnreachable(WalletSecuritySettingActivity.this)) {
                        showDialog(13);
                        return;
                    }
                    // The spinner is shown before the cached account info is checked. If the cache
                    // says WeChat is already bound, dialog 9 opens over the spinner, and its
                    // cancel handlers close both.
                    showDialog(8);
                    GetAccountInfoReply getAccountInfoReply = WalletManager.getInstance().getAccountInfo();
                    if (getAccountInfoReply != null && getAccountInfoReply.account != null && getAccountInfoReply.account.bindWechat) {
                        showDialog(9);
                        EventTracker2.trackEvent("account_login", "click_wechat_disconnect", "setting_page", null);
                    } else {
                        EventTracker2.trackEvent("security_set", "wechat_account", "click", null);
                        // Otherwise the WeChat login is launched with this activity as host. The
                        // result comes back as a broadcast to WechatBindingReceiver, not through
                        // this call.
                        WechatLoginManager wechatLoginManager = new WechatLoginManager(null);
                        wechatLoginManager.launchWechatLogin(new HostProvider() {
                            @Override
                            public ProgressHost getHost() {
                                return WalletSecuritySettingActivity.this;
                            }
                        });
                    }
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate, so a WeChat code broadcast after the
        // screen closes does not reach a destroyed activity.
        unregisterReceiver(wechatBindingReceiver);
    }

    @Override
    protected void onResume() {
        // The phone row is first filled from the account's own phone number. fetchAccountInfo is
        // then requested, and whatever reply WalletManager holds right afterwards overrides the
        // rows. A null reply or null account leaves the account-based phone values and the other
        // rows unchanged.
        super.onResume();
        String telNumber = getAccount().info().getPhoneNumber();
        if (TextUtils.isEmpty(telNumber)) {
            phoneBindingTitle.setText(R.string.verify_phone_number);
        } else {
            phoneBindingTitle.setText(getAccount().info().getPhoneNumber());
        }
        phoneBindingDesc.setText(getString(TextUtils.isEmpty(getAccount().info().getPhoneNumber()) ? R.string.verify_now : R.string.change));
        WalletManager.getInstance().fetchAccountInfo();
        GetAccountInfoReply getAccountInfoReply = WalletManager.getInstance().getAccountInfo();
        if (getAccountInfoReply != null && getAccountInfoReply.account != null) {
            AccountInfo accountInfo = getAccountInfoReply.account;
            if (accountInfo.bindCellPhone) {
                // Only overrides the title when the account reports a bound phone; otherwise the
                // title keeps the value set above.
                phoneBindingTitle.setText(String.valueOf(accountInfo.cellPhone));
            }
            phoneBindingDesc.setText(getString(accountInfo.bindCellPhone ? R.string.change : R.string.verify_now));
            tradeCodeDesc.setText(getString(accountInfo.bindTradePasscode ? R.string.reset : R.string.safety_security_go_now));
            wechatBound = accountInfo.bindWechat;
            // A bound account shows the WeChat nickname in the row; an unbound one shows the
            // verify-now prompt.
            wechatBindingDesc.setText(wechatBound ? accountInfo.wechatNickName : getString(R.string.verify_now));
            twoFactorDesc.setText(getString(accountInfo.enable2Step ? R.string.state_on : R.string.turn_on));
        }
    }

    /**
     * Queries the bind status on the RxJava IO scheduler and delivers the result on the Android
     * main thread, because updateWechatStatus writes to views. An error only prints its stack
     * trace.
     */
    public void fetchWechatStatus() {
        String token = getAccount().info().getAuthToken();
        try {
            WechatLoginManager.checkBindStatus(token).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer() {
                @Override
                public void accept(Object jsonObject) throws Exception {
                    updateWechatStatus(WalletSecuritySettingActivity.this, (JSONObject) jsonObject);
                }
            }, new io.reactivex.functions.Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The WeChat login flow calls this through ProgressHost to close the bind spinner.
     */
    @Override
    public void hideProgress() {
        removeDialog(8);
    }

    /**
     * Receives the WeChat auth code and binds it to the current account.
     */
    public class WechatBindingReceiver extends BroadcastReceiver {
        /**
         * Reads the WECHAT_CODE extra and verifies it. On completion it shows spinner 8 and
         * fetches the WeChat info with the auth token, handing the result to
         * SecuritySettingCallback. On failure it shows dialog 12, and an onResult reply shows
         * dialog 10 (already bound). Both of those paths remove spinner 8.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String wechatCode = intent.getStringExtra("WECHAT_CODE");
            WechatLoginManager loginManager = new WechatLoginManager(null);
            loginManager.verifyWechatCode(new WebCallback() {
                @Override
                public void onComplete() {
                    String token = getAccount().info().getAuthToken();
                    WalletSecuritySettingActivity.this.showDialog(8);
                    loginManager.fetchWechatInfo(token, new SecuritySettingCallback(WalletSecuritySettingActivity.this));
                }

                @Override
                public void onFailure(String errorResult) {
                    WalletSecuritySettingActivity.this.showDialog(12);
                    WalletSecuritySettingActivity.this.removeDialog(8);
                }

                @Override
                public void onResult(final JSONObject bindResult) {
                    WalletSecuritySettingActivity.this.showDialog(10);
                    WalletSecuritySettingActivity.this.removeDialog(8);
                    EventTracker2.trackEvent("account_login", "show_wechat_login_dialog", "wechat_used", null);
                }

                @Override
                public Context getContext() {
                    return WalletSecuritySettingActivity.this;
                }

            }, wechatCode);
        }
    }



    /**
     * Treats a response code of exactly 200 as bound; a missing code reads as 0 through optInt and
     * counts as unbound. For example, {"code":200,"content":{"nickname":"Ann"}} sets wechatBound
     * to true and shows Ann. A 200 without content, or without nickname, shows an empty string,
     * and any other code shows the unbound summary. Spinner 8 is removed in every case.
     */
    static void updateWechatStatus(WalletSecuritySettingActivity activity, JSONObject jsonObject) {
        int code = jsonObject.optInt("code");
        activity.wechatBound = code == 200;
        if (activity.wechatBound) {
            JSONObject content = jsonObject.optJSONObject("content");
            String wechatName = "";
            if (content != null && content.has("nickname")) {
                wechatName = content.optString("nickname");
            }
            activity.wechatBindingDesc.setText(wechatName);
        } else {
            activity.wechatBindingDesc.setText(R.string.wechat_bind_status_summary_no);
        }
        activity.removeDialog(8);
    }
}
