/*
 * Checks the SQL that the offline search builds from search text. query() runs
 * SearchIndex.buildQuery and returns only its first builder. suggestionQuery registers a fresh
 * account and runs SearchHelper.buildOfflineSearchQuery with the typed text and a separate grammar
 * string. The cases cover a week start that follows the locale, a quoted phrase containing an
 * underscore, date values that can't be read, and created: values given in the grammar. One test
 * changes the default locale, so the locale is saved when the test object is built and restored
 * after each test.
 */
package com.evernote.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evernote.client.AbstractAccount;
import com.evernote.client.AccountManager;
import com.evernote.util.AppLocator;
import com.evernote.util.SearchHelper;
import com.evernote.util.TimeUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The SQL that the offline search builds from what the user types. */
@RunWith(RobolectricTestRunner.class)
public class SearchIndexQueryTest {

    /**
     * JUnit builds a new instance for each test, so this captures the default locale before that
     * test changes it.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    private static String query(String typed) {
        StringBuilder sql = new StringBuilder();
        SearchIndex.buildQuery(typed, sql, new StringBuilder());
        return sql.toString();
    }

    /** The suggestions' SQL for the text typed in the search box within the given search grammar. */
    private static String suggestionQuery(String typed, String grammar) {
        // The component is reset before the account is made, so each call registers user 4520 with
        // a fresh account manager, using auth built from that account.
        AppLocator.resetComponent();
        AccountManager manager = AppLocator.accountManager();
        AbstractAccount account = manager.createAccount(4520);
        manager.registerAccount(account, manager.buildAccountAuth(account));
        // Only the sql field of the result is read.
        return SearchHelper.buildOfflineSearchQuery(account, typed, null, grammar, false, false, false).sql;
    }

    @Test
    public void createdThisWeekStartsOnTheLocalesFirstDay() {
        // Weeks in Germany start on Monday, unlike in a Sunday-first locale such as the US, so a
        // Monday start shows that the bound follows the locale.
        Locale.setDefault(Locale.GERMANY);
        // Captures the millisecond bound after notes.created >=. For example, a run on a Thursday
        // should yield the preceding Monday.
        Matcher m = Pattern.compile("notes\\.created >= (\\d+)").matcher(query("created:week"));
        assertTrue(m.find());
        // Calendar.getInstance uses the default locale just set. The bound must also not lie in
        // the future.
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(Long.parseLong(m.group(1)));
        assertEquals(Calendar.MONDAY, start.get(Calendar.DAY_OF_WEEK));
        assertTrue(start.getTimeInMillis() <= System.currentTimeMillis());
    }

    @Test
    public void quotedPhraseWithUnderscoreIsQuotedOnce() {
        // The phrase must appear once inside single quotes with its double quotes kept, as match
        // '"my_file"', and not be quoted a second time.
        String sql = query("\"my_file\"");
        assertTrue(sql, sql.contains("match '\"my_file\"'"));
    }

    @Test
    public void unreadableDateLeavesNoOpenComparison() {
        // A date that can't be read must yield no SQL at all, rather than a comparison such as
        // notes.created >= with nothing after it.
        assertEquals("", query("created:soon"));
        assertEquals("", query("remindertime:soon"));
    }

    @Test
    public void createdTodayInTheSearchGrammarStartsAtMidnight() {
        // The typed text is plan and the grammar is created:day. The grammar alone must bound the
        // created time at today's start, as TimeUtils computes it.
        String sql = suggestionQuery("plan", "created:day");
        assertTrue(sql, sql.contains("notes.created >= " + TimeUtils.getStartOfToday()));
    }

    @Test
    public void anEmptyCreatedValueInTheSearchGrammarLeavesTheDateOut() {
        String sql = suggestionQuery("plan", "created:");
        // An empty created: value drops the date condition entirely, while the title LIKE
        // parameter for the typed text stays.
        assertTrue(sql, sql.contains("notes.title LIKE ?") && !sql.contains("notes.created"));
    }
}
