/*
 * Plays the video file named in the "path" extra, looping, on a full-screen SurfaceView. Creating
 * the surface calls startPlayback, which resets the player, attaches the surface and prepares it.
 * onPrepared starts the player and, after 300 ms, calls togglePlayback, which pauses it and shows
 * the play button. surfaceChanged fits the surface to the video's aspect ratio once and prepares
 * again. In preview mode two buttons return a choice to the caller; otherwise any touch closes the
 * screen. onStop releases the player.
 */
package com.elviro.annetconsultation.activity;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultationszxyyl.R;

import java.io.IOException;

public class VideoActivity extends BaseActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, SurfaceHolder.Callback, View.OnClickListener {

    private SurfaceView surfaceView;
    private MediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;
    private ImageView playButton;
    /**
     * From the isPreviewMode extra; false hides the result buttons and makes a touch close the
     * screen.
     */
    private boolean previewMode;
    /**
     * Re-read from the intent on each startPlayback and returned by the use-video button.
     */
    private String videoPath = "";

    private TextView useVideoButton;

    private TextView remasteredButton;

    /**
     * Set after the first resize so later surface changes leave the layout alone.
     */
    private boolean layoutApplied = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video);
        surfaceView = findViewById(R.id.video);
        surfaceView.setOnClickListener(this);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setLooping(true);
        mediaPlayer.setOnCompletionListener(this);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        previewMode = getIntent().getBooleanExtra("isPreviewMode", false);
        initView();
    }

    private void initView() {
        useVideoButton = findViewById(R.id.tv_use_video);
        remasteredButton = findViewById(R.id.tv_remastered);
        useVideoButton.setOnClickListener(this);
        remasteredButton.setOnClickListener(this);
        playButton = (ImageView) findViewById(R.id.iv_paly_video);
        playButton.setOnClickListener(this);
        if (!previewMode) {
            useVideoButton.setVisibility(View.GONE);
            remasteredButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStop() {
        // A player that is currently playing is stopped, then the player is released here.
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
                // Clearing the reference makes startPlayback create a new player if the surface is
                // created again.
                mediaPlayer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onStop();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPlayback();
    }

    /**
     * Flips on every surfaceChanged call with a non-zero size and non-zero video width; the layout
     * is applied on the first call that sets it to true.
     */
    private boolean videoSizeReady = false;

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Logger.logInfo(MediaPlayer.class, "invalid video width(" + width + ")" + " or height(" + height + ")");
        if (width == 0 || height == 0) {
            return;
        }
        Logger.logInfo(VideoActivity.class, "onVideoSizeChanged width:" + mediaPlayer.getVideoWidth() + " height:" + mediaPlayer.getVideoHeight());
        if (!videoSizeReady) {
            videoSizeReady = true;
        } else {
            videoSizeReady = false;
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        int recSpeedHeight = mediaPlayer.getVideoHeight();
        int recSpeedWidth = mediaPlayer.getVideoWidth();
        // Letterbox margins with integer division. For a 1080x1920 surface and a 1280x720 video,
        // the scaled height is 720*1080/1280 = 607 and the offset is (1920-607)/2 = 656 at top and
        // bottom. A negative offset switches to side margins instead. A video width of 0 skips
        // the layout.
        if (recSpeedWidth == 0) {
            return;
        }
        // When the video height is 0, offsetHeight equals height / 2, so the branch that divides
        // by the video height is not reached.
        int offsetHeight = (height - (recSpeedHeight * width / recSpeedWidth)) / 2;
        if (offsetHeight < 0) {
            int offsetWidth = (width - (recSpeedWidth * height / recSpeedHeight)) / 2;
            params.setMargins(offsetWidth, 0, offsetWidth, 0);
        } else if (offsetHeight > 0) {
            params.setMargins(0, offsetHeight, 0, offsetHeight);
        } else {
            params.setMargins(0, 0, 0, 0);
        }
        // Applying the layout is followed by another startPlayback, which resets and prepares the
        // player again at the new size.
        if (!layoutApplied && videoSizeReady) {
            surfaceView.setLayoutParams(params);
            layoutApplied = true;
            startPlayback();
        }

    }


    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    public void onCompletion(MediaPlayer mp) {

    }

    @Override
    public void onPrepared(MediaPlayer player) {
        // The player starts and, after the 300 ms wait, togglePlayback finds it playing and pauses
        // it, so the video opens paused with the play button visible.
        mediaPlayer.start();
        try {
            Thread.currentThread().sleep(300);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        togglePlayback();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //非预览状态下触摸即关闭
        if (!previewMode) {
            // Returning false leaves the event to other handling.
            finish();
        }
        return false;
    }

    /**
     * Builds a new player if onStop released the old one. reset lets an already prepared player be
     * prepared again. An IOException from the path or prepare closes the screen.
     */
    private void startPlayback() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(this);
        }
        mediaPlayer.setOnPreparedListener(this);
        try {
            mediaPlayer.reset();
            mediaPlayer.setLooping(true);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDisplay(surfaceHolder);
            videoPath = getIntent().getStringExtra("path");
            mediaPlayer.setDataSource(videoPath);
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            // Both the play icon and the video surface toggle play and pause.
            case R.id.iv_paly_video:
            case R.id.video:
                togglePlayback();
                break;
            case R.id.tv_use_video:
                // Returns useVideo together with the path that was played.
                intent.putExtra("useVideo", true);
                intent.putExtra("videoPath", videoPath);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.tv_remastered:
                // Returns remastered without a path.
                intent.putExtra("remastered", true);
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 切换播放状态
     */
    private void togglePlayback() {
        // Pausing shows the play icon and starting hides it; nothing happens once the player has
        // been released.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                playButton.setVisibility(View.VISIBLE);
            } else {
                mediaPlayer.start();
                playButton.setVisibility(View.GONE);
            }
        }
    }
}
