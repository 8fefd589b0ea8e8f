/*
 * A URLSpan drawn in the v6_green color resource. super.updateDrawState runs first, so its link
 * styling such as the underline is kept and only the color is replaced, looked up on each draw.
 */
package com.evernote.note.composer.richtext;

import android.text.TextPaint;
import android.text.style.URLSpan;

import com.evernote.Evernote;
import com.obnevio.voicenote.R;

public class GreenURLSpan extends URLSpan {

    public GreenURLSpan(String url) {
        super(url);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(Evernote.getAppContext().getResources().getColor(R.color.v6_green));
    }

}
