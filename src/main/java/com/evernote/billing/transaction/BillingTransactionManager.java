/*
 * Keeps an in-memory list of purchase transactions, each mirrored in its own shared-preference
 * file whose name contains "ev_transaction_", and retries sending pending ones to a billing
 * provider. The singleton's constructor scans the shared_prefs directory once, loads each matching
 * file and deletes stale ones. After that, save, remove and the post-success methods update list
 * and file together under the instance lock. checkPendingTransactions, or a provider-initialized
 * broadcast, starts one daemon retry thread guarded by the static retryRunning flag. That thread
 * resends qualifying transactions every two minutes until a pass finds none or the provider is
 * unavailable.
 */
package com.evernote.billing.transaction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.text.TextHelpers;

import com.evernote.Evernote;
import com.evernote.billing.BillingUtil;
import com.evernote.client.AbstractAccount;
import com.evernote.client.SyncService;
import com.evernote.billing.BillingException;
import com.evernote.billing.provider.BillingProvider2;
import com.evernote.billing.provider.BillingProviderUnavailableException;
import com.evernote.billing.InAppBillingClient.ResponseCode;
import com.evernote.billing.transaction.BillingTransaction.BillingState;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.util.AppLocator;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class BillingTransactionManager {

	/**
	 * Holder idiom: the instance, and with it the file scan, is created the first time
	 * InstanceHolder is touched, and JVM class initialization runs that exactly once.
	 */
	private static final class InstanceHolder {
		protected static BillingTransactionManager instance = new BillingTransactionManager();
	}

	/**
	 * retryRunning serves as both the "thread exists" guard in startRetryThread and the loop
	 * condition inside the thread. Clearing it ends the loop at the next check.
	 */
	protected static volatile boolean retryRunning;
	private static volatile Thread retryThread;
	/**
	 * Set true after each registerReceiver call and false after each unregister.
	 */
	protected static boolean receiverRegistered;

	/**
	 * In-memory mirror of the transaction files. Access goes through synchronized instance
	 * methods, and the constructor takes the same lock itself.
	 */
	private ArrayList<BillingTransaction> transactions = new ArrayList<BillingTransaction>();
	/**
	 * Set only after a directory scan completes without an outer exception. removeAllTransactions
	 * resets it.
	 */
	private boolean loaded;

	/**
	 * One-shot listener: its finally block unregisters it whatever happens, so each registration
	 * starts the retry thread at most once.
	 */
	protected static BroadcastReceiver providerInitReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A null intent or any other action is ignored and leaves the receiver registered.
			if (intent == null || !"BILLING_PROVIDER_INITIALIZED".equals(intent.getAction())) {
				return;
			}

			try {
				LOG.debug("ENAndroidBilling:BillingTransactions: received provider initialized broadcast,starting retry billing thread", null);
				BillingTransactionManager.startRetryThread(false);
			} catch (Exception exception) {
				LOG.error("ENAndroidBilling:BillingTransactions:onReceive", exception);
			} finally {
				LocalBroadcastManager.getInstance(context).unregisterReceiver(providerInitReceiver);
				BillingTransactionManager.receiverRegistered = false;
				LOG.debug("ENAndroidBilling:BillingTransactions: unregistered receiver", null);
			}
		}
	};

	protected static final TaggedLogger LOG;

	static {
		// Builds the logger tagged with this class's simple name.
		String simpleName = BillingTransactionManager.class.getSimpleName();
		LOG = TextHelpers.createWithMarker(simpleName, "tag", simpleName, null);
	}

	/**
	 * Files are loaded only when their name contains both "ev_transaction_" and ".xml". For
	 * example, "ev_transaction_123.xml" is loaded and "settings.xml" is skipped. An exception on
	 * one file is logged and only that file is skipped.
	 */
	protected BillingTransactionManager() {
		synchronized (BillingTransactionManager.this) {

			try {
				if (loaded) {
					LOG.debug("ENAndroidBilling:loadTransactions:already loaded", null);
					return;
				} else {
					LOG.debug("ENAndroidBilling:loadTransactions:loading transactions", null);
				}

				// Transactions are stored as SharedPreferences files, which live in the
				// shared_prefs directory beside the app's files directory.
				String prefsDir = Evernote.getAppContext().getFilesDir() + "/../shared_prefs";
				File root = new File(prefsDir);
				if (!root.exists() || !root.isDirectory()) {
					return;
				}
				File[] directoryListing = root.listFiles();
				BillingTransaction billingTransaction;
				for (File child : directoryListing) {
					if (!child.isFile()) {
						continue;
					}
					try {
						String fileName = child.getName();
						if (fileName.indexOf("ev_transaction_") == -1 || fileName.indexOf(".xml") == -1) {
							continue;
						}
						// loadTransactionFromFile returns null instead of throwing for unreadable
						// records, so a null here just means skip.
						billingTransaction = loadTransactionFromFile(child.getAbsolutePath());
						if (billingTransaction == null) {
							continue;
						} else if (billingTransaction.isStale()) {
							LOG.info("ENAndroidBilling:dropping stale billing info," + billingTransaction.toString(), null);
							deleteTransactionFile(billingTransaction);
							continue;
						}

						transactions.add(billingTransaction);

					} catch (Exception exception) {
						LOG.error("ENAndroidBilling:exception while processing file:" + child.getAbsolutePath(), exception);
					}
				} // end for

				LOG.debug("ENAndroidBilling:loadTransactions:total transactions found = " + transactions.size(), null);
				// If the outer try throws, loaded stays false and whatever was already added
				// remains in the list.
				loaded = true;
			} catch (Exception exception) {
				LOG.error("ENAndroidBilling:loadTransaction", exception);
			}
		}
	}

	/**
	 * Class-synchronized rather than instance-synchronized; getTransactions takes the instance
	 * lock separately. ret is a flag: 0 means no pending transaction was found, 1 means at least
	 * one was. Only a logged-in user with at least one pending transaction starts the retry
	 * thread, with no initial delay.
	 */
	public static synchronized void checkPendingTransactions() {
		try {
			int ret;
			final boolean isAuthenticatedUser = AppLocator.accountManager().isLoggedIn();
			if (isAuthenticatedUser) {
				LOG.info("ENAndroidBilling:Application starting, user is LOGGED in,check if user has pending transactions", null);
				ret = 0;
			} else {
				LOG.info("ENAndroidBilling:Application starting, user is not logged in, cannot check for pending transactions", null);
				return;
			}
			// getTransactions returns null for an empty list, which is why this checks for null as
			// well as length.
			BillingTransaction[] transactions = InstanceHolder.instance.getTransactions();
			if (transactions != null && transactions.length != 0) {
				for (BillingTransaction transaction : transactions) {
					if (transaction.isPendingTransaction()) {
						ret = 1;
						break;
					}
				}
			}
			if (ret != 0) {
				LOG.info("ENAndroidBilling:Application starting, user has pending transactions", null);
				BillingTransactionManager.startRetryThread(false);
				LOG.info("ENAndroidBilling:Application starting, launched billing thread to process pending transactions", null);
			}
		} catch (Exception exception) {
			LOG.error("ENAndroidBilling:checkForPendingTransactions", exception);
		}
	}

	public static BillingTransactionManager getInstance() {
		return InstanceHolder.instance;
	}

	/**
	 * Only service-unavailable, invalid-auth and system-error codes are classed as transient.
	 */
	public static boolean isTransientError(ResponseCode status) {
		return (status == ResponseCode.SERVICE_UNAVAILABLE || status == ResponseCode.INVALID_AUTH || status == ResponseCode.SYSTEM_ERROR);
	}

	/**
	 * ALREADY_PREMIUM counts as success alongside SUCCESS.
	 */
	public static boolean isSuccessResponse(ResponseCode status) {
		return (status == ResponseCode.SUCCESS || status == ResponseCode.ALREADY_PREMIUM);
	}

	/**
	 * Rebuilds a transaction from a preference file. It returns null when the file is missing, its
	 * name lacks ".xml", or anything throws, including an unknown state code in fromInt, so
	 * callers only need a null check.
	 */
	private BillingTransaction loadTransactionFromFile(String fullPreferenceFileName) throws Exception {

		try {
			BillingTransaction billingTransaction;
			Context context = Evernote.getAppContext();

			File preferenceFile = new File(fullPreferenceFileName);
			if (!preferenceFile.exists()) {
				LOG.error("ENAndroidBilling:cannot find preference file:" + fullPreferenceFileName, null);
				return null;
			}
			String preferenceFileName = preferenceFile.getName();
			int idx = preferenceFileName.indexOf(".xml");
			if (idx == -1) {
				LOG.error("ENAndroidBilling:preference file is not xml:" + preferenceFileName, null);
				return null;
			}

			// getSharedPreferences takes the name without the suffix, so "ev_transaction_42.xml"
			// becomes "ev_transaction_42".
			preferenceFileName = preferenceFileName.substring(0, idx);
			SharedPreferences preferences = context.getSharedPreferences(preferenceFileName, Context.MODE_PRIVATE);
			if (preferences == null) {
				LOG.error("ENAndroidBilling:preferences is null:" + preferenceFileName, null);
				return null;
			}
			// get all attributes from the shared preferences
			billingTransaction = new BillingTransaction();
			billingTransaction.setTransactionId(preferences.getString("PREF_TRANSACTION_ID", null));
			billingTransaction.setProviderName(preferences.getString("PREF_PROVIDER_NAME", null));
			billingTransaction.setProviderSku(preferences.getString("PREF_PROVIDER_SKU", null));
			// A missing state defaults to INVALID, which makes the record stale, so the
			// constructor then deletes it.
			billingTransaction.setBillingState(BillingState.fromInt(preferences.getInt("PREF_BILLING_STATE", BillingState.INVALID.getValue())));
			// Missing dates default to 0 milliseconds, which is the epoch.
			billingTransaction.setCreationDate(new Date(preferences.getLong("PREF_CREATION_DATE", 0)));
			billingTransaction.setModificationDate(new Date(preferences.getLong("PREF_LAST_MODIFIED_DATE", 0)));
			billingTransaction.setEvernoteSku(preferences.getString("PREF_EVERNOTE_SKU", null));
			// Java evaluates the default argument even when PREF_USER_ID exists, so a null current
			// account throws here and the load returns null.
			billingTransaction.setUserId(preferences.getInt("PREF_USER_ID", AppLocator.accountManager().getCurrentAccount().getUserId()));
			billingTransaction.setPrefFileName(preferences.getString("PREF_FILE_NAME", null));
			// Extras are stored as an index list: PREF_BILLING_EXTRAS_0 to n-1 hold the names, and
			// each name is itself a key holding the value. For example, with count 2, EXTRAS_0="a"
			// and EXTRAS_1="b", the keys "a" and "b" hold the values. A missing name or value
			// skips that entry.
			long billingExtrasCount = preferences.getInt("PREF_BILLING_EXTRAS_COUNT", 0);
			String atrVal;
			String atrName;
			HashMap<String, String> extras = new HashMap<String, String>();
			for (int i = 0; i < billingExtrasCount; i++) {
				atrName = preferences.getString("PREF_BILLING_EXTRAS_" + i, null);
				if (atrName != null) {
					atrVal = preferences.getString(atrName, null);
					if (atrVal != null) {
						extras.put(atrName, atrVal);
					}
				}
			}
			billingTransaction.setExtras(extras);
			return billingTransaction;
		} catch (Exception exception) {
			LOG.error("ENAndroidBilling:exception", exception);
			return null;
		}
	}

	/**
	 * Write-side counterpart of loadTransactionFromFile. A transaction with no file name gets a
	 * new key from System.nanoTime(), such as "ev_transaction_123456789". An existing name has
	 * ".xml" stripped so the same file is reopened. Exceptions are logged and rethrown to the
	 * caller.
	 */
	private void writeTransaction(BillingTransaction billingTransaction) throws Exception {

		try {
			Context context = Evernote.getAppContext();

			String preferencesKey = billingTransaction.getPrefFileName();
			if (preferencesKey == null) {
				preferencesKey = "ev_transaction_" + System.nanoTime();
			} else {
				int idx = preferencesKey.indexOf(".xml");
				if (idx != -1) {
					preferencesKey = preferencesKey.substring(0, idx);
				}
			}

			SharedPreferences preferences = context.getSharedPreferences(preferencesKey, Context.MODE_PRIVATE);
			if (preferences == null) {
				LOG.error("ENAndroidBilling:preferences is null:", null);
				return;
			}
			SharedPreferences.Editor preferenceEditor = preferences.edit();
			// Wipes the old keys first so extras removed since the last write don't linger in the
			// file.
			preferenceEditor.clear();
			// Stores the name with ".xml" both on the object and in PREF_FILE_NAME, because
			// deleteTransactionFile appends it directly to the directory path.
			billingTransaction.setPrefFileName(preferencesKey + ".xml");
			preferenceEditor.putString("PREF_TRANSACTION_ID", billingTransaction.getTransactionId());
			// The dates and the billing state must be non-null here, or the getTime and getValue
			// calls throw and the exception is rethrown.
			preferenceEditor.putLong("PREF_LAST_MODIFIED_DATE", billingTransaction.getModificationDate().getTime());
			preferenceEditor.putLong("PREF_CREATION_DATE", billingTransaction.getCreationDate().getTime());
			preferenceEditor.putInt("PREF_BILLING_STATE", billingTransaction.getBillingState().getValue());
			preferenceEditor.putString("PREF_EVERNOTE_SKU", billingTransaction.getEvernoteSku());
			preferenceEditor.putString("PREF_PROVIDER_SKU", billingTransaction.getProviderSku());
			preferenceEditor.putString("PREF_PROVIDER_NAME", billingTransaction.getProviderName());
			preferenceEditor.putString("PREF_FILE_NAME", billingTransaction.getPrefFileName());
			preferenceEditor.putInt("PREF_USER_ID", billingTransaction.getUserId());

			HashMap<String, String> extras = billingTransaction.getExtras();
			String existingAtrValue;
			int numAttr = 0;
			if (extras != null) {
				preferenceEditor.putInt("PREF_BILLING_EXTRAS_COUNT", extras.size());
				// Each extra's name goes under an indexed key and its value under the name itself,
				// matching the reader's layout.
				for (String atrName : extras.keySet()) {
					if (atrName != null) {
						existingAtrValue = extras.get(atrName);
						preferenceEditor.putString("PREF_BILLING_EXTRAS_" + numAttr, atrName);
						preferenceEditor.putString(atrName, existingAtrValue);
						numAttr++;
					}
				}
			}
			// commit() writes to disk synchronously before returning.
			preferenceEditor.commit();
		} catch (Exception exception) {
			LOG.error("ENAndroidBilling:exception", exception);
			throw exception;
		}
	}

	/**
	 * Builds the same directory path the constructor scans, plus the stored file name. A file that
	 * doesn't exist is ignored, and a failed delete is only logged.
	 */
	private void deleteTransactionFile(BillingTransaction billingTransaction) {
		String fileName = Evernote.getAppContext().getFilesDir() + "/../shared_prefs/" + billingTransaction.getPrefFileName();
		File preferenceFile = new File(fileName);
		if (preferenceFile.exists()) {
			if (!preferenceFile.delete()) {
				TextHelpers.logConcatDetail("ENAndroidBilling:removeBillingTransaction:pref file not deleted:", fileName, LOG, null);
			}
		}
	}

	/**
	 * Class-synchronized, so two callers can't both pass the retryRunning check. delay=true waits
	 * 120000 ms, two minutes, before the first pass. The flag is set before start(), so a second
	 * call returns early even before the new thread runs. If creating or starting the thread
	 * throws, the flag and thread field are reset.
	 */
	public static synchronized void startRetryThread(final boolean delay) {

		try {
			if (retryRunning) {
				LOG.debug("ENAndroidBilling:startRetryBillingThread:thread already running", null);
				return;
			}

			final Context context = Evernote.getAppContext();
			retryThread = (new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						if (delay) {
							LOG.debug("ENAndroidBilling:sRetryThread sleeping", null);
							Thread.sleep(120000L);
						}
					} catch (Exception e) {
						LOG.error("ENAndroidBilling:sRetryThread-init", e);
					}

					// Each pass takes a snapshot of the list. For every transaction with a known
					// account it gets that account's provider, skips transactions whose provider
					// name differs or that are no longer pending, and sends the rest. A
					// BillingException removes that transaction; other exceptions are logged and
					// the loop carries on.
					while (retryRunning) {
						try {
							boolean foundValidTransaction = false;
							try {
								LOG.debug("ENAndroidBilling:sRetryThread:top", null);

								BillingTransactionManager transactionManager = InstanceHolder.instance;
								BillingTransaction[] transactions = transactionManager.getTransactions();
								if (transactions == null || transactions.length == 0) {
									LOG.info("ENAndroidBilling:sRetryThread:no billing transactions found", null);
									retryRunning = false;
									break;
								}

								LOG.debug("ENAndroidBilling:sRetryThread:top", null);
								BillingProvider2 provider;
								for (BillingTransaction billingTransaction : transactions) {
									AbstractAccount account = AppLocator.accountManager().getAccountByUserId(billingTransaction.getUserId());
									if (account == null) {
										continue;
									}
									BillingUtil billingUtil = account.getBillingUtil();
									// If getBillingProvider returns, the receiver is unregistered
									// at once. If it throws BillingProviderUnavailableException,
									// the unregister is skipped, the thread exits in the catch
									// below, and the still-registered providerInitReceiver
									// restarts the thread when initialization is broadcast.
									if (billingUtil.isBillingProviderInitialized()) {
										provider = billingUtil.getBillingProvider();
									} else {
										// listen for the initialization broadcast while the provider is being requested
										LocalBroadcastManager.getInstance(context).registerReceiver(providerInitReceiver,
												new IntentFilter("BILLING_PROVIDER_INITIALIZED"));
										receiverRegistered = true;

										provider = billingUtil.getBillingProvider();

										LocalBroadcastManager.getInstance(context).unregisterReceiver(providerInitReceiver);
										receiverRegistered = false;
									}

									LOG.debug("ENAndroidBilling:sRetryThread:found pending transaction:" + billingTransaction, null);
									// TextUtils.equals treats two nulls as equal, so a null
									// provider name only matches a null stored name.
									if (!TextUtils.equals(provider.getProviderName(), billingTransaction.getProviderName())) {
										LOG.debug("ENAndroidBilling:sRetryThread skip txn, invalid provider:" + billingTransaction.getProviderName(), null);
									} else if (!billingTransaction.isPendingTransaction()) {
										LOG.debug("ENAndroidBilling:sRetryThread skip txn, not pending or user already upgraded", null);
									} else {
										foundValidTransaction = true;
										try {
											LOG.debug("ENAndroidBilling:sRetryThread:send pending transaction", null);
											provider.sendTransaction(billingTransaction);
										} catch (BillingException exception) {
											LOG.error("ENAndroidBilling:sRetryThread-top transaction being aborted", exception);
											transactionManager.removeTransaction(billingTransaction);
											LOG.error("ENAndroidBilling:sRetryThread-top removed pending transaction", null);
										}
									}
								} // end for
							} catch (BillingProviderUnavailableException exception) {
								LOG.debug(
										"ENAndroidBilling:sRetryThread provider has not initialized, would try again, now bailout of the thread",
										null);
								// Clearing retryRunning before exiting lets the receiver's later
								// startRetryThread call pass its guard.
								retryRunning = false;
								break;
							} catch (Exception exception) {
								LOG.error("ENAndroidBilling:sRetryThread-top", exception);
							}

							// Ends the thread once a pass sends nothing, for example when every
							// transaction belongs to another provider or is no longer pending. The
							// transactions remain on disk for a later start.
							if (!foundValidTransaction) {
								LOG.debug("ENAndroidBilling:sRetryThread did not find any transaction for the provider", null);
								retryRunning = false;
								break;
							}

							LOG.debug("ENAndroidBilling:sRetryThread sleeping", null);
							// Waits two minutes between passes while something is still sendable.
							// Transactions leave the list through removeTransaction or the
							// post-success methods.
							Thread.sleep(120000L);
						} catch (Exception exception) {
							LOG.error("ENAndroidBilling:sRetryThread", exception);
						}
					} // end while
					LOG.debug("ENAndroidBilling:sRetryThread:exiting thread", null);
				}
			})); // new Thread
			retryRunning = true;
			retryThread.setDaemon(true);
			retryThread.start();
		}

		catch (Exception exception) {
			retryRunning = false;
			retryThread = null;
			LOG.error("startRetryBillingThread", exception);
		}
	}

	/**
	 * Replaces any transaction with the same provider SKU and reuses its file name, so the same
	 * preference file is overwritten instead of a second one being created. If writeTransaction
	 * throws, the old entry is already out of the list and the new one is not added.
	 */
	public synchronized void saveTransaction(BillingTransaction billingTransaction) throws Exception {

		BillingTransaction existingTransaction = findTransaction(billingTransaction.getProviderSku());
		if (existingTransaction != null) {
			transactions.remove(existingTransaction);
			billingTransaction.setPrefFileName(existingTransaction.getPrefFileName());
		}
		writeTransaction(billingTransaction);
		transactions.add(billingTransaction);
	}

	/**
	 * Returns the first match by provider SKU, or null. Every stored transaction must have a
	 * non-null provider SKU for the equals call.
	 */
	public synchronized BillingTransaction findTransaction(String providerSku) {

		BillingTransaction ret = null;
		// The size() result is discarded and has no effect.
		transactions.size();

		for (BillingTransaction billingTransaction : transactions) {
			if (billingTransaction.getProviderSku().equals(providerSku)) {
				ret = billingTransaction;
				break;
			}
		}
		return ret;
	}

	/**
	 * Returns an array snapshot so callers such as the retry thread can iterate without holding
	 * the lock. An empty list yields null, not an empty array.
	 */
	public synchronized BillingTransaction[] getTransactions() {
		if (transactions.size() == 0) {
			return null;
		} else {
			BillingTransaction[] result = new BillingTransaction[transactions.size()];
			transactions.toArray(result);
			return result;
		}
	}

	/**
	 * For the transaction matching the SKU, deletes its file and list entry, stamps the account's
	 * last purchase-complete time with the current milliseconds when the account is known, and
	 * starts a sync. An unknown SKU only logs an error, and any exception is logged and swallowed.
	 */
	public synchronized void postSuccessfulTransaction(String providerSku) {

		try {
			BillingTransaction billingTransaction = findTransaction(providerSku);
			if (billingTransaction != null) {

				// delete the pending transaction file.
				InstanceHolder.instance.removeTransaction(billingTransaction);
				LOG.debug("ENAndroidBilling:postSuccessfulPostTransaction:removing billing transaction:" + billingTransaction.toString(), null);

				AbstractAccount account = AppLocator.accountManager().getAccountByUserId(
						billingTransaction.getUserId());

				if (account != null) {
					account.getAccountInfo().setLastPurchaseCompleteTime(System.currentTimeMillis());
				}
				else {
					LOG.warn("postSuccessfulTransaction - accountInfo is null; not calling setLastPurchaseCompleteTime", null);
				}

				SyncService.startSync(Evernote.getAppContext(),
						new SyncService.SyncOptions(true, SyncService.SyncType.BY_APP_IMP), "billing successful," + getClass().getName());
				LOG.debug("ENAndroidBilling:postSuccessfulPostTransaction: done", null);
			} else {
				LOG.error("ENAndroidBilling:postSuccessfulPostTransaction:cannot find transaction for provider sku =" + providerSku, null);
			}
		} catch (Exception exception) {
			LOG.error("postSuccessfulPostTransaction", exception);
		}
	}

	/**
	 * Same removal and sync as postSuccessfulTransaction, but it does not set the
	 * purchase-complete time.
	 */
	public synchronized void postSuccessfulPendingTransaction(String providerSku) {

		try {
			BillingTransaction billingTransaction = findTransaction(providerSku);
			if (billingTransaction != null) {

				// delete the pending transaction file.
				InstanceHolder.instance.removeTransaction(billingTransaction);
				LOG.debug("ENAndroidBilling:postSuccessfulbutPendingTransaction:removing billing transaction:" + billingTransaction.toString(), null);

				SyncService.startSync(Evernote.getAppContext(),
						new SyncService.SyncOptions(true, SyncService.SyncType.BY_APP_IMP), "pending billing successful," + getClass().getName());
				LOG.debug("ENAndroidBilling:postSuccessfulbutPendingTransaction: done", null);

			} else {
				LOG.error("ENAndroidBilling:postSuccessfulbutPendingTransaction:cannot find transaction for provider sku =" + providerSku, null);
			}
		} catch (Exception exception) {
			LOG.error("postSuccessfulbutPendingTransaction", exception);
		}
	}

	/**
	 * Clears the list, then deletes every matching file on disk, including ones that were never
	 * loaded.
	 */
	public synchronized void removeAllTransactions() {
		try {
			LOG.debug("ENAndroidBilling:removeAllTransactions", null);
			transactions.clear();

			String prefsDir = Evernote.getAppContext().getFilesDir() + "/../shared_prefs";
			File root = new File(prefsDir);
			if (!root.exists() || !root.isDirectory()) {
				return;
			}
			File[] directoryListing = root.listFiles();
			for (File child : directoryListing) {
				if (!child.isFile()) {
					continue;
				}
				try {
					String fileName = child.getName();
					if (fileName.indexOf("ev_transaction_") == -1 || fileName.indexOf(".xml") == -1) {
						continue;
					}

					boolean fileDeleted = child.delete();
					LOG.debug("ENAndroidBilling:loadTransactions:file deleted = " + fileDeleted + " ," + child.getAbsolutePath(), null);
				} catch (Exception exception) {
					LOG.error("ENAndroidBilling:removeAllTransactions", exception);
				}

			} // end for
			loaded = false; // reset
		} catch (Exception exception) {
			LOG.error("ENAndroidBilling:removeAllTransactions", exception);
		}
	}

	/**
	 * Deletes the file first, then removes the list entry through equals, which means by provider
	 * SKU. Returns whether an entry was removed.
	 */
	public synchronized boolean removeTransaction(BillingTransaction billingTransaction) {
		deleteTransactionFile(billingTransaction);
		return transactions.remove(billingTransaction);
	}

	/**
	 * Keeps only non-stale entries and deletes the files of stale ones. Building a new list
	 * instead of removing in place avoids changing the list while iterating over it.
	 */
	public synchronized void removeStaleTransactions() {

		if (transactions.size() == 0) {
			LOG.debug("ENAndroidBilling:no billing transactions", null);
			return;
		}
		ArrayList<BillingTransaction> newTransactions = new ArrayList<BillingTransaction>();
		// The size() result is discarded and has no effect.
		transactions.size();
		for (BillingTransaction transaction : transactions) {
			if (transaction.isStale()) {
				LOG.debug("ENAndroidBilling: removing stale billing transaction:" + transaction.toString(), null);
				deleteTransactionFile(transaction);
			} else {
				newTransactions.add(transaction);
			}
		} // end for
		transactions = newTransactions;
		LOG.debug("ENAndroidBilling:current billing transactions = " + transactions.size(), null);
	}
}
