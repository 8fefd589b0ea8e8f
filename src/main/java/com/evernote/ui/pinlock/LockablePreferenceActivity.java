package com.evernote.ui.pinlock;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.evernote.client.AbstractAccount;
import com.evernote.util.AppLocator;

/** A settings activity that the pin lock covers, like LockableActivity. */
public abstract class LockablePreferenceActivity extends PreferenceActivity {

    public Toolbar mToolBar;
    protected final PinLockHandler pinLockHandler = new PinLockHandler();
    private AbstractAccount account;
    /** Gives this framework preference screen the support toolbar as its action bar. */
    private AppCompatDelegate delegate;

    public boolean isPinLockable() {
        return true;
    }

    /** The account from the launching intent, else the active (or default) account. */
    public AbstractAccount getAccount() {
        if (account == null) {
            account = AppLocator.accountManager().getAccountOrDefault(getIntent());
        }
        return account;
    }

    public AppCompatDelegate getDelegate() {
        if (delegate == null) {
            delegate = AppCompatDelegate.create(this, null);
        }
        return delegate;
    }

    public void setSupportActionBar(Toolbar toolbar) {
        getDelegate().setSupportActionBar(toolbar);
    }

    public ActionBar getSupportActionBar() {
        return getDelegate().getSupportActionBar();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getDelegate().installViewFactory();
        getDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        addToolBar();
    }

    /**
     * Puts the screen's toolbar above its preference list and makes it the action bar (the screens
     * take a theme without a window action bar); subclasses and fragments set up its title and menu.
     */
    private void addToolBar() {
        ViewGroup content = findViewById(android.R.id.content);
        View list = content.getChildAt(0);
        content.removeView(list);
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        mToolBar = new Toolbar(this);
        column.addView(mToolBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        column.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        content.addView(column);
        setSupportActionBar(mToolBar);
    }

    /**
     * The delegate wraps the window's callback and holds back its content-changed call, so the
     * content goes through the delegate, which hands that call on to the list of this screen.
     */
    @Override
    public void setContentView(int layoutResID) {
        getDelegate().setContentView(layoutResID);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().onPostCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getDelegate().onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        pinLockHandler.onStart(this, getClass().getName() + "@" + System.identityHashCode(this), isPinLockable());
    }

    @Override
    protected void onStop() {
        super.onStop();
        pinLockHandler.onStop(getClass().getName() + "@" + System.identityHashCode(this), isPinLockable());
    }
}
