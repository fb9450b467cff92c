/*
 * Shows the posts of one premium group in a swipe-to-refresh list and, for admin users, offers
 * menu actions to add a post, edit the group or delete it. onCreate reads the group from the
 * hosting activity's intent and the user role from the private persistent cache. onViewCreated
 * builds the adapter chain and starts a first load when the list is empty. Requests go out through
 * GroupFacade, and replies are handled as sticky EventBus events only while the fragment is
 * registered between onResume and onPause. Either reply handler reacts to a 401 error by dropping
 * the auth token and sending the user to LoginActivity.
 */
package sk.ixrenex.android.groupin.core.ui.premium;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.inject.Inject;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.IoniconsIcons;
import com.nhaarman.listviewanimations.appearance.simple.ScaleInAnimationAdapter;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import de.greenrobot.event.EventBus;

import nautilus.framework.mobile.android.core.cache.Cache;
import nautilus.framework.mobile.android.core.cache.persistent.Persistent;
import nautilus.framework.mobile.android.core.cache.persistent.PrivatePersistent;

import org.apache.commons.lang3.StringUtils;

import roboguice.activity.RoboAppCompatActivity;
import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;
import roboguice.util.Ln;

import sk.ixrenex.android.groupin.R;
import sk.ixrenex.android.groupin.core.cache.CacheId;
import sk.ixrenex.android.groupin.core.helper.ui.AlertDialogHelper;
import sk.ixrenex.android.groupin.core.ui.login.LoginActivity;
import sk.ixrenex.android.groupin.core.ui.post.PostsListAdapter;
import sk.ixrenex.android.groupin.integration.model.GroupInfo;
import sk.ixrenex.android.groupin.integration.model.Role;
import sk.ixrenex.android.groupin.integration.service.GroupFacade;
import sk.ixrenex.android.groupin.integration.service.event.GroupDeleteEvent;
import sk.ixrenex.android.groupin.integration.service.event.PremiumPostListEvent;

/**
 * Fragment for a premium group info.
 */

public class PremiumPostsListFragment extends RoboFragment {

    /**
     * Request codes matched in onActivityResult: an OK result for the add code reloads the list,
     * and an OK result for the edit code replaces the shown group.
     */
    private static final int REQUEST_CODE_ADD_POST = 5001;
    private static final int REQUEST_CODE_EDIT_GROUP = 5002;

    /**
     * RoboGuice fills these view fields only once the fragment's view exists, so they are used
     * from onViewCreated onward.
     */
    @InjectView(R.id.lv_posts)
    private ListView lvPosts;

    @InjectView(R.id.swipy_posts)
    private SwipyRefreshLayout swipyRefreshLayout;

    @Inject
    AlertDialogHelper alertDialogHelper;

    /**
     * cache holds the auth token and the last post-list checksum, while privatePersistentCache
     * supplies the user role.
     */
    @Inject
    @Persistent
    private Cache cache;

    @Inject
    @PrivatePersistent
    private Cache privatePersistentCache;

    @Inject
    private GroupFacade groupFacade;

    @Inject
    private EventBus eventBus;

    @Inject
    private Tracker tracker;

    /**
     * The null checks in onCreate and onViewCreated keep groupInfo, adapter and animAdapter when
     * the same fragment instance gets a new view, so loaded posts are not thrown away.
     */
    private GroupInfo groupInfo;

    /**
     * adapter holds the merged posts, and its count is the value sent when older posts are
     * requested.
     */
    private PostsListAdapter adapter;
    private ScaleInAnimationAdapter animAdapter;
    /**
     * If the cache has no role, userRole stays null, which fails the ADMIN check, so the user is
     * treated as a non-admin.
     */
    private Role userRole;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (userRole == null) {
            userRole = privatePersistentCache.get(CacheId.ROLE, Role.class);
        }

