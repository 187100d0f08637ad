/*
 * Plays one video full screen with a MediaPlayer drawn onto a SurfaceView inside nested horizontal
 * and vertical scroll views, where zoom means enlarging the surface's fixed size beyond the screen
 * width. onCreate wires the views and listeners, resolves the file path and calls play(), which
 * prepares the player synchronously, restores the position and playback parameters and sizes the
 * surface to the video's aspect ratio. Two self-reposting Handler tasks share state with the touch
 * and button handlers: one moves the seek bar and elapsed-time label and enforces A-B repeat, the
 * other counts seconds since the last interaction and hides the controls after about four. Speed
 * and pitch changes reset the player and replay from the last seek-bar position, and a lock mode
 * turns taps into a triple-tap play/pause toggle. Broadcasts can start or pause playback from
 * outside, and destroying the activity broadcasts a request for an interstitial ad.
 */
package com.rentavex.zoomplayerclassic.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingUtil;

import com.rentavex.zoomplayerclassic.R;
import com.rentavex.zoomplayerclassic.databinding.ActivityPlayerBinding;
import com.rentavex.zoomplayerclassic.other.AppUtility;
import com.rentavex.zoomplayerclassic.other.OuterHorizontalScrollView;
import com.rentavex.zoomplayerclassic.other.TouchableFrameLayout;
import com.rentavex.zoomplayerclassic.other.TouchableRelativeLayout;
import com.rentavex.zoomplayerclassic.other.TouchableScrollView;
import com.rentavex.zoomplayerclassic.other.TouchableSurfaceView;
import com.rentavex.zoomplayerclassic.other.Video;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Implements the surface callback to attach the player once the surface exists, the touch listener
 * shared by the scroll views, surface and decor view, and the player's error listener.
 */
public class PlayerActivity extends AppCompatActivity implements SurfaceHolder.Callback, View.OnTouchListener, MediaPlayer.OnErrorListener {
    /**
     * Static, so the path outlives this instance; play() parses it as a Uri, onSaveInstanceState
     * stores it and the recent-videos entry is built from it.
     */
    public static String filepath;
    /**
     * Actions the receiver registered in onCreate listens for; another component can broadcast
     * them to start or pause this player.
     */
    public static final String EVENT_MEDIA_PLAY = "com.rentavex.zoomplayerclassic.EVENT_MEDIA_PLAY";
    public static final String EVENT_MEDIA_PAUSE = "com.rentavex.zoomplayerclassic.EVENT_MEDIA_PAUSE";
    /**
     * Each instance has its own player. onCreate creates it and onDestroy releases it and sets it
     * to null.
     */
    private MediaPlayer zoomPlayer;
    boolean pausing = false;
    Handler autoHidehandler;
    TouchableScrollView vScrollView;
    AlertDialog playBckDialog;
    TextView displayView1, displayView2, rightDuration, leftDuration, pauseView;
    OuterHorizontalScrollView hScrollView;
    TouchableFrameLayout frameLayout;
    PlaybackParams playbackParams;
    /**
     * Video dimensions default to 1920x1080 until play() overwrites them with the player's values,
     * which are 0 when preparing failed; screenWidth is the base width for every surface resize
     * and durationMax holds the length in milliseconds.
     */
    int width = 1920, height = 1080, screenWidth, screenHeight, durationMax = 0;
    /**
     * Counts one-second auto-hide ticks since the last interaction; every handler that should keep
     * the controls up sets it back to 0 through resetAutohide().
     */
    int autoHideCount = 0;
    ImageView unLockButton, lockButton;
    ImageButton pauseAndPlay;
    ScaleGestureDetector scaleGestureDetector;
    SeekBar durationSlider;
    AppCompatImageView dropdown_menu;
    Handler durationhandler = new Handler();
    String path;
    Button p_hign_btn, p_low_btn, sp_slow_btn, sp_fast_btn, ab_start_btn, ab_end_btn;
    TextView close_repeat;
    View decorView;
    /**
     * Set by onPause and onStop; while true the duration updater stops posting itself, so the
     * slider freezes until onResume posts a new updater.
     */
    boolean I_AM_NOT_IN_ACTIVITY = false;
    SharedPreferences.Editor preferences;

    private boolean pauseByAds = false;
    private SurfaceHolder holder;
    private TouchableSurfaceView mPreview;
    TouchableFrameLayout mainParent;
    /**
     * When locked, touch-ups do not bring back the controls but count toward the triple-tap toggle
     * and show the unlock button.
     */
    boolean locked = false;

    /**
     * Speed and pitch start at normal rate and are stepped by 0.1 between the bounds below; they
     * are copied into playbackParams, which play() applies on Android 6.0 and later.
     */
    float speed = 1f;
    float maxSpeed = 1.5f;
    float minSpeed = 0.5f;

