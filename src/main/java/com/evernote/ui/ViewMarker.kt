/*
 * Marker interface that declares no members.
 */
package com.evernote.ui

interface ViewMarker
