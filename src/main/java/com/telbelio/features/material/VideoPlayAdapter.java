/*
 * Feeds a RecyclerView list for a video play screen: a header for the current video, a card for
 * the course it belongs to, related videos, a title row, then related courses. The callers push
 * state in through setMaterial, setData and setSubjects, and each of these calls
 * notifyDataSetChanged. getItemViewType maps each position to one of the row types, and
 * onBindViewHolder fills the matching holder. Like, share and subscribe taps are passed to the
 * listeners given to setListener. Opening links, courses and other videos is handled here by
 * starting activities.
 */
package com.telbelio.features.material;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telbelio.R;
import com.telbelio.bean.MaterialBean;
import com.telbelio.bean.SubjectBean;
import com.telbelio.features.subject.SubjectMaterialsActivity;
import com.telbelio.features.web.H5PlayActivity;
import com.telbelio.listener.OnSubscribeListener;
import com.telbelio.response.RelatedMaterialsResponse;
import com.telbelio.utils.DateUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class VideoPlayAdapter extends RecyclerView.Adapter {

    private static final int TYP_VIDEO_INFO = 2; // 当前播放的视频信息

    private static final int TYP_SUBJECT_INTO = 3; // 所属的课程

    private static final int TYP_VIDEO = 4; // 相关视频

    private static final int TYP_TITLE = 5; // 相关课程标题

    private static final int TYP_SUBJECT = 6; // 相关课程
    /**
     * Used for row 1 when there is no course record, and for the title row when there are no
     * related courses, so those fixed slots still take a position.
     */
    private static final int TYP_EMPTY = 7;
    /**
     * Used to inflate every row, to load images with Glide, to show the toast, and to start the
     * link, course and video activities.
     */
    private Context context;

    /**
     * Any of the three listeners may be null; the like, share and subscribe taps check for null
     * before calling.
     */
    private OnSubscribeListener mSubscribelistener;

    private OnLikeClickListener mLikeListener;

    private OnShareClickListener mShareListener;
    /**
     * The video shown in row 0; while it is null, that row's views are left unbound.
     */
    private MaterialBean material;

    /**
     * The course card shown in row 1; while it is null, row 1 becomes an empty view.
     */
    private RelatedMaterialsResponse.Record subject;
    /**
     * Both lists are only ever filled in place and never replaced, so the positions of later rows
     * shift with their sizes.
     */
    private List<MaterialBean> mMaterials = new ArrayList<>();
    private List<SubjectBean> mSubjects = new ArrayList<>();

    public VideoPlayAdapter(Context context) {
        this.context = context;
    }

    /**
     * Takes all three listeners at once, so a call replaces every one of them, including with
     * null.
     */
    public void setListener(OnSubscribeListener subscribelistener, OnLikeClickListener mLikeListener,
                            OnShareClickListener shareListener) {
        mSubscribelistener = subscribelistener;
        this.mLikeListener = mLikeListener;
        this.mShareListener = shareListener;
    }

    public MaterialBean getMaterial() {
        return material;
    }

    /**
     * Refreshes the whole list and not only row 0, since the header has no fixed item change call
     * of its own.
     */
    public void setMaterial(MaterialBean material) {

        this.material = material;
        notifyDataSetChanged();
    }

    /**
     * Appends to the list and never clears it, so two calls with two courses each leave four rows;
     * null or empty input changes nothing and skips the refresh.
     */
    public void setSubjects(List<SubjectBean> subjects) {

        if (subjects == null || subjects.isEmpty()) {
            return;
        }

        mSubjects.addAll(subjects);
        notifyDataSetChanged();
    }

    /**
     * The course record is always replaced, even with null. A null or empty video list keeps the
     * previous videos but still refreshes, so a new course card is shown.
     */
    public void setData(List<MaterialBean> materials, RelatedMaterialsResponse.Record subject) {
        this.subject = subject;
        if (materials == null || materials.isEmpty()) {
            notifyDataSetChanged();
            return;
        }
        mMaterials.clear();
        mMaterials.addAll(materials);
        notifyDataSetChanged();
    }

    /**
     * Each type returned by getItemViewType has a case. The title and empty rows use bare
     * anonymous holders because nothing is bound into them.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View view = null;
        switch (viewType) {
            case TYP_VIDEO_INFO:
                view = LayoutInflater.from(context).inflate(R.layout.item_video_play_info, parent, false);
                viewHolder = new VideoInfoHolder(view);
                break;

            case TYP_SUBJECT_INTO:
                view = LayoutInflater.from(context).inflate(R.layout.item_video_play_sinfo, parent, false);
                viewHolder = new SubjectInfoHolder(view);
                break;

            case TYP_VIDEO:
                view = LayoutInflater.from(context).inflate(R.layout.item_video_play_video, parent, false);
                viewHolder = new VideoItemHolder(view);
                break;

            case TYP_TITLE:
                view = LayoutInflater.from(context).inflate(R.layout.item_video_play_title, parent, false);
                viewHolder = new RecyclerView.ViewHolder(view) {
                };
                break;

            case TYP_SUBJECT:
                view = LayoutInflater.from(context).inflate(R.layout.item_video_play_subject, parent, false);
                viewHolder = new SubjectItemHolder(view);
                break;

            // 空视图
            case TYP_EMPTY:
                view = LayoutInflater.from(context).inflate(R.layout.item_empty_view, parent, false);
                viewHolder = new RecyclerView.ViewHolder(view) {
                };
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Holders are dispatched by class and not by view type; the title and empty rows match no
        // branch and are left as inflated.
        if (holder instanceof VideoInfoHolder) {
            if (material == null) return;
            final VideoInfoHolder h = (VideoInfoHolder) holder;
            h.tv_video_title.setText(material.materialname);
            // The order time is shown as a difference from the current date by DateUtils.
            h.tv_update_time.setText(DateUtils.getDiffOfCurrentData(material.ordertime));

            String des = material.materialdescription;
            if (TextUtils.isEmpty(des)) {
                h.tv_describe.setVisibility(View.GONE);
            } else {
                h.tv_describe.setVisibility(View.VISIBLE);
                h.tv_describe.setText(des);
            }
            // When showText is 1 the link row reads as an original-article link; any other value
            // shows it as a details link.
            if (material.showText == 1) {
                h.tv_origin.setText("原文");
                h.iv_origin.setImageResource(R.drawable.video_the_original_link);
            } else {
                h.tv_origin.setText("查看详情");
                h.iv_origin.setImageResource(R.drawable.video_details_link_icon);
            }
            // The click handler is set again on every bind, so a rebind after shareurl changes
            // swaps the toast for the web page, or the other way round.
            if (TextUtils.isEmpty(material.shareurl)) {
                h.origin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(context, "此条视频没有附带的外链", Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                h.origin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 第三方链接
                        H5PlayActivity.start(context, material);
                    }
                });
            }
            // Only a likeOrNot of exactly 1 counts as liked; any other value shows the default
            // icon.
            if (material.likeOrNot == 1) {
                h.iv_like.setImageResource(R.drawable.video_like_clock_icon);
            } else {
                h.iv_like.setImageResource(R.drawable.video_like_default_icon);
            }
            int showLikenum = material.showLikenum;
            String textLike = null;
            // Counts above 999 are capped in text: 1000 shows "999+", while 999 shows "999".
            if (showLikenum > 999) {
                textLike = "999+";
            } else {
                textLike = String.valueOf(showLikenum);
            }
            h.tv_like.setText(textLike);
            h.like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the opposite of the current state, for example likeOrNot 1 sends 0.
                    // The adapter never changes likeOrNot or the icon itself, so the view only
                    // updates when the caller rebinds, for example through setMaterial.
                    if (mLikeListener != null) {
                        int like = material.likeOrNot == 1 ? 0 : 1;
                        mLikeListener.onLikeClick(material, like);
                    }
                }
            });
            int showSharenum = material.showSharenum;
            String textShare = null;
            // Uses the same 999+ cap as the like count.
            if (showSharenum > 999) {
                textShare = "999+";
            } else {
                textShare = String.valueOf(showSharenum);
            }
            h.tv_share.setText(textShare);
            h.share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mShareListener != null) {
                        mShareListener.onShareClick(material);
                    }
                }
            });
        } else if (holder instanceof SubjectInfoHolder) {

            // Row 1 only gets this holder when subject is non-null, but this check also guards a
            // bind after setData has cleared it.
            if (subject == null) return;

            final SubjectInfoHolder h = (SubjectInfoHolder) holder;
            // CenterCrop runs first and then rounds all corners with radius 8 and margin 0.
            // DiskCacheStrategy.ALL caches both the source and the transformed image.
            Glide.with(context).load(subject.subjectSimgurl).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_default_small_pic).bitmapTransform(new CenterCrop(context), new RoundedCornersTransformation(context, 8, 0,
                    RoundedCornersTransformation.CornerType.ALL)).into(h.iv);
            h.tv_subject_name.setText(subject.subjectName);
            if (subject.isfocus == 1) {
                h.iv_subscribe.setImageResource(R.drawable.channel_subscription_icon);
            } else {
                h.iv_subscribe.setImageResource(R.drawable.channel_not_subscription_icon);
            }
            h.iv_subscribe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSubscribelistener != null) {
                        // 0 取消订阅  1 订阅
                        int focus = subject.isfocus == 1 ? 0 : 1;
                        // Like the like button, the icon is not flipped here; it changes only
                        // after the caller updates isfocus and rebinds.
                        mSubscribelistener.onSubscribe(subject.subjectId, focus);
                    }
                }
            });
            h.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SubjectMaterialsActivity.start(context, subject.subjectId);
                }
            });
        } else if (holder instanceof VideoItemHolder) {

            final VideoItemHolder h = (VideoItemHolder) holder;
            // Related videos start at position 2, so for example position 5 binds mMaterials index
            // 3. The local copy shadows the field so that the click handlers open this row's video
            // and not the header's.
            final MaterialBean material = mMaterials.get(position - 2);

            h.tv_video_title.setText(material.materialname);
            h.tv_update_time.setText(DateUtils.getDiffOfCurrentData(material.ordertime));
            h.tv_video_length.setText(DateUtils.second2Time(material.duration));
            Glide.with(context).load(material.imgurl).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_default_big_pic).into(h.iv);

            // A row with no videourl is treated as a third-party link: it shows the link icon,
            // hides the length and opens the web page. Otherwise the length is shown and the tap
            // starts the player screen through startAndFinish.
            if (TextUtils.isEmpty(material.videourl)) {
                h.iv_third_link.setVisibility(View.VISIBLE);
                h.tv_video_length.setVisibility(View.INVISIBLE);
                h.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 第三方链接
                        H5PlayActivity.start(context, material);
                    }
                });
            } else {
                h.iv_third_link.setVisibility(View.INVISIBLE);
                h.tv_video_length.setVisibility(View.VISIBLE);
                h.tv_video_length.setText(DateUtils.second2Time(material.duration));
                h.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VideoPlayActivity.startAndFinish(context, material);
                    }
                });
            }
        } else if (holder instanceof SubjectItemHolder) {
            SubjectItemHolder h = (SubjectItemHolder) holder;

            // Courses come after the two fixed rows, the videos and the title row. With 4 videos
            // the offset is 7, so position 7 binds mSubjects index 0 and position 8 binds index 1.
            int index = mMaterials.size() + 3;
            final SubjectBean subject = mSubjects.get(position - index);
            Glide.with(context).load(subject.simgurl).placeholder(R.drawable.ic_default_small_pic)
                    .bitmapTransform(new CenterCrop(context), new RoundedCornersTransformation(context, 4, 0)).into(h.iv);
            // Locale.CHINA fixes the digit format of the content count.
            h.tv_material_num.setText(String.format(Locale.CHINA, "%d条内容", subject.materialNums));
            h.tv_title.setText(subject.subjectname);

            h.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SubjectMaterialsActivity.start(context, subject.id);
                }
            });

        }
    }

    /**
     * The position checks run in order, and the title check comes before the video range. With 0
     * videos, position 2 is therefore the title or empty slot, and no video row is produced.
     */
    @Override
    public int getItemViewType(int position) {
        int viewType = TYP_EMPTY;

        // 当前视频的
        if (position == 0) {
            viewType = TYP_VIDEO_INFO;
        }// 所属课程
        else if (position == 1) {

            if (subject != null) {
                viewType = TYP_SUBJECT_INTO;
            }
        }// 相关课程的标题
        else if (position == mMaterials.size() + 2) {

            if (mSubjects.size() != 0) {
                viewType = TYP_TITLE;
            }
        }// 相关的视频
        else if (position < mMaterials.size() + 2) {
            viewType = TYP_VIDEO;
        }// 相关课程
        else if (position > mMaterials.size() + 2) {
            viewType = TYP_SUBJECT;
        } else {
            // Each int position falls into one of the earlier branches, so this fallback does not
            // decide any row here.
            viewType = super.getItemViewType(position);
        }

        return viewType;
    }

    /**
     * Always counts three fixed rows (header, course card and title) whether or not they have
     * data. For example, 4 videos and 2 courses give 9 rows.
     */
    @Override
    public int getItemCount() {
        return mMaterials.size() + 3 + mSubjects.size();
    }


    /**
     * Holds the views of a related-course row; the view lookups run once per inflated row, not on
     * each bind.
     */
    private static class SubjectItemHolder extends RecyclerView.ViewHolder {

        public ImageView iv;
        public TextView tv_title;
        public TextView tv_material_num;

        public SubjectItemHolder(View itemView) {
            super(itemView);
            iv = (ImageView) itemView.findViewById(R.id.iv);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_material_num = (TextView) itemView.findViewById(R.id.tv_material_num);
        }
    }

    /**
     * Holds the views of a related-video row; iv_third_link and tv_video_length take turns being
     * visible depending on whether the video has a playable URL.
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

    /**
     * Holds the views of the course card in row 1, with iv_subscribe acting as the subscribe
     * toggle.
     */
    private static class SubjectInfoHolder extends RecyclerView.ViewHolder {

        public ImageView iv;
        public TextView tv_subject_name;
        public ImageView iv_subscribe;

        public SubjectInfoHolder(View itemView) {
            super(itemView);
            iv = (ImageView) itemView.findViewById(R.id.iv);
            iv_subscribe = (ImageView) itemView.findViewById(R.id.iv_subscribe);
            tv_subject_name = (TextView) itemView.findViewById(R.id.tv_subject_name);
        }
    }

    /**
     * origin, like and share are the tap targets. The text and image views inside them only show
     * the label, icon and capped counts.
     */
    private static class VideoInfoHolder extends RecyclerView.ViewHolder {

        TextView tv_describe;
        TextView tv_update_time;
        TextView tv_video_title;
        TextView tv_origin;
        ImageView iv_origin;
        TextView tv_like;
        ImageView iv_like;
        TextView tv_share;
        View origin, like, share;


        public VideoInfoHolder(View itemView) {
            super(itemView);
            tv_describe = (TextView) itemView.findViewById(R.id.tv_describe);
            tv_update_time = (TextView) itemView.findViewById(R.id.tv_update_time);
            tv_video_title = (TextView) itemView.findViewById(R.id.tv_video_title);
            origin = itemView.findViewById(R.id.origin);
            like = itemView.findViewById(R.id.like);
            share = itemView.findViewById(R.id.share);
            tv_origin = (TextView) itemView.findViewById(R.id.tv_origin);
            iv_origin = (ImageView) itemView.findViewById(R.id.iv_origin);
            tv_like = (TextView) itemView.findViewById(R.id.tv_like);
            iv_like = (ImageView) itemView.findViewById(R.id.iv_like);
            tv_share = (TextView) itemView.findViewById(R.id.tv_share);
        }
    }

    /**
     * Implemented by the screen that owns the adapter; it receives the header's video and the
     * state being asked for, which is the opposite of its current likeOrNot.
     */
    public interface OnLikeClickListener {

        /**
         * @param type 1喜欢  0取消喜欢
         */
        void onLikeClick(MaterialBean material, int type);

    }

    /**
     * Called with the header's video when the share area is tapped; sharing itself happens outside
     * the adapter.
     */
    public interface OnShareClickListener {

        void onShareClick(MaterialBean material);

    }

}
