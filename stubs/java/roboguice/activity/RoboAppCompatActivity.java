// Stand-in for RoboGuice's RoboAppCompatActivity, which no served RoboGuice jar holds: an
// AppCompatActivity that is a RoboGuice context, like 3.0.1's RoboActionBarActivity.
package roboguice.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.inject.Key;

import java.util.HashMap;
import java.util.Map;

import roboguice.RoboGuice;
import roboguice.util.RoboContext;

/**
 * Injects its members before onCreate and its views once the content view is set.
 */
public class RoboAppCompatActivity extends AppCompatActivity implements RoboContext {

    protected final HashMap<Key<?>, Object> scopedObjects = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        RoboGuice.getInjector(this).injectMembersWithoutViews(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSupportContentChanged() {
        super.onSupportContentChanged();
        RoboGuice.getInjector(this).injectViewMembers(this);
    }

    @Override
    protected void onDestroy() {
        try {
            RoboGuice.destroyInjector(this);
        } finally {
            super.onDestroy();
        }
    }

    @Override
    public Map<Key<?>, Object> getScopedObjectMap() {
        return scopedObjects;
    }
}
