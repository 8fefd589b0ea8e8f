/*
 * Turns a search query string into typed, displayable search tokens and builds views for them.
 * parseQuery splits the string with SearchHelper, sends each field term such as notebook:, tag: or
 * created: to a TypedSearchQuery with localized display text, and merges free text into a single
 * SEARCH base token. Longitude and latitude terms are set aside during the loop and become one
 * LOCATION token afterwards, using a static cache keyed by the joined terms that all parsers
 * share. Callers then read the result through tokenIterator, getBaseTokenText or addTokenViews,
 * while addQueryView separately renders a raw query with its base word highlighted.
 */
package com.evernote.ui.search;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evernote.Evernote;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.helper.DeviceHelper;
import com.evernote.util.SearchHelper;
import com.obnevio.voicenote.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.text.TextHelpers;

/**
 * Holds the result of one parse: non-SEARCH tokens in the order they were added, plus at most one
 * base token.
 */
public class QueryParser {

    /**
     * With the help of this map the location tokens results text will be
     * calculated only the first time
     */
    private static Map<String, String> locationCache = new HashMap<>();

    private static final TaggedLogger logger;

    /**
     * Stays null until the first non-SEARCH token is added, so every reader checks for null before
     * using it.
     */
    private List<TypedSearchQuery> tokens;

    /**
     * The free-text token; addToken replaces it outright, whereas parseQuery appends later
     * free-text words to it so they form one token.
     */
    private TypedSearchQuery baseToken;

    static {
        String simpleName = QueryParser.class.getSimpleName();
        // Runs once when the class loads, so the logger is ready before any static method is
        // called.
        logger = TextHelpers.createLogger(simpleName, "tag", simpleName, null);
    }

    /**
     * Takes the part after the first colon and looks for an exact match in the query-value array,
     * returning the label at the same index in the display array. If nothing matches, it parses
     * the value as eight-digit year-month-day and rewrites it as month-day-year with dashes. It
     * returns null when the value has no colon or the date cannot be parsed.
     */
    private static String formatDateQuery(Context context, String value) {
        // The two arrays are parallel: entry i of the display array is the label for entry i of
        // the query-value array, so both must keep the same order and length.
        String[] textArr = context.getResources().getStringArray(R.array.adv_srch_date_options);
        String[] valuesArr = context.getResources().getStringArray(R.array.adv_srch_date_options_query);
        String formattedDate = null;
        String[] tokens = value.split(":");
        int i = 0;
        // A value without a colon splits into a single piece and falls straight through to return
        // null.
        if (tokens.length > 1) {
            String dateStr = tokens[1].trim();
            // The loop index is declared outside the loop so the check below can tell whether the
            // loop ended by a match (break) or by running past the last entry.
            for (i = 0; i < valuesArr.length; i++) {
                if (valuesArr[i].equals(dateStr.trim())) {
                    formattedDate = textArr[i];
                    break;
                }
            }
            // Reached only when no option matched, so only free-form dates go to the date parser.
            if (i == valuesArr.length) {
                SimpleDateFormat defaultDateFormat = new SimpleDateFormat("yyyyMMdd");
                SimpleDateFormat eraseSearchFormat = new SimpleDateFormat("MM-dd-yyyy");
                try {
                    Date fullDate = defaultDateFormat.parse(dateStr);
                    formattedDate = eraseSearchFormat.format(fullDate);
                } catch (ParseException e) {
                    // On failure formattedDate stays null, and the callers then build empty
                    // display text for the token.
                    logger.error("Error parsing date in query", e);
                }
            }
        }
        return formattedDate;
    }

