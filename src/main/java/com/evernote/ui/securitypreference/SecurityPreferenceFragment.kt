/*
 * Shows the security preferences and guards them behind the PIN lock. On first creation, onCreate
 * launches PinLockActivity in one of two ways. If a PIN is enabled, it verifies the PIN with
 * request code 1 while a blackout view hides the settings. Otherwise it uses setup mode with code
 * 2. onActivityResult handles these codes and code 3, which comes from the system security
 * settings opened by the fingerprint snackbar. A cancelled result closes the screen, and a
 * successful one uncovers it or syncs fingerprint state. The fingerprint switch mirrors
 * AppPrefs.pinLockFingerprintEnabled: syncFingerprintState can only turn it on, and onResume only
 * turns it off. The injection in onCreate must run before fingerprintManager is touched.
 */
package com.evernote.ui.securitypreference

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.preference.Preference
import android.preference.PreferenceScreen
import android.preference.TwoStatePreference
import android.provider.Settings
import android.view.View
import androidx.annotation.VisibleForTesting
import app.util.sendEvernoteBroadcast
import com.evernote.AppPrefs
import com.evernote.Evernote
import com.evernote.android.ui.pinlock.biometrics.BiometricAuthenticator
import com.evernote.client.analytics.EventTracker2
import com.evernote.android.component.ComponentResolver
import com.evernote.logging.tagged.TaggedLogger
import com.evernote.ui.EvernotePreferenceFragment
import com.evernote.ui.pinlock.LockedActivityHider
import com.evernote.ui.pinlock.PinLockActivity
import com.evernote.ui.pinlock.PinLockHelper
import com.evernote.util.Features
import com.evernote.util.AppLocator as GlobalServices
import com.evernote.util.SnackbarHelper
import com.evernote.util.ToastUtils
import com.obnevio.voicenote.R

/**
 * A [EvernotePreferenceFragment] for handling security related preferences.
 */
open class SecurityPreferenceFragment : EvernotePreferenceFragment() {

    /**
     * Tagged logger for this class, used to trace activity results.
     */
    companion object {
        protected val LOG = TaggedLogger.forClass(SecurityPreferenceFragment::class.java)
    }

    /**
     * Assigned in onCreate even when the preference is then removed from the screen, so
     * syncFingerprintState and onResume can still call setChecked on it.
     */
    private lateinit var fingerprintPreference: TwoStatePreference

    /**
     * Created in onCreate from preferenceActivity. Its blackout view is added while the PIN is
     * being verified and removed after a successful result.
     */
    protected var lockedActivityHider: LockedActivityHider? = null

    /**
     * Set by the SecurityPreferenceComponent injection in onCreate; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    @VisibleForTesting
    lateinit var fingerprintManager: BiometricAuthenticator

    /**
     * A single listener shared by the DISABLE_PIN, SET_PIN and widget-display preferences. It
     * returns false only for PIN_TIMEOUT, leaving that click to default handling. Every other key
     * returns true, including keys that match no branch.
     */
    private val preferenceClickListener = object : Preference.OnPreferenceClickListener {
        override fun onPreferenceClick(preference: Preference): Boolean {
            val preferenceKey = preference.key
            if ("PIN_TIMEOUT" == preferenceKey) {
                return false
            } else if ("DISABLE_PIN" == preferenceKey) {
                // After the PIN is disabled, a toast confirms it and the security screen is
                // closed.
                PinLockHelper.disable(Evernote.getAppContext())
                ToastUtils.showToast(R.string.pinlock_deactivated, 0, 0)
                closePinLockScreen()
            } else if (AppPrefs.widgetDisplayDispitePin.key() == preferenceKey) {
                // Broadcasts that the setting for showing widgets despite the PIN has changed, so
                // that receivers can react.
                val widgetDisplayDispensePinChanged = Intent("com.obnevio.voicenote.action.ACTION_PIN_SHOW_WIDGET_CHANGED")
                Evernote.getAppContext().sendEvernoteBroadcast(widgetDisplayDispensePinChanged)
            } else if ("SET_PIN" == preferenceKey) {
                val intent = Intent()
                intent.setClass(Evernote.getAppContext(), PinLockActivity::class.java)
                intent.putExtra("MODE", 2)
                // Started without a result, so the request-code-2 handling in onActivityResult,
                // including syncFingerprintState, does not follow this launch.
                startActivity(intent)
            }
            return true
        }
    }

