/*
 * Defines the app rater A/B experiment and decides whether the rate-the-app message card may show.
 * Every device is included and the default group is NOT_ELIGIBLE; only ELIGIBLE devices can see
 * the card. For those devices, shouldEnableAppRaterMessage combines six usage and timing checks.
 * They use the account's session info, the last version install time in app prefs and the card's
 * time in MessageManager. clearTestState zeroes the rate card's time and resets last-shown times.
 */
package com.evernote.client.gtm.tests;

import android.content.Context;

import app.text.TextHelpers;

import com.evernote.Evernote;
import com.evernote.Prefs;
import com.evernote.client.AbstractAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.abtest.Experiment;
import com.evernote.client.abtest.TestGroups;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.messages.MessageCard;
import com.evernote.messages.MessageManager;
import com.evernote.util.TimeUtils;

public class AppRaterTest extends AbstractGroupTest<AppRaterTest.AppRaterGroup> {

  protected static final TaggedLogger LOGGER;

  private static final boolean DEBUG;

  static {
    String simpleName = AppRaterTest.class.getSimpleName();
    LOGGER = TextHelpers.createTaggedLogger(simpleName, "tag", simpleName, null);
    // Debug logging is on in every build that is not public.
    DEBUG = !Evernote.isPublicBuild();
  }

  /**
   * These are the hardcoded labels for the test groups
   */
  public enum AppRaterGroup implements TestGroup {
    /**
     * Only ELIGIBLE (B_on) lets shouldEnableAppRaterMessage return true.
     */
    NOT_ELIGIBLE("A_off"),
    ELIGIBLE("B_on");

    public String mGroupName;

    AppRaterGroup(String group) {
      mGroupName = group;
    }

    @Override
    public String getGroupName() {
      return mGroupName;
    }
  }

  public AppRaterTest() {
    super(Experiment.APP_RATER_TEST, AppRaterGroup.class);
  }

  @Override
  public AppRaterGroup getDefaultGroup() {
    return AppRaterGroup.NOT_ELIGIBLE;
  }

  @Override
  public boolean clearTestState() {
    // A card time of 0 is no later than any install time and far more than 180 days ago, so both
    // time checks pass again after this reset.
    MessageManager.getInstance2().setMessageTime(MessageCard.CardId.RATE_OVERALL, 0L);
    MessageManager.getInstance2().resetLastShownTimes(true, false);
    return true;
  }

  @Override
  public boolean shouldIncludeDeviceInTest() {
    return true;
  }

  private static AppRaterGroup getAppRaterEnabledTestGroup() {
    return (AppRaterGroup) TestGroups.getEnabledGroupOrDefault(Experiment.APP_RATER_TEST);
  }

