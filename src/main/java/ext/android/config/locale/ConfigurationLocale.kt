package ext.android.config.locale

import android.content.res.Configuration
import android.os.Build
import java.util.Locale

/** The first locale of the configuration's list (its only locale before API 24). */
@Suppress("DEPRECATION")
fun Configuration.primaryLocale(): Locale =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !locales.isEmpty) locales[0] else locale ?: Locale.getDefault()
