/*
 * Keeps this device's push tags in step with the account, with one tag group each for service
 * level, business kind and payment method. The service-level and payment updates build a set from
 * the group array, remove the chosen tag, and delete the rest in one deleteTags call before
 * setting the chosen tag. The business update swaps its two tags with single-tag calls.
 * deleteAllTags clears all three groups and sets nothing.
 */
package app.market;

import com.evernote.Evernote;
import com.evernote.account.ServiceLevel;
import com.evernote.client.AbstractAccount;
import com.evernote.util.StringUtils;
import com.tencent.android.tpush.XGPushManager;

import java.util.Arrays;
import java.util.HashSet;

public class PushTags {
    private static final String TAG_BASIC = "BASIC";
    private static final String TAG_PLUS = "PLUS";
    private static final String TAG_PREMIUM = "PREMIUM";
    private static final String TAG_OTHERS = "OTHERS";
    private static final String TAG_BUSINESS_COMPANY = "BUSINESS_COMPANY";
    private static final String TAG_BUSINESS_PERSONAL = "BUSINESS_PERSONAL";
    private static final String TAG_ALIPAY1 = "ALIPAY_R";
    private static final String TAG_ALIPAY2 = "ALIPAY";
    private static final String TAG_ALIPAY3 = "ALIPAY_P";
    private static final String TAG_ALIPAY4 = "ALIPAY_D";
    private static final String TAG_WPAY1 = "WXPAY_R";
    private static final String TAG_WPAY2 = "WXPAY";
    private static final String TAG_ITUNES1 = "ITUNES";
    private static final String TAG_ITUNES2 = "ITUNES_X";
    /**
     * Passed as the second argument of deleteTags; each group uses its own string, and the same
     * string is reused by that group's update method.
     */
    private static final String DELETE_SERVICE_LEVEL_PREFIX = "deleteServiceLevel";
    private static final String DELETE_BUSINESS_ACCOUNT_PREFIX = "deleteBusinessAccount";
    private static final String DELETE_PAY_METHOD = "deletePayMethod";
    private static final String[] SERVICE_LEVELS = {TAG_BASIC, TAG_PLUS, TAG_PREMIUM, TAG_OTHERS};
    private static final String[] BUSINESS_TAGS = {TAG_BUSINESS_COMPANY, TAG_BUSINESS_PERSONAL};
    private static final String[] PAY_METHODS = {TAG_ALIPAY1, TAG_ALIPAY2, TAG_ALIPAY3, TAG_ALIPAY4, TAG_WPAY1, TAG_WPAY2, TAG_ITUNES1, TAG_ITUNES2};

    public static void deleteAllTags() {
        HashSet<String> set = new HashSet<>(Arrays.asList(SERVICE_LEVELS));
        XGPushManager.deleteTags(Evernote.getAppContext(), DELETE_SERVICE_LEVEL_PREFIX, set);

        HashSet<String> set3 = new HashSet<>(Arrays.asList(BUSINESS_TAGS));
        XGPushManager.deleteTags(Evernote.getAppContext(), DELETE_BUSINESS_ACCOUNT_PREFIX, set3);

        HashSet<String> set2 = new HashSet<>(Arrays.asList(PAY_METHODS));
        XGPushManager.deleteTags(Evernote.getAppContext(), DELETE_PAY_METHOD, set2);
    }

    /**
     * Null accounts and non-business sessions leave tags unchanged. A local-only account gets
     * BUSINESS_COMPANY and any other gets BUSINESS_PERSONAL, with the opposite tag deleted first.
     */
    public static void updateBusinessTag(AbstractAccount account) {
        if (account == null) {
            return;
        }
        if (!account.getSessionInfo().isBusiness()) {
            return;
        }

        if (account.isLocalOnly()) {
            XGPushManager.deleteTag(Evernote.getAppContext(), TAG_BUSINESS_PERSONAL);
            XGPushManager.setTag(Evernote.getAppContext(), TAG_BUSINESS_COMPANY);
        } else {
            XGPushManager.deleteTag(Evernote.getAppContext(), TAG_BUSINESS_COMPANY);
            XGPushManager.setTag(Evernote.getAppContext(), TAG_BUSINESS_PERSONAL);
        }
    }

    /**
     * Known codes map to themselves, and any other non-empty code, ITUNES_X included, becomes
     * OTHERS. For ALIPAY the delete set is the other seven PAY_METHODS entries. For an unknown
     * code such as XYZ the tag is OTHERS, which is not in PAY_METHODS, so all eight entries are
     * deleted before OTHERS is set.
     */
    public static void updatePayMethodTag(AbstractAccount account) {
        String tag = account.getSessionInfo().getPayMethod();
        if (StringUtils.isNullOrEmpty(tag)) {
            return;
        }
        switch (tag) {
            case TAG_ALIPAY1:
                tag = TAG_ALIPAY1;
                break;
            case TAG_ALIPAY2:
                tag = TAG_ALIPAY2;
                break;
            case TAG_ALIPAY3:
                tag = TAG_ALIPAY3;
                break;
            case TAG_ALIPAY4:
                tag = TAG_ALIPAY4;
                break;
            case TAG_WPAY2:
                tag = TAG_WPAY2;
                break;
            case TAG_WPAY1:
                tag = TAG_WPAY1;
                break;
            case TAG_ITUNES1:
                tag = TAG_ITUNES1;
                break;
            default:
                tag = TAG_OTHERS;
        }
        if (!StringUtils.isNullOrEmpty(tag)) {
            HashSet<String> set = new HashSet<>(Arrays.asList(PAY_METHODS));
            set.remove(tag);
            XGPushManager.deleteTags(Evernote.getAppContext(), DELETE_PAY_METHOD, set);

            XGPushManager.setTag(Evernote.getAppContext(), tag);
        }
    }

    /**
     * A null level leaves tags unchanged.
     */
    public static void updateServiceLevelTag(ServiceLevel serviceLevel) {
        if (serviceLevel == null) {
            return;
        }
        String tag;
        // tag chosen by the level's declaration position
        switch (serviceLevel.ordinal()) {
            // Reordering the ServiceLevel constants changes which tag is sent. For example,
            // ordinal 2 deletes BASIC, PLUS and OTHERS, then sets PREMIUM.
            case 0:
                tag = TAG_BASIC;
                break;
            case 2:
                tag = TAG_PREMIUM;
                break;
            case 1:
                tag = TAG_PLUS;
                break;
            default:
                tag = TAG_OTHERS;
        }
        if (!StringUtils.isNullOrEmpty(tag)) {
            HashSet<String> set = new HashSet<>(Arrays.asList(SERVICE_LEVELS));
            set.remove(tag);
            XGPushManager.deleteTags(Evernote.getAppContext(), DELETE_SERVICE_LEVEL_PREFIX, set);

            XGPushManager.setTag(Evernote.getAppContext(), tag);
        }
    }
}
