/*
 * Plays a video from the app's assets, looping, on this surface for as long as the surface exists.
 * A MediaPlayer is made in every constructor and is bound to the surface in surfaceCreated. It is
 * stopped and released in surfaceDestroyed and then rebuilt when the surface returns. The prepared
 * flag guards against calling prepare twice on the same player.
 */
package com.torrevio.torrevio.ui.login;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;

public class IntroVideoSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    private MediaPlayer player;
    /**
     * Tells whether the current player has been prepared; it is reset whenever that player is
     * released.
     */
    private boolean prepared = false;

    public IntroVideoSurfaceView(Context context) {
        super(context);
        initPlayer();
    }

    public IntroVideoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPlayer();
    }

    public IntroVideoSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPlayer();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public IntroVideoSurfaceView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPlayer();
    }

    private void initPlayer() {
        player = new MediaPlayer();
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        try {
            // The player is null after surfaceDestroyed, so a returning surface gets a fresh
            // player.
            if (player == null) {
                player = new MediaPlayer();
            }

            AssetFileDescriptor afd = getResources().getAssets().openFd("intro_video_record_farm.mp4");
            // The offset and declared length pick out the video's bytes within the packaged asset
            // file.
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength());

            if (!prepared) {
                prepared = true;
                // prepare blocks until the player is ready, which must happen before start.
                player.prepare();
            }

            player.getVideoWidth();
            player.getVideoHeight();

            int deviceHeight = getHeight();
            int deviceWidth = getWidth();

            // Sets the layout params to the view's current measured size, fixing it at the size it
            // already has.
            ViewGroup.LayoutParams lp = getLayoutParams();
            lp.height = deviceHeight;
            lp.width = deviceWidth;
            setLayoutParams(lp);

            player.setDisplay(getHolder());
            player.setLooping(true);
            player.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        player.stop();
        player.release();
        player = null;
        // a new player is created on the next surfaceCreated and must be prepared again
        prepared = false;
    }
}
