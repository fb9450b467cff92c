package sk.ixrenex.android.groupin.core.helper.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import sk.ixrenex.android.groupin.R;

@RunWith(RobolectricTestRunner.class)
public class AlertDialogHelperTest {

    @Test
    public void confirmingADialogClosesThatDialogAndNoOther() {
        final AlertDialogHelper helper = new AlertDialogHelper(Robolectric.setupActivity(Activity.class));
        helper.showWarningDialog(R.string.groupin_processing_error_title, R.string.groupin_authentication_error, R.string.dialog_ok);
        final SweetAlertDialog warning = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        helper.showConfirmDialog(R.string.groupin_processing_error_title, R.string.groupin_authentication_error, R.string.dialog_ok,
                new AlertDialogHelper.AlertDialogListener() {
                    @Override
                    public void onConfirmClicked() {
                    }
                });
        final SweetAlertDialog confirm = (SweetAlertDialog) ShadowDialog.getLatestDialog();

        warning.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertFalse(warning.isShowing());
        assertTrue(confirm.isShowing());

        confirm.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertTrue(shadowOf(confirm).hasBeenDismissed());
    }
}
