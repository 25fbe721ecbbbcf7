/*
 * Shows search results as rows of video materials followed by one footer row that opens the
 * feedback screen. Pages of results are appended through addAll. The count is the list size plus
 * the footer, or zero while the list is empty, so the footer never shows on its own. When tapped,
 * each row opens the video player if the bean has a video url, and the web page screen if it does
 * not.
 */
package com.telbelio.features.search.material;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbelio.R;
import com.telbelio.bean.MaterialBean;
import com.telbelio.features.feedback.FeedbackActivity;
import com.telbelio.features.material.VideoPlayActivity;
import com.telbelio.features.web.H5PlayActivity;
import com.telbelio.utils.DateUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

public class SearchMaterialAdapter extends RecyclerView.Adapter {
    /**
     * View type for a material row; getItemViewType returns it for every position before the
     * footer.
     */
    private static final int TYP_ITEM = 1;

    private static final int TYP_FOOTER = 2;

    private List<MaterialBean> mList = new ArrayList<>();
    private Context mContext;

    public SearchMaterialAdapter(Context c) {
        mContext = c;
    }

    /**
     * Appends rather than replaces, so successive pages accumulate. A null or empty page is
     * ignored with no refresh, which keeps the count at 0 until the first non-empty page arrives.
     */
    public void addAll(List<MaterialBean> list) {
        if (list != null && !list.isEmpty()) {
            mList.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType only ever returns the two types below, so the null here is not reached
        // in practice.
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case TYP_ITEM:
                viewHolder = new ItemHolder(LayoutInflater.from(mContext).inflate(R.layout.item_search_material, parent, false));
                break;
            case TYP_FOOTER:
                viewHolder = new FooterHolder(LayoutInflater.from(mContext).inflate(R.layout.layout_search_footer, parent, false));
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemHolder) {
            ItemHolder itemHolder = (ItemHolder) holder;
            // Only positions below mList.size() are ItemHolders, so this get stays in range; the
            // footer sits at mList.size().
            final MaterialBean material = mList.get(position);
            itemHolder.tv_video_title.setText(material.materialname);
            // Shows the relative order time and the subject name joined by " | ".
            itemHolder.tv_update_time.setText(DateUtils.getDiffOfCurrentData(material.ordertime) + " | " + material.subjectName);
            itemHolder.tv_video_length.setText(DateUtils.second2Time(material.duration));
            // The placeholder shows until the image loads, and ALL caches both the fetched and the
            // resized image on disk.
            Glide.with(mContext).load(material.imgurl).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.ic_default_big_pic).centerCrop().into(itemHolder.iv);
            // Without a video url the item opens as an external link
            if (TextUtils.isEmpty(material.videourl)) {
                itemHolder.iv_third_link.setVisibility(View.VISIBLE);
                itemHolder.tv_video_length.setVisibility(View.INVISIBLE);
                itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        H5PlayActivity.start(mContext, material);
                    }
                });
            } else {
                itemHolder.iv_third_link.setVisibility(View.INVISIBLE);
                itemHolder.tv_video_length.setVisibility(View.VISIBLE);
                itemHolder.tv_video_length.setText(DateUtils.second2Time(material.duration));
                itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        VideoPlayActivity.start(mContext, material);
                    }
                });
            }
        } else if (holder instanceof FooterHolder) {
            FooterHolder footerHolder = (FooterHolder) holder;
            footerHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The footer is the only path here to the feedback screen besides the
                    // fragment's own "found" text.
                    FeedbackActivity.start(mContext);
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With 10 results, positions 0–9 get TYP_ITEM and position 10 gets TYP_FOOTER.
        return position == mList.size() ? TYP_FOOTER : TYP_ITEM;
    }

    @Override
    public int getItemCount() {
        // 0 results give 0 rows with no footer; 10 results give 11 rows, the last being the
        // footer.
        return mList.size() == 0 ? 0 : mList.size() + 1;
    }

    /**
     * Looks up its child views once per holder, so binding only sets values.
     */
    private static class ItemHolder extends RecyclerView.ViewHolder {
        ImageView iv, iv_third_link;
        TextView tv_video_title, tv_video_length, tv_update_time;

        public ItemHolder(View itemView) {
            super(itemView);
            iv = (ImageView) itemView.findViewById(R.id.iv);
            iv_third_link = (ImageView) itemView.findViewById(R.id.iv_third_link);
            tv_video_title = (TextView) itemView.findViewById(R.id.tv_video_title);
            tv_video_length = (TextView) itemView.findViewById(R.id.tv_video_length);
            tv_update_time = (TextView) itemView.findViewById(R.id.tv_update_time);
        }
    }

    /**
     * Has no fields; its click listener is set when it is bound.
     */
    private static class FooterHolder extends RecyclerView.ViewHolder {

        FooterHolder(View itemView) {
            super(itemView);
        }
    }


}
