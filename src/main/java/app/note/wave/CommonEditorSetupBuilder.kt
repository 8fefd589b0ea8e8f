/*
 * Builds the one CommonEditorSetup object the common editor receives, from many flags, an account
 * and the note's MetaInfo. createSetup works in a fixed sequence: note settings, account type and
 * business credentials, user and template settings, the CeApp choice and a service level. It then
 * builds real-time edit settings with three fixed command lists, a websocket address and a
 * real-time config, and hands all of them to one constructor. Along the way it reads global state:
 * the app-wide account manager, default prefs, a test pref, the paywall store and the device
 * locale.
 */
package app.note.wave

import android.text.TextUtils
import com.evernote.Evernote
import com.evernote.account.BusinessRole
import com.evernote.account.ServiceLevel
import com.evernote.android.account.AccountPlan
import com.evernote.android.ce.binding.CeApp
import com.evernote.android.ce.javascript.initializers.CommonEditorEnvironment
import com.evernote.android.ce.javascript.initializers.CommonEditorImageConfig
import com.evernote.android.ce.javascript.initializers.CommonEditorNoteSettings
import com.evernote.android.ce.javascript.initializers.CommonEditorRealTimeEditSettings
import com.evernote.android.ce.javascript.initializers.CommonEditorSetup
import com.evernote.android.ce.javascript.initializers.CommonEditorTemplateSettings
import com.evernote.android.ce.javascript.initializers.CommonEditorUserSettings
import com.evernote.android.ce.javascript.initializers.RealTimeConfig
import com.evernote.android.ce.javascript.initializers.SnapVersion
import com.evernote.android.ce.javascript.initializers.SupernotePaywallInfo
import com.evernote.client.AbstractAccount
import com.evernote.client.EvernoteService
import com.evernote.note.composer.draft.MetaInfo
import com.evernote.ui.helper.DeviceHelper
import com.evernote.util.AppLocator as Global
import com.evernote.AppPrefs
import com.evernote.Prefs
import com.evernote.note.composer.richtext.script.CeJavascriptCommand.CeCommand
import app.core.AccountTypes
import app.core.AccountTypes.AccountType
import app.market.CursorUtils
import note.content.isRteNote
import paywall.info.PaywallInfoStore
import com.google.gson.JsonObject

object CommonEditorSetupBuilder {

    /**
     * This and the two arrays below are fixed lists, each converted with
     * CeCommand.Convert2CommandList and sent as the state, value and enabled tracking lists; a
     * command may appear in more than one list.
     */
    private val trackStateCommands = arrayOf(
            CeCommand.BOLD, CeCommand.ITALIC, CeCommand.UNDERLINE, CeCommand.HIGHLIGHT,
            CeCommand.SUPERSCRIPT, CeCommand.SUBSCRIPT, CeCommand.STRIKETHROUGH, CeCommand.CODE,
            CeCommand.INSERT_ORDERED_LIST, CeCommand.INSERT_UNORDERED_LIST, CeCommand.INSERT_TODO,
            CeCommand.SUPERSCRIPT, CeCommand.SUBSCRIPT, CeCommand.JUSTIFY_LEFT,
            CeCommand.JUSTIFY_RIGHT, CeCommand.JUSTIFY_CENTER, CeCommand.JUSTIFY_CENTER,
            CeCommand.CODE_BLOCK, CeCommand.BLOCK_QUOTE, CeCommand.CALL_OUT, CeCommand.MERGE_CELLS)

    private val trackValueCommands = arrayOf(
            CeCommand.ANNOTATE, CeCommand.FONT_NAME, CeCommand.FONT_SIZE, CeCommand.FORE_COLOR,
            CeCommand.INSERT_UNORDERED_LIST, CeCommand.HIGHLIGHT, CeCommand.LINE_HEIGHT)

    private val trackEnabledCommands = arrayOf(
            CeCommand.ANNOTATE, CeCommand.HEADING, CeCommand.UNDO, CeCommand.REDO,
            CeCommand.INSERT_TODO, CeCommand.INSERT_UNORDERED_LIST, CeCommand.INSERT_ORDERED_LIST,
            CeCommand.INDENT, CeCommand.OUTDENT, CeCommand.INSERT_HORIZONTAL_RULE,
            CeCommand.CODE_BLOCK, CeCommand.BLOCK_QUOTE, CeCommand.CALL_OUT, CeCommand.CREATE_LINK,
            CeCommand.MERGE_CELLS)

