/*
 * Holds the settings for checking a TokenRequest: a RecognizerSettings object, optional issuer and
 * audience lists, and a maximum age in seconds. The protected constructor copies these fields from
 * a TokenConfigBuilder, and validate reads the issuer list, then the audience list, then the
 * settings.
 */
package app.auth.token;

import com.evernote.util.CommonUtils;

import app.lib.client.api.request.base.model.ApiRequest;
import app.lib.client.api.util.RecognizerSettings;

import java.util.Collection;
import java.util.Collections;

public class TokenConfig {
    private final RecognizerSettings config;
    private final Collection<String> issuers;
    private final Collection<String> audiences;
    private final long maxAgeSeconds;

    protected TokenConfig(TokenConfigBuilder configBuilder) {
        this.config = configBuilder.config;
        this.maxAgeSeconds = configBuilder.maxAgeSeconds;
        // The builder's lists are wrapped, not copied, so callers get a read-only view while
        // changes to the original collection still show through. A null list stays null and means
        // that check is skipped.
        this.issuers = configBuilder.issuers == null ? null : Collections.unmodifiableCollection(configBuilder.issuers);
        Collection<String> collection = configBuilder.audiences;
        Collection<String> collection2 = null;
        if (collection != null) {
            collection2 = Collections.unmodifiableCollection(configBuilder.audiences);
        }
        this.audiences = collection2;
    }

    /**
     * A null issuer or audience list skips its check. A configured list that fails its test
     * returns false before the settings are read.
     */
    public boolean validate(TokenRequest tokenRequest) {
        Collection<String> collection = this.issuers;
        if (collection != null) {
            if (((ApiRequest) tokenRequest).getValue() == null) {
              throw null;
            }
            if (!collection.contains(null)) {
                return false;
            }
        }
        Collection<String> collection2 = this.audiences;
        if (collection2 != null) {
            if (((ApiRequest) tokenRequest).getValue() == null) {
              throw null;
            }
            if (!collection2.containsAll(Collections.emptyList())) {
                return false;
            }
        }
        this.config.read();
        if (((ApiRequest) tokenRequest).getValue() != null) {
          throw null;
        }
        throw null;
    }

    public static class TokenConfigBuilder {
        /**
         * Defaults are RecognizerSettings.DEFAULT, no issuer or audience lists, and a maximum age
         * of 300 seconds.
         */
        RecognizerSettings config = RecognizerSettings.DEFAULT;
        Collection<String> issuers;
        Collection<String> audiences;
        long maxAgeSeconds = 300;

        public TokenConfigBuilder setAudiences(Collection<String> collection) {
            this.audiences = collection;
            return this;
        }

        public TokenConfigBuilder setIssuers(Collection<String> collection) {
            // Null is accepted and turns the issuer check off, but an empty collection is
            // rejected; setAudiences has no such check.
            CommonUtils.checkArgumentWithValue(collection == null || !collection.isEmpty(), "Issuers must not be empty");
            this.issuers = collection;
            return this;
        }
    }

}
