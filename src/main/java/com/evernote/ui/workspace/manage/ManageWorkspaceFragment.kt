/*
 * Binds the create-workspace layout to a ManageWorkspacePresenter for editing an existing
 * workspace. Edits to the title, the description and the directory switch, and taps on the
 * activity's action button, go to the presenter as ManageWorkspaceUiEvents, and the states it
 * emits drive the form. The guid must be read from the arguments before the presenter is made, and
 * the views must be found in onViewCreated before observeUiEvents subscribes to them. The state
 * subscription lives only from onStart to onStop; an error or a newWorkspace state ends the
 * activity.
 */
package com.evernote.ui.workspace.manage

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import com.evernote.Evernote
import com.evernote.client.SyncService
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.ObservableFragment
import com.evernote.util.AppLocator
import com.evernote.util.ToastUtils
import com.evernote.workspace2.WorkspaceType
import com.jakewharton.rxbinding2.view.RxView
import com.jakewharton.rxbinding2.widget.RxCompoundButton
import com.jakewharton.rxbinding2.widget.RxTextView
import com.obnevio.voicenote.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

/**
 * Edits a workspace's name, description and directory listing (ManageWorkspaceActivity hosts it,
 * with the workspace in EXTRA_WORKSPACE_GUID); the toolbar's button saves and closes the screen.
 */
class ManageWorkspaceFragment :
    ObservableFragment<ManageWorkspaceState, ManageWorkspaceUiEvent, ManageWorkspacePresenter, ManageWorkspaceView>(),
    ManageWorkspaceView {

    /**
     * Set from the arguments in onCreate and handed to the presenter by createPresenter.
     */
    private lateinit var workspaceGuid: String
    /**
     * Lives in the host activity's toolbar rather than in this fragment's layout, so onViewCreated
     * finds it through mActivity.
     */
    private lateinit var saveButton: View
    private lateinit var titleView: EditText
    private lateinit var descriptionView: EditText
    private lateinit var addToSpaceDirectoryView: CompoundButton

    /** The stored values are put in the fields once; later states keep what the user typed. */
    private var filled = false

    /**
     * A new container is made in each onStart and disposed in onStop, so each start gets its own
     * state subscription.
     */
    private lateinit var startDisposable: CompositeDisposable

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate, which makes the presenter.
        workspaceGuid = arguments!!.getString("EXTRA_WORKSPACE_GUID")!!
        super.onCreate(savedInstanceState)
    }

    override fun createPresenter(): ManageWorkspacePresenter =
        ManageWorkspacePresenter(workspaceGuid, account.workspaces(), AppLocator.syncEventSender(), AppLocator.tracker())

    override fun getTitle(): String = Evernote.getAppContext().getString(R.string.edit)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // The layout is shared with workspace creation; onViewCreated hides its explanation rows,
        // which only creating needs.
        return inflater.inflate(R.layout.fragment_create_workspace, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast needs the host to be an EvernoteFragmentActivity, and the !! throws if that
        // activity has no action_create view.
        saveButton = (mActivity as EvernoteFragmentActivity).findViewById(R.id.action_create)!!
        titleView = view.findViewById(R.id.title)!!
        descriptionView = view.findViewById(R.id.description)!!
        addToSpaceDirectoryView = view.findViewById(R.id.add_to_space_directory_switch)!!
        view.findViewById<View>(R.id.what_are_spaces_for_group)!!.visibility = View.GONE
        view.findViewById<View>(R.id.what_are_spaces_for_desc)!!.visibility = View.GONE
        view.findViewById<View>(R.id.what_are_spaces_for_arrow)!!.visibility = View.GONE
    }

    override fun getDialogId(): Int = 5626

    override fun getFragmentName(): String = "ManageWorkspaceFragment"

    /**
     * skipInitialValue drops the value each binding emits when it is subscribed, so the presenter
     * sees only later changes, including the setText calls made when onStart fills the form.
     */
    override fun observeUiEvents(): Observable<ManageWorkspaceUiEvent> = Observable.merge(
        RxTextView.textChanges(titleView).skipInitialValue()
            .map { ManageWorkspaceUiEvent.TitleChanged(it.toString()) },
        RxTextView.textChanges(descriptionView).skipInitialValue()
            .map { ManageWorkspaceUiEvent.DescriptionChanged(it.toString()) },
        RxCompoundButton.checkedChanges(addToSpaceDirectoryView).skipInitialValue()
            .map { ManageWorkspaceUiEvent.AddToSpaceDirectory(it) },
        RxView.clicks(saveButton).map { ManageWorkspaceUiEvent.SaveClicked })

    override fun onStart() {
        super.onStart()
        startDisposable = CompositeDisposable()
        // States are observed on the main thread because the handler touches views and finishes
        // the activity.
        startDisposable.add(presenter.observeState().observeOn(AndroidSchedulers.mainThread()).subscribe { state ->
            if (state.error != null) {
                ToastUtils.show(R.string.unknown_error)
                finishActivity()
            } else if (state.newWorkspace != null) {
                // After a save, a sync is requested, RESULT_OK goes back to the caller and the
                // activity closes.
                SyncService.startSync(Evernote.getAppContext(), null, "ManageWorkspaceFragment")
                setResult(Activity.RESULT_OK, null)
                finishActivity()
            } else {
                // Only a custom workspace fills the fields; until one arrives, filled stays false,
                // so a later custom state still fills them.
                if (!filled && state.workspace.isCustom) {
                    filled = true
                    titleView.setText(state.workspace.workspace.name)
                    descriptionView.setText(state.workspace.workspace.descriptionText)
                    // The switch is on exactly when the stored type is DISCOVERABLE.
                    addToSpaceDirectoryView.isChecked =
                        state.workspace.workspace.workspaceType == WorkspaceType.DISCOVERABLE
                }
                saveButton.isEnabled = state.savedEnabled
            }
        })
    }

    override fun onStop() {
        // Disposing here, before super.onStop, stops state updates from reaching the views once
        // the fragment is stopped.
        startDisposable.dispose()
        super.onStop()
    }
}
