/*
 * Runs the launch flow under Robolectric using ScreenScenario helpers. It starts SplashActivity,
 * follows it until a LoginActivity is reached, then walks that activity's view tree and prints
 * each visible view that shows text.
 */
package sk.ixrenex.android.groupin;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sk.ixrenex.android.groupin.core.ui.ScreenScenario;
import sk.ixrenex.android.groupin.core.ui.login.LoginActivity;
import sk.ixrenex.android.groupin.core.ui.splash.SplashActivity;

/**
 * The start example of the README: starts the API stand-in, launches the launcher activity under Robolectric,
 * follows it to the login screen and prints what that screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample extends ScreenScenario {

    @Test
    public void start() {
        final LoginActivity login = follow(start(SplashActivity.class), LoginActivity.class);
        System.out.println("Login screen:");
        print(login.getWindow().getDecorView());
    }

    /**
     * Walks the tree depth first; a view that is not VISIBLE is skipped together with all its
     * children, because the recursion stops there.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Compound buttons get [x] or [ ] after their class name so the output shows their
            // state, for example CheckBox [x]: followed by the text.
            final String checked = view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? " [x]" : " [ ]") : "";
            System.out.println("  " + view.getClass().getSimpleName() + checked + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
