package sk.ixrenex.android.groupin.core.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import roboguice.activity.RoboAppCompatActivity;

import sk.ixrenex.android.groupin.R;

/**
 * An activity that hosts one fragment, added in code into {@code R.id.fragment_container} after
 * the content view is set. The fragment reads its input from this activity's intent, and the
 * activity finishes on Up.
 */
public abstract class SingleFragmentActivity extends RoboAppCompatActivity {

    protected abstract Fragment createFragment();

    protected int getLayoutResId() {
        return R.layout.activity_fragment_container;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, createFragment()).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
