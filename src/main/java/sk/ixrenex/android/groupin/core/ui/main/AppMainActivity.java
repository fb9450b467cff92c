/*
 * The main screen sets its toolbar as the action bar and pages through the posts, events, members
 * and premium lists. The order of PAGE_TITLES sets both the tab titles and the fragment for each
 * position, so both come from that one array.
 */
package sk.ixrenex.android.groupin.core.ui.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import roboguice.activity.RoboAppCompatActivity;
import roboguice.inject.InjectView;

import sk.ixrenex.android.groupin.R;
import sk.ixrenex.android.groupin.core.ui.event.EventsListFragment;
import sk.ixrenex.android.groupin.core.ui.post.PostsListFragment;
import sk.ixrenex.android.groupin.core.ui.premium.PremiumListFragment;
import sk.ixrenex.android.groupin.core.ui.user.UsersListFragment;

/**
 * The main screen: its own toolbar as action bar and the top-level lists as pages. It keeps its
 * launch intent, whose {@code sk.ixrenex.android.groupin.postId} extra the posts list reads.
 */
public class AppMainActivity extends RoboAppCompatActivity {

    /**
     * The index in this array is the page position, so reordering it moves both the tab title and
     * its fragment.
     */
    private static final int[] PAGE_TITLES = {R.string.main_tab_posts, R.string.main_tab_events, R.string.main_tab_members, R.string.main_tab_premium};

    @InjectView(R.id.toolbar)
    private Toolbar toolbar;

    @InjectView(R.id.view_pager)
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // This must follow setContentView, which inflates the layout that holds the toolbar.
        setSupportActionBar(toolbar);
        // FragmentPagerAdapter calls getItem only when no fragment for that position exists yet in
        // the fragment manager.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // A title with no case of its own falls to default and gets a PremiumListFragment,
                // so a new tab needs its own case.
                switch (PAGE_TITLES[position]) {
                    case R.string.main_tab_posts:
                        return new PostsListFragment();
                    case R.string.main_tab_events:
                        return new EventsListFragment();
                    case R.string.main_tab_members:
                        return new UsersListFragment();
                    default:
                        return new PremiumListFragment();
                }
            }

            @Override
            public int getCount() {
                return PAGE_TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(PAGE_TITLES[position]);
            }
        });
    }
}
