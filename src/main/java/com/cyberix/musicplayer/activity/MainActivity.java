/*
 * Runs the app's main player screen. It binds the controls, drawer and visualizer views, keeps a
 * volume bar in step with the music stream, and loads songs in the background; if MusicService
 * isn't running yet, it starts the service with a random song. Playback state reaches the screen
 * through broadcast receivers, which are registered in onCreate and onResume and unregistered in
 * onDestroy, while MusicService's static player and play mode are read and set directly.
 * Interstitial, native, rewarded and Unity ads are requested under the user's consent status and
 * are skipped once ads are removed. A billing processor handles the remove-ads purchase, and daily
 * and rewarded gems are added to shared preferences and shown in the drawer header.
 */
package com.cyberix.musicplayer.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.media.audiofx.Visualizer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.music.core.callback.ConsentCallback;
import app.music.core.callback.ConsentInfoListener;
import app.music.core.callback.DelayedLoadRunnable;
import app.music.core.callback.DrawerToggleListener;
import app.music.core.callback.ExitCancelListener;
import app.music.core.callback.ExitDialogClickListener;
import app.music.core.callback.ExitFromRateReceiver;
import app.music.core.callback.InitVisualizerReceiver;
import app.music.core.callback.NativeFbAdListener;
import app.music.core.callback.NativeVideoCallbacks;
import app.music.player.service.PlayMode;
import app.music.core.callback.PlaySongReceiver;
import app.music.core.callback.RemoveAdsClickListener;
import app.music.core.callback.RewardedAdListener;
import app.music.core.callback.StopSongReceiver;
import app.music.core.callback.VipClickListener;
import app.music.core.callback.YesExitListener;
import app.music.core.model.Song;
import app.music.core.util.AppHelper;
import app.music.core.util.AppUtils;
import app.music.core.util.PrefUtils;
import app.music.core.util.VolumeHelper;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

