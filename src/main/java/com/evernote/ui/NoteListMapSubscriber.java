/*
 * Observer that merges each emitted pair of maps into firstMap and secondMap. On completion it
 * deletes firstMap's entries through deleteVelviTraNotes and secondMap's values through
 * deleteNotes, skipping either map when it is empty.
 */
package com.evernote.ui;

import com.evernote.util.BaseObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kotlin.Pair;

class NoteListMapSubscriber extends BaseObserver {
    final NoteListFragment fragment ;
    final HashMap firstMap ;
    final HashMap secondMap ;

    NoteListMapSubscriber(NoteListFragment fragment, HashMap firstMap, HashMap secondMap) {
        this.fragment = fragment ;
        this.firstMap = firstMap ;
        this.secondMap = secondMap ;
    }

    @Override
    public void onComplete() {
        if (this.firstMap.size()>0) {
            NoteListFragment.deleteVelviTraNotes(fragment, this.firstMap);
        }

        if (this.secondMap.size()>0) {
            NoteListFragment.deleteNotes(fragment, new ArrayList<>(this.secondMap.values()));
        }
    }

    @Override
    public void onNext(Object item) {
        Pair pair = (Pair) item;
        // putAll lets later pairs overwrite earlier entries that have the same key.
        firstMap.putAll((Map)pair.getFirst());
        secondMap.putAll((Map)pair.getSecond());
    }
}
