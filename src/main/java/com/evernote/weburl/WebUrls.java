/*
 * Builds the web addresses the app opens by joining a service host string with fixed paths, and
 * classifies URLs by substring match. isTrustedHost decides whether a host may be handled in-app.
 * It merges fixed default hosts, the hosts of every account's session info, the selected bootstrap
 * profile's settings and two help pages into one set. That set is cached in static fields while an
 * account is active, keyed by the accounts' service hosts. formatDisclaimerHtml reuses the terms
 * and privacy builders to produce opening anchor tags for a caller-supplied format string.
 */
package com.evernote.weburl;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.evernote.billing.BillingUtil;
import com.evernote.client.AbstractAccount;
import com.evernote.client.AccountInfoException;
import com.evernote.client.AppAccountInfo;
import com.evernote.config.ConfigManager;
import com.evernote.auth.BootstrapProfile;
import com.evernote.auth.ProfileSettingsInfo;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.helper.BootstrapProfileManager;
import com.evernote.util.AppLocator;
import com.evernote.util.TabletDetector;
import app.text.TextHelpers;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Holds static URLs for use anywhere in the app
 */
public class WebUrls {

  /**
   * Used only to warn when an extra URL cannot be parsed while building the trusted host set.
   */
  protected static final TaggedLogger log = TaggedLogger.forClass(WebUrls.class);

  // A known set of host that are expected to work. These are used to check that a Uri should be handled in-app
  private static Set<String> cachedTrustedHosts;
  // Service hosts of the accounts that cachedTrustedHosts was built from
  private static String cachedAccountsKey;
  /**
   * Baseline copied into a fresh mutable set on every rebuild, so the unmodifiable wrapper is
   * never written to.
   */
  private static final Set<String> defaultTrustedHosts = Collections.unmodifiableSet(new HashSet<String>() {{
    add("notes.example");
    add("stage.notes.example");
    add("sandbox.notes.example");
    add("app.preprod.notes.example");
    add("www.memo.example");
    add("stage-www.memo.example");
    add("app.memo.example");
    add("stage.memo.example");
  }});

  /**
   * Read once when the class is initialized, then appended to every registration URL.
   */
  public static final String releaseCode = AppLocator.releaseProperties().getReferralCode();

  /**
   * Get the registration URL
   *
   * @param serviceHost The top level host
   * @return The URL
   */
  public static String getRegistrationUrl(String serviceHost) {
    // Plain concatenation, so serviceHost must already carry the scheme, and a trailing slash on
    // it would give a double slash before the path.
    return serviceHost + "/Registration.action?code=" + releaseCode;
  }

  /**
   * The result is the host's setAuthToken page, carrying the auth token and a catalog URL as
   * targetUrl. The catalog URL gets one sku parameter per entry, mapped through BillingUtil, for
   * example two SKUs give catalog?sku=X&sku=Y. An empty array leaves the catalog URL with no
   * query.
   */
  public static String getSetAuthTokenUrl(String serviceHost, String[] skus, String authToken) {
    final Uri.Builder targetBuilder = Uri.parse(serviceHost + "/commerce/catalog").buildUpon();
    for (String sku : skus) {
      targetBuilder.appendQueryParameter("sku", BillingUtil.getWebBillingItemCode(sku));
    }
    final String targetUrl = targetBuilder.toString();
    // appendQueryParameter encodes the whole target URL, so its own ? and & stay inside the
    // targetUrl value and don't merge into the outer query.
    return Uri.parse(serviceHost).buildUpon()
        .appendPath("setAuthToken")
        .appendQueryParameter("auth", authToken)
        .appendQueryParameter("targetUrl", targetUrl)
        .toString();
  }

  public static String getAmazonSkuJsonUrl(String serviceHost) {
    return TextHelpers.concatTwo(serviceHost, "/download/amazon/commerce/PremiumCommerceSku.json");
  }

  public static String getAndroidSkuJsonUrl(String serviceHost) {
    return TextHelpers.concatTwo(serviceHost, "/download/android/commerce/PremiumCommerceSku.json");
  }

  /**
   * Shared by the business setup and subscriptions URLs as their layout value.
   */
  public static String getDeviceLayout() {
    return TabletDetector.isTablet2() ? "android_tablet" : "android_phone";
  }

  public static String getPointsUrl(String serviceHost) {
    return TextHelpers.concatFour(
        serviceHost, "/", "Points.action", "?layout=embedded");
  }