import com.cyberix.musicplayer.R;
import com.cyberix.musicplayer.activity.equalizer.EqualizerEffectActivity;
import com.cyberix.musicplayer.activity.moregame.MoregameActivity;
import com.cyberix.musicplayer.adapter.SettingConfigs;
import com.chibde.visualizer.BarVisualizer;
import com.chibde.visualizer.CircleBarVisualizer;
import com.chibde.visualizer.CircleVisualizer;
import com.chibde.visualizer.LineBarVisualizer;
import com.chibde.visualizer.LineVisualizer;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.material.navigation.NavigationView;
import com.unity3d.ads.UnityAds;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * This instance is its own drawer navigation listener, the click listener for most buttons and the
 * billing handler, so onNavigationItemSelected, onClick and the billing callbacks below all run on
 * it.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener, BillingProcessor.IBillingHandler {

    /**
     * These fields are static, so code outside this instance can reach them. Each onCreate rebinds
     * them to the views of the newest instance.
     */
    public static ImageView playButton, listMusicButton, modeButton, nextButton, prevButton;
    public ImageView moreGameButton, giftButton, prevVisualizerButton, nextVisualizerButton, changeColorButton, navGiftButton, closeVisualizerButton, vipButton, removeAdsButton;
    public static TextView startTimeText, songNameText, endTimeText;
    /**
     * Set true in onCreate and false in onDestroy, so it tells whether an instance of this screen
     * currently exists.
     */
    public static boolean isAlive;

    public static Equalizer equalizer;
    public static Virtualizer virtualizer;

    public ConsentForm consentForm;

    /**
     * Static, so showInterstitialIfLoaded can be called without an instance.
     * loadRandomInterstitial requests only one network first, and the other is created only when
     * the first fails to load.
     */
    public static InterstitialAd googleInterstitialAd;
    public static PublisherInterstitialAd publisherInterstitialAd;
    public RewardedVideoAd rewardedVideoAd;
    public ProgressDialog loadingDialog;

    public static AppCompatSeekBar progressSeekBar;

    public VolumeHelper volumeHelper;

    /**
     * True only from the moment volumeChangedReceiver starts moving the bar until the bar listener
     * or the receiver lowers it again.
     */
    public boolean isVolumeChanging;
    public BroadcastReceiver volumeChangedReceiver;


    public TextView gemsText;

    public ImageView equalizerButton;
    public AppCompatSeekBar volumeSeekBar;

    public AudioManager audioManager;
    public NavigationView navigationView;
    public Toolbar toolbar;

    /**
     * The music stream volume as a percent from 0 to 100, which is the scale of volumeSeekBar.
     */
    public int currentVolume = 0;


    public BillingProcessor billingHelper;

    /**
     * Holds the stored play mode. onClick cycles it through 0 (normal), 1 (shuffle) and 3 (repeat
     * one), and updateModeIcon also accepts 2.
     */
    public int playMode = 0;

    public boolean isPlaying;
    /**
     * Set true only in onBillingInitialized. It does not say whether the product was bought.
     */
    public boolean isRemoveAdsPurchased = false;

    public BroadcastReceiver exitFromRateReceiver;
    public BroadcastReceiver initVisualizerReceiver;
    public LinearLayout nativeAdLayout, nativeAdLayout2;
    public LinearLayout exitDialogLayout;

    public BarVisualizer barVisualizer;
    public CircleBarVisualizer circleBarVisualizer;
    public LineVisualizer lineVisualizer;
    public LineBarVisualizer lineBarVisualizer;
    public CircleVisualizer circleVisualizer;

    /**
     * Index 0 to 4 of the visible visualizer, in the order circle bar, bar, line, line bar,
     * circle. onCreate seeds it at random.
     */
    public int visualizerIndex = 0;


    /**
     * If this has been set, playStateReceiver sends it message 2 when playback stops.
     */
    public Handler handler;

    public Song currentSong;

    /**
     * The static methods from here to purchase, gems and ad reloads forward to the matching
     * instance method of the activity they are given.
     */
    public static void changeVisualizer(MainActivity activity, boolean isNext) {
        activity.refreshVisualizer(isNext);
    }

    public static void purchaseRemoveAds(MainActivity activity) {
        activity.startRemoveAdsPurchase();
    }

    public static void giveGems(MainActivity activity, boolean isRandom) {
        activity.showGemsReward(isRandom);
    }

    public static void reloadGoogleInterstitial(MainActivity context) {
        context.requestGoogleAd();
    }

    public static void reloadPublisherInterstitial(MainActivity context) {
        context.requestPublisherAd();
    }

    /**
     * Tries the Google interstitial first, then the publisher one, and returns true when either
     * was shown. Callers treat false as the cue to try a ready Unity Ads placement instead.
     */
    public static boolean showInterstitialIfLoaded() {
        if (googleInterstitialAd != null && googleInterstitialAd.isLoaded()) {
            googleInterstitialAd.show();
            return true;
        }
        if (publisherInterstitialAd != null && publisherInterstitialAd.isLoaded()) {
            publisherInterstitialAd.show();
            return true;
        }
        return false;
    }

    public BroadcastReceiver stopSongReceiver;
    public BroadcastReceiver playSongReceiver;
    public BroadcastReceiver playStateReceiver;

    public TextView yesExitText, cancelExitText;

    public AlertDialog gemsDialog;
    public TextView congratulationText;
    public TextView gemsDialogText;
    public Button okButton;

    public Animation giftAnimation;

    /**
     * Records which network loadRandomInterstitial picked first. A Google failure loads the
     * publisher ad only when Google was first, and a publisher failure loads Google only when the
     * publisher ad was first, so each fallback happens at most once per round.
     */
    public boolean useGoogleInterstitial = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters in onCreate: views are bound before anything touches them, the five
        // visualizer views before refreshVisualizer, and volumeHelper before the volume is read.
        // Song loading starts last.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        AppUtils.setStatusBarColor(MainActivity.this, R.color.status_bar);

        // hien thi tren man hinh khoa tu android 8.1
        try {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                this.setShowWhenLocked(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        isAlive = true;

        //khoi tao he thong mua hang
        try {
            // BASE64 is the license key string handed to the billing processor. This activity is
            // its handler, so onBillingInitialized and the purchase callbacks below come back
            // here. A failure here is only printed.
            String base64 = getString(R.string.BASE64);
            billingHelper = BillingProcessor.newBillingProcessor(MainActivity.this, base64, null, this);
            billingHelper.initialize();
        } catch (Exception e) {
            e.printStackTrace();
        }
        //khai bao xin su dong y doi voi chinh sach
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        // Asks for the consent status of the ID_PUBLISHER account, and the answer goes to a
        // ConsentInfoListener that holds this activity.
        String[] publisherIds = {getString(R.string.ID_PUBLISHER)};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoListener(this));


        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // register the toggle as drawer listener and show the custom menu icon instead of the drawer indicator
        drawer.addDrawerListener(toggle);
        toggle.setDrawerIndicatorEnabled(false);
        toggle.setToolbarNavigationClickListener(new DrawerToggleListener(MainActivity.this, drawer));
        toggle.setHomeAsUpIndicator(R.drawable.ic_menu_main);
        toggle.syncState();

        vipButton = (ImageView) findViewById(R.id.imgVipMain);
        removeAdsButton = (ImageView) findViewById(R.id.imgRemoveAdsMain);
        vipButton.setOnClickListener(new VipClickListener(this));
        removeAdsButton.setOnClickListener(new RemoveAdsClickListener(this));

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The gems count lives in header view 0 of the drawer. showGemsReward refreshes it later.
        gemsText = (TextView) navigationView.getHeaderView(0).findViewById(R.id.tvGemsMain);
        gemsText.setText("" + PrefUtils.getGems(this));

        listMusicButton = (ImageView) findViewById(R.id.imgListMusicMain);
        modeButton = (ImageView) findViewById(R.id.imgModeMusicMain);
        giftButton = (ImageView) findViewById(R.id.imgGiftMain);
        moreGameButton = (ImageView) findViewById(R.id.imgMoregameMain);
        navGiftButton = (ImageView) navigationView.getHeaderView(0).findViewById(R.id.imgGiftNav);
        endTimeText = (TextView) findViewById(R.id.tvEndTimeMain);
        startTimeText = (TextView) findViewById(R.id.tvStartTimeMain);
        songNameText = (TextView) findViewById(R.id.tvNameSongMain);
        progressSeekBar = (AppCompatSeekBar) findViewById(R.id.sbProgressMain);
        volumeSeekBar = (AppCompatSeekBar) findViewById(R.id.sbVolumeMain);

        equalizerButton = (ImageView) findViewById(R.id.btEqualizerrMain);

        playButton = (ImageView) findViewById(R.id.btPlayMain);
        nextButton = (ImageView) findViewById(R.id.btNextMusicMain);
        prevButton = (ImageView) findViewById(R.id.btPreMusicMain);

        listMusicButton.setOnClickListener(this);
        modeButton.setOnClickListener(this);
        giftButton.setOnClickListener(this);
        moreGameButton.setOnClickListener(this);
        navGiftButton.setOnClickListener(this);
        equalizerButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        songNameText.setOnClickListener(this);


        // This broadcast is sent only when the service already holds a player, and it announces
        // that the main screen has opened.
        if (MusicService.mediaPlayer != null) {
            sendBroadcast(new Intent("hhhhhh.open_main_activity"));
        }

        // Receivers registered in onCreate stay registered until onDestroy. stopSongReceiver and
        // playStateReceiver are created in onResume instead.
        exitFromRateReceiver = new ExitFromRateReceiver(MainActivity.this);
        registerReceiver(exitFromRateReceiver, new IntentFilter("exitFromRateApp"));

        playSongReceiver = new PlaySongReceiver(MainActivity.this);
        registerReceiver(playSongReceiver, new IntentFilter("hhhhhh.play_song"));

        // Daily reward: when the date stored under this preference key differs from
        // AppUtils.getCurrentDate, showGemsReward(false) grants one gem. Today's date is then
        // written in yyyy-MM-dd form whether or not a reward was given.
        SharedPreferences sp = getSharedPreferences("sdfgdsfsdf", Context.MODE_PRIVATE);
        String date_day_get = sp.getString("hfghdddefhfg", "");
        if (!date_day_get.equals(AppUtils.getCurrentDate(MainActivity.this))) {
            showGemsReward(false);
        }
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
        String date_day_save = sdfDate.format(new Date());
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("hfghdddefhfg", date_day_save);
        editor.commit();


        // Random start index from 0 to 4. When a player exists, refreshVisualizer(true) below
        // moves it one step before showing anything, so a draw of 4 shows index 0, the circle bar.
        visualizerIndex = new Random().nextInt(5);
        prevVisualizerButton = (ImageView) findViewById(R.id.imgPreVisualizer);
        nextVisualizerButton = (ImageView) findViewById(R.id.imgNextVisualizer);
        changeColorButton = (ImageView) findViewById(R.id.imgChangeColorVisualizer);
        nativeAdLayout = (LinearLayout) findViewById(R.id.lnNative);
        nativeAdLayout2 = (LinearLayout) findViewById(R.id.lnNative2);

        closeVisualizerButton = (ImageView) findViewById(R.id.imgCloseVisualizer);
        // The close button stays hidden until a Google native ad loads into nativeAdLayout (see
        // loadNativeAd).
        closeVisualizerButton.setVisibility(View.GONE);
        prevVisualizerButton.setOnClickListener(this);
        nextVisualizerButton.setOnClickListener(this);
        closeVisualizerButton.setOnClickListener(this);
        changeColorButton.setOnClickListener(this);


        circleBarVisualizer = (CircleBarVisualizer) findViewById(R.id.visualizerCircleBar);
        barVisualizer = (BarVisualizer) findViewById(R.id.visualizerBar);
        lineVisualizer = (LineVisualizer) findViewById(R.id.visualizerLine);
        lineBarVisualizer = (LineBarVisualizer) findViewById(R.id.visualizerLineBar);
        circleVisualizer = (CircleVisualizer) findViewById(R.id.visualizerCircle);
        try {
            // loadNativeAd hides nativeAdLayout at once and shows it again only when an ad
            // arrives. If no visualizer view is visible at this moment, the layout is made visible
            // straight away instead.
            loadNativeAd(nativeAdLayout, MainActivity.this, false);
            nativeAdLayout2.setVisibility(View.GONE);
            if (circleBarVisualizer.getVisibility() == View.GONE
                    && barVisualizer.getVisibility() == View.GONE
                    && lineVisualizer.getVisibility() == View.GONE
                    && lineBarVisualizer.getVisibility() == View.GONE
                    && circleVisualizer.getVisibility() == View.GONE) {
                nativeAdLayout.setVisibility(View.VISIBLE);
                nativeAdLayout2.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A visualizer is picked and attached only if a player already exists. Otherwise the five
        // views keep their layout visibility.
        if (MusicService.mediaPlayer != null) {
            try {
                refreshVisualizer(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        initVisualizerReceiver = new InitVisualizerReceiver(this);
        registerReceiver(initVisualizerReceiver, new IntentFilter("hhhhhh.init_visualizer"));

        try {
            exitDialogLayout = (LinearLayout) findViewById(R.id.lnDialogExitApp);
            yesExitText = (TextView) findViewById(R.id.tvYesExitApp);
            cancelExitText = (TextView) findViewById(R.id.tvCancelExitApp);

            // The exit dialog is a panel inside this layout, hidden until onBackPressed shows it.
            // Its buttons use the listener classes set here.
            exitDialogLayout.setVisibility(View.GONE);
            exitDialogLayout.setOnClickListener(new ExitDialogClickListener(this));
            cancelExitText.setOnClickListener(new ExitCancelListener(this));
            yesExitText.setOnClickListener(new YesExitListener(this));

            LinearLayout nativeView = (LinearLayout) findViewById(R.id.lnNative1);
            // The native slot in the exit panel is filled only when the remote config flag
            // config_on is true.
            if (SettingConfigs.getInstance().getConfig().getBoolean("config_on")) {
                AppHelper.showNativeAd(nativeView, MainActivity.this, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Loads the stored mode into playMode and sets the matching icon before any click can
        // change it.
        updateModeIcon();

        //phan chinh am luong
        volumeHelper = new VolumeHelper(MainActivity.this);
        try {
            // The stream volume becomes a percent using int arithmetic before the float
            // assignment. For example, 7 of 15 gives 700 / 15 = 46, the fraction dropped.
            float currentVolumeFloat = volumeHelper.audioManager.getStreamVolume(
                    AudioManager.STREAM_MUSIC) * 100 / volumeHelper.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            currentVolume = (int) currentVolumeFloat;
            volumeSeekBar.setProgress(currentVolume);
        } catch (Exception e) {
            e.printStackTrace();
        }

        isVolumeChanging = false;

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // maxVolume is read once here and captured by the listener below.
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                try {
                    // skip the update caused by a system volume change
                    if (!isVolumeChanging) {
                        // Maps the 0 to 100 bar back to stream steps. For example, progress 46
                        // with a maximum of 15 gives 690 / 100 = 6, since int division drops the
                        // rest.
                        int newVolume = progress * maxVolume / 100;
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                                newVolume, AudioManager.FLAG_VIBRATE);
                    } else {
                        isVolumeChanging = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        volumeChangedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // The flag is raised before setProgress. The listener then consumes it instead
                    // of writing the same volume back to the stream. An unchanged bar fires no
                    // callback, so the flag is lowered after setProgress too.
                    isVolumeChanging = true;
                    float currentVolumeFloat = volumeHelper.audioManager.getStreamVolume(
                            AudioManager.STREAM_MUSIC) * 100 / volumeHelper.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    currentVolume = (int) currentVolumeFloat;
                    volumeSeekBar.setProgress(currentVolume);
                    isVolumeChanging = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // The system's volume-changed broadcast arrives for any change of stream volume, so the
        // bar follows the hardware keys too.
        registerReceiver(volumeChangedReceiver, new IntentFilter("android.media.VOLUME_CHANGED_ACTION"));


        //load bai hat
        LoadSongsTask loadSongsTask = new LoadSongsTask();
        // The song list is read off the main thread by LoadSongsTask.
        loadSongsTask.execute();

    }

    /**
     * Reads the song list in the background. In onPostExecute, on the main thread, it starts
     * MusicService with one random song if the service isn't running yet. A null or empty list
     * starts nothing.
     */
    public class LoadSongsTask extends AsyncTask<Void, Void, ArrayList<Song>> {

        @Override
        public ArrayList<Song> doInBackground(Void... voids) {
            return AppUtils.loadSongs(MainActivity.this);
        }

        @Override
        public void onPostExecute(ArrayList<Song> songList) {
            super.onPostExecute(songList);
            if (songList != null) {
                try {
                    if (songList.size() > 0) {
                        Random rd = new Random();
                        // nextInt(size) gives an index from 0 to size - 1, so with 12 songs any of
                        // indexes 0 to 11 can be chosen.
                        Song first = songList.get(rd.nextInt(songList.size()));
                        if (!MusicService.isRunning) {
                            try {
                                Intent intent = new Intent(MainActivity.this, MusicService.class);
                                // The chosen Song goes to the service as the id_song extra, which
                                // compiles only because Song is Parcelable or Serializable.
                                intent.putExtra("id_song", first);
                                // From Android 8.0 the service is started with
                                // startForegroundService, and the service must then call
                                // startForeground soon after it starts.
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                    startForegroundService(intent);
                                } else {
                                    startService(intent);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Modes 0 and 2 share the repeat-all icon, 1 shows shuffle and 3 repeat one. Any other stored
     * value leaves the icon as it was.
     */
    public final void updateModeIcon() {
        playMode = PrefUtils.getPlayMode(MainActivity.this);
        if (playMode == 0) {
            modeButton.setImageResource(R.drawable.ic_repeat_all_main);
        } else if (playMode == 1) {
            modeButton.setImageResource(R.drawable.ic_shuffle);
        } else if (playMode == 2) {
            modeButton.setImageResource(R.drawable.ic_repeat_all_main);
        } else if (playMode == 3) {
            modeButton.setImageResource(R.drawable.ic_repeat_one);
        }
    }

    @Override
    public void onDestroy() {
        // isAlive is cleared and the gift animation stopped first. Then the billing connection is
        // released and each receiver that exists is unregistered. The null checks cover the two
        // receivers that only onResume creates.
        super.onDestroy();

        try {
            isAlive = false;
            giftButton.clearAnimation();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (billingHelper != null) {
                billingHelper.release();
            }
            if (initVisualizerReceiver != null) {
                unregisterReceiver(initVisualizerReceiver);
            }
            if (playSongReceiver != null) {
                unregisterReceiver(playSongReceiver);
            }
            if (stopSongReceiver != null) {
                unregisterReceiver(stopSongReceiver);
            }
            if (playStateReceiver != null) {
                unregisterReceiver(playStateReceiver);
            }
            if (volumeChangedReceiver != null) {
                unregisterReceiver(volumeChangedReceiver);
            }
            if (exitFromRateReceiver != null) {
                unregisterReceiver(exitFromRateReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        if (id == R.id.nav_rate_us) {
            Intent intentRate = new Intent(MainActivity.this, RateAppActivity.class);
            // RateAppActivity gets close_app set to 2 here, while onBackPressed opens it with
            // isExit instead.
            intentRate.putExtra("close_app", 2);
            startActivity(intentRate);
        } else if (id == R.id.nav_setting) {
            try {
                Intent intentSettings = new Intent(MainActivity.this, SettingsActivity.class);
                startActivity(intentSettings);
                // The new screen starts first. Then a loaded interstitial is shown if there is
                // one; if none was, a ready INTER_UNI Unity Ads placement is shown.
                if (!showInterstitialIfLoaded() && UnityAds.isInitialized()
                        && UnityAds.isReady(getString(R.string.INTER_UNI))) {
                    UnityAds.show(this, getString(R.string.INTER_UNI));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (id == R.id.nav_feedback) {
            AppUtils.sendFeedback(MainActivity.this);
        } else if (id == R.id.nav_policy) {
            try {
                Intent intentPolicy = new Intent(MainActivity.this, PrivacyActivity.class);
                startActivity(intentPolicy);
                if (!showInterstitialIfLoaded() && UnityAds.isInitialized()
                        && UnityAds.isReady(getString(R.string.INTER_UNI))) {
                    UnityAds.show(this, getString(R.string.INTER_UNI));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (id == R.id.nav_share) {
            AppUtils.shareApp(MainActivity.this);
        } else if (id == R.id.nav_moregame) {
            AppUtils.openDeveloperPage(MainActivity.this, getString(R.string.PLAY_STORE_DEV_NAME));
        } else if (id == R.id.nav_RemoveAds) {
            try {
                // Without an initialized billing processor, startRemoveAdsPurchase only shows a
                // toast.
                startRemoveAdsPurchase();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (id == R.id.nav_vip) {
            try {
                Intent intentVip = new Intent(MainActivity.this, VipActivity.class);
                intentVip.putExtra("id", true);
                startActivity(intentVip);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            if (stopSongReceiver == null) {
                stopSongReceiver = new StopSongReceiver(MainActivity.this);
                registerReceiver(stopSongReceiver, new IntentFilter("hhhhhh.stop_song"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            registerPlayStateReceiver();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            updateGiftButton();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. Otherwise, while the stored rate state is 0 to 3,
        // nextInt(2) == 1 (one chance in two) opens RateAppActivity and returns. Any other case
        // toggles the exit panel.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            if (PrefUtils.getRateState(MainActivity.this) == 0
                    || PrefUtils.getRateState(MainActivity.this) == 1
                    || PrefUtils.getRateState(MainActivity.this) == 2
                    || PrefUtils.getRateState(MainActivity.this) == 3) {
                Random ran = new Random();
                int i = ran.nextInt(2);
                if (i == 1) {
                    Intent intent = new Intent(MainActivity.this, RateAppActivity.class);
                    intent.putExtra("isExit", true);
                    MainActivity.this.startActivity(intent);
                    try {
                        // Ads here are also gated by config_on: an interstitial if one is loaded,
                        // and Unity Ads only when none was shown.
                        if (SettingConfigs.getInstance().getConfig().getBoolean("config_on") && !showInterstitialIfLoaded() && UnityAds.isInitialized() && UnityAds.isReady(getString(R.string.INTER_UNI))) {
                            UnityAds.show(MainActivity.this, getString(R.string.INTER_UNI));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
            }
            if (exitDialogLayout.getVisibility() == View.GONE) {
                try {
                    if (SettingConfigs.getInstance().getConfig().getBoolean("config_on") && !showInterstitialIfLoaded() && UnityAds.isInitialized() && UnityAds.isReady(getString(R.string.INTER_UNI))) {
                        UnityAds.show(MainActivity.this, getString(R.string.INTER_UNI));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The panel appears 300 ms after this press. If the panel is already visible, the
                // next back press hides it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exitDialogLayout.setVisibility(View.VISIBLE);
                    }
                }, 300);
            } else {
                exitDialogLayout.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgListMusicMain:
                Intent intent = new Intent(MainActivity.this, ChooseMusicActivity.class);
                startActivity(intent);
                // The chooser screen starts first, then an interstitial or, failing that, a ready
                // Unity Ads placement is shown over it.
                if (!showInterstitialIfLoaded() && UnityAds.isInitialized()
                        && UnityAds.isReady(getString(R.string.INTER_UNI))) {
                    UnityAds.show(this, getString(R.string.INTER_UNI));
                }
                break;

            case R.id.imgMoregameMain:
                try {
                    Intent intent1 = new Intent(MainActivity.this, MoregameActivity.class);
                    startActivity(intent1);
                    if (!showInterstitialIfLoaded() && UnityAds.isInitialized()
                            && UnityAds.isReady(getString(R.string.INTER_UNI))) {
                        UnityAds.show(this, getString(R.string.INTER_UNI));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.btPlayMain:
                // Opens the song chooser when the title still shows the main_click_play prompt or
                // MusicService isn't running. The next, previous and title cases below use the
                // same test.
                if (!songNameText.getText().toString().equals(getString(R.string.main_click_play)) && MusicService.isRunning) {

                } else {
                    Intent intentPlay = new Intent(MainActivity.this, ChooseMusicActivity.class);
                    startActivity(intentPlay);

                }
                break;
            case R.id.btNextMusicMain:
                if (!songNameText.getText().toString().equals(getString(R.string.main_click_play)) && MusicService.isRunning) {

                } else {
                    Intent intentNext = new Intent(MainActivity.this, ChooseMusicActivity.class);
                    startActivity(intentNext);
                }
                break;

            case R.id.btPreMusicMain:
                if (!songNameText.getText().toString().equals(getString(R.string.main_click_play)) && MusicService.isRunning) {

                } else {
                    Intent intentPre = new Intent(MainActivity.this, ChooseMusicActivity.class);
                    startActivity(intentPre);
                }
                break;
            case R.id.btEqualizerrMain:
                try {
                    Intent intent1Equalizer = new Intent(MainActivity.this, EqualizerEffectActivity.class);
                    startActivity(intent1Equalizer);
                    if (!showInterstitialIfLoaded() && UnityAds.isInitialized()
                            && UnityAds.isReady(getString(R.string.INTER_UNI))) {
                        UnityAds.show(this, getString(R.string.INTER_UNI));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.tvNameSongMain:
                if (!songNameText.getText().toString().equals(getString(R.string.main_click_play)) && MusicService.isRunning) {

                } else {
                    Intent intent1 = new Intent(MainActivity.this, ChooseMusicActivity.class);
                    startActivity(intent1);
                }
                break;

            case R.id.imgGiftMain:
                showGiftDialog();
                break;

            case R.id.imgModeMusicMain:
                try {
                    // Cycles 0 → 1 → 3 → 0 (normal, shuffle, repeat one) and sets
                    // MusicService.playMode directly, so the service sees the change at once. A
                    // stored 2 matches no branch and is written back unchanged.
                    if (playMode == 0) {
                        playMode = 1;
                        MusicService.playMode = PlayMode.SHUFFLE;
                        Toast.makeText(MainActivity.this, "SHUFFLE", Toast.LENGTH_SHORT).show();
                    } else if (playMode == 1) {
                        playMode = 3;
                        MusicService.playMode = PlayMode.REPEAT_ONE;
                        Toast.makeText(MainActivity.this, "REPEAT ONE", Toast.LENGTH_SHORT).show();
                    } else if (playMode == 3) {
                        playMode = 0;
                        MusicService.playMode = PlayMode.NORMAL;
                        Toast.makeText(MainActivity.this, "NORMAL", Toast.LENGTH_SHORT).show();
                    }
                    // The new mode is committed to preferences before updateModeIcon reads it back
                    // through PrefUtils.getPlayMode, which also overwrites playMode.
                    SharedPreferences.Editor editor = getSharedPreferences("sdfgdsfsdf", Context.MODE_PRIVATE).edit();
                    editor.putInt("gfgdf", playMode);
                    editor.commit();
                    updateModeIcon();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            case R.id.imgGiftNav:
                showGiftDialog();
                break;

            case R.id.imgNextVisualizer:
                refreshVisualizer(true);
                break;

            case R.id.imgPreVisualizer:
                refreshVisualizer(false);
                break;

            case R.id.imgCloseVisualizer:
                try {
                    // Closing hides the first native slot together with its close button, and
                    // AppHelper loads an ad into the second slot instead.
                    nativeAdLayout.setVisibility(View.GONE);
                    closeVisualizerButton.setVisibility(View.GONE);
                    AppHelper.loadNativeAd(nativeAdLayout2, MainActivity.this, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case R.id.imgChangeColorVisualizer:
                // true applies one of the seven visualizer colors at random to the visible view.
                randomizeVisualizerColor(true);
                break;

        }
    }

    /**
     * Builds a dialog that the back key can't close, offering free gems for a rewarded video, with
     * a native ad in it and the ad's media hidden. The positive button carries the cancel label
     * and only dismisses. The negative button, labelled app_accept, loads the rewarded video with
     * a loading bar.
     */
    public final void showGiftDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
        alertDialog.setIcon(R.drawable.ic_gift);
        alertDialog.setTitle("Get maximum 50 gems");
        alertDialog.setMessage("Would you like to watch video ad to get free gems?");

        LayoutInflater layoutInflaterAndroid = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflaterAndroid.inflate(R.layout.dialog_gift, null);
        LinearLayout nativeAdLayout1 = (LinearLayout) view.findViewById(R.id.lnNative);
        AppHelper.showNativeAd(nativeAdLayout1, MainActivity.this, true);

        alertDialog.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertDialog.setNegativeButton(R.string.app_accept, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    loadRewardedVideo(MainActivity.this, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();

            }
        });

        alertDialog.setView(view);
        alertDialog.setCancelable(false);
        alertDialog.show();

    }

    /**
     * Switches to the next or previous visualizer view and resets its color to the fixed
     * visualizer_7. It then hands the player's audio session to whichever view is now visible.
     * Without a player the view is switched but gets no session.
     */
    public final void refreshVisualizer(boolean isNext) {
        if (isNext) {
            updateVisualizer(true);
        } else {
            updateVisualizer(false);
        }
        randomizeVisualizerColor(false);
        if (MusicService.mediaPlayer != null) {
            try {
                // A Visualizer is opened on the same session, disabled and released before the
                // view gets the session id. A failure here is only printed, so the view is still
                // attached.
                Visualizer v = new Visualizer(MusicService.mediaPlayer.getAudioSessionId());
                v.setEnabled(false);
                v.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The five views are checked in index order, and only the first visible one gets the
            // session.
            if (circleBarVisualizer.getVisibility() == View.VISIBLE) {
                circleBarVisualizer.setPlayer(MusicService.mediaPlayer.getAudioSessionId());
            } else if (barVisualizer.getVisibility() == View.VISIBLE) {
                barVisualizer.setPlayer(MusicService.mediaPlayer.getAudioSessionId());
            } else if (lineVisualizer.getVisibility() == View.VISIBLE) {
                lineVisualizer.setPlayer(MusicService.mediaPlayer.getAudioSessionId());
            } else if (lineBarVisualizer.getVisibility() == View.VISIBLE) {
                lineBarVisualizer.setPlayer(MusicService.mediaPlayer.getAudioSessionId());
            } else if (circleVisualizer.getVisibility() == View.VISIBLE) {
                circleVisualizer.setPlayer(MusicService.mediaPlayer.getAudioSessionId());
            }
        }
    }

    /**
     * Creates and registers the play-state receiver only once, then sets the play button from the
     * live player state. With no player at all, the pause icon is shown.
     */
    public final void registerPlayStateReceiver() {

        try {
            if (playStateReceiver == null) {
                playStateReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // The id_state_button extra is true while playing, and a missing extra
                        // counts as not playing.
                        boolean playing = intent.getBooleanExtra("id_state_button", false);
                        if (playing == true) {
                            playButton.setImageResource(R.drawable.ic_pause_main);
                        } else {
                            playButton.setImageResource(R.drawable.ic_play_main);
                            isPlaying = false;
                            if (null != handler) {
                                handler.sendEmptyMessage(2);
                            }
                        }
                    }
                };
                IntentFilter filter = new IntentFilter("hhhhhh.change_state_button_play");
                registerReceiver(playStateReceiver, filter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (MusicService.mediaPlayer != null) {
                if (MusicService.mediaPlayer.isPlaying() == true) {
                    playButton.setImageResource(R.drawable.ic_pause_main);
                } else {
                    playButton.setImageResource(R.drawable.ic_play_main);
                }
            } else {
                playButton.setImageResource(R.drawable.ic_pause_main);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void loadRandomInterstitial() {
        // Draws 0 to 99 and picks Google when the draw is at most the stored Google percent. For
        // example, with 30 the 31 draws 0 to 30 choose Google and the other 69 choose the
        // publisher ad.
        int rand = new Random().nextInt(100);
        if (rand <= PrefUtils.getGoogleAdPercent(MainActivity.this)) {
            useGoogleInterstitial = true;
            loadGoogleInterstitial();
        } else {
            useGoogleInterstitial = false;
            loadPublisherInterstitial();
        }
    }

    /**
     * Creates a fresh Google interstitial for INTER_G, sets its listener, then requests it through
     * requestGoogleAd. Closing the ad requests the next one right away, so one can be ready for
     * the next showInterstitialIfLoaded.
     */
    public final void loadGoogleInterstitial() {
        try {
            googleInterstitialAd = new InterstitialAd(this);
            googleInterstitialAd.setAdUnitId(getString(R.string.INTER_G));

            googleInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    reloadGoogleInterstitial(MainActivity.this);
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    try {
                        if (useGoogleInterstitial) {
                            loadPublisherInterstitial();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    try {
                        AppHelper.logEvent(MainActivity.this, "ads_view_inter_gg",
                                "position", MainActivity.this.getClass().getSimpleName());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            requestGoogleAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like loadGoogleInterstitial, for the publisher unit INTER_M and with the fallback
     * condition reversed.
     */
    public final void loadPublisherInterstitial() {
        try {
            publisherInterstitialAd = new PublisherInterstitialAd(this);
            publisherInterstitialAd.setAdUnitId(getString(R.string.INTER_M));

            publisherInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    reloadPublisherInterstitial(MainActivity.this);
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    if (!useGoogleInterstitial) {
                        loadGoogleInterstitial();
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    try {
                        AppHelper.logEvent(MainActivity.this, "ads_view_inter_mog",
                                "position", MainActivity.this.getClass().getSimpleName());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            requestPublisherAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void randomizeVisualizerColor(boolean random) {
        // nextInt(7) gives 0 to 6, one value per visualizer color. The draw is made on every call
        // but used only when random is true; otherwise visualizer_7 is applied. Only the first
        // visible view in the order below is colored.
        Random rd = new Random();
        int i = rd.nextInt(7);
        int color = R.color.visualizer_7;
        int randomColor = R.color.visualizer_1;
        if (i == 0) {
            randomColor = R.color.visualizer_1;
        } else if (i == 1) {
            randomColor = R.color.visualizer_2;
        } else if (i == 2) {
            randomColor = R.color.visualizer_3;
        } else if (i == 3) {
            randomColor = R.color.visualizer_4;
        } else if (i == 4) {
            randomColor = R.color.visualizer_5;
        } else if (i == 5) {
            randomColor = R.color.visualizer_6;
        } else if (i == 6) {
            randomColor = R.color.visualizer_7;
        }
        if (random) {
            color = randomColor;
        }
        if (circleBarVisualizer.getVisibility() == View.VISIBLE) {
            circleBarVisualizer.setColor(ContextCompat.getColor(this, color));
        } else if (barVisualizer.getVisibility() == View.VISIBLE) {
            barVisualizer.setColor(ContextCompat.getColor(this, color));
        } else if (lineVisualizer.getVisibility() == View.VISIBLE) {
            lineVisualizer.setColor(ContextCompat.getColor(this, color));
        } else if (lineBarVisualizer.getVisibility() == View.VISIBLE) {
            lineBarVisualizer.setColor(ContextCompat.getColor(this, color));
        } else if (circleVisualizer.getVisibility() == View.VISIBLE) {
            circleVisualizer.setColor(ContextCompat.getColor(this, color));
        }
    }

    /**
     * Steps visualizerIndex around 0 to 4 with wrap, so 4 next gives 0 and 0 previous gives 4. It
     * then hides all five views and shows only the one at the new index.
     */
    public final void updateVisualizer(boolean isNext) {
        if (isNext) {
            visualizerIndex++;
            if (visualizerIndex == 5) {
                visualizerIndex = 0;
            }
        } else {
            visualizerIndex--;
            if (visualizerIndex == -1) {
                visualizerIndex = 4;
            }
        }
        circleBarVisualizer.setVisibility(View.GONE);
        barVisualizer.setVisibility(View.GONE);
        lineVisualizer.setVisibility(View.GONE);
        lineBarVisualizer.setVisibility(View.GONE);
        circleVisualizer.setVisibility(View.GONE);
        if (visualizerIndex == 0) {
            circleBarVisualizer.setVisibility(View.VISIBLE);
        } else if (visualizerIndex == 1) {
            barVisualizer.setVisibility(View.VISIBLE);
        } else if (visualizerIndex == 2) {
            lineVisualizer.setVisibility(View.VISIBLE);
        } else if (visualizerIndex == 3) {
            lineBarVisualizer.setVisibility(View.VISIBLE);
        } else if (visualizerIndex == 4) {
            circleVisualizer.setVisibility(View.VISIBLE);
        }
    }

    public final void requestGoogleAd() {
        // Returns without a request once ads are removed. The request is personalized when the
        // user chose personalized ads or the consent SDK places the user outside the EEA.
        // Otherwise it carries AppHelper.nonPersonalizedAdExtras for the AdMob adapter.
        // googleInterstitialAd must already be set, as loadGoogleInterstitial does before calling
        // this.
        AdRequest adRequest = null;
        try {
            boolean isRemoveAds = PrefUtils.isAdsRemoved(MainActivity.this);
            if (isRemoveAds) {
                return;
            }
            if (ConsentInformation.getInstance(MainActivity.this).getConsentStatus().
                    equals(ConsentStatus.PERSONALIZED) || !ConsentInformation.getInstance(MainActivity.this).
                    isRequestLocationInEeaOrUnknown()) {
                adRequest = new AdRequest.Builder().build();
            } else {
                Bundle extras = AppHelper.nonPersonalizedAdExtras();
                adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
            }
            googleInterstitialAd.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void requestPublisherAd() {
        // Uses the same removal and consent rules as requestGoogleAd, applied to
        // publisherInterstitialAd, which loadPublisherInterstitial sets before calling this.
        PublisherAdRequest adRequest = null;
        try {
            boolean isRemoveAds = PrefUtils.isAdsRemoved(MainActivity.this);
            if (isRemoveAds) {
                return;
            }
            if (ConsentInformation.getInstance(MainActivity.this).getConsentStatus().
                    equals(ConsentStatus.PERSONALIZED) || !ConsentInformation.getInstance(MainActivity.this).
                    isRequestLocationInEeaOrUnknown()) {
                adRequest = new PublisherAdRequest.Builder().build();
            } else {
                Bundle extras = AppHelper.nonPersonalizedAdExtras();
                adRequest = new PublisherAdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
            }
            publisherInterstitialAd.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the personalized choice in the consent SDK, starts interstitial loading, and fills
     * the drawer header's native slot when config_on is true.
     */
    public static void onConsentPersonalized(MainActivity context) {
        ConsentInformation.getInstance(context).
                setConsentStatus(ConsentStatus.PERSONALIZED);
        context.loadRandomInterstitial();
        try {
            View headerView = context.navigationView.getHeaderView(0);
            try {
                if (SettingConfigs.getInstance().getConfig().getBoolean("config_on")) {
                    LinearLayout nativeView = (LinearLayout) headerView.findViewById(R.id.lnNative);
                    AppHelper.showNativeAd(nativeView, context, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Does the same as onConsentPersonalized but records non-personalized, so later requests built
     * in this class carry the non-personalized extras.
     */
    public static void onConsentNonPersonalized(MainActivity context) {
        ConsentInformation.getInstance(context).
                setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        context.loadRandomInterstitial();

        try {
            View headerView = context.navigationView.getHeaderView(0);
            if (SettingConfigs.getInstance().getConfig().getBoolean("config_on")) {
                LinearLayout nativeView = (LinearLayout) headerView.findViewById(R.id.lnNative);
                AppHelper.showNativeAd(nativeView, context, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a consent form for the LINK_POLICY privacy page that offers personalized,
     * non-personalized and ad-free choices. It keeps the form in consentForm and starts loading
     * it. ConsentCallback receives the form's events.
     */
    public static void showConsentForm(MainActivity context) {
        URL url = null;
        try {
            url = new URL(context.getString(R.string.LINK_POLICY));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        context.consentForm = new ConsentForm.Builder(context, url)
                .withListener(new ConsentCallback(context))
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .withAdFreeOption()
                .build();

        context.consentForm.load();
    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    public final void startRemoveAdsPurchase() {
        // isRemoveAdsPurchased is set only in onBillingInitialized(). Until it has run, this shows
        // billing_not_initialized instead of starting the purchase.
        if (isRemoveAdsPurchased) {
            // Starts the purchase flow for ID_REMOVE_ADS. The result returns through
            // onActivityResult into the billing processor, which then calls onProductPurchased or
            // onBillingError.
            billingHelper.purchase(MainActivity.this, getString(R.string.ID_REMOVE_ADS));
        } else {
            Toast.makeText(this, R.string.billing_not_initialized, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        Toast.makeText(this, R.string.thank_you_purchased, Toast.LENGTH_SHORT).show();
        try {
            // look the product up in the billing cache
            String removeAdsId = getString(R.string.ID_REMOVE_ADS);
            if (billingHelper.isPurchased(removeAdsId)) {
                PrefUtils.setRemoveAds(MainActivity.this, true);
            } else {
                PrefUtils.setRemoveAds(MainActivity.this, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        Toast.makeText(this, R.string.purchase_cancel, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBillingInitialized() {
        isRemoveAdsPurchased = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The superclass sees the result only when billingHelper.handleActivityResult returns false for it.
        if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Needs a network connection; without one, only a toast is shown. It requests the VIDEO_M
     * rewarded video under the same consent rules as the interstitials and hands the results to
     * RewardedAdListener. With loadBar, a progress dialog that can't be cancelled is shown and
     * DelayedLoadRunnable is posted to run 15000 ms (15 s) later.
     */
    public static void loadRewardedVideo(MainActivity context, boolean loadBar) {
        try {
            if (AppUtils.isNetworkAvailable(context)) {
                // getRewardedVideoAdInstance returns the SDK's shared rewarded video object, so
                // the listener set next replaces any earlier one.
                context.rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
                context.rewardedVideoAd.setRewardedVideoAdListener(new RewardedAdListener(context, loadBar));

                PublisherAdRequest adRequest = null;
                if (ConsentInformation.getInstance(context).getConsentStatus().
                        equals(ConsentStatus.PERSONALIZED) || !ConsentInformation
                        .getInstance(context).isRequestLocationInEeaOrUnknown()) {
                    adRequest = new PublisherAdRequest.Builder().build();
                } else {
                    Bundle extras = AppHelper.nonPersonalizedAdExtras();
                    adRequest = new PublisherAdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                            .build();
                }

                context.rewardedVideoAd.loadAd(context.getString(R.string.VIDEO_M), adRequest);

                if (loadBar) {
                    try {
                        context.loadingDialog = new ProgressDialog(context);
                        context.loadingDialog.setIcon(R.drawable.ic_gift);
                        context.loadingDialog.setTitle(R.string.gift_for_you);
                        context.loadingDialog.setMessage(context.getString(R.string.wait_video));
                        context.loadingDialog.setCancelable(false);
                        context.loadingDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    new Handler().postDelayed(new DelayedLoadRunnable(context), 15000);
                }
            } else {
                Toast.makeText(context, R.string.check_connect_internet,
                        Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds gems and shows a dialog with the amount: 1 gem, or with isRandom a draw of nextInt(50)
     * + 1, that is 1 to 50. For example, 10 stored and a draw of 49 gives 50 gems and writes 60.
     * The drawer count is refreshed through PrefUtils.getGems after the commit.
     */
    public final void showGemsReward(boolean isRandom) {
        try {
            AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);
            LayoutInflater linf = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View inflator = linf.inflate(R.layout.layout_gems, null);
            congratulationText = (TextView) inflator.findViewById(R.id.tv2);
            gemsDialogText = (TextView) inflator.findViewById(R.id.tv1);
            TextView extraText = (TextView) inflator.findViewById(R.id.tv3);
            okButton = (Button) inflator.findViewById(R.id.btOk);

            int gems = 1;
            if (isRandom) {
                Random rd = new Random();
                gems = rd.nextInt(50) + 1;
            }
            int getGems = PrefUtils.getGems(MainActivity.this);
            getGems = getGems + gems;

            SharedPreferences sp = getSharedPreferences("sdfgdsfsdf", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // commit writes synchronously, so the PrefUtils.getGems read below runs after the
            // write has finished.
            editor.putInt("sdhffgfhfdgh", getGems);
            editor.commit();

            congratulationText.setText(getString(R.string.congratulation_2, gems));
            gemsText.setText("" + PrefUtils.getGems(MainActivity.this));
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // gemsDialog is assigned below before the dialog is shown, so it is set by
                        // the time OK can be pressed.
                        gemsDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            dialog.setView(inflator);

            gemsDialog = dialog.create();
            gemsDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void updateGiftButton() {
        // With a network connection, the gift and more-game buttons show and the gift button plays
        // scale_gift. Without one, both are hidden and the animation is cleared.
        try {
            if (AppUtils.isNetworkAvailable(MainActivity.this)) {
                giftAnimation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.scale_gift);
                giftButton.startAnimation(giftAnimation);
                giftButton.setVisibility(View.VISIBLE);
                moreGameButton.setVisibility(View.VISIBLE);
            } else {
                giftButton.clearAnimation();
                giftButton.setVisibility(View.GONE);
                moreGameButton.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills layout with a Google native ad. If the Google ad fails, it tries a Facebook native ad
     * instead. hideMedia is passed on to populateNativeAdView.
     */
    public void loadNativeAd(final LinearLayout layout, final Activity activity, final boolean hideMedia) {
        try {
            AdLoader adLoader = null;
            // The slot stays hidden until an ad arrives, and stays hidden entirely when ads are
            // removed.
            layout.setVisibility(View.GONE);
            if (PrefUtils.isAdsRemoved(activity)) {
                return;
            }
            AdLoader.Builder builder = new AdLoader.Builder(activity, activity.getString(R.string.NATIVE_L_G));

            builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                @Override
                public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                    try {
                        UnifiedNativeAdView adView = (UnifiedNativeAdView) activity.getLayoutInflater()
                                .inflate(R.layout.native_gg, null);
                        populateNativeAdView(unifiedNativeAd, adView, hideMedia);
                        layout.removeAllViews();
                        layout.addView(adView);
                        layout.setVisibility(View.VISIBLE);
                        // The close button appears with the ad, whichever layout was passed in.
                        closeVisualizerButton.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Video in native ads starts muted.
            VideoOptions videoOptions = new VideoOptions.Builder()
                    .setStartMuted(true)
                    .build();

            NativeAdOptions adOptions = new NativeAdOptions.Builder()
                    .setVideoOptions(videoOptions)
                    .build();

            builder.withNativeAdOptions(adOptions);

            adLoader = builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // On a Google failure, the slot and the close button are hidden before the
                    // Facebook ad is tried.
                    layout.setVisibility(View.GONE);
                    closeVisualizerButton.setVisibility(View.GONE);
                    // fall back to a Facebook native ad
                    try {
                        layout.setVisibility(View.GONE);
                        // The ads-removed check is made again here, at failure time.
                        if (!PrefUtils.isAdsRemoved(activity)) {
                            NativeAd nativeAd = new NativeAd(activity,
                                    activity.getString(R.string.NATIVE_L_FB));
                            // NativeFbAdListener receives this activity, the slot and the ad it
                            // must fill.
                            nativeAd.setAdListener(new NativeFbAdListener(MainActivity.this, layout, activity, nativeAd));
                            nativeAd.loadAd(NativeAdBase.MediaCacheFlag.ALL);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdImpression() {
                    // Each Google native impression logs an ads_view_native_gg event tagged with
                    // this class name.
                    super.onAdImpression();
                    try {
                        AppHelper.logEvent(MainActivity.this, "ads_view_native_gg",
                                "position", MainActivity.this.getClass().getSimpleName());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).build();
            AdRequest adRequest = null;
            if (ConsentInformation.getInstance(activity).getConsentStatus().
                    equals(ConsentStatus.PERSONALIZED) || !ConsentInformation.
                    getInstance(activity).isRequestLocationInEeaOrUnknown()) {
                adRequest = new AdRequest.Builder().build();
            } else {
                // npa set to 1 is the AdMob network extra that asks for non-personalized ads. Here
                // the bundle is built inline rather than through AppHelper.
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
            }
            adLoader.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers the asset views of the native_gg layout on adView, fills them from nativeAd, and
     * hides each optional asset (icon, price, store, stars) the ad lacks. Video ads use the
     * MediaView and hide the image; other ads hide the MediaView and show the first image, if any.
     * Each group has its own try, so a missing view in one group still lets the rest be filled.
     */
    public static void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView, boolean hideMedia) {
        try {
            VideoController vc = nativeAd.getVideoController();

            // NativeVideoCallbacks is set on the controller of every ad, whether or not it has
            // video.
            vc.setVideoLifecycleCallbacks(new NativeVideoCallbacks());
            adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
            adView.setBodyView(adView.findViewById(R.id.appinstall_body));
            adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
            adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
            adView.setPriceView(adView.findViewById(R.id.appinstall_price));
            adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));
            adView.setStoreView(adView.findViewById(R.id.appinstall_store));

            try {
                ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
                ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
                ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

                // A null icon hides the icon view, so no empty frame is left in the layout.
                if (nativeAd.getIcon() == null) {
                    adView.getIconView().setVisibility(View.GONE);
                } else {
                    adView.getIconView().setVisibility(View.VISIBLE);
                    ((ImageView) adView.getIconView()).setImageDrawable(
                            nativeAd.getIcon().getDrawable());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // The MediaView is looked up for every ad but registered on adView only for video ads.
            MediaView mediaView = (MediaView) adView.findViewById(R.id.appinstall_media);
            adView.setImageView(adView.findViewById(R.id.appinstall_image));

            if (vc.hasVideoContent()) {
                try {
                    adView.setMediaView(mediaView);
                    adView.getImageView().setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                try {
                    mediaView.setVisibility(View.GONE);
                    List<com.google.android.gms.ads.formats.NativeAd.Image> images = nativeAd.getImages();
                    // Only the first image of the list is shown, and a null or empty list hides
                    // the image view.
                    if (images != null && images.size() > 0) {
                        adView.getImageView().setVisibility(View.VISIBLE);
                        ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
                    } else {
                        adView.getImageView().setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // With hideMedia, both the image and the media view are hidden, whatever the ad
            // contains.
            if (hideMedia) {
                try {
                    adView.getImageView().setVisibility(View.GONE);
                    mediaView.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            try {
                if (nativeAd.getPrice() == null) {
                    adView.getPriceView().setVisibility(View.GONE);
                } else {
                    adView.getPriceView().setVisibility(View.VISIBLE);
                    ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (nativeAd.getStore() == null) {
                    adView.getStoreView().setVisibility(View.GONE);
                } else {
                    adView.getStoreView().setVisibility(View.VISIBLE);
                    ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // The rating is set before the stars are made visible, so they never show a stale
                // value.
                if (nativeAd.getStarRating() == null) {
                    adView.getStarRatingView().setVisibility(View.GONE);
                } else {
                    ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
                    adView.getStarRatingView().setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // setNativeAd comes last, after every asset view is registered and filled, so the SDK
            // binds the ad to the finished view.
            adView.setNativeAd(nativeAd);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
