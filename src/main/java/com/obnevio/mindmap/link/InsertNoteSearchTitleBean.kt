/*
 * Empty marker type whose presence selects the header row binder.
 */
package com.obnevio.mindmap.link

class InsertNoteSearchTitleBean