  public static String getUsageSurveyUrl(String serviceHost) {
    return TextHelpers.concatThree(serviceHost, "/", "UsageSurvey.action");
  }

  public static String getContextSettingsUrl(String serviceHost) {
    return TextHelpers.concatThree(serviceHost, "/", "ContextSettings.action");
  }

  public static String getChangeEmailUrl(String serviceHost) {
    return TextHelpers.concatThree(serviceHost, "/", "secure/ChangeEmail.action");
  }

  public static String getBusinessSetupUrl(String AccountUrl) {
    return AccountUrl + "/business/BusinessSimpleSetupStart.action?layout=" + getDeviceLayout();
  }

  public static String getTwoStepHelpUrl(String AccountUrl) {
    return TextHelpers.concatThree(AccountUrl, "/", "TwoStepHelp.action");
  }

  /**
   * Starts from the account's web prefix URL rather than a passed host; AccountInfoException from
   * reading the session info goes to the caller.
   */
  public static Uri getSubscriptionsUri(AbstractAccount account) throws AccountInfoException
  {
    return Uri.parse(account.getSessionInfo().getWebPrefixUrl())
        .buildUpon()
        .appendEncodedPath("subscriptions")
        .appendQueryParameter("layout", WebUrls.getDeviceLayout())
        .build();
  }

  /**
   * Matches the text anywhere in the string, including the query part.
   */
  public static boolean isSupportLoginUrl(String url) {
    return url.contains("SupportLogin.action");
  }

  public static boolean isTwoStepHelpUrl(String url) {
    return (url != null) && url.contains("TwoStepHelp.action");
  }

  public static String getPrivacyPolicyUrl(String serviceHost) {
    // With an active account and the flag unset, a fixed public page is returned and serviceHost
    // is ignored; otherwise the page is relative to serviceHost.
    if (AppLocator.accountManager().hasActiveAccount() && !TextHelpers.isAccountFlagSet()) {
      return "https://www.memo.example/en/legal-privacy/";
    }
    return TextHelpers.concatThree(serviceHost, "/", "legal-privacy/voicenote/");
  }

  public static String getSupportArticleUrl(String serviceHost) {
    return TextHelpers.concatThree(serviceHost, "/", "contact/support/kb/#!/article/89416158");
  }

  public static String getTermsOfServiceUrl(String serviceHost) {
    if (AppLocator.accountManager().hasActiveAccount() && !TextHelpers.isAccountFlagSet()) {
      return "https://www.memo.example/en/legal/tos/";
    }
    return TextHelpers.concatThree(serviceHost, "/", "legal/tos/voicenote/");
  }

  public static String getVoiceNotePrivacyUrl(String serviceHost) {
    return TextHelpers.concatThree(serviceHost, "/", "legal-privacy/voicenote/");
  }

  public static String formatDisclaimer(String format, String firstArg) {
    // Passes true, so both links are built from the selected bootstrap profile's marketing URL.
    return formatDisclaimerHtml(format, firstArg, true);
  }

  public static String formatDisclaimerHtml(String format, String firstArg, boolean useProfileUrl) {
    String marketingUrl;
    String privacyLink = "";
    // Chooses the base host for both links: the profile's marketing URL, or the configured landing
    // value with a built-in default.
    if (useProfileUrl)
    {
      BootstrapProfile profile = BootstrapProfileManager.getInstance().getSelectedProfile();
      if (profile == null)
      {
        // With no selected profile the result is an empty string, and the format is never applied.
        return privacyLink;
      } else
      {
        marketingUrl = profile.getSettings().getMarketingUrl();
      }
    } else
    {
      marketingUrl = ConfigManager.getInstance().getValue("landing_disclaimer_url", "https://www.memo.example");
    }
    // May yield the fixed public terms page when an account is active, while the privacy link is
    // always relative to marketingUrl.
    String termsUrl = getTermsOfServiceUrl(marketingUrl);
    StringBuilder termsBuilder = TextHelpers.newBuilderWith("<a href=\"").append(termsUrl).append("\">");
    String termsLink = termsBuilder.toString();
    String privacyUrl = getVoiceNotePrivacyUrl(marketingUrl);
    StringBuilder privacyBuilder = TextHelpers.newBuilderWith("<a href=\"").append(privacyUrl).append("\">");
    privacyLink = privacyBuilder.toString();
    // The format takes the opening and closing tags of both links, optionally preceded by firstArg
    if (firstArg == null)
    {
      // The format must take four %s in order: terms opening tag, its close, privacy opening tag,
      // its close. An example is "See %sTerms%s and %sPrivacy%s".
      return String.format(format, new Object[] {
          termsLink, "</a>", privacyLink, "</a>"
      });
    } else
    {
      return String.format(format, new Object[] {
          firstArg, termsLink, "</a>", privacyLink, "</a>"
      });
    }
  }

