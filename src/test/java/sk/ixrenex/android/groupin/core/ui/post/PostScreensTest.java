/*
 * Robolectric scenarios drive the post screens end to end. Each test logs a user in through
 * inherited helpers, seeds posts or comments through the facades and waits for their bus events,
 * starts an activity, then polls with awaitValue until the asynchronous UI reaches the expected
 * state; the polled lambdas return null until then. Tests that touch uploaded media start an
 * S3Server on the app's configured endpoint, and stopS3 shuts it down after each test. Robolectric
 * only records the services an app asks to start, so the audio tests build AudioPlayerService
 * themselves and hand it each recorded intent. The private helpers at the end wrap toolbar menus,
 * dialog fragments, notification buttons and image loading in the same poll-until-non-null style.
 */
package sk.ixrenex.android.groupin.core.ui.post;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import de.greenrobot.event.EventBus;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.threeten.bp.LocalDate;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

import sk.ixrenex.android.groupin.R;
import sk.ixrenex.android.groupin.core.cache.CacheId;
import sk.ixrenex.android.groupin.core.ui.ScreenScenario;
import sk.ixrenex.android.groupin.core.ui.main.AppMainActivity;
import sk.ixrenex.android.groupin.core.ui.post.audio.AudioPlayerService;
import sk.ixrenex.android.groupin.integration.model.CommentInfo;
import sk.ixrenex.android.groupin.integration.model.PdfInputDTO;
import sk.ixrenex.android.groupin.integration.model.PostAudioEntity;
import sk.ixrenex.android.groupin.integration.model.PostInfo;
import sk.ixrenex.android.groupin.integration.service.CommentFacade;
import sk.ixrenex.android.groupin.integration.service.PostFacade;
import sk.ixrenex.android.groupin.integration.service.event.CommentAddEvent;
import sk.ixrenex.android.groupin.integration.service.event.PostAddEvent;
import sk.ixrenex.android.groupin.integration.service.event.PostGetEvent;
import sk.ixrenex.android.groupin.integration.service.event.RecommendPostEvent;
import sk.ixrenex.android.groupin.stub.s3.S3Server;

/**
 * The post screens against the API and S3 stand-ins: the list, the details with comments, adding, deleting and
 * sharing a post, the gallery, the audio player with its notification, and the PDF download.
 */
@RunWith(RobolectricTestRunner.class)
public class PostScreensTest extends ScreenScenario {

    private static final String BUCKET = "network221-media";

    /**
     * Set only by tests that need the storage server; it stays null in the others.
     */
    private S3Server s3;

    @After
    public void stopS3() {
        // Most tests never start the server, so the null check keeps teardown from failing there.
        if (s3 != null) s3.stop();
    }

    @Test
    public void listLoadsNewestOnOpenAndPullDownOlderOnPullUpAndARowOpensItsPost() throws InterruptedException {
        logIn("anna");
        addPost("post 1");
        // Post 1 is clearly older than the rest; the list tells the next page by an older date.
        Thread.sleep(1000);
        // With post 1 this makes 41 posts, one more than the first page of 40, so post 1 is left
        // for the next page.
        for (int i = 2; i <= 41; i++) {
            addPost("post " + i);
        }
        final AppMainActivity main = start(AppMainActivity.class);
        final ListView list = awaitValue(() -> (ListView) main.findViewById(R.id.lv_posts));
        // The list has loaded once it holds exactly 40 rows, newest first, so post 41 sits at row
        // 0.
        awaitValue(() -> list.getCount() == 40 ? true : null);
        assertEquals("post 41", post(list, 0).getPostContent());

        addPost("post 42");
        // A top pull reloads the newest posts, so post 42, added after the screen opened, comes
        // first.
        pull(main, R.id.swipy_posts, SwipyRefreshLayoutDirection.TOP);
        awaitValue(() -> "post 42".equals(post(list, 0).getPostContent()) ? true : null);
        // After the top pull the list holds posts 42 down to 2; the bottom pull asks for older
        // ones and only post 1 remains, giving 42 rows with post 1 at index 41.
        pull(main, R.id.swipy_posts, SwipyRefreshLayoutDirection.BOTTOM);
        awaitValue(() -> list.getCount() == 42 ? true : null);
        assertEquals("post 1", post(list, 41).getPostContent());

        // Row 1 is post 41 because post 42 now sits at row 0; the row's own view is clicked, so
        // the row must carry its click handling.
        list.getAdapter().getView(1, null, list).performClick();
        assertEquals("post 41", text(follow(main, PostDetailsActivity.class), R.id.tv_post_details_preview_content));
    }

