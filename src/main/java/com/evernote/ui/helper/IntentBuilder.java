/*
 * Builds one explicit Intent step by step. The constructor fixes the target activity against the
 * application context. The with methods add data, extras, flags or account details and return the
 * same builder for chaining, and start or startForResult launches it. getIntent hands out the live
 * Intent, so later builder calls still change it.
 */
package com.evernote.ui.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.client.AbstractAccount;
import com.evernote.util.AppLocator;

import java.io.Serializable;

/**
 * Convenience class for starting activities
 */
public class IntentBuilder {
    final Intent intent = new Intent();

    public IntentBuilder(Class<? extends Activity> activityClazz) {
        intent.setClass(Evernote.getAppContext(), activityClazz);
    }

    public Intent getIntent() { return intent; }

    public void start(Context context) { context.startActivity(intent); }
    public void startForResult(Activity activity, int requestCode) { activity.startActivityForResult(intent, requestCode); }

    public IntentBuilder withAccount(@Nullable AbstractAccount account) {
        if (account != null) {
            AppLocator.accountManager().addAccountToIntent(intent, account);
        }
        return this;
    }
    public IntentBuilder withData(Uri data) {
        intent.setData(data);
        return this;
    }
    public IntentBuilder withSerializableExtra(String key, Serializable value) {
        // Null values are skipped, so the key stays absent instead of being mapped to null.
        if (value != null) { intent.putExtra(key, value); }
        return this;
    }
    public IntentBuilder withStringExtra(String key, String value) {
        if (value != null) { intent.putExtra(key, value); }
        return this;
    }
    public IntentBuilder withFlags(int flags) {
        // addFlags ORs the given bits onto the existing flags, so repeated calls accumulate
        // instead of replacing.
        intent.addFlags(flags);
        return this;
    }
}
