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
    private String videoUrl = "";
    private int resumePosition = 0;

    public static final String VIDEO_URL_EXTRA = "video_url";

    @Override
    public void onClick(View paramView)
    {
        if (paramView.getId() == SdkUtils.getResourceId("wy_video_close_iv", "id"))
        {
            LogUtils.log("video closed");
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle paramBundle)
    {
        super.onCreate(paramBundle);
        setContentView(SdkUtils.getResourceId("wy_activity_video", "layout"));

        if (getIntent() != null) {
            this.videoUrl = getIntent().getStringExtra("video_url");
        }

        this.videoView = ((VideoView)findViewById(SdkUtils.getResourceId("wy_video_view", "id")));
        this.closeButton = ((ImageView)findViewById(SdkUtils.getResourceId("wy_video_close_iv", "id")));
        this.closeButton.setOnClickListener(this);

        if ((!TextUtils.isEmpty(this.videoUrl)) && (this.videoUrl.startsWith("http"))) {
            playVideo(this.videoUrl);
        } else {
            ToastUtils.showShort("参数异常，请检查！！！");
        }
    }

    @Override
    public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent)
    {
        if (paramInt == 4)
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
        this.resumePosition = this.videoView.getCurrentPosition();
        this.videoView.pause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        this.videoView.resume();
    }

    private void playVideo(String paramString)
    {
        try
        {
            Uri localUri = Uri.parse(paramString);

            RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(-1, -1);
            localLayoutParams.addRule(12);
            localLayoutParams.addRule(10);
            localLayoutParams.addRule(9);
            localLayoutParams.addRule(11);
            this.videoView.setLayoutParams(localLayoutParams);

            this.videoView.setOnCompletionListener(new VideoCompletionListener());

            this.videoView.setVideoURI(localUri);
            LogUtils.log("start video");
            this.videoView.start();

            // resume from the position saved in onPause once the player is ready
            this.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
            {
                @Override
                public void onPrepared(MediaPlayer paramAnonymousMediaPlayer)
                {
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
        catch (Exception localException)
        {
            LogUtils.log("播放视频异常：" + localException);
        }
    }

    class VideoCompletionListener
            implements MediaPlayer.OnCompletionListener
    {
        VideoCompletionListener()
        {
        }

        @Override
        public void onCompletion(MediaPlayer paramMediaPlayer)
        {
            LogUtils.log("video completed");
            WyVideoActivity.this.finish();
        }
    }
}
