/*
 * Empty interface; StampPackLoader.createStampPack returns this type.
 */
package com.evernote.stamps;

public interface StampRenderer
{
}
