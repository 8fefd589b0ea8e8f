package com.evernote.ui.helper;

import com.evernote.util.callback.Consumer;

/**
 * Takes the result of a check that may finish later (e.g. the validation of a note's content).
 */
public interface ResultCallback<T> extends Consumer<T> {
}
