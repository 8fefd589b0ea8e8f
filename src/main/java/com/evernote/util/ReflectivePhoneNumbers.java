package com.evernote.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import com.evernote.logging.tagged.TaggedLogger;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import app.text.TextHelpers;

public class ReflectivePhoneNumbers {
    protected static final TaggedLogger logger;
    private static Class<?> phoneNumberClass;
    private static Class<? extends Enum> phoneNumberFormatClass;
    private static Class<?> phoneNumberUtilClass;
    private static Method formatMethod,
            isValidNumberForRegionMethod;
    private static Object phoneNumberUtilInstance;
    private static boolean reflectionAvailable;

    static {
        String simpleName = ReflectivePhoneNumbers.class.getSimpleName();
        logger = TextHelpers.createLogger(simpleName, "tag", simpleName, null);
        // Several lookups keep no result; they only make loading fail when the platform class
        // lacks those methods, leaving reflectionAvailable false.
        try {
            phoneNumberClass = Class.forName("com.android.i18n.phonenumbers.Phonenumber$PhoneNumber");
            phoneNumberFormatClass = (Class
                    <? extends Enum>) Class.forName("com.android.i18n.phonenumbers.PhoneNumberUtil$PhoneNumberFormat");
            phoneNumberUtilClass = Class.forName("com.android.i18n.phonenumbers.PhoneNumberUtil");
            phoneNumberUtilClass.getMethod("parse", new Class[]{String.class, String.class});
            formatMethod = phoneNumberUtilClass.getMethod("format", new Class[]{phoneNumberClass, phoneNumberFormatClass});
            phoneNumberUtilClass.getMethod("isValidNumber", new Class[]{phoneNumberClass});
            isValidNumberForRegionMethod = phoneNumberUtilClass.getMethod("isValidNumberForRegion", new Class[]{phoneNumberClass, String.class});
            phoneNumberUtilClass.getMethod("getRegionCodeForNumber", new Class[]{phoneNumberClass});
            phoneNumberUtilInstance = phoneNumberUtilClass.getMethod("getInstance", new Class[0]).invoke(null, new Object[0]);
            reflectionAvailable = true;
        } catch (Exception e) {
            logger.error("error reflectively loading PhoneNumberUtil", e);
            reflectionAvailable = false;
        }
    }

    public static String formatNumber(Object obj, String str) {
        // When reflection is unavailable invokeReflective returns null and toString throws
        // NullPointerException; str must name a constant of the format enum.
        return invokeReflective(formatMethod, obj, Enum.valueOf(phoneNumberFormatClass, str)).toString();
    }

    public static boolean isValidNumberForRegion(Object obj, String str) {
        // Unboxing throws NullPointerException when the reflective call returns null, including on
        // parse failures.
        return ((Boolean) invokeReflective(isValidNumberForRegionMethod, obj, str)).booleanValue();
    }

    /**
     * regionCode is ignored; null is passed as the region, so only numbers carrying an
     * international prefix are likely to parse. Returns null on parse failure.
     */
    public static Object parseNumber(String number, String regionCode) {
        try {
            return PhoneNumberUtil.getInstance().parse(number, null);
        } catch (NumberParseException notANumberException) {
            notANumberException.printStackTrace();
            return null;
        }
    }

    private static <T> T invokeReflective(Method method, Object... objArr) {
        if (!reflectionAvailable) {
            return null;
        }
        try {
            return (T) method.invoke(phoneNumberUtilInstance, objArr);
        } catch (InvocationTargetException e) {
            Throwable targetException = e.getCause();
            if (targetException == null) {
                return null;
            }
            String className = targetException.getClass().getName();
            int match = -1;
            // String switch form: the hash is checked first, then the exact name.
            if (className.hashCode() == 459254995) {
                if (className.equals("com.android.i18n.phonenumbers.NumberParseException")) {
                    match = 0;
                }
            }
            // Parse failures are expected; anything else is logged
            if (match != 0) {
                logger.error(method.getName() + " threw", targetException);
            }
            return null;
        } catch (Exception e) {
            Exception exc = e;
            logger.error("error invoking " + method.getName(), exc);
            return null;
        }
    }
}
