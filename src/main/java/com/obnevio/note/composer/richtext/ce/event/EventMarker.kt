/*
 * An empty marker interface: implementing it adds no members or behaviour.
 */
package com.obnevio.note.composer.richtext.ce.event

interface EventMarker
