/*
 * Runs music playback as an Android service around one shared MediaPlayer, with the play queue,
 * current index and play mode kept in static fields that other code reads and that broadcast
 * receivers change. onCreate builds the player and registers receivers for headset, phone-call,
 * media-button, queue-edit, play-request and notification-button broadcasts. onStartCommand binds
 * to MainActivity's views, picks the queue and song (a fresh library load or a saved session
 * string) and calls playSong. playSong resets the player and prepares it asynchronously, and
 * onPrepared starts playback. Completion, skip buttons and notification buttons all go through
 * skipTrack, which picks the next index and calls playSong again. A Handler-driven runnable copies
 * the player position into the bound views every 100 ms.
 */
package com.cyberix.musicplayer.activity;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.app.NotificationCompat;

import app.music.player.service.PlayMode;
import app.music.player.service.OpenMainActivityReceiver;
import app.music.player.service.MusicControlReceiver;
import app.music.core.model.Song;
import app.music.core.util.AppHelper;
import app.music.core.util.AppUtils;
import app.music.core.util.PrefUtils;

import com.cyberix.musicplayer.R;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Random;

public class MusicService extends Service implements MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener
,View.OnClickListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnInfoListener{

    // Music
    public static PlayMode playMode = PlayMode.NORMAL;
    /**
     * Static, so receivers here and any other class see one list; it is replaced whole when the
     * library is loaded, and the queue receivers edit it in place.
     */
    public static ArrayList<Song> songQueue;
    /**
     * Index of currentSong in songQueue, or -1 before any song is found. After queue edits the
     * code finds it again by matching Song.path rather than trusting the old number.
     */
    public static int currentIndex  = -1;
    /**
     * Song last passed to playSong. Its path is the key used to find it again in the queue and the
     * first field of the saved session.
     */
    public Song currentSong;
    /**
     * Created and wired to this service's listeners in onCreate and released in onDestroy. Every
     * song change resets and re-prepares this same instance.
     */
    public static MediaPlayer mediaPlayer;
    /**
     * Cleared by each onStartCommand and set at the end of every skipTrack call. While it is
     * false, an automatic advance from onCompletion keeps currentIndex, so the same song plays
     * again.
     */
    public static boolean hasStarted;

    /**
     * Written into the saved session. 0 is the value set whenever the whole library is loaded as
     * the queue.
     */
    public static int playlistType = 0;
    public static String playlistId = "default";

    // Layout
    public WeakReference<ImageView> playButton, nextButton, prevButton;
    /**
     * All of these point at views that MainActivity owns. They are held weakly so the service does
     * not keep a finished activity in memory. get() can return null, and every use sits inside a
     * try.
     */
    public WeakReference<TextView> currentTimeView, durationView;
    public WeakReference<AppCompatSeekBar> progressBar;
    /**
     * Assigned only in createNotification, so cancelling id 3000 before a notification was ever
     * built throws, and each caller catches that.
     */
    public NotificationManager notificationManager;
    public NotificationCompat.Builder notificationBuilder;
    /**
     * Kept between calls so updateNotificationPlayState can swap the play icon and repost without
     * rebuilding the title, artist and art.
     */
    public RemoteViews notificationView;

    //var
    public Handler handler = new Handler();
    /**
     * Both are in milliseconds. currentPosition is sampled by progressUpdater on each tick and
     * saved by onTaskRemoved. seekPosition is a pending offset that onPrepared applies once and
     * then sets back to 0.
     */
    public long currentPosition = 0, seekPosition = 0;
    /**
     * Per instance: true from onCreate on, and false after onTaskRemoved. onStartCommand reads it
     * to decide whether to clear the saved session after reading it.
     */
    public boolean isCreated = false;
    /**
     * Static flag, set true in onCreate and false in onDestroy.
     */
    public static boolean isRunning = false;

    // Receiver
    public BroadcastReceiver controlReceiver, openMainReceiver, queueReceiver, playFromNowReceiver,
            playSongReceiver,notificationReceiver;


    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can be started but not bound, so other code reaches it
        // only through the broadcasts registered in onCreate and onStartCommand.
        return null;
    }

    /**
     * Shows a toast for every broadcast it receives. For a media-button intent it only logs
     * key-down events and changes no playback state.
     */
    public BroadcastReceiver mediaButtonReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            Toast.makeText(context,"click",Toast.LENGTH_SHORT).show();

            if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
                KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                // A media-button intent that carries no KeyEvent extra is ignored.
                if (null == event) {
                    return;
                }
                if (event.getAction() == KeyEvent.ACTION_DOWN){
                    Log.d("myLog","click headset");
                }

            }
        }
    };

    /**
     * Starts as 0 (unplugged), as the receiver's plugged flag does, until a headset broadcast says
     * otherwise.
     */
    public int headsetState = 0; // 0: headset unplugged, 1: headset plugged

    /**
     * Keeps its own plugged flag so a repeated broadcast of the same state does not change
     * headsetState. It then acts on headsetState after every broadcast, whether or not the state
     * changed.
     */
    public BroadcastReceiver headsetReceiver = new BroadcastReceiver() {

        private boolean plugged = false;

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("xxxxxxxx", "ACTION_HEADSET_PLUG Intent received");
            // Only a broadcast with a "state" extra can change the flags. Without one, the switch
            // below still runs on the previous headsetState.
            if (intent.hasExtra("state")) {
                // Example: with plugged true, state 0 sets both flags to unplugged. With plugged
                // false, a state-0 broadcast changes nothing, but case 0 below still runs.
                if (plugged && intent.getIntExtra("state", 0) == 0) {
                    plugged = false;
                    headsetState = 0;
                    Log.d("xxxxxxxx", "ACTION_HEADSET_PLUG : r\u00fat tai nghe");
                }

                else if (!plugged && intent.getIntExtra("state", 0) == 1) {
                    plugged = true;
                    headsetState = 1;
                    Log.d("xxxxxxxx", "ACTION_HEADSET_PLUG : c\u1eafm tai nghe");
                }
            }

            // Both cases read a flag from the same private preferences file, and each flag
            // defaults to true. Unless it was turned off, unplugging pauses and plugging in
            // resumes. pause and play do nothing when the player is already in that state.
            switch (headsetState) {
                case 0:
                    SharedPreferences pauseHeadsetPref = context.getSharedPreferences("sdfgdsfsdf",Context.MODE_PRIVATE);
                    if (pauseHeadsetPref.getBoolean("bcvbgdgdfg",true))
                        pause();
                    break;
                case 1:
                    SharedPreferences playHeadsetPref = context.getSharedPreferences("sdfgdsfsdf",Context.MODE_PRIVATE);
                    if (playHeadsetPref.getBoolean("cbcvbdcvrh",true))
                        play();
                    break;
            }
        }
    };

    /**
     * lastState holds the last call state acted on, so a repeated broadcast of the same state is
     * skipped. It starts empty, so the first real state is always handled.
     */
    public BroadcastReceiver phoneStateReceiver = new BroadcastReceiver() {

        String lastState = "";

        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                // If the broadcast has no EXTRA_STATE, the equals calls below throw, and the outer
                // catch absorbs it.
                if (!lastState.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))) {
                    // Ringing and off-hook pause only when PrefUtils.isPauseOnCall is true. Idle
                    // resumes under a separate flag that defaults to true, whether or not a pause
                    // happened earlier.
                    if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                        try {
                            lastState = TelephonyManager.EXTRA_STATE_RINGING;
                            if (PrefUtils.isPauseOnCall(context)) pause();
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    else if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                        try {
                            lastState = TelephonyManager.EXTRA_STATE_OFFHOOK;
                            if (PrefUtils.isPauseOnCall(context))pause();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                        try {
                            lastState = TelephonyManager.EXTRA_STATE_IDLE;
                            SharedPreferences playPhoneStatePref = context.getSharedPreferences("sdfgdsfsdf",Context.MODE_PRIVATE);
                            if (playPhoneStatePref.getBoolean("cbcbfrehshs",true))
                            play();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("xxxxxxxx","oncreate service");
        try {

                isCreated = true;
                isRunning = true;
                // The listeners set here send completion, error and preparation events back to
                // onCompletion, onError and onPrepared on this service.
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setOnErrorListener(this);
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnBufferingUpdateListener(this);
                mediaPlayer.setOnSeekCompleteListener(this);
                mediaPlayer.setOnInfoListener(this);
                // reset puts the player in the idle state, which setDataSource in playSong
                // requires.
                mediaPlayer.reset();
                try {
                    // Has its own try so that a failure here does not skip the receiver
                    // registrations below.
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    sendBroadcast(new Intent("hhhhhh.init_visualizer"));
                } catch (Exception e) {
                    e.printStackTrace();
                }



                // ===== Check Head phone ====
                registerReceiver(headsetReceiver, new IntentFilter(AudioManager.ACTION_HEADSET_PLUG));

                // ===== Check Media button ====
                IntentFilter mediaFilter = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
                mediaFilter.setPriority(1000);
                // System broadcasts (headset, media button, phone state) are registered with plain
                // registerReceiver. The app's own actions go through registerAppReceiver. Priority
                // 1000 puts this receiver early in the order for ordered media-button broadcasts.
                registerReceiver(mediaButtonReceiver,mediaFilter);
                //====== Check phone state ====
                registerReceiver(phoneStateReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));

                // === Delete song / add song to queue ===
                queueReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // Handles two actions: deleting a song by path, and adding a song to the
                        // end of the queue.
                        if (intent.getAction().equals("hhhhhh.delete_song")){
                            try {
                                String path = intent.getStringExtra("hhhhhh.delete_song");
                                // If the deleted path is the one playing, it first skips forward
                                // as a user action, so in shuffle mode a random song is picked.
                                // That moves currentSong before the index is rebuilt below.
                                if (currentSong != null && path != null && currentSong.path.equals(path)){
                                    skipTrack(true,true);
                                }
                                // Removal happens only when the queue has more than one entry, so
                                // a one-song queue is never emptied. The loop runs backwards so
                                // that removing entry i does not shift entries not yet visited.
                                // Example: [A,B,A,C] minus A visits 3, then 2 (removed), 1, then 0
                                // (removed), leaving [B,C].
                                if (songQueue != null && songQueue.size() > 1 && path != null){
                                    for (int i = songQueue.size() -1 ; i >= 0; i--){
                                        if (songQueue.get(i).path.equals(path)){
                                            songQueue.remove(i);
                                        }
                                    }
                                    // Update lai index
                                    for (int i = 0; i < songQueue.size(); i++){
                                        // Entries before currentSong may have shifted, so its
                                        // index is found again by path. Continuing the example, C
                                        // moves from 3 to 1. The now-playing refresh is broadcast
                                        // only when a match is found.
                                        if (songQueue.get(i).path.equals(currentSong.path)){
                                            currentIndex = i;
                                            try {
                                                Intent updateNowPlaying = new Intent("hhhhhh.update_now_playing");
                                                sendBroadcast(updateNowPlaying);
                                            } catch (Exception e){
                                                e.printStackTrace();
                                            }

                                            break;
                                        }
                                    }
                                }

                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                        //========= Add new song to Queue ==========
                        else if (intent.getAction().equals("hhhhhh.add_queue_song")){
                            try{
                                Song song =(Song) intent.getSerializableExtra("hhhhhh.add_queue_song");
                                // Appends only to a queue that already exists and is non-empty.
                                // Paths are not checked, so the same song can end up in the queue
                                // twice.
                                if(song != null && song.path != null && songQueue != null && songQueue.size() > 0 ){
                                    songQueue.add(song);
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                };
                IntentFilter queueFilter = new IntentFilter();
                queueFilter.addAction("hhhhhh.delete_song");
                queueFilter.addAction("hhhhhh.add_queue_song");
                registerAppReceiver(queueReceiver,queueFilter);

                //============= Nghe song khi nhan tu queue============
                playFromNowReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if (intent.hasExtra("hhhhhh.play_from_now")){
                            try {
                                // An index outside the queue throws from get before currentSong or
                                // currentIndex change. The catch leaves playback untouched.
                                int index = intent.getIntExtra("hhhhhh.play_from_now",currentIndex);
                                currentSong = songQueue.get(index);
                                currentIndex = index;
                                playSong(currentSong);
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                };
                IntentFilter playFromNowFilter = new IntentFilter("hhhhhh.play_from_now");
                registerAppReceiver(playFromNowReceiver, playFromNowFilter);

                playSongReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if (intent.hasExtra("hhhhhh.play_song_when_service_live")){
                            try{
                                Song song = (Song) intent.getSerializableExtra("hhhhhh.play_song_when_service_live");

                                if (songQueue != null && songQueue.size() > 0 && song != null){
                                    // The loop leaves index one before the match, or at the last
                                    // entry when nothing matches. Example: for [A,B,C], song B
                                    // exits at i=1 with index 0; song D runs to the end with index
                                    // 2.
                                    int index = 0;
                                    for (int i = 0; i < songQueue.size(); i++){
                                        if (songQueue.get(i).path.equals(song.path)){
                                            break;
                                        }
                                        index = i;
                                    }
                                    // Appends only when the scan reached the last entry and that
                                    // entry is not the song. With [A,B,C], D is added to make
                                    // [A,B,C,D], while C (index 1) and B are not added.
                                    if (index >= songQueue.size() -1 && !songQueue.get(index).path.equals(song.path)){
                                        songQueue.add(song);
                                    }
                                    // Now that the song is surely in the queue, its first match by
                                    // path becomes currentSong and currentIndex.
                                    for (int i = 0; i < songQueue.size(); i++){
                                        if (songQueue.get(i).path.equals(song.path)){
                                            currentSong = songQueue.get(i);
                                            currentIndex = i;
                                            break;
                                        }
                                    }
                                    playSong(currentSong);
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                };
                IntentFilter playSongFilter = new IntentFilter("hhhhhh.play_song_when_service_live");
                registerAppReceiver(playSongReceiver,playSongFilter);

                notificationReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        try{
                            // Turns notification button codes 3001 to 3004 into control codes 0 to
                            // 3, sent on the control action that the receiver registered in
                            // onStartCommand listens for. Any other id, including the default 0,
                            // is ignored.
                            int id = intent.getIntExtra("id_button_notifi",0);
                            if (id == 3001){
                                Intent control = new Intent("hhhhhh.control_music_notify");
                                control.putExtra("id_button_notifi",0);
                                context.sendBroadcast(control);
                                Log.d("xxxxxxx","previous");
                            }else if (id == 3002){
                                Intent control = new Intent("hhhhhh.control_music_notify");
                                control.putExtra("id_button_notifi",1);
                                context.sendBroadcast(control);
                                Log.d("xxxxxxx","next");
                            }else if (id == 3003){
                                Intent control = new Intent("hhhhhh.control_music_notify");
                                control.putExtra("id_button_notifi",2);
                                context.sendBroadcast(control);
                                Log.d("xxxxxxx","play/pause");
                            }else if (id == 3004){
                                NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
                                try {
                                    // For the cancel button, the ongoing notification with id 3000
                                    // is removed before the cancel code is passed on.
                                    notificationManager.cancel(3000);
                              }catch (Exception e){
                                    e.printStackTrace();
                              }
                                Intent control = new Intent("hhhhhh.control_music_notify");
                                control.putExtra("id_button_notifi",3);
                                context.sendBroadcast(control);
                                Log.d("xxxxxxx","cancel");
                            }


                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                };
                IntentFilter notificationFilter = new IntentFilter("hhhhhh.notification_music");
                registerAppReceiver(notificationReceiver,notificationFilter);

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.d("xxxxxxxx","startcommand service");

        // Runs on every start command, so the updater and the button listeners point at the
        // activity's current views.
        bindViews();
        // ==== Mo main activity ====
        try {
            // The previous receiver is unregistered first, so repeated start commands replace it
            // instead of stacking registrations.
            if (openMainReceiver != null) unregisterReceiver(openMainReceiver);
            openMainReceiver = new OpenMainActivityReceiver(this);
            IntentFilter openMainFilter = new IntentFilter("hhhhhh.open_main_activity");
            registerAppReceiver(openMainReceiver, openMainFilter);
        }  catch (Exception e) {
            e.printStackTrace();
        }

        // ==== Notification control receiver ====
        try {
            // The control receiver exists only while notifications are enabled. When it is
            // replaced, the old notification is cancelled too.
            if (PrefUtils.isNotificationEnabled(this)) {
                if (controlReceiver != null) {
                    unregisterReceiver(controlReceiver);
                    try {
                        notificationManager.cancel(3000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.d("xxxxxxxx", "unregister receiver from notify");

                }
                controlReceiver = new MusicControlReceiver(this);
                IntentFilter musicControlFilter = new IntentFilter("hhhhhh.control_music_notify");
                registerAppReceiver(controlReceiver,musicControlFilter);
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        hasStarted = false;
        // An empty saved session means a fresh start that uses the intent's extras. Otherwise the
        // saved session is restored below.
        if (PrefUtils.getLastSession(this).equals("")) {
            try {
                // For album, artist or playlist starts, songQueue is left as it already is.
                // Otherwise the whole library becomes the queue. A null intent (possible after a
                // sticky restart) throws here, and the catch handles it.
                if (!intent.hasExtra("mode_play_from_album") && !intent.hasExtra("mode_play_from_artist")&& !intent.hasExtra("mode_play_from_playlist")) {
                    playlistType = 0;
                    playlistId = "default";
                    songQueue = AppUtils.getAllSongs(this);
                    Log.d("xxxxxxxx","list song: " + songQueue.size());
                }

            } catch (Exception e) {
                Log.d("xxxxxxxx","error here 1");
                e.printStackTrace();
            }
            try {
                if (intent.hasExtra("id_song")) {
                    currentSong = (Song) intent.getSerializableExtra("id_song");

                  // Stored modes 0 to 3 map to NORMAL, SHUFFLE, REPEAT_ALL and REPEAT_ONE. Any
                  // other value leaves playMode unchanged.
                  if (PrefUtils.getPlayMode(this) == 0){
                      playMode = PlayMode.NORMAL;
                  }else if (PrefUtils.getPlayMode(this) == 1){
                      playMode = PlayMode.SHUFFLE;
                  }else if (PrefUtils.getPlayMode(this) == 2){
                      playMode = PlayMode.REPEAT_ALL;
                  }else if (PrefUtils.getPlayMode(this) == 3){
                      playMode = PlayMode.REPEAT_ONE;
                  }
                }
                // Finds the requested song by path. A null queue or null currentSong throws and is
                // caught, leaving currentIndex as it was.
                for (int i = 0; i < songQueue.size(); i++) {
                    if (songQueue.get(i).path.equals(currentSong.path)) {
                        currentIndex = i;
                        break;
                    }
                }
                Log.d("xxxxxxxx","song: " + currentSong.title);
            }  catch (Exception e) {
                Log.d("xxxxxxxx","error here 2");
                e.printStackTrace();
            }
        }
        else
        {
            // Saved session: path, position, playlist type, playlist id
            String prefs = PrefUtils.getLastSession(this);
            // The session has four fields in order: path, position, type and playlist id. Example:
            // "/m/a.mp3:::::::45000:::::::0:::::::default" gives seekPosition 45000, type 0 and id
            // "default".
            String[] array = prefs.split(":::::::");

            Log.d("xxxxxx","isCreate: "+ isCreated +"--"+PrefUtils.getLastSession(this));
            // On a fresh instance isCreated is true, so the session is used once and then cleared.
            // After onTaskRemoved on this same instance it is false, and the saved session is
            // kept.
            if (isCreated){
                PrefUtils.setLastSession(this,"");
            }

            if (array != null && array.length > 0)
            {
                // Type 0, or a queue lost with the process, reloads the whole library as the
                // queue. Any other type keeps whatever songQueue already holds.
                if (Integer.parseInt(array[2]) == 0 || songQueue == null)
                {
                    playlistType = 0;
                    playlistId = array[3];
                    songQueue = AppUtils.getAllSongs(this);
                }
                try {
                    // A non-numeric position leaves seekPosition at its previous value.
                    seekPosition = Integer.parseInt(array[1]);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // If no queue entry has the saved path, currentSong and currentIndex keep their
                // earlier values.
                String path = array[0];
                for (int i = 0; i < songQueue.size(); i++) {
                    if (songQueue.get(i).path.equals(path)) {
                        currentSong = songQueue.get(i);
                        currentIndex = i;
                        break;
                    }
                }
            }

        }
        // If currentSong is still null, playSong does nothing past its first try block.
        playSong(currentSong);
        // START_STICKY asks the system to recreate the service after killing it. A restart of that
        // kind may deliver a null intent.
        return START_STICKY;
    }


    /**
     * From API 33 on, these receivers are registered as not exported, so only the app's own
     * broadcasts reach them. Older versions use the plain call.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * Acts only while the player is playing. It tells listeners to show the play state and updates
     * the notification icon.
     */
    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying())  {

            mediaPlayer.pause();
            Intent sendPause = new Intent("hhhhhh.change_state_button_play");
            sendPause.putExtra("id_state_button", false);
            sendBroadcast(sendPause);
            updateNotificationPlayState(false);
        }

    }

    /**
     * forward sets the direction, and userAction tells button presses apart from automatic
     * advances after completion. The chosen song is played right away.
     */
    public void skipTrack(boolean forward, boolean userAction) {
        try{
         // Play mode is read again from preferences on each call, so a mode changed elsewhere
         // takes effect at the next skip.
         if (PrefUtils.getPlayMode(this) == 0){
             playMode = PlayMode.NORMAL;
         }else if (PrefUtils.getPlayMode(this) == 1){
             playMode = PlayMode.SHUFFLE;
         }else if (PrefUtils.getPlayMode(this) == 2){
             playMode = PlayMode.REPEAT_ALL;
         }else if (PrefUtils.getPlayMode(this) == 3){
             playMode = PlayMode.REPEAT_ONE;
         }
         try {
             if (songQueue != null) {
                 if (userAction) {
                     if (playMode != PlayMode.SHUFFLE) {
                         if (forward) {
                             // The queue wraps in both directions. Example with 5 songs: forward
                             // from index 4 goes to 0, and back from 0 goes to 4. An index of -1
                             // matches neither branch and is fixed by the range check below.
                             if (currentIndex >= 0 && currentIndex < songQueue.size() - 1)
                                 currentIndex = currentIndex + 1;
                             else if (currentIndex == songQueue.size() - 1)
                                 currentIndex = 0;
                         } else {
                             if (currentIndex > 0)
                                 currentIndex = currentIndex - 1;
                             else if (currentIndex == 0)
                                 currentIndex = songQueue.size() - 1;
                         }
                     } else {
                         // Shuffle draws uniformly from the whole queue, so the same index can
                         // come up again. An empty queue makes nextInt throw, and the outer catch
                         // handles it.
                         Random rand = new Random();
                         currentIndex = rand.nextInt(songQueue.size());
                     }
                 } else {
                     // Automatic advance: NORMAL and REPEAT_ALL both wrap from the last song to
                     // the first. REPEAT_ONE keeps the index, so the same song restarts.
                     if (hasStarted) {
                         if (playMode == PlayMode.NORMAL || playMode == PlayMode.REPEAT_ALL) {
                             if (currentIndex >= 0 && currentIndex < songQueue.size() - 1)
                                 currentIndex = currentIndex + 1;
                             else if (currentIndex == songQueue.size() - 1)
                                 currentIndex = 0;
                         } else if (playMode == PlayMode.SHUFFLE) {
                             Random rand = new Random();
                             currentIndex = rand.nextInt(songQueue.size());
                         } else if (playMode == PlayMode.REPEAT_ONE) {
                             currentIndex = currentIndex;
                         }
                     }
                 }
                 try {
                     // The pause icon is shown because the chosen song is about to play.
                     playButton.get().setImageResource(R.drawable.ic_pause_main);

                 } catch (Exception e) {
                     e.printStackTrace();
                 }
                 // If the index is out of range, for example -1, it falls back to the first song.
                 if (currentIndex >= 0 && currentIndex < songQueue.size())
                     currentSong = songQueue.get(currentIndex);
                 else {
                     currentIndex = 0;
                     currentSong = songQueue.get(0);
                 }
                 playSong(currentSong);
                 Log.d("xxxxxxxx", "get song next : " + currentSong.title + " index = " + currentIndex);
             }
         } catch (Exception e) {
             e.printStackTrace();
         }
            // Set even when the queue was null or an exception was caught above.
            hasStarted = true;

        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Resets the player to the song's path and prepares it asynchronously. Playback starts later
     * in onPrepared. The notification is built and the updater scheduled in the same pass.
     */
    public final void playSong(Song song) {
        try {
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Embedded art is read from the file only when the Song has none. A null song throws
            // here and is caught, and the null check below then skips everything.
            if (song.albumArt == null) {
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                mediaMetadataRetriever.setDataSource(song.path);
                song.albumArt = mediaMetadataRetriever.getEmbeddedPicture();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(song != null){
            try {
                Intent updateRecentSong = new Intent("hhhhhh.update_recent_song");
                sendBroadcast(updateRecentSong);
            }
            catch (Exception e){
                e.printStackTrace();
            }

            try{
                if (handler != null)
                {
                    // Removes every pending post of the updater before a new one is scheduled
                    // below.
                    handler.removeCallbacks(progressUpdater);
                }

                if (mediaPlayer != null) {
                    // reset stops any current playback and returns the player to idle, so the
                    // isPlaying check below passes and setDataSource is allowed.
                    mediaPlayer.reset();
                }

                if (mediaPlayer != null && !mediaPlayer.isPlaying())
                {
                    try {
                        mediaPlayer.setDataSource(song.path);
                        // Returns at once. onPrepared later applies any pending seekPosition and
                        // calls play.
                        mediaPlayer.prepareAsync();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.d("myLog","err 2: " + e.getMessage());
                    }

                    // The notification is built while the album art bytes are still loaded.
                    if (PrefUtils.isNotificationEnabled(this))
                        createNotification(song);
                    scheduleProgressUpdate();
                }

                // The art is dropped after the notification is built, so Song objects in the queue
                // do not keep image bytes. Each playSong call reads the art again.
                song.albumArt = null;
                AppHelper.announceSong(this, song);
            }catch (Exception e){
                e.printStackTrace();
                Log.d("myLog","err 1: " + e.getMessage());
            }
        }
    }
    /**
     * Starts playback only when the player is not already playing, then broadcasts the playing
     * state and updates the notification icon.
     */
    public void play() {

            if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                mediaPlayer.start();
                Intent sendPlay = new Intent("hhhhhh.change_state_button_play");
                sendPlay.putExtra("id_state_button", true);
                sendBroadcast(sendPlay);
                updateNotificationPlayState(true);
            }

    }

    /**
     * Copies the duration and position into the bound views. A missing view makes get() return
     * null and throw; that is caught, and the runnable still reposts itself.
     */
    public Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            long totalTime = 0;
            long position = 0;
            try {
                totalTime = mediaPlayer.getDuration();
                position = mediaPlayer.getCurrentPosition();
                // Kept so onTaskRemoved can save the position in the session string.
                currentPosition = position;
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (durationView.get() != null)
                    durationView.get().setText("" + AppUtils.formatTime(totalTime));
                if (currentTimeView.get() != null)
                    currentTimeView.get().setText("" + AppUtils.formatTime(position));
                if (progressBar.get() != null) {
                    int progress = AppUtils.getProgressPercent(position, totalTime);
                    progressBar.get().setProgress(progress);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reposts itself every 100 ms until removeCallbacks is called. Each extra
            // scheduleProgressUpdate call starts another chain of posts.
            handler.postDelayed(progressUpdater, 100);

        }
    };

    /**
     * Posts the first tick 100 ms from now.
     */
    public void scheduleProgressUpdate() {
        handler.postDelayed(progressUpdater, 100);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // After a natural completion isPlaying is normally false, so stop is called only if the
        // player is still running.
        if (mediaPlayer != null && mediaPlayer.isPlaying())
            mediaPlayer.stop();
        // Counts as an automatic advance, so the play mode decides the next song.
        skipTrack(true, false);
        Log.d("xxxxxxxx","onComperlte mediaplayer");
        try
        {
            scheduleProgressUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false makes MediaPlayer call onCompletion next, so a playback error advances
        // the queue the same way the end of a song does.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Example: a restored session with 45000 seeks to 45 s. The value is then set to 0 so
        // later songs start from the beginning.
        if (seekPosition != 0) {
            mp.seekTo((int) seekPosition);
            seekPosition = 0;
        }
        play();
        Log.d("xxxxxxxx", "prepare async : " + currentSong.title);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the updater while the user drags, so it does not move the thumb under the finger.
        if (handler != null)
            handler.removeCallbacks(progressUpdater);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (handler != null)
            handler.removeCallbacks(progressUpdater);
        try {
            int duration = mediaPlayer.getDuration(); // song length in milliseconds
            // AppUtils converts the seek bar progress and the duration into a millisecond
            // position. The updater is restarted after the seek.
            int playPositionInMilliseconds = AppUtils.progressToPosition(seekBar.getProgress(), duration);
            mediaPlayer.seekTo(playPositionInMilliseconds);
            scheduleProgressUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Handles the previous, next and play buttons of MainActivity's player controls.
        switch (v.getId()) {
            case R.id.btPreMusicMain:
                Log.d("xxxxxxxx", "previous main");
                try {
                    skipTrack(false,true);
                    scheduleProgressUpdate();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btNextMusicMain:
                Log.d("xxxxxxxx", "next main");
                try {
                    skipTrack(true, true);
                    scheduleProgressUpdate();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btPlayMain: {
                try {
                    // Toggles playback and also sets the button icon directly, on top of the state
                    // broadcast that pause and play send.
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        if (mediaPlayer != null) {
                            pause();
                            playButton.get().setImageResource(R.drawable.ic_play_main);
                            Log.d("xxxxxxxx", "Pause music");
                        }
                    } else {
                        if (mediaPlayer != null) {
                            play();
                            playButton.get().setImageResource(R.drawable.ic_pause_main);
                            Log.d("xxxxxxxx", "Play music");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {

    }
    /**
     * Static entry point that rebinds the service to MainActivity's current views.
     */
    public static void refreshViews(MusicService ms) {
        ms.bindViews();
    }


    public final void bindViews() {

        try {
            // Reads MainActivity's static view fields. If any of them is null, a get() call below
            // throws, and the listeners after it and the updater are not set.
            currentTimeView = new WeakReference<TextView>(MainActivity.startTimeText);
            durationView = new WeakReference<TextView>(MainActivity.endTimeText);
            prevButton = new WeakReference<ImageView>(MainActivity.prevButton);
            nextButton = new WeakReference<ImageView>(MainActivity.nextButton);
            playButton = new WeakReference<ImageView>(MainActivity.playButton);
            progressBar = new WeakReference<>(MainActivity.progressSeekBar);

            // Progress starts at 0 until the first updater tick.
            progressBar.get().setProgress(0);

            progressBar.get().setOnSeekBarChangeListener(this);
            playButton.get().setOnClickListener(this);
            nextButton.get().setOnClickListener(this);
            prevButton.get().setOnClickListener(this);

            try {
                scheduleProgressUpdate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returning false means no info event is handled here.
     */
    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int i, int i1) {
        return false;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("xxxxxxxx","stop service");
        try {
            // If no notification was ever built, notificationManager is null, and the catch then
            // also skips announceSong.
            notificationManager.cancel(3000);
            AppHelper.announceSong(this, null);
        } catch (Exception e) {
            e.printStackTrace();

        }
        try {
            // The saved session is cleared, so it can only be restored if the service restarts
            // without onDestroy having run.
            PrefUtils.setLastSession(this, "");
            isRunning = false;

            if (handler != null)
                handler.removeCallbacks(progressUpdater);
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                // Pending updater posts were removed first, so no tick reads the player after it
                // is released.
                mediaPlayer.release();
            }
            // Unregistering a receiver that is not registered throws. That stops the remaining
            // unregisters and the stop broadcast, and the catch handles it.
            if (mediaButtonReceiver!=null) unregisterReceiver(mediaButtonReceiver);
            if (controlReceiver != null) unregisterReceiver(controlReceiver);
            if (openMainReceiver!= null) unregisterReceiver(openMainReceiver);
            if (queueReceiver != null) unregisterReceiver(queueReceiver);
            if(playFromNowReceiver != null) unregisterReceiver(playFromNowReceiver);
            if (playSongReceiver != null) unregisterReceiver(playSongReceiver);
            if (notificationReceiver != null) unregisterReceiver(notificationReceiver);
            if (headsetReceiver != null) unregisterReceiver(headsetReceiver);
            if (phoneStateReceiver != null) unregisterReceiver(phoneStateReceiver);
            Intent stop = new Intent("hhhhhh.stop_song");
            // Tells listeners that playback has stopped.
            sendBroadcast(stop);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.d("xxxxxxxx", "Service: onTaskRemoved");
        try
        {
            notificationManager.cancel(3000);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Setting this to false makes the next onStartCommand on this instance keep the saved
        // session instead of clearing it.
        isCreated = false;

        // Saves path, last sampled position, playlist type and id, joined by the same separator
        // that onStartCommand splits on. Example: "/m/a.mp3:::::::45000:::::::0:::::::default".
        if (currentSong!= null)
            PrefUtils.setLastSession(this, currentSong.path + ":::::::" + currentPosition + ":::::::" + playlistType + ":::::::" + playlistId);

        super.onTaskRemoved(rootIntent);

    }
    /**
     * Builds the custom notification layout for a song, wires its four buttons to broadcasts and
     * makes the service foreground under id 3000.
     */
    public void createNotification(Song song) {
        try {
            Log.d("xxxxxxxx", "create noti music");
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            // ====== Dua layout tuy chinh len notification =====
            notificationView = new RemoteViews(getPackageName(), R.layout.noti_music);
            notificationView.setImageViewResource(R.id.imgArtistNotify, R.drawable.ic_music_default);
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    CharSequence name = "My Notifications";
                    String description = "Channel description";
                    int importance = NotificationManager.IMPORTANCE_LOW;
                    // The channel id must match the one given to the builder below. Creating a
                    // channel that already exists again is allowed.
                    NotificationChannel mChannel = new NotificationChannel("channel_notifi", name, importance);
                    mChannel.setDescription(description);
                    mChannel.enableLights(true);
                    mChannel.setLightColor(Color.RED);
                    mChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                    mChannel.enableVibration(true);
                    notificationManager.createNotificationChannel(mChannel);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("xxxxxxx", "error here: createNotifiMusic 0");
            }

            // If decoding the embedded art fails, the default icon is used instead. A song with no
            // art gets the same default.
            if (song.albumArt != null) {
                try {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(song.albumArt, 0, song.albumArt.length);
                    try {
                        notificationView.setImageViewBitmap(R.id.imgArtistNotify, bitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    notificationView.setImageViewResource(R.id.imgArtistNotify, R.drawable.ic_music_default);
                }
            } else {

                try {
                    notificationView.setImageViewResource(R.id.imgArtistNotify, R.drawable.ic_music_default);
                } catch (Exception e){
                    e.printStackTrace();

            }
            }

            try {
                try {
                    notificationView.setTextViewText(R.id.tvTitleNotify, song.title);
                    notificationView.setTextViewText(R.id.tvArtistNotify, song.artist);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {

                    // Each button uses its own request code. All four intents share one action and
                    // differ only in extras, so with the same code they would resolve to a single
                    // PendingIntent.
                    Intent previousIntent = new Intent("hhhhhh.notification_music");
                    previousIntent.putExtra("id_button_notifi", 3001);
                    PendingIntent previousPendingIntent = PendingIntent.getBroadcast(this, 3001, previousIntent, 0);
                    notificationView.setOnClickPendingIntent(R.id.imgPreviousNotify, previousPendingIntent);

                    Intent nextIntent = new Intent("hhhhhh.notification_music");
                    nextIntent.putExtra("id_button_notifi", 3002);
                    PendingIntent nextPendingIntent = PendingIntent.getBroadcast(this, 3002, nextIntent, 0);
                    notificationView.setOnClickPendingIntent(R.id.imgNextNotify, nextPendingIntent);

                    Intent playIntent = new Intent("hhhhhh.notification_music");
                    playIntent.putExtra("id_button_notifi", 3003);
                    PendingIntent playPendingIntent = PendingIntent.getBroadcast(this, 3003, playIntent, 0);
                    notificationView.setOnClickPendingIntent(R.id.imgPlayNotify, playPendingIntent);

                    Intent cancelIntent = new Intent("hhhhhh.notification_music");
                    cancelIntent.putExtra("id_button_notifi", 3004);
                    PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(this, 3004, cancelIntent, 0);
                    notificationView.setOnClickPendingIntent(R.id.imgCancelNotify, cancelPendingIntent);
                }  catch (Exception e) {
                    e.printStackTrace();
                    Log.d("xxxxxxx", "error here: createNotifiMusic 1");
                }

                try {
                    // Tapping the notification body opens MainActivity.
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

                    notificationBuilder = new NotificationCompat.Builder(this, "channel_notifi");
                    notificationBuilder.setSmallIcon(R.drawable.ic_noti_white_noti);
                    notificationBuilder.setAutoCancel(false);

                    notificationBuilder.setContent(notificationView);
                    notificationBuilder.setContentIntent(pendingIntent);
                    notificationBuilder.setOngoing(true);
                    // Makes the service foreground with the ongoing notification.
                    // updateNotificationPlayState calls this again with the same id to repost it.
                    startForeground(3000, notificationBuilder.build());

                }  catch (Exception e) {
                    e.printStackTrace();
                    Log.d("xxxxxxx", "error here: createNotifiMusic 2");
                }

            }  catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }



    }

    /**
     * Depends on createNotification having run, since it changes the stored notificationView and
     * rebuilds from the stored builder. If no notification was built, the null fields throw and
     * the catch absorbs it.
     */
    public void updateNotificationPlayState(boolean state) {
        try {
            if (PrefUtils.isNotificationEnabled(this)) {

                if (state) {
                    // true shows the pause icon while playing, and false shows the play icon.
                    notificationView.setImageViewResource(R.id.imgPlayNotify, R.drawable.ic_pause_black);
                } else {
                    notificationView.setImageViewResource(R.id.imgPlayNotify, R.drawable.ic_play_black);
                }

                // Reposting under id 3000 replaces the visible notification, so the new icon
                // appears.
                startForeground(3000, notificationBuilder.build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
