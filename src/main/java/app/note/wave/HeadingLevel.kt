package app.note.wave

/** The heading levels that the editor's HEADING command sets; [value] is what the editor receives. */
enum class HeadingLevel(val value: Int) {
    PARAGRAPH(0),
    TITLE_1(1),
    TITLE_2(2),
    TITLE_3(3)
}
