/*
 * Shows a pull-to-refresh list of posts and sends post requests through PostFacade, whose results
 * come back asynchronously as sticky EventBus events handled in the onEvent methods. Pulling from
 * the top asks for the newest posts, pulling from the bottom asks for older ones, and each
 * successful list result is handed to the adapter. A post id passed in the host activity's intent
 * is fetched and then opened in PostDetailsActivity. The user role read from the private cache
 * decides whether the add-post menu item appears, and returning from the add or details screen
 * reloads the newest posts.
 */
package sk.ixrenex.android.groupin.core.ui.post;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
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

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;
import roboguice.util.Ln;

import sk.ixrenex.android.groupin.R;
import sk.ixrenex.android.groupin.core.cache.CacheId;
import sk.ixrenex.android.groupin.core.helper.ui.AlertDialogHelper;
import sk.ixrenex.android.groupin.core.ui.login.LoginActivity;
import sk.ixrenex.android.groupin.integration.model.Role;
import sk.ixrenex.android.groupin.integration.service.PostFacade;
import sk.ixrenex.android.groupin.integration.service.event.PostGetEvent;
import sk.ixrenex.android.groupin.integration.service.event.PostListEvent;

public class PostsListFragment extends RoboFragment {

    /**
     * Request code used for both the add-post and post-details screens, so onActivityResult
     * reloads the newest posts after either of them returns.
     */
    private static final int REQUEST_CODE_ADD_POST = 5001;
    @InjectView(R.id.swipy_posts)
    private SwipyRefreshLayout swipyRefreshLayout;
    @InjectView(R.id.lv_posts)
    private ListView lvPosts;

    /**
     * The adapters are fields of the fragment, so when only the view is rebuilt the existing
     * adapters, and the posts they hold, are reused instead of being recreated.
     */
    private PostsListAdapter adapter;
    private ScaleInAnimationAdapter animAdapter;

    @Inject
    @Persistent
    private Cache cache;

    @Inject
    @PrivatePersistent
    private Cache privatePersistentCache;

    @Inject
    private PostFacade postFacade;

    @Inject
    private EventBus eventBus;

    @Inject
    private AlertDialogHelper alertDialogHelper;

    /**
     * Set in onCreate and read in onCreateOptionsMenu; only Role.ADMIN gets the add-post menu
     * item.
     */
    private Role userRole;

