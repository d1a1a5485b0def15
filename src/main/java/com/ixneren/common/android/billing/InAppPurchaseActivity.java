/*
 * Base activity that creates a billing service, checks support and routes billing callbacks to an
 * inner observer. When billing is supported the observer restores past transactions once, keeping
 * a persisted "transactionsRestored" flag; when a product reaches PURCHASED it calls onPurchased
 * and closes the progress dialog. The observer is registered in onCreate and onStart, unregistered
 * in onStop, and the service is unbound in onDestroy. Whether the progress dialog was open is
 * saved in the instance state and the dialog is shown again on recreation.
 */
package com.ixneren.common.android.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.ixneren.common.android.storage.PreferenceStore;
import com.ixneren.common.android.storage.Preferences;

import java.util.Locale;

/**
 * An {@link Activity} that supports in-app billing.
 * <p>
 * This activity is also responsible for displaying dialogs that show status
 * during the purchase.
 * <p>
 * Subclasses must implement {@link #onPurchased()}, which is called when a
 * user completes a purchase.
 * <p>
 * The strings used by the dialogs are public static fields of
 * {@link BillingMessages}, so they can be localized.
 */
public abstract class InAppPurchaseActivity extends Activity {
	private BillingService billingService;
	/**
	 * Created in onCreate, so posted runnables run on the thread that created the activity.
	 */
	private Handler handler;
	/**
	 * Null whenever no progress dialog is showing; its nullness is what onSaveInstanceState
	 * records.
	 */
	ProgressDialog progressDialog;
	private boolean cancelable;
	private PurchaseObserver purchaseObserver;

	abstract public void onPurchased();

	private final class PurchaseObserver extends BillingObserver {
		public PurchaseObserver(Handler handler) {
			super(InAppPurchaseActivity.this, handler);
		}

		@Override
		public final void onBillingSupported(boolean supported) {
			String text = "isSupported: " + supported;
			if (supported) {
				Preferences prefs = PreferenceStore
						.get(InAppPurchaseActivity.this);
				// The flag is stored as a string; a missing entry defaults to "false", so
				// restoring is requested.
				boolean restored = Boolean.valueOf(prefs.getString("transactionsRestored", String
						.valueOf(false)));
				if (!restored) {
					billingService.restoreTransactions();
				}
			} else {
				showDialog(2);
				dismissProgressDialog();
			}
		}

		@Override
		public final void onPurchaseStateChange(BillingConstants.PurchaseState purchaseState, String productId) {
			// Any other purchase state is ignored.
			if (purchaseState == BillingConstants.PurchaseState.PURCHASED) {
				String text = "got purchase: " + productId;
				onPurchased();
				dismissProgressDialog();
			}
		}

		private void dismissProgressDialog() {
			// Posting moves the dismissal to the handler's thread; the null check covers a dialog
			// already cancelled or dismissed.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					progressDialog = null;
				}
			});
		}

		@Override
		public final void onRestoreTransactionsResponse(BillingConstants.ResponseCode responseCode) {
			// The flag is set only on RESULT_OK, so a failed restore is requested again the next
			// time billing is reported supported.
			if (responseCode == BillingConstants.ResponseCode.RESULT_OK) {
				Preferences prefs = PreferenceStore
						.get(InAppPurchaseActivity.this);
				prefs.putString("transactionsRestored", String.valueOf(true));
				prefs.commit();
			} else {
				String text =  "RestoreTransactions error: " + responseCode;
			}
		}
	}

	@Override
	public void onCreate(final Bundle bundle) {
		super.onCreate(bundle);
		handler = new Handler();
		purchaseObserver = new PurchaseObserver(handler);
		billingService = new BillingService();
		billingService.setContext(this);
		ResponseHandler.register(purchaseObserver);
		// Dialog id 1 is the connect-failed alert built in onCreateDialog.
		if (!billingService.checkBillingSupported()) {
			showDialog(1);
		}

		// Recreates the progress dialog when the saved state says it was open.
		if (bundle != null && bundle.getBoolean("purchaseDialogOpen")) {
			progressDialog = ProgressDialog
					.show(this, BillingMessages.waitingTitle, BillingMessages.waitingMessage,
							true, cancelable);
			// Both listeners clear the field so a closed dialog is not saved as open.
			progressDialog.setOnCancelListener(
					new DialogInterface.OnCancelListener() {
						@Override
						public final void onCancel(DialogInterface dialog) {
							progressDialog = null;
						}
					});

			progressDialog.setOnDismissListener(
					new DialogInterface.OnDismissListener() {
						@Override
						public final void onDismiss(DialogInterface dialog) {
							progressDialog = null;
						}
					});
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		ResponseHandler.register(purchaseObserver);
	}

	@Override
	protected void onStop() {
		super.onStop();
		ResponseHandler.unregister();
	}

	@Override
	public void onDestroy() {
		billingService.unbind();
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(final Bundle bundle) {
		super.onSaveInstanceState(bundle);
		bundle.putBoolean("purchaseDialogOpen", progressDialog != null);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// Id 1 maps to the connect-failed alert, 2 to purchase-unavailable; other ids give null.
		switch (id) {
		case 1:
			dialog = createAlertDialog(
					BillingMessages.connectFailedTitle,
					BillingMessages.connectFailedMessage);
			break;
		case 2:
			dialog = createAlertDialog(
					BillingMessages.purchaseUnavailableTitle, BillingMessages.purchaseUnavailableMessage);
			break;
		default:
			dialog = null;
		}
		return dialog;
	}

	private Dialog createAlertDialog(String title, String message) {
		String url = BillingMessages.supportUrl;
        // Fills locale placeholders in lower case, e.g. a locale of en_US gives "en" and "us".
        if (url.contains("%lang%") || url.contains("%region%")) {
                Locale locale = Locale.getDefault();
                url = url.replace("%lang%", locale.getLanguage().toLowerCase()).replace("%region%", locale.getCountry().toLowerCase());
        }
        final Uri supportURL = Uri.parse(url);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(title)
        .setIcon(android.R.drawable.stat_sys_warning)
        .setMessage(message)
        .setCancelable(false)
        .setPositiveButton(android.R.string.ok, null)
        .setNegativeButton(BillingMessages.learnMoreLabel, new DialogInterface.OnClickListener(){
                @Override
                public final void onClick(DialogInterface dialogInterface, int i) {
                        // Opens the support URL with the standard VIEW action.
                        Intent intent = new Intent("android.intent.action.VIEW", supportURL);
                        startActivity(intent);
                }
        });
        return alertDialogBuilder.create();
}
	
	/**
	 * Fields are non-final so an app can replace the texts before any dialog is created.
	 */
	public static final class BillingMessages {
		public static String purchaseUnavailableTitle = "Can't make purchases";
		public static String purchaseUnavailableMessage = "The Market billing service is not available at this time. You can continue to use this app but you won't be able to make purchases.";
		public static String connectFailedTitle = "Can't connect to Market";
		public static String connectFailedMessage = "Cannot connect to Market. Your version of Market may be out of date. You can continue to use this app but you won't be able to make purchases.";
		public static String learnMoreLabel = "Learn More";
		public static String supportUrl = "http://market.android.com/support/bin/answer.py?answer=1050566&amp;hl=%lang%&amp;dl=%region%";
		public static String waitingTitle = "Please wait...";
		public static String waitingMessage = "Waiting for Android Market's Response...";
	}
}
