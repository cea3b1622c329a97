/*
 * Wraps a MediaPlayer behind a TextureView. setVideoURL replaces any existing player and prepares
 * the new one asynchronously, and the surface callbacks attach the view's Surface to whichever
 * player exists. start, pause and the getters hold off until onPrepared sets mPrepared, and a
 * start requested early is remembered in mStartWhenPrepared and carried out after preparation. The
 * listener hears prepared, completion, surface-available and error events.
 */
package com.nordelin.common;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;

import com.nordelin.ads.ErrorCode;

/**
 * Plays a video URL or file through MediaPlayer on a TextureView (needs hardware acceleration)
 */
public class VideoView extends TextureView implements TextureView.SurfaceTextureListener {

    public interface VideoViewListener {
        void onPrepared();

        void onCompletion();

        void onAvailable();

        void onError();
    }

    private VideoViewListener mListener;
    private MediaPlayer mMediaPlayer;
    /**
     * True only between onPrepared and the next stopPlayback; the player calls it guards would
     * otherwise reach MediaPlayer before it is ready.
     */
    private boolean mPrepared;
    private boolean mStartWhenPrepared;
    private Surface mSurface;

    public VideoView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public void setVideoViewListener(VideoViewListener listener) {
        mListener = listener;
    }

    public void setVideoURL(String url) {
        // Releases the previous player first, so only one player exists and its pending start
        // request is cleared.
        stopPlayback();
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPrepared = true;
                if (mListener != null) mListener.onPrepared();
                // The listener runs before start, so it can seek or set the volume before playback
                // begins.
                if (mStartWhenPrepared) start();
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mListener != null) mListener.onCompletion();
            }
        });
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mListener != null) mListener.onError();
                // Returning true marks the error as handled, so MediaPlayer does not follow it
                // with onCompletion.
                return true;
            }
        });
        try {
            // If the texture is not available yet, the surface is attached later in
            // onSurfaceTextureAvailable.
            if (mSurface != null) mMediaPlayer.setSurface(mSurface);
            mMediaPlayer.setDataSource(url);
            mMediaPlayer.prepareAsync();
        } catch (Exception ex) {
            Log.e(ErrorCode.UNSPECIFIED, ex);
            if (mListener != null) mListener.onError();
        }
    }

    /** Starts now, or as soon as the player is prepared */
    public void start() {
        // Before preparation, for example right after setVideoURL, this only sets the flag;
        // onPrepared then calls start again, which finds mPrepared true and plays.
        mStartWhenPrepared = !mPrepared;
        if (mPrepared) mMediaPlayer.start();
    }

    public void pause() {
        mStartWhenPrepared = false;
        if (mPrepared) mMediaPlayer.pause();
    }

    public void stopPlayback() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
            mPrepared = false;
        }
        mStartWhenPrepared = false;
    }

    public boolean isPlaying() {
        return mPrepared && mMediaPlayer.isPlaying();
    }

    public void seekTo(int msec) {
        if (mPrepared) mMediaPlayer.seekTo(msec);
    }

    public int getCurrentPosition() {
        // Returns 0 while the player is preparing or after stopPlayback, when mMediaPlayer is
        // null.
        return mPrepared ? mMediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return mPrepared ? mMediaPlayer.getDuration() : 0;
    }

    public void setVolume(float left, float right) {
        // Checks only that a player exists, not that it is prepared, so the volume can be set
        // while it is still preparing.
        if (mMediaPlayer != null) mMediaPlayer.setVolume(left, right);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        mSurface = new Surface(surfaceTexture);
        if (mMediaPlayer != null) mMediaPlayer.setSurface(mSurface);
        if (mListener != null) mListener.onAvailable();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (mMediaPlayer != null) mMediaPlayer.setSurface(null);
        mSurface.release();
        mSurface = null;
        // Returning true tells TextureView to release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
