package com.evernote.billing;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.vending.billing.IInAppBillingService;
import com.evernote.AppPrefs;
import com.evernote.Evernote;
import com.evernote.billing.prices.GooglePrice;
import com.evernote.billing.prices.Price;
import com.evernote.billing.prices.WebPrice;
import com.evernote.billing.provider.AmazonBillingProvider;
import com.evernote.billing.provider.BillingProvider;
import com.evernote.billing.provider.BillingProvider2;
import com.evernote.billing.provider.BillingProviderUnavailableException;
import com.evernote.billing.provider.GoogleBillingProvider;
import com.evernote.billing.provider.UnsupportedBillingProvider;
import com.evernote.billing.transaction.BillingTransaction;
import com.evernote.billing.transaction.BillingTransactionManager;
import com.evernote.client.AbstractAccount;
import com.evernote.client.analytics.EventTracker2;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.HomeActivity;
import com.evernote.util.AppLocator;
import com.evernote.util.RequestUtil;
import com.evernote.weburl.WebUrls;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

/**
 * An account's billing: which store sells the upgrade on this device (Google Play, Amazon or the
 * web), the store products mapped to the app's internal SKUs, and the prices the store last gave.
 * Purchases themselves are the store's; where no store answers, the maps stay empty and the
 * account stays as the service reports it.
 */
public class BillingUtil {

    private static final TaggedLogger LOG = TaggedLogger.forClass(BillingUtil.class);

    private static final int PLAY_STORE_API_VERSION = 3;
    private static final String PLAY_STORE_PACKAGE = "com.android.vending";
    private static final String AMAZON_STORE_PACKAGE = "com.amazon.venezia";
    private static final String ITEM_TYPE_SUBS = "subs";

    private final AbstractAccount account;
    /** Store SKU to internal SKU, as the service lists them. */
    private volatile Map<String, String> skuMapping;
    /** Internal SKU to the store's price. */
    private volatile Map<String, Price> skuToPriceMap;
    private volatile Map<String, Price> internalSkuToWebPriceMap;
    private BillingProvider2 billingProvider;

    protected BillingUtil(AbstractAccount account) {
        this.account = account;
    }

    /** Where the account's billing settings are kept: the account's own preferences. */
    public com.evernote.client.AccountSettings getBillingPref() {
        return account.getSettings();
    }

    /** The account's background billing work (the alarm at the end of its billing cycle). */
    public BillingHelper getBillingHelper() {
        return new BillingHelper(account);
    }

    public static BillingUtil create(AbstractAccount account) {
        return new BillingUtil(account);
    }

    // ---- the store

