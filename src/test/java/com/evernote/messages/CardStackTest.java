/*
 * Builds two stacks with the same arguments and cards, so moves in the first decide the index the
 * second starts on. After next, next, previous the second begins at 1. After next, previous it
 * begins at 0, which shows that a step back is saved and not just the furthest card reached.
 */
package com.evernote.messages;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A stack's position is saved as the cards stepped past, and a new instance resumes there. */
@RunWith(RobolectricTestRunner.class)
public class CardStackTest {

    private static CardStack threeCards() {
        CardStack stack = new CardStack(RuntimeEnvironment.getApplication(),
                MessageCard.CardId.WELCOME_CAMERA, MessageCard.CardId.WELCOME_CAMERA);
        for (String id : new String[] {"first", "second", "third"}) {
            // The cards differ only by id; every other field is zero or null.
            stack.addCard(new CardStack.Card(id, 0, 0, 0, null, 0));
        }
        return stack;
    }

    @Test
    public void recreatedStackResumesOnTheCardGoneBackTo() {
        CardStack stack = threeCards();
        stack.next();
        stack.next();
        stack.previous();

        assertEquals(1, threeCards().getCurrentIndex());
    }

    @Test
    public void recreatedStackResumesOnTheFirstCardAfterGoingBackToIt() {
        CardStack stack = threeCards();
        stack.next();
        stack.previous();

        assertEquals(0, threeCards().getCurrentIndex());
    }
}
