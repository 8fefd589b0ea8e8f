/*
 * Single-method function that maps one input value to one output value.
 */
package com.evernote.util.callback;

public interface Transformer<Input, Output> {
    Output apply(Input input);
}
