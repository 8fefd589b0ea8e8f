/*
 * Base type for actions. The nested Action holds the service level it applies to, plus a name and
 * a label.
 */
package com.evernote.ui;

import com.evernote.account.ServiceLevel;

public abstract class ActionBase {


    public static abstract class Action extends ActionBase {
        protected ServiceLevel accountType;
        protected String label;
        protected String name;


        /**
         * Argument order matters here: str becomes the name and str2 becomes the label.
         */
        public Action(ServiceLevel serviceLevel, String str, String str2) {
            this.accountType = serviceLevel;
            this.name = str;
            this.label = str2;
        }
    }
}
