/*
 * Builds the create-space form and runs one create request at a time. A text watcher keeps the
 * create button enabled only while the trimmed name is non-empty, and a tap sends the trimmed name
 * to createSpace. createSpace disables the button, shows ProgressHelper's progress and hands the
 * name to the repository. Both listener callbacks are posted through mHandler before they touch
 * the progress, the activity or the button.
 */
package com.evernote.ui.cooperation;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.evernote.bezier.ClientUtils;
import com.evernote.ui.EvernoteFragment;
import com.evernote.util.ToastUtils;
import com.obnevio.voicenote.R;

import app.velvitra.share.ProgressHelper;
import app.velvitra.update.VelviTraRepository;
import e.s.q.error.ErrorHandler.ApiException;
import e.s.q.listener.RequestListener;

/**
 * The create space screen: a name and a create button. The server creates the space, which is
 * saved locally with its members (VelviTraRepository.createSpace); the screen then closes, and the
 * space list, which reloads on resume, shows it. A failure shows the message of its code.
 */
public class CreateCooperationSpaceFragment extends EvernoteFragment {

    EditText nameInput;
    View createButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.create_cooperation_space_fragment, container, false);
        setToolbar2((Toolbar) root.findViewById(R.id.toolbar));
        nameInput = root.findViewById(R.id.space_name_input);
        createButton = root.findViewById(R.id.create_space_button);
        // Starts disabled because the field starts empty; afterTextChanged below turns it on or
        // off after every edit.
        createButton.setEnabled(false);
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace alone does not count: "  " trims to empty and disables the button,
                // while " Team " trims to "Team" and enables it.
                createButton.setEnabled(!TextUtils.isEmpty(s.toString().trim()));
            }
        });
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createSpace(nameInput.getText().toString().trim());
            }
        });
        return root;
    }

    @Override
    public String getTitle() {
        return getString(R.string.create_space);
    }

    void createSpace(String name) {
        // Checked again here, so a blank name passed in directly sends nothing and leaves the
        // button and progress untouched.
        if (TextUtils.isEmpty(name)) {
            return;
        }
        // Stays disabled for the whole request, so a second tap cannot send a second create; only
        // onError enables it again.
        createButton.setEnabled(false);
        ProgressHelper.INSTANCE.showProgress(getHostActivity());
        // the repository answers on a worker thread
        VelviTraRepository.getInstance().createSpace(name, new RequestListener() {
            @Override
            public void onStart() {
                // On onStart the progress is dismissed and the host activity finished; the null
                // check covers a fragment that is no longer attached when the runnable runs.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ProgressHelper.INSTANCE.dismissProgress();
                        if (getHostActivity() != null) {
                            getHostActivity().finish();
                        }
                    }
                });
            }

            @Override
            public void onError(final ApiException e) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ProgressHelper.INSTANCE.dismissProgress();
                        // When showErrorToast returns false for the code, the generic
                        // network-error text is shown instead.
                        if (!ClientUtils.showErrorToast(e.getCode())) {
                            ToastUtils.show(R.string.co_space_net_error);
                        }
                        if (createButton != null) {
                            createButton.setEnabled(true);
                        }
                    }
                });
            }
        });
    }
}
