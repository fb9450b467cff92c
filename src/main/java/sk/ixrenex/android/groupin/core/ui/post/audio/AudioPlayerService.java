package sk.ixrenex.android.groupin.core.ui.post.audio;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import java.io.IOException;

import javax.inject.Inject;

import roboguice.service.RoboService;
import roboguice.util.Ln;

import sk.ixrenex.android.groupin.R;
import sk.ixrenex.android.groupin.core.network.aws.S3ObjectUrlGenerator;
import sk.ixrenex.android.groupin.integration.model.PostAudioEntity;
import sk.ixrenex.android.groupin.integration.model.PostInfo;

/**
 * Service for playing audio files from S3 - supports play/pause and stop. When started or when play/pause button
 * is touched, the service creates a notification bar item with play/pause and stop controls.
 * <p>
 * When the Intent is given to resume play (it's a play command after a pause is pressed), the audio
 * continues from where you paused it.
 * <p>
 * Another Intent can be given at any time - if a different post or a different audio of the same post
 * was chosen from the {@link sk.ixrenex.android.groupin.core.ui.post.PostDetailsActivity}. In that case
 * any resources are released, every playback is stopped and the audio is played from the start.
 */
public class AudioPlayerService extends RoboService implements MediaPlayer.OnCompletionListener {

    public static final String INTENT_BASE_NAME = "sk.ixrenex.android.groupin.audio";

    public static final String INTENT_ACTION_PLAY_PAUSE = INTENT_BASE_NAME + ".ACTION_PLAY_PAUSE";
    public static final String INTENT_ACTION_STOP       = INTENT_BASE_NAME + ".ACTION_STOP";

    public static final String INTENT_PARAM_POST_INFO    = INTENT_BASE_NAME + ".POST";
    public static final String INTENT_PARAM_AUDIO_NUMBER = INTENT_BASE_NAME + ".AUDIO_NR";

    private static final String NOTIFICATION_TAG = "AudioManager";
    public  static final int NOTIFICATION_ID     = 9876;

    public static final int REQUEST_CODE_PLAY_PAUSE = 11001;
    public static final int REQUEST_CODE_STOP       = 11002;

    @Inject
    private NotificationManager notificationManager;
    @Inject
    private S3ObjectUrlGenerator urlGenerator;
    @Inject
    private EventBus eventBus;

    private MediaPlayer mediaPlayer;
    /**
     * Starts as true so that the first start command begins playback, not a pause.
     */
    private boolean paused = true;

