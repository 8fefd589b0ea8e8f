/*
 * Wraps analytics events (custom events, exceptions, ecommerce hits and screen views) as objects
 * that can print themselves to a TaggedLogger and are handed back through recycle() when done.
 * Custom and screen events come from static obtain() methods backed by synchronized pools holding
 * up to 64 idle instances each. A caller should therefore recycle an object once it is finished
 * with it and not use it afterwards. The exception and ecommerce kinds are plain objects whose
 * recycle() does nothing. Failed releases are rethrown in development and test builds and only
 * logged otherwise.
 */
package com.evernote.client.analytics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pools;

import app.text.TextHelpers;

import com.evernote.analytics2.AnalyticsKey;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.util.AppLocator;

import java.util.Map;

/* package */ interface LoggableEvent {

    /**
     * Shared by both pooled kinds to log a release that failed.
     */
    TaggedLogger LOGGER = TaggedLogger.forClass(LoggableEvent.class);

    void recycle();

    void logToConsole(@NonNull TaggedLogger logger);

    final class CustomEventLoggable implements LoggableEvent {

        /**
         * Keeps at most 64 idle instances; releasing into a full pool just drops the instance.
         */
        private static final Pools.SynchronizedPool<CustomEventLoggable> POOL = new Pools.SynchronizedPool<>(64);

        private String category, action, label, tag;

        private long value;

        private Map<AnalyticsKey, String> customDimensions;

        public static CustomEventLoggable obtain(@NonNull String category,
                                                 @NonNull String action,
                                                 @NonNull String label,
                                                 long value,
                                                 @Nullable Map<AnalyticsKey, String> customDimensions,
                                                 @Nullable String tag,
                                                 boolean logToConsole) {

            // Reuses an idle instance when there is one and creates a new one when the pool is
            // empty. Each of the six fields is then overwritten, so nothing from an earlier event
            // carries over.
            CustomEventLoggable ce = POOL.acquire();
            if (ce == null) {
                ce = new CustomEventLoggable();
            }

            ce.category = category;
            ce.action = action;
            ce.label = label;
            ce.value = value;
            ce.customDimensions = customDimensions;
            ce.tag = tag;

            return ce;
        }

        @Override
        public void recycle() {
            try {
                // SynchronizedPool.release throws IllegalStateException when this instance is
                // already in the pool, that is, when it is recycled twice.
                POOL.release(this);
            } catch (IllegalStateException ise) {
                // Development and test builds fail loudly on a double recycle; other builds log
                // the error and carry on.
                if (AppLocator.features().isDevelopmentBuild() || AppLocator.features().isTestBuild()) {
                    throw ise;
                }
                LOGGER.error("Couldn't recycle object", ise);
            }
        }

        @Override
        public void logToConsole(@NonNull TaggedLogger logger) {

            final String customDimensionsString;

            // With no dimensions, whether the map is null or empty, the dimension text stays null.
            if (customDimensions != null && !customDimensions.isEmpty()) {
                final StringBuilder builder = new StringBuilder();

                for (Map.Entry<AnalyticsKey, String> dimension : customDimensions.entrySet()) {

                    builder.append(dimension.getKey().getReadableName())
                            .append(" = ")
                            .append(dimension.getValue())
                            .append("; ");
                }

                // Cuts the trailing "; " (two characters), so "A = x; B = y; " becomes "A = x; B =
                // y". Entries appear in the map's own iteration order.
                customDimensionsString = builder.substring(0, builder.length() - 2);
            } else {
                customDimensionsString = null;
            }

            logger.info(TextHelpers.newBuilderWith("logEventToConsole - ")
                    .append("category = ").append(category)
                    .append("; action = ").append(action)
                    .append("; label = ").append(label)
                    .append("; value = ").append(value)
                    .append("; customDimensions = ").append(customDimensionsString)
                    .toString(), null);
        }
    }

    /**
     * Holds only a description and a fatal flag for console output. It is immutable and not
     * pooled, so recycle() has nothing to do.
     */
    final class ExceptionLoggable implements LoggableEvent {

        private final boolean fatal;

        private final String description;

        public ExceptionLoggable(boolean fatal, String description) {
            this.fatal = fatal;
            this.description = description;
        }

        @Override
        public void recycle() {

        }

        @Override
        public void logToConsole(@NonNull TaggedLogger logger) {
            logger.info(TextHelpers.newBuilderWith("logEventToConsole Exception - ")
                    .append("description = ").append(description)
                    .append(" - fatal = ").append(fatal)
                    .toString(), null);
        }
    }

    /**
     * Logs the same fixed line whether it was built from a Product or a ProductAction.
     */
    final class ECommerceLoggable implements LoggableEvent {

        public ECommerceLoggable(com.google.android.gms.analytics.ecommerce.Product product) {
        }

        public ECommerceLoggable(com.google.android.gms.analytics.ecommerce.ProductAction products) {
        }


        @Override
        public void recycle() {

        }

        @Override
        public void logToConsole(@NonNull TaggedLogger logger) {
            logger.info("logEventToConsole - ECommerceEvent", null);
        }
    }

    final class ScreenLoggable implements LoggableEvent {

        /**
         * A separate pool from CustomEventLoggable's, also capped at 64 idle instances.
         */
        private static final Pools.SynchronizedPool<ScreenLoggable> POOL = new Pools.SynchronizedPool<>(64);

        private String screenName;
        private boolean dataWarehouse;

        public static ScreenLoggable obtain(String screenName, boolean dataWarehouse) {
            // Reuses an idle instance when there is one; both fields are overwritten on every
            // call.
            ScreenLoggable ce = POOL.acquire();
            if (ce == null) {
                ce = new ScreenLoggable();
            }
            ce.screenName = screenName;
            ce.dataWarehouse = dataWarehouse;
            return ce;
        }

        @Override
        public void recycle() {
            // Same release handling as CustomEventLoggable.recycle: rethrown in development and
            // test builds, logged otherwise.
            try {
                POOL.release(this);
            } catch (IllegalStateException ise) {
                if (AppLocator.features().isDevelopmentBuild() || AppLocator.features().isTestBuild()) {
                    throw ise;
                }
                LOGGER.error("Couldn't recycle object", ise);
            }
        }

        @Override
        public void logToConsole(@NonNull TaggedLogger logger) {
            logger.info(TextHelpers.newBuilderWith("logEventToConsole - ")
                    .append("screenName = ").append(screenName)
                    .append(" - dataWarehouse = ").append(dataWarehouse)
                    .toString(), null);
        }
    }
}
