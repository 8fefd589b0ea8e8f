package com.evernote.billing;

import androidx.fragment.app.Fragment;

/**
 * Stand-in for the web-store billing part of the upgrade screens: the web store is not rebuilt
 * here, so nothing is bought through it and the account stays unpaid.
 */
public class WebBilling extends Fragment implements BillingFragmentInterface {
}
