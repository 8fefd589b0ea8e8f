/*
 * Lists three content feature flags as plain enum constants with no data.
 */
package note.blocks

enum class ContentFeature {
    SUPER_NOTE,
    SMART_TABLE,
    SMART_TABLE_BG
}
