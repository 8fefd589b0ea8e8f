/*
 * Provides a test and debug settings screen. It inflates a preference XML into a named
 * shared-preferences file and wires preferences by key: those in clickKeys go to a shared click
 * listener, and those in changeKeys go to handlePreferenceChange after a short delay. When no
 * account is signed in, onCreate strips the account-only categories and shows a server selector,
 * whose choice is written as JSON to a bootstrap file and later recognised by
 * bootstrapFileContains. Whatever path onCreate takes, it caches the preference tree in two maps,
 * which filterPreferences uses to hide and show entries for the toolbar search. A static listener
 * can pin one arbitrary SharedPreferences value, writing it back whenever other code changes it.
 */
package com.evernote.ui

import android.app.AlertDialog
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.preference.CheckBoxPreference
import android.preference.EditTextPreference
import android.preference.ListPreference
import android.preference.Preference
import android.preference.PreferenceGroup
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioGroup
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.SearchView
import app.text.accountIterator
import app.text.logConcatError
import app.text.logIntMessage
import app.text.newBuilderWith
import paywall.info.PaywallInfoStore
import com.evernote.AppPrefs.TestPrefs
import com.evernote.Evernote
import com.evernote.Prefs
import com.evernote.android.collect.CollectImagesJob
import com.evernote.android.collect.CollectImagesJobType
import com.evernote.android.collect.CollectManager
import com.evernote.android.collect.availability.CollectEligibility
import com.evernote.client.AbstractAccount
import com.evernote.client.ClientVersionGate
import com.evernote.client.EvernoteService
import com.evernote.client.RevokedAuthTokenService
import com.evernote.client.StorageMigrationJob
import com.evernote.client.abtest.ExperimentManager
import com.evernote.client.workspace.WorkspaceResyncHelper
import com.evernote.inappmessage.Placement
import com.evernote.engine.comm.CommEngine
import com.evernote.engine.gnome.GnomeCallbackInterface as GnomeCallback
import com.evernote.engine.gnome.GnomeEngine
import com.evernote.engine.gnome.GnomeWebViewActivity
import com.evernote.engine.oem.OEMEngine
import com.evernote.provider.ContentWriter
import com.evernote.logging.tagged.TaggedLogger
import com.evernote.ui.helper.DeviceHelper
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.ui.pinlock.LockablePreferenceActivity
import com.evernote.util.AppLocator
import com.evernote.util.ClipboardUtils
import com.evernote.util.ErrorReporter
import com.evernote.util.DefaultServiceLocator
import com.evernote.util.DaylightSpec as DrawableUtils
import com.evernote.util.FileUtils2
import com.evernote.util.GoogleSignInHelper
import com.evernote.util.NotificationHelper
import com.evernote.util.StringHelper
import com.evernote.util.ThreadHelper
import com.evernote.util.ToastUtils
import com.evernote.util.condition.HttpClients
import com.tencent.android.tpush.XGPushConfig
import com.obnevio.voicenote.R
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileNotFoundException
import java.io.FileReader
import java.io.FileWriter
import java.io.IOException
import java.util.Stack
import org.json.JSONException
import org.json.JSONObject

/**
 * bootstrapFile is assigned in onCreate, and serverNames and serverListPreference only on its
 * signed-out path; reading any of them before assignment throws
 * UninitializedPropertyAccessException, so handlers touching them depend on onCreate having
 * reached that point.
 */
