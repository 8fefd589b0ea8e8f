/*
 * Shows a portrait-only, swipeable walkthrough of Work Chat with one page per layout, and records
 * how it ended. Swiping, or tapping a page's next button, moves the pager forward; reaching the
 * trailing empty page marks the tutorial completed and closes it. finish logs the exit reason and
 * stores the card state in MessageManager: COMPLETE after completion, otherwise only the dialog
 * state SHOWN. The nested producer decides when the in-app message wants the tutorial and starts
 * this activity. The current step survives recreation through the saved instance state.
 */
package com.evernote.messaging.tutorial;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.text.TextHelpers;
import com.evernote.buildprops.ReleaseProperties;
import com.evernote.client.AbstractAccount;
import com.evernote.client.analytics.EventTracker2;
import com.evernote.messages.InAppMessage;
import com.evernote.messages.MessageCard;
import com.evernote.messages.MessageManager;
import com.evernote.messaging.MessageUtil2;
import com.evernote.ui.EvernoteActivity;
import com.evernote.ui.helper.DeviceHelper;
import com.evernote.util.AppLocator;
import com.evernote.util.ClipboardUtils;
import com.evernote.util.TabletDetector;
import com.obnevio.voicenote.R;

public class WorkChatTutorial extends EvernoteActivity {

	static {
		String simpleName = WorkChatTutorial.class.getSimpleName();
		TextHelpers.newCheckedInstance(simpleName, "tag", simpleName, null);
	}

	/**
	 * The last entry is an empty sentinel page, and selecting it ends the tutorial, so the real
	 * steps are indexes 0 to 4.
	 */
	protected static final int[] LAYOUTS = new int[] {
			R.layout.wc_ob_existing_intro,
			R.layout.wc_ob_existing_connect,
			R.layout.wc_ob_existing_workspace,
			R.layout.wc_ob_existing_share,
			R.layout.wc_ob_existing_collaborate,
			R.layout.null_item
	};

	/**
	 * Index 4 with six layouts: the last real page, which finish uses to count an exit from it as
	 * completion.
	 */
	private static final int LAST_STEP_INDEX = LAYOUTS.length - 2;

	/**
	 * The most finger travel, set as 50 dp, that still counts as a tap on the next button.
	 */
	protected static final float TAP_SLOP = DeviceHelper.dpToPx(50);

	protected ViewPager pager;
	protected float downX;
	protected float downY;
	/**
	 * Stays null unless a page selection forces "completed"; otherwise finish fills it in from
	 * step.
	 */
	protected String exitReason = null;
	/**
	 * The page the pager currently shows, set by the adapter's setPrimaryItem and read by the
	 * touch listener.
	 */
	protected View currentPage;
	/**
	 * Index of the last selected real page; it changes only for non-sentinel pages and is saved
	 * under SI_STEP.
	 */
	protected int step;

