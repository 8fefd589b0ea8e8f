package com.evernote.logging

import logging.core.Tree

/**
 * Hands each line to all of its trees.
 */
class MultiTree(private vararg val trees: Tree) : Tree() {

    override fun performLog(priority: Int, tag: String?, t: Throwable?, message: String?) {
        for (tree in trees) {
            tree.log(priority, tag, t, message)
        }
    }
}