    /** Whether the app came from the Amazon store. */
    public static boolean isAmazon() {
        Context context = Evernote.getAppContext();
        try {
            return AMAZON_STORE_PACKAGE.equals(context.getPackageManager().getInstallerPackageName(context.getPackageName()));
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean isPlayStoreInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(PLAY_STORE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public BillingProvider getBillingProviderType(Context context) {
        if (isAmazon()) {
            return BillingProvider.AMAZON;
        }
        if (isPlayStoreInstalled(context)) {
            return BillingProvider.GOOGLE;
        }
        return BillingProvider.WEB;
    }

    public synchronized boolean isBillingProviderInitialized() {
        return billingProvider != null;
    }

    /**
     * The provider that sends this account's receipts to the service; made on first use, which
     * the local broadcast "BILLING_PROVIDER_INITIALIZED" announces.
     */
    public synchronized BillingProvider2 getBillingProvider() throws BillingProviderUnavailableException {
        if (billingProvider == null) {
            Context context = Evernote.getAppContext();
            try {
                switch (getBillingProviderType(context)) {
                    case GOOGLE:
                        billingProvider = new GoogleBillingProvider(account, ITEM_TYPE_SUBS);
                        break;
                    case AMAZON:
                        billingProvider = new AmazonBillingProvider(account);
                        break;
                    default:
                        billingProvider = new UnsupportedBillingProvider(account);
                        break;
                }
            } catch (RuntimeException e) {
                throw new BillingProviderUnavailableException(e);
            }
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("BILLING_PROVIDER_INITIALIZED"));
        }
        return billingProvider;
    }

    /** Checks once at start that the Play billing service answers, so that later calls find it bound quickly. */
    public static void initializeGoogleIAPBilling(Context context) {
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean supported = invokeService(appContext, false, false, new BillingServiceClient() {
                    @Override
                    public boolean invoke(IInAppBillingService service) throws Exception {
                        return service.isBillingSupported(PLAY_STORE_API_VERSION, appContext.getPackageName(), ITEM_TYPE_SUBS) == 0;
                    }
                });
                LOG.debug("initializeGoogleIAPBilling - subscriptions supported = " + supported, null);
            }
        }, "initializeGoogleIAPBilling").start();
    }

    public static int getPlayStoreApiVersion() {
        return PLAY_STORE_API_VERSION;
    }

    /**
     * Binds the Play billing service, runs the client on it and unbinds. Gives false when the
     * service is not there, does not connect within the wait, or the client fails.
     *
     * @param wait       whether to wait for the connection (else only an already quick bind works)
     * @param mainThread whether the caller runs on the main thread, where the wait is short
     */
    public static boolean invokeService(Context context, boolean wait, boolean mainThread, BillingServiceClient client) {
        final IInAppBillingService[] bound = new IInAppBillingService[1];
        final CountDownLatch latch = new CountDownLatch(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // a device hands no null binder here; a test environment without the store does
                bound[0] = service == null ? null : AppLocator.googleInAppBillingService(service);
                latch.countDown();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                bound[0] = null;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage(PLAY_STORE_PACKAGE);
        boolean bindCalled = false;
        try {
            bindCalled = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            if (!bindCalled) {
                LOG.info("invokeService - the billing service is not available", null);
                return false;
            }
            latch.await(wait && !mainThread ? 30 : 1, TimeUnit.SECONDS);
            IInAppBillingService service = bound[0];
            if (service == null) {
                LOG.info("invokeService - the billing service did not connect", null);
                return false;
            }
            return client.invoke(service);
        } catch (Exception e) {
            LOG.error("invokeService - failed", e);
            return false;
        } finally {
            if (bindCalled) {
                try {
                    context.unbindService(connection);
                } catch (Exception e) {
                    LOG.warn("invokeService - unbind failed", e);
                }
            }
        }
    }

    // ---- SKUs

    /**
     * The store products the service lists for this store, store SKU to internal SKU. Read once
     * (then kept); an unreachable service gives an empty map.
     */
    public Map<String, String> fetchEvernoteSkuMapping() {
        Map<String, String> mapping = skuMapping;
        if (mapping != null) {
            return mapping;
        }
        mapping = new HashMap<>();
        try {
            String host = account.getSessionInfo().getServiceUrl();
            String url = isAmazon() ? WebUrls.getAmazonSkuJsonUrl(host) : WebUrls.getAndroidSkuJsonUrl(host);
            JSONObject json = RequestUtil.requestJson(RequestUtil.createLocalizedRequest(url).build());
            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                String internalSku = it.next();
                String storeSku = json.optString(internalSku, null);
                if (!TextUtils.isEmpty(storeSku)) {
                    mapping.put(storeSku, internalSku);
                }
            }
        } catch (Exception e) {
            LOG.error("fetchEvernoteSkuMapping - failed", e);
        }
        applyPremiumSkuOverride(mapping);
        skuMapping = mapping;
        return mapping;
    }

    private static void applyPremiumSkuOverride(Map<String, String> mapping) {
        String override = AppPrefs.TestPrefs.premiumSkuOverride.value();
        if (!TextUtils.isEmpty(override)) {
            mapping.values().remove("premium_1mon");
            mapping.put(override, "premium_1mon");
        }
    }

    /** The test setting for the premium store SKU changed: the SKUs and prices are read again. */
    public void updatePremiumSkuFromOverride() {
        skuMapping = null;
        skuToPriceMap = null;
    }

    /** The internal SKU of a store SKU, or null when the service lists no such product. */
    public String getInternalSku(String storeSku) {
        if (storeSku == null) {
            return null;
        }
        return fetchEvernoteSkuMapping().get(storeSku);
    }

    private String getStoreSku(String internalSku) {
        for (Map.Entry<String, String> entry : fetchEvernoteSkuMapping().entrySet()) {
            if (entry.getValue().equals(internalSku)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /** The web store's item code of an internal SKU: its dashed form ("premium_1mon" is "premium-1mon"). */
    public static String getWebBillingItemCode(String internalSku) {
        return internalSku == null ? null : internalSku.replace('_', '-');
    }

    /** The analytics event of a purchase of the SKU's level. */
    public static String getAnalyticsEventForInternalSku(String internalSku) {
        if (internalSku != null && internalSku.startsWith("premium")) {
            return "upgrade_premium";
        }
        if (internalSku != null && internalSku.startsWith("plus")) {
            return "upgrade_plus";
        }
        return "upgrade";
    }

    // ---- prices

    public boolean isSkuPricesInitialized() {
        Map<String, Price> map = skuToPriceMap;
        return map != null && !map.isEmpty();
    }

    public Map<String, Price> getSkuToPriceMap() {
        return skuToPriceMap;
    }

    public void setSkuToPriceMap(Map<String, Price> skuToPriceMap) {
        this.skuToPriceMap = skuToPriceMap;
        internalLogPricingInfo(skuToPriceMap, "setSkuToPriceMap");
    }

    public Map<String, Price> getInternalSkuToWebPriceMap() {
        return internalSkuToWebPriceMap;
    }

    /** Asks Google Play for the prices of the listed subscriptions, internal SKU to price. */
    public Single<Map<String, Price>> fetchGooglePlaySkuPrices() {
        return Single.fromCallable(() -> {
            final Map<String, String> mapping = fetchEvernoteSkuMapping();
            final Map<String, Price> prices = new HashMap<>();
            if (!mapping.isEmpty()) {
                final Context context = Evernote.getAppContext();
                invokeService(context, true, false, new BillingServiceClient() {
                    @Override
                    public boolean invoke(IInAppBillingService service) throws Exception {
                        Bundle query = new Bundle();
                        query.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(mapping.keySet()));
                        Bundle details = service.getSkuDetails(PLAY_STORE_API_VERSION, context.getPackageName(), ITEM_TYPE_SUBS, query);
                        if (details == null || details.getInt("RESPONSE_CODE") != 0) {
                            return false;
                        }
                        ArrayList<String> list = details.getStringArrayList("DETAILS_LIST");
                        if (list != null) {
                            for (String data : list) {
                                GooglePrice price = new GooglePrice(data);
                                String internalSku = mapping.get(price.getProductSku());
                                if (internalSku != null && price.isValid()) {
                                    prices.put(internalSku, price);
                                }
                            }
                        }
                        return true;
                    }
                });
            }
            if (!prices.isEmpty()) {
                setSkuToPriceMap(prices);
            }
            return prices;
        }).subscribeOn(Schedulers.io());
    }

    /** Asks the service's catalog for the web prices of the internal SKUs. */
    public Single<Map<String, Price>> fetchWebSkuToPriceMap() {
        return Single.fromCallable(() -> {
            Map<String, Price> prices = new HashMap<>();
            try {
                String host = account.getSessionInfo().getServiceUrl();
                String url = WebUrls.getSetAuthTokenUrl(host, InternalSKUs.ALL_SKUS, account.getSessionInfo().getAuthToken());
                JSONObject json = RequestUtil.requestJson(RequestUtil.createLocalizedRequest(url).build());
                for (String internalSku : InternalSKUs.ALL_SKUS) {
                    JSONObject priceData = json.optJSONObject(getWebBillingItemCode(internalSku));
                    if (priceData != null) {
                        prices.put(internalSku, new WebPrice(internalSku, priceData));
                    }
                }
            } catch (Exception e) {
                LOG.error("fetchWebSkuToPriceMap - failed", e);
            }
            internalSkuToWebPriceMap = prices;
            return (Map<String, Price>) prices;
        }).subscribeOn(Schedulers.io());
    }

    public static void internalLogPricingInfo(Map<String, Price> skuToPriceMap, String caller) {
        if (skuToPriceMap == null) {
            LOG.debug(caller + " - no prices", null);
            return;
        }
        for (Map.Entry<String, Price> entry : skuToPriceMap.entrySet()) {
            LOG.debug(caller + " - " + entry.getKey() + " = " + entry.getValue(), null);
        }
    }

    // ---- after a purchase

    /** Records a completed purchase with the analytics. */
    public void updateCommerceTracker(String transactionId, String storeSku, String store, String channel) {
        String internalSku = getInternalSku(storeSku);
        EventTracker2.trackEvent(store + "_" + channel, getAnalyticsEventForInternalSku(internalSku),
                internalSku != null ? internalSku : storeSku, null);
        LOG.debug("updateCommerceTracker - recorded transaction " + transactionId, null);
    }

    /** The business sign-up finished on the web: back to the notes, where the account syncs its new level. */
    public static void startActivityOnBusinessSetupSuccess(Activity activity) {
        Intent intent = new Intent(activity, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /**
     * Whether a purchase of this account still waits for the service to confirm it (a store
     * receipt kept by BillingTransactionManager until the service answers).
     */
    public boolean isTransactionInProgress(Context context) {
        BillingTransaction[] transactions = BillingTransactionManager.getInstance().getTransactions();
        if (transactions != null) {
            for (BillingTransaction transaction : transactions) {
                if (transaction.getUserId() == account.getUserId() && transaction.isPendingTransaction()) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether the user's paid plan renews by itself, as the service reports it. */
    public boolean isUserRecurringSubscription(Context context) {
        return account.getAccountInfo().isRecurringSubscription();
    }
}
