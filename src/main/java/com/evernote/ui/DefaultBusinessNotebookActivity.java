/*
 * Lets the user choose a default business notebook and returns the choice to the caller. Tapping
 * the notebook field opens NotebookPickerActivity; the picked guid, name and permissions come back
 * through onActivityResult, and onResume then shows the name and enables Next. Next stores the
 * choice on the account and switches to a confirmation layout; Done, or Back after a choice,
 * returns the guid and permissions with RESULT_OK. Chosen values survive recreation through saved
 * state, which is written only once a guid is set.
 */
package com.evernote.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evernote.client.analytics.EventTracker2;
import com.obnevio.voicenote.R;

import app.text.TextHelpers;

public class DefaultBusinessNotebookActivity extends EvernoteActivity {

    /**
     * Keys under which the choice is kept in saved instance state.
     */
    private static final String SI_NOTEBOOK_GUID = "SI_NOTEBOOK_GUID";

    private static final String SI_NOTEBOOK_NAME = "SI_NOTEBOOK_NAME";

    private static final String SI_NOTEBOOK_PERMISSIONS = "SI_NOTEBOOK_PERMISSIONS";

    private static final String SI_NOTEBOOK_CHOSEN = "SI_NOTEBOOK_CHOSEN";

    protected View setupLayout;

    protected View confirmationLayout;

    private TextView notebookView;

    private Button nextButton;

    protected TextView successTitle;

    protected String notebookGuid;

    protected String notebookName;

    /**
     * Falls back to 16776703 when the result extra or saved value is missing.
     */
    private int permissions;

    /**
     * True once Next has stored the choice; it switches the screen to confirmation and makes Back
     * return the result.
     */
    protected boolean notebookChosen;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any successful result with data replaces the guid, name and permissions; onResume, which
        // runs afterwards, shows the new name.
        if (resultCode == RESULT_OK) {
            if (data != null) {
                notebookGuid = data.getStringExtra("EXTRA_NB_GUID");
                notebookName = data.getStringExtra("EXTRA_NB_TITLE");
                permissions = data.getIntExtra("EXTRA_NB_PERMISSIONS", 16776703);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onBackPressed() {
        // After a choice, Back returns the result; before it, the activity closes the default way.
        if (notebookChosen) {
            EventTracker2.trackEvent("internal_android_click", "DefaultBusinessNotebookActivity", "backPressedButSetup", 0L);

            returnResult();
        } else {
            EventTracker2.trackEvent("internal_android_click", "DefaultBusinessNotebookActivity", "backPressed", 0L);
            super.onBackPressed();
        }
    }

    /**
     * The result carries only the guid and permissions, not the name.
     */
    protected void returnResult() {
        Intent data = new Intent();
        data.putExtra("EXTRA_NB_GUID", notebookGuid);
        data.putExtra("EXTRA_NB_PERMISSIONS", permissions);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.default_business_nb);

        // Restores the choice; notebookChosen and permissions fall back to false and 16776703.
        if (savedInstanceState != null) {
            notebookGuid = savedInstanceState.getString(SI_NOTEBOOK_GUID);
            notebookName = savedInstanceState.getString(SI_NOTEBOOK_NAME);
            notebookChosen = savedInstanceState.getBoolean(SI_NOTEBOOK_CHOSEN, false);
            permissions = savedInstanceState.getInt(SI_NOTEBOOK_PERMISSIONS, 16776703);
        }

        setupLayout = findViewById(R.id.setup_layout);

        nextButton = (Button) findViewById(R.id.next_button);
        notebookView = (TextView) findViewById(R.id.notebook);

        confirmationLayout = findViewById(R.id.confirmation_layout);
        Button finishButton = (Button) findViewById(R.id.done_button);
        successTitle = (TextView) findViewById(R.id.success_title);

        // A restored choice goes straight to the confirmation view.
        if (notebookChosen) {
            setupLayout.setVisibility(View.GONE);
            confirmationLayout.setVisibility(View.VISIBLE);
            successTitle.setText(String.format(getString(R.string.preferred_business_nb_choose_done), notebookName));
        }

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is stored when the account is logged out.
                if (!getAccount().isLoggedIn()) {
                    return;
                }
                getAccount().info().setDefaultBusinessNotebookGuid(notebookGuid);

                // A business-linked account sets the notebook as its business default through the
                // notebooks call; otherwise the guid also becomes the plain default notebook.
                if (getAccount().info().isBusinessLinked()) {
                    getAccount().notebooks().setDefaultBusinessNotebook(notebookGuid).execute();
                } else {
                    getAccount().info().setDefaultNotebookGuid(notebookGuid);
                }
                // Records when the setup was done, in milliseconds since the epoch.
                getAccount().info().setDefaultBusinessNotebookSetupTime(System.currentTimeMillis());

                setupLayout.setVisibility(View.GONE);
                confirmationLayout.setVisibility(View.VISIBLE);

                notebookChosen = true;

                String success = String.format(getString(R.string.preferred_business_nb_choose_done), notebookName);
                successTitle.setText(success);

                EventTracker2.trackEvent("internal_android_click", "DefaultBusinessNotebookActivity", "nextClicked", 0L);

                Class listenerClass = getClass();
                Context applicationContext = DefaultBusinessNotebookActivity.this.getApplicationContext();
                TextHelpers.appendClassAndDispatch(listenerClass, TextHelpers.newBuilderWith("Default biz notebook,"), applicationContext, null);
            }
        });

        notebookView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event name shows whether a notebook had already been picked.
                EventTracker2.trackEvent("internal_android_click", "DefaultBusinessNotebookActivity", (!TextUtils.isEmpty(notebookGuid)) ? "differentNotebookClicked" : "notebookClicked", 0L);
                Intent intent = new Intent();
                intent.setClass(DefaultBusinessNotebookActivity.this, NotebookPickerActivity.class);
                intent.putExtra("EXTRA_SWITCH_ACCOUNT_ENABLED", false);
                intent.putExtra("EXTRA_EXCLUDE_JOINED_NB", true);
                intent.putExtra("EXTRA_PICK_DEFAULT_BIZ_NB", true);
                // The current choice is passed so the picker can show it as selected.
                if (notebookGuid != null) {
                    intent.putExtra("EXTRA_SELECTED_NB_GUID", notebookGuid);
                }
                startActivityForResult(intent, 1);
            }
        });

        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnResult();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Next is enabled only once a guid is set.
        if (!TextUtils.isEmpty(notebookGuid)) {
            notebookView.setText(notebookName);
            nextButton.setEnabled(true);
            EventTracker2.trackPageView("/businessSetupDone");
        } else {
            EventTracker2.trackPageView("/buisnessSelectNotebook");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Nothing is saved before a guid is set, so a recreated screen starts with no choice.
        if (!TextUtils.isEmpty(notebookGuid)) {
            outState.putString(SI_NOTEBOOK_GUID, notebookGuid);
            outState.putString(SI_NOTEBOOK_NAME, notebookName);
            outState.putInt(SI_NOTEBOOK_PERMISSIONS, permissions);
            outState.putBoolean(SI_NOTEBOOK_CHOSEN, notebookChosen);
        }
        super.onSaveInstanceState(outState);
    }

}
