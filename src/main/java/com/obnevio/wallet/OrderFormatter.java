package com.obnevio.wallet;

import android.graphics.Color;

import com.evernote.Evernote;
import com.obnevio.voicenote.R;
import com.obnevio.wallet.request.reply.model.Order;
import com.obnevio.wallet.request.reply.model.OrderStatus;
import com.obnevio.wallet.request.reply.model.OrderType;

import app.core.ThemeUtil;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

public class OrderFormatter {
    /**
     * Always prints two decimal places and is used only by formatPrice.
     */
    private static DecimalFormat priceFormat = new DecimalFormat("#.00");

    /**
     * Built once when the class loads, from the time_format string resource, so the application
     * context must already be available when any member of this class is first used.
     */
    private static SimpleDateFormat timeFormat = new SimpleDateFormat(Evernote.getAppContext().getString(R.string.time_format));

    /**
     * Maps the numeric conversion status 1, 2 or 3 to its string resource; any other value yields
     * an empty string.
     */
    public static String getConvertStatusText(int status) {
        String statusText = "";
        // 1: ConvertStatus.COMPLETE, 2: ConvertStatus.CONVERTING, 3: ConvertStatus.CONVERT_FAILED
        if (status == 1) {
            statusText = Evernote.getAppContext().getResources().getString(R.string.transcribing_suc);
        } else if (status == 2) {
            statusText = Evernote.getAppContext().getResources().getString(R.string.transcribing);
        } else if (status == 3) {
            statusText = Evernote.getAppContext().getResources().getString(R.string.transcribing_failed);
        }
        return statusText;
    }

    public static int getConvertStatusColor(int status) {
        // White is returned for any status other than 1, 2 or 3. Status 2 uses the same dark/light
        // pair as paid deposits in getOrderPriceColor.
        int color = Color.WHITE;
        // 1: ConvertStatus.COMPLETE, 2: ConvertStatus.CONVERTING, 3: ConvertStatus.CONVERT_FAILED
        if (status == 1) {
            color = Color.parseColor("#97A0B1");
        } else if (status == 2) {
            color = Color.parseColor(ThemeUtil.isDarkTheme() ? "#ff009a3d" : "#ff00b548");
        } else if (status == 3) {
            color = Color.parseColor("#F76033");
        }
        return color;
    }

    /**
     * Formats a count of seconds as hh:mm:ss. Example: 3725 becomes 3725000 ms, hour 1, minute
     * (3725000 - 3600000) / 60000 = 2, second (3725000 % 60000) / 1000 = 5, giving "01:02:05".
     * Hours are not capped, so 100 or more hours print three digits.
     */
    public static String formatDuration(int duration) {
        // Multiplying by 1000L widens to long before the product is taken, so the millisecond
        // value is not computed in int.
        long millisecond = duration * 1000L;
        int hour = (int) (millisecond / 3600000);
        int minute = (int) ((millisecond - (hour * 3600000L)) / 60000);
        int second = (int) ((millisecond % 60000) / 1000);
        return padTwoDigits(hour) + ":" + padTwoDigits(minute) + ":" + padTwoDigits(second);
    }

    /**
     * Prefixes "0" when n has no tens digit: 7 gives "07", while 12 stays "12".
     */
    private static String padTwoDigits(int n) {
        int tens = n / 10;
        String string = String.valueOf(n);
        return tens > 0 ? string : "0".concat(string);
    }

    public static String formatTime(long time) {
        return timeFormat.format(time);
    }

    /**
     * price is in hundredths. For example, 1250 is divided as a float to 12.5 and printed as
     * "12.50".
     */
    public static String formatPrice(int price) {
        return priceFormat.format(price * 1.0f / 100);
    }

    /**
     * True for every balance deposit whatever its payType, and for product purchases paid with
     * BALANCE_NON_ITUNES or BALANCE_ITUNES; every other combination is false.
     */
    public static boolean isBalancePayment(Order order) {
        if (order.orderType == OrderType.BALANCE_DEPOSIT) {
            return true;
        }
        if (order.orderType == OrderType.PURCHASE_PRODUCT) {
            if (order.payType == PayType.BALANCE_NON_ITUNES || order.payType == PayType.BALANCE_ITUNES) {
                return true;
            }
        }
        return false;
    }

    public static String formatOrderPrice(Order order) {
        StringBuilder builder = new StringBuilder();
        boolean balancePayment = isBalancePayment(order);
        if (order.status == OrderStatus.PAID && order.orderType == OrderType.BALANCE_DEPOSIT) {
            builder.append('+');
            builder.append(' ');
        } else if (order.status == OrderStatus.PAID && order.orderType == OrderType.PURCHASE_PRODUCT) {
            if (order.payType == PayType.BALANCE_ITUNES || order.payType == PayType.BALANCE_NON_ITUNES) {
                builder.append('-');
                builder.append(' ');
            }
        }
        if (balancePayment) {
            return builder.toString().concat(formatPrice(order.chargedPrice)).concat(Evernote.getAppContext().getString(R.string.ever_coin));
        } else {
            return builder.toString().concat("\uffe5").concat(formatPrice(order.chargedPrice));
        }
    }

    /**
     * Paid deposits get the theme-dependent highlight pair. Every other order, including an unpaid
     * deposit, gets the default text pair.
     */
    public static int getOrderPriceColor(Order order) {
        String color = "";
        if (order.status == OrderStatus.PAID && order.orderType == OrderType.BALANCE_DEPOSIT) {
            color = ThemeUtil.isDarkTheme() ? "#ff009a3d" : "#ff00b548";
        } else {
            color = ThemeUtil.isDarkTheme() ? "#ffffffff" : "#ff333333";
        }
        return Color.parseColor(color);
    }

    /**
     * Each of the five OrderStatus values checked maps to its own string resource; anything else,
     * including null, returns an empty string.
     */
    public static String getOrderStatusText(OrderStatus status) {
        if (status == OrderStatus.UNPAID) {
            return Evernote.getAppContext().getResources().getString(R.string.order_processing);
        } else if (status == OrderStatus.FAILED) {
            return Evernote.getAppContext().getResources().getString(R.string.order_failed);
        } else if (status == OrderStatus.EXPIRED) {
            return Evernote.getAppContext().getResources().getString(R.string.order_expired);
        } else if (status == OrderStatus.PAID) {
            return Evernote.getAppContext().getResources().getString(R.string.order_succeed);
        } else if (status == OrderStatus.REFUND) {
            return Evernote.getAppContext().getResources().getString(R.string.order_refunded);
        } else {
            return "";
        }
    }
}
