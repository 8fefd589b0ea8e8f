/*
 * Abstract OutputStream base that declares no members of its own, so subclasses must still supply
 * write(int).
 */
package com.evernote.render;

import java.io.OutputStream;

public abstract class BaseResourceOutputStream extends OutputStream {
}
