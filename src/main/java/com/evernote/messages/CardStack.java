package com.evernote.messages;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.evernote.logging.tagged.TaggedLogger;
import com.obnevio.voicenote.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Ordered stack of cards whose progress is saved in shared preferences under the stack card's id,
 * so the current position survives a new instance.
 */
public class CardStack {

  protected static final TaggedLogger logger = TaggedLogger.forClass(CardStack.class);

  private List<Card> cards;

  private SharedPreferences prefs;

  private String stackId;

  private Set<String> completedCardIds = new HashSet();

  private Context context;

  private int currentIndex = 0;

  private MessageCard.CardId placement;

  private Runnable completeCallback;

  private Runnable cancelCallback;

  private CardStackListener listener;

  public CardStack(Context context, MessageCard.CardId cardId, MessageCard.CardId stackCardId) {
    this.stackId = stackCardId.getId();
    this.context = context;
    this.prefs = context.getSharedPreferences("card_stack.pref", Context.MODE_PRIVATE);
    this.placement = cardId;
    // The stored value is a JSON array of ids of cards already stepped past.
    this.completedCardIds.clear();

    String jsonString = this.prefs.getString(this.stackId, null);
    if (jsonString != null) {
      try {
        JSONArray array = new JSONArray(jsonString);
        for (int i = 0; i < array.length(); ++i) {
          this.completedCardIds.add(array.getString(i));
        }
      } catch (JSONException e) {
        logger.error("Error loading state", e);
      }
      // Cards are normally still null here, so this returns at once; the index is recomputed as
      // cards are added.
      updateCurrentIndex();
    }
  }

  public static class Card {

    public static HashMap<String, CardStackProducer> handlerCache = new HashMap();
    private String cardId;

    private int titleResId;

    private int priority;

    private int bodyResId;

    private CardState state = new EmptyCardState();

    private String className;

    private int order;

    Card(String cardId, int titleResId, int priority, int bodyResId, String className, int order) {
      this.cardId = cardId;
      this.titleResId = titleResId;
      this.priority = priority;
      this.bodyResId = bodyResId;
      this.className = className;
      this.order = order;
    }

    public int getOrder() {
      return this.order;
    }

    public int getBodyResId() {
      return this.bodyResId;
    }

    /**
     * One handler instance is cached per class name and shared by every card using that class. The
     * class needs a public no-argument constructor; lookup or construction failures reach the
     * caller.
     */
    public CardStackProducer getHandler() throws Exception {
      CardStackProducer handler = handlerCache.get(className);
      if(handler != null) {
        return handler;
      }
      handler = (CardStackProducer) Class.forName(className).getConstructor().newInstance();
      handlerCache.put(className, handler);
      return handler;
    }

    public int getTitleResId() {
      return this.titleResId;
    }

    /** The card names no icon of its own: 0, and the producer supplies it. */
    public int getIconResId() {
      return 0;
    }

    /** The card names no background colour of its own: 0, and the view keeps its default. */
    public int getColorResId() {
      return 0;
    }

    public String getCardId() {
      return this.cardId;
    }

    public CardState getState() {
      return this.state;
    }

    public int getPriority() {
      return priority;
    }
  }

  private Card getCard(int index) {
    return cards.get(index);
  }

  private void saveState() {
    // An empty set is not written; the saved array is removed instead, so stepping back to the
    // first card resumes there.
    if (this.completedCardIds.isEmpty()) {
      this.prefs.edit().remove(this.stackId).apply();
      return;
    }

    JSONArray array = new JSONArray();
    for (String id : this.completedCardIds) {
      array.put(id);
    }

    this.prefs.edit().putString(this.stackId, array.toString()).apply();
  }

  /**
   * Points at the first card whose id is not completed. If every card is completed, the index
   * keeps its old value.
   */
  private void updateCurrentIndex() {
    if (cards == null || cards.isEmpty()) {
      return;
    }
    int size = getCount();
    for (int i = 0; i < size; i++) {
      Card currentCard = getCard(i);
      if (!this.completedCardIds.contains(currentCard.getCardId())) {
        this.currentIndex = i;
        return;
      }
    }
  }

  /**
   * Adding a card can move the current index, because the index is recomputed against the saved
   * completed ids each time.
   */
  public void addCard(Card card) {
    if (cards == null) {
      cards = new ArrayList<>();
    }
    cards.add(card);
    updateCurrentIndex();
  }

  public void complete() {
    // Clears the saved progress before the stack is marked complete and the cards are refreshed.
    this.prefs.edit().putString(this.stackId, null).apply();
    MessageManager.getInstance2().setState(this.placement, MessageCard.CardState.COMPLETE, false);
    MessageManager.getInstance2().refreshCards();
    if (this.completeCallback != null) {
      this.completeCallback.run();
    }
  }

  public void cancel() {
    if (this.cancelCallback != null) {
      this.cancelCallback.run();
    }
  }

  /**
   * Throws NullPointerException if no card has been added yet.
   */
  public int getCount() {
    return 0 + cards.size();
  }

  public Card getCurrentCard() {
    return getCard(currentIndex);
  }

  public int getCurrentIndex() {
    return this.currentIndex;
  }

  public CardStackListener getListener() {
    return listener;
  }

  public boolean isFirst() {
    return this.currentIndex == 0;
  }

  public boolean isLast() {
    return this.currentIndex == getCount() - 1;
  }

  public boolean next() {
    if (isLast()) {
      return false;
    }
    // Marks the card being left as completed, so a new instance resumes on the following card.
    completedCardIds.add(getCard(currentIndex).getCardId());
    currentIndex++;
    saveState();
    return true;
  }

  public boolean previous() {
    if (this.currentIndex == 0) {
      return false;
    }
    // Removes the card returned to, so a new instance resumes on it.
    completedCardIds.remove(getCard(currentIndex - 1).getCardId());
    this.currentIndex--;
    saveState();
    return true;
  }

  /**
   * No bounds check; a later getCurrentCard with an out-of-range index throws.
   */
  public void setCurrentIndex(int currentIndex) {
    this.currentIndex = currentIndex;
  }

  public void setCompleteCallback(Runnable completeCallback) {
    this.completeCallback = completeCallback;
  }

  public void setCancelCallback(Runnable cancelCallback) {
    this.cancelCallback = cancelCallback;
  }

  public void setListener(CardStackListener listener) {
    this.listener = listener;
  }

  public static interface CardState {

    String getNextButtonTitle(Activity activity, boolean isFirst, boolean isLast);
  }

  public static class EmptyCardState implements CardState {

    /** The last card closes the stack; the others move on. */
    @Override
    public String getNextButtonTitle(Activity activity, boolean isFirst, boolean isLast) {
      return activity.getString(isLast ? R.string.done : R.string.got_it);
    }
  }

  public static interface CardStackListener {

  }
}