    /**
     * The context argument is used only for the location lookup and its string; all other display
     * strings come from the application context.
     */
    public static QueryParser parseQuery(Context context, String queryString) {
        QueryParser parser = new QueryParser();

        ArrayList<String> locationTokens = null;
        for (String token : SearchHelper.parseSearchTerms(queryString)) {
            final String originalToken = token;
            boolean tokenParsed = false;
            // Uses contains rather than startsWith, so any term that mentions these keys anywhere
            // is held back here and skips every other branch, including free-text handling.
            if (token.contains("longitude:") || token.contains("latitude:")) {
                if (locationTokens == null) {
                    locationTokens = new ArrayList<String>();
                }
                locationTokens.add(token);
                continue;
            } else if (SearchHelper.looksLikeFieldQuery(token)) {
                Context appContext = Evernote.getAppContext();
                token = token.replace("\"", "");
                token = token.trim();
                TypedSearchQuery searchResult = null;
                // The substring offset is the length of "notebook:", leaving only the notebook
                // name.
                if (token.startsWith("notebook:")) {
                    searchResult = new TypedSearchQuery(
                            TypedSearchQuery.QueryType.NOTEBOOK,
                            appContext.getString(
                                    R.string.search_string_with_notebook, token.substring(9)), token);
                } else if (token.startsWith("tag:")) {
                    searchResult = new TypedSearchQuery(
                            TypedSearchQuery.QueryType.TAG,
                            appContext.getString(R.string.search_string_with_tag, token
                                    .substring("tag:".length())),
                            token);
                } else if (token.startsWith("-tag:")) {
                    searchResult = new TypedSearchQuery(
                            TypedSearchQuery.QueryType.TAG,
                            appContext.getString(
                                    R.string.search_string_without_tag, token
                                            .substring("-tag:".length())),
                            token);
                } else if (token.startsWith("resource:image/")) {
                    // The image and audio prefixes must be tested before the plain resource:
                    // prefix below, because startsWith on resource: would also match them and take
                    // the generic branch first.
                    String resourceParam = token.substring(("resource:image/").length());
                    String resSearchString = appContext.getString(
                            R.string.search_string_with_resource, resourceParam);
                    if (resSearchString.equals("*")) {
                        resSearchString = appContext
                                .getString(R.string.search_string_with_images);
                    }
                    searchResult = new TypedSearchQuery(
                            TypedSearchQuery.QueryType.ATTACHMENT,
                            resSearchString, token);
                } else if (token.startsWith("-resource:image/")) {
                    String resourceParam = token.substring(("-resource:image/").length());
                    String resSearchString = appContext
                            .getString(R.string.search_string_without_resource, resourceParam);
                    if (resSearchString.equals("without *")) {
                        resSearchString = appContext
                                .getString(R.string.search_string_without_images);
                    }
                    searchResult = new TypedSearchQuery(
                            TypedSearchQuery.QueryType.ATTACHMENT,
                            resSearchString, token);
                } else if (token.startsWith("resource:audio/")) {
                    String resourceParam = token.substring(("resource:audio/").length());
                    String resSearchString = appContext.getString(
                            R.string.search_string_with_resource, resourceParam);
                    if (resSearchString.equals("*")) {
                        resSearchString = appContext
                                .getString(R.string.search_string_with_audio);
                    }
                    searchResult = new TypedSearchQuery(
                            TypedSearchQuery.QueryType.ATTACHMENT,
                            resSearchString, token);
                } else if (token.startsWith("resource:")) {
                    searchResult = new TypedSearchQuery(
                            TypedSearchQuery.QueryType.ATTACHMENT,
                            appContext.getString(
                                    R.string.search_string_with_resource, token
                                            .substring("resource:".length())),
                            token);
                } else if (token.startsWith("-resource:")) {
                    searchResult = new TypedSearchQuery(
                            TypedSearchQuery.QueryType.ATTACHMENT,
                            appContext.getString(
                                    R.string.search_string_without_resource, token
                                            .substring("-resource:".length())),
                            token);
                } else if (token.startsWith("source:")) {
                    searchResult = new TypedSearchQuery(
                            TypedSearchQuery.QueryType.SOURCE,
                            appContext.getString(R.string.search_string_from_source, token
                                    .substring("source:".length())),
                            token);
                } else if (token.startsWith("-source:")) {
                    searchResult = new TypedSearchQuery(
                            TypedSearchQuery.QueryType.SOURCE,
                            appContext.getString(
                                    R.string.search_string_not_from_source, token
                                            .substring("-source:".length())),
                            token);
                } else if (token.startsWith("created:")) {
                    // The whole token goes to formatDateQuery, which reads the value after the
                    // colon. A null result leaves the display text empty, but the token is still
                    // added.
                    String createdStr = formatDateQuery(appContext, token);
                    StringBuilder createdStringBuilder = new StringBuilder();
                    if (createdStr != null) {
                        createdStringBuilder
                                .append(appContext.getResources().getString(R.string.created_after))
                                .append(": ").append(createdStr);
                    }
                    // Logs the token next to its formatted result, which shows whether date
                    // formatting succeeded.
                    logger.debug(TextHelpers.newBuilderTriple("Token: ", token, ", Parsed-Date:")
                            .append(createdStringBuilder.toString()).toString(), null);
                    searchResult = new TypedSearchQuery(
                            TypedSearchQuery.QueryType.DATE, createdStringBuilder.toString(), token);
                } else if (token.startsWith("-created:")) {
                    String createdStr = formatDateQuery(appContext, token);
                    StringBuilder createdStringBuilder = new StringBuilder();
                    if (createdStr != null) {
                        createdStringBuilder
                                .append(appContext.getResources().getString(R.string.created_before))
                                .append(": ").append(createdStr);
                    }
                    logger.debug(TextHelpers.newBuilderTriple("Token: ", token, ", Parsed-Date:")
                            .append(createdStringBuilder.toString()).toString(), null);
                    searchResult = new TypedSearchQuery(
                            TypedSearchQuery.QueryType.DATE,
                            createdStringBuilder.toString(), token);
                } else if (token.startsWith("updated:")) {
                    String updatedStr = formatDateQuery(appContext, token);
                    StringBuilder updatedStringBuilder = new StringBuilder();
                    if (updatedStr != null) {
                        updatedStringBuilder
                                .append(appContext.getResources().getString(R.string.updated_after))
                                .append(": ").append(updatedStr);
                    }
                    searchResult = new TypedSearchQuery(
                            TypedSearchQuery.QueryType.DATE,
                            updatedStringBuilder.toString(), token);
                } else if (token.startsWith("-updated:")) {
                    String updatedStr = formatDateQuery(appContext, token);
                    StringBuilder updatedStringBuilder = new StringBuilder();
                    if (updatedStr != null) {
                        updatedStringBuilder
                                .append(appContext.getResources().getString(R.string.updated_before))
                                .append(": ").append(updatedStr);
                    }
                    searchResult = new TypedSearchQuery(
                            TypedSearchQuery.QueryType.DATE,
                            updatedStringBuilder.toString(), token);
                } else if (token.startsWith("reminderOrder:")) {
                    // The value after the colon is ignored; any reminderOrder term shows the same
                    // with-reminders label.
                    searchResult = new TypedSearchQuery(
                            TypedSearchQuery.QueryType.REMINDER,
                            appContext.getString(R.string.search_string_with_reminders), token);
                } else if (token.startsWith("-reminderOrder:")) {
                    searchResult = new TypedSearchQuery(
                            TypedSearchQuery.QueryType.REMINDER,
                            appContext.getString(R.string.search_string_without_reminders), token);
                } else if (token.startsWith("reminderTime:")) {
                    searchResult = new TypedSearchQuery(
                            TypedSearchQuery.QueryType.REMINDER,
                            appContext.getString(
                                    R.string.search_string_reminders_time, token
                                            .substring("reminderTime:".length())),
                            token);
                } else if (token.startsWith("reminderDoneTime:")) {
                    searchResult = new TypedSearchQuery(
                            TypedSearchQuery.QueryType.REMINDER,
                            appContext.getString(
                                    R.string.search_string_reminders_done_time, token
                                            .substring("reminderDoneTime:".length())),
                            token);
                } else if (token.startsWith("todo:")) {
                    String result;
                    // Only the exact values true and false get their own labels. Any other value,
                    // for example *, falls to the default label.
                    switch (token.substring("todo:".length())) {
                        case "true":
                            result = appContext.getString(R.string.completed);
                            break;
                        case "false":
                            result = appContext.getString(R.string.not_completed);
                            break;
                        default:
                            result = TextHelpers.newBuilderWith("").append(appContext.getString(R.string.all)).toString();
                            break;
                    }
                    searchResult = new TypedSearchQuery(
                            TypedSearchQuery.QueryType.TODO, result, token);
                } else if (token.startsWith("-todo:")) {
                    searchResult = new TypedSearchQuery(
                            TypedSearchQuery.QueryType.TODO,
                            appContext.getString(R.string.search_string_without_todos), token);
                } else if (token.startsWith("encryption:")) {
                    searchResult = new TypedSearchQuery(
                            TypedSearchQuery.QueryType.ENCRYPTION,
                            appContext.getString(R.string.search_string_with_encryption), token);
                } else if (token.startsWith("-encryption:")) {
                    searchResult = new TypedSearchQuery(
                            TypedSearchQuery.QueryType.ENCRYPTION,
                            appContext.getString(R.string.search_string_without_encryption), token);
                }
                // A null result means the term looked like a field query but matched no known
                // prefix.
                if (searchResult != null) {
                    parser.addToken(searchResult);
                    tokenParsed = true;
                } else {
                    // Only the exact original term any: is kept as a field and joined to the free
                    // text. Any other unknown field term goes on to the free-text handling below.
                    if (originalToken.equals("any:")) {
                        if (parser.baseToken != null) {
                            parser.baseToken.appendQuery(originalToken);
                        } else {
                            parser.addToken(new TypedSearchQuery(TypedSearchQuery.QueryType.SEARCH, originalToken));
                        }
                        tokenParsed = true;
                    }
                }
            }

            // if not parsed as a search field query then it gets treated as a regular search string token
            if (!tokenParsed) {
                // Asterisks are removed from free text, so meet* becomes meet. Because the base
                // token is appended to rather than replaced, a query such as project meet* ends up
                // as one SEARCH token holding both words.
                token = originalToken.replace("*", "");
                if (parser.baseToken != null) {
                    // append to base token
                    parser.baseToken.appendQuery(token);
                } else {
                    // we don't have a base token, just add the text token
                    parser.addToken(new TypedSearchQuery(TypedSearchQuery.QueryType.SEARCH, token));
                }
            }
        }

        // Handle locations
        if (locationTokens != null && !locationTokens.isEmpty()) {
            // The key keeps the terms in the order they appeared in the query, so the same box
            // written in a different order is cached under a different key.
            String searchKey = TextUtils.join(" ", locationTokens);
            // The location name and radius are worked out only when this key is not cached yet and
            // exactly four terms were collected. Every other case takes the else branch and reads
            // whatever the cache holds for the key.
            if (locationCache.get(searchKey) == null && locationTokens.size() == 4) {
                String location;
                try {
                    // Order is longitude:minlon,longitude:maxlon latitude:min,latitude:max
                    double longMin = Double.parseDouble(locationTokens.get(0).split(":")[1]);
                    // Each value is the text after the first colon. The code expects both
                    // longitude terms to come before both latitude terms, as the comment above
                    // states.
                    double longMax = Double.parseDouble(locationTokens.get(1).split(":")[1]);
                    double latMin = Double.parseDouble(locationTokens.get(2).split(":")[1]);
                    double latMax = Double.parseDouble(locationTokens.get(3).split(":")[1]);
                    // We don't scale the bounding box when estimating the radius
                    double latAvg = (latMin + latMax) / 2;
                    // Example: latitudes 40.0 and 41.0 give a centre latitude of 40.5. The
                    // longitude centre is found the same way.
                    double longAvg = (longMin + longMax) / 2;
                    // The place name comes from DeviceHelper for the centre point of the box.
                    location = DeviceHelper.getLocationName(context, latAvg, longAvg);
                    // The radius is half the latitude span times 69, rounded. Example: a span of
                    // 1.0 gives 0.5 * 69 = 34.5, which rounds to 35.
                    int radius = (int) Math.round((latMax - latMin) / 2 * 69);
                    location = context.getResources().getString(R.string.location_parameter, radius, location);
                    // The token keeps the joined raw terms as its query text, so the original
                    // location filter can be rebuilt from it.
                    parser.addToken(new TypedSearchQuery(TypedSearchQuery.QueryType.LOCATION, location, searchKey));
                    locationCache.put(searchKey, location);
                } catch (Exception e) {
                    logger.error("error parsing location", e);
                }
            } else {
                // This branch relies on an earlier parse having stored the text for this exact
                // key.
                parser.addToken(new TypedSearchQuery(TypedSearchQuery.QueryType.LOCATION, locationCache.get(searchKey), searchKey));
            }
        }
        return parser;
    }

