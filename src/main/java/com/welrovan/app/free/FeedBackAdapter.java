/*
 * Builds the list from the activity's replies, a list of JSON messages. While hasReplies is false,
 * there is exactly one row, and it has no item.
 */
package com.welrovan.app.free;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.json.JSONObject;

/**
 * The feedback thread: the user's messages on the right, the developer's replies on the left.
 * Before any message there is one welcome row.
 */
class FeedBackAdapter extends BaseAdapter {
    final FeedBackActivity activity;

    FeedBackAdapter(FeedBackActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // hasReplies must match whether replies is non-empty; the handler sets both together when
        // a thread loads.
        return activity.hasReplies ? activity.replies.size() : 1;
    }

    @Override
    public Object getItem(int position) {
        return activity.hasReplies ? activity.replies.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.feedback_item, null);
        }
        TextView text = (TextView) convertView.findViewById(R.id.fb_text);
        JSONObject message = (JSONObject) getItem(position);
        // A null item is the welcome row and is styled like a reply. A message whose type is not
        // exactly "reply", including one with no type (optString gives ""), counts as the user's
        // own.
        boolean reply = message == null || "reply".equals(message.optString("type"));
        text.setText(message == null ? activity.getString(R.string.feedback_welcome) : message.optString("content"));
        text.setGravity(reply ? Gravity.LEFT : Gravity.RIGHT);
        // Opaque ARGB colours: replies and the welcome row share one background, and the user's
        // messages get the other.
        text.setBackgroundColor(reply ? 0xffe3f2fd : 0xffe8f5e9);
        return convertView;
    }
}
