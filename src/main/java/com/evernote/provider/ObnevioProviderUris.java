/*
 * Builds, once when the class is loaded, one shared routing table that maps path patterns under a
 * single provider authority to integer codes. Callers look a URI up in the public static router
 * and branch on the code it returns. The code is the only routing information this table attaches
 * to a pattern, so where several patterns share a code, the handler has to read the path segments
 * itself to tell them apart. Every registration is made on the same instance inside a static
 * initializer, so the table is filled before any other class can read the field.
 */
package com.evernote.provider;

/**
 * 此类是个映射表，初始化的时候，构造了通过URL找MATCH的表
 */
public class ObnevioProviderUris {

    /**
     * The only constructor argument given here is -1, and every code registered below is positive,
     * so -1 never collides with a registered route. The final modifier only stops the reference
     * from being reassigned.
     */
    public static final UriRouter uriMatcher = new UriRouter(-1);
    static {
        // Every call repeats the same authority literal, so renaming the authority means changing
        // every registration in this block. Patterns mix three placeholder tokens: $, * and #.
        // What each token accepts is decided by UriRouter, so swapping one token for another in a
        // pattern changes which paths reach a code.
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "preference/*", 100);
        // The four recently-viewed routes are separate literal paths with consecutive codes, 200
        // to 203. They differ only in the last path segment, so a handler can switch on the code
        // alone.
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "recentlyviewednotes", 200);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "recentlyviewedpersonalnotes", 201);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "recentlyviewedbusinessnotes", 202);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "recentlyviewedpersonalnotesexcludenotownedcospacenotes", 203);
        // notes
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "notes", 1000);
        // The literal segment "count" could also fit the "notes/$" placeholder pattern registered
        // further down. Which of the two codes, 1021 or 1001, such a path receives depends on how
        // UriRouter ranks literal segments against placeholders.
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "notes/count", 1021);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "notes/stack/*", 12000);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "notes/inactive", 1016);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "noteattrdata", 1017);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "notessnippetresources", 1015);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "notesnippetresourcessummary", 8002);
        // The places routes nest one literal segment deeper each time. "notes/places" gives 1018,
        // adding "non_null" gives 1019, and adding "count" gives 1020. Each depth is its own code,
        // not a variant of one code.
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "notes/places", 1018);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "notes/places/non_null", 1019);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "notes/places/non_null/count", 1020);

        // notes/$
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "notes/$", 1001);
        // The literal "inactive" segment comes before the placeholder, so "notes/inactive/<x>"
        // gets its own code, 1031. It is kept apart from "notes/$" (1001) and from the two-segment
        // "notes/inactive" (1016).
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "notes/inactive/$", 1031);
        // Adding "text" after "snippet" yields a different code, 1023 instead of 1014. A handler
        // keyed on 1014 never sees the longer path.
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "notes/$/snippet", 1014);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "notes/$/snippet/text", 1023);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "notes/$/tags", 1002);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "notes/$/resources", 1010);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "notes/$/resources/*", 1011);
        // This is the deepest pattern in the notes group, with three $ placeholders separated by
        // the literals "hash" and "resources". All three placeholder values have to be pulled from
        // the path by the handler, since only code 28000 is returned.
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "notes/$/hash/$/resources/$", 28000);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "personal_notes", 1030);
        //related notes
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "relatednotes/$", 1024);
        // The same first segment takes either one $ placeholder (1024) or two * placeholders
        // (1025). The number of trailing segments, and the token type, select the route.
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "relatednotes/*/*", 1025);
        //allnotes
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "allnotes", 1012);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "allnotes/$", 1013);

        //allaccountnotes
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "allaccountnotes", 1026);
        // "contentclass" here is a literal segment after "allaccountnotes", followed by a *
        // placeholder. A path without that literal stays on the bare "allaccountnotes" route
        // (1026) or matches nothing.
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "allaccountnotes/contentclass/*", 1027);

        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "notes/$/content/enml", 1003);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "notes/$/content/html", 1004);
        // "notes/$/content/html/contentclass" is registered before the wildcard form on the next
        // line, which would also fit the literal "contentclass". Whether 1022 or 1005 is returned
        // for that path depends on UriRouter's matching order.
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "notes/$/content/html/contentclass", 1022);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "notes/$/content/html/*", 1005);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "notes/$/content/scale", 1006);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "notes/$/content/scale/*", 1007);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "notes/$/thumbnail", 1008);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "notes/$/thumbnail/data", 1009);
        // These two resource thumbnail routes sit among the note content routes, but they belong
        // to the "resources/$" path family registered below. Adding "data" after "thumbnail"
        // switches the code from 5008 to 5007.
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "resources/$/thumbnail/data", 5007);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "resources/$/thumbnail", 5008);

        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "notetags", 9000);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "snippets", 8000);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "snippets_for_notebook", 8001);


        // notebooks
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "notebooks", 2000);
        // "notecount" and "count" are separate literal routes, 2002 and 2005. Both could also fit
        // the "notebooks/$" pattern below, so their precedence again rests on UriRouter.
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "notebooks/notecount", 2002);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "notebooks/count", 2005);
        // Three size routes overlap. "notebooks/size/$" (16004) takes one more segment than
        // "notebooks/size" (2004), and "notebooks/size" itself could also fit "notebooks/$"
        // (2001).
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "notebooks/size/$", 16004);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "notebooks/size", 2004);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "notebooks/$", 2001);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "notebooks/$/notes", 2003);

        // tags
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "tags", 3000);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "tags/count", 3005);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "tags/notecount", 3002);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "tags/notes", 3004);
        // The literal routes "count", "notecount" and "notes" above share the same depth as this $
        // pattern. Those three words reach 3005, 3002 and 3004 only if UriRouter prefers literals.
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "tags/$", 3001);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "tags/$/notes", 3003);

        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "smarttags", 3007);

        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "savedsearches", 4000);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "savedsearches/$", 4001);

        // reminders
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "remindernotes", 3008);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "businessremindernotes", 3009);

        // resources
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "resources", 5000);
        // "resources/$", "resources/$/data" and "resources/$/inkpng" all share the $ placeholder
        // but end differently. That gives three distinct codes: 5001, 5002 and 5005.
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "resources/$", 5001);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "resources/$/data", 5002);
        // This recognition-data route lives under "notes/$" rather than "resources". It ends in a
        // * placeholder whose value the handler must read from the path.
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "notes/$/resources_recodata/*", 5004);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "resourceappdata", 5006);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "resources/$/inkpng", 5005);

        // error logs
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "errorLogs", 6000);

        // search
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "linkedsearch/$/*", 16003);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "businesssearch/*", 16007);


        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "search/*", 7000);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "searchall/*", 7001);
        // The pattern takes a * segment, a $ segment and another * segment. It returns 10013,
        // separate from every "searchfilter" route below.
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "searchfilterall/*/$/*", 10013);
        // The three "searchfilter" registrations cover zero, one and three trailing segments, all
        // sharing code 10000. No two-segment form is registered, and the handler must count
        // segments to know which form arrived.
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "searchfilter/*/*/*", 10000);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "searchfilter/*", 10000);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "searchfilter/", 10000);
        // The "businessfilter" family mirrors the search filter forms with code 10010. Its
        // zero-segment form is written without a trailing slash, unlike "searchfilter/" above.
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "businessfilter/*/*/*", 10010);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "businessfilter/*", 10010);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "businessfilter", 10010);
        // All three linked search filter forms share 10005. The first adds a leading * segment,
        // and the third ends in a slash with nothing after the $ segment.
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "linkedsearchfilter/*/$/*", 10005);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "linkedsearchfilter/$/*", 10005);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "linkedsearchfilter/$/", 10005);
        // This is the largest code in the table. It is the only route registered under
        // "search_suggest_query", and it takes one * segment.
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "search_suggest_query/*", 100000);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "searchhistory", 10001);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "searchdefinition", 10002);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "searchresult", 10003);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "recentsearch", 10006);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "business_recentsearch", 10015);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "savedsearch", 10007);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "personal_savedsearch", 10014);
        // The four context routes each take two * segments. Personal and business, notebook and
        // tag combinations each get their own code, 10008 to 10012.
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "notebookcontext/*/*", 10008);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "tagcontext/*/*", 10009);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "businessnotebookcontext/*/*", 10011);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "businesstagcontext/*/*", 10012);

        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "guidupdates", 11000);

        // linked notebooks
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "linkednotebooks/true", 13028);
        // "true" and "false" are literal segments that share one code here, and the same holds for
        // the "notecount", "count" and "size" pairs below. A handler on 13028, 13029, 13037 or
        // 13030 must read the final segment to learn which was requested.
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "linkednotebooks/false", 13028);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "linkednotebooks/notecount/true", 13029);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "linkednotebooks/notecount/false", 13029);
        // This and the next route end in a slash with no further segment, giving 13000 and 13004.
        // They are separate from the "true" and "false" literal forms.
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "linkednotebooks/", 13000);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "linkednotebooks/notecount/", 13004);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "linkednotebooks/count", 13024);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "linkednotebooks/count/true", 13037);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "linkednotebooks/count/false", 13037);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "linkednotebooks/size/true", 13030);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "linkednotebooks/size/false", 13030);
        // "linkednotebooks/size/$" (16005), "linkednotebooks/size" (13001) and "linkednotebooks/$"
        // (13002) overlap the same way as the personal notebook size routes.
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "linkednotebooks/size/$", 16005);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "linkednotebooks/size", 13001);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "linkednotebooks/$", 13002);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "linkednotebooks/$/notes", 13003);

        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "firstsync", 17000);
        // The "firstsync" family has a bare route, a route taking one $ segment, and a separate
        // "firstsyncbiz" path. That gives codes 17000, 17001 and 17002.
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "firstsync/$", 17001);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "firstsyncbiz", 17002);

        // linked notes
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "linkednotes", 13005);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "linkednotes/inactive", 13020);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "linkednotes/count", 13027);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "linkednoteattrdata", 13023);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "linkednotessnippetresources", 13022);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "linkednotessnippetresourcessummary", 8003);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "linkednotes/stack/*", 13039);
        // "linkednotes/inactive/$" is kept distinct from "linkednotes/$" by its literal second
        // segment. It returns 16008 rather than a code in the 13000 range used by its neighbours.
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "linkednotes/inactive/$", 16008);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "linkednotes/$", 13006);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "linkednotes/$/snippet", 13021);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "linkednotes/$/snippet/text", 13026);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "linkednotes/$/content/enml", 13007);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "linkednotes/$/content/html", 13008);
        // As in the personal notes group, the literal "contentclass" and the * placeholder on the
        // next line can both fit the same path, so the code returned, 13025 or 13009, depends on
        // the matching order.
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "linkednotes/$/content/html/contentclass", 13025);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "linkednotes/$/content/html/*", 13009);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "linkednotes/$/content/scale", 13010);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "linkednotes/$/content/scale/*", 13011);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "linkednotes/$/thumbnail", 13014);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "linkednotes/$/thumbnail/data", 13015);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "linkedresources/$/thumbnail/data", 14007);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "linkedresources/$/thumbnail", 14008);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "linkednotes/$/resources", 13016);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "linkednotes/$/resources/*", 13017);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "linkednotes/$/tags", 16001);

        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "alllinkednotes", 13012);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "alllinkednotes/$", 13013);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "businessnotes", 13031);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "allbusinessnotes", 13032);
        // This route differs from "allbusinessnotes" by the "active" infix and returns its own
        // code, 130321. A switch that handles only 13032 will not cover it.
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "allactivebusinessnotes", 130321);

        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "linkedresources", 14000);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "linkedresources/$", 14001);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "linkedresources/$/data", 14002);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "linkedresources/$/inkpng", 14003);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "linkednotesandnotebooks", 13036);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "linkednotes/$/resources_recodata/*", 14004);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "linkedresourceappdata", 14005);

        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "linkednotetags", 15000);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "linkedtags", 13018);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "businesstags", 13034);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "linkedtags/count", 13038);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "linkedtags/notecount", 13033);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "linkedtags/nbinfo", 13035);
        // This route sits among the linked tag routes but is registered with code 3006. Handlers
        // must look for 3006, not a 13000-range code, to serve it.
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "linkedtags/notes", 3006);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "linkedtags/$", 13019);
        // "linkedtags/$/notes" returns 16002, while "linkedtags/$" alone returns 13019.
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "linkedtags/$/notes", 16002);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "linked_searchhistory", 16006);

        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "syncstate", 18000);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "syncerrors", 18001);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "searchindex", 19000);

        // JS related URLs
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "notejs", 20000);
        // The script and icon routes below are fixed single-segment paths with no placeholders.
        // Each maps to exactly one code in the 20000 range.
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "editnotejs", 20001);

        // icons
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "audioicon", 20002);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "attachmenticon", 20003);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "overflowicon", 20008);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "videoicon", 20004);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "videoiconlarge", 20005);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "checkboxicon_unchecked", 20006);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "checkboxicon_checked", 20007);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "archiveicon", 20009);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "editicon", 20010);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "openicon", 20011);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "playicon", 20012);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "postitlogo", 20013);

        // The shortcut routes are all single literal segments. Increment, decrement and count are
        // separate paths with separate codes, not parameters of one route.
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "shortcuts", 21001);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "detailed_shortcuts", 21004);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "shortcutslog", 21002);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "unsynced_linked_nbs", 21003);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "shortcuts_increment", 21005);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "shortcuts_decrement", 21006);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "cache", 21007);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "shortcuts_count", 21008);

        // note/biz location
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "notelocations", 1028);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "linkedlocations", 1029);

        // recent notebooks
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "recentNotebooks", 2006);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "recentLinkedNotebooks", 2007);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "recentBusinessNotebooks", 2008);

        // messages
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "messagethreads", 22000);
        // The bare "messagethreads" path and the form with one # segment share 22000, so the
        // handler must check whether a thread segment is present. "contacts" and "identities"
        // below follow the same pattern.
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "messagethreads/#", 22000);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "messages", 22001);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "messageattachments", 22002);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "messagethreadparticipants", 22003);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "contacts", 22004);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "contacts/#", 22004);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "identities", 22005);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "identities/#", 22005);
        // Thread message routes nest # placeholders. "messagethreads/#/messages" gives 22006, and
        // appending "/#" gives 22011.
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "messagethreads/#/messages", 22006);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "messagethreads/#/messages/#", 22011);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "messagethreadchanges", 22019);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "messagethreads/#/messagethreadchanges", 22018);
        // Code 22002 is shared by three patterns: "messageattachments", "messageattachments/#" and
        // the nested attachments path on the next line. The handler must parse the path to learn
        // which identifiers were supplied.
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "messageattachments/#", 22002);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "messagethreads/#/messages/#/attachments", 22002);
        // Adding a trailing # to the participants path switches the code from 22003 to 22012. The
        // bare "messagethreadparticipants" route also returns 22003.
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "messagethreads/#/participants", 22003);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "messagethreads/#/participants/#", 22012);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "messagethreads/#/withremovedparticipants", 22021);

        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "outboundmessages", 22007);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "outboundmessagethreadchanges", 22020);
        // The single-message outbound route returns 220010. This code has six digits, unlike the
        // five-digit codes around it.
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "outboundmessages/#", 220010);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "outboundmessagethreads/#/participants", 22009);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "outboundmessages/#/attachments", 22008);
        // The outbound thread routes each take one # segment for the thread. The bare
        // "outboundmessagethreads" (22014) and "outboundmessagethreads/#" (22015) are distinct
        // codes, unlike the shared code used by the inbound "messagethreads" pair.
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "outboundmessagethreads/#/messages", 22013);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "outboundmessagethreads", 22014);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "outboundmessagethreads/#", 22015);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "userprofiles", 22016);

        // notes shared
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "sharednotes", 22017);

        // This is a single literal route, code 23002, with no placeholders.
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "websocket", 23002);
        //co-space
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "velvitra", 24000);
        // The co-space routes are literal single segments with consecutive codes, 24000 to 24003.
        // None of them takes a placeholder, so any identifiers must travel outside the path, for
        // example in query arguments.
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "cospacenotebook", 24001);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "cospacenote", 24002);
        uriMatcher.addURI("com.obnevio.voicenote.yinxiangprovider", "cospacemember", 24003);
    }

}
