/*
 * Base class for stored sync tasks. Each task has a string id and a retry count, and its arguments
 * round-trip through JSON. convertArgsToJSON writes TIMES_TRIED and lets the subclass add its
 * fields, and initArgsFromJSON reads them back the same way. Both constructors call
 * initArgsFromJSON, so subclass parsing runs before the subclass constructor body. Equality and
 * hashing use only the string id.
 */
package com.evernote.sync;

import com.evernote.Evernote;
import com.evernote.SyncTaskPrefs;
import com.evernote.logging.tagged.TaggedLogger;

import org.json.JSONObject;

public abstract class SyncTask {

	/**
	 * Used to rebuild a task with a known id. The id is set before parsing, so error logs can name
	 * it.
	 */
	public SyncTask(final JSONObject json, final String stringId) {
		mStringId = stringId;
		initArgsFromJSON(json);
		LOGGER.debug(new StringBuilder("Created SyncTask of id ").append(mStringId)
                .append(", tried ").append(mTimesTried).append(" times.").toString(), null);
	}

	public SyncTask(final JSONObject json) {
		// The counter comes from SyncTaskPrefs, and the new id is assigned before the arguments
		// are parsed.
		initStringId(SyncTaskPrefs.incrementSyncCount(Evernote.getAppContext(), this));
		initArgsFromJSON(json);
		LOGGER.debug(new StringBuilder("Created SyncTask of id ").append(mStringId)
                .append(", tried ").append(mTimesTried).append(" times.").toString(), null);
	}

	/**
	 * The id is the class name, an underscore and the counter. Counter 7 for
	 * PromotionsShownSyncTask gives com.evernote.sync.PromotionsShownSyncTask_7. With
	 * COUNTER_DISABLED the counter is left out, so all such tasks of one class share one id.
	 */
	private void initStringId(int counter) {
		if (counter == COUNTER_DISABLED) {
			mStringId = getClass().getName() + "_";
		} else {
			mStringId = getClass().getName() + "_" + counter;
		}
		LOGGER.debug(new StringBuilder("Created SyncTask of id ").append(mStringId).toString(), null);
	}
	
	/**
	 * Times tried is saved first; if that put fails, the error is logged and the subclass still
	 * adds its fields.
	 */
	public final JSONObject convertArgsToJSON() {
		JSONObject json = new JSONObject();
	    try {
			json.put(TIMES_TRIED, mTimesTried);
		} catch (Exception e) {
			LOGGER.error(new StringBuilder(
                    "Unable to save times tried to SyncTask ").append(mStringId).toString(), null);
		}
		return convertArgsToJSONInternal(json);
	}

	protected abstract JSONObject convertArgsToJSONInternal(JSONObject jsonObject);

    /**
     * Tasks with equal ids are equal whatever their arguments, so with the counter disabled every
     * task of one class compares equal.
     */
    @Override
    public boolean equals(final Object o) {
        if (o instanceof SyncTask) {
            return ((SyncTask) o).getStringId().equals(getStringId());
        } else {
            return false;
        }
    }

	public final String getStringId() {
	    return mStringId;
	}
	
	public final int getTimesTried() {
	    return mTimesTried;
	}

    @Override
    public int hashCode() {
        return getStringId().hashCode();
    }

	public final void initArgsFromJSON(JSONObject jsonObject) {
		try {
			// A missing or unreadable TIMES_TRIED, as in the JSON for a new task, sets the count
			// to 0.
			mTimesTried = jsonObject.getInt(TIMES_TRIED);
		} catch (Exception e) {
		    	mTimesTried = 0;
		    	LOGGER.error(new StringBuilder(
                        "Unable to initialize times tried of ").append(mStringId).toString(), null);
		}
		initArgsFromJSONInternal(jsonObject);
	}

	protected abstract void initArgsFromJSONInternal(JSONObject jsonObject);

	public final boolean runTask() {
		// Counted before the subclass runs, so an attempt that throws is still recorded.
		mTimesTried++;
		return runTaskInternal();
	}

	protected abstract boolean runTaskInternal();

    private static final String TIMES_TRIED = "TIMES_TRIED";
    private static final int COUNTER_DISABLED = -1;
	protected static final TaggedLogger LOGGER = TaggedLogger.forClass(SyncTask.class);
	private String mStringId;
	private int mTimesTried;
}
