package sk.ixrenex.android.groupin.core.ui.user;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.faradaj.blurbehind.BlurBehind;

import sk.ixrenex.android.groupin.core.ui.SingleFragmentActivity;

/**
 * Hosts {@link UserEditFragment} over the blurred snapshot the profile screen took before
 * opening it.
 */
public class UserEditActivity extends SingleFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BlurBehind.getInstance().withAlpha(240).withFilterColor(Color.parseColor("#000000")).setBackground(this);
    }

    @Override
    protected Fragment createFragment() {
        return new UserEditFragment();
    }
}
