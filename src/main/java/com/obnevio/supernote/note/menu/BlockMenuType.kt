/*
 * Maps each block kind to the ordered list of MenuOption singletons its block menu offers, and
 * pairs it with a type string taken from BlockType. Several constants share BlockType.UNKNOWN's
 * type string, so typeName alone cannot tell them apart. These are RELATED_NOTE,
 * ATTACHMENT_IN_NOTE, AUDIO, VIDEO, AUDIO_TRANSCRIBE and UNKNOWN.
 */
package com.obnevio.supernote.note.menu

import note.blocks.BlockType

/**
 *  type : MenuOption := 1 : n
 */
enum class BlockMenuType(val typeName: String, vararg menuOptions: MenuOption) {

    /**
     * The vararg order is the order the options are stored in. TABLE, like ONLINE_VIDEO, omits
     * SwitchStyleOption.
     */
    TABLE(BlockType.TABLE.type, CopyBlockOption, RemoveBlockOption),
    CALLOUT(BlockType.CALLOUT.type, SwitchStyleOption, CopyBlockOption, RemoveBlockOption),
    CODE_BLOCK(BlockType.CODE_BLOCK.type, SwitchStyleOption, CopyBlockOption, RemoveBlockOption),
    TEXT(BlockType.PARAGRAPH.type, SwitchStyleOption, CopyBlockOption, RemoveBlockOption),
    HEADER1(BlockType.HEADER1.type, SwitchStyleOption, CopyBlockOption, RemoveBlockOption),
    HEADER2(BlockType.HEADER2.type, SwitchStyleOption, CopyBlockOption, RemoveBlockOption),
    HEADER3(BlockType.HEADER3.type, SwitchStyleOption, CopyBlockOption, RemoveBlockOption),
    OL(BlockType.OL.type, SwitchStyleOption, CopyBlockOption, RemoveBlockOption),
    UL(BlockType.UL.type, SwitchStyleOption, CopyBlockOption, RemoveBlockOption),
    BLOCK_QUOTA(BlockType.BLOCK_QUOTE.type, SwitchStyleOption, CopyBlockOption, RemoveBlockOption),
    TODOLIST(BlockType.TODOLIST.type, SwitchStyleOption, CopyBlockOption, RemoveBlockOption),
    BOOK_MARK(
        BlockType.BOOKMARK.type,
        PreviewOption, CopyBlockOption, CopyLinkOption, RemoveBlockOption
    ),
    /**
     * RELATED_NOTE has no RemoveBlockOption; UnlinkRelatedNoteOption takes that place.
     */
    RELATED_NOTE(
        BlockType.UNKNOWN.type,
        PreviewOption, ChangeRelatedNoteOption, UnlinkRelatedNoteOption, CopyBlockOption
    ),
    ATTACHMENT_IN_NOTE(
        BlockType.UNKNOWN.type,
        PreviewOption, RenameOption, CopyBlockOption, RemoveBlockOption
    ),
    ONLINE_VIDEO(BlockType.ONLINE_VIDEO.type, CopyBlockOption, RemoveBlockOption),
    AUDIO(BlockType.UNKNOWN.type, RenameOption, CopyBlockOption, RemoveBlockOption),
    VIDEO(
        BlockType.UNKNOWN.type,
        PreviewOption, RenameOption, CopyBlockOption, RemoveBlockOption
    ),
    AUDIO_TRANSCRIBE(
        BlockType.UNKNOWN.type,
        AudioTranscribeOption, RenameOption, CopyBlockOption, RemoveBlockOption
    ),
    /**
     * No options are passed here, so UNKNOWN starts with an empty options list.
     */
    UNKNOWN(BlockType.UNKNOWN.type);

    companion object
    /**
     * Each constant copies its vararg into a new mutable list. Enum constants are singletons, so
     * any change to this list is seen by every user of that constant.
     */
    var options: MutableList<MenuOption> = menuOptions.toMutableList()
}