	@Override
	public void finish() {

		// With no forced reason, closing while on the last real page still counts as completed,
		// while closing on step 2 gives "exit".
		if(exitReason == null) {
			exitReason = step==LAST_STEP_INDEX ? "completed" : "exit";
		}

		EventTracker2.logEvent("workChat", "FLE", exitReason, 0);

        // Only completion marks the card itself COMPLETE; any other exit records just the dialog
        // state as SHOWN.
        if("completed".equals(exitReason)) {
	        MessageManager.getInstance2().setState(MessageCard.CardKey.WC_TUTORIAL_EXISTING, MessageCard.CardState.COMPLETE, false);
	        MessageManager.getInstance2().setDialogState(MessageCard.CardKey.WC_TUTORIAL_EXISTING, MessageCard.CardState.COMPLETE);
        }
        else {
            MessageManager.getInstance2().setDialogState(MessageCard.CardKey.WC_TUTORIAL_EXISTING, MessageCard.CardState.SHOWN);
        }
		super.finish();
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Restores the page so a recreated activity resumes where the user was; a fresh start
		// begins at page 0.
		if(savedInstanceState != null) {
			step = savedInstanceState.getInt("SI_STEP");
		}

		setContentView(R.layout.work_chat_tutorial);
		pager = (ViewPager) findViewById(R.id.view_pager);
		pager.setAdapter(new TutorialPagerAdapter());
		pager.setCurrentItem(step);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageSelected(int position) {
				// Landing on the sentinel page finishes with "completed"; any other page updates
				// step and logs a page view such as /workChat_introduction_2.
				if(position == LAYOUTS.length - 1) {
					exitReason = "completed";
					finish();
 				}
				else {
					step = position;
					EventTracker2.logPageView("/workChat_introduction_" + position);
				}
			}
		});

		// Detects taps on the current page's next button while leaving swipes to the pager: the
		// listener returns false except for an accepted tap.
		pager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(currentPage == null) {
					return false;
				}
				View button = currentPage.findViewById(R.id.next);

				// The down position is kept so the up event can measure how far the finger moved.
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					downX = event.getX();
					downY = event.getY();
				}
				else if(event.getAction() == MotionEvent.ACTION_UP && button != null) {
					// A tap counts when the up event lands inside the button's on-screen bounds
					// and the finger moved less than TAP_SLOP from the down point; a move of 30 by
					// 40 px is a distance of 50 px.
					int[] location = new int[2];
					button.getLocationOnScreen(location);
					int buttonLeft = location[0];
					int buttonTop = location[1];
					int buttonWidth = button.getWidth();
					int buttonHeight = button.getHeight();
					// The button's screen position is compared with the event's screen coordinates.
					if(event.getRawX() >= buttonLeft && event.getRawY() >= buttonTop &&
							event.getRawX() < (buttonLeft + buttonWidth) && event.getRawY() < (buttonTop+buttonHeight)) {
						// Tapped
						if(Math.hypot(event.getX() - downX, event.getY()-downY) < TAP_SLOP) {
							// A smooth move to the next page fires onPageSelected, so a tap on the
							// last real page reaches the sentinel and completes the tutorial.
							pager.setCurrentItem(pager.getCurrentItem() + 1, true);
							return true;
						}
					}
				}

				return false;
			}
		});

		// Closing calls finish with no forced reason, so the reason depends on the current step.
		final View close = findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("SI_STEP", step);
	}

	/**
	 * Inflates one layout per position and tells the activity which page is primary, so taps can
	 * be matched to that page's button.
	 */
	private class TutorialPagerAdapter extends PagerAdapter {

		public TutorialPagerAdapter() {
			super();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return LAYOUTS.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v = ClipboardUtils.getInflater(WorkChatTutorial.this).inflate(LAYOUTS[position], null, false);

			final View nextButton = v.findViewById(R.id.next);
			ReleaseProperties.getInstance(WorkChatTutorial.this).getReferralCode();

			// Pages without a next view get no animation, and the up-down animation is also
			// skipped when reduced motion is on.
			if(nextButton != null && !AppLocator.features().isReducedMotion()) {
				Animation animation = AnimationUtils.loadAnimation(WorkChatTutorial.this, R.anim.up_down);
				nextButton.setAnimation(animation);
			}

			container.addView(v);
			return v;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			currentPage = (View) object;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page is keyed by its own view, because instantiateItem returns the view itself.
			return object == view;
		}
	}
	/**
	 * In-app message hook that decides whether the tutorial should open, and launches it.
	 */
	public static class WorkChatTutorialProducer implements InAppMessage {
		@Override
		public boolean showDialog(Context context, AbstractAccount account, MessageCard.CardKey.DialogListener dialogListener) {
			Intent intent = new Intent(context, WorkChatTutorial.class);
			// Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a context that
			// isn't an Activity.
			if(!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
			return true;
		}

		@Override
		public boolean wantToShow(Context context, AbstractAccount account, InAppMessage.Trigger trigger) {
			// Only foreground triggers can show the tutorial.
			if(!InAppMessage.FOREGROUND_TRIGGERS.contains(trigger)) {
				return false;
			}
			Configuration config = context.getResources().getConfiguration();
			int orientation = config.orientation;

            // When no upgrade is needed or a referral message exists, the card is marked COMPLETE
            // here, which makes the check below return false.
            if (!MessageUtil2.isUpgradeNeeded(context) || MessageUtil2.hasReferralMessage(context)) {
                MessageManager.getInstance2().setState(MessageCard.CardKey.WC_TUTORIAL_EXISTING, MessageCard.CardState.COMPLETE, false);
            }

			// Shows only while the card is still NOT_SHOWN, and on phones only in portrait;
			// tablets show in any orientation.
			return MessageManager.getInstance2().getState(MessageCard.CardKey.WC_TUTORIAL_EXISTING) == MessageCard.CardState.NOT_SHOWN &&
					(TabletDetector.isTablet() || orientation == Configuration.ORIENTATION_PORTRAIT);
		}

		@Override
		public void updateStatus(MessageManager manager, AbstractAccount account, MessageCard.CardStatusEvent statusEvent, Context context) {
		}
	}
}
