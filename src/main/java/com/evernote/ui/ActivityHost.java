/*
 * Host contract: exposes its Activity, starts intents, and reports whether it has exited.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.Intent;

public interface ActivityHost {

    public Activity self() ;

    public void startActivity(Intent intent) ;

    boolean isExited() ;
}