    /**
     * Only ever enables the fingerprint option. When the authenticator reports it is set up, the
     * stored value and the switch are both set to true; otherwise nothing changes.
     */
    private fun syncFingerprintState() {
        if (fingerprintManager.isSetup()) {
            //user has added a fingerprint to the device
            //enable the fingerprint pinLock
            AppPrefs.pinLockFingerprintEnabled.setValue(true)
            fingerprintPreference.setChecked(true)
        }
    }

    /**
     * Does nothing if no preferenceActivity is attached. The blackout view is removed only on API
     * N and above; below that, only the back press happens.
     */
    protected fun closePinLockScreen() {
        val preferenceActivity = this.preferenceActivity
        if (preferenceActivity != null) {
            preferenceActivity.onBackPressed()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                lockedActivityHider?.removeBlackoutView()
            }
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        LOG.debug("onActivityResult - resultCode = $resultCode; requestCode = $requestCode", null)
        // Codes 1 and 2 match the launches in onCreate, and code 3 matches the snackbar's settings
        // intent.
        when (requestCode) {
            1    // verify pinlock before modifying preferences
            -> {
                if (resultCode == Activity.RESULT_CANCELED) {
                    //pop back to settings, user didn't enter pinLock
                    closePinLockScreen()
                } else {
                    //user entered pinLock
                    if (data != null) {
                        // A successful verification either reports through this extra that the PIN
                        // was deactivated, which closes the screen, or simply uncovers the
                        // settings hidden in onCreate.
                        if (data.getBooleanExtra("RESULT_PINLOCK_DEACTIVATED", false)) {
                            //user pressed disable pinLock, go back to settings
                            closePinLockScreen()
                        } else {
                            lockedActivityHider!!.removeBlackoutView()
                        }
                    } else {
                        lockedActivityHider!!.removeBlackoutView()
                    }
                }
            }
            2    // returning from initial setting of pin
            -> {
                if (resultCode == Activity.RESULT_CANCELED) {
                    //pop back to settings, user didn't set a pin
                    closePinLockScreen()
                } else {
                    //user set a pin
                    syncFingerprintState()

                    // The value is read after syncFingerprintState, so the event also fires if the
                    // option was already enabled before setup.
                    if (AppPrefs.pinLockFingerprintEnabled.value()) {
                        //send analytics signal here for automatic enable of fingerprint
                        EventTracker2.trackEvent("fingerprint", "enabled", "automatically", null)
                    }
                }
            }
            3    // returning from "open settings" snackbar
            -> {
                // This runs regardless of resultCode, because the settings screen gives no useful
                // result; the device state is checked directly instead.
                syncFingerprintState()

                if (AppPrefs.pinLockFingerprintEnabled.value()) {
                    //send analytics signal here for manual enable of fingerprint
                    EventTracker2.trackEvent("fingerprint", "enabled", "manually_after_settings", null)
                }
            }
        }
        // The base class is called after the local handling, for every request code.
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Preferences must be loaded before any findPreference call below, and the injection must
        // come before fingerprintManager is used.
        addPreferencesFromResource(R.xml.security_preferences)
        ComponentResolver.instance.find(activity, SecurityPreferenceComponent::class.java).inject(this)

        // A null savedInstanceState means a fresh creation rather than a recreation, so the
        // analytics events and the PIN launch happen once.
        if (savedInstanceState == null) {
            // Send analytics signal on whether fingerprint lock is supported
            EventTracker2.trackStatusEvent("fingerprint",
                    "support",
                    if (GlobalServices.features().isEnabledForAccount(Features.Feature.FINGERPRINT, account)) "yes" else "no",
                    0L)
        }

        // Created on every onCreate, including recreation, so the hider always wraps the current
        // activity.
        lockedActivityHider = LockedActivityHider(preferenceActivity)

        //fingerprint
        fingerprintPreference = findPreference(AppPrefs.pinLockFingerprintEnabled.key()) as TwoStatePreference
        // If the feature is off for the account, the switch is removed from the "security" screen
        // and no change listener is attached.
        if (!GlobalServices.features().isEnabledForAccount(Features.Feature.FINGERPRINT, account)) {
            (findPreference("security") as PreferenceScreen).removePreference(fingerprintPreference)
        } else {
            fingerprintPreference.onPreferenceChangeListener = object : Preference.OnPreferenceChangeListener {
                override fun onPreferenceChange(preference: Preference?, newValue: Any): Boolean {
                    val enabled = newValue as Boolean
                    // Checks run in order: first a secure lock screen, then enrolled fingerprints.
                    // For example, enabling the switch with a lock screen but no fingerprints
                    // shows R.string.no_fingerprint.
                    val message: String? = if (enabled && !fingerprintManager.hasSecureLockScreen()) {
                        // no secure lock screen set up on the device
                        preferenceActivity.getString(R.string.no_secure_lockscreen)
                    } else if (enabled && !fingerprintManager.hasEnrolledFingerprints()) {
                        // no fingerprint set up in system settings
                        preferenceActivity.getString(R.string.no_fingerprint)
                    } else {
                        null
                    }

                    // Returning false rejects the change, so the switch stays off. The snackbar
                    // action opens the security settings with request code 3, and on return
                    // syncFingerprintState may turn the option on.
                    if (message != null) {
                        SnackbarHelper.showSnackbar(view, message, preferenceActivity
                                .getString(R.string.open_settings), View.OnClickListener {
                            startActivityForResult(Intent(Settings.ACTION_SECURITY_SETTINGS), 3)
                        }, 0)
                        EventTracker2.trackEvent("fingerprint", "missing_requirement", "blank", null)
                        return false
                    }

                    // show a snackbar based on the change
                    SnackbarHelper.showStringSnackbarOn(view, if (enabled)
                        R.string.fingerprint_turned_on
                    else
                        R.string.fingerprint_turned_off, -1)

                    if (enabled) {
                        // Creates a new secret key when the option is enabled; errors from this
                        // are swallowed by onErrorComplete.
                        fingerprintManager.createNewSecretKey().onErrorComplete().subscribe()
                        //send analytics signal here for manual enable of fingerprint
                        EventTracker2.trackEvent("fingerprint", "enabled", "manually", null)
                    } else {
                        //send analytics signal here for manual disable of fingerprint
                        EventTracker2.trackEvent("fingerprint", "disabled", "manually", null)
                    }
                    // Returning true lets the preference store the new value.
                    return true
                }
            }

        }
        // These keys must exist in security_preferences, because findPreference results are used
        // without a null check.
        findPreference("DISABLE_PIN").onPreferenceClickListener = preferenceClickListener
        findPreference("SET_PIN").onPreferenceClickListener = preferenceClickListener

        // lock screen widgets
        val keyLockScreenShowWidget = findPreference(AppPrefs.widgetDisplayDispitePin.key())
        keyLockScreenShowWidget.onPreferenceClickListener = preferenceClickListener

        if (savedInstanceState == null) {
            EventTracker2.trackEventWithValue("settings", "account", "setup_pin", 0L)

            val intent = Intent()
            intent.setClass(Evernote.getAppContext(), PinLockActivity::class.java)
            // With a PIN, it opens verify mode (MODE 1) and blacks out the settings until the
            // result arrives. Without one, it opens setup mode (MODE 2) with no blackout.
            if (PinLockHelper.isEnabled("SecurityPreferenceFragment/onCreate", true)) {
                //open the pin lock screen and verify that the user knows the existing pin
                intent.putExtra("MODE", 1)
                startActivityForResult(intent, 1)
                lockedActivityHider!!.addBlackoutView()
            } else {
                //open the pin lock screen in setup mode
                intent.putExtra("MODE", 2)
                startActivityForResult(intent, 2)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        EventTracker2.trackPageView("/editPasscodeSettings")

        // Verify that the fingerprint authorization is still enabled.
        // Disable if the user removed all fingerprints from settings
        if (!fingerprintManager.isSetup()
                && AppPrefs.pinLockFingerprintEnabled.value()) {
            // The stored value and the switch are cleared together so that they stay in agreement.
            AppPrefs.pinLockFingerprintEnabled.setValue(false)
            fingerprintPreference.setChecked(false)
        }
    }

}
