package com.welrovan.app.free;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

public class GuideTouchActivity extends Activity {
    ImageView guideHead;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, or the feature request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_guide_touch);
        Log.d("Activity", GuideTouchActivity.this.getClass().getName().toString());
        // FLAG_TRANSLUCENT_STATUS exists only from API 19, KitKat, so older devices keep an opaque
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        guideHead = (ImageView) findViewById(R.id.guide_head);
        // The whole frame takes the tap, not only the guide image.
        findViewById(R.id.guide_touch_frame).setOnClickListener(new GuideTouchCloseClickListener(
                GuideTouchActivity.this));
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityTracker.onActivityPaused(GuideTouchActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityTracker.onActivityResumed(GuideTouchActivity.this);
    }
}
