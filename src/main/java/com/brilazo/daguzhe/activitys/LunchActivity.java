/*
 * Shows a launch screen with a countdown on a SkipView and an optional promotional image loaded
 * from the network, then moves on to MainActivity. onCreate resets the resource configuration,
 * binds the layouts and calls init, which finds the image view and starts the countdown. The
 * handler adds 10 to the progress every 300 ms and posts MSG_JUMP at 100, which is about 3 seconds
 * after start. Meanwhile fetchAd requests a JSON payload and, when it carries a thumb, loads it on
 * the UI thread and can make it clickable. The finishing flag keeps the timed jump from firing
 * after the screen has started leaving.
 */
package com.brilazo.daguzhe.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.brilazo.common.http.HttpClient;
import com.brilazo.daguzhe.MainActivity;
import com.brilazo.daguzhe.R;
import com.brilazo.daguzhe.api.ApiService;
import com.brilazo.daguzhe.view.SkipView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LunchActivity extends AppCompatActivity {

    /**
     * Handler message codes: MSG_JUMP opens the main screen and MSG_PROGRESS advances the
     * countdown by one tick.
     */
    private final int MSG_JUMP = 1;
    private final int MSG_PROGRESS = 2;
    private RelativeLayout lunchLayout;
    private FrameLayout guideFrame;
    private SkipView skipView;
    private Context context;
    private ImageView adImage;
    /**
     * Set by openMain and onDestroy; the MSG_JUMP case checks it so a late jump does nothing once
     * the screen is leaving.
     */
    private boolean finishing;

    Handler handler = new Handler(){

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_JUMP:
                    // A jump only opens the main screen while both flags are false.
                    if (!paused && !finishing) {
                        openMain();
                    }
                    break;
                case MSG_PROGRESS:
                    // Each tick adds 10, so ten ticks of 300 ms fill the bar: the first tick sets
                    // 10 at 300 ms and the tenth sets 100 at 3000 ms.
                    int current = skipView.getProgress();
                    current += 10;
                    // Clamps the value so the bar never shows more than 100 when a step
                    // overshoots.
                    if (current >= 100) {
                        current = 100;
                    }
                    if (current >= 100) {
                        // Any queued tick is dropped so the countdown stops once it is full.
                        handler.removeMessages(MSG_PROGRESS);
                        handler.sendEmptyMessage(MSG_JUMP);
                    }else {
                        // Below 100 the next tick is rescheduled, so only one MSG_PROGRESS is ever
                        // pending at a time.
                        handler.sendEmptyMessageDelayed(MSG_PROGRESS, 300);
                    }
                    // The bar is updated after scheduling, so the final tick draws 100 while the
                    // jump is already queued.
                    skipView.setProgress(current);
                    break;
            }
        }
    };
    public String className = getClass().getSimpleName();
    private boolean paused;

    private void init() {
        bindAdView();
        startCountdown();
    }

    /**
     * Glide first shows a preview at one tenth of the size, and a transparent drawable until the
     * image arrives.
     */
    private void loadAd(String img, final String url) {
        Glide.with(this.getApplicationContext())
                .load(img)
                .thumbnail(0.1f)
                .apply(RequestOptions.placeholderOf(R.drawable.transparent))
                .into(adImage);
        // The image is made clickable only when the payload gives a non-empty url.
        if (!TextUtils.isEmpty(url)) {
            adImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Drops a queued jump so the main screen is not also opened from here while
                    // the web page takes over.
                    handler.removeMessages(MSG_JUMP);
                    WebActivity.startWithGoMain(context, url, true);
                    finish();
                }
            });
        }
    }

    private void startCountdown() {
        // Schedules the first tick for 300 ms from now.
        handler.sendEmptyMessageDelayed(MSG_PROGRESS, 300);
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skip opens the main screen at once, without waiting for the countdown.
                openMain();
            }
        });
        // The request runs alongside the countdown. If it is slow or fails, the jump still happens
        // on time.
        fetchAd();
    }

    private void bindAdView() {
        adImage = (ImageView) findViewById(R.id.img_ad);
    }

    private void fetchAd() {
        Request request = new Request.Builder().url(ApiService.initPageUrl).build();
        // OkHttp runs these callbacks on a background thread. On failure nothing is shown and the
        // countdown carries on.
        HttpClient.getInstance(getApplicationContext()).getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String result = response.body().string();
                try {
                    JSONObject object = new JSONObject(result);
                    // getJSONObject and getString throw JSONException when a key is missing, so a
                    // payload without data, thumb, url or title ends in the catch and shows no
                    // image.
                    JSONObject data = object.getJSONObject("data");
                    final String thumb = data.getString("thumb");
                    final String url = data.getString("url");
                    final String title = data.getString("title");
                    if (!TextUtils.isEmpty(thumb)) {
                        // Views may only be touched on the main thread, so the image load is
                        // posted there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadAd(thumb, url);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void openMain() {
        // On Lollipop and later this sets FLAG_FORCE_NOT_FULLSCREEN before the next screen starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
        Intent intent = new Intent();
        intent.setClass(context, MainActivity.class);
        startActivity(intent);
        finishing = true;
        finish();
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resets the resource configuration to defaults, such as font scale 1, before inflating
        // the layout.
        Resources res = getResources();
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        res.updateConfiguration(configuration, res.getDisplayMetrics());
        setContentView(R.layout.activity_lunch);
        context = this;
        guideFrame = (FrameLayout) findViewById(R.id.frame_guide);
        lunchLayout = (RelativeLayout) findViewById(R.id.rl_lunch);
        skipView = (SkipView) findViewById(R.id.skip_view);
        // The launch layout is shown and the guide frame is hidden.
        lunchLayout.setVisibility(View.VISIBLE);
        guideFrame.setVisibility(View.GONE);
        init();
    }

    protected void onDestroy() {
        if (adImage != null) {
            // Swaps the ad image for the transparent drawable before the activity is torn down.
            adImage.setImageDrawable(context.getResources().getDrawable(R.drawable.transparent));
        }
        super.onDestroy();
        // Clears any queued jump, and setting finishing makes a jump that still arrives do
        // nothing.
        handler.removeMessages(MSG_JUMP);
        finishing = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so the launch screen cannot be left with it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