        // The activity must be started with this extra, because the lines below dereference
        // groupInfo without a check.
        if (groupInfo == null) {
            groupInfo = getActivity().getIntent().getParcelableExtra("INTENT_PARAM_GROUP_INFO");
        }

        getActivity().setTitle(groupInfo.getGroupName());

        tracker.setScreenName("LessonList");
        tracker.send(new HitBuilders.ScreenViewBuilder()
                .build());

        // The label is the id followed by the name cut to at most 20 characters. For example, id
        // 42 with the name "Advanced Photography Course" becomes "42: 'Advanced Photogra...'",
        // that is 17 characters plus "...".
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Course")
                .setAction("View")
                .setLabel(String.format("%d: '%s'", groupInfo.getGroupId(), StringUtils.abbreviate(groupInfo.getGroupName(), 20)))
                .build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_premium_posts_list, container, false);

        // The layout's own toolbar becomes the action bar, which requires the host to be a
        // RoboAppCompatActivity because of the cast. Enabling home-as-up shows the back arrow.
        Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar);

        ((RoboAppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((RoboAppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without this call onCreateOptionsMenu is never invoked for this fragment, so admins
        // would get no actions.
        setHasOptionsMenu(true);

        initLayout();

        // The adapter is created only on the first view, and a later view reuses it with its
        // posts.
        if (adapter == null) {
            adapter = new PostsListAdapter(getActivity(), this);

            // A new adapter starts empty, so the stored checksum no longer matches what is shown.
            cache.remove(CacheId.LAST_PREMIUM_POST_LIST_CHECKSUM);
        }

        // The empty view is shown whenever the adapter has no items, for example before the first
        // reply arrives.
        lvPosts.setEmptyView(view.findViewById(R.id.lv_empty_view));

        // The animation adapter wraps the posts adapter and is told which list it animates before
        // it is attached.
        if (animAdapter == null) {
            animAdapter = new ScaleInAnimationAdapter(adapter);
            animAdapter.setAbsListView(lvPosts);
        }

        lvPosts.setAdapter(animAdapter);

        // A load runs here only when nothing is shown yet. The spinner is turned on by hand
        // because no swipe started it, and onEvent turns it off again.
        if (adapter.isEmpty()) {
            swipyRefreshLayout.setRefreshing(true);
            getNewestPostsFromServer();
        }

        // log premium package viewed to Answers
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("Premium package posts list")
                .putContentType("Premium packages")
                .putContentId("PREMIUM_PACKAGE_DETAILS")
                .putCustomAttribute("Package ID", String.valueOf(groupInfo.getGroupId())));
    }

    @Override
    public void onResume() {
        super.onResume();
        Ln.d("registering to eventBus");
        // Sticky registration also delivers the latest sticky event posted while the fragment was
        // paused, so a reply that arrived in the background is still handled on return.
        eventBus.registerSticky(this);
    }

    @Override
    public void onPause() {
        Ln.d("unregistering from eventBus");
        // After unregistering, replies are not lost; they stay sticky until the next onResume
        // picks them up.
        eventBus.unregister(this);
        super.onPause();
    }

    // **************************************************************************************
    // private methods
    // **************************************************************************************


    private void initLayout() {

        // Pulling down from the top reloads the newest posts, and pulling up at the bottom
        // requests older ones. The spinner stays on until a PremiumPostListEvent turns it off.
        swipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                switch (direction) {
                    case TOP:
                        getNewestPostsFromServer();
                        break;

                    case BOTTOM:
                        getOlderPostsFromServer();
                        break;

                    default:
                        Ln.i("onRefresh() unhandled direction: " + direction + ". No action will be taken.");
                }

            }
        });
    }

    private void getNewestPostsFromServer() {
        this.groupFacade.listNewestPosts(groupInfo.getGroupId());
    }

    private void getOlderPostsFromServer() {
        // The current adapter count is sent with the group id, for example 30 when thirty posts
        // are listed, so the request is relative to what is already shown.
        this.groupFacade.listOlderPosts(groupInfo.getGroupId(), adapter.getCount());
    }

    // **************************************************************************************
    // General events
    // **************************************************************************************

    public void onEvent(PremiumPostListEvent event) {
        // Removing the sticky event stops a later onResume from delivering the same reply again
        // and merging the posts twice.
        eventBus.removeStickyEvent(event);

        // The spinner is stopped for every outcome, including errors.
        swipyRefreshLayout.setRefreshing(false);

        // A set error kind means the request itself failed. A reply without one can still carry a
        // non-SUCCESS status, which is handled further down.
        if (event.getErrorKind() != null) {

            if (event.getResponseStatus() == 401) {
                alertDialogHelper.showWarningDialog(R.string.groupin_processing_error_title,
                        R.string.groupin_authentication_error,
                        R.string.dialog_ok,
                        new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                // Clearing the token before opening LoginActivity makes the user
                                // sign in again instead of reusing the rejected token.
                                cache.remove(CacheId.AUTH_TOKEN);

                                Intent intent = new Intent(getActivity(), LoginActivity.class);

                                Ln.d("Calling startActivity to start LoginActivity");
                                startActivity(intent);

                                Ln.d("Calling finish() for the parent activity");
                                getActivity().finish();

                                sweetAlertDialog.dismiss();
                            }
                        });
                // Returning here keeps the generic error dialog below from appearing on top of the
                // authentication warning.
                return;
            }

            alertDialogHelper.showErrorDialog(R.string.groupin_processing_error_title,
                    getString(R.string.groupin_processing_error_combined),
                    R.string.dialog_ok,
                    null);

            return;
        }

        // Any status other than the exact string "SUCCESS" leads to the failed-load dialog, and
        // the shown posts are left as they are.
        if (event.postList.getApiResponseStatus().equals("SUCCESS")) {
            // The checksum is stored on every successful reply, even when the reply carries no
            // post list.
            cache.put(CacheId.LAST_PREMIUM_POST_LIST_CHECKSUM, event.postList.getChecksum());

            if (event.postList.getPostList() != null) {
                Ln.i("onEvent(PremiumPostListEvent) output has %d posts", event.postList.getPostList().size());
                // The reply is merged into the existing list rather than replacing it, so newest
                // and older pages both feed the same adapter.
                adapter.merge(event.postList.getPostList());
            } else {
                Ln.i("onEvent(PremiumPostListEvent) returned postList is null. Remaining with the actual posts");
            }

        } else {
            alertDialogHelper.showFailedProcessing(R.string.groupin_premium_dialog_load_posts_failed_title,
                    R.string.groupin_processing_error,
                    R.string.dialog_ok);
        }
    }


    public void onEvent(GroupDeleteEvent event) {
        // Like the post-list handler, this one consumes the sticky event so it is handled only
        // once, but it has no spinner to stop.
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

                                Intent intent = new Intent(getActivity(), LoginActivity.class);

                                Ln.d("Calling startActivity to start LoginActivity");
                                startActivity(intent);

                                Ln.d("Calling finish() for the parent activity");
                                getActivity().finish();

                                sweetAlertDialog.dismiss();
                            }
                        });
                return;
            }

            alertDialogHelper.showErrorDialog(R.string.groupin_processing_error_title,
                    getString(R.string.groupin_processing_error_combined),
                    R.string.dialog_ok,
                    null);

            return;
        }

        // On success the dialog's button sets RESULT_OK on the activity and finishes it, so
        // whoever started the activity learns the group is gone.
        if (event.apiResponse.getApiResponseStatus().equals("SUCCESS")) {

            alertDialogHelper.changeToSuccessfulProcessing(R.string.groupin_premium_delete_confirm_title,
                    R.string.groupin_premium_delete_successful_confirm_message,
                    R.string.dialog_ok, new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismiss();
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                        }
                    });
        } else {
            alertDialogHelper.changeToFailedProcessing(R.string.groupin_premium_delete_confirm_title,
                    R.string.groupin_processing_error,
                    R.string.dialog_ok);
        }
    }

    // **************************************************************************************
    // Options menu
    // **************************************************************************************

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Only ADMIN users get this menu inflated. For any other role, including null, the
        // fragment adds no items.
        if (this.userRole == Role.ADMIN) {
            Ln.d("onCreateOptionsMenu() user is ADMIN");

            inflater.inflate(R.menu.menu_premium_post_list, menu);

            // Each item's icon is replaced by a tinted Ionicons drawable, and the null checks skip
            // any item the menu resource lacks.
            MenuItem addPost = menu.findItem(R.id.menuItemAddPremiumPost);
            if (addPost != null) {
                addPost.setIcon(
                        new IconDrawable(getContext(), IoniconsIcons.ion_android_add_circle)
                                .colorRes(R.color.appNavBar_accentColor)
                                .actionBarSize());
            }

            MenuItem deleteGroup = menu.findItem(R.id.menuItemDeletePremiumGroup);
            if (deleteGroup != null) {
                deleteGroup.setIcon(new IconDrawable(getContext(), IoniconsIcons.ion_android_delete)
                        .colorRes(R.color.appNavBar_accentColor)
                        .actionBarSize());
            }

            MenuItem editGroup = menu.findItem(R.id.menuItemEditPremiumGroup);
            if (editGroup != null) {
                editGroup.setIcon(new IconDrawable(getContext(), IoniconsIcons.ion_edit)
                        .colorRes(R.color.appNavBar_accentColor)
                        .actionBarSize());
            }

        } else {
            Ln.d("onCreateOptionsMenu() user is not ADMIN - the role is %s", userRole);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.menuItemAddPremiumPost:
                Intent intentAdd = new Intent(getActivity(), PremiumPostAddActivity.class);
                // The group is passed under the same extra key that onCreate reads, so the add
                // screen receives it in the same form.
                intentAdd.putExtra("INTENT_PARAM_GROUP_INFO", this.groupInfo);
                startActivityForResult(intentAdd, REQUEST_CODE_ADD_POST);
                return true;

            case R.id.menuItemDeletePremiumGroup:

                // The delete request is sent only after the user confirms, and its outcome comes
                // back as a GroupDeleteEvent.
                alertDialogHelper.showConfirmDialog(R.string.groupin_premium_delete_confirm_title,
                        R.string.groupin_premium_delete_confirm_dialog_question,
                        R.string.dialog_ok,
                        new AlertDialogHelper.AlertDialogListener() {
                            @Override
                            public void onConfirmClicked() {
                                Ln.d("Deleting event");
                                groupFacade.deleteGroup(groupInfo.getGroupId());
                            }
                        });

                return true;

            case R.id.menuItemEditPremiumGroup:
                Intent intentEdit = new Intent(getActivity(), PremiumEditActivity.class);
                intentEdit.putExtra("INTENT_PARAM_GROUP_INFO", this.groupInfo);
                startActivityForResult(intentEdit, REQUEST_CODE_EDIT_GROUP);
                return true;


            default:
                // Unhandled items, such as the home/up arrow, go to the base implementation so the
                // activity can handle them.
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, such as a cancel, leave the list and the group unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_ADD_POST:

                    // Clearing the adapter before reloading makes the next reply rebuild the list
                    // from the newest posts, so the added post shows up.
                    swipyRefreshLayout.setRefreshing(true);
                    adapter.clear();
                    getNewestPostsFromServer();
                    break;

                case REQUEST_CODE_EDIT_GROUP:

                    // The edit screen must return the updated group in the same extra, because the
                    // title is read from it right away.
                    this.groupInfo = data.getParcelableExtra("INTENT_PARAM_GROUP_INFO");
                    getActivity().setTitle(this.groupInfo.getGroupName());
                    break;
            }
        }
    }
}
