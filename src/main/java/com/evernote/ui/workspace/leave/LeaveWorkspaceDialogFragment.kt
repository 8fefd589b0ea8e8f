/*
 * Shows a progress dialog while the presenter leaves a workspace, then reports the outcome to its
 * target fragment. The negative button pushes LeaveRequest into uiEvents for the presenter.
 * Between onStart and onStop, a state without a result toggles that button, and one with a result
 * is sent back as an extra and dismisses the dialog.
 */
package com.evernote.ui.workspace.leave

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.widget.ProgressBar
import com.evernote.client.AbstractAccount
import com.evernote.ui.ObservableDialogFragment
import com.evernote.ui.workspace.leave.LeaveWorkspaceState.LeaveResult.CANCELED
import com.evernote.ui.workspace.leave.LeaveWorkspaceState.LeaveResult.ERROR
import com.evernote.ui.workspace.leave.LeaveWorkspaceState.LeaveResult.NO_NETWORK
import com.evernote.ui.workspace.leave.LeaveWorkspaceState.LeaveResult.SUCCESS
import com.evernote.util.AppLocator as Global
import com.evernote.util.ToastUtils
import com.evernote.util.condition.OnlineCondition
import com.jakewharton.rxrelay2.PublishRelay
import com.obnevio.voicenote.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

class LeaveWorkspaceDialogFragment : ObservableDialogFragment<LeaveWorkspaceState, LeaveWorkspaceUiEvent, LeaveWorkspacePresenter, LeaveWorkspaceView>(),
    LeaveWorkspaceView {
    companion object {

        // The result code is always RESULT_OK; the outcome travels in the EXTRA_RESULT extra.
        private fun sendResult(fragment: LeaveWorkspaceDialogFragment, result: Int) {
            val resultCode = Activity.RESULT_OK
            val intent = Intent()
                .putExtra("EXTRA_RESULT", result)
            // Throws if no target fragment is set, so callers must set one before showing the
            // dialog.
            fragment.targetFragment!!.onActivityResult(fragment.targetRequestCode, resultCode, intent)
        }
    }

    private lateinit var guid: String
    private lateinit var account: AbstractAccount

    private val uiEvents: PublishRelay<LeaveWorkspaceUiEvent> = PublishRelay.create()

    override fun observeUiEvents(): Observable<LeaveWorkspaceUiEvent> {
        return uiEvents
    }

    override fun providePresenter(): LeaveWorkspacePresenter {
        return LeaveWorkspacePresenter(guid, account, Global.syncEventSender(), OnlineCondition)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // A missing arguments bundle or EXTRA_GUID string throws here.
        arguments!!.let { bundle ->
            guid = bundle.getString("EXTRA_GUID")!!

            // Falls back to the current account when the bundle names none.
            account = Global.accountManager().getAccountFromBundle(arguments)
                ?: Global.accountManager().account
        }

        // Comes after both lateinit fields are set; providePresenter reads them, and reading an
        // unset one throws.
        super.onCreate(savedInstanceState)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        isCancelable = false

        val progressBar = ProgressBar(context, null, android.R.attr.progressBarStyle)
        progressBar.isIndeterminate = true

        return AlertDialog.Builder(context)
            .setTitle(R.string.leaving_space)
            .setView(progressBar)
            .setNegativeButton(android.R.string.cancel) { _, _ ->
                uiEvents.accept(LeaveWorkspaceUiEvent.LeaveRequest)
            }
            .setCancelable(isCancelable)
            .create()
    }

    private lateinit var startDisposable: CompositeDisposable

    override fun onStart() {
        super.onStart()
        // A new container each start, since onStop disposes the old one and a disposed
        // CompositeDisposable disposes anything added later.
        startDisposable = CompositeDisposable()

        // super.onStart has shown the dialog, so getButton below finds the negative button.
        val dialog = this.dialog as AlertDialog

        startDisposable.add(
            presenter.observeState()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Outcome to extra: SUCCESS 1, ERROR -1, CANCELED 2, NO_NETWORK a toast and
                    // then 2.
                    it.result?.let { result ->
                        when (result) {
                            CANCELED -> sendResult(this, 2)
                            ERROR -> sendResult(this, -1)
                            SUCCESS -> sendResult(this, 1)
                            NO_NETWORK -> {
                                ToastUtils.showToast(R.string.network_is_unreachable, 1, 0)
                                sendResult(this, 2)
                            }
                        }

                        // Dismisses even if the state arrives after the fragment saved its state.
                        dismissAllowingStateLoss()
                    } ?: run {
                        // E.g. the initial (true, null) state enables the button, and (false,
                        // null) after the first sync disables it.
                        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isEnabled = it.cancelable
                    }
                }
        )
    }

    override fun onStop() {
        // The presenter's relay keeps its latest state, so the next onStart replays it.
        startDisposable.dispose()
        super.onStop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
