// Stand-in for the com.ontbee "legacyforks" copy of SweetAlertDialog, which no registry serves:
// hands on to the served original cn.pedant.SweetAlert.SweetAlertDialog (same API), adapting the
// fork's own listener type.
package com.ontbee.legacyforks.cn.pedant.SweetAlert;

import android.content.Context;

/**
 * The original dialog under the fork's package; its chained setters return the fork's type.
 */
public class SweetAlertDialog extends cn.pedant.SweetAlert.SweetAlertDialog {

    /**
     * The fork's click listener. It is also an original listener, so the original dialog calls
     * it directly; and a null argument picks the fork's setters below.
     */
    public interface OnSweetClickListener extends cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener {

        void onClick(SweetAlertDialog sweetAlertDialog);

        @Override
        default void onClick(cn.pedant.SweetAlert.SweetAlertDialog sweetAlertDialog) {
            onClick((SweetAlertDialog) sweetAlertDialog);
        }
    }

    public SweetAlertDialog(Context context, int alertType) {
        super(context, alertType);
    }

    @Override
    public SweetAlertDialog setTitleText(String text) {
        super.setTitleText(text);
        return this;
    }

    @Override
    public SweetAlertDialog setContentText(String text) {
        super.setContentText(text);
        return this;
    }

    @Override
    public SweetAlertDialog setConfirmText(String text) {
        super.setConfirmText(text);
        return this;
    }

    @Override
    public SweetAlertDialog setCancelText(String text) {
        super.setCancelText(text);
        return this;
    }

    @Override
    public SweetAlertDialog showCancelButton(boolean isShow) {
        super.showCancelButton(isShow);
        return this;
    }

    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        super.setConfirmClickListener(listener);
        return this;
    }

    public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
        super.setCancelClickListener(listener);
        return this;
    }
}
