package sk.ixrenex.android.groupin.core.ui.post.audio;

/**
 * Asks {@link AudioPlayerService} to stop playing; posted by {@link AudioPlayerControlsBroadcastReceiver}.
 */
public class AudioStopRequestEvent {
}
