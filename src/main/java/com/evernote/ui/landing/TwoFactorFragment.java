/*
 * Runs a dialog that asks for a two-factor code and sends it as a COMPLETE_TWO_FACTOR intent
 * queued on the service, with the username, user id, reauth flag and token payload. onCreate fills
 * those values from the arguments and the host's intent, onCreateDialog builds the code form, and
 * submitCode checks the code and the network before queueing. Results come back through
 * handleLoginResult, which turns error statuses into one of two host dialogs built by buildDialog:
 * 2177 for expired or denied sessions and 2178 for other errors. Messages pass through the host's
 * msDialogMessage and mCurrentDialog fields, and mShouldShowDialog defers showing them while the
 * fragment is not resumed.
 */
package com.evernote.ui.landing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evernote.android.state.State;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.analytics.EventTracker2;
import com.evernote.client.BootstrapSession.BootstrapInfo;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.WebActivity;
import com.evernote.ui.helper.BootstrapProfileManager;
import com.evernote.ui.helper.DeviceHelper;
import com.evernote.util.AppLocator;
import com.evernote.weburl.WebUrls;
import com.obnevio.cmicsso.QuickLoginActivity;
import com.obnevio.voicenote.R;

import app.text.TextHelpers;

public class TwoFactorFragment<T extends BetterFragmentActivity & AuthFragmentHost> extends
		BaseAuthFragment<T> implements LoginResultHandler {

    protected static final TaggedLogger LOG = TaggedLogger.forClass(TwoFactorFragment.class);
	private boolean reauthRequested;
	private String tokenPayload;

	@State protected String mUsername;
	@State protected int mUserId;
	@State protected Boolean mReauth;
    @State protected  String mTwoFactorHint;

    private EditText codeField;
	private TextView needHelpView;
	private ViewGroup dialogView;
	private TextView twoFactorTextView;

	public TwoFactorFragment() {
		// makes sure the profile manager instance exists
		BootstrapProfileManager.getInstance();
	}

	public boolean getReauthRequested() {
		return reauthRequested;
	}

	/**
	 * Reacts only to clicks on the need_help view.
	 */
	private View.OnClickListener needHelpClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.need_help) {
				openTwoFactorHelp();
			}
		}
	};

	protected void openTwoFactorHelp() {
		String url;
		AppAccountInfo appAccountInfo = AppLocator.accountManager().getAccount().getInfo();
		if (AppLocator.accountManager().isLoggedIn()) {
			url = appAccountInfo.getServiceUrl();
		} else {
			BootstrapInfo bootstrapInfo = BootstrapProfileManager.getInstance().getBootstrapWrapper();
			if (bootstrapInfo != null
					&& bootstrapInfo.getProfileInfo() != null
					&& bootstrapInfo.getProfileInfo().getProfiles() != null
					&& bootstrapInfo.getProfileInfo().getProfiles().size() != 0) {
				url = TextHelpers.<String> newBuilderWith("https://").append(BootstrapProfileManager.getInstance().getSelectedProfile().getSettings().getServiceHost()).toString();
			} else {
				LOG.error("needHelp:: No valid Bootstrap info", null);
				activity.msDialogMessage = activity.getString(R.string.network_is_unreachable);
				activity.betterShowDialog(2178);
				return;
			}
		}

		String authToken = null;
		EvernoteSession session = null;
		// Any exception here leaves the token or session null, which sends control into the
		// timeout branch below.
		try {
			session = EvernoteService.getSession();
			authToken = session.getAuthenticationToken();
		} catch (Exception e) {
			LOG.error("needHelp::", e);
		}
		// A missing token, a missing session or an expired two-factor token all show the timeout
		// message as dialog 2177. When the fragment is not resumed, mShouldShowDialog defers the
		// dialog.
		if (authToken == null || session == null || session.isTwoFactorAuthTokenExpired()) {
			activity.msDialogMessage = activity.getString(R.string.two_factor_time_out_text);
			activity.mCurrentDialog = 2177;
			if (resumed) {
				activity.betterShowDialog(activity.mCurrentDialog.intValue());
			}else{
				activity.mShouldShowDialog = true;
			}
			return;
		}

		// The token is URL-encoded before it becomes the auth query parameter; for example, ":"
		// becomes "%3A". Request code 494 is the one onActivityResult matches.
		Uri uri = Uri.parse(WebUrls.getTwoStepHelpUrl(url) + "?auth=" + Uri.encode(authToken));
		startActivityForResult(WebActivity.createPlainIntent(activity, uri), 494);
		EventTracker2.trackPageView("/twoFactorAuthHelp");
	}

	public void setReauthRequested(boolean value) {
		reauthRequested = value;
	}

	/**
	 * A message equal to any of the three resource strings selects 2177, and any other message
	 * selects 2178. A null message shows nothing and returns false.
	 */
	public boolean showLoginError(String message) {
		if (message != null) {
			boolean isExpired = message.equals(activity.getString(R.string.two_factor_perm_denied_text))
					|| message.equals(activity.getString(R.string.two_factor_time_out_text))
					|| message.equals(activity.getString(R.string.sso_associate_conflict));
			activity.msDialogMessage = message;
			activity.mCurrentDialog = isExpired ? Integer.valueOf(2177) : Integer.valueOf(2178);
			if(resumed) {
				activity.betterShowDialog(activity.mCurrentDialog.intValue());
			}else {
				activity.mShouldShowDialog = true;
			}
			return true;
		}
		return false;
	}

	/**
	 * Blank or whitespace-only codes and an unreachable network both show dialog 2178 and send
	 * nothing. Otherwise the progress dialog is shown before queueing, and the outcome returns
	 * through handleLoginResult.
	 */
	protected void submitCode() {
		String code = TextHelpers.getTrimmedText(codeField);
		if (TextUtils.isEmpty(code)) {
			activity.msDialogMessage = activity.getString(R.string.two_factor_blank_security_code);
			activity.betterShowDialog(2178);
		} else {
			if (DeviceHelper.isNetworkUnreachable(activity)) {
				activity.msDialogMessage = activity.getString(R.string.network_is_unreachable);
				activity.betterShowDialog(2178);
			} else {
				activity.showGenericProgressDialog();
				Intent intent = new Intent("com.obnevio.voicenote.action.COMPLETE_TWO_FACTOR");
				intent.putExtra("two_factor_code", code);
				intent.putExtra("username", mUsername);
				intent.putExtra("userid", mUserId);
				intent.putExtra("reauth", mReauth);
				intent.putExtra("token_payload", tokenPayload);
				EvernoteService.enqueueIntent(intent);
			}
		}
	}

	@Override
	public Dialog buildDialog(int id) {
		switch (id) {
		// Closing or cancelling 2177 also dismisses this fragment's dialog, which ends the code
		// entry.
		case 2177:
			if (activity.msDialogMessage == null) {
				return null;
			}
			return new AlertDialog.Builder(activity)
			.setTitle(R.string.two_factor_auth_invalid_title)
			.setMessage(Html.fromHtml(activity.msDialogMessage))
			.setPositiveButton(R.string.close,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.betterRemoveDialog(2177);
						activity.msDialogMessage = null;
						getDialog().dismiss();
					}
				})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					activity.betterRemoveDialog(2177);
					activity.msDialogMessage = null;
					getDialog().dismiss();
				}
			}).create();
		// Closing 2178 leaves the code dialog open so the user can try again, and its neutral
		// button opens the help page.
		case 2178:
			if (activity.msDialogMessage == null) {
				return null;
			}
			return new AlertDialog.Builder(activity)
			.setTitle(R.string.two_factor_auth_invalid_title)
			.setMessage(Html.fromHtml(activity.msDialogMessage))
			.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.betterRemoveDialog(2178);
						activity.msDialogMessage = null;
					}
				})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					activity.betterRemoveDialog(2178);
					activity.msDialogMessage = null;
				}
			})
			.setNeutralButton(R.string.two_factor_need_help,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						openTwoFactorHelp();
						activity.betterRemoveDialog(2178);
						activity.msDialogMessage = null;
					}
				}).create();
		}
		return null;
	}
	
	@Override
	public boolean handleLoginResult(Intent intent) {
		int result = intent.getIntExtra("status", 0);
		String mesg = intent.getStringExtra("error");
		LOG.debug("handleLoginStatus()::result=" + result + " mesg=" + mesg,
				null);
		synchronized (lock) {
			if (initialized) {
				return false;
			}
		}
		activity.betterRemoveAllDialogs();
		activity.mCurrentDialog = null;
		switch (result) {
		case 1:
		case 4:
		case 5:
			return false;
		}
		return showLoginError(mesg);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 494) {
			twoFactorTextView.setText(activity.getString(R.string.two_factor_text_after_webview));
			codeField.setHint(activity.getString(R.string.two_factor_verification_code));

			if (data != null) {
				boolean authExpired = data.getBooleanExtra("AUTH_EXPIRED", false);
				if (authExpired) {
					showLoginError(activity.getString(R.string.two_factor_time_out_text));
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			tokenPayload = bundle.getString("token_payload");
		}
		if (savedInstanceState == null) {
			mUsername = activity.getIntent().getStringExtra("username");
			mUserId = activity.getIntent().getIntExtra("userid", 0);
			mReauth = bundle != null ? bundle.getBoolean("reauth", false)
					: activity.getIntent().getBooleanExtra("reauth", false);
			mTwoFactorHint = activity.getIntent().getStringExtra("two_factor_hint");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.two_factor_title);
		// Inflated without a parent because the view is handed to the AlertDialog builder.
		dialogView = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.landing_two_factor_fragment, null);
		dialogView.setBackgroundColor(activity.getResources().getColor(R.color.yxcommon_day_ffffff));
		codeField = (EditText) dialogView.findViewById(R.id.code);
		needHelpView = (TextView) dialogView.findViewById(R.id.need_help);
		needHelpView.setOnClickListener(needHelpClickListener);
		needHelpView.setPaintFlags(needHelpView.getPaintFlags()
				| Paint.UNDERLINE_TEXT_FLAG);

		twoFactorTextView = (TextView)dialogView.findViewById(R.id.two_factor_text);
		if (!TextUtils.isEmpty(mTwoFactorHint)) {
			twoFactorTextView.setText(activity.getString(R.string.two_factor_text_sms, mTwoFactorHint));
		}
		builder.setView(dialogView);
		builder.setPositiveButton(R.string.btn_continue,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						submitCode();
					}
				});
		// Cancel clears the message and dismisses the dialog. If the host is a QuickLoginActivity
		// that is not finishing, it restarts that activity's auth login; exceptions are printed,
		// not rethrown.
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				activity.msDialogMessage = null;
				getDialog().dismiss();
				try {
					Activity activity = getHostActivity();
					if (activity != null && !activity.isFinishing() && activity instanceof QuickLoginActivity) {
						((QuickLoginActivity) activity).startAuthLogin(true);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
		final AlertDialog alertDialog = builder.create();
		// Outside touches do not cancel, so a typed code is not lost by a stray tap.
		alertDialog.setCanceledOnTouchOutside(false);
		// AlertDialog buttons dismiss the dialog after their click handler runs. Replacing the
		// positive button's listener once the dialog is shown keeps the dialog open, so errors can
		// appear over it and the code can be entered again.
		alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
				if (b != null) {
					b.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							submitCode();
						}
					});
				}
			}
		});
		return alertDialog;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (getShowsDialog() && getDialog() != null) {
			// The keyboard resizes the dialog rather than covering the code field.
			getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
		
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		activity.setCurrentFragment(null);
        synchronized (lock) {
            initialized = true;
        }
        LOG.debug("onDestroy()",  null);
	}

	@Override
	public void onResume() {
		super.onResume();
		EventTracker2.trackPageView("/twoFactorAuth");
		activity.setCurrentFragment(this);
	}
	
	@Override
	public int getDialogId() {
		return 2175;
	}

}
