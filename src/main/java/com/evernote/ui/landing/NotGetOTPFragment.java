/*
 * Dialog shown when a one-time code did not arrive. It offers a voice code, email sign-up or
 * closing, and each button gets a listener built with this fragment. The mobile number comes only
 * from the arguments set by newInstance. The WeChat flag comes from setFromWechat and is kept
 * across recreation through the saved state; when set, it hides the email sign-up button and its
 * description. callback is a plain field and is not saved in the state bundle.
 */
package com.evernote.ui.landing;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;

import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.EvernoteDialogFragment;
import com.evernote.ui.landing.verify.CountdownHost;
import com.obnevio.voicenote.R;

public class NotGetOTPFragment <T extends CountdownHost> extends EvernoteDialogFragment {
    private String mobile;
    private boolean fromWechat;

    /**
     * Use this factory. onCreateDialog reads MOBILE_KEY from the arguments, and a fragment made
     * with the bare constructor has no arguments to read.
     */
    public static NotGetOTPFragment newInstance(String mobile){
        NotGetOTPFragment fragment = new NotGetOTPFragment();
        Bundle bundle = new Bundle();
        bundle.putString("MOBILE_KEY", mobile);
        fragment.setArguments(bundle);
        return fragment;
    }

    T callback;

    public NotGetOTPFragment() {
        super();
    }

    public void setCallback(T callback) {
        this.callback = callback;
    }

    public void setFromWechat(boolean fromWechat) {
        this.fromWechat = fromWechat;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(true);
        mobile = getArguments().getString("MOBILE_KEY");
        // The saved flag only applies when the fragment is recreated. On first creation the field
        // keeps whatever setFromWechat set.
        if (savedInstanceState != null){
            if (savedInstanceState.containsKey("EXTRA_IS_FROM_WECHAT")){
                fromWechat = savedInstanceState.getBoolean("EXTRA_IS_FROM_WECHAT");
            }
        }
        BetterFragmentActivity activity = this.activity;
        // Inflated with no parent because the AlertDialog built below hosts the view.
        View view = LayoutInflater.from(activity).inflate(R.layout.not_get_otp_dialog, null);
        view.findViewById(R.id.btn_get_voice_otp).setOnClickListener(new NotGetOTPVoiceCodeListener(this));
        view.findViewById(R.id.btn_goto_email_reg).setOnClickListener(new NotGetOTPEmailSignupListener(this));
        view.findViewById(R.id.btn_finish).setOnClickListener(new NotGetOTPCloseListener(this));
        if (fromWechat){
            view.findViewById(R.id.not_get_otp_desc3).setVisibility(View.GONE);
            view.findViewById(R.id.btn_goto_email_reg).setVisibility(View.GONE);
        }
        ContextThemeWrapper themeWrapper = new ContextThemeWrapper(activity, R.style.Theme_WithTitle_Main);
        AlertDialog.Builder builder = new AlertDialog.Builder(themeWrapper);
        Dialog dialog = builder.setView(view).
                setCancelable(true).
                setCancelable(isCancelable()).
                create();
        return dialog;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Written before super so the flag lands in the same bundle that is handed back to
        // onCreateDialog on recreation.
        outState.putBoolean("EXTRA_IS_FROM_WECHAT", fromWechat);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

}
