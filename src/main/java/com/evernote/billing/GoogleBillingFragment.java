package com.evernote.billing;

import androidx.fragment.app.Fragment;

/**
 * Stand-in for the Google Play billing part of the upgrade screens: Play billing is not rebuilt
 * here, so nothing is bought through it and the account stays unpaid.
 */
public class GoogleBillingFragment extends Fragment implements BillingFragmentInterface {
}
