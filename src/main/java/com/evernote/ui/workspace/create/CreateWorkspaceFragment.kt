/*
 * Builds the create-workspace form and turns its input into CreateWorkspaceAction events for the
 * presenter, which then decides whether the form can be submitted. onViewCreated must bind every
 * view before observeUiEvents merges the title, description, directory-switch and create-button
 * streams. Between onStart and onStop the fragment subscribes to the presenter's state relay. Each
 * state is handled in one of three ways, checked in order: an error shows a toast and closes the
 * screen, a created workspace starts a sync and returns its guid and name as RESULT_OK, and
 * anything else only enables or disables the create button. The fragment also runs a collapsible
 * "what are spaces for" hint section.
 */
package com.evernote.ui.workspace.create

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.CompoundButton
import android.widget.EditText
import androidx.constraintlayout.widget.Group
import com.evernote.Evernote
import com.evernote.client.SyncService
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.NewlineReplacingWatcher
import com.evernote.ui.ObservableFragment
import com.evernote.util.AppLocator
import com.evernote.util.KeyboardUtils
import com.evernote.util.ToastUtils
import com.google.android.material.textfield.TextInputLayout
import com.jakewharton.rx.replayingShare
import com.jakewharton.rxbinding2.view.RxView
import com.jakewharton.rxbinding2.widget.RxCompoundButton
import com.jakewharton.rxbinding2.widget.RxTextView
import com.obnevio.voicenote.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate

class CreateWorkspaceFragment :
    ObservableFragment<CreateWorkspaceState, CreateWorkspaceAction, CreateWorkspacePresenter, CreateWorkspaceView>(),
    CreateWorkspaceView {

    /**
     * Lives in the host activity's layout, not in this fragment's view.
     */
    private lateinit var createButton: View

    private lateinit var titleView: EditText
    private lateinit var descriptionView: EditText
    private lateinit var addToSpaceDirectoryView: CompoundButton
    private lateinit var whatAreSpacesForArrow: View
    private lateinit var whatAreSpacesForGroup: Group
    private lateinit var whatAreSpacesForDesc: View

    /**
     * Set at once by animateWhatAreSpaces, even while the animation is still running; it is not
     * saved, so each view creation starts collapsed.
     */
    private var whatAreSpacesExpanded = false

    /**
     * Created fresh in each onStart and disposed in onStop, so onStop must never run before an
     * onStart.
     */
    private lateinit var startDisposable: CompositeDisposable

    override fun createPresenter(): CreateWorkspacePresenter {
        return CreateWorkspacePresenter(
            account.workspaces(),
            AppLocator.tracker())
    }

    override fun getTitle(): String {
        return Evernote.getAppContext().getString(R.string.create_space)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_create_workspace, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Looked up through the activity, so the !! throws if the activity's layout has no
        // action_create view.
        createButton = (mActivity as EvernoteFragmentActivity).findViewById(R.id.action_create)!!
        titleView = view.findViewById(R.id.title)!!
        descriptionView = view.findViewById(R.id.description)!!
        addToSpaceDirectoryView = view.findViewById(R.id.add_to_space_directory_switch)!!
        whatAreSpacesForGroup = view.findViewById(R.id.what_are_spaces_for_group)!!
        whatAreSpacesForDesc = view.findViewById(R.id.what_are_spaces_for_desc)!!
        whatAreSpacesForArrow = view.findViewById(R.id.what_are_spaces_for_arrow)!!

        // The directory switch and the description stay hidden, so the presenter only ever sees
        // their starting values: the switch's initial checked state and empty text.
        view.findViewById<View>(R.id.add_to_space_group)!!.visibility = View.GONE
        view.findViewById<View>(R.id.description_container)!!.visibility = View.GONE

        titleView.imeOptions = EditorInfo.IME_ACTION_DONE

        // LengthFilter cuts off typed or pasted text past 100 characters for the title and past
        // 300 for the description.
        titleView.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(100))
        descriptionView.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(300))

        titleView.addTextChangedListener(NewlineReplacingWatcher())

        val listener = object : View.OnClickListener {
            override fun onClick(v: View?) {
                animateWhatAreSpaces(!whatAreSpacesExpanded, true)
            }
        }
        // Every view referenced by the Group gets the same toggle listener, so tapping anywhere in
        // the hint row expands or collapses it.
        for (id in whatAreSpacesForGroup.referencedIds) {
            view.findViewById<View>(id)!!.setOnClickListener(listener)
        }

        // The keyboard opens only on a fresh start, not when the view is restored.
        if (savedInstanceState == null) {
            KeyboardUtils.showKeyboardDelayed(titleView, 100L)
        }

        // Collapses instantly, with a duration of 0, so the hint never starts open.
        animateWhatAreSpaces(false, false)

        // Hint animation is turned off for the first layout pass and turned back on in the next
        // handler message, so the title hint is placed without animating when the screen opens.
        if (savedInstanceState == null) {
            val layout = view.findViewById<TextInputLayout>(R.id.title_container)!!
            layout.isHintAnimationEnabled = false
            mHandler.post(object : Runnable {
                override fun run() {
                    layout.isHintAnimationEnabled = true
                }
            })
        }
    }

    /**
     * Gives an animated toggle 180ms and a setup call 0ms.
     */
    private fun animateWhatAreSpaces(expand: Boolean, animate: Boolean) {
        val duration = if (animate) 180L else 0L
        // Cancelling first matters: a cancelled ViewPropertyAnimator does not run its end action,
        // so an earlier collapse cannot hide the description after a quick re-expand.
        whatAreSpacesForDesc.animate().cancel()
        whatAreSpacesForArrow.animate().cancel()
        if (expand) {
            // The view must be visible before it fades in; on collapse, GONE is set only once the
            // fade ends.
            whatAreSpacesForDesc.visibility = View.VISIBLE
            whatAreSpacesForDesc.animate().alpha(1f).setDuration(duration).start()
            whatAreSpacesForArrow.animate().rotation(90F).setDuration(duration).start()
        } else {
            whatAreSpacesForDesc.animate()
                .alpha(0f)
                .setDuration(duration)
                .withEndAction(object : Runnable {
                    override fun run() {
                        whatAreSpacesForDesc.visibility = View.GONE
                    }
                })
                .start()
            whatAreSpacesForArrow.animate().rotation(0F).setDuration(duration).start()
        }
        whatAreSpacesExpanded = expand
    }

    override fun onPlaceholder() {
        // do nothing
    }

    override fun getDialogId(): Int {
        return 5625
    }

    override fun getFragmentName(): String {
        return "CreateWorkspaceFragment"
    }

    /**
     * RxBinding text and checked streams emit their current value when subscribed. The presenter
     * therefore gets an initial title, an empty description and the switch state before any typing
     * happens.
     */
    override fun observeUiEvents(): Observable<CreateWorkspaceAction> {
        val titleEvents = RxTextView.textChanges(titleView).map(TitleTextMapper).cast(CreateWorkspaceAction::class.java)
        val descriptionEvents =
            RxTextView.textChanges(descriptionView).map(DescriptionTextMapper).cast(CreateWorkspaceAction::class.java)
                .filter(DescriptionActionMapper)

        val addToSpaceDirectoryEvents =
            RxCompoundButton.checkedChanges(addToSpaceDirectoryView).map(AddToSpaceCheckedMapper)
                .cast(CreateWorkspaceAction::class.java)
                .filter(AddToSpaceActionMapper)

        // Every tap becomes Reset; the presenter acts only on the first one.
        val clickEvents = RxView.clicks(createButton).map(CreateClickMapper).cast(CreateWorkspaceAction::class.java)

        return Observable.merge(titleEvents, descriptionEvents, addToSpaceDirectoryEvents, clickEvents)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        startDisposable = CompositeDisposable()
        // The presenter's state relay replays its latest state, so after a restart the fragment
        // re-renders at once, or finishes again if the workspace was already created.
        startDisposable.add((presenter as CreateWorkspacePresenter).stateRelay.observeOn(AndroidSchedulers.mainThread())
                .replayingShare()
                .subscribe(Consumer<CreateWorkspaceState> {
                    // Errors are checked before the workspace, so a state carrying both is treated
                    // as a failure.
                    if (it.error != null) {
                        // handle error
                        ToastUtils.show(R.string.unknown_error)
                        finishActivity()
                    } else if (it.workspace != null) {
                        // successfully created
                        SyncService.startSync(Evernote.getAppContext(), null, "CreateWorkspaceFragment")
                        val intent = Intent().putExtra("EXTRA_CREATED_WORKSPACE_GUID", it.workspace.guid).putExtra(
                            "EXTRA_CREATED_WORKSPACE_NAME",
                            it.workspace.name)
                        // The result is set before finishing so that the caller receives the new
                        // workspace's guid and name.
                        setResult(Activity.RESULT_OK, intent)
                        finishActivity()
                    } else {
                        // render
                        createButton.setEnabled(it.createEnabled)
                    }
                }))
    }

    override fun onStop() {
        startDisposable.dispose()
        super.onStop()
    }
}

