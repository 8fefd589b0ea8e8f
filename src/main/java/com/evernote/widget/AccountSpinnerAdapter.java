/*
 * Adapts a list of accounts for a spinner, choosing a delegate pair per position. A local-only
 * account is drawn by a NameItemDelegate fed its display name and business name, and any other
 * account by an AvatarItemDelegate fed the account, its display name and its subtitle. Each pair
 * has one delegate for the closed view and one for the drop-down, each built from its own layout
 * resource. The list is kept by reference, not copied, and the index lookups scan it from the
 * front, returning -1 when nothing matches.
 */
package com.evernote.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.annotation.NonNull;

import com.evernote.client.AbstractAccount;

import java.util.List;

public class AccountSpinnerAdapter extends BaseAdapter {

    Activity activity;
    protected List<AbstractAccount> accounts;
    protected AvatarItemDelegate accountItemViews;
    protected AvatarItemDelegate accountDropDownViews;
    protected NameItemDelegate itemViews;
    protected NameItemDelegate dropDownItemViews;

    /**
     * The first two layout resources go to the avatar delegates used for accounts that are not
     * local-only. The last two go to the name delegates used for local-only accounts.
     */
    public AccountSpinnerAdapter(Activity activity, List<AbstractAccount> accounts,
                                 int itemLayoutResource, int dropDownLayoutResource, int accountLayoutResource, int accountDropDownLayoutResource) {

        this.activity = activity;
        this.accounts = accounts;

        accountItemViews = new AvatarItemDelegate(itemLayoutResource);
        accountDropDownViews = new AvatarItemDelegate(dropDownLayoutResource);

        itemViews = new NameItemDelegate(accountLayoutResource);
        dropDownItemViews = new NameItemDelegate(accountDropDownLayoutResource);
    }

    /**
     * Row data for local-only accounts, built fresh from session info on every call. Both getView
     * and getDropDownView use it, so a change here affects both views.
     */
    @NonNull
    private NameItemDelegate.NameItemData buildAccountItemData(AbstractAccount account) {
        NameItemDelegate.NameItemData accountItem = new NameItemDelegate.NameItemData();
        accountItem.name = account.getSessionInfo().getDisplayName();
        accountItem.businessName = account.getSessionInfo().getBusinessName();
        return accountItem;
    }

    /**
     * Returns the first local-only position, or -1 for an empty list or no match. For example,
     * [remote, local, local] gives 1.
     */
    public int indexOfLocalAccount() {
        for (int i = 0; i < accounts.size(); i++) {
            if (accounts.get(i).isLocalOnly()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Row data for accounts that are not local-only; it keeps the account itself alongside its
     * display name and subtitle.
     */
    @NonNull
    private AvatarItemDelegate.AccountItemData buildNotebookItemData(AbstractAccount account) {
        AvatarItemDelegate.AccountItemData notebookItem = new AvatarItemDelegate.AccountItemData();
        notebookItem.account = account;
        notebookItem.text = account.getSessionInfo().getDisplayName();
        notebookItem.subtitle = account.getSessionInfo().getSubtitle();
        return notebookItem;
    }

    @Override
    public int getCount() {
        return accounts.size();
    }

    /**
     * Typed twin of getItem; position is not range-checked here.
     */
    public AbstractAccount getAccount(int position) {
        return (AbstractAccount)accounts.get(position);
    }

    @Override
    public Object getItem(int position) {
        return (AbstractAccount)accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot, not the account, when the
        // list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        AbstractAccount currentAccount = accounts.get(position);
        // The delegate receives convertView and the parent, and builds or fills the row from the
        // data built here.
        if (currentAccount.isLocalOnly()) {
            return itemViews.getView(convertView, parent, buildAccountItemData(currentAccount));
        } else {
            return accountItemViews.getView(convertView, parent, buildNotebookItemData(currentAccount));
        }
    }

    /**
     * Mirror of indexOfLocalAccount: the first account that is not local-only, or -1.
     */
    public int indexOfRemoteAccount() {
        for (int i = 0; i < accounts.size(); i++) {
            if (!accounts.get(i).isLocalOnly()) {
                return i;
            }
        }
        return -1;
    }

    public int indexOfAccount(AbstractAccount account) {

        // Null gives -1 before the scan. Matching uses equals, so with duplicates the first equal
        // entry wins.
        if (account == null) { return -1; }

        for (int i = 0; i < accounts.size(); i++) {
            if (accounts.get(i).equals(account)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        AbstractAccount currentAccount = accounts.get(position);

        // Same branching as getView, but through the drop-down delegates.
        if (currentAccount.isLocalOnly()) {
            return dropDownItemViews.getView(convertView, parent, buildAccountItemData(currentAccount));
        }
        else {
            return accountDropDownViews.getView(convertView, parent, buildNotebookItemData(currentAccount));
        }
    }
}
