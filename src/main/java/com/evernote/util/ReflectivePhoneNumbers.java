package com.evernote.util;

import com.evernote.logging.tagged.TaggedLogger;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import app.text.TextHelpers;

/**
 * Parses, checks and formats phone numbers with libphonenumber; the number objects that
 * parseNumber returns are the ones the other methods take.
 */
public class ReflectivePhoneNumbers {
    protected static final TaggedLogger logger;

    static {
        String simpleName = ReflectivePhoneNumbers.class.getSimpleName();
        logger = TextHelpers.createLogger(simpleName, "tag", simpleName, null);
    }

    public static String formatNumber(Object number, String format) {
        // format must name a constant of the format enum.
        return PhoneNumberUtil.getInstance().format((Phonenumber.PhoneNumber) number, PhoneNumberUtil.PhoneNumberFormat.valueOf(format));
    }

    public static boolean isValidNumberForRegion(Object number, String regionCode) {
        return PhoneNumberUtil.getInstance().isValidNumberForRegion((Phonenumber.PhoneNumber) number, regionCode);
    }

    /**
     * regionCode is used as the default region for numbers written in national form.
     * Returns null on parse failure.
     */
    public static Object parseNumber(String number, String regionCode) {
        try {
            return PhoneNumberUtil.getInstance().parse(number, regionCode);
        } catch (NumberParseException notANumberException) {
            notANumberException.printStackTrace();
            return null;
        }
    }
}
