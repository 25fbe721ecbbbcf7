/*
 * Fills a RecyclerView list for a video play screen with up to three kinds of rows: one info row
 * for the current material, an optional subject row, and one row per related video. setMaterial
 * feeds the info row and setData feeds the subject and the video list, and each of them calls
 * notifyDataSetChanged so the list redraws. Whether subject is set shifts every row below the
 * first. getItemViewType, getItemCount and the index math in onBindViewHolder all count one extra
 * row when it is non-null, so these three must change together. Subscribe taps go out through
 * OnSubscribeListener, and other taps open activities.
 */
package com.telbelio.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbelio.R;
import com.telbelio.activity.H5PlayActivity;
import com.telbelio.activity.SubjectMaterialsActivity;
import com.telbelio.activity.VideoPlayActivity;
import com.telbelio.bean.MaterialBean;
import com.telbelio.interfaces.OnSubscribeListener;
import com.telbelio.response.RelatedMaterialsResponse;
import com.telbelio.utils.DateUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class VideoPlayAdapter extends RecyclerView.Adapter {
    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder; only their
     * being distinct matters.
     */
    private final static int TYP_VIDEO_INFO = 2;
    private final static int TYP_SUBJECT_INTO = 3;
    private final static int TYP_VIDEO = 4;

    private Context context;
    private MaterialBean material;
    /**
     * Related videos, starting empty; setData replaces them only with a non-empty list, so this
     * never holds null.
     */
    private List<MaterialBean> mList = new ArrayList<>();
    private OnSubscribeListener mListener;
    /**
     * Null means there is no subject row, and every position from 1 on then belongs to a video.
     */
    private RelatedMaterialsResponse.Record subject;

    public VideoPlayAdapter(Context context) {
        this.context = context;
    }

    public void setListener(OnSubscribeListener listener) {
        mListener = listener;
    }

    public void setMaterial(MaterialBean material) {
        this.material = material;
        notifyDataSetChanged();
    }

    /**
     * A null or empty list leaves the current videos in place, while subject is always replaced,
     * even by null, before the redraw.
     */
    public void setData(List<MaterialBean> list, RelatedMaterialsResponse.Record subject) {
        this.subject = subject;
        if (list != null && !list.isEmpty()) {
            mList.clear();
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYP_VIDEO_INFO:
                holder = new VideoInfoHolder(LayoutInflater.from(context).inflate(R.layout.item_video_play_info, parent, false));
                break;
            case TYP_SUBJECT_INTO:
                holder = new SubjectInfoHolder(LayoutInflater.from(context).inflate(R.layout.item_video_play_subject, parent, false));
                break;
            case TYP_VIDEO:
                holder = new VideoItemHolder(LayoutInflater.from(context).inflate(R.layout.item_video_play_video, parent, false));
                break;
        }

        // Stays null only for a view type that getItemViewType never produces.
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        if (vh instanceof VideoInfoHolder) {
            // Without a material the info row is not bound, so its views keep whatever they
            // already show.
            if (material == null)
                return;

            VideoInfoHolder holder = (VideoInfoHolder) vh;
            holder.tv_video_title.setText(material.materialname);
            holder.tv_update_time.setText(DateUtils.getDiffOfCurrentData(material.ordertime));

            String description = material.materialdescription;
            // Visibility is set in both branches because holders are recycled and would otherwise
            // keep the previous row's state.
            if (TextUtils.isEmpty(description)) {
                holder.tv_describe.setVisibility(View.GONE);
            } else {
                holder.tv_describe.setVisibility(View.VISIBLE);
                holder.tv_describe.setText(description);
            }
        } else if (vh instanceof SubjectInfoHolder) {
            if (subject == null)
                return;

            SubjectInfoHolder holder = (SubjectInfoHolder) vh;
            Glide.with(context)
                    .load(subject.subjectSimgurl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_default_small_pic)
                    .centerCrop()
                    .bitmapTransform(new RoundedCornersTransformation(context, 8, 0, RoundedCornersTransformation.CornerType.ALL))
                    .into(holder.iv);
            holder.tv_subject_name.setText(subject.subjectName);

            // Any nonzero isfocus counts as subscribed.
            if (subject.isfocus == 0) {
                holder.iv_subscribe.setImageResource(R.drawable.ic_unscribe);
            } else {
                holder.iv_subscribe.setImageResource(R.drawable.ic_subscribed);
            }

            // A tap requests the opposite state (1 when isfocus is 0, otherwise 0) and reads
            // subject at click time; the icon changes only after the caller updates isfocus and
            // the row is bound again.
            holder.iv_subscribe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        if (subject.isfocus == 0) {
                            mListener.onSubscribe(subject.subjectId, 1);
                        } else {
                            mListener.onSubscribe(subject.subjectId, 0);
                        }
                    }
                }
            });

            // Tapping anywhere else on the subject row opens SubjectMaterialsActivity for this
            // subjectId.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SubjectMaterialsActivity.start(context, subject.subjectId);
                }
            });

        } else if (vh instanceof VideoItemHolder) {
            VideoItemHolder holder = (VideoItemHolder) vh;

            // Subtracts the rows above the videos: with a subject and three videos getItemCount is
            // 5 and positions 2, 3, 4 read mList 0, 1, 2; without a subject, positions 1, 2, 3
            // read the same items.
            final MaterialBean bean;
            if (subject == null) {
                bean = mList.get(position - 1);
            } else {
                bean = mList.get(position - 2);
            }
            holder.tv_video_title.setText(bean.materialname);
            holder.tv_update_time.setText(DateUtils.getDiffOfCurrentData(bean.ordertime));
            holder.tv_video_length.setText(DateUtils.second2Time(bean.duration));

            Glide.with(context)
                    .load(bean.imgurl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_default_big_pic)
                    .into(holder.iv);

            // An empty videourl selects the web path: the third-link icon shows, the length stays
            // hidden but keeps its space, and the tap opens H5PlayActivity; otherwise the length
            // shows and the tap opens VideoPlayActivity through startAndFinish.
            String videourl = bean.videourl;

            if (TextUtils.isEmpty(videourl)) { // 跳转到 H5 页面播放视频
                holder.iv_third_link.setVisibility(View.VISIBLE);
                holder.tv_video_length.setVisibility(View.INVISIBLE);

                // Click listeners are set again on each bind so a recycled row never keeps the
                // previous video's bean.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        H5PlayActivity.start(context, bean);
                    }
                });
            } else {
                holder.iv_third_link.setVisibility(View.INVISIBLE);
                holder.tv_video_length.setVisibility(View.VISIBLE);
                holder.tv_video_length.setText(DateUtils.second2Time(bean.duration));

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VideoPlayActivity.startAndFinish(context, bean);
                    }
                });
            }
        }
    }


    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the info row, position 1 is the subject row only when subject is
        // set, and every later position is a video; the initial 0 is overwritten in every branch.
        int type = 0;

        switch (position) {
            case 0:
                type = TYP_VIDEO_INFO;
                break;
            case 1: {
                if (subject == null) {
                    type = TYP_VIDEO;
                } else {
                    type = TYP_SUBJECT_INTO;
                }
                break;
            }
            default:
                type = TYP_VIDEO;
                break;
        }

        return type;
    }

    @Override
    public int getItemCount() {
        // One info row plus an optional subject row plus the videos, so an empty list still gives
        // 1 or 2 rows.
        return subject == null ? mList.size() + 1 : mList.size() + 1 + 1;
    }

    /**
     * Looks up the info row's text views once, when the holder is created, so binding does not
     * search the layout again.
     */
    private static class VideoInfoHolder extends RecyclerView.ViewHolder {
        TextView tv_describe;
        TextView tv_update_time;
        TextView tv_video_title;

        public VideoInfoHolder(View itemView) {
            super(itemView);

            tv_describe = (TextView) itemView.findViewById(R.id.tv_describe);
            tv_update_time = (TextView) itemView.findViewById(R.id.tv_update_time);
            tv_video_title = (TextView) itemView.findViewById(R.id.tv_video_title);
        }
    }

    /**
     * Holds the subject row's cover image, subscribe icon and name view.
     */
    private static class SubjectInfoHolder extends RecyclerView.ViewHolder {
        TextView tv_subject_name;
        ImageView iv_subscribe;
        ImageView iv;

        public SubjectInfoHolder(View itemView) {
            super(itemView);
            iv = (ImageView) itemView.findViewById(R.id.iv);
            iv_subscribe = (ImageView) itemView.findViewById(R.id.iv_subscribe);
            tv_subject_name = (TextView) itemView.findViewById(R.id.tv_subject_name);
        }
    }

    /**
     * Holds a video row's views; iv_third_link and tv_video_length take turns being visible,
     * depending on videourl.
     */
    private static class VideoItemHolder extends RecyclerView.ViewHolder {
        ImageView iv;
        ImageView iv_third_link;
        TextView tv_video_title;
        TextView tv_video_length;
        TextView tv_update_time;

        public VideoItemHolder(View itemView) {
            super(itemView);

            iv = (ImageView) itemView.findViewById(R.id.iv);
            iv_third_link = (ImageView) itemView.findViewById(R.id.iv_third_link);
            tv_video_title = (TextView) itemView.findViewById(R.id.tv_video_title);
            tv_video_length = (TextView) itemView.findViewById(R.id.tv_video_length);
            tv_update_time = (TextView) itemView.findViewById(R.id.tv_update_time);
        }
    }
}