class TestPreferenceActivity : LockablePreferenceActivity() {
    /**
     * Points at the file returned by getBootstrapFile; if that call throws, onCreate finishes the
     * activity before this is set.
     */
    private lateinit var bootstrapFile: File
    /**
     * Maps each group to its direct children in screen order, built by cachePreferenceTree; stays
     * null until that runs, and filterPreferences rebuilds it in that case.
     */
    var groupToPreferences: Map<PreferenceGroup, List<Preference>>? = null
    /**
     * Maps every preference, groups included, to its immediate parent group; the root screen has
     * no entry because it is nobody's child.
     */
    var preferenceToGroup: Map<Preference, PreferenceGroup>? = null
    /**
     * Set false near the end of the signed-in path of onCreate and true in onDestroy.
     */
    protected var destroyed = false
    /**
     * Display names indexed by the server list's numeric value, used to build the "Currently set
     * to" summary.
     */
    private lateinit var serverNames: Array<String>
    private lateinit var serverListPreference: ListPreference
    /**
     * Connected in onStart and disconnected in onStop, each only when non-null.
     */
    protected var googleApiClient: com.google.android.gms.common.api.GoogleApiClient? = null
    /**
     * Created with the no-argument constructor while the activity is constructed, so it posts to
     * the main looper; used for the delayed process restart and the delayed image processing.
     */
    protected val uiHandler = Handler()
    /**
     * Keys of categories that are emptied and removed from the screen when no account is signed
     * in.
     */
    private val testCategories = arrayOf("testp_general_category", "billing_category", "snote_category", "gnome_category", "purchase_ui_category")
    /**
     * Keys of categories that are emptied, but left in place, when an account is signed in.
     */
    private val signInCategories = arrayOf("test_sign_in_categry")
    /**
     * Preferences whose changes go through changeListener and so through handlePreferenceChange;
     * it also repeats every key of intOverrideKeys so size overrides refresh their titles.
     */
    private val changeKeys = arrayOf(TestPrefs.forceUnsupportedVersionBeforeLogin.key(), TestPrefs.forceUnsupportedVersionAfterLogin.key(), TestPrefs.useDifferentService.key(), TestPrefs.storageMigrationScenario.key(), TestPrefs.useStageOemEnvironment.key(), TestPrefs.premiumSkuOverride.key(), TestPrefs.allowInjectTestContentCommEngine.key(), TestPrefs.useFakeGoogleBilling.key(), TestPrefs.forceDisableGaEvents.key(), TestPrefs.overrideNoteTitleSize.key(), TestPrefs.overrideNotebookNameSize.key(), TestPrefs.overrideSectionLabelSize.key(), TestPrefs.overrideNotebookTitleSize.key(), TestPrefs.overrideNotebookSummarySize.key(), TestPrefs.overrideNoteSummarySize.key(), TestPrefs.overrideNotelistNoteTitleSize.key(), TestPrefs.forceEnableWorkspaces.key(), AppLocator.prefs().test().collectTestMode().key())
    /**
     * Integer size overrides whose titles show the stored value plus 10, or "default" when that
     * sum is 10.
     */
    private val intOverrideKeys = arrayOf(TestPrefs.overrideNoteTitleSize.key(), TestPrefs.overrideNotebookNameSize.key(), TestPrefs.overrideSectionLabelSize.key(), TestPrefs.overrideNotebookTitleSize.key(), TestPrefs.overrideNotebookSummarySize.key(), TestPrefs.overrideNoteSummarySize.key(), TestPrefs.overrideNotelistNoteTitleSize.key())
    /**
     * Target of the arbitrary override: 0 selects the default preferences and 1 the current
     * account's preferences; set by dialog 2 and read by dialog 1.
     */
    protected var overrideScope = 0
    /**
     * Closes this screen when the logout-done broadcast arrives; registered in onCreate and
     * unregistered in onDestroy.
     */
    private val logoutReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            logger.debug("mLogoutBroadcastReceiver/onReceive - called", null as Throwable?)
            this@TestPreferenceActivity.finish()
        }
    }
    /**
     * Returns true at once so the framework accepts the new value, and runs the real handling 200
     * ms later; any exception from handlePreferenceChange is logged with the preference key
     * instead of propagating.
     */
    private val changeListener = object : Preference.OnPreferenceChangeListener {
        override fun onPreferenceChange(preference: Preference?, o: Any?): Boolean {
            ThreadHelper.runAfterDelay(200L, true, object : Runnable {
                override fun run() {
                    try {
                        this@TestPreferenceActivity.handlePreferenceChange(preference!!, o)
                    } catch (e: Exception) {
                        // Guards the log message only; the handler call above already dereferenced
                        // the preference with !!.
                        val key = if (preference == null) "NULL" else preference.getKey()
                        TestPreferenceActivity.logger.warn("onPreferenceChange - exception thrown on value change for preference with key " + key + ":", e as Throwable)
                    }
                }
            })
            return true
        }
    }
    /**
     * One listener instance shared by every preference listed in clickKeys.
     */
    private val clickListener = TestPreferenceClickListener(this)
    /**
     * Registered on the app preferences in onResume and removed in onPause, so it only receives
     * changes while the screen is in the foreground.
     */
    private val prefsChangeListener = object : SharedPreferences.OnSharedPreferenceChangeListener {
        override fun onSharedPreferenceChanged(prefs: SharedPreferences?, key: String?) {
            "sync_interval".equals(key)
        }
    }

    /**
     * Walks the screen depth-first with an explicit stack and records each group's children in
     * order plus each child's parent. Because groups are popped in LIFO order, a root holding
     * groups A then B is stored as root, B and B's nested groups, then A; every group appears
     * after its parent, which filterPreferences relies on when it reverses the order.
     */
    private fun cachePreferenceTree() {
        val p2g = LinkedHashMap<PreferenceGroup, List<Preference>>()
        val g2p = LinkedHashMap<Preference, PreferenceGroup>()
        // Fresh maps are published before they are filled, so a second call discards the previous
        // tree rather than merging into it.
        this.groupToPreferences = p2g
        this.preferenceToGroup = g2p
        val stack = Stack<PreferenceGroup>()
        // The root screen seeds the walk and becomes the first key in groupToPreferences.
        stack.add(this.getPreferenceScreen())

        while (!stack.isEmpty()) {
            val g = stack.pop()
            val count = g.getPreferenceCount()
            val pList = ArrayList<Preference>()

            for (i in 0 until count) {
                val p = g.getPreference(i)
                pList.add(p)
                // Nested groups are both recorded as a child of this group and queued so their own
                // children are walked later.
                if (p is PreferenceGroup) {
                    stack.push(p)
                }

                // Every child maps back to its immediate parent, which lets filterPreferences
                // re-attach a group to the right parent after emptying it.
                g2p.put(p, g)
            }

            // Stored after the loop, so a group with no children still gets an entry with an empty
            // list.
            p2g.put(g, pList)
        }
    }

    /**
     * Resyncs workspaces for each account whose session has a positive user id, opening a writable
     * database for each; accounts without a signed-in user are skipped. Called when workspaces are
     * force-enabled.
     */
    @Throws(IOException::class)
    protected fun upgradeAccountDatabases() {
        val accounts = accountIterator()

        while (accounts.hasNext()) {
            val account = accounts.next() as AbstractAccount
            if (account.getSessionInfo().getUserId() > 0) {
                val db = account.getDatabase().getWritableDatabase()
                WorkspaceResyncHelper.resync(account, db)
            }
        }

    }

    /**
     * Always reports RESULT_OK with an empty intent, whether the screen closes through the up
     * button, logout, a bootstrap-file failure or any other call to finish.
     */
    public override fun finish() {
        this.setResult(RESULT_OK, Intent())
        super.finish()
    }

    /**
     * Scans the bootstrap file line by line and returns true on the first line containing needle.
     * It returns false when the file is missing, when no line matches, or when reading fails
     * (which is logged). A match must fall within one line; the JSON written by
     * handlePreferenceChange puts each server URL on its own line. The reader is closed in finally
     * and close errors are ignored.
     */
    fun bootstrapFileContains(needle: String): Boolean {
        if (this.bootstrapFile.exists()) {
            var reader: BufferedReader? = null

            try {
                reader = BufferedReader(FileReader(this.bootstrapFile))

                var line: String? = reader.readLine()

                while (line != null) {
                    if (line.contains(needle)) {
                        return true
                    }
                    line = reader.readLine()
                }
            } catch (e: Exception) {
                logger.error("unable to read file", null as Throwable?)
            } finally {
                if (reader != null) {
                    try {
                        reader.close()
                    } catch (e: Exception) {
                    }
                }
            }
        }

        return false
    }

    /**
     * Dispatches on the changed preference's key with o as the proposed new value. It runs on the
     * delayed runnable posted by changeListener, and anything it throws is logged there.
     */
    @Throws(Exception::class)
    protected fun handlePreferenceChange(preference: Preference, o: Any?) {
        val key = preference.getKey()
        if (TextUtils.equals(key, TestPrefs.useDifferentService.key())) {
            // The list stores its value as a string; a non-numeric value makes toInt throw, which
            // changeListener logs.
            val s = o.toString()
            val account = this.getAccount()
            val serviceNum = s.toInt()
            val serverFile = this.bootstrapFile
            TestPreferenceActivity.logger.debug("setupBootstrap with " + serviceNum, null as Throwable?)

            // The old file is read with its lines joined without separators and then deleted, so
            // every selection replaces the file. The old content only serves to pre-fill the
            // custom URL dialog.
            val content = StringBuilder()
            if (serverFile.exists()) {
                try {
                    var reader: BufferedReader? = null

                    try {
                        reader = BufferedReader(FileReader(serverFile))

                        while (true) {
                            val line = reader.readLine() ?: break
                            content.append(line)
                        }
                    } finally {
                        if (reader != null) {
                            reader.close()
                        }

                    }
                } catch (e: Exception) {
                    TestPreferenceActivity.logger.error("unable to read file", null as Throwable?)
                }

                // Deletion happens even when reading failed, and a failed delete is only logged.
                val success = serverFile.delete()
                if (!success) {
                    TestPreferenceActivity.logger.warn("setupBootstrap() - failed to delete already existing bootstrap file", null as Throwable?)
                }
            }

            // Value 13 asks for a URL in a dialog pre-filled with the old JSON's "china" field;
            // the file is written by ConfigSaveClickListener, and this branch does not start
            // AccountTaskThread here.
            if (serviceNum == 13) {
                val urlInput = EditText(this)
                urlInput.setHint("Please input your serviceUrl.")

                try {
                    if (!TextUtils.isEmpty(content)) {
                        val oldConfig = JSONObject(content.toString())
                        urlInput.setText(oldConfig.optString("china"))
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                val builder = AlertDialog.Builder(this)
                builder.setTitle("Please input your serviceUrl.").setMessage("Default values is the last serviceUrl.").setCancelable(false).setView(urlInput).setPositiveButton("OK", ConfigSaveClickListener(urlInput, serviceNum, serverFile)).show()
            } else {
                // Value 0 leaves the file deleted and writes nothing. Any value not listed below,
                // such as 1 or 2, gets the else config, and 7 builds a config holding only an
                // "intl" entry taken from serviceBootstrapUrl.
                if (serviceNum != 0) {
                    val initConfig = when (serviceNum) {
                        3 -> "{\n\"china\":\"https://stage.china-server.example\",\n\"intl\":\"https://commerce-sandbox.corp.example\"\n\n}"
                        4 -> "{\n\"china\":\"https://stage.china-server.example\",\n\"intl\":\"https://stage-dev.corp.example\"\n\n}"
                        5 -> "{\n\"china\":\"https://stage.china-server.example\",\n\"intl\":\"https://sandbox.intl-server.example\"\n\n}"
                        6 -> "{\n\"china\":\"https://stage.china-server.example\",\n\"intl\":\"https://app.preprod3.intl-server.example\"\n\n}"
                        8 -> "{\n\"china\":\"https://stage-1.china-server.example\",\n\"intl\":\"https://stage-1.china-server.example\"\n\n}"
                        9 -> "{\n\"china\":\"https://stage-2.china-server.example\",\n\"intl\":\"https://stage-2.china-server.example\"\n\n}"
                        10 -> "{\n\"china\":\"https://stage-3.china-server.example\",\n\"intl\":\"https://stage-3.china-server.example\"\n\n}"
                        11 -> "{\n\"china\":\"https://stage-4.china-server.example\",\n\"intl\":\"https://stage-4.china-server.example\"\n\n}"
                        12 -> "{\n\"china\":\"https://stage-5.china-server.example\",\n\"intl\":\"https://stage-5.china-server.example\"\n\n}"
                        7 -> newBuilderWith("{\n\"intl\":\"").append(TestPrefs.serviceBootstrapUrl.value()).append("\"\n\n}").toString()
                        else -> "{\n\"china\":\"https://stage.china-server.example\",\n\"intl\":\"https://stage.china-server.example\"\n\n}"
                    }

                    // Besides writing the file, this toggles the localhost interceptor flag, which
                    // becomes true only for value 7.
                    writeBootstrapFile(serviceNum, serverFile, initConfig)
                }

                // Started for every non-13 value, including 0 where no file was written.
                AccountTaskThread(account, this).start()
            }

            // The value indexes serverNames directly; for example "4" shows serverNames[4], and an
            // index past the array's end throws and is logged by changeListener.
            this.serverListPreference.setSummary(newBuilderWith("Currently set to: ").append(this.serverNames[o.toString().toInt()]).toString())
        } else if (TextUtils.equals(key, TestPrefs.useDifferentTagManager.key())) {
            // The new value is cast to Int and passed straight to the split-test container switch.
            val splitTest = ExperimentManager.getSplitTest()
            splitTest.switchContainer(o as Int)
        } else if (!TextUtils.equals(key, TestPrefs.forceUnsupportedVersionAfterLogin.key()) && !TextUtils.equals(key, TestPrefs.forceUnsupportedVersionBeforeLogin.key())) {
            if (TextUtils.equals(key, TestPrefs.premiumSkuOverride.key())) {
                this.getAccount().getBillingUtil().updatePremiumSkuFromOverride()
            } else if (TextUtils.equals(key, TestPrefs.storageMigrationScenario.key())) {
                // A value that is not a numeric string falls back to scenario 0.
                var scenario: Int
                try {
                    scenario = Integer.valueOf(o as String)
                } catch (e: Exception) {
                    scenario = 0
                }

                val currentScenario = StorageMigrationJob.currentScenario
                // A migration thread is started only when the chosen scenario differs from the one
                // StorageMigrationJob currently reports.
                if (scenario != currentScenario) {
                    val migrationThread = StorageMigrationThread(this, scenario, currentScenario)
                    migrationThread.start()
                }
            } else if (TextUtils.equals(key, TestPrefs.useFakeGoogleBilling.key())) {
                // This key only shows a toast; nothing else reacts to the change here.
                ToastUtils.show("Only available on dev builds", 1)
            } else if (TextUtils.equals(key, TestPrefs.useStageOemEnvironment.key())) {
                // A change of OEM environment wipes the OEM engine's stored state in either
                // direction.
                OEMEngine.getInstance().wipeOEMEngineState()
                ToastUtils.show("OEM Engine state wiped because of environment change", 1)
            } else if (TextUtils.equals(key, TestPrefs.allowInjectTestContentCommEngine.key())) {
                // The comm engine is shut down on this call and re-initialized, with this activity
                // as context, by the delayed runnable below.
                CommEngine.getInstance().shutdown()
                // The reinit waits 500 ms after the shutdown.
                ThreadHelper.runAfterDelay(500L, true, object : Runnable {
                    override fun run() {
                        CommEngine.getInstance().initialize(this@TestPreferenceActivity)
                        ToastUtils.show("CommEngine initializing - please wait 5 seconds for initialization to complete.", 1)
                    }
                })
            } else if (TestPrefs.forceDisableGaEvents.key().equals(key)) {
                // The restart runnable is posted one second later on uiHandler, the same delay
                // postDelayedRestart uses.
                ToastUtils.show("Killing app, please restart", 1)
                this.uiHandler.postDelayed(TestProcessRunnable(this), 1000L)
            } else if (ClipboardUtils.contains(key, this.intOverrideKeys)) {
                this.updatePreferenceTitle(key, o as Int)
            } else if (AppLocator.prefs().test().collectTestMode().key().equals(key)) {
                // Only turning the mode on does anything. With no eligibility reported, a collect
                // run is scheduled immediately with an empty image list. With BLOCKED, a one-shot
                // "UnblockCollectJob" is scheduled with EXTRA_ONCE set. Any other eligibility does
                // nothing.
                if (o as Boolean) {
                    val eligibility = AppLocator.features().getCollectEligibility()
                    if (eligibility == null) {
                        CollectManager.getInstance().scheduleCollect(CollectImagesJobType.IMMEDIATELY, emptyList())
                    } else if (eligibility == CollectEligibility.BLOCKED) {
                        val builder = com.evernote.android.job.JobRequest.Builder("UnblockCollectJob")
                        val extras = com.evernote.android.job.util.support.PersistableBundleCompat()
                        extras.putBoolean("EXTRA_ONCE", true)
                        // An exact start of 1 ms makes the job eligible to run almost immediately.
                        builder.setExact(1L)
                        builder.setExtras(extras)
                        builder.build().schedule()
                    }
                }
            } else if (TestPrefs.forceEnableWorkspaces.key().equals(key)) {
                // Turning workspaces on resyncs every signed-in account; turning them off deletes,
                // for every account, all rows of both workspace tables.
                if (o as Boolean) {
                    upgradeAccountDatabases()
                    ToastUtils.show("Resyncing workspaces", 1)
                } else {
                    val accounts = accountIterator()

                    while (accounts.hasNext()) {
                        val account = accounts.next() as AbstractAccount
                        // Each ContentWriter targets one table, so a second writer is created for
                        // the mapping table.
                        var writer = ContentWriter.create(account)
                        writer.table("workspaces")
                        writer.delete2()
                        writer = ContentWriter.create(account)
                        writer.table("workspaces_to_notebook")
                        writer.delete2()
                    }

                    ToastUtils.show("Deleted workspaces", 1)
                }
            } else {
                // A key listed in changeKeys but not matched above only produces this warning.
                TestPreferenceActivity.logger.warn("onPreferenceDidChange - unhandled key = " + key, null as Throwable?)
            }
        } else {
            ClientVersionGate.forceRefreshStatus()
        }

    }

    /**
     * Reads the session's user-store client and auth token on the calling thread and revokes the
     * long session on a new thread, only when both are non-null. After revoking it clears the
     * stored token. With post null it raises the auth-error notification; otherwise it saves post
     * as the revoke message and raises the revoked-from-server notification. It then schedules the
     * revoked-token job. Worker failures are logged and toasted, and a failure while getting the
     * session is only printed.
     */
    protected fun revokeLongSession(post: String?) {
        try {
            val mSession = EvernoteService.getSession2(this.getApplicationContext(), this.getAccount().getSessionInfo())
            val userStore = mSession.userStoreClient
            val mAuthToken = mSession.authenticationToken
            Thread(object : Runnable {
                override fun run() {
                    try {
                        if (userStore != null && mAuthToken != null) {
                            userStore.revokeLongSession(mAuthToken)
                            this@TestPreferenceActivity.getAccount().getSessionInfo().clearAuthToken()
                            if (post == null) {
                                NotificationHelper.notifyAuthError(this@TestPreferenceActivity.getApplicationContext(), this@TestPreferenceActivity.getAccount())
                            } else {
                                this@TestPreferenceActivity.getAccount().getSessionInfo().setRevokeMessage(post)
                                NotificationHelper.notifyAuthRevokedFromServer(this@TestPreferenceActivity.getApplicationContext(), this@TestPreferenceActivity.getAccount())
                            }

                            RevokedAuthTokenService.scheduleJob(this@TestPreferenceActivity.getAccount())
                            // The success toast is skipped when the activity is already finishing.
                            if (!this@TestPreferenceActivity.isFinishing()) {
                                ToastUtils.show(this@TestPreferenceActivity.getString(R.string.revoke_successful), 1)
                            }
                        }
                    } catch (e: Exception) {
                        TestPreferenceActivity.logger.debug("revokeLongSession Exception::", e as Throwable)
                        ToastUtils.show(this@TestPreferenceActivity.getString(R.string.already_revoked_or_error), 1)
                    }

                }
            }).start()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Handles three results: 2 after creating a note, 100 after a sign-in flow whose credential is
     * dissociated from the user, and 101 or 102 after picking images.
     */
    protected override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            2 -> {
                logIntMessage("onActivityResult()::NEW_NOTE_REQUEST::resultCode=", resultCode, TestPreferenceActivity.logger, null as Throwable?)
                if (resultCode == RESULT_OK) {
                    // The new note's guid is read from the "note_guid" extra and shown in a toast.
                    ToastUtils.show("Note created::Guid=" + data!!.getStringExtra("note_guid"), 1)
                }
            }
            // Runs on a new thread whatever resultCode is; any failure while building the
            // credential or calling the server shows "Failed to dissociate".
            100 -> Thread(object : Runnable {
                override fun run() {
                    try {
                        val session = EvernoteService.getSessionForAccount(this@TestPreferenceActivity.getAccount())
                        val signInHelper = GoogleSignInHelper.getInstance()
                        val credentialId = signInHelper.createCredential(signInHelper.getTokensFromIntent(data))
                        session.dissociateOpenIdFromUser(credentialId)
                        ToastUtils.show("Successfully dissociated the user", 1)
                    } catch (e: Exception) {
                        ToastUtils.show("Failed to dissociate", 1)
                    }

                }
            }).start()
            // Each picked image is copied locally when possible; otherwise the original URI is
            // used. Both the single data URI and every clip item are collected; a clip item equal
            // to the data URI is skipped.
            101, 102 -> {
                val runnable = object : Runnable {
                    override fun run() {
                        val uris = ArrayList<Uri>()
                        val intent = data
                        if (intent != null) {
                            val src = intent.getData()
                            val dst = copyUriToLocalFile(this@TestPreferenceActivity, src)
                            if (dst != null) {
                                uris.add(dst)
                            } else if (src != null) {
                                uris.add(src)
                            }
                            val clipData = intent.getClipData()
                            if (clipData != null) {
                                for (i in 0 until clipData.getItemCount()) {
                                    val itemUri = clipData.getItemAt(i).getUri()
                                    if (itemUri == src) continue
                                    val itemCopy = copyUriToLocalFile(this@TestPreferenceActivity, itemUri)
                                    if (itemCopy != null) {
                                        uris.add(itemCopy)
                                    } else if (itemUri != null) {
                                        uris.add(itemUri)
                                    }
                                }
                            }
                        }

                        // With no usable URI nothing is scheduled and only a toast is shown.
                        if (uris.isEmpty()) {
                            ToastUtils.show("Nothing to process", 1)
                        } else {
                            CollectManager.getInstance()
                            // The local copies, or the original URIs where copying failed, are
                            // scheduled for immediate collection processing.
                            CollectImagesJob.schedule(CollectImagesJobType.IMMEDIATELY, uris)
                            ToastUtils.show("Processing " + uris.size + " images", 1)
                        }
                    }
                }
                // With 102 the user is sent to the home screen first and processing starts 3 s
                // later on uiHandler; with 101 it runs at once on the calling thread, copying
                // included.
                if (requestCode == 102) {
                    ErrorReporter.goToHomeScreen(this)
                    this.uiHandler.postDelayed(runnable, 3000L)
                } else {
                    runnable.run()
                }
            }
        }

    }

    /**
     * Builds the screen in order: toolbar, preference file name, XML, receiver, listeners, titles,
     * bootstrap file, then the signed-in or signed-out layout. The finally block caches the
     * preference tree even when onCreate returns early or throws.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        try {
            this.setSupportActionBar(this.mToolBar)
            val actionBar = this.getSupportActionBar() as ActionBar
            actionBar.setDisplayOptions(6)
            val upArrow = this.mToolBar.getNavigationIcon()
            val color = this.getResources().getColor(R.color.yxcommon_day_ffffff)
            var serverIndex = 0
            DrawableUtils.applyColorFilter(upArrow, color, false)
            // The manager is pointed at a named preferences file before the XML is inflated, so
            // every preference on this screen reads and writes that file instead of the default
            // one.
            val manager = this.getPreferenceManager()
            manager.setSharedPreferencesName("com.evernote.test.prefs")
            this.addPreferencesFromResource(R.xml.test_preferences)
            val filter = IntentFilter("com.obnevio.voicenote.action.LOGOUT_DONE.V2")
            // Paired with unregisterReceiver in onDestroy.
            this.registerReceiver(this.logoutReceiver, filter)

            // Keys missing from the inflated XML are skipped silently, both here and for
            // changeKeys below.
            for (key in clickKeys) {
                val preference = this.findPreference(key)
                if (preference != null) {
                    preference.setOnPreferenceClickListener(this.clickListener)
                }
            }

            for (key in this.changeKeys) {
                val preference = this.findPreference(key)
                if (preference != null) {
                    preference.setOnPreferenceChangeListener(this.changeListener)
                }
            }

            // Titles start from the stored value, defaulting to 0, which displays as "default".
            for (key in this.intOverrideKeys) {
                if (this.findPreference(key) != null) {
                    this.updatePreferenceTitle(key, manager.getSharedPreferences().getInt(key, 0))
                }
            }

            // Any failure here, including a missing preference or a failed paywall lookup, is
            // swallowed, and the summary keeps its XML value.
            try {
                val notePicker = this.findPreference("note_picker")
                notePicker.setSummary("\u8bd5\u7528\u72b6\u6001:" + PaywallInfoStore.getInstance().loadInfo()?.freeTrialStatus + ".")
            } catch (e: Exception) {
            }

            // The checkbox is synced with the stored flag; the cast throws if this preference is
            // missing.
            val oemOption = this.findPreference(TestPrefs.useStageOemEnvironment.key()) as CheckBoxPreference
            oemOption.setChecked(TestPrefs.useStageOemEnvironment.value())

            try {
                // If the file location cannot be obtained, the activity finishes and returns; the
                // finally block still caches the tree.
                this.bootstrapFile = getBootstrapFile(this.getApplicationContext())
            } catch (e: FileNotFoundException) {
                ToastUtils.show("Cannot get sd file dir", 1)
                this.finish()
                return
            }

            // Signed out: hide the account-only categories and show the server selector instead
            if (!this.getAccount().isOpen() || TextUtils.isEmpty(this.getAccount().getSessionInfo().getAuthToken())) {
                val screen = this.getPreferenceScreen()

                for (category in this.testCategories) {
                    val group = this.findPreference(category) as PreferenceGroup?
                    if (group != null) {
                        group.removeAll()
                        screen.removePreference(group)
                    }
                }

                // Markers are checked in order and the first match wins: a file written for value
                // 3 or 4 contains the marker that maps back to 3 or 4, and a file matching none
                // falls back to the stored value, defaulting to 1. With no file at all the index
                // stays 0.
                if (this.bootstrapFile.exists()) {
                    if (this.bootstrapFileContains("commerce-sandbox")) {
                        serverIndex = 3
                    } else if (this.bootstrapFileContains("app.preprod.intl-server.example")) {
                        serverIndex = 2
                    } else if (this.bootstrapFileContains("stage-dev.corp.example")) {
                        serverIndex = 4
                    } else {
                        serverIndex = TestPrefs.useDifferentService.intValue(1)
                    }
                }

                this.serverNames = this.getResources().getStringArray(R.array.test_servers)
                this.serverListPreference = this.findPreference(TestPrefs.useDifferentService.key()) as ListPreference
                // The list stores strings, so the index is written as its decimal text.
                this.serverListPreference.setValue("" + serverIndex)
                this.serverListPreference.setSummary("Currently set to: " + this.serverNames[serverIndex])
                // Signed-out screens stop here, so the push token entry and the editor listeners
                // below are never wired and destroyed is not reset.
                return
            }

            // When signed in, the sign-in categories are emptied but kept on the screen; the cast
            // throws if a category is missing.
            for (category in this.signInCategories) {
                (this.findPreference(category) as PreferenceGroup).removeAll()
            }
        } finally {
            this.cachePreferenceTree()
        }

        this.destroyed = false
        // The push token is read once at creation, shown as the summary, and copied to the
        // clipboard on click, with a toast reporting success or failure.
        val tpnsPreference = this.findPreference("TPNS_TOKEN_KEY")
        if (tpnsPreference != null) {
            val token = XGPushConfig.getToken(Evernote.getAppContext())
            tpnsPreference.setSummary(token)
            tpnsPreference.setOnPreferenceClickListener(object : Preference.OnPreferenceClickListener {
                override fun onPreferenceClick(clicked: Preference): Boolean {
                    if (DeviceHelper.copyText(this@TestPreferenceActivity, token)) {
                        ToastUtils.showRes(R.string.profile_get_link_success)
                    } else {
                        ToastUtils.showRes(R.string.operation_failed)
                    }

                    // Returning false leaves the click to the framework's default handling as
                    // well.
                    return false
                }
            })
        }

        // All four lookups are cast without null checks, so each of these preferences must exist
        // in the signed-in layout.
        val commonEditorCheckBox = this.findPreference(TestPrefs.keyUseExternalCommonEditor.key()) as CheckBoxPreference
        val commonEditorUrl = this.findPreference(TestPrefs.externalCommonEditorUrl.key()) as EditTextPreference
        val superTemplateCheckBox = this.findPreference(TestPrefs.keyUseExternalSuperTemplateEditor.key()) as CheckBoxPreference
        val superTemplateUrl = this.findPreference(TestPrefs.externalSuperTemplateEditorUrl.key()) as EditTextPreference
        // Turning the super-template editor on while the common editor is unchecked or has no URL
        // shows a warning; the change is accepted either way.
        superTemplateCheckBox.setOnPreferenceChangeListener(object : Preference.OnPreferenceChangeListener {
            override fun onPreferenceChange(changed: Preference, newValue: Any?): Boolean {
                if (newValue as Boolean && (!commonEditorCheckBox.isChecked() || TextUtils.isEmpty(commonEditorUrl.getText()))) {
                    ToastUtils.show("\u8bf7\u52fe\u9009\u4e0acommon editor\uff0c\u5e76\u8f93\u5165\u5176zip\u5305\u7684cdn\u4e0b\u8f7d\u5730\u5740", 1)
                    superTemplateCheckBox.setChecked(true)
                }

                return true
            }
        })
        // A non-empty URL ticks the super-template checkbox and shows the same warning when the
        // common editor is not set up; the URL is accepted either way.
        superTemplateUrl.setOnPreferenceChangeListener(object : Preference.OnPreferenceChangeListener {
            override fun onPreferenceChange(changed: Preference, newValue: Any?): Boolean {
                if (!TextUtils.isEmpty(newValue as String?)) {
                    superTemplateCheckBox.setChecked(true)
                    if (!commonEditorCheckBox.isChecked() || TextUtils.isEmpty(commonEditorUrl.getText())) {
                        ToastUtils.show("\u8bf7\u52fe\u9009\u4e0acommon editor\uff0c\u5e76\u8f93\u5165\u5176zip\u5305\u7684cdn\u4e0b\u8f7d\u5730\u5740", 1)
                        superTemplateCheckBox.setChecked(true)
                    }
                }

                return true
            }
        })
    }

    /**
     * Builds the title from the key: underscores become spaces and "override " is dropped,
     * followed by ": " and the stored value plus 10. For example, a key "override_x_size" storing
     * 4 shows "x size: 14", storing 0 shows "x size: default", and storing -10 shows "x size: 0".
     * A missing preference throws.
     */
    private fun updatePreferenceTitle(key: String, current: Int) {
        val actualVal = current + 10
        val preference = this.findPreference(key)
        val title = StringBuilder().append(key.replace("_", " ").replace("override ", "")).append(": ")
        val suffix: Any
        if (actualVal == 10) {
            suffix = "default"
        } else {
            suffix = Integer.valueOf(actualVal)
        }

        title.append(suffix)
        preference.setTitle(title.toString())
    }

    /**
     * Dialog 2 picks the override scope and dialog 1 collects the name, value and type; any other
     * id is left to the superclass.
     */
    protected override fun onCreateDialog(id: Int): Dialog? {
        if (id == 2) {
            return ENAlertDialogBuilder(this).setTitle("Select Preference").setSingleChoiceItems(arrayOf<CharSequence>("default", "accountInfo"), 0, object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    // Dialog 2 stores the choice, removes itself so it is rebuilt next time, and
                    // opens dialog 1.
                    this@TestPreferenceActivity.overrideScope = which
                    this@TestPreferenceActivity.removeDialog(2)
                    this@TestPreferenceActivity.showDialog(1)
                }
            }).create()
        } else if (id == 1) {
            val view = this.getLayoutInflater().inflate(R.layout.test_override_pref_dlg, null)
            val editName = view.findViewById<EditText>(R.id.preference_name)!!
            val editValue = view.findViewById<EditText>(R.id.preference_value)!!
            val radioGroup = view.findViewById<RadioGroup>(R.id.radio_group)!!
            return ENAlertDialogBuilder(this).setTitle("Enter Preference name:").setView(view).setPositiveButton("Set Preference", object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    val prefName = editName.getText().toString()
                    val prefVal = editValue.getText().toString()
                    val checked = radioGroup.getCheckedRadioButtonId()
                    // Name and value must be non-empty and a type button chosen; otherwise only a
                    // toast is shown and nothing is written.
                    if (!TextUtils.isEmpty(prefName) && !TextUtils.isEmpty(prefVal) && checked != -1) {
                        val pref: SharedPreferences
                        // Scope 0 writes the default preferences and any other scope the current
                        // account's preferences.
                        pref = if (this@TestPreferenceActivity.overrideScope == 0) {
                            Prefs.getDefaultPrefs()
                        } else {
                            this@TestPreferenceActivity.getAccount().getSessionInfo().getAccountPreferences()
                        }

                        // Only one override is enforced at a time. The previous listener is
                        // removed from both scopes.
                        val previousListener = TestPreferenceActivity.overrideListener
                        if (previousListener != null) {
                            Prefs.getDefaultPrefs().unregisterOnSharedPreferenceChangeListener(previousListener)
                            this@TestPreferenceActivity.getAccount().getSessionInfo().getAccountPreferences().unregisterOnSharedPreferenceChangeListener(previousListener)
                        }

                        // The first write reports the previous value, if any, in a toast.
                        putOverridePreference(pref, checked, prefName, prefVal, true)
                        // Puts the overridden value back whenever something else changes it
                        val listener = object : SharedPreferences.OnSharedPreferenceChangeListener {
                            override fun onSharedPreferenceChanged(prefs: SharedPreferences, key: String?) {
                                // A null key compares unequal, so clearing preferences does not
                                // trigger a rewrite.
                                if (key.equals(prefName)) {
                                    var current: Any? = null
                                    when (checked) {
                                        R.id.bool -> current = prefs.getBoolean(prefName, false)
                                        R.id.integer -> current = prefs.getInt(prefName, -1)
                                        R.id.longg -> current = prefs.getLong(prefName, -1L)
                                        R.id.string -> current = prefs.getString(prefName, null)
                                    }

                                    // Values are compared as text. For an integer override of "5",
                                    // another writer storing 7 yields "7", which triggers a toast
                                    // and a silent rewrite of 5; the rewrite notifies this
                                    // listener again, but "5" now matches and it returns, ending
                                    // the cycle.
                                    if (prefVal == current.toString()) {
                                        return
                                    }

                                    ToastUtils.show(prefName + "changed to " + current + ". Changing back to overridden value " + prefVal, 1)
                                    putOverridePreference(pref, checked, prefName, prefVal, false)
                                }

                            }
                        }
                        // Held in a static field so a later override, even from a new instance of
                        // this screen, can unregister it; it is registered only on the chosen
                        // scope.
                        TestPreferenceActivity.overrideListener = listener
                        pref.registerOnSharedPreferenceChangeListener(listener)
                        // Removing the dialog makes the next showDialog(1) build a fresh, empty
                        // form.
                        this@TestPreferenceActivity.removeDialog(1)
                    } else {
                        ToastUtils.show("Please fill in all values", 1)
                    }
                }
            }).setNegativeButton("Cancel", object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    this@TestPreferenceActivity.removeDialog(1)
                }
            }).create()
        } else {
            return super.onCreateDialog(id)
        }
    }

    /**
     * Typing filters the list live, and submitting also saves the query. Restoring the saved query
     * below changes the text, which fires onQueryTextChange and reapplies the filter when the menu
     * is built.
     */
    public override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = this.getMenuInflater()
        inflater.inflate(R.menu.test_pref_menu, menu)
        val searchMenuItem = menu.findItem(R.id.search)
        val searchView = searchMenuItem.getActionView() as SearchView
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String): Boolean {
                logConcatError("onQueryTextChange(): ", newText, TestPreferenceActivity.logger, null as Throwable?)
                filterPreferences(this@TestPreferenceActivity, newText)
                return false
            }

            override fun onQueryTextSubmit(newText: String): Boolean {
                logConcatError("onQueryTextSubmit(): ", newText, TestPreferenceActivity.logger, null as Throwable?)
                filterPreferences(this@TestPreferenceActivity, newText)
                TestPrefs.testPrefSearch.setValue(newText)
                return false
            }
        })
        // The search field starts expanded with the saved query, and clearFocus keeps the keyboard
        // from opening at once.
        searchView.setIconified(false)
        searchView.setQuery(TestPrefs.testPrefSearch.value(), false)
        searchView.clearFocus()
        val closeButton = searchView.findViewById<ImageView>(R.id.search_close_btn)!!
        closeButton.setImageResource(R.drawable.vd_close)
        // The close button empties the query, which refilters with empty text and so shows every
        // preference, and clears the saved search.
        closeButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                searchView.setQuery("", true)
                TestPrefs.testPrefSearch.setValue("")
                // Hiding the keyboard is posted so it runs after the click has been handled.
                v.post(object : Runnable {
                    override fun run() {
                        val imm = ClipboardUtils.getKeyboardHelper(this@TestPreferenceActivity)
                        imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0)
                    }
                })
            }
        })
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Unregisters the logout receiver that onCreate registered.
     */
    protected override fun onDestroy() {
        this.destroyed = true
        this.unregisterReceiver(this.logoutReceiver)
        super.onDestroy()
    }

    /**
     * Home finishes the screen, which returns RESULT_OK; the search item is consumed without
     * further action, and anything else goes to the superclass.
     */
    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.getItemId()
        if (itemId != android.R.id.home) {
            if (itemId == R.id.search) {
                TestPreferenceActivity.logger.debug("search", null as Throwable?)
                return true
            } else {
                return super.onOptionsItemSelected(item)
            }
        } else {
            this.finish()
            return true
        }
    }

    /**
     * Paired with the registration in onResume.
     */
    protected override fun onPause() {
        Prefs.getAppPrefs(this).unregisterOnSharedPreferenceChangeListener(this.prefsChangeListener)
        super.onPause()
    }

    protected override fun onResume() {
        super.onResume()
        Prefs.getAppPrefs(this).registerOnSharedPreferenceChangeListener(this.prefsChangeListener)
    }

    /**
     * Registers a callback under a fixed tag, removed in onStop, so choice-screen requests open
     * the web view activity only while this screen is visible.
     */
    public override fun onStart() {
        super.onStart()
        GnomeEngine.getInstance().addCallbackInterface("TestPreferenceActivity", object : GnomeCallback {
            override fun showChoiceScreen(account: AbstractAccount, callbackTag: String, sourceView: String): Boolean {
                this@TestPreferenceActivity.startActivity(GnomeWebViewActivity.createIntent(this@TestPreferenceActivity, account, callbackTag, sourceView))
                return true
            }
        })
        if (this.googleApiClient != null) {
            this.googleApiClient!!.connect()
        }

    }

    public override fun onStop() {
        super.onStop()
        GnomeEngine.getInstance().removeCallbackInterface("TestPreferenceActivity")
        if (this.googleApiClient != null) {
            this.googleApiClient!!.disconnect()
        }

    }

    /**
     * Rejects every fragment name, so no fragment can be launched into this activity.
     */
    protected override fun isValidFragment(fragmentName: String?): Boolean {
        return false
    }

    companion object {
        /**
         * Read and cleared by consumeRestartFlag.
         */
        @JvmField
        protected var restartPending = false
        /**
         * Holds the single active override listener; a new override unregisters it from both
         * scopes before replacing it.
         */
        @JvmField
        protected var overrideListener: SharedPreferences.OnSharedPreferenceChangeListener? = null
        @JvmField
        val logger = TaggedLogger.forClass(TestPreferenceActivity::class.java)
        /**
         * Every preference key routed to the shared click listener; keys missing from the inflated
         * XML are ignored.
         */
        private val clickKeys = arrayOf("convert_note_to_rte", "note_picker", "CREATE_WORKSPACE_TEST", "UPDATE_WORKSPACE_TEST", "SHOW_TOOLTIPS", "trigger_full_database_resync", TestPrefs.expireBusinessAuth.key(), TestPrefs.crashImmediately.key(), "clear_non_dirty_enml", "override_arbitrary_pref", "login_userid", "evernote_acc_settings", "evernote_settings", "delete_snote", "edit_snote", "create_snote", "create_snote_linked", "find_snotes", "notify_pro_ended", "notify_pro_expiring", "notify_premium_ended", "notify_premium_expiring", "notify_plus_ended", "notify_plus_expiring", "notify_quota_reaching", "notify_purchase_failed", "aes_algo", "crash_hard", "crash_soft", "crash_nonfatal", "dissociate_open_id", "crash_on_ui_thread", "crash_native", "test_http_connection", "dump_pending_job_requests", "unset_default_business_notebook", "unset_refer_a_friend_upsell", TestPrefs.testPrefTestCardsNoteList.key(), TestPrefs.testPrefAlwaysLoading.key(), "TEST_GTM_REFRESH", "RESTART_BACKGROUND_UPDATE", "RESTART_BACKGROUND_UPDATE_SERVER", TestPrefs.disablePhasedRollout.key(), "DUMP_LOCAL_CONTAINER", "GTM_ALWAYS_RETURN_NULL", "GTM_ALWAYS_RETURN_TRASH", "RenewExpiredActivity", "RenewExpiringActivity", "create_note_intent", "create_note_intent_quick_send", "create_note_intent_no_ui", "create_note_intent_html_quick_send", "reload_promo", "launch_widget_fle", "launch_widget_dialog", "reset_search_upsell_dialog_status", "reset_quota_upsell_dialog_status", "launch_comm_engine_web_view", "test_leak_canary", "show_account_size", TestPrefs.clientOutdatedError.key(), TestPrefs.leakCanary.key(), TestPrefs.enableRxStackTraces.key(), "show_choice_screen", "show_choice_screen_test_html", "show_manage_devices", "export_database", TestPrefs.simulateNwFailureAfterNoteCreate.key(), "reset_time_last_saw_upsell", "reset_user_dismissed_upsell", TestPrefs.logGaTrackEventsToConsole.key(), "evernote_banners_qa", "revoke_token_button", "revoke_token_button_forced", TestPrefs.syncInactivityThreshold.key(), "launch_first_launch_tutorial", "SHOW_CAMERA_NOTIFICATION", "launch_purchase_carousel", "launch_purchase_simplified", "launch_promo_education_plus", "launch_promo_education_premium", "tier_success_basic", "tier_success_plus", "tier_success_premium", "remove_all_cookies", "subscription_reminder_dialog_activity_plus", "subscription_reminder_dialog_activity_premium", "schedule_day_7_engagement_notification", "wipe_oem_engine_state", "clear_app_index", "force_app_index", "start_app_index_service", "clear_search_index", "useTestBannerHTML", "useTestCardHTML", "useTestFullScreenHTML", "useTestMessageWithRemoteUri", "COLLECT_OPEN_GALLERY", "COLLECT_LAUNCH_JOB_NOW", "COLLECT_IMPORT_PHOTOS", "COLLECT_IMPORT_PHOTOS_AND_BACKGROUND", "COLLECT_CLEAR_STORAGE", "USE_NATIVELY_CRASHING_PAGE_INSTRUCTOR", TestPrefs.askForBlockDataUsage.key(), "FORCE_FIRST_REMINDER_EXPERIMENT", "RESET_COLLECT_FLE_POPOVER", "FORCE_BUSINESS_BACKFILL", "pin_widget")
        /**
         * An OkHttp interceptor that fails every request with an IOException; created in the init
         * block.
         */
        @JvmField
        val unauthorizedInterceptor: okhttp3.Interceptor
        /**
         * Fixed sample data filled in the init block.
         */
        @JvmField
        protected var linkedInAvatarUrls: ArrayList<String>
        @JvmField
        protected var testerNames: ArrayList<String>

        /**
         * Injects a test message only when the comm engine is set to always process server
         * responses, and then closes this screen; otherwise it only shows a toast.
         */
        @JvmStatic
        fun injectTestMessage(activity: TestPreferenceActivity, placement: Placement, layoutId: String, layoutVersion: String) {
            if (!CommEngine.isAlwaysProcessServerResponse()) {
                ToastUtils.show("Not allowed to inject test messages. Please check the test option!", 1)
            } else {
                CommEngine.getInstance().createAndPushTestMessage(placement, layoutId, activity)
                activity.finish()
            }
        }

        /**
         * Posts the restart runnable one second later on the activity's main-thread handler.
         */
        @JvmStatic
        fun postDelayedRestart(activity: TestPreferenceActivity) {
            activity.uiHandler.postDelayed(TestProcessRunnable(activity), 1000L)
        }

        @JvmStatic
        fun createImagePickIntent(activity: TestPreferenceActivity): Intent {
            val intent = Intent()
            intent.setType("image/*")
            ErrorReporter.canUseAnalytics()
            intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true)
            intent.setAction("android.intent.action.GET_CONTENT")
            return intent
        }

        /**
         * Copies the content into the app's resource directory under the name FileUtils2 derives
         * for it, and returns a file URI for the copy. If any step throws, the error is logged and
         * null is returned, so callers fall back to the original URI.
         */
        @JvmStatic
        fun copyUriToLocalFile(activity: TestPreferenceActivity, data: Uri?): Uri? {
            var dataCopy: Uri? = null
            try {
                val fileDir = AppLocator.file().getResourceDir(0, true)
                val outputFile = File(fileDir, FileUtils2.getFileName(activity, data))
                FileUtils2.copyUriToFile(activity, data, outputFile)
                val localUri = Uri.fromFile(outputFile)
                TestPreferenceActivity.logger.debug("copied file to " + data + " -> " + localUri + " with local file " + outputFile.getAbsolutePath(), null as Throwable?)
                dataCopy = localUri
            } catch (e: Exception) {
                TestPreferenceActivity.logger.error("error copying file", e as Throwable)
            }

            return dataCopy
        }

        /**
         * Hides preferences that do not match text. Groups are processed in reverse of their
         * cached order, so nested groups settle before their parents. For each group, a leaf stays
         * visible when text is empty, when its title or summary contains text ignoring case, or
         * when the group's own title matches. For example, "sync" keeps a leaf titled "Sync
         * interval" and every leaf under a group titled "Sync". Afterwards a non-root group is
         * attached to its parent if it still has children, and removed otherwise.
         */
        @JvmStatic
        fun filterPreferences(activity: TestPreferenceActivity, text: String) {
            try {
                if (activity.groupToPreferences == null) {
                    TestPreferenceActivity.logger.error("filterPreferences(): is null", null as Throwable?)
                    activity.cachePreferenceTree()
                }

                // Iterating a copy of the keys keeps the map untouched while groups are added and
                // removed.
                val groups = ArrayList(activity.groupToPreferences!!.keys)
                groups.reverse()
                val groupIterator = groups.iterator()

                while (groupIterator.hasNext()) {
                    val screen = groupIterator.next()
                    val groupTitle = screen.getTitle()
                    val titleMatch = StringHelper.indexOfIgnoreCase(groupTitle?.toString(), text) != -1
                    val prefIterator = activity.groupToPreferences!![screen]!!.iterator()

                    while (prefIterator.hasNext()) {
                        val p = prefIterator.next()
                        // Child groups are skipped here, since each group attaches or detaches
                        // itself when its own turn comes.
                        if (!(p is PreferenceGroup)) {
                            val title: String? = if (p.getTitle() != null) p.getTitle().toString() else null
                            val summary: String? = if (p.getSummary() != null) p.getSummary().toString() else null

                            val visible: Boolean
                            if (!TextUtils.isEmpty(text) && StringHelper.indexOfIgnoreCase(title, text) == -1 && StringHelper.indexOfIgnoreCase(summary, text) == -1 && !titleMatch) {
                                visible = false
                            } else {
                                visible = true
                            }

                            if (visible) {
                                // Adding a preference the group already holds does nothing, so
                                // visible entries can be re-added on every pass.
                                screen.addPreference(p)
                            } else {
                                screen.removePreference(p)
                            }
                        }
                    }

                    // The root screen has no parent entry and is never detached.
                    if (screen !== activity.getPreferenceScreen()) {
                        try {
                            if (screen.getPreferenceCount() != 0) {
                                activity.preferenceToGroup!![screen]!!.addPreference(screen)
                            } else {
                                activity.preferenceToGroup!![screen]!!.removePreference(screen)
                            }
                        } catch (e: Exception) {
                            TestPreferenceActivity.logger.error("filterPreferences(): " + groupTitle + " *** " + screen.getSummary(), null as Throwable?)
                        }
                    }
                }
            } catch (e: Exception) {
                TestPreferenceActivity.logger.error("filterPreferences(): exception encountered", e as Throwable)
            }

        }

        /**
         * When the localhost interceptor is allowed, its flag is set true only for value 7. A
         * change in the flag clears the cached HTTP clients and, for the default service locator,
         * reloads its client. The content is then written over the file.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun writeBootstrapFile(serviceNum: Int, serverFile: File, content: String) {
            if (AppLocator.features().isLocalhostInterceptorAllowed()) {
                val prevKeyValue = TestPrefs.installLocalhostInterceptor.value()
                val newKeyValue = serviceNum == 7
                TestPrefs.installLocalhostInterceptor.setValue(newKeyValue)
                if (prevKeyValue != newKeyValue) {
                    HttpClients.clearClients()
                    val locator = AppLocator.get()
                    if (locator is DefaultServiceLocator) {
                        locator.reloadHttpClient()
                    }
                }
            }

            // createNewFile returns false when the file already exists; that is only logged, and
            // FileWriter overwrites the file either way.
            val success = serverFile.createNewFile()
            if (!success) {
                TestPreferenceActivity.logger.warn("setupBootstrap() - failed to create new bootstrap file", null as Throwable?)
            }

            val aWriter = FileWriter(serverFile.getAbsoluteFile())
            val bWriter = BufferedWriter(aWriter)
            bWriter.write(content)
            bWriter.close()
        }

        /**
         * Returns a file named "bootstrap" in the directory the file locator gives for this
         * context.
         */
        @JvmStatic
        @Throws(FileNotFoundException::class)
        fun getBootstrapFile(context: Context): File {
            return File(AppLocator.file().getFilesDir(context), "bootstrap")
        }

        /**
         * The radio id picks the type: value is parsed as a boolean, long or int, or stored as-is
         * for a string. With showMessage set, a toast shows the old value or notes that there was
         * none. commit writes synchronously, and an unknown id writes nothing.
         */
        @JvmStatic
        fun putOverridePreference(prefs: SharedPreferences, selection: Int, name: String, value: String, showMessage: Boolean) {
            var newMessage: StringBuilder
            if (selection == R.id.bool) {
                // Any text other than "true", in any letter case, parses as false.
                val newBoolean = value.toBoolean()
                if (showMessage) {
                    if (prefs.contains(name)) {
                        newMessage = newBuilderWith("Overriding existing value ")
                        newMessage.append(prefs.getBoolean(name, false)).append(" to ").append(newBoolean)
                        ToastUtils.show(newMessage.toString(), 1)
                    } else {
                        ToastUtils.show("No existing value. Setting value to " + newBoolean, 1)
                    }
                }

                prefs.edit().putBoolean(name, newBoolean).commit()
            } else if (selection == R.id.longg) {
                val newLong = value.toLong()
                if (showMessage) {
                    if (prefs.contains(name)) {
                        newMessage = newBuilderWith("Overriding existing value ")
                        newMessage.append(prefs.getLong(name, -1L)).append(" to ").append(newLong)
                        ToastUtils.show(newMessage.toString(), 1)
                    } else {
                        ToastUtils.show("No existing value. Setting value to " + newLong, 1)
                    }
                }

                prefs.edit().putLong(name, newLong).commit()
            } else if (selection == R.id.integer) {
                val newInt = value.toInt()
                if (showMessage) {
                    if (prefs.contains(name)) {
                        newMessage = newBuilderWith("Overriding existing value ")
                        newMessage.append(prefs.getInt(name, -1)).append(" to ").append(newInt)
                        ToastUtils.show(newMessage.toString(), 1)
                    } else {
                        ToastUtils.show("No existing value. Setting value to " + newInt, 1)
                    }
                }

                prefs.edit().putInt(name, newInt).commit()
            } else if (selection == R.id.string) {
                if (showMessage) {
                    if (prefs.contains(name)) {
                        newMessage = newBuilderWith("Overriding existing value ")
                        newMessage.append(prefs.getString(name, null)).append(" to ").append(value)
                        ToastUtils.show(newMessage.toString(), 1)
                    } else {
                        ToastUtils.show("No existing value. Setting value to " + value, 1)
                    }
                }

                prefs.edit().putString(name, value).commit()
            }

        }

        /**
         * Returns the flag and resets it, so only the first caller after it is set sees true.
         */
        @JvmStatic
        fun consumeRestartFlag(): Boolean {
            val v = restartPending
            if (restartPending) {
                restartPending = false
            }

            return v
        }

        /**
         * Runs once when the companion is first initialised, creating the interceptor and both
         * sample lists.
         */
        init {
            unauthorizedInterceptor = object : okhttp3.Interceptor {
                @Throws(IOException::class)
                override fun intercept(chain: okhttp3.Interceptor.Chain): okhttp3.Response {
                    throw IOException("Unauthorized build type")
                }
            }
            linkedInAvatarUrls = arrayListOf("https://media.example/avatars/avatar1.jpg", "https://media.example/avatars/avatar2.jpg", "https://media.example/avatars/avatar3.jpg", "https://media.example/avatars/avatar4.jpg", "https://media.example/avatars/avatar5.jpg", "https://media.example/avatars/avatar6.jpg", "https://media.example/avatars/avatar7.jpg")
            testerNames = arrayListOf("Tester One", "Tester Two", "Tester Three", "Tester Four", "Tester Five", "Tester Six", "Tester Seven")
        }
    }
}
