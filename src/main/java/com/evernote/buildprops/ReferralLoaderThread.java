/*
 * Loads the referral file on a background thread and stores whether that succeeded; even if
 * loading throws, it then clears the shared initialized flag under the lock and wakes all waiters.
 */
package com.evernote.buildprops;

class ReferralLoaderThread extends Thread {
    final ReleaseProperties releaseProperties;

    ReferralLoaderThread(ReleaseProperties releaseProperties) {
        this.releaseProperties = releaseProperties;
    }

    @Override
    public void run() {
        try {
            this.releaseProperties.referralFromFile = this.releaseProperties.loadReferralFromFile();
        } finally {
            synchronized (this.releaseProperties.lock) {
                this.releaseProperties.initialized = false;
                this.releaseProperties.lock.notifyAll();
            }
        }
    }
}
