package com.evernote.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.preference.Preference;
import android.view.View;

import java.util.List;

import com.evernote.account.ServiceLevel;
import com.evernote.client.EvernoteService;
import com.evernote.ui.expungeuser.activity.VerifyAccountActivity;
import com.evernote.util.AppLocator;
import com.obnevio.voicenote.R;
import com.evernote.ui.pinlock.LockablePreferenceActivity;
import com.obnevio.voicenote.wxapi.ProgressHost;

/**
 * The settings screen: it shows the page named by EXTRA_SHOW_FRAGMENT, or else the list of its pages
 * (R.xml.preference_headers), each of which opens its page. Rows of a page are drawn as
 * one rounded group: the first row rounds its top corners, the last its bottom ones.
 */
public class EvernotePreferenceActivity extends LockablePreferenceActivity implements ProgressHost {

    /** The text that the next message dialog shows; the pages set it before they show one. */
    public String dialogMessage;
    /** The account kind that the account-deletion dialog names. */
    public String expungeUserType;

    private static final float CORNER_DP = 8f;

    @Override
    public Context getContext() {
        return this;
    }

    /** The pages show their request progress as dialog 8. */
    @Override
    public void hideProgress() {
        removeDialog(8);
    }

    /**
     * The dialogs that the pages show: 8 their request's progress, 13 the message they set, 14 the
     * account deletion for the kind they set (then its verification), 901 the sign-out, handed to
     * the service as the account screen hands it.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 8:
                ProgressDialog progress = new ProgressDialog(this);
                progress.setMessage(getString(R.string.processing));
                progress.setCancelable(false);
                return progress;
            case 13:
                return new AlertDialog.Builder(this).setMessage(dialogMessage).setPositiveButton(R.string.ok, null).create();
            case 14:
                return new AlertDialog.Builder(this).setTitle(R.string.expunge_user_confirm_title).setMessage(expungeUserType)
                        .setPositiveButton(R.string.expunge_user_confirm, (d, w) -> startActivity(VerifyAccountActivity.createIntent(this)))
                        .setNegativeButton(R.string.expunge_user_cancel, null).create();
            case 901:
                return new AlertDialog.Builder(this).setTitle(R.string.sign_out).setMessage(R.string.sign_out_conf)
                        .setPositiveButton(R.string.yes, (d, w) -> EvernoteService.enqueueIntent(AppLocator.accountManager()
                                .putAccountToIntent(new Intent("com.obnevio.voicenote.action.LOG_OUT"), getAccount())))
                        .setNegativeButton(R.string.no, null).create();
            default:
                return super.onCreateDialog(id);
        }
    }

    /** The message and account kind may change between two showings of 13 and 14. */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 13) {
            ((AlertDialog) dialog).setMessage(dialogMessage);
        } else if (id == 14) {
            ((AlertDialog) dialog).setMessage(expungeUserType);
        }
    }

    @Override
    public void onBuildHeaders(List<Header> target) {
        loadHeadersFromResource(R.xml.preference_headers, target);
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        return fragmentName != null && fragmentName.startsWith("com.evernote.ui.");
    }

    /** Backgrounds a row by its position in a group of count rows. */
    public static void applyPosition(Context context, View view, int position, int count) {
        float r = CORNER_DP * context.getResources().getDisplayMetrics().density;
        float top = position == 0 ? r : 0f;
        float bottom = position == count - 1 ? r : 0f;
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadii(new float[]{top, top, top, top, bottom, bottom, bottom, bottom});
        view.setBackground(background);
    }

    public static void setItemBackground(Context context, View view, int position, int size) {
        applyPosition(context, view, position, size);
    }

    /** Opens the paywall at the tier, under the offer name, with the feature that led there highlighted. */
    public void openPaywall(ServiceLevel tier, String offerName, String feature) {
        Intent intent = TierCarouselActivity.buildCarouselIntent(getAccount(), this, true, tier, offerName);
        TierCarouselActivity.addHighlightedFeature(intent, feature);
        startActivity(intent);
    }

    public static void disablePreference(Preference preference) {
        if (preference != null) {
            preference.setEnabled(false);
            preference.setSelectable(false);
        }
    }
}
