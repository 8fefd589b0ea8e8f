/*
 * First, delayed attempt of scheduleSkittleOpen: it calls autoOpenSkittle with retry allowed, so a
 * failed attempt gets one more try 500 ms later.
 */
package com.evernote.ui;

class SkittleAutoOpenTask implements Runnable {
    private final EvernoteFragment fragment;
    private final EvernoteFragment.SkittleProvider skittleProvider;

    SkittleAutoOpenTask(EvernoteFragment fragment, EvernoteFragment.SkittleProvider skittleProvider) {
        this.fragment = fragment;
        this.skittleProvider = skittleProvider;
    }

    @Override
    public void run() {
        fragment.autoOpenSkittle(true, skittleProvider);
    }
}