    float pitch = 1f;
    float maxPitch = 1.5f;
    float minPitch = 0.5f;

    /**
     * While true, listenForAB_Repeat jumps back to ab_repeat_start once the position passes
     * ab_repeat_end; both are in milliseconds.
     */
    boolean ab_mode = false;

    int ab_repeat_start, ab_repeat_end;

    ScaleGestureDetector mScaleDetector;

    private LinearLayout ab_repeat_controls, zoomSlideControls, mediaControls, durationControls;
    SeekBar zoomSlider;
    TouchableRelativeLayout controlContainer;
    SyncPlayReceiver syncPlayReceiver;


    /**
     * Begins with the whole video as the loop range, start 0 and end the full duration, so nothing
     * loops until B is set; it also brings the controls up so the A-B row can be seen.
     */
    public void showAB_Repeat() {
        ab_mode = true;
        ab_repeat_controls.setVisibility(View.VISIBLE);
        ab_repeat_start = 0;
        ab_repeat_end = zoomPlayer.getDuration();
        showPlayerControls();
    }

    /**
     * Only stops the looping and hides the row; the stored start, end and the button labels stay
     * as they were.
     */
    public void closeAB_Repeat() {
        ab_mode = false;
        ab_repeat_controls.setVisibility(View.GONE);
    }

