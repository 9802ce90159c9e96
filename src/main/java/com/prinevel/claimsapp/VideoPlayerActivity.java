/*
 * Plays the bundled how_to_claim video full screen, in a view tree built in code rather than from
 * a layout. initialize builds a black, centered LinearLayout holding a VideoView sized to the
 * display's pixel width and height, with a MediaController for playback controls. onCreate sets
 * that layout as the content before calling start.
 */
package com.prinevel.claimsapp;

import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.VideoView;

public class VideoPlayerActivity extends NotificationActivity {

    VideoView videoHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(initialize());
        videoHolder.start();
    }

    LinearLayout initialize() {

        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        LinearLayout llRotated =new LinearLayout(this);
        llRotated.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        llRotated.setBackgroundColor(Color.BLACK);
        llRotated.setGravity(Gravity.CENTER);

        videoHolder = new VideoView(this);
        DisplayMetrics metrics = new DisplayMetrics();
        // Width and height come from the default display's metrics, so the video view fills the
        // screen in the current orientation.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        videoHolder.setLayoutParams(params);

        videoHolder.setMediaController(new MediaController(this));
        // An android.resource URI addresses the raw video by this app's package name and its
        // resource id.
        String uriPath = "android.resource://" + getPackageName() + "/" + R.raw.how_to_claim;
        Uri uri = Uri.parse(uriPath);
        videoHolder.setVideoURI(uri);
        videoHolder.setVisibility(View.VISIBLE);
        videoHolder.setZOrderMediaOverlay(true);
        videoHolder.setZOrderOnTop(true);

        llRotated.addView(videoHolder);
        return llRotated;
    }
}
