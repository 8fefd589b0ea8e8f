/*
 * Builds the app's small dialogs: a tooltip, a full-screen selection dialog with two choices, and
 * alert-dialog builders that pad any custom view passed to setView. The tooltip and selection
 * dialogs share one setup order: inflate the view, give the window its background, clear dimming,
 * request no title, then set the content view. The selection dialog reports a tap through
 * SelectListener and then dismisses itself. setButtonEnabled changes an existing AlertDialog
 * button's state and colour together. The padding constants are converted to pixels once, when the
 * class loads.
 */
package com.evernote.util;

import android.app.Dialog;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.evernote.ui.helper.DeviceHelper;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.obnevio.voicenote.R;

public class DialogHelper {

    /**
     * 12 dp and 20 dp are turned into device pixels here, so the values depend on the screen
     * density at class load.
     */
    protected static final int smallPadding = DeviceHelper.dpToPx(12.0f);
    protected static final int dialogPadding = DeviceHelper.dpToPx(20.0f);

    /**
     * Inflates the tooltip layout and puts the string resource resid into its title. The caller
     * still has to call show(). The window is made transparent, so only the view's dark gray
     * background is drawn.
     */
    public static Dialog createTooltipDialog(Context context, int resid) {
        View tooltipView = ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.tool_tip_dialog, null);
        ((TextView) tooltipView.findViewById(R.id.title)).setText(resid);
        tooltipView.setBackgroundResource(R.drawable.bg_tooltip_dark_gray);
        Dialog dialog = new Dialog(context);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        // Clearing FLAG_DIM_BEHIND keeps the screen behind the tooltip undimmed.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // FEATURE_NO_TITLE must be requested before setContentView or the
        // framework throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams layoutParam = dialog.getWindow().getAttributes();
        // With TOP | LEFT, x and y below are offsets from the window's top-left
        // corner.
        layoutParam.gravity = Gravity.TOP | Gravity.LEFT;
        // getDimensionPixelOffset truncates the resource value to whole pixels; these offsets
        // place the tooltip relative to the window's top-left corner.
        layoutParam.x = context.getResources().getDimensionPixelOffset(R.dimen.wc_tooltip_offset_x);
        layoutParam.y = context.getResources().getDimensionPixelOffset(R.dimen.wc_tooltip_offset_y);
        dialog.setContentView(tooltipView);
        return dialog;
    }

    /**
     * Callbacks for the two options of createPenkitSelectDialog. Each tap calls exactly one of
     * them, and only when a listener was given.
     */
    public interface SelectListener {
        void onObnevioSelected();

        void onPenkitSelected();
    }

    /**
     * Returns a full-screen, untitled dialog whose two option views each notify listener and then
     * dismiss the dialog. The caller shows it.
     */
    public static Dialog createPenkitSelectDialog(Context context, SelectListener listener) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        View tooltipView = inflater.inflate(R.layout.penkit_select_dialog, null);
        Dialog dialog = new Dialog(context);
        // The half-transparent colour acts as the backdrop, so the dimming cleared on the next
        // line is not needed.
        dialog.getWindow().setBackgroundDrawableResource(R.color.penkit_dialog_bg_half_transparent);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(tooltipView);
        // This runs after setContentView so the window fills the
        // screen behind the half-transparent background.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        tooltipView.findViewById(R.id.tv_handwriting_obnevio).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is allowed: the tap then only dismisses the dialog.
                if (listener != null) {
                    listener.onObnevioSelected();
                }
                dialog.dismiss();
            }
        });
        tooltipView.findViewById(R.id.tv_handwriting_penkit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPenkitSelected();
                }
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * buttonText is passed straight to getButton, so it must be a button identifier such as
     * DialogInterface.BUTTON_POSITIVE, not a string resource. A null dialog, or a button that
     * getButton does not return yet (before the dialog is created), makes this a no-op.
     */
    public static void setButtonEnabled(AlertDialog dialog, int buttonText, boolean enabled) {
        if (dialog != null) {
            Button button = dialog.getButton(buttonText);
            if (button != null) {
                button.setEnabled(enabled);
                // The colour is set along with the enabled flag, so the button's look matches its
                // state: green when enabled, grey when disabled.
                if (enabled) {
                    button.setTextColor(button.getResources().getColor(R.color.en_enabled_green));
                } else {
                    button.setTextColor(button.getResources().getColor(R.color.en_disabled_grey));
                }
            }
        }
    }

    /**
     * Returns a framework AlertDialog.Builder whose setView(View) sets left and right padding to
     * 20 dp and top and bottom to 0, replacing any padding the view had. A layout id passed to
     * setView(int) gets no padding.
     */
    public static android.app.AlertDialog.Builder createPaddedDialogBuilder(Context context) {
        // The wrapper overlays the FitsSystemWindowsFalse style on the caller's theme for
        // everything the builder inflates.
        Context c = new ContextThemeWrapper(context, R.style.FitsSystemWindowsFalse);
        return new android.app.AlertDialog.Builder(c) {
            @Override
            @NonNull
            public android.app.AlertDialog.Builder setView(View view) {
                ErrorReporter.canUseCrashListener();
                view.setPadding(dialogPadding, 0, dialogPadding, 0);
                return super.setView(view);
            }
        };
    }

    /**
     * The androidx counterpart of createPaddedDialogBuilder: the same themed context and the same
     * 20 dp side padding in setView(View).
     */
    public static ENAlertDialogBuilder createENAlertDialogBuilder(Context context) {
        Context c = new ContextThemeWrapper(context, R.style.FitsSystemWindowsFalse);
        return new ENAlertDialogBuilder(c) {
            @Override
            @NonNull
            public AlertDialog.Builder setView(View view) {
                view.setPadding(dialogPadding, 0, dialogPadding, 0);
                return super.setView(view);
            }
        };
    }
}
