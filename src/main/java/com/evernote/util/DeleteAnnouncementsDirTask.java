/*
 * Deletes the announcements folder under the app's base folder if it exists; a base folder that
 * can't be resolved is logged, not thrown.
 */
package com.evernote.util;

import java.io.File;
import java.io.FileNotFoundException;

final class DeleteAnnouncementsDirTask implements Runnable
{
	@Override
	public void run()
	{
		try
		{
			File file = new File(AppLocator.file().getBaseDir() + "/announcements");
			if (file.exists())
			{
				AppUpgrader.LOG.debug("deleteAnnouncementsDirectoryIfExist() path = " + file.getPath(), null);
				FileUtils2.deleteFileTree(file);
			}
		}
		catch (FileNotFoundException e)
		{
			AppUpgrader.LOG.debug("Failed to delete annoucements dir", e);
		}
	}
}
