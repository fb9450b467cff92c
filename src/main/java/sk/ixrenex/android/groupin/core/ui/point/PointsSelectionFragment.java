/*
 * Lists point offers and buys them through in-app billing, then reports each purchase to the
 * backend. onCreate starts billing setup, and onViewCreated attaches the adapter, shows a loading
 * indicator and requests the offers. Backend results come back as sticky EventBus events, handled
 * by the onEvent methods while the fragment is resumed. A buy click launches the purchase flow; a
 * purchase whose SKU matches is consumed, and only after that succeeds is it sent through
 * pointFacade.buyPoints, whose PointsBuyEvent closes the activity with RESULT_OK on success.
 * Authentication failures remove the cached auth token and switch to LoginActivity.
 */
package sk.ixrenex.android.groupin.core.ui.point;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.inject.Inject;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

import de.greenrobot.event.EventBus;

import nautilus.framework.mobile.android.core.cache.Cache;
import nautilus.framework.mobile.android.core.cache.persistent.Persistent;

import roboguice.activity.RoboAppCompatActivity;
import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;
import roboguice.util.Ln;

import sk.ixrenex.android.groupin.R;
import sk.ixrenex.android.groupin.core.cache.CacheId;
import sk.ixrenex.android.groupin.core.helper.iab.IabHelper;
import sk.ixrenex.android.groupin.core.helper.iab.IabResult;
import sk.ixrenex.android.groupin.core.helper.iab.Purchase;
import sk.ixrenex.android.groupin.core.helper.ui.AlertDialogHelper;
import sk.ixrenex.android.groupin.core.ui.login.LoginActivity;
import sk.ixrenex.android.groupin.integration.model.ShoppingChannelType;
import sk.ixrenex.android.groupin.integration.service.PointFacade;
import sk.ixrenex.android.groupin.integration.service.event.PointOfferEvent;
import sk.ixrenex.android.groupin.integration.service.event.PointsBuyEvent;

public class PointsSelectionFragment extends RoboFragment implements PointsSelectionAdapter.BuyButtonClickListener {

	@InjectView(R.id.lv_points)
	private ListView lvPoints;

	@Inject
	AlertDialogHelper alertDialogHelper;
	@Inject
	@Persistent
	private Cache cache;
	@Inject
	private PointFacade pointFacade;
	@Inject
	private EventBus eventBus;

	@Inject
	private Tracker tracker;

	PointsSelectionAdapter adapter;

	IabHelper iabHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Setup runs asynchronously, but the helper object exists from here on, which
		// onButtonClicked and onActivityResult rely on.
		setupIab();

