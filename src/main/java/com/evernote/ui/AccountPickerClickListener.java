/*
 * Click listener for one row of the account picker. It keeps the account bound to that row and, on
 * click, asks the adapter's owning activity to select that account.
 */
package com.evernote.ui;

import android.view.View;

import com.evernote.client.AbstractAccount;

class AccountPickerClickListener implements View.OnClickListener {


    final AccountPickerActivity.AccountAdapter adapter;
    final AbstractAccount account;


    AccountPickerClickListener(AccountPickerActivity.AccountAdapter accountAdapter, AbstractAccount abstractAccount) {
        this.adapter = accountAdapter;
        this.account = abstractAccount;
    }


    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        adapter.activity.selectAccount(account);
    }
}