    /**
     * Creates a view with the Base query string
     *
     * @param context - view context
     * @param v       - the parent view
     * @param query   - the Base query
     */
    public static void addQueryView(Context context, ViewGroup v, String query, String baseToken) {
        // A null query adds nothing. When query is not null, baseToken must not be null, because
        // it is trimmed without a check.
        if (null != query) {
            View view = null;
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.search_base_query_item_view, null);

            SpannableStringBuilder ssb = new SpannableStringBuilder(query);
            baseToken = baseToken.trim();
            if (!TextUtils.isEmpty(baseToken)) {
                // Matching ignores case and uses only the first occurrence. Example: query
                // "Meeting notes" with base token " notes " trims to notes, found at index 8, so
                // the span covers indexes 8 to 13.
                int tokenWordStartIndex = query.toLowerCase().indexOf(baseToken.toLowerCase());
                if (tokenWordStartIndex != -1) {
                    int queryLength = query.length();
                    int tokenWordEndWithSpaceIndex = tokenWordStartIndex + baseToken.length();
                    // Lowercasing can change the length of some characters, so an index found in
                    // the lowered text is checked against the real query length before the span is
                    // set.
                    if (tokenWordEndWithSpaceIndex <= queryLength) {
                        ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.green_primary)), tokenWordStartIndex, tokenWordEndWithSpaceIndex, 0);
                    }
                }
            }
            ((TextView) view.findViewById(R.id.search_query)).setText(ssb);
            v.addView(view);
        }
    }

    /**
     * A SEARCH token replaces any earlier base token. Every other type is appended, so duplicates
     * are kept in order.
     */
    public void addToken(TypedSearchQuery token) {
        // the SEARCH type marks the base (free-text) token
        if (token.getType() == TypedSearchQuery.QueryType.SEARCH) {
            baseToken = token;
        } else {
            if (tokens == null) {
                tokens = new ArrayList<TypedSearchQuery>();
            }
            tokens.add(token);
        }
    }

    /**
     * Returns an iterator of the tokens and the base query
     */
    public Iterator<TypedSearchQuery> tokenIterator() {
        // Returns an iterator over a new list, so calling addToken later does not disturb an
        // iteration in progress. The base token, if any, comes after all field tokens.
        List<TypedSearchQuery> lth = null;
        if (tokens == null) {
            lth = new ArrayList<TypedSearchQuery>();
        } else {
            lth = new ArrayList<TypedSearchQuery>(tokens);
        }
        if (baseToken != null) {
            lth.add(baseToken);
        }
        return lth.iterator();
    }

    /**
     * Return the base token text
     */
    public String getBaseTokenText(Context context) {
        // Returns null when the query had no free text and no any: term.
        return baseToken == null ? null : baseToken.getQueryText(context);
    }

    /**
     * Adds views for the query tokens
     *
     * @param context - view context
     * @param v       - the parent view
     * @param query   String
     */
    ViewGroup addTokenViews(Context context, ViewGroup v, String query) {
        // Adds the base token's view first and then one view per field token. The query is passed
        // so each token can highlight its own text, and the same group is returned for chaining.
        boolean first = true;
        if (baseToken != null) {
            View view = baseToken.createHighlightedView(context, query);
            v.addView(view);
            first = false;
        }
        if (tokens != null) {
            Iterator<TypedSearchQuery> i = tokens.iterator();
            while (i.hasNext()) {
                TypedSearchQuery token = i.next();
                View view = token.createHighlightedView(context, query);
                v.addView(view);
                first = false;
            }
        }
        return v;
    }
}
