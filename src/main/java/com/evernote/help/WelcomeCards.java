/*
 * Supplies actions and display rules for welcome message cards, picked by the position of the card
 * id. One card shows the drawer tutorial step, one starts the snapshot tutorial and opens a new
 * note screen, one starts a widget install, and one launches the web browser for the clipper. Only
 * the card in case 62 is gated in wantToShow. The other producer callbacks do nothing or return
 * null or zero.
 */
package com.evernote.help;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evernote.AppPrefs;
import com.evernote.clipper.ClipperEducationDialogActivity;
import com.evernote.client.AbstractAccount;
import com.evernote.common.util.AppInstaller;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.messages.Card;
import com.evernote.messages.CardProducer;
import com.evernote.messages.MessageCard;
import com.evernote.messages.MessageManager;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.util.ToastUtils;
import com.obnevio.voicenote.R;

public class WelcomeCards implements CardProducer {
  @SuppressWarnings("UnusedDeclaration")
  protected static final TaggedLogger LOGGER = TaggedLogger.forClass(WelcomeCards.class);

  @Override
  public Card.CardAction getCardActions(final Activity activity, final AbstractAccount account, final MessageCard.CardId cardId) {
    // cards are matched by their ordinal
    switch (cardId.ordinal()) {
      case 60:
        return new Card.CardAction() {
          public String getLabel(int actionPosition) { return activity.getString(R.string.show_me_how); }
          public int size() { return 1; }
          // Calls the step's onShow directly, without starting a Tutorial, and marks the card
          // complete only when the step loaded; it returns true either way.
          public boolean performAction(int actionPosition) {
            Tutorial.TutorialStep tutorial = TutorialManager.INSTANCE.loadStep(Tutorial.TutorialStepId.OPEN_DRAWER);
            if(tutorial != null) {
              tutorial.onShow();
              MessageManager.getInstance().setState(cardId, MessageCard.CardState.COMPLETE, false);
            }
            return true;
          }
        };

      case 61:
        return new Card.CardAction() {
          public String getLabel(int actionPosition) {
            // Only position 0 has a label, and size reports a single action.
            if (actionPosition == 0) {
              return activity.getString(R.string.take_a_snapshot);
            }
            return null;
          }
          @Override
          public int size() { return 1; }
          @Override
          public boolean performAction(int actionPosition) {
            // Starts the tutorial before opening the note screen, then marks the WELCOME_CAMERA
            // card complete; false is returned for every position.
            if (actionPosition == 0) {
              TutorialManager.INSTANCE.startTutorial(account, TutorialManager.TutorialId.CreateSnapshot);
              Intent intent = new Intent(activity, NewNoteActivity.class);
              intent.putExtra("NOTE_TYPE", 1);
              intent.putExtra("ACTION_CAUSE", 3);
              activity.startActivity(intent);
              MessageManager.getInstance().setState(MessageCard.CardId.WELCOME_CAMERA, MessageCard.CardState.COMPLETE, false);
            } return false;
          }
        };

      case 62:
        return new Card.CardAction() {
          public String getLabel(int actionPosition) { return activity.getString(R.string.card_widget_action_0); }
          public int size() { return 1; }
          public boolean performAction(int actionPosition) {
            // Shows a toast, then hands off to the installer; the card's state is not changed
            // here.
            ToastUtils.show(R.string.card_widget_installing, 1, 0);
            AppInstaller.installApp(activity, AppInstaller.AppId.EVERNOTE_WIDGET);
            return false;
          }
        };

      case 64:
        return new Card.CardAction() {
          public String getLabel(int actionPosition) { return activity.getString(R.string.card_web_clipper_action_0); }
          public int size() { return 1; }
          public boolean performAction(int actionPosition) {
            // Opens the browser for this account and leaves the card's state unchanged.
            ClipperEducationDialogActivity.launchWebBrowser(activity, account);
            return false;
          }
        };

      default:
        return null;
    }
  }

  /**
   * No bookkeeping happens when a card is shown or dismissed, or on status events.
   */
  @Override
  public void shown(Context context, AbstractAccount account, MessageCard.CardId cardId) {
  }

  @Override
  public void dismissed(Context context, AbstractAccount account, MessageCard.CardId cardId, boolean ignored) {
  }

  @Override
  public void updateStatus(MessageManager manager, AbstractAccount account, MessageCard.CardStatusEvent event, Context context) {
  }

  @Override
  public boolean wantToShow(Context context, AbstractAccount account, MessageCard.CardId cardId) {
    // Only the card in case 62 depends on the feature flag; every other id, including ids with no
    // actions, wants to show.
    switch (cardId.ordinal()) {
      case 62:
        return AppPrefs.Features.isEnabled();
    }
    return true;
  }

  /**
   * No custom title, body, highlight text, icon or card is supplied; these return null or 0.
   */
  @Override
  public String getTitle(Context context, AbstractAccount account, MessageCard.CardId cardId) {
    return null;
  }

  @Override
  public String getBody(Context context, AbstractAccount account, MessageCard.CardId cardId) {
    return null;
  }

  @Override
  public String getHighlightableBodyText(Context context, AbstractAccount account, MessageCard.CardId cardId) {
    return null;
  }

  @Override
  public int getIcon(Context context, AbstractAccount account, MessageCard.CardId cardId) {
    return 0;
  }

  @Override
  public Card getCustomCard(Activity activity, AbstractAccount account, MessageCard.CardId cardId) throws Exception {
    return null;
  }
}
