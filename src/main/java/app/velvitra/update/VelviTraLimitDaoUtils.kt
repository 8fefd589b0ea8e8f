package app.velvitra.update

import com.evernote.AppPrefs
import com.evernote.Evernote

/** Keeps each user's create-space limit level in the app preferences, keyed by the user id. */
object VelviTraLimitDaoUtils {
    fun updateSpaceCountLimit(limits: List<VelviTraLimit>) {
        for (limit in limits) {
            AppPrefs.putString(Evernote.getAppContext(), "sp_co_space_limit_" + limit.createSpaceLimitId, limit.level.toString())
        }
    }
}