  public static boolean isCheckoutUrl(String url) {
    // The exclusion is needed because "QuotaCheckout.action" contains "Checkout.action". So
    // .../QuotaCheckout.action gives false while .../Checkout.action gives true.
    return (url != null) && (url.contains("Checkout.action") || url.contains("subscriptions")) && !url.contains("QuotaCheckout.action");
  }

  public static boolean isEmailVerificationUrl(String url) {
    return (url != null) && url.contains("EmailVerification.action");
  }

  public static boolean isTrustedHost(String host) {
    final String accountsKey = accountsCacheKey();
    // The cache is reused only while an account is active and the current service-host key equals
    // the stored one. Adding or removing an account changes the key and forces a rebuild.
    if (AppLocator.accountManager().hasActiveAccount() && cachedTrustedHosts != null
        && accountsKey.equals(cachedAccountsKey)) {
      return cachedTrustedHosts.contains(host);
    }

    // URLs whose hosts are trusted as well
    final Set<String> extra_urls = new HashSet<String>();

    // Copy so the default set stays unchanged.
    final Set<String> trusted_hosts = new HashSet<>(defaultTrustedHosts);

    final Iterator<AbstractAccount> accounts = TextHelpers.accountIterator();
    while (accounts.hasNext()) {
      final AppAccountInfo info = accounts.next().getSessionInfo();
      // The service host is added as-is, while the URLs below are reduced to their hosts by
      // parsing.
      trusted_hosts.add(info.getServiceHost());
      extra_urls.add(info.getMarketingUrl());
      extra_urls.add(info.getSupportUrl());

      extra_urls.add(info.getCardscanUrl());
      extra_urls.add(info.getNoteStoreUrl());
      extra_urls.add(info.getUtilityApiUrl());
      extra_urls.add(info.getWebSocketUrl());
      extra_urls.add(info.getBizNoteStoreUrl());
      extra_urls.add(info.getBizWebApiPrefix());
      extra_urls.add(info.getSupportUrl());
    }

    // Add bootstrap uris if present
    final BootstrapProfile profile = BootstrapProfileManager.getInstance().getSelectedProfile();
    if (profile != null && profile.getSettings() != null) {
      final ProfileSettingsInfo settings = profile.getSettings();

      trusted_hosts.add(settings.getServiceHost());
      extra_urls.add(settings.getMarketingUrl());
      extra_urls.add(settings.getSupportUrl());
      extra_urls.add(settings.getCardscanUrl());
      extra_urls.add(settings.getAccountEmailDomain());
    }

    extra_urls.add("https://help.notes.example/hc/articles/209129077?layout=tight");
    extra_urls.add("https://help.notes.example/hc/articles/209126867?layout=tight");

    // Entries whose parsed host is null add nothing. Parse exceptions are logged and skipped, so
    // one bad value doesn't stop the rest.
    for (String url : extra_urls) {
      try {
        final String parsedHost = Uri.parse(url).getHost();
        if (parsedHost != null) {
          trusted_hosts.add(parsedHost);
        }
      } catch (Exception e) {
        log.warn("Couldn't parse trustedUrl: " + url, null);
      }
    }

    // Only cache if we have an account
    if (AppLocator.accountManager().hasActiveAccount()) {
      cachedTrustedHosts = trusted_hosts;
      cachedAccountsKey = accountsKey;
    }

    return trusted_hosts.contains(host);
  }

  /**
   * Key is each account's service host followed by a newline, in iterator order. For example, two
   * accounts with hosts a and b give "a\nb\n", and no accounts give an empty string.
   */
  private static String accountsCacheKey() {
    final StringBuilder key = new StringBuilder();
    final Iterator<AbstractAccount> accounts = TextHelpers.accountIterator();
    while (accounts.hasNext()) {
      key.append(accounts.next().getSessionInfo().getServiceHost()).append('\n');
    }
    return key.toString();
  }

  /**
   * Returns true if the given Uri's host is trusted, false otherwise.
   *
   * Throws {@link NullPointerException} if {@code uri} is null.
   */
  public static boolean isTrustedUri(@NonNull Uri uri) {
    final String host = uri.getHost();
    return isTrustedHost(host);
  }
}