  /**
   * Returns whether the app rater message should be enabled for this account.
   */
  public static boolean shouldEnableAppRaterMessage(final Context context,
                                                    final AbstractAccount account,
                                                    MessageCard.CardStatusEvent appRaterMessage) {
    // The group is checked first, so devices outside ELIGIBLE never read prefs or session data.
    if (!AppRaterGroup.ELIGIBLE.equals(getAppRaterEnabledTestGroup())) {
      if (DEBUG) {
        LOGGER.debug("shouldEnableAppRaterMessage - not in ELIGIBLE group; returning false", null);
      }
      return false;
    }

    final AppAccountInfo accountInfo = account.getSessionInfo();
    // Without session info the login date and note count are unknown, so the card stays off.
    if (accountInfo == null) {
      LOGGER.warn("shouldEnableAppRaterMessage - accountInfo is null; returning false", null);
      return false;
    }

    // An unset install time reads as 0, which makes the 7-day check pass because the epoch is far
    // in the past.
    final long latestVersionInstallTime =
            Prefs.getAppPrefs(context).getLong("LAST_VERSION_INSTALL_TIME", 0L);
    final long messageTime = MessageManager.getInstance2().getTime(appRaterMessage);
    final long currentTime = System.currentTimeMillis();

    // The time making sure the user has been using the app with the latest version for at least 7 days
    final boolean startedUsingAppVersionMoreThan7DaysAgo =
            TimeUtils.millisToDays(currentTime - latestVersionInstallTime) >= 7;
    // Passes at three or more sessions in the last 7 days (>= 3).
    final boolean moreThan3SessionInLastWeek = account.getAvatarStore().getNumberOfSessions(7) >= 3;
    // Needs strictly more than 30 days since login, as counted by millisToDays; the note check
    // likewise needs 11 or more notes.
    final boolean moreThan30DaysSinceLogin = TimeUtils.millisToDays(currentTime - accountInfo.getLoginDate()) > 30;
    final boolean hasMoreThan10Notes = accountInfo.getNoteCountStored() > 10;

    // True when the card time is at or before the latest install, for example 0 or a time from
    // before the current version was installed.
    final boolean hasNotBeenShownMessageForThisVersion = messageTime <= latestVersionInstallTime;
    // Both time conditions must hold: the card has not shown since this version was installed and
    // has not shown in the last 180 days.
    final boolean moreThan180DaysSinceLastShowMessage = TimeUtils.millisToDays(currentTime - messageTime) > 180L;

    // All six checks must pass; any single false keeps the card off.
    final boolean shouldEnable = startedUsingAppVersionMoreThan7DaysAgo &&
        moreThan3SessionInLastWeek &&
        moreThan30DaysSinceLogin &&
        hasMoreThan10Notes &&
        hasNotBeenShownMessageForThisVersion &&
        moreThan180DaysSinceLastShowMessage;

    // The debug lines recompute values with a fresh clock reading and a second session count, so
    // logged numbers can differ slightly from the ones used.
    if (DEBUG) {
      LOGGER.debug(TextHelpers.newBuilderWith("shouldEnableAppRaterMessage - ")
              .append("TimeUtils.millisToDays(System.currentTimeMillis() - lastVersionInstallTime) = ").append(TimeUtils.millisToDays(System.currentTimeMillis() - latestVersionInstallTime)).toString(), null);
      TextHelpers.logConcatBoolean("shouldEnableAppRaterMessage - startedUsingAppVersionMoreThan7DaysAgo = ", startedUsingAppVersionMoreThan7DaysAgo, LOGGER, null);
      LOGGER.debug(TextHelpers.newBuilderWith("shouldEnableAppRaterMessage - ")
              .append("SessionTracker.getInstance().getNumberOfSessions(7) = ").append(account.getAvatarStore().getNumberOfSessions(7)).toString(), null);
      TextHelpers.logConcatBoolean("shouldEnableAppRaterMessage - moreThan3SessionInLastWeek = ", moreThan3SessionInLastWeek, LOGGER, null);
      LOGGER.debug(TextHelpers.newBuilderWith("shouldEnableAppRaterMessage - ")
              .append("TimeUtils.millisToDays(System.currentTimeMillis() - accountInfo.getLoginDate()) = ").append(TimeUtils.millisToDays(System.currentTimeMillis() - accountInfo.getLoginDate())).toString(), null);
      TextHelpers.logConcatBoolean("shouldEnableAppRaterMessage - moreThan30DaysSinceLogin = ", moreThan30DaysSinceLogin, LOGGER, null);
      LOGGER.debug(TextHelpers.newBuilderWith("shouldEnableAppRaterMessage - ")
              .append("accountInfo.getNoteCountStored() = ").append(accountInfo.getNoteCountStored()).toString(), null);
      TextHelpers.logConcatBoolean("shouldEnableAppRaterMessage - hasMoreThan10Notes = ", hasMoreThan10Notes, LOGGER, null);
      LOGGER.debug(TextHelpers.newBuilderWith("shouldEnableAppRaterMessage - ")
              .append("MessageManager.getInstance().getTime(appRaterMessage) = ").append(MessageManager.getInstance2().getTime(appRaterMessage)).toString(), null);
      TextHelpers.logConcatBoolean("shouldEnableAppRaterMessage - hasNotBeenShownMessageForThisVersion = ", hasNotBeenShownMessageForThisVersion, LOGGER, null);
      TextHelpers.logConcatBoolean("shouldEnableAppRaterMessage - shouldEnable = ", shouldEnable, LOGGER, null);
    }

    return shouldEnable;
  }
}
