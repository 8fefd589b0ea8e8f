package com.evernote.search;

import com.evernote.util.SearchHelper;

/**
 * A single query term entered by the user
 */
public class SearchTerm {

	private String mText = null;
	private boolean mNegated = false;
	private boolean mQuoted = false;
	
	/**
	 * Constructor
	 * @param value is the keyword or phrase returned by the user
	 */
	public SearchTerm(final String value){
		String tempValue = value;
		// Only one leading "-" is stripped, so "--a" becomes a negated term with the text "-a".
		if (tempValue.startsWith("-")) {
			mNegated = true;
			tempValue = tempValue.substring(1);
		}
		// A term counts as quoted only when it both starts and ends with a double quote, as in
		// -"foo bar".
		mQuoted = (tempValue.startsWith("\"")) && (tempValue.endsWith("\""));
		mText = SearchHelper.addCjkSpacing(tempValue).toString();
		// CJK text is wrapped in quotes and marked quoted. Unquoted text with an underscore is wrapped too,
		// but mQuoted stays false.
		if (!mQuoted && SearchHelper.containsCjk(mText)) {
			mText = "\"" + mText + "\"";
			mQuoted = true;
		} else if (!mQuoted && mText.indexOf("_") != -1) {
			mText = "\"" + mText + "\"";
		}
	}
	
	/**
	 * build the query (String) for this search term
	 * @param useFtsIndex true to get the term for a full text match expression,
	 *                    false to get a sub query (negated terms only)
	 * @return the query part, empty if there is none
	 */
	public StringBuilder buildQuery(final boolean useFtsIndex) {
		final StringBuilder sb = new StringBuilder("");
		if (useFtsIndex) {
			if (mNegated) {
				sb.append("-");
			}
			sb.append(mText);
		} else if (mNegated) {
			sb.append("select ");
			sb.append("note_guid");
			sb.append(" from ");
			sb.append("search_index");
			sb.append(" where ");
			sb.append("note_guid");
			sb.append(" NOT IN (select ");
			sb.append("note_guid");
			sb.append(" from ");
			sb.append("search_index");
			sb.append(" where keywords match '");
			// quotes are doubled to stay inside the SQL string literal
			sb.append(mText.replace("'", "''"));
			sb.append("')");
		}
		return sb;
	}
	
	public String getText() {
		return mText;
	}
	
	public boolean isNegated() {
		return mNegated;
	}
	
	public boolean isQuoted() {
		return mQuoted;
	}

	/** A term that needs its own sub query (see buildQuery): a negated one. */
	public boolean isPartial() {
		return mNegated;
	}

	/** True when the term's text holds no space. */
	public boolean isSingleWord() {
		return mText.indexOf(' ') < 0;
	}

	/** The query part of this term; same as buildQuery. */
	public StringBuilder toQuery(final boolean useFtsIndex) {
		return buildQuery(useFtsIndex);
	}

	/** The text shown for this term in a search preview. */
	public String getPreview() {
		return mText;
	}
}
