/*
 * Lists three font attributes, color, size and weight, as plain constants.
 */
package note.blocks

enum class FontStyle {
    FONT_COLOR,
    FONT_SIZE,
    FONT_WEIGHT
}
