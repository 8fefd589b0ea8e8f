package com.evernote.context;

import com.evernote.messages2.RelatedContentSourcePreference;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.util.LocaleUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

public class RelatedSourceNames {
    
    protected final static TaggedLogger LOG;

    static {
        String simpleName = RelatedSourceNames.class.getSimpleName();
        LOG = new TaggedLogger(simpleName, null);
    }
    
    /**
     * Local display names for source IDs, used in place of the service-given name outside the
     * locales listed below.
     */
    private static HashMap<String, String> sourceNames = new HashMap<String, String>();
    private static HashMap<String, HashSet<Locale>> sourceLocales = new HashMap<String, HashSet<Locale>>();
    static {
        sourceNames.put("nikkei", "Nikkei");
        sourceNames.put("nikkei.bp.business", "Nikkei Business Online");
        sourceNames.put("nikkei.bp.itpro", "ITpro");
        sourceNames.put("nikkei.bp.kenplatz", "Nikkei Architecture");
        sourceNames.put("nikkei.bp.tech", "Nikkei Technology Online");

        // Every source listed here is limited to the same two locales, Locale.JAPAN and
        // Locale.JAPANESE.
        sourceLocales.put("nikkei", new HashSet<Locale>(Arrays.asList( Locale.JAPAN, Locale.JAPANESE) ));
        sourceLocales.put("nikkei.bp.business", new HashSet<Locale>(Arrays.asList( Locale.JAPAN, Locale.JAPANESE) ));
        sourceLocales.put("nikkei.bp.itpro", new HashSet<Locale>(Arrays.asList( Locale.JAPAN, Locale.JAPANESE) ));
        sourceLocales.put("nikkei.bp.kenplatz", new HashSet<Locale>(Arrays.asList( Locale.JAPAN, Locale.JAPANESE) ));
        sourceLocales.put("nikkei.bp.tech", new HashSet<Locale>(Arrays.asList( Locale.JAPAN, Locale.JAPANESE) ));
    }
    
    /**
     * Returns the empty string when the source has no ID, the service-given name for unlisted IDs
     * and matching locales, and the local name otherwise.
     */
    public static String getSourceName(RelatedContentSourcePreference relatedContentSourcePreference) {
        
        String sourceId = relatedContentSourcePreference.getSourceId();
        
        //sourceId should be present for all source names!
        if (sourceId == null) {
            LOG.error("getSourceName - sourceId is null; returning empty string", null);
            return "";
        }
        
        if (sourceNames.containsKey(sourceId)== false) {
            // No entry in our local HashMap; use the name given by the service
            return relatedContentSourcePreference.getSourceName();
        } else {
            // we have an entry in our local HashMap
            
            HashSet<Locale> localesForThisSourceId = sourceLocales.get(sourceId);
            
            // Locale equality is exact, so a current locale with a different country or variant
            // does not match and the local name is returned.
            if (localesForThisSourceId != null && localesForThisSourceId.contains(LocaleUtil.getCurrentLocale())) {
                // The current locale is one of the locales listed for this source,
                // so the name given by the service is used
                
                return relatedContentSourcePreference.getSourceName();
            } else {
                // We use our local entry if the NEXT TWO conditions are met
                // 1) There is no local entry describing which locales for which to follow our local entry
                // 2) There IS a local entry describing the locales, but we are not currently in those locales
                
                return sourceNames.get(sourceId);
            }
        }
        
    }
    
    


}
