package sk.ixrenex.android.groupin.core.network.aws;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;

import com.squareup.picasso.Picasso;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;

import sk.ixrenex.android.groupin.R;
import sk.ixrenex.android.groupin.stub.s3.S3Server;

/**
 * The injected Picasso loads an aws:// image from the S3 stand-in through a presigned URL.
 */
@RunWith(RobolectricTestRunner.class)
public class AwsRequestHandlerTest {

    private S3Server s3;

    @After
    public void stopServer() {
        // The field stays null if the test failed before the server started.
        if (s3 != null) s3.stop();
    }

    @Test
    public void injectedPicassoLoadsAwsImage() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        s3 = S3Server.start(application.getString(R.string.s3_endpoint));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank image is enough, because only its size is checked.
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", png);
        s3.putObject("network221-media", "image/2016/3/1/a1.png", png.toByteArray(), "image/png");
        final Picasso picasso = RoboGuice.getInjector(application).getInstance(Picasso.class);

        ExecutorService background = Executors.newSingleThreadExecutor();
        Bitmap bitmap = background.submit(new Callable<Bitmap>() {
            @Override
            public Bitmap call() throws Exception {
                // The host is the bucket and the path is the object key, matching the putObject
                // call above.
                return picasso.load("aws://network221-media/image/2016/3/1/a1.png").get();
            }
        }).get(20, TimeUnit.SECONDS);
        background.shutdown();

        assertEquals(7, bitmap.getWidth());
        assertEquals(5, bitmap.getHeight());
    }
}
