/*
 * A notebook group that keeps its own group item beside its child items.
 */
package com.evernote.ui

class ExpandableNotebooks(title: String, val groupItem: NotebookItem, items: List<NotebookItem>)
    : ExpandableNotebookItem(title, "", items, null)
