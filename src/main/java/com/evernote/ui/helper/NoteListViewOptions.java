/*
 * Builds a dialog of checkable view options, each mapped to one bit of an int flag mask that the
 * caller supplies through OptionFlagsProvider and receives back through OnOptionChangedListener.
 * createOptionsAdapter returns a row binder that shows each option's title and checked state from
 * the current flags and reports the changed mask on tap. createOptionsDialog inflates one row per
 * option not excluded for widget or linked use, in enum order, and adds OK and Cancel buttons.
 */
package com.evernote.ui.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.StringRes;

import com.evernote.util.ClipboardUtils;
import com.obnevio.voicenote.R;

public class NoteListViewOptions {

    public interface OptionFlagsProvider {

        public int getOptionFlags();
    }

    public interface OnOptionChangedListener {

        public void onOptionChanged(int newValue);
    }

    public interface ItemAdapter {

    }

    /**
     * The returned adapter keeps no flags of its own, so after a tap the provider has to report
     * the mask passed to the listener for the row to redraw with the new state.
     */
    public static ItemAdapter createOptionsAdapter(final Activity activity, final OptionFlagsProvider flagsProvider, final OnOptionChangedListener listener) {
        return new OptionItemAdapter() {
            @Override
            public View getView(final int position, final View convertView, final ViewGroup parent) {
                View view = convertView;
                if (view == null) {
                    view = ClipboardUtils.getLayoutInflater(activity).inflate(R.layout.note_list_view_options_item, parent, false);
                }

                final ViewOption option = getOption(position);

                view.setId(option.resId);

                final TextView titleText = (TextView) view.findViewById(R.id.option_item_text);
                final CheckBox checkedText = (CheckBox) view.findViewById(R.id.option_item_selected);

                titleText.setText(option.titleStringRes);

                // Bits are tested per option: flags 6 (binary 110) mark SHOW_TEXT (2) and
                // SHOW_IMAGES (4) as checked, and SHOW_TAGS (8) and SHOW_SIZE (16) as not.
                final boolean wasChecked = (flagsProvider.getOptionFlags() & option.value) > 0;

                checkedText.setChecked(wasChecked);

                titleText.setActivated(wasChecked);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int currentOptionFlags = flagsProvider.getOptionFlags();

                        // With the row checked and its bit set, XOR clears the bit, so flags 6 on
                        // SHOW_IMAGES become 2; with neither, OR sets it; if only one of the two
                        // holds, the mask is passed on unchanged.
                        if (checkedText.isChecked() || wasChecked) {
                            // unselect
                            if (checkedText.isChecked() && wasChecked) {
                                currentOptionFlags ^= option.value;
                            }
                        } else {
                            // select
                            currentOptionFlags |= option.value;
                        }
                        listener.onOptionChanged(currentOptionFlags);

                        // Rebinding the same view rereads the flags, refreshes the checkbox and
                        // title, and replaces this listener with one holding the new wasChecked.
                        getView(position, view, parent);
                    }
                });
                return view;
            }
        };
    }

    public static Dialog createOptionsDialog(final Activity activity, final boolean forWidget, final boolean forLinked, final ItemAdapter itemAdapter, final DialogInterface.OnClickListener onPositiveClick, DialogInterface.OnClickListener onNegativeClick) {

        final View dialogLayout = activity.getLayoutInflater().inflate(R.layout.note_list_view_options_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(dialogLayout);

        final LinearLayout root = (LinearLayout) dialogLayout.findViewById(R.id.view_options_root);
        if (root != null) {
            // Each row is bound with its own enum index, so skipping an excluded option does not
            // shift the options after it.
            for (int i = 0; i < OPTIONS.length; i++) {
                if ((!forWidget || !OPTIONS[i].excludeForWidget) && (!forLinked || !OPTIONS[i].excludeForLinked)) {
                    // Because of the cast, itemAdapter has to come from createOptionsAdapter; any
                    // other ItemAdapter throws ClassCastException here.
                    root.addView(((OptionItemAdapter) itemAdapter).getView(i, null, root));
                }
            }
        }
        return builder
            .setPositiveButton(R.string.ok, onPositiveClick)
            .setNegativeButton(R.string.cancel, onNegativeClick)
            .create();
    }

    protected static ViewOption getOption(final int index) {
        return OPTIONS[index];
    }

    private enum ViewOption {

        /**
         * Declaration order sets row order, which differs from bit order; each option needs a
         * distinct bit, since it is tested and toggled by that bit alone.
         */
        SHOW_IMAGES(R.id.view_option_show_images, R.string.view_option_show_images, 1 << 2),
        SHOW_TAGS(R.id.view_option_show_tags, R.string.view_option_show_tags, 1 << 3),
        SHOW_TEXT(R.id.view_option_show_text, R.string.view_option_show_text, 1 << 1),
        /**
         * Only SHOW_SIZE is hidden in the widget and linked variants of the dialog.
         */
        SHOW_SIZE(R.id.view_option_show_size, R.string.view_option_show_size, 1 << 4, true, true);

        @IdRes
        public int resId;
        @StringRes
        public int titleStringRes;
        public boolean excludeForWidget;
        public boolean excludeForLinked;
        public int value;

        ViewOption(final @IdRes int resId, final @StringRes int titleStringRes, final int value) {
            this.resId = resId;
            this.titleStringRes = titleStringRes;
            this.value = value;
            this.excludeForWidget = false;
            this.excludeForLinked = false;
        }

        ViewOption(final @IdRes int resId, final @StringRes int titleStringRes, final int value, boolean excludeForWidget, boolean excludeForLinked) {
            this.resId = resId;
            this.titleStringRes = titleStringRes;
            this.value = value;
            this.excludeForWidget = excludeForWidget;
            this.excludeForLinked = excludeForLinked;
        }
    }

    private static final ViewOption[] OPTIONS = ViewOption.values();

    private static interface OptionItemAdapter extends ItemAdapter {

        View getView(int position, View convertView, ViewGroup parent);
    }

}