    public PostsListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (userRole == null) {
            userRole = privatePersistentCache.get(CacheId.ROLE, Role.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_posts_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu is not called and the add-post item
        // never appears.
        setHasOptionsMenu(true);
        initLayout();

        if (adapter == null) {
            adapter = new PostsListAdapter(getActivity(), this);
        }

        lvPosts.setEmptyView(view.findViewById(R.id.lv_empty_view));
        if (animAdapter == null) {
            animAdapter   = new ScaleInAnimationAdapter(adapter);
        }
        // The animation adapter gets the list view before it is set as the list's adapter.
        animAdapter.setAbsListView(lvPosts);

        lvPosts.setAdapter(animAdapter);

        // If at this time the list is empty (i.e. we just started the activity),
        // communicate with the server and retrieve newest posts
        if (adapter.isEmpty()) {
            // The spinner is turned on here because no user pull started it;
            // onEvent(PostListEvent) turns it off again.
            swipyRefreshLayout.setRefreshing(true);
            getNewestPostsFromServer();
        }

        // if postId !=-1, open post with that postId
        int currentPostId = getActivity().getIntent().getIntExtra("sk.ixrenex.android.groupin.postId", -1);

        // -1 is the default returned when the extra is absent, meaning there is no post to open.
        if(currentPostId != -1){
            openPost(currentPostId);
        }

        Answers.getInstance().logContentView(new ContentViewEvent()
                        .putContentName("Posts list")
                        .putContentType("Posts")
                        .putContentId("POSTS_LIST")
        );
    }

    @Override
    public void onResume() {
        super.onResume();
        Ln.d("registering to eventBus");
        // Sticky registration also delivers the last sticky event posted while the fragment was
        // paused, so a result that arrived off screen is still handled; each handler removes its
        // event so it is not handled again on the next resume.
        eventBus.registerSticky(this);
    }

    @Override
    public void onPause() {
        Ln.d("unregistering from eventBus");
        // Events posted while paused are not delivered here; sticky ones wait for the next
        // registerSticky in onResume.
        eventBus.unregister(this);
        super.onPause();
    }

    private void initLayout() {
        swipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // TOP is a pull at the start of the list, BOTTOM a pull at its end.
                switch (direction) {
                    case TOP:
                        getNewestPostsFromServer();
                        break;
                    case BOTTOM:
                        getOlderPostsFromServer();
                        break;
                    default:
                        Ln.i("onRefresh() unhandled direction: " + direction + ". No action will be taken.");
                        break;
                }
            }
        });
    }

    private void getNewestPostsFromServer() {
        postFacade.listNewest();
    }

    private void getOlderPostsFromServer() {
        // The adapter's current item count tells the facade how many posts are already loaded,
        // e.g. listOlder(20) when 20 posts are shown.
        postFacade.listOlder(adapter.getCount());
    }


    private void openPost(int postId) {
        postFacade.getPost(postId);
    }

    public void onEvent(PostListEvent event) {
        // Removing the sticky event first keeps it from being handled a second time after the next
        // registerSticky in onResume.
        eventBus.removeStickyEvent(event);
        // Stops the spinner whether the request came from a top pull, a bottom pull or the first
        // load.
        swipyRefreshLayout.setRefreshing(false);
        if (event.getErrorKind() != null) {
            // A 401 status shows a warning whose confirm button removes the stored auth token,
            // starts LoginActivity and finishes the host activity, so the user has to log in
            // again.
            if (event.getResponseStatus() == 401) {
                alertDialogHelper.showWarningDialog(R.string.groupin_processing_error_title, R.string.groupin_authentication_error, R.string.dialog_ok, new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        cache.remove(CacheId.AUTH_TOKEN);
                        Intent loginActivityIntent = new Intent(getActivity(), LoginActivity.class);
                        Ln.d("Calling startActivity to start LoginActivity");
                        startActivity(loginActivityIntent);
                        Ln.d("Calling finish() for the parent activity");
                        getActivity().finish();
                        sweetAlertDialog.dismiss();
                    }
                });
                return;
            } else {
                // Any other error shows a generic error dialog and leaves the list as it is.
                alertDialogHelper.showErrorDialog(R.string.groupin_processing_error_title, getString(R.string.groupin_processing_error_combined), R.string.dialog_ok, null);
                return;
            }
        }
        if (event.getErrorKind()==null) {
            // Only a "SUCCESS" status stores the new checksum and updates the list; any other
            // status shows a failure dialog.
            if (event.postList.getApiResponseStatus().equals("SUCCESS")) {
                cache.put(CacheId.LAST_POST_LIST_CHECKSUM, event.postList.getChecksum());
                // A null post list keeps the posts already shown; otherwise the returned posts go
                // to the adapter's merge.
                if (event.postList.getPostList()==null) {
                    Ln.i("onEvent(PostListEvent) returned postList is null. Remaining with the actual posts");
                } else {
                    Ln.i("onEvent(PostListEvent) output has %d posts", event.postList.getPostList().size());
                    adapter.merge(event.postList.getPostList());
                }
            } else {
                alertDialogHelper.showFailedProcessing(R.string.groupin_premium_dialog_load_posts_failed_title, R.string.groupin_processing_error, R.string.dialog_ok);
            }
        } else {
            alertDialogHelper.showErrorDialog(R.string.groupin_processing_error_title, getString(R.string.groupin_processing_error_combined), R.string.dialog_ok, null);
            return;
        }
    }

    public void onEvent(PostGetEvent postGetEvent){
        eventBus.removeStickyEvent(postGetEvent);
        // The post id extra is removed only on success, so a later view creation does not open the
        // same post again; on failure it stays in the intent.
        if(postGetEvent.getErrorKind()==null){
            // clear post ID from the intent
            getActivity().getIntent().removeExtra("sk.ixrenex.android.groupin.postId");
            // open post details with postInfo parameter
            Intent postDetailsIntent = new Intent(getActivity(), PostDetailsActivity.class);
            postDetailsIntent.putExtra("intent_param_post_info", postGetEvent.postInfo);
            // Started with the shared request code so the list reloads its newest posts when the
            // details screen closes.
            startActivityForResult(postDetailsIntent, REQUEST_CODE_ADD_POST);
        } else {
            Ln.e("Could not fetch post");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Any role other than ADMIN, including null, gets no menu items from this fragment.
        if(userRole == Role.ADMIN) {
            Ln.d("onCreateOptionsMenu() user is ADMIN");
            inflater.inflate(R.menu.menu_post_list, menu);
            MenuItem menuItemAddPost = menu.findItem(R.id.menuItemAddPost);
            // The menu item's icon is replaced in code by an Ionicons drawable tinted with the nav
            // bar accent color at action bar size.
            if (menuItemAddPost != null) {
                menuItemAddPost.setIcon(
                        new IconDrawable(getContext(), IoniconsIcons.ion_android_add_circle)
                        .colorRes(R.color.appNavBar_accentColor)
                        .actionBarSize()
                );
            }
        } else {
            Ln.d("onCreateOptionsMenu() user is not ADMIN - the role is %s", userRole);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if(id == R.id.menuItemAddPost){
            // open the PostAddActivity
            Intent intent = new Intent(getActivity(), PostAddActivity.class);
            // we need to call startActivityForResult, since we need to refresh the list when a new post has been added
            startActivityForResult(intent, REQUEST_CODE_ADD_POST);
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result from the add or details screen reloads the newest posts; other request codes
        // reload only on RESULT_OK.
        if (requestCode == REQUEST_CODE_ADD_POST) {
            getNewestPostsFromServer();
        }
        else if (resultCode == Activity.RESULT_OK) {
            getNewestPostsFromServer();
        }
    }
}
