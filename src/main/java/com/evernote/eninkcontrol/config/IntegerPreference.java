/*
 * An EditTextPreference whose text is stored in SharedPreferences as an int instead of a string.
 * persistString parses the edited text and writes it with persistInt. getPersistedString reads the
 * int back and turns it into decimal text. The remaining overrides only log a verbose trace and
 * then delegate to the superclass.
 */
package com.evernote.eninkcontrol.config;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;
import android.widget.EditText;

import com.evernote.logging.tagged.TaggedLogger;

/**
 * A {@code Preference} that displays an {@code EditTextPreference} with a dialog. The
 * {@code EditTextPreference} will allow you to set an integer value that can be persisted by
 * this {@code Preference}.
 */
public class IntegerPreference extends EditTextPreference {

	public IntegerPreference(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public IntegerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IntegerPreference(Context context) {
		super(context);
	}

	@Override
	public EditText getEditText() {
		TaggedLogger.verbose("+++ getEditText() super.getEditText()="+super.getEditText());
		return super.getEditText();
	}

	@Override
	protected String getPersistedString(String defaultReturnValue) {
		TaggedLogger.verbose("+++ getPersistedString() getKey()="+getKey()+" defaultReturnValue="+defaultReturnValue);
		// With no key there is nothing to read, so the default is returned unchanged, even if it
		// is not numeric.
		if (!hasKey()) {
			return defaultReturnValue;
		}
		// 0 is the fallback when the default is null or unparsable, so a default of "abc" with
		// nothing stored yields "0".
		int i = 0;
		if (defaultReturnValue != null) {
			Integer x = strToInt(defaultReturnValue);
			if (x != null) {
				i = x;
			}
		}
		return intToStr(getPersistedInt(i));
	}

	@Override
	public String getText() {
		TaggedLogger.verbose("+++ getText() getKey()="+getKey());
		return super.getText();
	}

	String intToStr(int value) {
		return "" + value;
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		TaggedLogger.verbose("+++ onSetInitialValue() restoreValue="+restoreValue+" defaultValue="+defaultValue+" getText()="+getText());
		super.onSetInitialValue(restoreValue, defaultValue);
	}

	@Override
	protected boolean persistString(String value) {
		TaggedLogger.verbose("+++ persistString value="+
				value);
		// Null or non-integer text such as "12.5" stores nothing and reports false; "42" is stored
		// as the int 42.
		if (value != null) {
			Integer x = strToInt(value);
			if (x != null) {
				return persistInt(x);
			}
		}
		return false;
	}

	@Override
	public void setDefaultValue(Object defaultValue) {
		TaggedLogger.verbose("+++ setDefaultValue() defaultValue="+defaultValue);
		super.setDefaultValue(defaultValue);
	}

	@Override
	public void setText(String text) {
		TaggedLogger.verbose("+++ setText() getKey()="+getKey()+" text="+text+" getText()="+getText());
		super.setText(text);
	}

	/**
	 * Returns null instead of throwing, for example for "2147483648", which is beyond the int
	 * range.
	 */
	Integer strToInt(String value) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
