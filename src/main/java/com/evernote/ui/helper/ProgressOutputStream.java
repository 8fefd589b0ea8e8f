/*
 * Writes to a file like FileOutputStream while keeping a running byte count and broadcasting it in
 * a progress intent, at most once per 600 ms window. The first write always broadcasts, because
 * the last-progress time starts at zero.
 */
package com.evernote.ui.helper;

import android.content.Context;
import android.content.Intent;

import app.util.BroadcastUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ProgressOutputStream
    extends FileOutputStream
{
    private int bytesWritten = 0;
    private Context context;
    private int notifyIntervalMillis = 600;
    /**
     * One Intent is reused, and its action and extras are overwritten before every broadcast.
     */
    private Intent progressIntent = new Intent();
    private long lastProgressTime;
    private String resourceUri;
    private int action = 2;

    public ProgressOutputStream(File file, boolean append, String resourceUri, int action, Context context)
            throws FileNotFoundException
    {
        super(file, append);
        this.resourceUri = resourceUri;
        this.action = action;
        this.context = context;
    }

    @Override
    public void write(byte[] b, int off, int len)
            throws IOException
    {
        super.write(b, off, len);
        // The count covers only bytes written since construction, not data already in an appended
        // file.
        this.bytesWritten += len;
        long l = System.currentTimeMillis();
        if (l - this.lastProgressTime > this.notifyIntervalMillis)
        {
            this.progressIntent.setAction("com.obnevio.voicenote.action.NOTIFY_PROGRESS");
            this.progressIntent.putExtra("act", this.action);
            this.progressIntent.putExtra("resource_uri", this.resourceUri);
            this.progressIntent.putExtra("progress", this.bytesWritten);
            BroadcastUtils.sendEvernoteBroadcast(this.context, this.progressIntent);
            this.lastProgressTime = l;
        }
    }
}
