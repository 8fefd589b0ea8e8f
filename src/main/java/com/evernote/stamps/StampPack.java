/*
 * Serializable holder for a list of stamps; the setter keeps the given list reference and the
 * getter returns it, null until set.
 */
package com.evernote.stamps;

import com.evernote.skitchkit.models.SkitchDomStamp;

import java.io.Serializable;
import java.util.List;

public class StampPack implements StampPackProvider, Serializable
{

	private List<SkitchDomStamp> stampsInPack;

	@Override
	public List<SkitchDomStamp> getStampsInPack()
	{
		return stampsInPack;
	}

	public void setStampsInPack(List<SkitchDomStamp> stampslist)
	{
		this.stampsInPack = stampslist;
	}

}
