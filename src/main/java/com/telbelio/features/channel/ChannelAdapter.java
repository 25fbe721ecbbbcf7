/*
 * RecyclerView adapter for channel subjects. Each row shows a cover image, a title, a subscribe
 * toggle and a horizontal strip of the subject's materials. Rows are built from mList, which only
 * grows through addAll. Subscribe taps go to an optional listener along with the wanted new state,
 * and title taps open the subject's materials screen.
 */
package com.telbelio.features.channel;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbelio.R;
import com.telbelio.bean.SubjectBean;
import com.telbelio.features.subject.SubjectMaterialsActivity;
import com.telbelio.listener.OnSubscribeListener;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ChannelItemHolder> {

    private List<SubjectBean> mList = new ArrayList<>();
    private Context mContext;
    private LayoutInflater inflater;
    private OnSubscribeListener mListener;
    private static final int ROUND_CORNER = 6;
    /**
     * Holds only the inner adapter made by the latest bind, although each row gets its own.
     */
    private ChannelInnerAdapter adapter;

    public ChannelAdapter(Context context){
        mContext = context;
        inflater = LayoutInflater.from(context);
    }

    public void setOnSubscribeListener(OnSubscribeListener listener){
        mListener = listener;
    }

    /**
     * Appends without clearing and redraws every row; a null or empty list does nothing.
     */
    public void addAll(List<SubjectBean> list){
        if(list!=null&&!list.isEmpty()){
            mList.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the live list rather than a copy, so changes made by callers show on the next
     * refresh.
     */
    public List<SubjectBean> getList(){
        return mList;
    }

    @Override
    public ChannelItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_channel,parent,false);
        return new ChannelItemHolder(view);
    }

    @Override
    public void onBindViewHolder(ChannelItemHolder holder, int position) {
        final SubjectBean subject = mList.get(position);
        String title = subject.subjectname;
        holder.tv_title.setText(title);

        Glide.with(mContext)
                .load(subject.simgurl)
                .placeholder(R.drawable.ic_default_small_pic)
                .dontAnimate()
                .centerCrop()
                .into(holder.iv);

        // An isfocus of 1 means subscribed; any other value shows the not-subscribed icon.
        if(subject.isfocus == 1){
            holder.iv_subscribe.setImageResource(R.drawable.channel_subscription_icon);
        }else {
            holder.iv_subscribe.setImageResource(R.drawable.channel_not_subscription_icon);
        }

        holder.iv_subscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener!=null){
                    // Sends the opposite state: 1 becomes 0, and 0 or any other value becomes 1.
                    // The icon is not changed here; it changes only when the row is bound again.
                    mListener.onSubscribe(subject.id,subject.isfocus==1?0:1);
                }
            }
        });

        holder.tv_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SubjectMaterialsActivity.start(mContext,subject.id);
            }
        });

        // The inner list is reset on every bind because the holder may be recycled from another
        // subject. Nested scrolling is off so the outer list handles vertical scroll, and any
        // fling listener is cleared.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        holder.recyclerView.setNestedScrollingEnabled(false);
        holder.recyclerView.setLayoutManager(linearLayoutManager);
        holder.recyclerView.setOnFlingListener(null);
        adapter = new ChannelInnerAdapter(mContext,subject.materialEntitys);
        holder.recyclerView.setAdapter(adapter);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class ChannelItemHolder extends RecyclerView.ViewHolder {

        ImageView iv;
        TextView tv_title;
        ImageView iv_subscribe;
        RecyclerView recyclerView;

        /**
         * Looks up the row's four views once, when the holder is created.
         */
        ChannelItemHolder(View itemView) {
            super(itemView);
            iv = (ImageView) itemView.findViewById(R.id.iv);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            iv_subscribe = (ImageView) itemView.findViewById(R.id.iv_subscribe);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerView);
        }
    }

}
