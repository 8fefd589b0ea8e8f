package com.obnevio.mindmap.bean

/**
 * A note found by the insert-link search: its guid and title.
 */
data class NoteTitleBean(val noteGuid: String, val title: String?)