    private PostInfo post;
    private int audioNumber;

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Only used as a started service; binding is not supported.
        return null;
    }

    public AudioPlayerService() {
    }

    /**
     * Delivered on the main thread, which is where the service lifecycle calls such as stopSelf()
     * run.
     */
    public void onEventMainThread(AudioStopRequestEvent event) {
        Ln.d("Received AudioStopRequestEvent");
        stop();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        eventBus.register(this);
        Ln.d("AudioPlayerService onCreate()");
    }

    @Override
    public void onDestroy() {
        Ln.d("AudioPlayerService onDestroy()");
        eventBus.unregister(this);
        // Removes the ongoing notification. setOngoing(true) stops the user from swiping it away.
        notificationManager.cancel(NOTIFICATION_TAG, NOTIFICATION_ID);
        release();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Ln.d("onStartCommand(), currently paused = " + paused);
        super.onStartCommand(intent, flags, startId);

        // A START_STICKY service restarted by the system gets a null intent. It keeps its current
        // state and waits for the next command.
        if (intent == null) return START_STICKY;

        PostInfo post = intent.getParcelableExtra(INTENT_PARAM_POST_INFO);
        int audioNumber = intent.getIntExtra(INTENT_PARAM_AUDIO_NUMBER, 0);

        // if any important fields (current audio number or the post itself) have changed, release the current resources and stop the playback
        if (!post.equals(this.post) || audioNumber != this.audioNumber) {
            Ln.d("Post with audios to play changed - going to release current resources (if any) and stop playback");
            release();
            this.post = post;
            this.audioNumber = audioNumber;
        }

        Ln.d("Audio nr.: %d, post: %s", audioNumber, post);

        playPause();

        return START_STICKY;
    }

    private void setUpNotification() {
        RemoteViews audioNotificationLayout = new RemoteViews(getPackageName(), R.layout.layout_audio_player_notification);
        audioNotificationLayout.setTextViewText(R.id.tv_audio_notification_text,
                getResources().getString(R.string.groupin_audio_notification_title) + ' '
                        + (post.getPostTitle() == null ? post.getPostContent() : post.getPostTitle())
        );
        if (paused) {
            audioNotificationLayout.setImageViewResource(R.id.btn_play_pause, R.drawable.ic_media_play);
        } else {
            audioNotificationLayout.setImageViewResource(R.id.btn_play_pause, R.drawable.ic_media_pause);
        }
        Intent playPausePendingIntent = new Intent(INTENT_ACTION_PLAY_PAUSE);
        playPausePendingIntent.putExtra(INTENT_PARAM_POST_INFO, post);
        playPausePendingIntent.putExtra(INTENT_PARAM_AUDIO_NUMBER, audioNumber);
        // FLAG_CANCEL_CURRENT replaces the earlier PendingIntent, so the button always carries the
        // current post and audio number. Separate request codes keep play/pause and stop from
        // replacing each other.
        audioNotificationLayout.setOnClickPendingIntent(R.id.btn_play_pause, PendingIntent.getBroadcast(this, REQUEST_CODE_PLAY_PAUSE, playPausePendingIntent, PendingIntent.FLAG_CANCEL_CURRENT));

        Intent stopPendingIntent = new Intent(INTENT_ACTION_STOP);
        audioNotificationLayout.setOnClickPendingIntent(R.id.btn_stop, PendingIntent.getBroadcast(this, REQUEST_CODE_STOP, stopPendingIntent, PendingIntent.FLAG_CANCEL_CURRENT));

        Notification playPauseNotification = new NotificationCompat.Builder(this)
                .setContent(audioNotificationLayout)
                .setSmallIcon(R.drawable.ic_audio_play)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setOngoing(true)
                .build();

        notificationManager.notify(NOTIFICATION_TAG, NOTIFICATION_ID, playPauseNotification);
    }

    private void playPause() {
        if (paused) {
            Ln.d("playPause() paused == true, going to call play()");
            play();
        } else {
            Ln.d("playPause() paused == false, going to call pause()");
            pause();
        }
    }

    private void release() {
        Ln.d("release()");

        // Set even when there is no player, so the next playPause() starts playback from the
        // beginning.
        paused = true;

        if (mediaPlayer == null) return;
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }

        mediaPlayer.release();
        mediaPlayer = null;
    }

    public void stop() {
        Ln.d("stop()");
        release();
        Ln.d("Stopping the service");
        stopSelf();
    }

    public void play() {
        // Runs off the main thread because prepare() blocks while the remote audio is being
        // fetched.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The audio number must be a valid index: with 2 audios, only 0 and 1 play.
                if (post == null || post.getPostAudios() == null || audioNumber < 0 || audioNumber >= post.getPostAudios().size()) {
                    Ln.d("Nothing to play. Exiting");
                    return;
                }

                // A player that exists while paused was paused by pause(), so playback resumes
                // where it stopped.
                if (mediaPlayer != null && paused) {
                    Ln.d("mediaPlayer != null && paused == true. Going to resume playback");
                    mediaPlayer.start();
                    paused = false;
                    setUpNotification();
                    return;
                }

                if (mediaPlayer != null) {
                    Ln.d("mediaPlayer != null && paused == false. Going to release resources");
                    release();
                }

                // Marked as playing and the notification updated before prepare(). This way the
                // notification shows the pause button while the audio buffers.
                paused = false;
                setUpNotification();

                PostAudioEntity postAudioEntity = post.getPostAudios().get(audioNumber);
                String postAudioUrl = urlGenerator.generateUrl(postAudioEntity.getUrl());
                MediaPlayer player = null;
                try {
                    Ln.d("Going to play the audio");
                    // The player is also kept in a local variable: a stop or another audio may
                    // release the field's player and null or replace it while this one buffers.
                    player = new MediaPlayer();
                    mediaPlayer = player;
                    player.setDataSource(AudioPlayerService.this, Uri.parse(postAudioUrl));
                    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    player.prepare();
                    player.start();
                    // When the audio finishes, onCompletion stops the service, and onDestroy then
                    // releases the player and removes the notification.
                    player.setOnCompletionListener(AudioPlayerService.this);
                } catch (IOException e) {
                    Ln.e(e, "Error trying to play audio");
                    // An unprepared player cannot be paused or resumed, so the next play/pause
                    // loads the audio again.
                    if (mediaPlayer == player) {
                        release();
                    }
                    // toasts can only be shown from a thread with a looper
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(AudioPlayerService.this, R.string.groupin_audio_error, Toast.LENGTH_LONG).show();
                        }
                    });
                } catch (IllegalStateException e) {
                    Ln.e(e, "Error trying to play audio");
                }
            }
        }).start();
    }

    public void pause() {
        Ln.d("pause()");
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            paused = true;
            setUpNotification();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        Ln.d("Stopping the service");
        stopSelf();
    }
}
