/*
 * Lists the materials of one subject, followed by a single trailing "more" cell that opens the
 * subject's full material list. getItemCount reports one more position than the list holds, and
 * getItemViewType marks that extra last position as the "more" type. Each material cell opens
 * either an in-app web page or the video player, depending on whether the material has a video
 * url. The list is used by reference as given to the constructor.
 */
package com.telbelio.features.channel;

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
import com.telbelio.features.material.VideoPlayActivity;
import com.telbelio.features.subject.SubjectMaterialsActivity;
import com.telbelio.features.web.H5PlayActivity;
import com.telbelio.utils.DateUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class ChannelInnerAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private List<MaterialBean> mList;
    /**
     * View type codes. getItemViewType only ever returns one of these two, so onCreateViewHolder
     * never reaches its null return.
     */
    private static final int TYP_ITEM = 0x01;
    private static final int TYP_MORE = 0x02;

    public ChannelInnerAdapter(Context context, List<MaterialBean> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYP_ITEM) {
            return new InnerItemHolder(LayoutInflater.from(mContext).inflate(R.layout.item_channel_materials, parent, false));
        } else if (viewType == TYP_MORE) {
            return new MoreHolder(LayoutInflater.from(mContext).inflate(R.layout.item_channel_more, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int i) {

        // Holders are recycled, so every bind sets both visibilities and replaces the click
        // listener. This keeps one material's icon or target from carrying over to another.
        if (vh instanceof InnerItemHolder) {
            InnerItemHolder holder = (InnerItemHolder) vh;
            final MaterialBean material = mList.get(i);
            holder.tv_video_title.setText(material.materialname);
            Glide.with(mContext).load(material.imgurl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate()
                    .placeholder(R.drawable.ic_default_big_pic)
                    .into(holder.iv);

            // A material without a video url is treated as a link: the link icon shows and the
            // length is hidden. INVISIBLE keeps the layout space, so the title does not shift.
            if (TextUtils.isEmpty(material.videourl)) {
                holder.iv_third_link.setVisibility(View.VISIBLE);
                holder.tv_video_length.setVisibility(View.INVISIBLE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        H5PlayActivity.start(mContext, material);
                    }
                });
            } else {
                // The duration is shown in time form through DateUtils.second2Time.
                holder.tv_video_length.setText(DateUtils.second2Time(material.duration));
                holder.iv_third_link.setVisibility(View.INVISIBLE);
                holder.tv_video_length.setVisibility(View.VISIBLE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VideoPlayActivity.start(mContext, material);
                    }
                });
            }

        } else if (vh instanceof MoreHolder) {
            MoreHolder holder = (MoreHolder) vh;
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The subject comes from the first material. With an empty list, only the
                    // "more" cell exists and a tap does nothing.
                    if (mList.size() > 0) {
                        SubjectMaterialsActivity.start(mContext, mList.get(0).subjectId);
                    }
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // The extra position is the "more" cell. For example, three materials give positions 0 to
        // 2 as items and position 3 as "more".
        return mList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == mList.size() ? TYP_MORE : TYP_ITEM;
    }

    private static class MoreHolder extends RecyclerView.ViewHolder {

        MoreHolder(View itemView) {
            super(itemView);
        }
    }

    private static class InnerItemHolder extends RecyclerView.ViewHolder {
        ImageView iv, iv_third_link;
        TextView tv_video_title, tv_video_length;

        InnerItemHolder(View itemView) {
            super(itemView);
            iv = (ImageView) itemView.findViewById(R.id.iv);
            tv_video_length = (TextView) itemView.findViewById(R.id.tv_video_length);
            tv_video_title = (TextView) itemView.findViewById(R.id.tv_video_title);
            iv_third_link = (ImageView) itemView.findViewById(R.id.iv_third_link);
        }
    }

}
