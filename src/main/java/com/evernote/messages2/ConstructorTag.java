/*
 * Empty class, taken as the constructor argument of each result reader.
 */
package com.evernote.messages2;

 class ConstructorTag {}
