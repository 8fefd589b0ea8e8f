/*
 * Action kinds, each carrying its lowercase string value.
 */
package app.note.wave

enum class ActionType(val value: String) {
    INSERT("insert"), TRANSFORM("transform"), UPDATE("update"),
}
