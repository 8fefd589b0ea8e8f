/*
 * Base screen that shows the first-reminder banner inside a transparent layout. On create it
 * inflates the banner, wires a single ChatEventListener to the banner and its tomorrow, next-week
 * and maybe-later actions, and adds it to the container. The screen cannot be locked by PIN.
 */
package com.evernote.ui.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evernote.ui.EvernoteFragmentActivity;
import com.obnevio.voicenote.R;

abstract class ReminderBannerBaseActivity extends EvernoteFragmentActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.transparent_banner_activity;
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewGroup vgGroup = (FrameLayout) findViewById(R.id.banner_container);

        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the banner takes full width and the
        // height of its content.
        ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -2);

        // Because of this cast, every subclass must be a FirstReminderBannerActivity, or onCreate
        // throws ClassCastException.
        final FirstReminderBannerActivity activity = (FirstReminderBannerActivity)this;

        // Inflated with attachToRoot set to false. The banner is added at the end with the params
        // above.
        final EvernoteBanner evernoteBanner = (EvernoteBanner) LayoutInflater.from(activity).inflate(R.layout.first_reminder_banner, vgGroup, false);

        ChatEventListener listener = new ChatEventListener(activity);

        ViewGroup vgReminder = evernoteBanner.getButtonsContainer();
        TextView tvTomorrow = (TextView)vgReminder.findViewById(R.id.tomorrow);
        TextView tvNextWeek = (TextView)vgReminder.findViewById(R.id.next_week);

        // Both buttons get wrappers that pass the clicked view through, so ChatEventListener can
        // switch on their ids.
        tvTomorrow.setOnClickListener(new TomorrowClickListener(activity, listener));
        tvNextWeek.setOnClickListener(new NextWeekClickListener(activity, listener));

        evernoteBanner.setBannerClickListener(listener);
        evernoteBanner.setLowerBannerSecondaryAction(activity.getString(R.string.maybe_later), listener, R.style.banner_green_action_text, false);
        // 17 is Gravity.CENTER.
        evernoteBanner.setLowerBannerTextButtonsLayoutGravity(17);

        vgGroup.addView(evernoteBanner, layoutParams);
    }
}
