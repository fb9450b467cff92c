package sk.ixrenex.android.groupin.core.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferService;
import com.github.lzyzsd.circleprogress.ArcProgress;
import com.google.inject.Injector;
import com.google.inject.Key;

import java.io.File;
import java.nio.file.Files;

import nautilus.framework.mobile.android.core.cache.Cache;
import nautilus.framework.mobile.android.core.cache.persistent.Persistent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import roboguice.RoboGuice;

import sk.ixrenex.android.groupin.R;
import sk.ixrenex.android.groupin.core.cache.CacheId;
import sk.ixrenex.android.groupin.core.network.aws.AwsUtil;
import sk.ixrenex.android.groupin.stub.s3.S3Server;

/**
 * An image handed to AwsUtil goes through TransferUtility's service to the S3 stand-in, and the
 * progress screen returns its aws:// URL.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadProgressBarActivityTest {

    private S3Server s3;

    @After
    public void stopServer() {
        // The field stays null when a test never started the server.
        if (s3 != null) s3.stop();
    }

    @Test
    public void uploadedImageLandsInTheStoreAndItsAwsUrlIsReturned() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        s3 = S3Server.start(application.getString(R.string.s3_endpoint));
        Injector injector = RoboGuice.getInjector(application);
        // The URL checked below must have this bucket as its host.
        injector.getInstance(Key.get(Cache.class, Persistent.class)).put(CacheId.AWS_BUCKET, "network221-media");

        // Arbitrary bytes, compared byte for byte with the stored object, so any change in
        // transfer shows up.
        byte[] image = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3, 4};
        File picked = new File(application.getFilesDir(), "picked.png");
        Files.write(picked.toPath(), image);
        // The upload starts before the progress screen is built and set up.
        injector.getInstance(AwsUtil.class).uploadFile(AwsUtil.Type.IMAGE, Uri.fromFile(picked));
        ActivityController<UploadProgressBarActivity> controller = Robolectric.buildActivity(UploadProgressBarActivity.class).setup();

        // Robolectric records a service start but does not run it, so the test creates the service
        // with the recorded intent.
        Intent started = shadowOf(application).getNextStartedService();
        ServiceController<TransferService> service = Robolectric.buildService(TransferService.class, started).create().startCommand(0, 1);
        Activity activity = controller.get();
        // At most 500 rounds of 20 ms, about ten seconds. Each idle lets main-thread callbacks
        // reach the screen.
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The service is stopped before the asserts, so they run on a settled state.
        service.destroy();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Uri url = Uri.parse(shadowOf(activity).getResultIntent().getStringExtra(UploadProgressBarActivity.BUNDLE_AVATAR_URL));
        assertEquals("aws", url.getScheme());
        assertEquals("network221-media", url.getHost());
        // The key has the form image/year/month/day/name.png. For example, image/2016/3/1/a1.png
        // matches.
        assertTrue(url.getPath(), url.getPath().matches("/image/\\d+/\\d+/\\d+/\\w+\\.png"));
        // substring(1) drops the path's leading slash to get the object key.
        assertArrayEquals(image, s3.getObject(url.getHost(), url.getPath().substring(1)));
        // The screen's arc reaches 100 once the transfer is complete.
        assertEquals(100, ((ArcProgress) activity.findViewById(R.id.ap_event_file_upload)).getProgress());
    }

    @Test
    public void anImagePickedWhileTheFirstUploadsIsStoredWithItsOwnContent() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        s3 = S3Server.start(application.getString(R.string.s3_endpoint));
        Injector injector = RoboGuice.getInjector(application);
        injector.getInstance(Key.get(Cache.class, Persistent.class)).put(CacheId.AWS_BUCKET, "network221-media");
        AwsUtil awsUtil = injector.getInstance(AwsUtil.class);

        // The two files differ only in their last byte, so a mixed-up upload would show.
        byte[] first = {(byte) 0x89, 'P', 'N', 'G', 1};
        byte[] second = {(byte) 0x89, 'P', 'N', 'G', 2};
        File firstPicked = new File(application.getFilesDir(), "first.png");
        File secondPicked = new File(application.getFilesDir(), "second.png");
        Files.write(firstPicked.toPath(), first);
        Files.write(secondPicked.toPath(), second);
        awsUtil.uploadFile(AwsUtil.Type.IMAGE, Uri.fromFile(firstPicked));
        // The URL is read right after each upload call, so each URL belongs to its own file.
        Uri firstUrl = Uri.parse(awsUtil.getAwsFullPath());
        awsUtil.uploadFile(AwsUtil.Type.IMAGE, Uri.fromFile(secondPicked));
        Uri secondUrl = Uri.parse(awsUtil.getAwsFullPath());

        // The first recorded start creates the service and runs start id 1.
        ServiceController<TransferService> service = Robolectric.buildService(TransferService.class, shadowOf(application).getNextStartedService()).create().startCommand(0, 1);
        // The second recorded start goes to the same service as start id 2, as the system would
        // deliver it.
        service.withIntent(shadowOf(application).getNextStartedService()).startCommand(0, 2);
        // The loop waits until both objects exist, up to about ten seconds.
        for (int i = 0; i < 500 && (stored(firstUrl) == null || stored(secondUrl) == null); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        service.destroy();

        assertArrayEquals(first, stored(firstUrl));
        // Each URL must hold its own bytes; the second upload must not overwrite the first.
        assertArrayEquals(second, stored(secondUrl));
    }

    @Test
    public void anImageThatCannotBeReadStartsNoUpload() {
        Application application = RuntimeEnvironment.getApplication();
        // This file is never written, so it does not exist.
        File gone = new File(application.getFilesDir(), "gone.png");

        RoboGuice.getInjector(application).getInstance(AwsUtil.class).uploadFile(AwsUtil.Type.IMAGE, Uri.fromFile(gone));

        // No recorded service start means no transfer was queued.
        assertNull(shadowOf(application).getNextStartedService());
    }

    /**
     * Returns the object stored under the URL's host and key; the wait loop above treats null as
     * not yet stored.
     */
    private byte[] stored(Uri awsUrl) {
        return s3.getObject(awsUrl.getHost(), awsUrl.getPath().substring(1));
    }
}
