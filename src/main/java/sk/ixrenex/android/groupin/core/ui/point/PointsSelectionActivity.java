package sk.ixrenex.android.groupin.core.ui.point;

import android.content.Intent;
import android.support.v4.app.Fragment;

import sk.ixrenex.android.groupin.R;
import sk.ixrenex.android.groupin.core.ui.SingleFragmentActivity;

/**
 * Hosts {@link PointsSelectionFragment}. The store's purchase screen is started from this
 * activity, so its result carries no fragment index; it is passed on to the fragment here.
 */
public class PointsSelectionActivity extends SingleFragmentActivity {

	@Override
	protected Fragment createFragment() {
		return new PointsSelectionFragment();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode >> 16 == 0) {
			getSupportFragmentManager().findFragmentById(R.id.fragment_container).onActivityResult(requestCode, resultCode, data);
		}
	}
}