    /**
     * Builds a new dialog each time. The four buttons change the fields, copy both values into
     * playbackParams and then reset the player and call play(), which prepares the file again,
     * applies the parameters and seeks to rememberCurrentDuration, the last seek-bar position.
     * Below Android 6.0 PlaybackParams is unavailable, so only a toast is shown.
     */
    public void showMediaSpeedController() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_speed_pitch, null, false);
            sp_slow_btn = dialogView.findViewById(R.id.sp_slow_btn);
            sp_fast_btn = dialogView.findViewById(R.id.sp_faster_btn);
            p_low_btn = dialogView.findViewById(R.id.p_low_btn);
            p_hign_btn = dialogView.findViewById(R.id.p_hign_btn);
            displayView1 = dialogView.findViewById(R.id.displayView1);
            displayView2 = dialogView.findViewById(R.id.displayView2);
            // Formats with at most one decimal, so 1.0 shows as 1 and 0.9 as 0.9.
            DecimalFormat decimal = new DecimalFormat("#.#");
            displayView1.setText(decimal.format(speed));
            displayView2.setText(decimal.format(pitch));

            sp_slow_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The bound is tested before the step, so each press lowers by 0.1 only while
                    // speed is still above minSpeed; the value is a float and gathers rounding,
                    // which the one-decimal display hides.
                    if (speed > minSpeed) {
                        speed = speed - 0.1f;
                        DecimalFormat decimal = new DecimalFormat("#.#");
                        displayView1.setText(decimal.format(speed));
                        displayView2.setText(decimal.format(pitch));
                        playbackParams.setSpeed(speed);
                        playbackParams.setPitch(pitch);
                        // setDataSource in play() needs an idle player, so reset() must come
                        // first; the player forgets its position, which comes back only through
                        // rememberCurrentDuration.
                        zoomPlayer.reset();
                        play();
                    }
                }
            });
            // Same pattern as the slower button: raises speed by 0.1 while below maxSpeed, then
            // resets and replays with the new parameters.
            sp_fast_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (speed < maxSpeed) {
                        speed = speed + 0.1f;
                        DecimalFormat decimal = new DecimalFormat("#.#");
                        displayView1.setText(decimal.format(speed));
                        displayView2.setText(decimal.format(pitch));
                        playbackParams.setSpeed(speed);
                        playbackParams.setPitch(pitch);
                        zoomPlayer.reset();
                        play();
                    }
                }
            });
            // The pitch buttons work the same way between minPitch and maxPitch, resending the
            // current speed alongside the new pitch.
            p_low_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (pitch > minPitch) {
                        pitch = pitch - 0.1f;
                        DecimalFormat decimal = new DecimalFormat("#.#");
                        displayView1.setText(decimal.format(speed));
                        displayView2.setText(decimal.format(pitch));
                        playbackParams.setSpeed(speed);
                        playbackParams.setPitch(pitch);
                        zoomPlayer.reset();
                        play();
                    }
                }
            });
            p_hign_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (pitch < maxPitch) {
                        pitch = pitch + 0.1f;
                        DecimalFormat decimal = new DecimalFormat("#.#");
                        displayView1.setText(decimal.format(speed));
                        displayView2.setText(decimal.format(pitch));
                        playbackParams.setSpeed(speed);
                        playbackParams.setPitch(pitch);
                        zoomPlayer.reset();
                        play();
                    }
                }
            });

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle("\ud83d\udd0aSpeed and Pitch");
            alertDialog.setPositiveButton("Done\u00e2\u0153\u201c", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Dismisses through the stored field; the parameters already applied stay in
                    // effect.
                    playBckDialog.dismiss();
                }
            });
            alertDialog.setView(dialogView);
            playBckDialog = alertDialog.create();
            playBckDialog.show();

        } else {
            Toast.makeText(this, "Sorry, Android 6.0 Up", Toast.LENGTH_LONG).show();
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the position, duration, path and video size so a recreated activity can return to
        // the same place.
        outState.putInt("currentDuration", zoomPlayer.getCurrentPosition());
        currentDuration = zoomPlayer.getCurrentPosition();
        outState.putInt("max", durationMax);
        outState.putString("file", filepath);
        outState.putInt("mp_width", width);
        outState.putInt("mp_height", height);
        super.onSaveInstanceState(outState);
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The framework calls this after onCreate and onStart, so play() has already prepared the
        // new player and the seek lands in the same file; the restored width and height replace
        // the values play() just read.
        zoomPlayer.seekTo(savedInstanceState.getInt("currentDuration"));
        durationMax = savedInstanceState.getInt("max");
        filepath = savedInstanceState.getString("file");
        width = savedInstanceState.getInt("mp_width");
        height = savedInstanceState.getInt("mp_height");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reads the video size that play() saved under the zoom_play preferences.
        SharedPreferences savedData = getSharedPreferences("zoom_play", MODE_PRIVATE);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Toast.makeText(this, "landscape", Toast.LENGTH_SHORT).show();
            screenHeight = getActualScreenHeight();
            // In landscape the base width is half the real screen width. Example: a 2400 x 1080
            // screen gives 1200, and a 1920 x 1080 video gets a 1200 x 675 surface, since 1200 *
            // 1080 / 1920 is 675 in integer math.
            screenWidth = getActualScreenWidth() / 2;
            // Skips resizing when no width was saved or it was 0, which also avoids dividing by
            // zero.
            if (savedData.getInt("savedVideoWidth", 0) > 0) {
                holder.setFixedSize(Math.round(screenWidth), Math.round(screenWidth * savedData.getInt("savedVideoHeight", 0) / savedData.getInt("savedVideoWidth", 0)));
                // Zoom goes back to 0; if progress was above 0 this fires the zoom listener, which
                // resizes again at the new base width and recentres vertically.
                zoomSlider.setProgress(0);
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Toast.makeText(this, "portrait", Toast.LENGTH_SHORT).show();
            screenHeight = getActualScreenHeight();
            // Portrait uses the full real width as the base.
            screenWidth = getActualScreenWidth();
            if (savedData.getInt("savedVideoWidth", 0) > 0) {
                holder.setFixedSize(Math.round(screenWidth), Math.round(screenWidth * savedData.getInt("savedVideoHeight", 0) / savedData.getInt("savedVideoWidth", 0)));
                zoomSlider.setProgress(0);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Title and fullscreen flags are set before the content view is inflated below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        decorView = getWindow().getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }
        ActivityPlayerBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_player);
        // Gives the horizontal scroll view a reference to the vertical one it contains.
        binding.horizontal.scrollView = binding.vertical;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Left null on older versions; the uses shown in play() and the speed dialog are
            // behind the same version check.
            playbackParams = new PlaybackParams();
        }
        mPreview = findViewById(R.id.surfaceView);
        zoomSlider = findViewById(R.id.zoomSlide);
        vScrollView = findViewById(R.id.vertical);
        controlContainer = findViewById(R.id.controlContainer);
        mainParent = findViewById(R.id.mainParent);
        hScrollView = findViewById(R.id.horizontal);
        pauseAndPlay = findViewById(R.id.pauseAndPlay);
        durationSlider = findViewById(R.id.durationSlider);
        leftDuration = findViewById(R.id.leftDuration);
        rightDuration = findViewById(R.id.rightDuration);
        pauseView = findViewById(R.id.pauseView);
        lockButton = findViewById(R.id.lockButton);
        unLockButton = findViewById(R.id.unlockButton);
        dropdown_menu = findViewById(R.id.dropdown_menu);
        ab_repeat_controls = findViewById(R.id.ab_repeatControls);
        zoomSlideControls = findViewById(R.id.zoomSlideControls);
        mediaControls = findViewById(R.id.media_controls);
        durationControls = findViewById(R.id.durationControls);
        ab_start_btn = findViewById(R.id.repeat_ab_start);
        ab_end_btn = findViewById(R.id.repeat_ab_end);
        close_repeat = findViewById(R.id.close_ab_repeat);
        zoomPlayer = new MediaPlayer();
        IntentFilter filter = new IntentFilter(EVENT_MEDIA_PLAY);
        filter.addAction(EVENT_MEDIA_PAUSE);
        syncPlayReceiver = new SyncPlayReceiver();
        // The receiver registered here is unregistered first thing in onDestroy, before the player
        // is released.
        registerReceiver(syncPlayReceiver, filter);
        // Pinch events reach this detector only through onTouch, and only while two or more
        // pointers are down; its listener turns the scale into zoom-slider steps.
        mScaleDetector = new ScaleGestureDetector(this, new MyPinchListener());
        // All four views share onTouch, so a tap anywhere shows the controls or, when locked,
        // counts toward the triple tap.
        vScrollView.setOnTouchListener(this);
        hScrollView.setOnTouchListener(this);
        mPreview.setRelativeLayoutWithControls(controlContainer);
        mPreview.setOnTouchListener(this);
        decorView.setOnTouchListener(this);
        ab_start_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label doubles as state: plain A means no start point. The first press
                // records the current position and shows it as a time; the next press restores A
                // and sets the start to 0, discarding the position just stored.
                ab_repeat_start = zoomPlayer.getCurrentPosition();
                if (ab_start_btn.getText().toString().equals("A"))
                    ab_start_btn.setText(getDurationFormatted(zoomPlayer.getCurrentPosition()));
                else {
                    ab_start_btn.setText("A");
                    ab_repeat_start = 0;
                }
            }
        });
        ab_end_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // B is accepted only at a position after the start. Pressing again returns the
                // end to the full duration.
                if (!ab_end_btn.getText().toString().equals("B") || zoomPlayer.getCurrentPosition() > ab_repeat_start) {
                    // When clearing, the position is stored for a moment and then replaced by the
                    // full duration.
                    ab_repeat_end = zoomPlayer.getCurrentPosition();
                    if (ab_end_btn.getText().toString().equals("B"))
                        ab_end_btn.setText(getDurationFormatted(zoomPlayer.getCurrentPosition()));
                    else {
                        ab_end_btn.setText("B");
                        ab_repeat_end = zoomPlayer.getDuration();
                    }
                }
            }
        });
        close_repeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAB_Repeat();
            }
        });
        vScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            public void onScrollChanged() {
                // Any vertical scroll hides the controls and clears a pending triple-tap count.
                tap = 0;
                dismissControls();
            }
        });
        dropdown_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu pm = new PopupMenu(PlayerActivity.this, dropdown_menu);
                pm.getMenuInflater().inflate(R.menu.popup_menu_items, pm.getMenu());
                pm.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.pitch_speed:
                                showMediaSpeedController();
                                break;
                            case R.id.ab_repeat:
                                showAB_Repeat();
                                break;
                        }
                        // Returning false leaves the click unconsumed; the chosen action has
                        // already run.
                        return false;
                    }
                });
                pm.show();
            }
        });
        pauseAndPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles by the player's own state rather than a stored flag, and restarts the
                // auto-hide count either way.
                if (zoomPlayer != null && zoomPlayer.isPlaying()) {
                    pauseAndPlay.setBackgroundResource(android.R.drawable.ic_media_play);
                    zoomPlayer.pause();
                    pauseView.setVisibility(View.VISIBLE);
                } else {
                    pauseAndPlay.setBackgroundResource(android.R.drawable.ic_media_pause);
                    zoomPlayer.start();
                    pauseView.setVisibility(View.GONE);
                }
                autoHideCount = 0;
            }
        });
        lockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Locking hides the controls, fades in the unlock button and switches to sticky
                // immersive mode, where swiped-in bars hide again by themselves.
                locked = true;
                Toast lock = new Toast(PlayerActivity.this);
                View view1 = LayoutInflater.from(PlayerActivity.this).inflate(R.layout.lock_message, null, false);
                lock.setView(view1);
                lock.setDuration(Toast.LENGTH_LONG);
                lock.show();
                dismissControls();
                if (unLockButton.getVisibility() == View.GONE) {
                    unLockButton.startAnimation(AnimationUtils.loadAnimation(PlayerActivity.this, android.R.anim.fade_in));
                    unLockButton.setVisibility(View.VISIBLE);
                }
                View decorView = getWindow().getDecorView();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                }
                resetAutohide();
            }
        });
        unLockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlocks at once, but the controls are shown and the unlock button hidden only if
                // the controls are currently hidden.
                locked = false;
                if (!controlsVisible()) {
                    showPlayerControls();
                    unLockButton.setVisibility(View.GONE);
                    resetAutohide();
                }
            }
        });
        autoHidehandler = new Handler();
        // Starts the one-second tick that hides the controls; the task reposts itself, onStop
        // clears it and onRestart starts it again.
        autoHidehandler.postDelayed(new autoHideControls(), 1000);
        screenHeight = getActualScreenHeight();
        screenWidth = getActualScreenWidth();
        // play() runs before the surface exists; surfaceCreated later attaches the display to the
        // already prepared player.
        holder = mPreview.getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        setUpBannerAd();
        Bundle bundle = getIntent().getExtras();
        // The path comes from the "video_path" extra, otherwise from the data Uri (a content Uri
        // is kept whole). If neither is present, the static filepath keeps the value from a
        // previous instance.
        if (getIntent().hasExtra("video_path")) {
            filepath = getIntent().getStringExtra("video_path");
        } else {
            Uri uri = getIntent().getData();
            if (uri != null) {
                filepath = "content".equals(uri.getScheme()) ? uri.toString() : uri.getPath();
            }
        }
        // play() prepares synchronously, so durationMax and the video size are known when the code
        // below reads them.
        play();
        AppUtility utility = new AppUtility(this);
        Video video = new Video();
        video.setVideoPath(filepath);
        utility.addRecentVideo(video);
        long millis = durationMax;
        // Formats durationMax as hours, minutes and seconds by subtracting the larger units; for
        // example 3,725,000 ms gives 01:02:05.
        String hms = String.format(Locale.ENGLISH, "%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
        rightDuration.setText(hms);
        // The slider works in milliseconds, matching the updater's setProgress and the seekTo
        // calls.
        durationSlider.setMax(zoomPlayer.getDuration());
        // The updater reposts itself every millisecond while the activity is in front.
        durationhandler.postDelayed(new updateDuration(), 1);
        // Zoom adds up to five screen widths of extra surface width on top of the base width.
        zoomSlider.setMax(Math.round(screenWidth * 5));
        zoomSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean refreshByUser) {
                if (zoomPlayer.getVideoWidth() > 0) {
                    // Width grows by the slider value and height keeps the video's aspect ratio.
                    // Example: base 1080, progress 1080 and a 1920 x 1080 video give a 2160 x 1215
                    // surface. The width check avoids dividing by zero before a video is loaded.
                    holder.setFixedSize(Math.round(screenWidth + i), Math.round((screenWidth + i) * zoomPlayer.getVideoHeight() / zoomPlayer.getVideoWidth()));
                    resetAutohide();
                    if (i == 0) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            // At zoom 0 the vertical view is scrolled to half its maximum scroll
                            // amount minus the scrollbar size.
                            vScrollView.scrollTo(0, Math.round(vScrollView.getMaxScrollAmount() / 2 - vScrollView.getScrollBarSize()));
                        }
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                showPlayerControls();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        zoomPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // On completion the screen is unlocked and the controls return in plain immersive
                // mode, so the user can replay or leave.
                pauseAndPlay.setBackgroundResource(android.R.drawable.ic_media_play);
                locked = false;
                if (!controlsVisible()) {
                    showPlayerControls();
                    unLockButton.setVisibility(View.GONE);
                    View decorView = getWindow().getDecorView();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE);
                    }
                    resetAutohide();
                }
            }
        });
        durationSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Tells drags apart from the updater's setProgress calls; only progress changes during
            // a drag seek the player.
            boolean touched = false;

            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean refreshByUser) {
                // Every change, including the updater's, is remembered so that play() after a
                // reset resumes from the last shown position.
                rememberCurrentDuration = i;
                if (touched) {
                    zoomPlayer.seekTo(i);
                    resetAutohide();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                touched = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                touched = false;
            }
        });
        scaleGestureDetector = new ScaleGestureDetector(this, new MyOnScaleGestureListener());
    }

    public void resetAutohide() {
        autoHideCount = 0;
    }

    /**
     * Hours are not wrapped at 24, so 90,061,000 ms becomes 25:01:01.
     */
    private String getDurationFormatted(long millis) {

        return String.format(Locale.ENGLISH, "%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
        );
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Pausing also shows the paused overlay and play icon, and the flag set below stops the
        // updater from posting itself again.
        if (zoomPlayer != null)
            zoomPlayer.pause();
        pauseView.setVisibility(View.VISIBLE);
        pauseAndPlay.setBackgroundResource(android.R.drawable.ic_media_play);
        I_AM_NOT_IN_ACTIVITY = true;
        durationhandler.removeCallbacks(new updateDuration(), 1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            mPreview.requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
        I_AM_NOT_IN_ACTIVITY = false;
        // Posts a fresh updater, because the previous one stopped reposting once the flag was set;
        // the controls are shown and the auto-hide count restarts.
        durationhandler.postDelayed(new updateDuration(), 1);
        showPlayerControls();
        resetAutohide();
        // Playback resumes here only when pauseByAds is set; otherwise the video stays paused
        // after returning.
        if (pauseByAds) {
            zoomPlayer.start();
            pauseByAds = false;
            pauseView.setVisibility(View.GONE);
            pauseAndPlay.setBackgroundResource(android.R.drawable.ic_media_pause);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The player was prepared in play() before the surface existed; frames are drawn once this
        // attaches the holder.
        zoomPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * Expects an idle player: the new one from onCreate or one just reset by the speed and pitch
     * buttons. Preparation is synchronous and blocks until the file is ready, and every exception
     * caught here is turned into the single error dialog through onError.
     */
    void play() {
        try {
            zoomPlayer.setOnErrorListener(this);
            // filepath may be a content Uri string or a plain file path; Uri.parse takes both.
            zoomPlayer.setDataSource(this, Uri.parse(filepath));
            zoomPlayer.prepare();
            durationMax = zoomPlayer.getDuration();
            zoomPlayer.start();
            // Starts before seeking; rememberCurrentDuration is 0 on first play and the last
            // slider position when replaying after a parameter change.
            zoomPlayer.seekTo(rememberCurrentDuration);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                zoomPlayer.setPlaybackParams(playbackParams);
            SharedPreferences savedData = getSharedPreferences("zoom_play", MODE_PRIVATE);
            preferences = savedData.edit();
            // The video size is saved for onConfigurationChanged.
            preferences.putInt("savedVideoWidth", zoomPlayer.getVideoWidth());
            preferences.putInt("savedVideoHeight", zoomPlayer.getVideoHeight());
            preferences.apply();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            onError(zoomPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            onError(zoomPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        } catch (Exception e) {
            e.printStackTrace();
            onError(zoomPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
        // This runs even when preparing failed, after the error dialog is shown. In that case the
        // video width is 0 and the resize below is skipped.
        pauseView.setVisibility(View.GONE);
        height = zoomPlayer.getVideoHeight();
        width = zoomPlayer.getVideoWidth();
        if (zoomPlayer.getVideoWidth() > 0) {
            // The surface takes the base width and the video's aspect ratio, then the vertical
            // view is centred. Example: base 1080 and a 1280 x 720 video give 1080 x 607, since
            // 1080 * 720 / 1280 = 607.5 is truncated by integer division.
            holder.setFixedSize(Math.round(screenWidth), Math.round(screenWidth * zoomPlayer.getVideoHeight() / zoomPlayer.getVideoWidth()));
            vScrollView.scrollTo(0, Math.round(vScrollView.getMaxScrollAmount() / 2));
        }
        // Keeps the screen on while the video plays.
        zoomPlayer.setScreenOnWhilePlaying(true);
    }

    long startTime;


    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Calls performClick because a touch listener replaces the normal click path, which
        // accessibility services expect to see.
        view.performClick();
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            startTime = Calendar.getInstance().getTimeInMillis();
        }
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            if (!locked) {
                showPlayerControls();
                View decorView = getWindow().getDecorView();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE);
                }
                resetAutohide();
            } else {
                if (unLockButton.getVisibility() == View.GONE) {
                    unLockButton.startAnimation(AnimationUtils.loadAnimation(PlayerActivity.this, android.R.anim.fade_in));
                    unLockButton.setVisibility(View.VISIBLE);
                }
                // While locked, a quick triple tap toggles playback
                tapHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tap = 0;
                    }
                }, max_touchDuration);
                // Each touch-up posts its own reset for 300 ms later, so the toggle needs three
                // touch-ups before the first one's reset runs. Example: taps at 0, 120 and 250 ms
                // reach 3 and toggle; taps at 0, 200 and 350 ms are cut off by the reset at 300,
                // leaving the count at 1.
                tap++;
                if (tap > 2) {
                    tap = 0;
                    if (zoomPlayer != null && zoomPlayer.isPlaying()) {
                        zoomPlayer.pause();
                        pauseAndPlay.setBackgroundResource(android.R.drawable.ic_media_play);
                    } else if (zoomPlayer != null) {
                        zoomPlayer.start();
                        pauseView.setVisibility(View.GONE);
                        pauseAndPlay.setBackgroundResource(android.R.drawable.ic_media_pause);
                    }
                }
                resetAutohide();
            }
        }
        // With two or more pointers the event goes to the pinch detector and is consumed, so the
        // scroll views do not also scroll; controls and the pause overlay are hidden during the
        // pinch.
        if (motionEvent.getPointerCount() > 1) {
            if (controlsVisible()) {
                dismissControls();
            }
            pauseView.setVisibility(View.GONE);
            mScaleDetector.onTouchEvent(motionEvent);
            return true;
        }
        return false;
    }

    /**
     * Time window for the triple tap, in milliseconds.
     */
    long max_touchDuration = 300;
    int tap = 0;
    Handler tapHandler = new Handler();


    /**
     * Turns a pinch into zoom-slider steps; the slider listener does the actual resize.
     */
    class MyPinchListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        public boolean onScale(ScaleGestureDetector detector) {
            float zoomfactor = detector.getScaleFactor();
            Log.i("ZoomFactor", String.valueOf(zoomfactor));
            try {
                if (zoomfactor > 1) {
                    // Steps are 30 times the scale factor, truncated. Example: progress 100 with
                    // factor 1.05 gives 131, and with factor 0.95 gives 71. The slider clamps the
                    // result to its range.
                    zoomSlider.setProgress((int) (zoomSlider.getProgress() + (zoomfactor * 30)));
                } else {
                    zoomSlider.setProgress((int) (zoomSlider.getProgress() - (zoomfactor * 30)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
        }


        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }
    }


    /**
     * Limits the error dialog to one per activity instance; later errors are swallowed.
     */
    int errorCount = 0;

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
        // Returning true marks every error as handled, so the player does not go on to call the
        // completion listener.
        if (errorCount == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            Log.i("ErrorJ", String.valueOf(i));
            builder.setIcon(android.R.drawable.stat_notify_error);
            builder.setMessage(R.string.player_error_message);
            builder.setCancelable(false).setPositiveButton(R.string.ok_text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // OK closes the activity unless the player is playing.
                    if (!zoomPlayer.isPlaying()) {
                        dialogInterface.dismiss();
                        finish();
                    } else {
                        dialogInterface.dismiss();
                    }
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            errorCount++;
        }
        return true;
    }

    /**
     * Called from the updater. Example: start 10,000 and end 25,000 send playback back to 10,000
     * once the position passes 25,000; with the default end at the full duration the jump happens
     * only if the position exceeds the length.
     */
    public void listenForAB_Repeat() {
        if (ab_mode) {
            if (zoomPlayer.getCurrentPosition() > ab_repeat_end)
                zoomPlayer.seekTo(ab_repeat_start);
        }
    }

    /**
     * Ticks about every millisecond on the main thread. While playing it moves the duration
     * slider, which also updates rememberCurrentDuration through the slider listener, and the
     * elapsed-time label. Once the out-of-activity flag is set it neither reposts nor checks A-B
     * repeat, which ends the chain.
     */
    class updateDuration implements Runnable {
        public void run() {
            if (!I_AM_NOT_IN_ACTIVITY) {
                if (zoomPlayer != null) {
                    try {
                        if (zoomPlayer.isPlaying()) {
                            durationSlider.setProgress(zoomPlayer.getCurrentPosition());
                            long millis = zoomPlayer.getCurrentPosition();
                            String hms = getDurationFormatted(millis);
                            leftDuration.setText(hms);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                durationhandler.postDelayed(this, 1L);
                listenForAB_Repeat();
            }
        }
    }

    /**
     * Last duration-slider value in milliseconds; play() seeks to it after starting.
     */
    int rememberCurrentDuration = 0;
    private int currentDuration;

    /**
     * Runs every second. After four ticks without a reset it hides the unlock button and the
     * controls, but only while the video is playing, so a paused video keeps its controls.
     * Exceptions are logged and the tick keeps going.
     */
    class autoHideControls implements Runnable {
        public void run() {
            autoHideCount++;
            if (autoHideCount >= 4) {
                try {
                    if (zoomPlayer.isPlaying() && zoomPlayer != null) {
                        if (unLockButton.getVisibility() == View.VISIBLE) {
                            unLockButton.startAnimation(AnimationUtils.loadAnimation(PlayerActivity.this, android.R.anim.fade_out));
                            unLockButton.setVisibility(View.GONE);
                        }
                        if (controlsVisible())
                            dismissControls();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            autoHidehandler.postDelayed(this, 1000);
        }
    }

    /**
     * The real size includes the system bars on KitKat and later; older versions fall back to the
     * size without them.
     */
    public int getActualScreenWidth() {
        Display display = ((WindowManager) getApplication().
                getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point realSize = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            display.getRealSize(realSize);
        } else {
            display.getSize(realSize);
        }
        return realSize.x;
    }

    public int getActualScreenHeight() {
        Display display = ((WindowManager) getApplication().
                getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point realSize = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            display.getRealSize(realSize);
        } else {
            display.getSize(realSize);
        }
        return realSize.y;
    }

    public void rewind(View v) {
        // Moves 30 seconds back from the current position; the View parameter fits the signature
        // of a click handler declared in a layout.
        zoomPlayer.seekTo(zoomPlayer.getCurrentPosition() - 30000);
        resetAutohide();
    }

    public void fastForward(View v) {
        // Moves 30 seconds forward the same way.
        zoomPlayer.seekTo(zoomPlayer.getCurrentPosition() + 30000);
        resetAutohide();
    }


    @Override
    protected void onStop() {
        super.onStop();
        I_AM_NOT_IN_ACTIVITY = true;
        // Clearing both handlers' queues ends the updater and auto-hide chains while stopped;
        // onRestart and onResume post new ones.
        durationhandler.removeCallbacksAndMessages(null);
        autoHidehandler.removeCallbacksAndMessages(null);
    }

    /**
     * Starts the auto-hide tick again that onStop removed. onResume restarts the updater.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        autoHidehandler.postDelayed(new autoHideControls(), 1000);
    }

    @Override
    protected void onDestroy() {
        // Unregisters first, then releases the player and sets it to null, which the null checks
        // in the updater and touch handlers test for.
        unregisterReceiver(syncPlayReceiver);
        zoomPlayer.release();
        zoomPlayer = null;
        Intent i = new Intent("com.rentavex.zoomplayerclassic.EVENT_INTERSTITIAL_SHOW");
        sendBroadcast(i); // Request an interstitial ad on closing
        super.onDestroy();
    }

    /**
     * Toggles playback on a confirmed single tap and does nothing once the player is gone.
     */
    private class MySimpleOnGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (zoomPlayer == null)
                return false;
            if (zoomPlayer.isPlaying())
                zoomPlayer.pause();
            else
                zoomPlayer.start();
            return true;
        }
    }


    /**
     * Acts only on a visible container, so repeated calls do not replay the fade; hiding also
     * switches to sticky immersive full screen.
     */
    public void dismissControls() {
        if (controlContainer.getVisibility() == View.VISIBLE) {
            controlContainer.startAnimation(AnimationUtils.loadAnimation(PlayerActivity.this, android.R.anim.fade_out));
            controlContainer.setVisibility(View.GONE);
            View decorView = getWindow().getDecorView();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        }
    }

    /**
     * Only a hidden container is faded in, and the system bars return to plain immersive mode.
     */
    public void showPlayerControls() {
        if (controlContainer != null && controlContainer.getVisibility() == View.GONE) {
            controlContainer.startAnimation(AnimationUtils.loadAnimation(PlayerActivity.this, android.R.anim.fade_in));
            controlContainer.setVisibility(View.VISIBLE);
            View decorView = getWindow().getDecorView();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE);
            }
        }
    }

    public boolean controlsVisible() {
        return (controlContainer.getVisibility() == View.VISIBLE);
    }


    /**
     * Resizes the surface directly: the size read at gesture start is multiplied by each scale
     * factor, and a width under 200 snaps back to the view's current size. Example: a 1080 x 607
     * view and factor 0.9 give 972 x 546.
     */
    private class MyScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {
        private int mW, mH;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            mW = (int) (mW * detector.getScaleFactor());
            mH = (int) (mH * detector.getScaleFactor());
            if (mW < 200) {
                mW = mPreview.getWidth();
                mH = mPreview.getHeight();
            }
            mPreview.getHolder().setFixedSize(mW, mH);
            mPreview.getLayoutParams().width = mW;
            mPreview.getLayoutParams().height = mH;
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            mW = mPreview.getWidth();
            mH = mPreview.getHeight();
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }
    }

    /**
     * Play starts the player and updates the icon and overlay; pause goes through onPause, which
     * also sets the out-of-activity flag and so stops the duration updater.
     */
    class SyncPlayReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (EVENT_MEDIA_PLAY.equals(intent.getAction())) {
                pauseAndPlay.setBackgroundResource(android.R.drawable.ic_media_pause);
                pauseView.setVisibility(View.GONE);
                zoomPlayer.start();
            } else if (EVENT_MEDIA_PAUSE.equals(intent.getAction())) {
                onPause();
            }
        }
    }

    public void hideAllProgramControls() {
    }

    /**
     * Each scale event raises zoom by one slider step, whatever the direction of the pinch.
     */
    public class MyOnScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {

        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            zoomSlider.setProgress(zoomSlider.getProgress() + 1);
            return true;
        }
    }

    /**
     * The banner view is made visible only after an ad has loaded.
     */
    private void setUpBannerAd() {
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mAdView.setVisibility(View.VISIBLE);
            }
        });
    }
}
