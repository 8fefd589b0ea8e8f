/*
 * A command that also reports, as a rectangle, the document area it affects.
 */
package com.evernote.operations;

import android.graphics.RectF;

public interface BoundedCommand extends Command
{
    public RectF getDomBounds();
}
