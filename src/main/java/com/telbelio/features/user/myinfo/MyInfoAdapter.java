/*
 * Lists push messages, showing each one's content and time, and opens VideoPlayActivity with the
 * tapped message. addAll appends a non-empty batch to the end and redraws the whole list. A null
 * or empty batch changes nothing.
 */
package com.telbelio.features.user.myinfo;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telbelio.R;
import com.telbelio.bean.PushMsgBean;
import com.telbelio.features.material.VideoPlayActivity;

import java.util.ArrayList;
import java.util.List;

public class MyInfoAdapter extends RecyclerView.Adapter<MyInfoAdapter.InfoItemHolder> {
    private List<PushMsgBean> mList = new ArrayList<>();
    private Context mContext;

    public MyInfoAdapter(Context context) {
        this.mContext = context;
    }

    public void addAll(List<PushMsgBean> records) {
        if (records != null && !records.isEmpty()) {
            // Items are appended with no check for duplicates, so a batch added twice appears
            // twice.
            mList.addAll(records);
            notifyDataSetChanged();
        }
    }

    @Override
    public InfoItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new InfoItemHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.item_myinfo, parent, false));
    }

    @Override
    public void onBindViewHolder(InfoItemHolder holder, int position) {
        final PushMsgBean msg = mList.get(position);
        holder.tv_title.setText(msg.pushContent);
        holder.tv_time.setText(msg.pushTime);

        // The listener is set on every bind because holders are reused, and msg must be the item
        // now at this position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 进入视频播放页
                VideoPlayActivity.start(mContext, msg);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Keeps the title and time views of item_myinfo so that each bind skips the lookups.
     */
    static class InfoItemHolder extends RecyclerView.ViewHolder {
        TextView tv_title;
        TextView tv_time;

        public InfoItemHolder(View itemView) {
            super(itemView);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }
}
