/*
 * Builds the fixed feature lists for four plans (basic, plus, premium and pro) and per-plan
 * summary maps keyed by feature class, once, inside the static initializer. Shared Feature
 * instances are created first and then appended to each tier list in order. Some entries are added
 * only when TextHelpers.isAccountFlagSet is true, when the current account reports basic OCR, or
 * when the "showAdsInPricingTier" config value is true. Because these reads happen at class load,
 * they reflect the account and config present the first time the class is used and are not
 * repeated. getPlusTier and getPremiumTier hand out copies of the shared lists.
 */
package com.evernote.pricing;

import static com.evernote.account.ServiceLevel.BASIC;
import static com.evernote.account.ServiceLevel.PLUS;
import static com.evernote.account.ServiceLevel.PREMIUM;

import com.evernote.config.ConfigManager;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.util.AppLocator;
import com.obnevio.voicenote.R;

import app.text.TextHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Contains all feature information for the pricing page.
 */
public class PricingTiers {
    /**
     * Assigned first in the static block, before any tier is built.
     */
    protected static final TaggedLogger logger;

    /**
     * Each tier list keeps its features in the order they are appended below. The static
     * initializer is the only code shown that adds to these lists.
     */
    private static List<Feature> basicTier = new ArrayList<>();
    private static List<Feature> plusTier = new ArrayList<>();
    private static List<Feature> premiumTier = new ArrayList<>();
    private static List<Feature> proTier = new ArrayList<>();

    /**
     * Summary maps are keyed by feature class, and each is filled with the same nine keys. Under
     * HashMap rules, a repeated put for a key would replace the earlier value.
     */
    private static Map<String, Feature> basicTierSummaries = new HashMap<>();
    private static Map<String, Feature> plusTierSummaries = new HashMap<>();
    private static Map<String, Feature> premiumTierSummaries = new HashMap<>();

