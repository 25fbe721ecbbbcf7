/*
 * Holds the feedback conversation and shows each message in a user or a system bubble. The bubble
 * is chosen from the bean's type field. add appends one message with an insert notification, so
 * the list's item animator can animate it. addAll appends a batch and redraws everything. Both
 * layouts share a single holder, which only needs the tv_message text view.
 */
package com.telbelio.features.feedback;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telbelio.R;
import com.telbelio.bean.FeedbackBean;

import java.util.ArrayList;
import java.util.List;

public class FeedbackAdapter extends RecyclerView.Adapter<FeedbackAdapter.BaseFeedbackHolder> {
    private Context mContext;
    private List<FeedbackBean> mList = new ArrayList<>();
    /**
     * These view types are compared directly with FeedbackBean.type, so a bean must carry 1 or 2
     * to get a bubble layout.
     */
    private static final int TYPE_USER = 1;
    private static final int TYPE_SYSTEM = 2;
    private LayoutInflater inflater;

    public FeedbackAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
    }

    public void addAll(List<FeedbackBean> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        mList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * A null message is ignored. The insert is reported at the new last index, for example 3 when
     * a fourth message is added.
     */
    public void add(FeedbackBean feedback) {
        if (feedback == null) {
            return;
        }
        mList.add(feedback);
        notifyItemInserted(mList.size() - 1);
    }

    @Override
    public BaseFeedbackHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseFeedbackHolder holder = null;
        // Only the two known types get a view. Any other type leaves the holder null.
        switch (viewType) {
            case TYPE_USER:
                View vU = inflater.inflate(R.layout.item_feedback_user, parent, false);
                holder = new BaseFeedbackHolder(vU);
                break;
            case TYPE_SYSTEM:
                View vS = inflater.inflate(R.layout.item_feedback_system, parent, false);
                holder = new BaseFeedbackHolder(vS);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseFeedbackHolder holder, int position) {
        FeedbackBean feedback = mList.get(position);
        holder.message.setText(feedback.message);
    }

    @Override
    public int getItemViewType(int position) {
        FeedbackBean feedback = mList.get(position);
        int type = feedback.type;
        switch (type) {
            case TYPE_USER:
                return TYPE_USER;
            case TYPE_SYSTEM:
                return TYPE_SYSTEM;
        }
        // Types other than the two known ones fall back to the base adapter's default view type.
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }


    static class BaseFeedbackHolder extends RecyclerView.ViewHolder {
        TextView message;

        /**
         * Both bubble layouts must contain tv_message, since binding sets its text for every
         * message.
         */
        public BaseFeedbackHolder(View itemView) {
            super(itemView);
            message = (TextView) itemView.findViewById(R.id.tv_message);
        }
    }
}
