/*
 * Plays a remote video full screen and closes the activity when playback ends or the close image
 * is tapped. onCreate reads the URL from the intent extra, wires the close button, and calls
 * playVideo only for a non-empty URL starting with "http"; otherwise it shows a toast and plays
 * nothing. onPause stores the current position in resumePosition, and the prepared listener set in
 * playVideo seeks to that position and starts again once the player reports ready.
 */
package com.lorlenix.wygamesdk.init;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.lorlenix.wygamesdk.base.BaseActivity;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.result.OnExitListener;
import com.lorlenix.wygamesdk.utils.LogUtils;
import com.lorlenix.wygamesdk.utils.SdkUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;

public class WyVideoActivity extends BaseActivity
        implements View.OnClickListener
{
    private VideoView videoView;
    private ImageView closeButton;
    /**
     * Starts as "" but is overwritten by getStringExtra, which can yield null when the extra is
     * absent; the check in onCreate relies on TextUtils.isEmpty treating null as empty.
     */
    private String videoUrl = "";
    /**
     * Milliseconds written in onPause and read by the prepared listener; 0 means playback starts
     * from the beginning.
     */
    private int resumePosition = 0;

    public static final String VIDEO_URL_EXTRA = "video_url";

    @Override
    public void onClick(View view)
    {
        // The id is resolved by name at runtime, so it must match the id used for closeButton in
        // onCreate.
        if (view.getId() == SdkUtils.getResourceId("wy_video_close_iv", "id"))
        {
            LogUtils.log("video closed");
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(SdkUtils.getResourceId("wy_activity_video", "layout"));

        if (getIntent() != null) {
            this.videoUrl = getIntent().getStringExtra(VIDEO_URL_EXTRA);
        }

        this.videoView = findViewById(SdkUtils.getResourceId("wy_video_view", "id"));
        this.closeButton = findViewById(SdkUtils.getResourceId("wy_video_close_iv", "id"));
        this.closeButton.setOnClickListener(this);

        if ((!TextUtils.isEmpty(this.videoUrl)) && (this.videoUrl.startsWith("http"))) {
            playVideo(this.videoUrl);
        } else {
            ToastUtils.showShort("参数异常，请检查！！！");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back asks WyGame.exit with an empty listener; super.onKeyDown is never called, so the
        // superclass's default key handling is skipped for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            WyGame.exit(this, new OnExitListener() {
                @Override
                public void onExit()
                {
                }
            });
        return false;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // The position is read before pause() so the prepared listener can later seek back to it.
        this.resumePosition = this.videoView.getCurrentPosition();
        this.videoView.pause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        this.videoView.resume();
    }

    private void playVideo(String url)
    {
        try
        {
            Uri uri = Uri.parse(url);

            // Stretches the view to all four parent edges inside its RelativeLayout, so it fills
            // the screen whatever the layout file sets.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            this.videoView.setLayoutParams(layoutParams);

            // On completion the activity finishes instead of staying on the last frame.
            this.videoView.setOnCompletionListener(new VideoCompletionListener());

            this.videoView.setVideoURI(uri);
            LogUtils.log("start video");
            this.videoView.start();

            // resume from the position saved in onPause once the player is ready
            this.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
            {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer)
                {
                    // Seeking and restarting are posted to the main looper so they run on the UI
                    // thread, after onPrepared returns. For example, pausing at 12000 ms makes
                    // this seek to 12000 and start.
                    new Handler(Looper.getMainLooper()).post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            WyVideoActivity.this.videoView.seekTo(WyVideoActivity.this.resumePosition);
                            WyVideoActivity.this.videoView.start();
                        }
                    });
                }
            });
        }
        catch (Exception e)
        {
            // Any exception from parsing or setting up the view is only logged; the activity stays
            // open with no video.
            LogUtils.log("播放视频异常：" + e);
        }
    }

    /**
     * Finishes the enclosing activity when the media player reports the end of the stream.
     */
    class VideoCompletionListener
            implements MediaPlayer.OnCompletionListener
    {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer)
        {
            LogUtils.log("video completed");
            WyVideoActivity.this.finish();
        }
    }
}
