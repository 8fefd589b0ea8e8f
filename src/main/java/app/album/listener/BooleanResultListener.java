/*
 * Callback that hands a single true-or-false outcome back to its caller.
 */
package app.album.listener;

public interface BooleanResultListener {
    void onResult(boolean state);
}