    @Test
    public void listStopsItsSpinnerWhenLoadingFails() {
        logIn("anna");
        // Overwriting the cached token after logging in makes the list request fail.
        cache().put(CacheId.AUTH_TOKEN, "expired");
        final AppMainActivity main = start(AppMainActivity.class);
        final SwipyRefreshLayout swipy = awaitValue(() -> (SwipyRefreshLayout) main.findViewById(R.id.swipy_posts));
        // The check is inverted: it succeeds only once the spinner has stopped.
        awaitValue(() -> swipy.isRefreshing() ? null : true);
    }

    @Test
    public void detailsShowNewestCommentsOlderOnPullUpAndAddOneButRefuseAnEmptyOne() throws InterruptedException {
        logIn("anna");
        final PostInfo post = addPost("with comments");
        // Eleven comments against a first page of 10 leaves comment 1 for the bottom pull.
        for (int i = 1; i <= 11; i++) {
            facade(CommentFacade.class).add("comment " + i, post.getPostId());
            await(CommentAddEvent.class);
            if (i == 1) {
                // A second older than the rest, so the next page is told by its older date.
                Thread.sleep(1000);
            }
        }
        final PostDetailsActivity details = details(post);
        assertEquals("with comments", text(details, R.id.tv_post_details_preview_content));
        final ListView list = (ListView) details.findViewById(R.id.lv_post_comments);
        // The first page holds the 10 newest, comments 11 down to 2.
        awaitValue(() -> comments(list).size() == 10 ? true : null);
        assertEquals("comment 11", comments(list).get(0));
        pull(details, R.id.swipy_post_comments, SwipyRefreshLayoutDirection.BOTTOM);
        awaitValue(() -> comments(list).size() == 11 ? true : null);
        assertEquals("comment 1", comments(list).get(10));

        // The input is still empty here, so the add is refused with a dialog instead of a request.
        click(details, R.id.ib_comment_add);
        assertEquals(details.getString(R.string.groupin_comment_add_empty_title), title(awaitSweetDialog()));

        // Surrounding spaces are typed on purpose; the check below expects the trimmed text.
        type(details, R.id.et_comment_add, "  my comment ");
        click(details, R.id.ib_comment_add);
        // After the add the list shows the newest page again: 10 rows headed by the new comment,
        // not 12.
        awaitValue(() -> comments(list).size() == 10 && "my comment".equals(comments(list).get(0)) ? true : null);
        // A successful add clears the input field.
        assertEquals("", text(details, R.id.et_comment_add));
    }

