package com.obnevio.share.dialog

/** What the note share dialog offers: copy the link, save the note as an image, or share it. */
enum class ShareDialogType {
    Copy,
    Save,
    Share
}
