/*
 * Supplies per-plan paywall limits parsed from a JSON string in app preferences, falling back to
 * built-in defaults when no object can be parsed. getPayWallForPlan picks the entry for the
 * current account's service level and re-reads and re-parses preferences on every call.
 * saveNotebookLimit writes one notebook limit into every plan and serializes the whole set back
 * under the same key that loadPayWalls reads.
 */
package app.velvitra.share

import com.evernote.AppPrefs
import com.evernote.Evernote
import com.evernote.util.AppLocator as Global
import com.google.gson.Gson
import com.obnevio.velvitra.bean.PayWallProto
import com.obnevio.velvitra.bean.PayWalls
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info

class PayWallConfig : AnkoLogger {

    private val prefKey: String = "sp_co_space_paywall"

    companion object : AnkoLogger {
        /**
         * Volatile so an assignment made on one thread is seen by readers on other threads.
         */
        @Volatile
        var instance: PayWallConfig? = null
    }

    private fun loadPayWalls(): PayWalls {
        var result: PayWalls? = null
        val pref = AppPrefs.getString(Evernote.getAppContext(), prefKey)
        try {
            result = Gson().fromJson(pref, PayWalls::class.java)
        } catch (e: Exception) {
            // 解析失败时使用下面的默认配置
        }

        // Reached when parsing threw or produced no object; the defaults are built fresh each time
        // and are not written back to preferences.
        if (result == null) {
            result = PayWalls().apply {
                velvitraBasic = PayWallProto.createPayWallProto(20, 1, 3, 250)
                velvitraPlus = PayWallProto.createPayWallProto(20, 1, 3, 250)
                velvitraPremium = PayWallProto.createPayWallProto(50, 10, 10, 250)
                velvitraProfessional = PayWallProto.createPayWallProto(500, 500, 500, 250)
                velvitraBusiness = PayWallProto.createPayWallProto(-1, -1, -1, -1)
            }
        }

        return result
    }

    fun getPayWallForPlan(): PayWallProto {
        // 根据当前账户的类型, 去获取不同的 paywall
        val currentAccount = Global.accountManager().account
        val currentAcType = currentAccount.info().serviceLevel
        // Selection is by enum ordinal, so reordering the service-level enum changes which plan an
        // account gets. Ordinal 3 maps to business and 4 to professional, and any other ordinal
        // falls back to basic. The !! throws if the stored JSON lacks the chosen plan.
        return when (currentAcType.ordinal) {
            0 -> loadPayWalls().velvitraBasic!!
            1 -> loadPayWalls().velvitraPlus!!
            2 -> loadPayWalls().velvitraPremium!!
            3 -> loadPayWalls().velvitraBusiness!!
            4 -> loadPayWalls().velvitraProfessional!!
            else -> loadPayWalls().velvitraBasic!!
        }
    }


    /**
     * A null walls skips every assignment, and any plan that is null inside walls is skipped as
     * well.
     */
    fun saveNotebookLimit(walls: PayWalls?, limit: Int) {
        walls?.velvitraBasic?.notebookLimit = limit
        walls?.velvitraPlus?.notebookLimit = limit
        walls?.velvitraPremium?.notebookLimit = limit
        walls?.velvitraProfessional?.notebookLimit = limit
        walls?.velvitraBusiness?.notebookLimit = limit

        var saveResult = ""
        // If serialization throws, an empty string is stored, replacing the previous preference
        // value.
        try {
            saveResult = Gson().toJson(walls)
        } catch (e: Exception) {
            info(e)
            saveResult = ""
        }

        info(saveResult)

        AppPrefs.putString(Evernote.getAppContext(), prefKey, saveResult)
    }


}
