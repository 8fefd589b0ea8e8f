/*
 * Mirrors playback state into a foreground notification for the player service, keeping the
 * service in the foreground while a track is loaded. Two notification builders are prepared once,
 * and both have a stop action and a tap target that opens the home screen. The playing builder
 * adds a pause action and the paused one adds a resume action, and both send the same toggle
 * intent back to the service.
 */
package com.evernote.audio;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;

import com.evernote.notifications.ENNotificationsBuilder;
import com.evernote.ui.HomeActivity;
import com.obnevio.voicenote.R;

class AudioNotifier implements AudioPlayerService.StateCallback {
    private final ENNotificationsBuilder pausedNotification;
    private final ENNotificationsBuilder playingNotification;
    private final Service service;

    public AudioNotifier(Service service) {
        this.service = service;
        // The notification buttons start the service with these actions, which onStartCommand
        // dispatches; separate request codes keep the two PendingIntents apart.
        PendingIntent stopIntent = servicePendingIntent("com.evernote.audio.STOP", R.id.notification_audio_stop);
        PendingIntent togglePlayIntent = servicePendingIntent("com.evernote.audio.TOGGLE_PLAY", R.id.notification_audio_toggle);
        PendingIntent pendingIntent = PendingIntent.getActivity(this.service, R.id.notification_audio_back_to_app, new Intent(this.service, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setAction("android.intent.action.MAIN").addCategory("android.intent.category.LAUNCHER"), PendingIntent.FLAG_UPDATE_CURRENT);
        this.playingNotification = buildNotification(stopIntent, pendingIntent);
        this.playingNotification.addAction(R.drawable.btn_media_pause_notif, this.service.getText(R.string.notification_audio_pause), togglePlayIntent);
        this.pausedNotification = buildNotification(stopIntent, pendingIntent);
        this.pausedNotification.addAction(R.drawable.btn_media_play_notif, this.service.getText(R.string.notification_audio_resume), togglePlayIntent);
    }

    private ENNotificationsBuilder buildNotification(PendingIntent stopPendingIntent, PendingIntent pendingIntent) {
        int color = this.service.getResources().getColor(R.color.v6_green);
        ENNotificationsBuilder builder = new ENNotificationsBuilder(this.service);
        builder.setChannelId("audioId");
        builder.setAutoCancel(false).setLocalOnly(true).setSmallIcon(R.drawable.ic_notification_normal).setColor(color).setShowWhen(false).setContentIntent(pendingIntent).addAction(R.drawable.btn_media_stop_notif, this.service.getText(R.string.notification_audio_stop), stopPendingIntent);
        return builder;
    }

    private PendingIntent servicePendingIntent(String action, int requestId) {
        return PendingIntent.getService(this.service, requestId, new Intent(this.service, AudioPlayerService.class).setAction(action), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public boolean onPlaybackState(AudioPlayerState state) {
        if (state.hasTrack) {
            this.service.startForeground(R.id.notification_audio, (state.playing ? this.playingNotification : this.pausedNotification).setContentTitle(state.title).setContentInfo(DurationFormat.of(state.duration).getTimeString(state.position)).setProgress(state.duration, state.position, false).build());
        } else {
            this.service.stopForeground(true);
        }
        return state.hasTrack;
    }
}
