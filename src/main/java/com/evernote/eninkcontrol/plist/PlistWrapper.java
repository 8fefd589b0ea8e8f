package com.evernote.eninkcontrol.plist;

import app.text.TextHelpers;

/**
 * PListObject that wraps a single simple value into one listable object
 */
public class PlistWrapper extends PListObject {
    /**
     * Leaves value null.
     */
    public PlistWrapper(){
    
    }
        
    @Override
    public String toString() {
        StringBuilder sb = TextHelpers.newBuilderWith("BPListSimpleObject: ");
        sb.append(value);
        return sb.toString();
    }

    public PlistWrapper(Object value) {
        this.value = value;
    }
    
    /**
     * BinaryPlistWriter unwraps this and encodes the value itself.
     */
    Object value;
}
