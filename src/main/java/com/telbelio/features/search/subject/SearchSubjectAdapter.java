/*
 * Shows subject search results in a RecyclerView as rows of cover image, title and subscribe icon,
 * followed by one footer row once at least one subject is loaded. Results accumulate through
 * addAll, which appends and redraws. The footer's position is always the list size, so
 * getItemViewType, getItemCount and onBindViewHolder agree on which position is the footer.
 * Tapping a row opens that subject's materials and tapping the footer opens feedback. Tapping the
 * subscribe icon hands the subject id and the toggled status to the listener, which is expected to
 * update the beans returned by getList.
 */
package com.telbelio.features.search.subject;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbelio.R;
import com.telbelio.bean.SubjectBean;
import com.telbelio.features.feedback.FeedbackActivity;
import com.telbelio.features.subject.SubjectMaterialsActivity;
import com.telbelio.listener.OnSubscribeListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class SearchSubjectAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Starts empty and is only appended to; getList hands out this same list, so callers can
     * change a bean's state in place before redrawing.
     */
    private List<SubjectBean> mList = new ArrayList<>();

    /**
     * May stay null, in which case subscribe taps are ignored.
     */
    private OnSubscribeListener mListener;

    public SearchSubjectAdapter(Context context) {
        this.mContext = context;
        inflater = LayoutInflater.from(mContext);
    }

    public void setOnSubscribeListener(OnSubscribeListener listener) {
        this.mListener = listener;
    }

    public void addAll(List<SubjectBean> list) {
        // A null or empty page adds nothing and triggers no redraw.
        if (list != null && !list.isEmpty()) {
            mList.addAll(list);
            notifyDataSetChanged();
        }
    }

    public List<SubjectBean> getList() {
        return mList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder =  null;
        View v = null;
        // Only these two types come from getItemViewType; any other value would leave holder null.
        switch (viewType) {
            case TYP_ITEM:
                v = inflater.inflate(R.layout.item_search_subject, parent, false);
                holder = new ItemHolder(v);
                break;

            case TYP_FOOTER:
                v = inflater.inflate(R.layout.layout_search_footer, parent, false);
                holder = new FooterHolder(v);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        if (viewHolder instanceof ItemHolder) {
            ItemHolder holder = (ItemHolder) viewHolder;

            // position is below mList.size() here because the footer takes position size.
            final SubjectBean subject = mList.get(position);
            holder.title.setText(subject.subjectname);

            // The cover is cached on disk, shows a placeholder while loading, and is
            // center-cropped before all its corners are rounded.
            Glide.with(mContext)
                    .load(subject.simgurl)
                    .placeholder(R.drawable.ic_default_small_pic)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .bitmapTransform(new CenterCrop(mContext), new RoundedCornersTransformation(mContext, 6, 0, RoundedCornersTransformation.CornerType.ALL))
                    .into(holder.iv);

            // 1 means subscribed; any other value shows the plus icon.
            if (subject.isfocus == 1) {
                holder.subscribe.setImageResource(R.drawable.ic_subscription_success);
            } else {
                holder.subscribe.setImageResource(R.drawable.theme_plus_subscription_icon);
            }

            holder.subscribe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        // Sends the opposite status: 0 becomes 1, and any other value, including
                        // 1, becomes 0. The icon only changes after the listener updates the bean
                        // and the list is redrawn.
                        mListener.onSubscribe(subject.id, subject.isfocus == 0 ? 1 : 0);
                    }
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SubjectMaterialsActivity.start(mContext, subject.id);
                }
            });

        } else if (viewHolder instanceof FooterHolder) {
            FooterHolder holder = (FooterHolder) viewHolder;
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FeedbackActivity.start(mContext);
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 subjects, positions 0 to 2 are items and position 3 is the footer.
        return position == mList.size() ? TYP_FOOTER : TYP_ITEM;
    }

    @Override
    public int getItemCount() {
        // An empty list shows nothing at all, not even the footer; otherwise one extra slot holds
        // it.
        return mList.size() == 0 ? 0 : mList.size() + 1;
    }

    private static final int TYP_ITEM = 1;
    private static final int TYP_FOOTER = 2;

    private static class ItemHolder extends RecyclerView.ViewHolder {

        ImageView iv;
        TextView title;
        ImageView subscribe;

        ItemHolder(View itemView) {
            super(itemView);
            iv = (ImageView) itemView.findViewById(R.id.iv);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            subscribe = (ImageView) itemView.findViewById(R.id.img_subscribe);
        }
    }

    /**
     * The footer needs no views of its own; its click is set on itemView when it is bound.
     */
    private static class FooterHolder extends RecyclerView.ViewHolder {
        FooterHolder(View itemView) {
            super(itemView);
        }
    }
}
