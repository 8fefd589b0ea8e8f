/*
 * Uploads one credential for a service on whichever thread runs it, then caches the server's copy
 * in preferences. It then reports to the optional callback and, on success only, broadcasts the
 * service id. Storing comes before the callback and the broadcast, so listeners that read
 * preferences see the new value. The callback gets the server copy when the upload succeeds and
 * fallbackCredential otherwise, which may itself be null.
 */
package com.evernote.cardscan;

import android.content.Intent;

class CredentialUploadTask implements Runnable {
        final SharedCredentialManager manager;
        final short serviceId;
        final SharedCredential credential;
        final SharedCredentialManager.CredentialCallback callback;
        final SharedCredential fallbackCredential;

        CredentialUploadTask(SharedCredentialManager manager, short serviceId, SharedCredential credential, SharedCredentialManager.CredentialCallback callback, SharedCredential fallbackCredential) {
            this.manager = manager;
            this.serviceId = serviceId;
            this.credential = credential;
            this.callback = callback;
            this.fallbackCredential = fallbackCredential;
        }

        public void run() {
            SharedCredential responseCredential = manager.uploadCredential(serviceId, credential);
            if (responseCredential != null) {
                manager.storeCredential(serviceId, responseCredential);
            }
            if (callback != null) {
                SharedCredentialManager.CredentialCallback credentialCallback = callback;
                SharedCredential sharedCredential = responseCredential != null ? responseCredential : fallbackCredential;
                credentialCallback.onCredential(sharedCredential);
            }
            if (responseCredential != null) {
                Intent intent = new Intent("com.evernote.cardscan.SharedCredentialManager.UPLOADED_SHARED_CREDENTIAL");
                intent.putExtra("UPLOADED_SHARED_CREDENTIAL_SERVICE_ID", serviceId);
                // A null permission lets any registered receiver get this broadcast.
                manager.context.sendBroadcast(intent, null);
            }
        }
    }
