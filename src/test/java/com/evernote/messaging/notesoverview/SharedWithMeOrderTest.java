/*
 * Checks the shared-with-me sort order in two ways. The first test checks how OrderMerger combines
 * a current order (first argument) with a newly chosen one (second). The second checks that an
 * order stored in a dialog's argument Bundle comes back equal after the bundle is flattened into a
 * Parcel and rebuilt.
 */
package com.evernote.messaging.notesoverview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;
import com.evernote.messaging.notesoverview.sort.MessageSortOrderArgsKtKt;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The shared-with-me sort order: how a new choice merges with the old one, and its trip through a bundle. */
@RunWith(RobolectricTestRunner.class)
public class SharedWithMeOrderTest {

  @Test
  public void changingTheOrderTypeDropsReverseButFlippingDirectionKeepsIt() {
    MessageAttachmentGroupOrder byTitleReversed = new MessageAttachmentGroupOrder(MessageAttachmentGroup.OrderType.TITLE, true);

    MessageAttachmentGroupOrder byUser = OrderMerger.INSTANCE.apply(byTitleReversed,
        new MessageAttachmentGroupOrder(MessageAttachmentGroup.OrderType.USER, true));
    // Moving from TITLE to USER clears reverse even though the choice asked for it. An order of
    // type USER reports TYPE_OTHER_USERS.
    assertEquals(MessageAttachmentGroup.OrderType.USER, byUser.getOrderType());
    assertFalse(byUser.isReversed());
    assertEquals(MessageAttachmentGroupOrder.Type.TYPE_OTHER_USERS, byUser.getType());

    // TITLE on both sides, so the choice's reverse flag (true) carries into the result.
    MessageAttachmentGroupOrder flipped = OrderMerger.INSTANCE.apply(
        new MessageAttachmentGroupOrder(MessageAttachmentGroup.OrderType.TITLE, false), byTitleReversed);
    assertTrue(flipped.isReversed());
  }

  @Test
  public void orderSurvivesTheDialogBundleAndAParcel() {
    MessageAttachmentGroupOrder order = new MessageAttachmentGroupOrder(MessageAttachmentGroup.OrderType.USER, true);
    Bundle args = new Bundle();
    MessageSortOrderArgsKtKt.setMessageAttachmentGroupOrder(args, order);

    Parcel parcel = Parcel.obtain();
    args.writeToParcel(parcel, 0);
    // After writing, the parcel's position sits at its end, so it is rewound to 0 before the
    // bundle is read back.
    parcel.setDataPosition(0);
    Bundle restored = Bundle.CREATOR.createFromParcel(parcel);
    // The restored bundle gets the order class's loader so that the stored order's class can be
    // resolved when the value is unparcelled.
    restored.setClassLoader(MessageAttachmentGroupOrder.class.getClassLoader());

    assertEquals(order, MessageSortOrderArgsKtKt.getMessageAttachmentGroupOrder(restored));
    parcel.recycle();
  }
}
