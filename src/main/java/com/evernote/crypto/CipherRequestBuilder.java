/*
 * Builds CRYPT commands for the rich-text editor's JavaScript and encrypts plain-text entries of a
 * JSON array. setCryptInfo must be called before buildDecryptRequest, which writes into that
 * object. setKey supplies the key used by encryptJson.
 */
package com.evernote.crypto;

import com.evernote.android.encryption.EvernoteEncryption;
import com.evernote.note.composer.richtext.script.CeJavascriptCommand;
import com.evernote.util.JsonBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CipherRequestBuilder
{
    private JSONObject cryptInfo;
    private String encryptionKey;
    
    /**
     * Leaves the stored cryptInfo untouched. It nests cryptInfo next to plainText inside a
     * "decrypt" object.
     */
    public CeJavascriptCommand.Builder buildDecryptRequestWithInfo(final String s) throws JSONException {
        final CeJavascriptCommand.Builder builder = new CeJavascriptCommand.Builder(CeJavascriptCommand.CeCommand.CRYPT);
        builder.setData(JsonBuilder.single("decrypt", JsonBuilder.single("plainText", s).put("cryptInfo", this.cryptInfo)));
        return builder;
    }
    
    public CeJavascriptCommand.Builder buildDecryptRequest(final String s) throws JSONException {
        // Writes plainText into the stored cryptInfo object itself. The value stays there for
        // later calls and for anyone else holding that object.
        this.cryptInfo.put("plainText", s);
        final CeJavascriptCommand.Builder builder = new CeJavascriptCommand.Builder(CeJavascriptCommand.CeCommand.CRYPT);
        builder.setData(JsonBuilder.single("decrypt", this.cryptInfo));
        return builder;
    }
    
    /**
     * Changes the array in place and returns the same instance. Each element needs a "plainText"
     * string, or getString throws JSONException. Elements handled before that failure stay
     * encrypted.
     */
    public JSONArray encryptJson(final JSONArray jsonArray) throws JSONException {
        for (int i = 0; i < jsonArray.length(); ++i) {
            final JSONObject jsonObject = jsonArray.getJSONObject(i);
            final String cipherText = EvernoteEncryption.encrypt(jsonObject.getString("plainText"), this.encryptionKey);
            jsonObject.remove("plainText");
            // Replaces the plain text with the cipher text and adds "length" and "cipher" as fixed
            // strings.
            jsonObject.put("cipherText", cipherText).put("length", "128").put("cipher", "AES");
        }
        return jsonArray;
    }
    
    public void setCryptInfo(final JSONObject cryptInfo) {
        this.cryptInfo = cryptInfo;
    }
    
    public void setKey(final String encryptionKey) {
        this.encryptionKey = encryptionKey;
    }
}