    /**
     * sessionKey becomes the real-time noteGuid and userKey the note content key, while the
     * noteGuid parameter is used only when metaInfo is present.
     */
    fun createSetup(isPeso: Boolean, isNewNote: Boolean, isRealTimeEnabled: Boolean, isReadOnly: Boolean, account: AbstractAccount, noteGuid: String, notebookGuid: String?, useAccountServiceLevel: Boolean, shardId: String, metaInfo: MetaInfo?, isTemplate: Boolean, templateUrl: String, checkAccountType: Boolean, isFullEditor: Boolean, imageUrlPrefix: String?, sessionKey: String?, userKey: String?, app: CeApp?, showTemplateGallery: Boolean, isTrackingEnabled: Boolean, jsonParams: JsonObject?, mode: String, snapShotId: String, isDebug: Boolean): CommonEditorSetup {

        // Without metaInfo every note field is null, including the notebook and note guids passed
        // in, and only useAccountServiceLevel is kept; with metaInfo, null string fields become
        // empty strings through orEmpty.
        val editorNoteSettings = if (metaInfo == null) {
            CommonEditorNoteSettings(null, null, null,
                    null, null, null, null, useAccountServiceLevel)
        } else {
            CommonEditorNoteSettings(orEmpty(metaInfo.source), orEmpty(metaInfo.sourceApp), orEmpty(metaInfo.title),
                    notebookGuid, metaInfo.contentClass.toString(), noteGuid, orEmpty(metaInfo.sourceUrl), useAccountServiceLevel)
        }

        var accountType = account.accountPlan.toStringValue()

        // The check looks at the app-wide current account, not the account parameter. Only the
        // BUSINESS_BUSINESS outcome, reached when that account is local-only, changes accountType,
        // replacing it with the BUSINESS plan string.
        if (checkAccountType) {
            val currentAccountType = when {
                Global.accountManager().account.isLocalOnly() -> AccountType.BUSINESS_BUSINESS
                Global.accountManager().getAccounts().any { it.isLocalOnly() } -> AccountType.BUSINESS_PERSIONAL
                !Global.accountManager().account.info().isPremium -> AccountType.EN
                else -> AccountType.PERSIONAL
            }
            if (currentAccountType == AccountType.BUSINESS_BUSINESS) {
                accountType = AccountPlan.BUSINESS.toStringValue()
            }
        }


        var authToken: String
        var businessId: Int? = null

        // A business token, businessId and the admin flag are filled only when the account is both
        // business-enabled and local-only. Every other case sends an empty token, a null
        // businessId and false. A missing business session also yields an empty token.
        val isUserAdmin = if (account.info().isBusinessEnabled) {
            if (account.isLocalOnly()) {
                val user = account.info()
                val businessRole = user.getRole()
                val isAdmin = businessRole == BusinessRole.ADMIN.value
                val evernoteSession = EvernoteService.getSessionForAccount(account)
                authToken = evernoteSession.getBusinessSession()?.authenticationToken ?: ""
                businessId = account.info().businessId
                isAdmin
            } else {
                authToken = ""
                false
            }
        } else {
            authToken = ""
            false
        }

        val userSettings = CommonEditorUserSettings(account.info().displayUsername,
                account.info().accountId, account.info().email, authToken, accountType,
                shardId, account.info().serviceHost, businessId, isUserAdmin,
                account.info().isPremium, account.info().isBusinessEnabled,
                Prefs.getDefaultPrefs().getString("pref_key_profile_verify_nickname", ""))

        val templateSettings = CommonEditorTemplateSettings(isTemplate, templateUrl, null, showTemplateGallery)

        // The choice goes in this order: isPeso forces PESO; otherwise an RTE content class in
        // metaInfo forces PESO; otherwise the passed app is used, or CE when it is null. The
        // premium check below runs last, so isPeso = true on a non-premium account still ends as
        // CE.
        var ceApp = app ?: CeApp.CE
        if (isPeso) {
            ceApp = CeApp.PESO
        } else {
            if (metaInfo != null) {
                if (metaInfo.contentClass.isRteNote()) {
                    ceApp = CeApp.PESO
                }
            }
        }

        // non premium account use CE only.
        if (!account.info().isPremium) {
            if (ceApp == CeApp.PESO) {
                ceApp = CeApp.CE
            }
        }

        val serviceLevel: Int
        // With useAccountServiceLevel the account's level wins. Otherwise the note's highest
        // service level is used, and both a missing value and 0 map to ServiceLevel.PRO.value.
        // Example: a stored 0 gives PRO, a stored 2 gives 2.
        if (useAccountServiceLevel) {
            serviceLevel = account.info().serviceLevel.value
        } else {
            serviceLevel = if (metaInfo != null && metaInfo.highestServiceLevel != null) {
                val level = metaInfo.highestServiceLevel!!.toInt()
                if (level == 0)
                    ServiceLevel.PRO.value
                else
                    level
            } else {
                ServiceLevel.PRO.value
            }
        }

        // Account id and device suffix are joined with a colon, so account 42 gives "42:" followed
        // by the suffix.
        val environmentSettings = CommonEditorEnvironment(environmentId = account.info().accountId.toString() + ":" + DeviceHelper.getDeviceSuffix())

        // the first CeApp constant is reported as "uno"
        val state = if (ceApp.ordinal != 0) ceApp.id else "uno"
        // New notes get an empty realtime token; existing notes pass imageUrlPrefix, which may be
        // null.
        val key = if (isNewNote) "" else imageUrlPrefix
        // This checks the app parameter, not the resolved ceApp. Paywall info is null for
        // TEMPLATE_MANAGER and when the store has nothing loaded; otherwise it carries the service
        // level chosen above.
        val paywallInfo = if (app != CeApp.TEMPLATE_MANAGER) {
            PaywallInfoStore.getInstance().loadInfo()?.let {
                SupernotePaywallInfo(it.paywallData, serviceLevel, it.freeTrialStatus)
            }
        } else null

        val imageConfig =
                CommonEditorImageConfig()

        // isEnableJsonOptimal is true when useAccountServiceLevel or isTrackingEnabled is set;
        // link previews are on only for the template manager app.
        val realTimeSettings = CommonEditorRealTimeEditSettings(realtimeToken = key, jsonParams = jsonParams,
                isEnableJsonOptimal = useAccountServiceLevel || isTrackingEnabled, imageConfig = imageConfig,
                enableRealTimeEditLinkPreview = app == CeApp.TEMPLATE_MANAGER,
                trackStateCommandList = CeCommand.Convert2CommandList(trackStateCommands),
                trackValueCommandList = CeCommand.Convert2CommandList(trackValueCommands),
                trackEnabledCommandList = CeCommand.Convert2CommandList(trackEnabledCommands),
                enableSerialFetchDoNoteView = AppPrefs.TestPrefs.useCommonEditorMutationObserverEnabled.value,
                locale = kotlin.runCatching {
                    // Any exception while reading the configuration locale is swallowed, and the
                    // language falls back to the fixed value "zh_CN".
                    CursorUtils.getLocale(Evernote.getAppContext().resources.configuration).language
                }.getOrNull() ?: "zh_CN",
                paywallInfo = paywallInfo, appFontFamily = mode)

        // the third CeApp constant supports its own note list
        val supportNoteList = if (ceApp.ordinal != 2) arrayListOf("ce", "templatemanager", "uno")
        else arrayListOf("templatemanager", "peso")

        val serviceHost = account.info().serviceHost
        val wsAddress = "wss://" +
                (if (TextUtils.isEmpty(serviceHost)) "app.notes.example" else serviceHost) +
                "/third/rte/ws"

        val editSnapshotVersion = SnapVersion(snapShotId, "")

        // Reading over real time is on for every new note, even when isRealTimeEnabled is false;
        // for existing notes both flags follow isRealTimeEnabled.
        val realTimeConfig = RealTimeConfig(hasRealTime = isRealTimeEnabled,
                isReadRealTime = isNewNote || isRealTimeEnabled, wsUrl = wsAddress,
                noteGuid = sessionKey,
                theNoteContentKey = userKey,
                editSnapshotVersion = editSnapshotVersion
        )

        return CommonEditorSetup(
                isReadOnly = isReadOnly,
                isFullEditor = isFullEditor,
                cmSettings = realTimeSettings,
                uiSettings = environmentSettings,
                templateSettings = templateSettings,
                userSettings = userSettings,
                note = editorNoteSettings,
                app = ceApp.id,
                state = state,
                supportNoteList = supportNoteList,
                themeType = AccountTypes.getDarkThemeName(),
                isShowDebugger = isDebug,
                realTimeConfig = realTimeConfig
        )
    }

    private fun orEmpty(s: String?): String {
        return s ?: ""
    }
}