		tracker.setScreenName("PointsSelection");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_point_selection, container, false);

		// The host activity must be a RoboAppCompatActivity, or these casts throw.
		Toolbar toolbar = (Toolbar) layout.findViewById(R.id.toolbar);
		((RoboAppCompatActivity) getActivity()).setSupportActionBar(toolbar);
		((RoboAppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		return layout;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		setHasOptionsMenu(true);


		// The adapter outlives a recreated view while this fragment instance lives, so already
		// loaded offers are reattached rather than lost.
		if (adapter == null) {
			adapter = new PointsSelectionAdapter(this);
		}
		lvPoints.setAdapter(adapter);

		// The indicator stays up until onEvent(PointOfferEvent) gets an output from the backend.
		alertDialogHelper.showLoadingIndicator();

		/**
		 *PointOfferEvents
		 * */
		pointFacade.pointOffers();

	}

	/**
	 * The backend is told about a purchase only after consumption succeeds; if consumption fails,
	 * only an error dialog is shown and buyPoints is not called. id is the offer id that built the
	 * SKU.
	 */
	public void consumeItem(Purchase purchase, final Integer id) {
		iabHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
			@Override
			public void onConsumeFinished(Purchase purchase, IabResult result) {
				if (result.isSuccess()) {
					Ln.d("Consumption success");
					// The dialog turns back into a loading indicator while the PointsBuyEvent is
					// awaited.
					alertDialogHelper.changeToLoadingIndicator();
					pointFacade.buyPoints(ShoppingChannelType.INAPP_GOOGLE,
						purchase.getPackageName(), purchase.getSku(), purchase.getToken(), id);
				} else {
					Ln.e("Error", result.getMessage());
					alertDialogHelper.showErrorDialog(R.string.groupin_point_buy_dialog_error_title,
						R.string.groupin_point_buy_dialog_error_text,
						R.string.dialog_ok,
						new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sweetAlertDialog) {
								sweetAlertDialog.hide();
							}
						});
				}
			}

		});
	}

	/**
	 * PointsBuyEvent - result of buying points
	 *
	 * @param event - result of buying points
	 */
	public void onEvent(PointsBuyEvent event) {
		// The sticky event is removed first so it is not delivered again when the fragment
		// re-registers in onResume.
		eventBus.removeStickyEvent(event);

		// With an error kind set, status 401 gets a warning whose OK button logs the user out, and
		// any other status gets a generic error dialog.
		if (event.getErrorKind() != null) {
			if (event.getResponseStatus() == 401) {
				alertDialogHelper.showWarningDialog(R.string.groupin_processing_error_title,
					R.string.groupin_authentication_error,
					R.string.dialog_ok,
					new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							cache.remove(CacheId.AUTH_TOKEN);
							Intent loginActivityIntent = new Intent(
								getActivity(), LoginActivity.class);

							Ln.d("Calling startActivity to start LoginActivity");
							startActivity(loginActivityIntent);
							Ln.d("Calling finish() for the parent activity");
							getActivity().finish();
							sweetAlertDialog.dismiss();
						}
					});
			} else {
				alertDialogHelper.showErrorDialog(R.string.groupin_processing_error_title,
					getString(R.string.groupin_processing_error_combined),
					R.string.dialog_ok,
					null);
			}
		} else {
			// The output status is compared as a string: "SUCCESS", "ERROR_NOT_AUTHENTICATED", or
			// anything else as a failure.
			if (event.pointBuyOutput.getApiResponseStatus().equals("SUCCESS")) {
				tracker.send(new HitBuilders.EventBuilder()
					.setCategory("Points")
					.setAction("Buy")
						.build());
				alertDialogHelper.changeToSuccessfulProcessing(R.string.groupin_point_buy_dialog_success_title,
					R.string.groupin_point_buy_dialog_success_text,
					R.string.dialog_ok,
					new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							sweetAlertDialog.dismiss();
							// RESULT_OK lets the calling activity know that points were bought
							// before this one closes.
							getActivity().setResult(Activity.RESULT_OK);
							getActivity().finish();
						}
					});
			} else if (event.pointBuyOutput.getApiResponseStatus().equals("ERROR_NOT_AUTHENTICATED")) {
				// User should be returned to login screen
				cache.remove(CacheId.AUTH_TOKEN);

				Intent loginActivityIntent = new Intent(
					getActivity(), LoginActivity.class);

				Ln.d("Calling startActivity to start LoginActivity");
				startActivity(loginActivityIntent);
				Ln.d("Calling finish() for the parent activity");
				getActivity().finish();
			} else {
				alertDialogHelper.changeToFailedProcessing(R.string.groupin_post_add_activity_title,
					R.string.groupin_processing_error,
					R.string.dialog_ok);
			}

			// Runs after each of the three status branches, but not on the error-kind path.
			alertDialogHelper.hideLoadingIndicator();
		}
	}

	/**
	 * Same structure as the PointsBuyEvent handler; on success the received offers replace the
	 * adapter's list.
	 */
	public void onEvent(PointOfferEvent event){
		eventBus.removeStickyEvent(event);

		if (event.getErrorKind() != null) {
			if (event.getResponseStatus() == 401) {
				alertDialogHelper.showWarningDialog(R.string.groupin_processing_error_title,
					R.string.groupin_authentication_error,
					R.string.dialog_ok,
					new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							cache.remove(CacheId.AUTH_TOKEN);
							Intent loginActivityIntent = new Intent(
								getActivity(), LoginActivity.class);

							Ln.d("Calling startActivity to start LoginActivity");
							startActivity(loginActivityIntent);
							Ln.d("Calling finish() for the parent activity");
							getActivity().finish();
							sweetAlertDialog.dismiss();
						}
					});
			} else {
				alertDialogHelper.showErrorDialog(R.string.groupin_processing_error_title,
					getString(R.string.groupin_processing_error_combined),
					R.string.dialog_ok,
					null);
			}
		} else {
			if (event.pointOfferOutput.getApiResponseStatus().equals("SUCCESS")) {
				adapter.addList(event.pointOfferOutput.getPointOffers());
			} else if (event.pointOfferOutput.getApiResponseStatus().equals("ERROR_NOT_AUTHENTICATED")) {
				// User should be returned to login screen
				cache.remove(CacheId.AUTH_TOKEN);

				Intent loginActivityIntent = new Intent(
					getActivity(), LoginActivity.class);

				Ln.d("Calling startActivity to start LoginActivity");
				startActivity(loginActivityIntent);
				Ln.d("Calling finish() for the parent activity");
				getActivity().finish();
			} else {
				alertDialogHelper.changeToFailedProcessing(R.string.groupin_post_add_activity_title,
					R.string.groupin_processing_error,
					R.string.dialog_ok);
			}

			alertDialogHelper.hideLoadingIndicator();
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		Ln.d("registering to eventBus");
		// Sticky registration delivers events posted while the fragment was not registered, such
		// as the offer result for the request sent in onViewCreated before onResume.
		eventBus.registerSticky(this);
	}

	@Override
	public void onPause() {
		Ln.d("unregistering from eventBus");
		// Unregistering while paused keeps dialogs and activity switches from firing when the
		// fragment is not in the foreground.
		eventBus.unregister(this);

		super.onPause();
	}

	private void setupIab() {
		// The key comes from a string resource and is passed to the helper as it is.
		String base64EncodedPublicKey = getString(R.string.inapp_license_hash);
		iabHelper = new IabHelper(getActivity(), base64EncodedPublicKey);

		// The setup result is only logged; a failed setup does not change the UI.
		iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					Ln.e("In-app Billing setup failed: " + result);
				} else {
					Ln.d("In-app Billing is set up OK");
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// The purchase flow answers through the activity result, so the helper checks it first and
		// super only sees results the helper did not handle.
		if (!iabHelper.handleActivityResult(requestCode, resultCode, intent)) {
			// not handled - let's handle it in super class

			super.onActivityResult(requestCode, resultCode, intent);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Cleared after disposal so the helper is not used once billing is released.
		if (iabHelper != null) iabHelper.dispose();
		iabHelper = null;
	}

	@Override
	public void onButtonClicked(final int itemId) {
		iabHelper.launchPurchaseFlow(getActivity(), getActivity().getPackageName() + "." + itemId, 10001,
			new IabHelper.OnIabPurchaseFinishedListener() {
				public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
					if (result.isFailure()) {
						Ln.e("Error", result.getMessage());
						alertDialogHelper.showErrorDialog(R.string.groupin_point_buy_dialog_error_title,
							R.string.groupin_point_buy_dialog_error_text,
							R.string.dialog_ok,
							new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sweetAlertDialog) {
									sweetAlertDialog.hide();
								}
							});
						return;
					}

					// Only a purchase whose SKU matches the one requested is consumed; any other
					// purchase is left alone without a message.
					if (purchase.getSku().equals(getActivity().getPackageName() + "." + itemId)) {
						Ln.d("Purchase successful, consuming item");
						consumeItem(purchase, itemId);
					}
				}
			}, "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
	}
}
