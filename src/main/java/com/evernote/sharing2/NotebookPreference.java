/*
 * Maps the two notebook preferences to and from their wire integers 1 and 2.
 */
package com.evernote.sharing2;

public enum NotebookPreference {
	RECEIVE_REMINDER_EMAIL(1),
	TIMEZONE(2);

	private final int value;

	NotebookPreference(int value) {
		this.value = value;
	}

	/**
	 * Any other integer yields null rather than an exception.
	 */
	public static NotebookPreference findByValue(int value) {
		NotebookPreference result;
		switch (value) {
			case 1:
				result = RECEIVE_REMINDER_EMAIL;
				break;
			case 2:
				result = TIMEZONE;
				break;
			default:
				result = null;
		}

		return result;
	}

	public int getValue() {
		return this.value;
	}
}
