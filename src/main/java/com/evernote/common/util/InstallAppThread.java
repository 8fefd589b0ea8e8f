/*
 * Worker thread started by AppInstaller.installApp. It opens the target app's store page, or falls
 * back to the network-bound direct download when no product URI resolves.
 */
package com.evernote.common.util;

import android.content.Context;
import android.text.TextUtils;

import com.evernote.buildprops.ReleaseProperties.PropertyKey;
import com.evernote.common.util.AppInstaller.AppId;
import com.evernote.logging.tagged.TaggedLogger;

final class InstallAppThread extends Thread {
    final AppId app;
    final Context context;
    final UrlTransformer urlTransformer;

    InstallAppThread(AppId app, Context context, UrlTransformer urlTransformer) {
        this.app = app;
        this.context = context;
        this.urlTransformer = urlTransformer;
    }

    @Override
    public void run() {
        AppId app = this.app;
        TaggedLogger.verbose("installApp app=" + app.toString());
        String productUri = AppInstaller.getAppPropertyWithFallback(this.context, app, PropertyKey.PRODUCT_URI);
        UrlTransformer transformer = this.urlTransformer;
        if (transformer != null) {
            // The transformer receives the resolved URI, which may be null, and its output decides
            // between the store page and the direct download.
            productUri = transformer.transform(productUri);
        }
        if (TextUtils.isEmpty(productUri)) {
            AppInstaller.downloadDirectly(this.context, app);
        } else {
            AppInstaller.sendViewIntent(this.context, productUri);
        }
    }
}
