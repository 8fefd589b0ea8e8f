/*
 * Combines a content change and a guid into one Pair for RxJava zip-style operators, leaving both
 * values unchanged.
 */
package com.evernote.ui.workspace.detail

import io.reactivex.functions.BiFunction

/**
 * Zip [contentChange] with [guid] and produce a new [Pair].
 */
private object ContentGuidZipper : BiFunction<
        WorkspaceDetailViewModel.ContentChange,
        String,
        Pair<WorkspaceDetailViewModel.ContentChange, String>
        > {
    /**
     * Keeps argument order: the change comes first in the pair, the guid second.
     */
    override fun apply(
            contentChange: WorkspaceDetailViewModel.ContentChange,
            guid: String
    ): Pair<WorkspaceDetailViewModel.ContentChange, String> = Pair(contentChange, guid)
}
