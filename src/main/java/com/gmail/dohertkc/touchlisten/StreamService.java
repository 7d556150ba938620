package com.gmail.dohertkc.touchlisten;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

public class StreamService extends Service
{
    private MediaPlayer mediaPlayer = null;
    private NotificationManager mNM;
    private AudioManager audio;
    // Unique Identification Number for the Notification.
    // We use it on Notification start, and to cancel it.
    private int NOTIFICATION = R.string.local_service_started;
    // This is the object that receives interactions from clients.
    private final IBinder mBinder = new LocalBinder();
    @Override
    public void onCreate() {
        // The notification shown here uses the same NOTIFICATION id that onDestroy cancels.
        mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        audio = (AudioManager)getSystemService(AUDIO_SERVICE);
        // Display a notification about us starting.  We put an icon in the status bar.
        showNotification();
    }

    /**
     * Restarts playback from scratch for the current stream id. Any existing player is stopped and
     * released first. Playback begins only after preparation finishes, in prepared_listener. Any
     * exception during setup is reported as an "error" local broadcast.
     */
    public void play() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = new MediaPlayer();
            } else {
                mediaPlayer = new MediaPlayer();
            }

            mediaPlayer.setOnErrorListener(error_listener);
            mediaPlayer.setOnPreparedListener(prepared_listener);
            mediaPlayer.setOnCompletionListener(completion_listener);

            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            // listening to online streaming radio
            mediaPlayer.setDataSource( TouchListenSettings.getInstance().getStreamUrl( TouchListenSettings.getInstance().getStreamID() ) );

            // This returns immediately, so opening the network stream does not block the caller.
            // mp.start() runs later in onPrepared.
            mediaPlayer.prepareAsync();

        } catch (Exception e) {
            sendCastMessage("error");
        }
    }

    /**
     * No player (none created yet, or released after an error or the stream's end) and
     * IllegalStateException (errored player) are mapped to false.
     */
    public Boolean getPlayState() {
        Boolean result_boolean = false;

        try {
            result_boolean = mediaPlayer != null && mediaPlayer.isPlaying();
        }
        catch(IllegalStateException ise) {
            result_boolean = false;
        }
        return result_boolean;
    }

    /**
     * Valid only while the player is prepared or started; other states make MediaPlayer throw
     * IllegalStateException.
     */
    public void pauseStream() {
        mediaPlayer.pause();
    }
    public void resumeStream() {
        mediaPlayer.start();
    }

    public void lowerVolume() {
        audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
    }
    public void raiseVolume() {
        audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start command restarts the stream, even if one is already playing.
        play();

        // We want this service to continue running until it is explicitly
        // stopped, so return sticky.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancel the persistent notification.
        mNM.cancel(NOTIFICATION);
        stop();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }


    // Gives bound clients direct access to this service.
    public class LocalBinder extends Binder {
        /**
         * Package-private, so only classes in this package can reach the service through the
         * binder.
         */
        StreamService getService() {
            return StreamService.this;
        }
    }

    /**
     * Stopping an unprepared player throws IllegalStateException. The catch reports it so that
     * release() still runs. The released player is dropped, so a later play() makes a new one and
     * a later stop() finds none. stopSelf ends the service whether or not a player existed.
     */
    public void stop() {
        if ( mediaPlayer != null)
        {
            try
            {
                mediaPlayer.stop();
            } catch (IllegalStateException ise)
            {
                sendCastMessage("error");
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
       stopSelf();
    }

    /**
     * Show a notification while this service is running.
     */
    private void showNotification() {
        // The same text is used for the ticker and the expanded notification
        CharSequence text = getText(R.string.local_service_started);

        // The PendingIntent to launch our activity if the user selects this notification
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, MainActivity.class), 0);

        // Set the icon, scrolling text and timestamp, and the info for the views that show in the notification panel.
        Notification notification = new Notification.Builder(this).setSmallIcon(R.drawable.touchlisten_icon)
                .setTicker(text).setWhen(System.currentTimeMillis()).setContentTitle(getText(R.string.local_service_label))
                .setContentText(text).setContentIntent(contentIntent).build();

        // Send the notification.
        // We use a string id because it is a unique number.  We use it later to cancel.
        mNM.notify(NOTIFICATION, notification);
    }

    public MediaPlayer.OnPreparedListener prepared_listener = new MediaPlayer.OnPreparedListener(){
        @Override
        public void onPrepared(MediaPlayer mp) {
            // Broadcast before start so receivers learn readiness as playback begins.
            sendCastMessage("stream_ready");
            mp.start();
        }
    };

    /**
     * msg becomes the Intent action, so receivers must register an IntentFilter with exactly this
     * string. The broadcast stays within this app.
     */
    private void sendCastMessage(String msg)
    {
        Intent intent = new Intent(msg);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Ending the stream stops and releases the player and ends the service.
     */
    public MediaPlayer.OnCompletionListener completion_listener = new MediaPlayer.OnCompletionListener(){
        @Override
        public void onCompletion(MediaPlayer mp) {
            stop();
        }
    };

    /**
     * Every error code, known or not, broadcasts "error" and releases the player. stop() is not
     * allowed in the Error state, reset() is; the released player is dropped so play() makes a
     * new one.
     */
    public MediaPlayer.OnErrorListener error_listener = new MediaPlayer.OnErrorListener(){
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {

            StringBuilder sb = new StringBuilder();
            sb.append("Media Player Error: ");

            switch (what) {
                case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                    sb.append("Not Valid for Progressive Playback");
                    sendCastMessage("error");
                    break;
                case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                    sb.append("Server Died");
                    sendCastMessage("error");
                    break;
                case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                    sb.append("Unknown");
                    sendCastMessage("error");
                    break;
                default:
                    sendCastMessage("error");
                    sb.append(" Non standard (");
            }

            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            return true;
        }
    };

}
