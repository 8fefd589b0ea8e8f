// Stand-in for the android-state library (its maker's, not fetched): marks a field that is saved
// with the instance state of its activity or fragment and restored when it is created again.
package com.evernote.android.state;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The field is saved and restored by StateSaver. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface State {
}
