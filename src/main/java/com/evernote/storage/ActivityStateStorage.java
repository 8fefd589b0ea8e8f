package com.evernote.storage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.util.FileUtils2;
import com.evernote.util.AppLocator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

/**
 * Manages temporary storage of activity state (bitmaps) per user and state scope.
 */
public class ActivityStateStorage {

    protected static final TaggedLogger LOG;

    static {
        String simpleName = ActivityStateStorage.class.getSimpleName();
        LOG = new TaggedLogger(simpleName, null);
    }
	
	//Storage schemes are used to separate state scopes such as main application and home screen widgets
	public enum StateScope{
		MAIN("Main"),
		WIDGETS("Widgets");
		
		private final String mName;
		
		StateScope(String pName){
			this.mName = pName;
		}
		
		String getName(){
			return mName;
		}
	}
	

	/**
	 * Fixed when first created; a later call with another user ID replaces the instance for the
	 * scope.
	 */
	StateScope mStateScope = null;

	int mUserId = 0;
	int mSlotCounter = 1;
	
	//One storage instance per scope
	static Map<StateScope, ActivityStateStorage> instances = null;

	private ActivityStateStorage(int userId, StateScope pStateScope) {
		
		// Removes leftovers of earlier runs
        FileUtils2.asyncDeleteAfterRename(getStorageFolder(userId, pStateScope));
		
		this.mUserId = userId;
		this.mStateScope = pStateScope;
	}
	

	private File getTempFile(String name) {
        // Null when the user ID is 0 or the user files directory cannot be found.
        if (getStorageFolder(mUserId, mStateScope) != null)
			return new File(getStorageFolder(mUserId, mStateScope), "TempActivityStorage_" + name);
		else
			return null;
	}
	
	
	/**
	 * Gets storage object for scope (creates by default if needed)
	 * @param userId user id
	 * @param pStateScope state scope identifier (main vs. widget)
	 * @return user storage instance
	 */
    public static synchronized ActivityStateStorage getInstance(int userId, StateScope pStateScope) {

		// ID 0 counts as no user.
		if(userId == 0){
			LOG.error("getInstance(): userId == 0", null);
			return null;
		}
		
		ActivityStateStorage instance = null;
		
		if(instances == null)
			instances = new EnumMap<StateScope, ActivityStateStorage>(StateScope.class);
		else
			instance = instances.get(pStateScope);
		
		if(instance==null || instance.mUserId != userId){
			
			instance = new ActivityStateStorage(userId, pStateScope);
			instances.put(pStateScope, instance);
		}
		
		return instance;		
	}

	/**
	 * Returns the temp storage folder of the user and scope
	 */
    private static File getStorageFolder(int userId, StateScope pStateScope) {
		if (userId == 0) {
			LOG.warn("getStorageFolder(): userId == 0", null);
			return null;
		}
		try {
			return new File(AppLocator.file().getUserFilesDir(
                    userId, false), "TempStateStorage_" + pStateScope.getName());
		} catch (FileNotFoundException e) {
			LOG.error("getStorageFolder(): error: ", e);
			return null;
		}
	}
	
	/**
	 * Clears out the current "temp state" in our temp storage
	 */
	public void clearTempState(String object) {
		FileUtils2.asyncDeleteAfterRename(getTempFile(object));
	}
	

	
	/**
	 * Creates the directory to store temp state files for this activity
	 * @return the directory name, or null if there is no storage folder
	 */
	public String createActivityDir(Activity activity) {
		// Cycles through three slots per activity class, e.g. counter values 1, 2, 3, 4 give slots
		// 1, 2, 0, 1, so a fourth directory reuses the first slot.
		String taskDirName = activity.getClass().getSimpleName() + "_" + Integer.toString(mSlotCounter++ % 3);
		
		//Removes leftovers of an earlier use of this slot
		FileUtils2.asyncDeleteAfterRename(getTempFile(taskDirName));
		
		File tmpFile = getTempFile(taskDirName);
		if (null == tmpFile) {
			return null;
		} else {
			if ( ! tmpFile.exists()) {
				tmpFile.mkdirs();
			}
			return taskDirName;
		}
	}
	
	/**
	 * Loads a bitmap for a filename given
	 * 
	 * @param taskDirName the activity directory name
	 * @param filename the bitmap name without extension
	 * @return the bitmap, or null
	 */
	public Bitmap loadBitmap(String taskDirName, String filename) {
		if (null == getTempFile(taskDirName)) {
			return null;
		} else {
			return BitmapFactory.decodeFile(getTempFile(taskDirName).getAbsolutePath() + "/" + filename + ".png");
		}
	}

	/**
	 * Saves a bitmap
	 * 
	 * @param taskDirName the activity directory name
	 * @param filename the bitmap name without extension
	 * @return true if the bitmap was written
	 */
	public boolean saveBitmap(String taskDirName, String filename, Bitmap bitmap) {

		FileOutputStream fOut = null;
		try {
			// A null temp file resolves the name against the current directory instead of failing.
			fOut = new FileOutputStream(new File(getTempFile(taskDirName),
					filename + ".png"));
			if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut)) {
				LOG.error("writeBitmap error: compress failed", null);
				return false;
			}
		} catch (Exception e) {
			LOG.error("writeBitmap error:", e);
			return false;
		} finally {
			try {
				if (fOut != null) {
					// Flushed and closed even after a compress failure. A close error is logged
					// but does not change the result.
					fOut.flush();
					fOut.close();
				}
			} catch (IOException e) {
				LOG.error("writeBitmap closing error:", e);
			}
		}

		// Reached only when compress reports success.
		return true;
	}
	
}
