package com.elmerex.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.MediaController;
import android.widget.VideoView;

import com.elmerex.video.Util;

/**
 * Plays the URL passed in the intent extra "mPlayUrl" full screen in landscape, keeping the
 * position across pause and resume.
 */
public class NativePlayerActivity extends Activity implements  MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

    public static final String TAG = "MainActivity";
    private VideoView mVideoView;
    private Uri mUri ;
    /**
     * A value of -1 means no saved position; any value of 0 or more is a position in milliseconds.
     */
    private int mPositionWhenPaused = -1;

    private MediaController mMediaController;

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nativeplayer);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        mVideoView = findViewById(R.id.video1);
        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnErrorListener(this);

        //=====================get play Url==========
        String  mPlayUrl  = getIntent().getStringExtra("mPlayUrl");
        Util.Trace("mPlayUrl=onCreate=@@@=="+mPlayUrl);
        
        // The intent must carry mPlayUrl, because Uri.parse throws on null.
        mUri = Uri.parse(mPlayUrl);

        mMediaController = new MediaController(this);
        mVideoView.setMediaController(mMediaController);

    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart===");
        super.onStart();
    }

    @Override
    public void onPause() {
        // Read the position before stopPlayback, which releases the player, so the position would
        // be lost.
        mPositionWhenPaused = mVideoView.getCurrentPosition();
        mVideoView.stopPlayback();
        Log.d(TAG, "OnStop: mPositionWhenPaused = "+mPositionWhenPaused);
        Log.d(TAG, "OnStop: getDuration  = "+mVideoView.getDuration());
        super.onPause();
    }

    @Override
    public void onResume() {
        // onPause stopped the playback, and a pause need not be followed by onStart: start again here.
        mVideoView.setVideoURI(mUri);
        mVideoView.start();
        // restore the playback position saved in onPause
        if (mPositionWhenPaused >= 0) {
            // The URI was set again just above, so the seek applies to the new playback; the
            // reset stops a later resume from seeking again.
            mVideoView.seekTo(mPositionWhenPaused);
            mPositionWhenPaused = -1;
        }
        super.onResume();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }



    @Override
    public void onCompletion(MediaPlayer mp) {
        finish();
    }



}
