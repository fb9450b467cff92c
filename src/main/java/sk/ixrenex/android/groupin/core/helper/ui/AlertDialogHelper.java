/*
 * Builds SweetAlert dialogs from string resource ids and keeps two of them in fields.
 * sweetAlertDialog is the current warning, confirm or error dialog, which the change methods alter
 * in place. loadingDialog is a separate progress dialog. In a typical flow, the confirm button of
 * showConfirmDialog turns the view into a progress dialog and runs the callback, and the caller
 * later ends it with changeToSuccessfulProcessing or changeToFailedProcessing. The success,
 * failed-processing and question dialogs are shown but not stored, so no change method can reach
 * them afterwards.
 */
package sk.ixrenex.android.groupin.core.helper.ui;

import android.content.Context;
import android.graphics.Color;

import com.google.inject.Inject;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener;

public class AlertDialogHelper {

	/**
	 * Callback for showConfirmDialog, run after the progress dialog has replaced the confirm
	 * dialog.
	 */
	public interface AlertDialogListener {
		void onConfirmClicked();
	}

	/**
	 * Target of every change method, so a show call or changeToLoadingIndicator must have set it
	 * before those methods run.
	 */
	SweetAlertDialog sweetAlertDialog;

	/**
	 * Only showLoadingIndicator assigns this, and the change methods never touch it.
	 */
	SweetAlertDialog loadingDialog;

	final Context context;

	/**
	 * The injected context is used both to build dialogs and to resolve every resource id
	 * argument.
	 */
	@Inject
	public AlertDialogHelper(Context context) {
		this.context = context;
	}

	public void showConfirmDialog(final int title, final int text, final int confirmButtonTitle, final AlertDialogListener alertDialogListener) {
		this.sweetAlertDialog = new SweetAlertDialog(this.context, SweetAlertDialog.WARNING_TYPE).setTitleText(this.context.getString(title))
			.setContentText(this.context.getString(text)).setConfirmText(this.context.getString(confirmButtonTitle))
			.setConfirmClickListener(new OnSweetClickListener() {

				@Override
				public void onClick(final SweetAlertDialog sDialog) {
					// The confirm dialog is dismissed first, and then a new progress dialog takes
					// the field, so the callback can later turn that progress dialog into a
					// result.
					sDialog.dismiss();
					changeToLoadingIndicator();
					alertDialogListener.onConfirmClicked();
				}
			});

		this.sweetAlertDialog.show();
	}

	public void showWarningDialog(final int title, final int text, final int confirmButtonTitle) {
		this.sweetAlertDialog = new SweetAlertDialog(this.context, SweetAlertDialog.WARNING_TYPE).setTitleText(this.context.getString(title))
			.setContentText(this.context.getString(text)).setConfirmText(this.context.getString(confirmButtonTitle))
			.setConfirmClickListener(new OnSweetClickListener() {

				@Override
				public void onClick(final SweetAlertDialog sDialog) {
					// Confirming a warning also hides the separate loading dialog, if one was
					// shown.
					sDialog.hide();
					hideLoadingIndicator();
				}
			});

		this.sweetAlertDialog.show();
	}

	/**
	 * Same dialog, but the caller's listener takes the place of the default hide behaviour.
	 */
	public void showWarningDialog(final int title, final int text, final int confirmButtonTitle, OnSweetClickListener listener) {
		this.sweetAlertDialog = new SweetAlertDialog(this.context, SweetAlertDialog.WARNING_TYPE).setTitleText(this.context.getString(title))
			.setContentText(this.context.getString(text)).setConfirmText(this.context.getString(confirmButtonTitle)).setConfirmClickListener(listener);

		this.sweetAlertDialog.show();
	}

	public void showErrorDialog(final int title, final int text, final int confirmButtonTitle, final OnSweetClickListener onConfirmClickListener) {
		// If a dialog is already on screen, it is turned into an error in place instead of
		// stacking a second one. In that branch the given listener is not used, and the button
		// only hides the dialog.
		if ((this.sweetAlertDialog != null) && this.sweetAlertDialog.isShowing()) {
			changeToFailedProcessing(title, text, confirmButtonTitle);
			return;
		}
		this.sweetAlertDialog = new SweetAlertDialog(this.context, SweetAlertDialog.ERROR_TYPE).setTitleText(this.context.getString(title))
			.setContentText(this.context.getString(text)).setConfirmText(this.context.getString(confirmButtonTitle))
			.setConfirmClickListener(new OnSweetClickListener() {

				@Override
				public void onClick(final SweetAlertDialog sDialog) {
					// The caller's listener, if any, runs before the dialog hides.
					if (onConfirmClickListener != null) {
						onConfirmClickListener.onClick(sDialog);
					}
					sDialog.hide();
				}
			});

		this.sweetAlertDialog.show();
	}

	public void showErrorDialog(final int title, final String text, final int confirmButtonTitle, final OnSweetClickListener onConfirmClickListener) {
		if ((this.sweetAlertDialog != null) && this.sweetAlertDialog.isShowing()) {
			changeToFailedProcessing(title, text, confirmButtonTitle);
			return;
		}
		this.sweetAlertDialog = new SweetAlertDialog(this.context, SweetAlertDialog.ERROR_TYPE).setTitleText(this.context.getString(title)).setContentText(text)
			.setConfirmText(this.context.getString(confirmButtonTitle)).setConfirmClickListener(new OnSweetClickListener() {

				@Override
				public void onClick(final SweetAlertDialog sDialog) {
					if (onConfirmClickListener != null) {
						onConfirmClickListener.onClick(sDialog);
					}
					sDialog.hide();
					// Unlike the resource-text variant, this clears the field, so the next
					// showErrorDialog builds a fresh dialog.
					AlertDialogHelper.this.sweetAlertDialog = null;
				}
			});

		this.sweetAlertDialog.show();
	}