/**
 * Takes a String snapshot, because the EditText keeps changing the same CharSequence instance.
 */
private object TitleTextMapper : Function<CharSequence, CreateWorkspaceAction.TitleChanged> {
    override fun apply(text: CharSequence) = CreateWorkspaceAction.TitleChanged(text.toString())
}

private object DescriptionTextMapper : Function<CharSequence, CreateWorkspaceAction.DescriptionChanged> {
    override fun apply(text: CharSequence) = CreateWorkspaceAction.DescriptionChanged(text.toString())
}

/**
 * Wraps the switch's checked flag unchanged; the presenter maps it to a workspace type.
 */
private object AddToSpaceCheckedMapper : Function<Boolean, CreateWorkspaceAction.AddToSpaceDirectory> {
    override fun apply(checked: Boolean) = CreateWorkspaceAction.AddToSpaceDirectory(checked)
}

/** A tap on create asks for the workspace (the presenter's Reset event). */
private object CreateClickMapper : Function<Any, CreateWorkspaceAction.Reset> {
    override fun apply(click: Any) = CreateWorkspaceAction.Reset
}

/** The description section is hidden, but its value still feeds the presenter. */
private object DescriptionActionMapper : Predicate<CreateWorkspaceAction> {
    override fun test(action: CreateWorkspaceAction) = action is CreateWorkspaceAction.DescriptionChanged
}

private object AddToSpaceActionMapper : Predicate<CreateWorkspaceAction> {
    override fun test(action: CreateWorkspaceAction) = action is CreateWorkspaceAction.AddToSpaceDirectory
}
