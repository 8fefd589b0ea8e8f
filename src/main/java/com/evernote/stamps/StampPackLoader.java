package com.evernote.stamps;

/**
 * Makes the stamp pack whose painter draws the stamps.
 */
public interface StampPackLoader
{
	StampRenderer createStampPack();
}