    static {
        String simpleName = PricingTiers.class.getSimpleName();
        logger = TextHelpers.createLogger(simpleName, "tag", simpleName, null);

        // Upsell feature list; it is built but not kept anywhere.
        final List<Feature> googleFFs = Collections.unmodifiableList(new ArrayList<Feature>() {
            {
                // Each upsell entry carries only a class, a title and an explicit minimumPlan,
                // grouping classes under BASIC, PLUS or PREMIUM. Its description and icon
                // resources are -1.
                add(new Feature("DEVICE_COUNT", R.string.unlimited_device_count_upsell, -1, -1, BASIC));
                add(new Feature("QUOTA_LEVEL", R.string.basic_quota_upsell, -1, -1, BASIC));

                add(new Feature("OFFLINE", R.string.offline_access_upsell, -1, -1, PLUS));
                add(new Feature("EMAIL", R.string.save_email, -1, -1, PLUS));

                add(new Feature("SEARCH", R.string.search_feature_upsell, -1, -1, PREMIUM));
                add(new Feature("PRESENTATION", R.string.presentation_feature_upsell, -1, -1, PREMIUM));
                add(new Feature("ANNOTATE_PDFS", R.string.annotation_feature, -1, -1, PREMIUM));
                add(new Feature("SCAN_BIZ_CARDS", R.string.scan_biz_cards_feature, -1, -1, PREMIUM));

                add(new Feature("NOTE_VERSIONING", R.string.note_versioning_feature, -1, -1, PREMIUM));

                add(new Feature("CONTEXT", R.string.context_feature, -1, -1, PREMIUM));
            }
        });

        // Features reused across tiers are created once here, and the same instance is added to
        // several lists. Every Feature field is final, so no tier can change what another tier
        // shows.
        final Feature passcodeFeature = new Feature("PASSCODE", R.string.passcode, R.string.passcode_description, R.string.puck_skittles_lock);
        final Feature shareFeature = new Feature("SHARE", R.string.sharing_feature, R.string.sharing_description, R.string.puck_shared);
        final Feature emailFeature = new Feature("EMAIL", R.string.save_email, R.string.save_email_description, R.string.puck_forward_email);
        final Feature clipperFeature = new Feature("CLIPPER", R.string.clipper_feature, R.string.clipper_description, R.string.puck_clipper);
        // The five-argument constructor sets stackable to true while leaving minimumPlan at BASIC.
        // The cooperation, pro task and super note entries below are built the same way.
        final Feature customTemplateFeature = new Feature("TEMPLATE", R.string.custom_templates, R.string.custom_templates_description, R.string.puck_custom_template, true);
        final Feature multiPlatformFeature = new Feature("MULTI_PLATFORM", R.string.platforms, R.string.platforms_description, R.string.puck_evernote_logo);
        final Feature offlineFeature = new Feature("OFFLINE", R.string.offline_access, R.string.offline_description, R.string.puck_offline_notebook);
        final Feature noAdsFeature = new Feature("NO_ADS", R.string.no_ads, R.string.no_ads_description, R.string.puck_ads);
        final Feature cooperationSpaceFeature = new Feature("COOPERATION_SPACE", R.string.cooperation_space_feature, R.string.cooperation_space_description, R.string.puck_cooperation_space, true);
        final Feature cooperationSpaceSizeFeature = new Feature("MORE_COOPERATION_SPACE_SIZE", R.string.cooperation_space_size_feature, R.string.cooperation_space_size_description, R.string.puck_cooperation_space, true);
        final Feature proTaskFeature = new Feature("PRO_TASK", R.string.pro_task_feature, R.string.pro_task_feature_description, R.string.puck_task_pro, true);

        // The three SUPER_NOTE entries share a class but have different title resources, so
        // Feature.equals treats them as distinct. The same holds for the four SUPER_NOTE_TEMPLATE
        // entries.
        final Feature supernoteBasicFeature = new Feature("SUPER_NOTE", R.string.supernote_basic, R.string.supernote_basic_description, R.string.puck_super_note, true);
        final Feature supernotePremiumFeature = new Feature("SUPER_NOTE", R.string.supernote_premium, R.string.supernote_premium_description, R.string.puck_super_note, true);
        final Feature supernoteProFeature = new Feature("SUPER_NOTE", R.string.supernote_pro, R.string.supernote_pro_description, R.string.puck_super_note, true);

        final Feature supernoteTemplateBasicFeature = new Feature("SUPER_NOTE_TEMPLATE", R.string.supernote_template_basic, R.string.supernote_template_basic_description, R.string.puck_super_note_template, true);
        final Feature supernoteTemplatePlusFeature = new Feature("SUPER_NOTE_TEMPLATE", R.string.supernote_template_plus, R.string.supernote_template_plus_description, R.string.puck_super_note_template, true);
        final Feature supernoteTemplatePremiumFeature = new Feature("SUPER_NOTE_TEMPLATE", R.string.supernote_template_premium, R.string.supernote_template_premium_description, R.string.puck_super_note_template, true);
        final Feature supernoteTemplateProFeature = new Feature("SUPER_NOTE_TEMPLATE", R.string.supernote_template_pro, R.string.supernote_template_pro_description, R.string.puck_super_note_template, true);

        // unlimitedDevicesPlus and unlimitedDevicesPremium are separate objects with identical
        // class and title, so they are equal under Feature.equals. syncFeature differs from them
        // by title.
        Feature syncFeature = new Feature("DEVICE_COUNT", R.string.sync_feature, R.string.sync_description, R.string.puck_laptop_mobile);
        Feature unlimitedDevicesPlus = new Feature("DEVICE_COUNT", R.string.unlimited_device_count, R.string.unlimited_device_count_description, R.string.puck_laptop_mobile_plus);
        Feature unlimitedDevicesPremium = new Feature("DEVICE_COUNT", R.string.unlimited_device_count, R.string.unlimited_device_count_description, R.string.puck_laptop_mobile_plus);

        // Read once and reused by every tier that checks it, so the plus, premium and pro lists
        // agree on whether their flagged entries are present.
        boolean isToTUser = TextHelpers.isAccountFlagSet();

        // For each TextHelpers.addEntry call, the target tier list is passed last, after the
        // class, title, description and icon for that entry.
        basicTier.add(syncFeature);
        TextHelpers.addEntry("QUOTA_LEVEL", R.string.basic_quota, R.string.basic_quota_description, R.string.puck_super_size_uploads, basicTier);
        basicTier.add(supernoteBasicFeature);
        basicTier.add(supernoteTemplateBasicFeature);
        // Reads the account available through AppLocator at class-load time. Whether this OCR
        // entry appears is fixed by that account for as long as the class stays loaded.
        if (AppLocator.accountManager().getAccount().getInfo().isBasicOcrAvailable()) {
            TextHelpers.addEntry("OCR", R.string.basic_ocr, R.string.basic_ocr_description, R.string.puck_ocr, basicTier);
        }
        TextHelpers.addEntry("OCR_IMAGE", R.string.text_in_images, R.string.text_in_images_description, R.string.puck_image_search, basicTier);
        basicTier.add(multiPlatformFeature);
        basicTier.add(clipperFeature);
        basicTier.add(shareFeature);
        basicTier.add(passcodeFeature);

        // Plus replaces the sync entry with unlimited devices and uses the plus template title. It
        // reuses the basic SUPER_NOTE instance, so that object sits in both the basic and plus
        // lists.
        plusTier.add(unlimitedDevicesPlus);
        TextHelpers.addEntry("QUOTA_LEVEL", R.string.plus_quota, R.string.plus_quota_description, R.string.puck_super_size_uploads, plusTier);
        plusTier.add(supernoteBasicFeature);
        plusTier.add(supernoteTemplatePlusFeature);
        if (isToTUser) {
            TextHelpers.addEntry("OCR", R.string.plus_ocr, R.string.plus_ocr_description, R.string.puck_ocr, plusTier);
            TextHelpers.addEntry("OCR_IMAGES_PDF", R.string.plus_ocr_letter, R.string.plus_ocr_letter_description, R.string.puck_image_search, plusTier);
        }
        plusTier.add(multiPlatformFeature);
        plusTier.add(offlineFeature);
        plusTier.add(clipperFeature);
        plusTier.add(emailFeature);
        TextHelpers.addEntry("EMAIL_CS", R.string.email_cs, R.string.email_cs_description, R.string.puck_premium_support, plusTier);
        plusTier.add(shareFeature);
        plusTier.add(passcodeFeature);
        // The config lookup defaults to false, so NO_ADS is left out unless the value is set. The
        // same lookup is repeated for premium and pro, so all three follow one setting.
        if (ConfigManager.getInstance().getValue("showAdsInPricingTier", Boolean.FALSE).booleanValue()) {
            plusTier.add(noAdsFeature);
        }

        // Premium keeps the plus entries and adds search, custom templates, cooperation space and
        // the premium-only tools. Share and passcode stay near the end, followed only by the
        // optional NO_ADS.
        premiumTier.add(unlimitedDevicesPremium);
        TextHelpers.addEntry("QUOTA_LEVEL", R.string.premium_quota, R.string.premium_quota_description, R.string.puck_super_size_uploads, premiumTier);
        premiumTier.add(supernotePremiumFeature);
        premiumTier.add(supernoteTemplatePremiumFeature);
        if (isToTUser) {
            // These flagged entries are new stackable objects built inline, not shared instances,
            // so premium and pro each hold their own copies.
            premiumTier.add(new Feature("TASK_LIST_COUNT", R.string.premium_task_list, R.string.premium_task_list_description, R.string.puck_task_list, true));
            premiumTier.add(new Feature("TASK_COUNT", R.string.premium_task, R.string.premium_task_description, R.string.puck_task, true));
            premiumTier.add(new Feature("OCR", R.string.premium_ocr, R.string.premium_ocr_description, R.string.puck_ocr, true));
        }
        // SEARCH first appears in the premium list; the plus list has no search entry.
        TextHelpers.addEntry("SEARCH", R.string.search_feature, R.string.search_feature_description, R.string.puck_document_search, premiumTier);
        premiumTier.add(customTemplateFeature);
        premiumTier.add(cooperationSpaceFeature);
        premiumTier.add(multiPlatformFeature);
        premiumTier.add(offlineFeature);
        premiumTier.add(clipperFeature);
        premiumTier.add(emailFeature);
        TextHelpers.addEntry("EMAIL_CS", R.string.premium_email_cs, R.string.premium_email_cs_description, R.string.puck_premium_support, premiumTier);
        TextHelpers.addEntry("ANNOTATE_PDFS", R.string.annotation_feature, R.string.annotation_description, R.string.puck_annotate, premiumTier);
        TextHelpers.addEntry("SCAN_BIZ_CARDS", R.string.scan_biz_cards_feature, R.string.scan_biz_cards_description, R.string.puck_skittles_biz_cam, premiumTier);
        TextHelpers.addEntry("PRESENTATION", R.string.presentation_feature, R.string.presentation_description, R.string.puck_presentation_mode, premiumTier);
        TextHelpers.addEntry("NOTE_VERSIONING", R.string.note_versioning_feature, R.string.note_versioning_description, R.string.puck_clip_again, premiumTier);
        TextHelpers.addEntry("CONTEXT", R.string.context_feature, R.string.context_description, R.string.puck_context, premiumTier);

        premiumTier.add(shareFeature);
        premiumTier.add(passcodeFeature);
        if (ConfigManager.getInstance().getValue("showAdsInPricingTier", Boolean.FALSE).booleanValue()) {
            premiumTier.add(noAdsFeature);
        }

        // Pro reuses unlimitedDevicesPremium, so that one object is in both the premium and pro
        // lists.
        proTier.add(unlimitedDevicesPremium);
        TextHelpers.addEntry("QUOTA_LEVEL", R.string.pro_quota, R.string.pro_quota_description, R.string.puck_super_size_uploads, proTier);
        proTier.add(supernoteProFeature);
        proTier.add(supernoteTemplateProFeature);
        // With the flag set, pro gets its own task and OCR entries plus the shared proTaskFeature.
        // cooperationSpaceSizeFeature is gated by the same flag just below, and
        // cooperationSpaceFeature is never added to pro.
        if (isToTUser) {
            proTier.add(new Feature("TASK_LIST_COUNT", R.string.pro_task_list, R.string.pro_task_list_description, R.string.puck_task_list, true));
            proTier.add(new Feature("TASK_COUNT", R.string.pro_task, R.string.pro_task_description, R.string.puck_task, true));
            proTier.add(proTaskFeature);
            proTier.add(new Feature("OCR", R.string.pro_ocr, R.string.pro_ocr_description, R.string.puck_ocr, true));
        }
        // Pro's search entry passes the same resources as premium's.
        TextHelpers.addEntry("SEARCH", R.string.search_feature, R.string.search_feature_description, R.string.puck_document_search, proTier);
        proTier.add(customTemplateFeature);
        if (isToTUser) {
            proTier.add(cooperationSpaceSizeFeature);
        }
        proTier.add(multiPlatformFeature);
        proTier.add(offlineFeature);
        proTier.add(clipperFeature);
        proTier.add(emailFeature);
        // Pro passes the premium support title and description rather than pro-specific resources.
        TextHelpers.addEntry("EMAIL_CS", R.string.premium_email_cs, R.string.premium_email_cs_description, R.string.puck_premium_support, proTier);
        TextHelpers.addEntry("ANNOTATE_PDFS", R.string.annotation_feature, R.string.annotation_description, R.string.puck_annotate, proTier);
        TextHelpers.addEntry("SCAN_BIZ_CARDS", R.string.scan_biz_cards_feature, R.string.scan_biz_cards_description, R.string.puck_skittles_biz_cam, proTier);
        TextHelpers.addEntry("PRESENTATION", R.string.presentation_feature, R.string.presentation_description, R.string.puck_presentation_mode, proTier);
        TextHelpers.addEntry("NOTE_VERSIONING", R.string.note_versioning_feature, R.string.note_versioning_description, R.string.puck_clip_again, proTier);
        TextHelpers.addEntry("CONTEXT", R.string.context_feature, R.string.context_description, R.string.puck_context, proTier);

        proTier.add(shareFeature);
        proTier.add(passcodeFeature);

        if (ConfigManager.getInstance().getValue("showAdsInPricingTier", Boolean.FALSE).booleanValue()) {
            proTier.add(noAdsFeature);
        }

        // Each summary's minimumPlan marks the lowest plan that includes the feature. For example,
        // OFFLINE and EMAIL map to PLUS, and SEARCH maps to PREMIUM. Unlike the upsell list, these
        // maps have no CONTEXT key.
        basicTierSummaries.put("DEVICE_COUNT", new Feature("DEVICE_COUNT", R.string.up_to_2_devices, R.string.up_to_2_devices_desc, R.string.puck_desktop, BASIC));
        basicTierSummaries.put("QUOTA_LEVEL", new Feature("QUOTA_LEVEL", R.string.monthly_quota, R.string.monthly_quota_desc, R.string.puck_super_size_uploads, BASIC));
        basicTierSummaries.put("OFFLINE", new Feature("OFFLINE", R.string.access_offline_basic, R.string.access_offline_desc, R.string.puck_offline_notebook, PLUS));
        basicTierSummaries.put("EMAIL", new Feature("EMAIL", R.string.forward_email_basic, R.string.forward_email_desc, R.string.puck_email, PLUS));
        basicTierSummaries.put("SEARCH", new Feature("SEARCH", R.string.search_in_docs, R.string.search_in_docs_desc, R.string.puck_search_note, PREMIUM));
        basicTierSummaries.put("PRESENTATION", new Feature("PRESENTATION", R.string.present_notes, R.string.present_notes_desc, R.string.puck_presentation_mode, PREMIUM));
        basicTierSummaries.put("ANNOTATE_PDFS", new Feature("ANNOTATE_PDFS", R.string.annotate_pdf, R.string.annotate_pdf_desc, R.string.puck_annotate, PREMIUM));
        basicTierSummaries.put("SCAN_BIZ_CARDS", new Feature("SCAN_BIZ_CARDS", R.string.scan_business_cards, R.string.scan_business_cards_desc, R.string.puck_skittles_biz_cam, PREMIUM));
        basicTierSummaries.put("NOTE_VERSIONING", new Feature("NOTE_VERSIONING", R.string.note_history, R.string.note_history_desc, R.string.puck_note_history, PREMIUM));

        // Plus summaries differ from basic in the DEVICE_COUNT title and description and in the
        // OFFLINE and EMAIL titles. The other six entries use the same resources and plans.
        plusTierSummaries.put("DEVICE_COUNT", new Feature("DEVICE_COUNT", R.string.unlimited_devices, R.string.unlimited_devices_desc, R.string.puck_desktop, BASIC));
        plusTierSummaries.put("QUOTA_LEVEL", new Feature("QUOTA_LEVEL", R.string.monthly_quota, R.string.monthly_quota_desc, R.string.puck_super_size_uploads, BASIC));
        plusTierSummaries.put("OFFLINE", new Feature("OFFLINE", R.string.access_offline, R.string.access_offline_desc, R.string.puck_offline_notebook, PLUS));
        plusTierSummaries.put("EMAIL", new Feature("EMAIL", R.string.forward_email, R.string.forward_email_desc, R.string.puck_email, PLUS));
        plusTierSummaries.put("SEARCH", new Feature("SEARCH", R.string.search_in_docs, R.string.search_in_docs_desc, R.string.puck_search_note, PREMIUM));
        plusTierSummaries.put("PRESENTATION", new Feature("PRESENTATION", R.string.present_notes, R.string.present_notes_desc, R.string.puck_presentation_mode, PREMIUM));
        plusTierSummaries.put("ANNOTATE_PDFS", new Feature("ANNOTATE_PDFS", R.string.annotate_pdf, R.string.annotate_pdf_desc, R.string.puck_annotate, PREMIUM));
        plusTierSummaries.put("SCAN_BIZ_CARDS", new Feature("SCAN_BIZ_CARDS", R.string.scan_business_cards, R.string.scan_business_cards_desc, R.string.puck_skittles_biz_cam, PREMIUM));
        plusTierSummaries.put("NOTE_VERSIONING", new Feature("NOTE_VERSIONING", R.string.note_history, R.string.note_history_desc, R.string.puck_note_history, PREMIUM));

        // Premium summaries match plus for the first four keys. They switch to the premium title
        // resources for the five keys whose plan is PREMIUM, while keeping the same descriptions
        // and icons.
        premiumTierSummaries.put("DEVICE_COUNT", new Feature("DEVICE_COUNT", R.string.unlimited_devices, R.string.unlimited_devices_desc, R.string.puck_desktop, BASIC));
        premiumTierSummaries.put("QUOTA_LEVEL", new Feature("QUOTA_LEVEL", R.string.monthly_quota, R.string.monthly_quota_desc, R.string.puck_super_size_uploads, BASIC));
        premiumTierSummaries.put("OFFLINE", new Feature("OFFLINE", R.string.access_offline, R.string.access_offline_desc, R.string.puck_offline_notebook, PLUS));
        premiumTierSummaries.put("EMAIL", new Feature("EMAIL", R.string.forward_email, R.string.forward_email_desc, R.string.puck_email, PLUS));
        premiumTierSummaries.put("SEARCH", new Feature("SEARCH", R.string.search_in_docs_premium, R.string.search_in_docs_desc, R.string.puck_search_note, PREMIUM));
        premiumTierSummaries.put("PRESENTATION", new Feature("PRESENTATION", R.string.present_notes_premium, R.string.present_notes_desc, R.string.puck_presentation_mode, PREMIUM));
        premiumTierSummaries.put("ANNOTATE_PDFS", new Feature("ANNOTATE_PDFS", R.string.annotate_pdf_premium, R.string.annotate_pdf_desc, R.string.puck_annotate, PREMIUM));
        premiumTierSummaries.put("SCAN_BIZ_CARDS", new Feature("SCAN_BIZ_CARDS", R.string.scan_business_cards_premium, R.string.scan_business_cards_desc, R.string.puck_skittles_biz_cam, PREMIUM));
        premiumTierSummaries.put("NOTE_VERSIONING", new Feature("NOTE_VERSIONING", R.string.note_history_premium, R.string.note_history_desc, R.string.puck_note_history, PREMIUM));
    }

    /**
     * Returns a new ArrayList copy, so callers can reorder or edit the result without altering the
     * shared plusTier. The Feature objects inside are the same shared instances. If the field were
     * null, an empty list is returned instead.
     */
    public static List<Feature> getPlusTier() {
        if (plusTier == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>((plusTier));
    }

    /**
     * Applies the same copying rule as getPlusTier to premiumTier, so callers get their own list
     * of the shared premium features.
     */
    public static List<Feature> getPremiumTier() {
        if (premiumTier == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>((premiumTier));
    }
}