	public void changeToLoadingIndicator() {
		// Replaces the field with a new progress dialog instead of changing the old one, and the
		// earlier dialog is no longer referenced here.
		this.sweetAlertDialog = new SweetAlertDialog(this.context, SweetAlertDialog.PROGRESS_TYPE);
		// Clearing the listener and the text leaves only the title and the progress bar.
		this.sweetAlertDialog.setTitleText("Loading...").setConfirmClickListener(null);
		this.sweetAlertDialog.setContentText(null);
		this.sweetAlertDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
		// Not cancelable, so the back key cannot close it while the work runs.
		this.sweetAlertDialog.setCancelable(false);

		if (!this.sweetAlertDialog.isShowing()) {
			this.sweetAlertDialog.show();
		}
	}

	public void showLoadingIndicator() {
		this.loadingDialog = new SweetAlertDialog(this.context, SweetAlertDialog.PROGRESS_TYPE).setTitleText("Loading").setConfirmClickListener(null);
		this.loadingDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
		this.loadingDialog.setCancelable(false);

		// Unlike changeToLoadingIndicator, this leaves sweetAlertDialog untouched, so an open
		// warning or error stays in place.
		this.loadingDialog.show();
	}

	public void hideLoadingIndicator() {
		if (this.loadingDialog != null) {
			this.loadingDialog.hide();
		}
	}

	/**
	 * Text and listener are set before changeAlertType switches the stored dialog to the success
	 * style.
	 */
	public void changeToSuccessfulProcessing(final int title, final int text, final int confirmButtonTitle, OnSweetClickListener listener) {
		this.sweetAlertDialog.setTitleText(this.context.getString(title)).setContentText(this.context.getString(text))
			.setConfirmText(this.context.getString(confirmButtonTitle)).setConfirmClickListener(listener).changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
	}

	public void showSuccessfulDialog(final int title, final int text, final int confirmButtonTitle, OnSweetClickListener listener) {
		new SweetAlertDialog(this.context, SweetAlertDialog.SUCCESS_TYPE).setTitleText(this.context.getString(title)).setContentText(this.context.getString(text))
			.setConfirmText(this.context.getString(confirmButtonTitle)).setConfirmClickListener(listener).show();
	}

	/**
	 * Turns the stored dialog into an error whose confirm button just hides it, and
	 * showErrorDialog calls this when a dialog is already showing.
	 */
	public void changeToFailedProcessing(final int title, final int text, final int confirmButtonTitle) {
		this.sweetAlertDialog.setTitleText(this.context.getString(title)).setContentText(this.context.getString(text))
			.setConfirmText(this.context.getString(confirmButtonTitle)).setConfirmClickListener(new OnSweetClickListener() {

				@Override
				public void onClick(final SweetAlertDialog sDialog) {
					sDialog.hide();
				}
			}).changeAlertType(SweetAlertDialog.ERROR_TYPE);
	}

	/**
	 * Same as above, with a literal message instead of a resource id.
	 */
	public void changeToFailedProcessing(final int title, final String text, final int confirmButtonTitle) {
		this.sweetAlertDialog.setTitleText(this.context.getString(title)).setContentText(text).setConfirmText(this.context.getString(confirmButtonTitle))
			.setConfirmClickListener(new OnSweetClickListener() {

				@Override
				public void onClick(final SweetAlertDialog sDialog) {
					sDialog.hide();
				}
			}).changeAlertType(SweetAlertDialog.ERROR_TYPE);
	}

	public void showFailedProcessing(final int title, final int text, final int confirmButtonTitle) {
		// The separate loading dialog is hidden first, so the new error is not left beneath a
		// progress dialog.
		if ((this.loadingDialog != null) && this.loadingDialog.isShowing()) {
			this.loadingDialog.hide();
		}

		new SweetAlertDialog(this.context, SweetAlertDialog.ERROR_TYPE).setTitleText(this.context.getString(title)).setContentText(this.context.getString(text))
			.setConfirmText(this.context.getString(confirmButtonTitle)).setConfirmClickListener(new OnSweetClickListener() {

				@Override
				public void onClick(final SweetAlertDialog sDialog) {
					sDialog.hide();
				}
			}).show();
	}

	/**
	 * Both listeners go to the dialog unwrapped, and the dialog is not stored in a field.
	 */
	public void showQuestionDialog(final int title, final int text, final int confirmButtonTitle, final int cancelButtonTitle, final OnSweetClickListener confirm,
		final OnSweetClickListener cancel) {
		new SweetAlertDialog(this.context, SweetAlertDialog.WARNING_TYPE).setTitleText(this.context.getString(title)).setContentText(this.context.getString(text))
			.setCancelText(this.context.getString(cancelButtonTitle)).setConfirmText(this.context.getString(confirmButtonTitle)).showCancelButton(true)
			.setCancelClickListener(cancel).setConfirmClickListener(confirm).show();
	}
}
