/*
 * Holds a duration and a size as display strings, both starting empty.
 */
package com.evernote.ui.helper;

import androidx.annotation.Keep;

@Keep
public class NoteDurationAndSizeBean {
    public String duration = "";
    public String size = "";
}
