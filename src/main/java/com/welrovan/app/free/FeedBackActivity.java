package com.welrovan.app.free;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;

import com.welrovan.app.free.data.AdLoader;
import com.welrovan.app.free.utils.AdStatistic;

public class FeedBackActivity extends Activity {
    final String className = FeedBackActivity.class.getName();
    ListView listView;
    Button sendButton;
    EditText contentEdit;
    FeedBackAdapter adapter;
    ArrayList replies = new ArrayList();
    boolean hasReplies = false;

    private int requestCount = 1;

    Handler handler = new FeedBackHandler(FeedBackActivity.this);
    Context context;

    private void initViews() {
        backIcon = (ImageView) findViewById(R.id.icon_back);
        backIcon.setOnClickListener(new FeedBackCloseClickListener(FeedBackActivity.this));
        listView = (ListView) findViewById(R.id.fb_reply_list);
        sendButton = (Button) findViewById(R.id.fb_send_btn);
        contentEdit = (EditText) findViewById(R.id.fb_send_content);
        AdLoader.initialized = false;
        sendButton.setOnClickListener(new FeedBackSendClickListener(FeedBackActivity.this));
    }

    final void submitFeedback(String feedback) {
        // Each submit starts its own thread, so two quick sends run in parallel.
        new Thread(new FeedBackSubmitRunnable(FeedBackActivity.this, feedback)).start();
    }

    private ImageView backIcon;

    /**
     * Handler message codes are refreshMessage 0, loadDoneMessage 1 and sendDoneMessage 2. Only 0
     * is sent in this file.
     */
    final int sendDoneMessage = 2;

    private void loadReplies() {
        new Thread(new FeedBackLoadRunnable(FeedBackActivity.this)).start();
        // Message 0 is sent right after the loader thread starts, without waiting for it to
        // finish.
        handler.sendEmptyMessage(refreshMessage);
    }

    private final int refreshMessage = 0;

    final int loadDoneMessage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Log.d("Activity", FeedBackActivity.this.getClass().getName().toString());
        setContentView(R.layout.activity_feedback);
        context = this;
        initViews();
        // The adapter is attached before loadReplies starts the loader thread.
        FeedBackActivity.this.adapter = new FeedBackAdapter(FeedBackActivity.this);
        listView.setAdapter(adapter);
        loadReplies();
    }

    @Override
    public void onPause() {
        super.onPause();
        ActivityTracker.onActivityPaused(FeedBackActivity.this);
        // Every pause calls fetchFeedback(true), whether or not anything was sent.
        AdLoader.getInstance().fetchFeedback(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        ActivityTracker.onActivityResumed(FeedBackActivity.this);
        AdStatistic.recordEvent("FEEDBACK_ENTER");
    }
}
