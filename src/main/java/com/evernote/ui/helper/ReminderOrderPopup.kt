/*
 * Shows a three-checkbox popup anchored to a view and streams reminder display options as the user
 * toggles them. observeOptions wraps a PopupSubscriber in an Observable. Each subscription builds
 * its own popup, along with an adapter that shares a Ref of the current options and the emitter.
 * Each checkbox listener replaces the Ref's value with a modified copy and emits it. Dismissing
 * the popup completes the stream. Disposing, including when the anchor detaches, dismisses the
 * popup.
 */
package com.evernote.ui.helper

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ListAdapter
import android.widget.PopupWindow
import androidx.appcompat.widget.ListPopupWindow
import com.jakewharton.rxbinding2.view.RxView
import com.obnevio.voicenote.R
import kotlin.jvm.internal.Ref
import kotlin.math.max

object ReminderOrderPopup {
    /**
     * Emits each change made in the popup that differs from the options before it (the starting
     * options themselves are not emitted), until the anchor view is detached.
     */
    fun observeOptions(anchorView: View, reminderDisplayOptions: ReminderDisplayOptions): io.reactivex.Observable<ReminderDisplayOptions> {
        // For example, starting from notebook sort with both filters off, checking show upcoming
        // emits a copy with showUpcoming true. The seeded start value passes distinctUntilChanged
        // first, and skip(1) then drops it.
        return io.reactivex.Observable.create(PopupSubscriber<Any?>(anchorView, reminderDisplayOptions)).takeUntil(RxView.detaches(anchorView).take(1)).startWith(reminderDisplayOptions).distinctUntilChanged().skip(1)
    }

    private class PopupSubscriber<T>(private val anchorView: View, private val reminderDisplayOptions: ReminderDisplayOptions) : io.reactivex.ObservableOnSubscribe<ReminderDisplayOptions> {
        override fun subscribe(emitter: io.reactivex.ObservableEmitter<ReminderDisplayOptions>) {
            val context: Context = anchorView.getContext()
            // The Ref always holds the latest options, so each toggle builds on the earlier ones
            // instead of on the starting options.
            val optionsRef: Ref.ObjectRef<ReminderDisplayOptions> = Ref.ObjectRef<ReminderDisplayOptions>()
            optionsRef.element = reminderDisplayOptions
            val adapter: ListAdapter = PopupAdapter(this, optionsRef, emitter)
            val popup = ListPopupWindow(context)
            popup.setAnchorView(anchorView)
            // Measure the items to size the popup to its content
            var maxWidth = 0
            // Both specs are UNSPECIFIED, so the size value is ignored and each item measures at
            // the width it wants.
            val maxHeight = 0

            val parent = FrameLayout(context)
            val w = View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.UNSPECIFIED)
            val h = View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.UNSPECIFIED)
            // Item 0 is inflated first; the loop measures all three items by reusing this view.
            var view = adapter.getView(0, null, parent)
            // The count of 3 matches getCount; getView throws for any other position.
            for (i in 0 until 3) {
                view = adapter.getView(i, view, parent)
                view.measure(w, h)
                // Items are inflated against a FrameLayout, so their layout params are FrameLayout
                // params, which carry margins.
                val layoutParams: ViewGroup.MarginLayoutParams = view.getLayoutParams() as ViewGroup.MarginLayoutParams
                // Width includes the horizontal margins; for example, a 200 px item with 16 px
                // margins on each side needs 232 px.
                maxWidth = max(maxWidth, view.getMeasuredWidth() + layoutParams.leftMargin + layoutParams.rightMargin)
            }
            popup.setWidth(maxWidth)
            // Shifting left by the popup width minus the anchor width lines up the right edges;
            // for example, a 232 px popup on a 48 px anchor gets an offset of -184.
            popup.setHorizontalOffset(-popup.getWidth() + anchorView.getWidth())
            popup.setAdapter(adapter)
            popup.setModal(true)
            // Any dismissal, by the user or by the cancel hook below, completes the stream.
            popup.setOnDismissListener(object : PopupWindow.OnDismissListener {
                override fun onDismiss() {
                    emitter.onComplete()
                }
            })
            // Disposing the subscription dismisses the popup, so it cannot outlive its observer.
            emitter.setCancellable { popup.dismiss() }
            popup.show()
        }

        /**
         * Each item is its own position, 0 to 2, and its id is the same number.
         */
        private class PopupAdapter(private val subscriber: PopupSubscriber<*>, private val optionsRef: Ref.ObjectRef<ReminderDisplayOptions>, private val emitter: io.reactivex.ObservableEmitter<ReminderDisplayOptions>) : BaseAdapter() {
            override fun getItem(i: Int): Any {
                return i
            }

            override fun getItemId(i: Int): Long {
                return i.toLong()
            }

            override fun getCount(): Int {
                return 3
            }

            override fun getView(i: Int, oldView: View?, parent: ViewGroup): View {
                // A recycled view keeps its checkbox and is re-bound below for the new position.
                val view: View = oldView
                        ?: LayoutInflater.from(parent.context).inflate(R.layout.reminder_order_popup_window_item, parent, false)
                val checkBox = view.findViewById<CompoundButton>(R.id.checkBox)!!

                // Clear the old listener before changing the checked state
                checkBox.setOnCheckedChangeListener(null)
                when (i) {
                    0 -> {
                        // The checked state comes from the current options, including later
                        // toggles.
                        checkBox.isChecked = optionsRef.element!!.sort === NoteListHelper.SortOrder.BY_REMINDER_DATE_SECTIONS
                        checkBox.setText(R.string.sort_by_date)
                        checkBox.setOnCheckedChangeListener(SortCheckListener(this, i))
                    }
                    1 -> {
                        checkBox.isChecked = optionsRef.element!!.showUpcoming
                        checkBox.setText(R.string.show_upcoming)
                        checkBox.setOnCheckedChangeListener(UpcomingCheckListener(this, i))
                    }
                    2 -> {
                        checkBox.isChecked = optionsRef.element!!.showCompleted
                        checkBox.setText(R.string.show_completed)
                        checkBox.setOnCheckedChangeListener(CompletedCheckListener(this, i))
                    }
                    else -> throw IndexOutOfBoundsException("Position $i not implemented")
                }
                return view
            }

            /**
             * Checked selects date sections, and unchecked always sets notebook sort, even when
             * the starting sort was something else.
             */
            private class SortCheckListener(private val adapter: PopupAdapter, private val position: Int) : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
                    val optionsRef = adapter.optionsRef
                    optionsRef.element = optionsRef.element!!.copy(sort = if (isChecked) NoteListHelper.SortOrder.BY_REMINDER_DATE_SECTIONS else NoteListHelper.SortOrder.BY_REMINDER_NOTEBOOK)
                    adapter.emitter.onNext(adapter.optionsRef.element)
                }

            }

            /**
             * Emits a copy of the current options with only showUpcoming changed.
             */
            private class UpcomingCheckListener(private val adapter: PopupAdapter, private val position: Int) : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
                    val optionsRef = adapter.optionsRef
                    optionsRef.element = optionsRef.element!!.copy(showUpcoming = isChecked)
                    adapter.emitter.onNext(adapter.optionsRef.element)
                }

            }

            /**
             * Emits a copy of the current options with only showCompleted changed.
             */
            private class CompletedCheckListener(private val adapter: PopupAdapter, private val position: Int) : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
                    val optionsRef = adapter.optionsRef
                    optionsRef.element = optionsRef.element!!.copy(showCompleted = isChecked)
                    adapter.emitter.onNext(adapter.optionsRef.element)
                }

            }
        }
    }
}
