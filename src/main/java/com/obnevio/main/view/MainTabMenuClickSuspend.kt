/*
 * Pushes the holder's container view, paired with its skittle, into the adapter's click subject.
 */
package com.obnevio.main.view

import com.evernote.ui.skittles.QuickNoteSkittle

internal fun MainTabMenuClickSuspend(skittle: QuickNoteSkittle, thisRef: MainTabMenuAdapter, holder: MainTabMenuAdapter.Holder) {
    thisRef.getClickSubjectField().onNext(Pair(holder.containerView, skittle))
}
