/*
 * FilenameFilter for a directory listing that accepts names of the form prefix+suffix or prefix+"
 * (n)"+suffix, compared case-insensitively. Each time it accepts a name it also adds that name's
 * revision number to the caller's list, with 0 for the plain name. The caller reads the list after
 * the listing is done.
 */
package com.evernote.util;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

final class RevisionFileFilter implements FilenameFilter
{
	final String prefix;
	final int prefixLength;
	final String suffix;
	final int baseLength;
	final int suffixLength;
	final ArrayList revisions;

	RevisionFileFilter(int baseLength, int suffixLength, String prefix, int prefixLength, String suffix, ArrayList revisions)
	{
		this.baseLength = baseLength;
		this.suffixLength = suffixLength;
		this.prefix = prefix;
		this.prefixLength = prefixLength;
		this.suffix = suffix;
		this.revisions = revisions;
	}

	public boolean accept(File file, String s)
	{
		int i = s.length();
		// Rejects names shorter than base plus suffix, or whose start does not match the prefix.
		if (i < this.baseLength + this.suffixLength || !s.regionMatches(true, 0, this.prefix, 0, this.prefixLength))
		{
			return false;
		}
		// A null suffix skips the end check.
		if (this.suffix != null && !s.regionMatches(true, i - this.suffixLength, this.suffix, 0, this.suffixLength))
		{
			return false;
		}
		if (i == this.baseLength + this.suffixLength)
		{
			// A name of exactly base plus suffix length is the plain name, recorded as revision 0.
			this.revisions.add(0);
			return true;
		}
		// At least 3 extra characters are needed to hold " (d)".
		if (this.baseLength > 0 && i >= this.baseLength + this.suffixLength + 3)
		{
			try
			{
				String revision = s.substring(this.baseLength, i - this.suffixLength);
				// Example: base 4 ("note"), suffix ".txt" (4), name "note (12).txt" (13): the
				// middle is " (12)", and substring(6, 8) gives 12.
				if (revision.matches("^ \\(\\d+\\)$"))
				{
					revision = s.substring(this.baseLength + 2, i - this.suffixLength - 1);
					this.revisions.add(Integer.parseInt(revision));
					return true;
				}
			}
			catch (Exception e)
			{
				// A number too large for an int makes parseInt throw, which is logged and the name
				// is rejected.
				FileUtils2.LOG.error("getNextFileRevisionName(): error: ", e);
			}
		}
		return false;
	}
}
