package com.obnevio.mindmap.permission

/**
 * Each entry holds one distinct bit (30, 29, 28), so entries combine by OR.
 */
enum class PermissionType(val value: Int) {
    PERMISSION_OUTLINE(1 shl 30),
    PERMISSION_EXPORT_IMG(1 shl 29),
    PERMISSION_NOTEBOOK_DIR(1 shl 28)
}