    @Test
    public void adminAddsAPostWithTagImageDateAndMailAndTheListShowsIt() throws IOException {
        logIn("anna");
        // The server must be up before the screen uploads anything.
        s3 = S3Server.start(RuntimeEnvironment.getApplication().getString(R.string.s3_endpoint));
        final AppMainActivity main = start(AppMainActivity.class);
        menu(main, R.id.menuItemAddPost);
        // The add screen is started for a result, which giveBack later delivers so the main list
        // picks up the new post.
        final Intent addRequest = awaitStartedForResult(main).intent;
        final PostAddActivity add = cover(main, PostAddActivity.class, addRequest);

        // Submitting with no content first checks the required-field error on the content input.
        menu(add, R.id.menuItemAddPostSubmit);
        final CharSequence error = ((EditText) add.findViewById(R.id.et_post_add_post_content)).getError();
        assertEquals(add.getString(R.string.groupin_validation_field_required), String.valueOf(error));
        type(add, R.id.et_post_add_post_content, "New season");

        // The tags load asynchronously, so the menu is opened again on each poll until the dialog
        // lists all 3 tags.
        final AlertDialog tags = awaitValue(() -> {
            menu(add, R.id.menuItemSetTags);
            final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            return dialog.getListView().getCount() == 3 ? dialog : null;
        });
        assertEquals("sport", tags.getListView().getItemAtPosition(1));
        // Ticking position 1 selects "sport", the only tag expected on the saved post.
        tags.getListView().performItemClick(null, 1, 1);
        tags.dismiss();

        menu(add, R.id.menuItemUploadImage);
        final ShadowActivity.IntentForResult pick = awaitStartedForResult(add);
        assertEquals("image/*", pick.intent.getType());
        // The screen uploads one picked file at a time.
        assertFalse(pick.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        // The picked file is a 400-pixel-wide image, so later width checks can tell the original
        // from its thumbnail.
        final File picked = new File(add.getFilesDir(), "picked.png");
        Files.write(picked.toPath(), png(400));
        // The pick result is delivered through the activity shadow as if the chooser had returned
        // a file URI.
        shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        upload(add);
        assertEquals(1, ((ViewGroup) add.findViewById(R.id.ll_post_add_post_images)).getChildCount());

        menu(add, R.id.menuItemUploadPdf);
        final ShadowActivity.IntentForResult pickPdf = awaitStartedForResult(add);
        assertEquals("application/pdf", pickPdf.intent.getType());
        assertFalse(pickPdf.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        final File pdf = new File(add.getFilesDir(), "rules.pdf");
        Files.write(pdf.toPath(), "%PDF-1.4".getBytes());
        shadowOf(add).receiveResult(pickPdf.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
        upload(add);
        assertEquals(1, ((ViewGroup) add.findViewById(R.id.ll_post_add_post_pdfs)).getChildCount());

        // The date picker opens on tomorrow; the test then sets yesterday and checks that the past
        // date is kept.
        final ZonedDateTime tomorrow = ZonedDateTime.now().plusDays(1);
        final LocalDate yesterday = LocalDate.now().minusDays(1);
        click(add, R.id.tvPostVisibilityDate);
        final android.app.DatePickerDialog datePicker = (android.app.DatePickerDialog) dialogFragment(add, PostAddFragment.DATEPICKER_TAG);
        // DatePicker months count from 0 while threeten counts from 1, so March, 3, appears as 2.
        assertEquals(tomorrow.getMonthValue() - 1, datePicker.getDatePicker().getMonth());
        assertEquals(tomorrow.getDayOfMonth(), datePicker.getDatePicker().getDayOfMonth());
        datePicker.updateDate(yesterday.getYear(), yesterday.getMonthValue() - 1, yesterday.getDayOfMonth());
        // Confirming the date opens the time picker, found under its own fragment tag.
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final android.app.TimePickerDialog timePicker = (android.app.TimePickerDialog) dialogFragment(add, PostAddFragment.TIMEPICKER_TAG);
        timePicker.updateTime(9, 30);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Turning the mail switch on makes the server record this post in emailedPosts.
        click(add, R.id.sEmailNotification);

        menu(add, R.id.menuItemAddPostSubmit);
        // The latest SweetAlert dialog is polled until it carries the success text; only that one
        // is confirmed.
        final SweetAlertDialog done = awaitValue(() -> {
            final SweetAlertDialog dialog = awaitSweetDialog();
            return add.getString(R.string.groupin_post_add_successful).equals(content(dialog)) ? dialog : null;
        });
        done.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        giveBack(main, add);

        final ListView list = (ListView) main.findViewById(R.id.lv_posts);
        final PostInfo added = awaitValue(() -> list.getCount() == 1 ? post(list, 0) : null);
        assertEquals("New season", added.getPostContent());
        assertEquals("sport", added.getTags().get(0).getValue());
        assertEquals(1, added.getTags().size());
        assertEquals(1, added.getPostPdfs().size());
        // The object key is the URL path without its leading slash, for example "/image/a.png"
        // becomes "image/a.png"; the stored bytes must equal the picked file.
        assertArrayEquals(png(400), s3.getObject(BUCKET, Uri.parse(added.getPostImages().get(0).getUrl()).getPath().substring(1)));
        // The list shows the image's thumbnail, which the storage service made on upload.
        final ViewGroup images = (ViewGroup) list.getAdapter().getView(0, null, list).findViewById(R.id.vg_post_images);
        // A width of 320 rather than the 400 uploaded shows that the row loads the thumbnail.
        assertEquals(320, shown(() -> (ImageView) images.getChildAt(0)).getWidth());
        // The picker took local time, so the stored instant is converted back to the system zone
        // before comparing 9:30 and the date.
        final ZonedDateTime published = added.getAddedTimestamp().withZoneSameInstant(ZoneId.systemDefault());
        assertEquals(yesterday, published.toLocalDate());
        assertEquals(9, published.getHour());
        assertEquals(30, published.getMinute());
        // Exactly one mail, for the new post.
        assertEquals(Collections.singletonList(added.getPostId()), server.emailedPosts());
    }

    @Test
    public void adminDeletesAPost() {
        logIn("anna");
        final PostInfo post = addPost("to delete");
        final PostDetailsActivity details = details(post);
        menu(details, R.id.menuItemPostDetailsDeletePost);
        // The first dialog asks for confirmation; the delete request runs only after its confirm
        // button.
        awaitSweetDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        final SweetAlertDialog done = awaitValue(() -> {
            final SweetAlertDialog dialog = awaitSweetDialog();
            return details.getString(R.string.groupin_post_delete_success_message).equals(content(dialog)) ? dialog : null;
        });
        done.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();

        // Confirming the success dialog finishes the screen with RESULT_OK so its caller can
        // refresh.
        assertTrue(details.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
        facade(PostFacade.class).getPost(post.getPostId());
        // Fetching the deleted post afterwards must answer 404.
        assertEquals(404, await(PostGetEvent.class).getResponseStatus());
    }

    @Test
    public void memberSharesAPostByLinkAndItIsRecommended() {
        logIn("anna");
        final PostInfo post = addPost("worth sharing");
        // Bob is logged in after Anna adds the post, so the details open for a user who isn't the
        // post's author.
        logIn("bob");
        final Recorder recorder = new Recorder();
        // The recorder must be unregistered in the finally block, or later tests would keep
        // delivering events to it.
        EventBus.getDefault().register(recorder);
        try {
            final PostDetailsActivity details = details(post);
            // For this user the delete action exists but is hidden.
            assertFalse(toolbarMenu(details).findItem(R.id.menuItemPostDetailsDeletePost).isVisible());
            menu(details, R.id.menuItemShare);

            final Intent chooser = awaitStarted(details);
            // Sharing starts a chooser whose EXTRA_INTENT holds the actual send intent.
            final Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertTrue(send.getStringExtra(Intent.EXTRA_TEXT),
                    send.getStringExtra(Intent.EXTRA_TEXT).matches("https://network221\\.app\\.example/posts/" + post.getPostId() + "/[0-9a-f]{32}"));
            // awaitValue waits for the recommendation event; a null error kind means the recommend
            // request succeeded.
            assertNull(awaitValue(() -> recorder.event).getErrorKind());
        } finally {
            EventBus.getDefault().unregister(recorder);
        }
    }

    @Test
    public void galleryShowsThePostsImages() throws IOException {
        logIn("anna");
        s3 = S3Server.start(RuntimeEnvironment.getApplication().getString(R.string.s3_endpoint));
        // The two images are 7 and 3 pixels wide, so a shown image can be identified by its width.
        s3.putObject(BUCKET, "image/2016/3/1/a.png", png(7), "image/png");
        s3.putObject(BUCKET, "image/2016/3/1/b.png", png(3), "image/png");
        facade(PostFacade.class).addPost("pictures",
                Arrays.asList("aws://" + BUCKET + "/image/2016/3/1/a.png", "aws://" + BUCKET + "/image/2016/3/1/b.png"),
                null, null, null, false, null);
        // The post comes from the add event, so it carries the server's id and image URLs.
        final PostDetailsActivity details = details(await(PostAddEvent.class).postInfo);

        ((ViewGroup) details.findViewById(R.id.ll_post_details_post_images)).getChildAt(1).performClick();
        final GalleryActivity gallery = follow(details, GalleryActivity.class);
        final ExtendedViewPager pager = (ExtendedViewPager) gallery.findViewById(R.id.evpGalleryPager);
        // The pager holds both of the post's images.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(7, shown(() -> (ImageView) pager.getChildAt(0)).getWidth());
    }

    @Test
    public void audioPlaysPausesAndStopsThroughTheServiceAndItsNotification() {
        logIn("anna");
        final PostInfo post = addPost("listen");
        final PostAudioEntity audio = new PostAudioEntity();
        audio.setUrl("aws://" + BUCKET + "/audio/2016/3/1/a.mp3");
        post.setPostAudios(new ArrayList<>(Collections.singletonList(audio)));
        // Any data source reports 60000 ms, so preparing the player succeeds without real media.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        final MediaPlayer[] player = new MediaPlayer[1];
        // The created player is captured so the test can query its playing state.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = mediaPlayer);
        final Application application = RuntimeEnvironment.getApplication();

        final PostDetailsActivity details = details(post);
        ((ViewGroup) details.findViewById(R.id.ll_post_details_post_audios)).getChildAt(0).findViewById(R.id.v_audio_thumbnail).performClick();
        // The service is built with the intent the thumbnail click asked to start; startCommand
        // takes flags 0 and start id 1.
        final ServiceController<AudioPlayerService> service = Robolectric.buildService(AudioPlayerService.class,
                shadowOf(application).getNextStartedService()).create().startCommand(0, 1);
        awaitValue(() -> player[0] != null && player[0].isPlaying() ? true : null);

        pressInNotification(R.id.btn_play_pause);
        // The notification press records a new service intent, which is handed to the running
        // service with start id 2.
        service.withIntent(shadowOf(application).getNextStartedService()).startCommand(0, 2);
        assertFalse(player[0].isPlaying());

        // No intent is passed on after the stop press; the service is expected to stop itself from
        // the press alone.
        pressInNotification(R.id.btn_stop);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void audioThatFailedToLoadLoadsAgainOnPlay() {
        logIn("anna");
        final PostInfo post = addPost("listen");
        final PostAudioEntity audio = new PostAudioEntity();
        audio.setUrl("http://audio.example/a.mp3");
        post.setPostAudios(new ArrayList<>(Collections.singletonList(audio)));
        // Preparing this URL throws an IOException, so the first load fails and a toast shows the
        // audio error.
        ShadowMediaPlayer.addException(DataSource.toDataSource(audio.getUrl()), new IOException("offline"));
        final Application application = RuntimeEnvironment.getApplication();

        final PostDetailsActivity details = details(post);
        ((ViewGroup) details.findViewById(R.id.ll_post_details_post_audios)).getChildAt(0).findViewById(R.id.v_audio_thumbnail).performClick();
        final ServiceController<AudioPlayerService> service = Robolectric.buildService(AudioPlayerService.class,
                shadowOf(application).getNextStartedService()).create().startCommand(0, 1);
        awaitValue(() -> application.getString(R.string.groupin_audio_error).equals(ShadowToast.getTextOfLatestToast()) ? true : null);

        // The network is back.
        ShadowMediaPlayer.resetStaticState();
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        final MediaPlayer[] player = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = mediaPlayer);
        pressInNotification(R.id.btn_play_pause);
        service.withIntent(shadowOf(application).getNextStartedService()).startCommand(0, 2);
        // The play press after a failed load must load the audio again and start playing.
        awaitValue(() -> player[0] != null && player[0].isPlaying() ? true : null);
    }

    @Test
    public void pdfIsDownloadedAndTheReceiverThenOpensIt() {
        logIn("anna");
        // The post carries one PDF with the title "Rules" and no images, audio or mail.
        facade(PostFacade.class).addPost("rules", null, null,
                Collections.singletonList(new PdfInputDTO("aws://" + BUCKET + "/pdf/2016/3/1/rules.pdf", "Rules")), null, false, null);
        final PostInfo post = await(PostAddEvent.class).postInfo;
        final PostDetailsActivity details = details(post);
        final TextView button = (TextView) ((ViewGroup) details.findViewById(R.id.ll_post_details_post_pdfs)).getChildAt(0).findViewById(R.id.btn_pdf);
        assertEquals("Rules", button.getText().toString());
        button.performClick();
        assertEquals(details.getString(R.string.groupin_file_downloading), ShadowToast.getTextOfLatestToast());

        final Application application = RuntimeEnvironment.getApplication();
        final DownloadManager downloads = (DownloadManager) application.getSystemService(Context.DOWNLOAD_SERVICE);
        // This device's DownloadManager numbers its downloads from 0.
        final DownloadManager.Request request = awaitValue(() -> shadowOf(downloads).getRequest(0));
        assertTrue(shadowOf(request).getUri().getPath().endsWith("/pdf/2016/3/1/rules.pdf"));
        // The file name joins the title and the PDF's id, for example "Rules-5.pdf" for id 5.
        final String file = "Rules-" + post.getPostPdfs().get(0).getId() + ".pdf";
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/Download/" + file));

        // The download is marked successful before the completion broadcast, which carries the
        // request's id 0.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        application.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        final Intent open = awaitValue(() -> shadowOf(application).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        // The viewer intent opens the very file the download was saved to.
        assertEquals(shadowOf(request).getDestination(), open.getData());

        // On a device without a PDF viewer the download stays where it is, without a crash.
        shadowOf(application).checkActivities(true);
        application.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        // Idling the main looper delivers the broadcast before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(application).getNextStartedActivity());
    }


    /**
     * The details screen reads its post from this extra key; the premium tests check the same key
     * on their started intent.
     */
    private PostDetailsActivity details(PostInfo post) {
        return start(PostDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(), PostDetailsActivity.class)
                .putExtra("intent_param_post_info", post));
    }

    private static PostInfo post(ListView list, int position) {
        return (PostInfo) list.getAdapter().getItem(position);
    }

    /** The texts of the comments the details list holds, without its header and footer. */
    private static List<String> comments(ListView list) {
        // The comments list has header or footer views, so its adapter is a wrapper; unwrapping
        // keeps indexes aligned with comments only.
        final ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        final List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            texts.add(((CommentInfo) adapter.getItem(i)).getCommentContent());
        }
        return texts;
    }


    /**
     * Polls until the toolbar's menu has been inflated, since an empty menu means the options
     * aren't created yet.
     */
    private static Menu toolbarMenu(Activity activity) {
        return awaitValue(() -> {
            final Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
            return menu.size() > 0 ? menu : null;
        });
    }

    /** Taps the toolbar's action. */
    private static void menu(Activity activity, int itemId) {
        // Runs the item's action as if tapped, with no flags.
        toolbarMenu(activity).performIdentifierAction(itemId, 0);
    }

    /**
     * Polls for a framework, not support-library, dialog fragment by tag until its dialog exists.
     */
    private static android.app.Dialog dialogFragment(Activity activity, String tag) {
        return awaitValue(() -> {
            final android.app.DialogFragment fragment = (android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
            return fragment != null ? fragment.getDialog() : null;
        });
    }

    /** Presses a button of the audio player's notification. */
    private static void pressInNotification(int buttonId) {
        // The notification is looked up by tag and id; both must match how AudioPlayerService
        // posts it.
        final Application application = RuntimeEnvironment.getApplication();
        final Notification notification = shadowOf((NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification("AudioManager", AudioPlayerService.NOTIFICATION_ID);
        // The notification's remote views are inflated into a fresh view and the button clicked,
        // which is why callers read the next started service afterwards; idling then runs what the
        // press posted.
        notification.contentView.apply(application, null).findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The image that Picasso put into the view, once it is there. */
    private static Bitmap shown(Callable<ImageView> view) {
        return awaitValue(() -> {
            final ImageView image = view.call();
            // Picasso hands loaded images over in batches, after a delay on the device's clock.
            SystemClock.sleep(100);
            // Returns null until the view exists and holds a bitmap drawable, which keeps
            // awaitValue polling.
            return image != null && image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image.getDrawable()).getBitmap() : null;
        });
    }

    private static String text(Activity activity, int textViewId) {
        return ((TextView) activity.findViewById(textViewId)).getText().toString();
    }

    /** A black PNG image this many pixels wide and 5 high. */
    private static byte[] png(int width) throws IOException {
        // A new BufferedImage starts with all pixels zero, hence black; only the width matters to
        // the tests, for example 400 for an upload against a 320 thumbnail.
        final ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, 5, BufferedImage.TYPE_INT_RGB), "png", png);
        return png.toByteArray();
    }

    /** Takes the recommendation's result as it reaches the screen. */
    public static class Recorder {
        /**
         * Volatile because the bus may deliver on another thread than the polling test.
         */
        volatile RecommendPostEvent event;

        public void onEvent(RecommendPostEvent event) {
            this.event = event;
        }
    }
}
