/*
 * Tests fingerprint unlock on top of Robolectric's fingerprint shadow. setUp declares the
 * fingerprint feature, detected hardware and one enrolled print, then builds the authenticator
 * with a crypto factory and a preference supplier that reads the preferenceOn field.
 * authenticate() returns an Rx stream driven by the shadow: a success emits Success and completes,
 * while a failed match emits nothing and keeps the stream open. AuthErrorMapper turns a platform
 * error code and a second number into the app's error. The IO scheduler hook is set before each
 * test and reset after it.
 */
package com.evernote.android.ui.pinlock.biometrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowFingerprintManager;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

import io.reactivex.observers.TestObserver;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class DeviceFingerprintAuthenticatorTest {

    private ShadowFingerprintManager fingerprints;
    private DeviceFingerprintAuthenticator authenticator;
    /**
     * Read through a lambda on every call, so flipping it during a test changes isEnabled at once.
     */
    private boolean preferenceOn = true;

    @Before
    public void setUp() {
        // The IO scheduler becomes trampoline so work the authenticator puts on it runs on the
        // test thread; tearDown's reset keeps the hook from leaking into other tests.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_FINGERPRINT, true);
        fingerprints = org.robolectric.shadow.api.Shadow.extract(app.getSystemService(Context.FINGERPRINT_SERVICE));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        // Each create makes a fresh AES key whatever createNewKey says, and returns a CryptoObject
        // around an initialized encrypting cipher; checked exceptions are rethrown as
        // IllegalStateException.
        FingerprintAuthenticator.CryptoObjectFactory<FingerprintManagerCompat.CryptoObject, CancellationSignal> factory =
                new FingerprintAuthenticator.CryptoObjectFactory<FingerprintManagerCompat.CryptoObject, CancellationSignal>() {
                    @Override
                    public FingerprintManagerCompat.CryptoObject create(boolean createNewKey) {
                        try {
                            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                            cipher.init(Cipher.ENCRYPT_MODE, KeyGenerator.getInstance("AES").generateKey());
                            return new FingerprintManagerCompat.CryptoObject(cipher);
                        } catch (Exception e) {
                            throw new IllegalStateException(e);
                        }
                    }

                    @Override
                    public CancellationSignal createCancellationSignal() {
                        return new CancellationSignal();
                    }
                };
        authenticator = new DeviceFingerprintAuthenticator(app, factory, () -> preferenceOn);
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    @Test
    public void matchingFingerprintAuthenticates() {
        assertTrue(authenticator.supported());
        TestObserver<BiometricAuthenticator.AuthResult> observer = authenticator.authenticate().test();
        fingerprints.authenticationSucceeds();
        observer.assertValue(BiometricAuthenticator.Success.INSTANCE).assertComplete();
    }

    @Test
    public void failedMatchKeepsListening() {
        TestObserver<BiometricAuthenticator.AuthResult> observer = authenticator.authenticate().test();
        fingerprints.authenticationFails();
        observer.assertNoValues().assertNotComplete();
    }

    @Test
    public void lockoutRightAtTheStartMeansTooManyFailures() {
        // The same lockout code maps to FAILED_TOO_OFTEN with 50 but NOT_RECOGNIZED with 500, so
        // only a small second value counts as too many failures; another code with 0 maps to
        // NOT_RECOGNIZED.
        assertEquals(BiometricAuthenticator.FingerprintError.FAILED_TOO_OFTEN,
                AuthErrorMapper.map(FingerprintManager.FINGERPRINT_ERROR_LOCKOUT, 50));
        assertEquals(BiometricAuthenticator.FingerprintError.NOT_RECOGNIZED,
                AuthErrorMapper.map(FingerprintManager.FINGERPRINT_ERROR_LOCKOUT, 500));
        assertEquals(BiometricAuthenticator.FingerprintError.NOT_RECOGNIZED,
                AuthErrorMapper.map(FingerprintManager.FINGERPRINT_ERROR_HW_UNAVAILABLE, 0));
    }

    @Test
    public void unlockNeedsThePreferenceAndASecureSetup() {
        // isEnabled needs enrolled prints and a secure keyguard; with both set, only the
        // preference decides the result.
        fingerprints.setHasEnrolledFingerprints(true);
        Shadows.shadowOf((android.app.KeyguardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
        assertTrue(authenticator.isEnabled());
        preferenceOn = false;
        assertFalse(authenticator.isEnabled());
    }
}
