/*
 * Holds five descriptive strings about a search document, settable one by one, and joins them into
 * one labelled line in toString; only the language can be read back.
 */
package com.evernote.search2;

import java.util.Formatter;

public class DocumentInfo {
    private String docType;

    private String engineVersion;

    private String language;

    private String objectId;

    private String objectType;

    public String getLanguage() {
        return language;
    }

    public void setDocType(String t) {
        docType = t;
    }

    public void setEngineVersion(String version) {
        engineVersion = version;
    }

    public void setLanguage(String lang) {
        language = lang;
    }

    public void setObjectId(String id) {
        objectId = id;
    }

    public void setObjectType(String t) {
        objectType = t;
    }

    @Override
    public String toString() {
        // The Formatter is closed in finally after the result string is built; any field never set
        // prints as null.
        Formatter format = new Formatter();
        try {
            return format.format("docType: %s; engine version: %s; object type: %s; objectId: %s; language: %s", new Object[] {
                    docType, engineVersion, objectType, objectId, language
            }).toString();
        } finally {
            format.close();
        }
    }
}
