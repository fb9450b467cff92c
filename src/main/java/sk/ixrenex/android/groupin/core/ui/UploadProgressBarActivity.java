/*
 * Shows the progress of an upload that the injected AwsUtil is already running, and returns the
 * outcome to the activity that started it. On creation it sets its layout over a blurred copy of
 * the previous screen and registers a listener. Progress moves the arc. Completion, failure and
 * cancellation each set RESULT_OK and finish.
 */
package sk.ixrenex.android.groupin.core.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import com.faradaj.blurbehind.BlurBehind;
import com.github.lzyzsd.circleprogress.ArcProgress;
import com.google.inject.Inject;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;
import roboguice.util.Ln;

import sk.ixrenex.android.groupin.R;
import sk.ixrenex.android.groupin.core.network.aws.AwsUtil;

public class UploadProgressBarActivity extends RoboActivity {
    public final static String BUNDLE_AVATAR_URL = "BUNDLE_AVATAR_URL";
    private static final int REFRESH_DELAY = 200;

    @Inject
    AwsUtil awsUtil;

    @InjectView(R.id.ap_event_file_upload)
    ArcProgress apUpload;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.activity_progress_bar);

        // Applies the background that an earlier BlurBehind execute call captured, darkened over
        // black with an alpha of 240 out of 255.
        BlurBehind.getInstance().withAlpha(240).withFilterColor(Color.parseColor("#000000")).setBackground(UploadProgressBarActivity.this);

        awsUtil.setUploadingListener(new AwsUtil.UploadingListener() {
            @Override
            public void onCompleted() {
                // Only completion returns an intent, and it carries the uploaded file's full path
                // under BUNDLE_AVATAR_URL.
                String avatarUrl = awsUtil.getAwsFullPath();
                Intent intent = new Intent();
                intent.putExtra(BUNDLE_AVATAR_URL, avatarUrl);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFailed() {
                // No intent is attached here, so the calling fragment's onActivityResult, which
                // needs a non-null intent, does nothing.
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onCancelled() {
                Ln.w("upload cancelled");
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onProgressChanged(int progressValue) {
                apUpload.setProgress(progressValue);
            }

            @Override
            public void onError(Exception e) {
                Ln.e(e);
            }
        });
    }
}
