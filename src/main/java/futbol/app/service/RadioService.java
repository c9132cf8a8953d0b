/*
 * Plays a radio stream as a started service driven by intents that carry an action code and an
 * optional URL, and reports its state back through an ordered broadcast. onStartCommand handles
 * each action: play either resumes a paused player or throws away the old player and prepares a
 * new one asynchronously, while pause and stop act on the current player. onPrepared and onError
 * finish the asynchronous preparation, either taking wifi and wake locks or resetting the player,
 * and then broadcast the resulting state. The fields state and isPreparing are shared by these
 * callbacks and are what each broadcast carries. onDestroy clears the stored current radio,
 * releases the player and the wifi lock, and leaves the foreground.
 */
package futbol.app.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.WifiLock;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import futbol.app.MainDrawer;
import futbol.app.R;
import futbol.app.constante.Constantes;
import futbol.app.util.UtilPreferencias;

/**
 * Servicio encargado de reproducir una radio.
 * IMPLEMENTA LA INTERFAZ QUE PERMITE COMUNICAR EL FRAGMENT Y LAS NOTIFICACIONES.
 */
public class RadioService extends Service implements
        OnPreparedListener, OnErrorListener {

    // CONSTANTES
    public static final int ACTION_PLAY = 0;
    public static final int ACTION_PAUSE = 1;
    public static final int ACTION_STOP = 2;
    public static final int ACTION_STATE_REQUEST = 3;

    // DATOS ENTRADA
    private String url;
    /**
     * Last action code received; an intent without the "key_action" extra counts as ACTION_PLAY
     * (0).
     */
    private int actionUser;

    // MEDIACONTROLLER
    private MediaPlayer mediaPlayer;
    private WifiLock wifiLock;

    // OTROS
    private Notification notification;
    /**
     * True only from prepareAsync until onPrepared or onError; enviar sends it as
     * "key_show_dialog".
     */
    private Boolean isPreparing;
    /**
     * Holds one of the Constantes RADIO_* values and is null until the first play, so a state
     * request sent before any play broadcasts a null state.
     */
    private Integer state;

    /**
     * An initial player exists so that the first PLAY and the state-request null check find a
     * non-null player; PLAY on the prepare path replaces it anyway.
     */
    public RadioService() {
        isPreparing = false;
        this.mediaPlayer = new MediaPlayer();
    }

    // INTERFAZ 3 RECOGIENDO LAS INTENCIONES ENVIADAS DESDE EL FRAGMENT A TRAVES DE LAS ACTIONS
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // CACHEANDO EL ACTION
        actionUser = intent.getIntExtra("key_action", ACTION_PLAY);

        // CACHEANDO LA URL
        if (intent.getStringExtra("key_url_radio") != null) {
            // The URL from an earlier intent is kept when the new intent has none, so a later PLAY
            // after STOP streams the last URL again.
            url = intent.getStringExtra("key_url_radio");
        }
        // CREANDO EL MEDIA_PLAYER
        // PLAY
        if (actionUser == ACTION_PLAY) {
            // Playback resumes only when the previous state is RADIO_PAUSE: the same prepared
            // player restarts, with no new preparation and no new notification.
            if (state != null && state.equals(Constantes.RADIO_PAUSE)) {
                mediaPlayer.start();
                isPreparing = false;
                state = Constantes.RADIO_ISPLAYING;
                enviar(isPreparing, state);
            } else {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                // Any other previous state (default, playing, preparing) restarts the stream from
                // scratch; stopMediaPlayer releases the old player and sets it to null, so a new
                // player must be created right after.
                stopMediaPlayer();

                mediaPlayer = new MediaPlayer();
                if (!mediaPlayer.isPlaying()) {
                    try {
                        // LANZANDO EL PLAY
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mediaPlayer.setDataSource(url);
                        mediaPlayer.setOnErrorListener(this);
                        mediaPlayer.setOnPreparedListener(this);

                        // prepareAsync returns at once; playback starts in onPrepared and failures
                        // arrive in onError, which is why both listeners are set first.
                        mediaPlayer.prepareAsync();

                        isPreparing = true;
                        state = Constantes.RADIO_PREPARING;

                        // The foreground notification starts during preparation, before any audio
                        // plays.
                        loadNotificationV2();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // PAUSE
        else if (actionUser == ACTION_PAUSE) {
            // Pause acts only while audio is actually playing, so a pause during preparation is
            // ignored and nothing is broadcast.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                isPreparing = false;
                state = Constantes.RADIO_PAUSE;
                enviar(isPreparing, state);
            }
        }
        // STOP
        else if (actionUser == ACTION_STOP) {
            // The player is stopped but not released; with state at RADIO_DEFAULT, the next PLAY
            // takes the prepare path and releases it then.
            mediaPlayer.stop();
            if (wifiLock != null && wifiLock.isHeld()) {
                wifiLock.release();
            }
            isPreparing = false;
            state = Constantes.RADIO_DEFAULT;
            enviar(isPreparing, state);
        } else if (actionUser == ACTION_STATE_REQUEST) {
            // Replies with the current isPreparing and state without touching the player.
            if (mediaPlayer != null) {
                enviar(isPreparing, state);
            }
        }

        // START_NOT_STICKY means the system will not recreate the service after killing it.
        return Service.START_NOT_STICKY;
    }


    // METODOS INTEGRADOS DE MEDIA PLAYER
    @Override
    public IBinder onBind(Intent arg0) {
        // The service is only started, never bound.
        return null;
    }

    private void stopMediaPlayer() {
        if (mediaPlayer != null) {
            isPreparing = false;
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    // METODO CREADO PARA ENVIO A TRAVE DE INTENT AL REPRODUCTOR
    public void enviar(Boolean isShowDialog, Integer state) {
        Intent i = new Intent("android.intent.action.VIEW");

        i.putExtra("key_show_dialog", isShowDialog);
        i.putExtra("key_state_radio", state);
        if (url != null) {
            i.putExtra("key_url_radio", url);
        }

        sendOrderedBroadcast(i, null);
    }

    // METODOS INTEGRADOS DE LOS LISTENER DEL MEDIA_PLAYER
    // ON PREPARED
    @Override
    public void onPrepared(MediaPlayer mp) {

        isPreparing = false;

        // dont go to sleep while streaming
        if (wifiLock == null) {
            // The wifi lock is created once and reused; the isHeld check avoids acquiring a
            // reference-counted lock twice, which would then need two releases.
            wifiLock = ((WifiManager) getSystemService(Context.WIFI_SERVICE))
                    .createWifiLock(WifiManager.WIFI_MODE_FULL, "key_wifi_lock");
        }
        if (!wifiLock.isHeld()) {
            wifiLock.acquire();
        }

        // dont go to sleep while streaming
        mp.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);

        mp.start();

        state = Constantes.RADIO_ISPLAYING;
        // Sends false so that receivers hide the preparing dialog.
        enviar(false, state);
    }

    // ON DESTROY
    @Override
    public void onDestroy() {

        cleanRadioSetting();
        isPreparing = false;
        stopMediaPlayer();

        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }

        // Passing true also removes the notification started in loadNotificationV2.
        stopForeground(true);
    }
    // ON ERROR

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {

        // Every error resets state and broadcasts RADIO_DEFAULT, but only server-died and unknown
        // errors reset the player and show a toast; returning true marks the error as handled, so
        // no completion callback follows.
        isPreparing = false;
        state = Constantes.RADIO_DEFAULT;

        if (MediaPlayer.MEDIA_ERROR_SERVER_DIED == what) {
            mp.stop();
            mp.reset();

            Toast toast = Toast.makeText(getBaseContext(), "(1) ¡No es posible conectar con la radio!", Toast.LENGTH_SHORT);
            toast.show();

        } else if (MediaPlayer.MEDIA_ERROR_UNKNOWN == what) {
            mp.stop();
            mp.reset();

            Toast toast = Toast.makeText(getBaseContext(), "(2) ¡No es posible conectar con la radio!", Toast.LENGTH_SHORT);
            toast.show();
        }

        enviar(false, Constantes.RADIO_DEFAULT);
        return true;
    }

    // Se carga una notificación para avisar al usuario de que se está reproduciendo una radio.
    private void loadNotificationV2() {
        // Tapping the notification reopens MainDrawer with "key_radio_notification" set to true;
        // CLEAR_TOP plus SINGLE_TOP reuses an existing instance instead of stacking a new one.
        Intent intentAux = new Intent(getApplicationContext(),
                MainDrawer.class);
        intentAux.putExtra("key_radio_notification", true);
        intentAux.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0,
                intentAux, 1337);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

        notification = builder.setContentIntent(pi)
                .setSmallIcon(R.drawable.escudo).setTicker(getString(R.string.radios_ticker)).setAutoCancel(true)
                .setContentTitle(getString(R.string.radios_titule))
                .setContentText(getString(R.string.radios_text)).build();
        // The same notification id is used every time, so repeated plays replace the single
        // notification.
        startForeground(1337, notification);
    }

    //LIMPIA EL SET DE LA RADIO DE LA PREFERENCIAS
    public void cleanRadioSetting() {
        // Gson turns null into the string "null", which getRadioActualInPref reads back as null.
        UtilPreferencias.setRadioActualInPref(this, null);
    }

}
