package com.evernote.android.collect.availability

import androidx.annotation.StringRes
import com.obnevio.voicenote.R

/**
 * The groups of the Collect image type copy test: each names the two tabs of the gallery's mode
 * switcher (the first selects DOCUMENT, the second PHOTO). The name is the one reported for the
 * group.
 */
enum class CollectImageTypeCopyGroup(
    val groupName: String,
    @StringRes val firstTabStringRes: Int,
    @StringRes val secondTabStringRes: Int
) {
    A_DOC_PHOTO("A_Doc_Photo", R.string.collect_image_mode_document, R.string.collect_image_mode_photo),
    B_SCANNED_PHOTO("B_Scanned_Photo", R.string.collect_image_mode_scanned, R.string.collect_image_mode_photo),
    C_CLEANED_PHOTO("C_Cleaned_Photo", R.string.collect_image_mode_cleaned, R.string.collect_image_mode_photo),
    D_SCANNED_ORIGINAL("D_Scanned_Original", R.string.collect_image_mode_scanned, R.string.collect_image_mode_original),
    E_CLEANED_ORIGINAL("E_Cleaned_Original", R.string.collect_image_mode_cleaned, R.string.collect_image_mode_original);
}
