/*
 * Receives the broadcasts sent by the audio notification's buttons and relays them to
 * AudioPlayerService. Play/pause starts the service again with the same post and audio number, so
 * its onStartCommand toggles playback, while stop posts an AudioStopRequestEvent that the service
 * handles by releasing the player and stopping itself.
 */
package sk.ixrenex.android.groupin.core.ui.post.audio;

import android.content.Context;
import android.content.Intent;

import de.greenrobot.event.EventBus;

import javax.inject.Inject;

import roboguice.receiver.RoboBroadcastReceiver;
import roboguice.util.Ln;

import sk.ixrenex.android.groupin.integration.model.PostInfo;

/**
 * Handles intents sent from the {@link AudioPlayerService} - play/pause and stop (from the notification bar) and
 * delegates further handling to the service.
 */
public class AudioPlayerControlsBroadcastReceiver extends RoboBroadcastReceiver {

    @Inject
    private EventBus eventBus;

    public AudioPlayerControlsBroadcastReceiver() {
    }

    @Override
    protected void handleReceive(Context context, Intent intent) {
        super.handleReceive(context, intent);
        Ln.d("Received Intent " + intent + " with action " + intent.getAction());
        if (intent.getAction().equals(AudioPlayerService.INTENT_ACTION_PLAY_PAUSE)) {
            Intent serviceIntent = new Intent(context, AudioPlayerService.class);
            PostInfo post = intent.getParcelableExtra(AudioPlayerService.INTENT_PARAM_POST_INFO);
            // 0, the first audio, is used when the extra is missing, the same default the service
            // applies.
            int audioNumber = intent.getIntExtra(AudioPlayerService.INTENT_PARAM_AUDIO_NUMBER, 0);
            Ln.d("Received intent audioNumber = %d and post = %s", audioNumber, post);
            serviceIntent.putExtra(AudioPlayerService.INTENT_PARAM_POST_INFO, post);
            serviceIntent.putExtra(AudioPlayerService.INTENT_PARAM_AUDIO_NUMBER, audioNumber);
            context.startService(serviceIntent);
        } else if (intent.getAction().equals(AudioPlayerService.INTENT_ACTION_STOP)) {
            // The event reaches the service only while it is registered, between its onCreate and
            // onDestroy; if the service is not running, nothing receives it.
            eventBus.post(new AudioStopRequestEvent());
        }
    }
}
