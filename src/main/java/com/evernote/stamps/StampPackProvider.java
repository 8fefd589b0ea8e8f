package com.evernote.stamps;

import com.evernote.skitchkit.models.SkitchDomStamp;

import java.util.List;

/**
 * Supplies the stamps that make up one pack.
 */
public interface StampPackProvider
{
	/**
	 * @return a list of stamps from the pack
	 */
	List<SkitchDomStamp> getStampsInPack();
}
