/*
 * Feeds a RecyclerView with one list built from three sources: a header row of subscribed
 * subjects, a media strip of subjects with subscribe toggles, and material rows. getItemViewType
 * and getItemCount lay rows out by position. Row 0 is the header, and row 4 is the media strip, or
 * an empty placeholder when there is no media. Every other row is a material, so onBindViewHolder
 * shifts positions by one or two to index mMaterialList. The setters replace or append data and
 * call notifyDataSetChanged. Taps open other activities, and a subscribe tap in the media strip
 * goes to the OnSubscribeListener given to the constructor.
 */
package com.telbelio.features.main.subscribe;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbelio.R;
import com.telbelio.bean.MaterialBean;
import com.telbelio.bean.SubjectBean;
import com.telbelio.features.material.VideoPlayActivity;
import com.telbelio.features.subject.SubjectMaterialsActivity;
import com.telbelio.features.user.mysubscribe.MySubscribeActivity;
import com.telbelio.features.web.H5PlayActivity;
import com.telbelio.listener.OnSubscribeListener;
import com.telbelio.utils.DateUtils;
import com.telbelio.utils.ScreenUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class SubscribeAdapter extends RecyclerView.Adapter {

    /**
     * Receives subscribe toggles from the media strip; it must be non-null by the time a subscribe
     * icon is tapped, since the click handler calls it directly.
     */
    private OnSubscribeListener mListener;
    private Context mContext;
    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder; they must
     * stay distinct.
     */
    private static final int TYP_SUBSCRIBE = 1;
    private static final int TYP_MEDIA = 2;
    private static final int TYP_ITEM = 3;
    private static final int TYP_EMPTY = 4;
    private List<SubjectBean> mSubjectList = new ArrayList<>(); // 已订阅的学科
    private List<SubjectBean> mMediaList = new ArrayList<>(); // 微媒体
    /**
     * Material rows; unlike the two subject lists, this one grows page by page through addAll.
     */
    private List<MaterialBean> mMaterialList = new ArrayList<>();

    public SubscribeAdapter(Context context, OnSubscribeListener listener) {
        this.mContext = context;
        this.mListener = listener;
    }

    /**
     * 已订阅
     */
    public void setMySubscribe(List<SubjectBean> data) {
        // A null or empty list is ignored, so the header keeps its previous subjects instead of
        // being cleared.
        if (data == null || data.isEmpty()) return;
        mSubjectList.clear();
        mSubjectList.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * 微媒体
     */
    public void setWeMedia(List<SubjectBean> data) {
        // A null or empty list is ignored, so a filled media strip stays filled; row 4 shows the
        // empty view only while mMediaList has never been filled.
        if (data == null || data.isEmpty()) return;
        mMediaList.clear();
        mMediaList.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Returns the live field rather than a copy, so a caller can change an entry's fields in place
     * and then call notifyDataSetChanged.
     */
    public List<SubjectBean> getMediaList() {
        return mMediaList;
    }

    /**
     * Appends a further page after the existing materials; a null or empty page changes nothing.
     */
    public void addAll(List<MaterialBean> data) {
        if (data == null || data.isEmpty()) return;
        mMaterialList.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Replaces all materials for a full reload; an empty list clears them, which drops
     * getItemCount to 0, while null leaves the current list untouched.
     */
    public void clearAddAll(List<MaterialBean> data) {
        if (data == null)return;
        mMaterialList.clear();
        if (!data.isEmpty())
            mMaterialList.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYP_SUBSCRIBE:
                View vSubscribe = LayoutInflater.from(mContext).inflate(R.layout.item_subscribe_head, parent, false);
                holder = new SubscribeAdapter.HeaderHolder(vSubscribe);
                break;
            case TYP_MEDIA:
                View vMedia = LayoutInflater.from(mContext).inflate(R.layout.item_subscribe_media, parent, false);
                holder = new SubscribeAdapter.MediaHolder(vMedia);
                break;
            case TYP_ITEM:
                View vItem = LayoutInflater.from(mContext).inflate(R.layout.item_subscribe, parent, false);
                holder = new SubcribeItemHolder(vItem);
                break;
            case TYP_EMPTY:
                // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the
                // placeholder view.
                holder = new RecyclerView.ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_empty_view, parent, false)) {
                };
                break;
            default:
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder _viewHolder, int position) {

        // 已订阅
        if (_viewHolder instanceof SubscribeAdapter.HeaderHolder) {
            HeaderHolder holhder = (HeaderHolder) _viewHolder;
            // The holder can be rebound after any data change, so old subject cards are removed
            // before one card is inflated per subject.
            holhder.container.removeAllViews();
            for (final SubjectBean record : mSubjectList) {
                // Inflated without a parent, so the layout params below are set by hand: 253dp
                // wide, full height, and a 4dp gap on the right.
                View v = LayoutInflater.from(mContext).inflate(R.layout.item_subscribe_header_inner, null);
                ImageView iv = (ImageView) v.findViewById(R.id.iv);
                TextView tv_title = (TextView) v.findViewById(R.id.tv_title);
                tv_title.setText(record.subjectname);
                Glide.with(mContext).load(record.imgurl)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .centerCrop()
                        .placeholder(R.drawable.ic_default_big_pic)
                        .into(iv);
                holhder.container.addView(v);
                final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtils.dip2px(mContext, 253),
                        ViewGroup.LayoutParams.MATCH_PARENT);
                params.setMargins(0, 0, ScreenUtils.dip2px(mContext, 4), 0);
                v.setLayoutParams(params);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SubjectMaterialsActivity.start(mContext, record.id);
                    }
                });
            }
            holhder.tv_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MySubscribeActivity.start(mContext);
                }
            });
        }

        // 微媒体
        if (_viewHolder instanceof SubscribeAdapter.MediaHolder) {
            MediaHolder holder = (MediaHolder) _viewHolder;
            holder.container.removeAllViews();
            for (final SubjectBean record : mMediaList) {
                View v = LayoutInflater.from(mContext).inflate(R.layout.item_subscribe_media_inner, null);
                final ImageView iv = (ImageView) v.findViewById(R.id.iv);
                TextView tv_title = (TextView) v.findViewById(R.id.tv_title);
                final ImageView iv_subscribe = (ImageView) v.findViewById(R.id.iv_subscribe);
                tv_title.setText(record.subjectname);
                Glide.with(mContext).load(record.simgurl)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.ic_default_small_pic)
                        .bitmapTransform(new CenterCrop(mContext), new RoundedCornersTransformation(mContext, 4, 0))
                        .into(iv);
                // isfocus 1 means subscribed and picks the filled icon; any other value shows the
                // unsubscribed icon.
                if (record.isfocus == 1) {
                    iv_subscribe.setImageResource(R.drawable.channel_subscription_icon);
                } else {
                    iv_subscribe.setImageResource(R.drawable.channel_not_subscription_icon);
                }
                iv_subscribe.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Requests the opposite state: 1 sends 0, and any other value sends 1. The
                        // icon changes only after the listener updates isfocus and redraws.
                        mListener.onSubscribe(record.id, record.isfocus == 1 ? 0 : 1);
                    }
                });
                holder.container.addView(v);
                // Each media card is a fixed 150x190dp with a 10dp right gap inside the strip's
                // LinearLayout.
                final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtils.dip2px(mContext, 150),
                        ScreenUtils.dip2px(mContext, 190));
                params.setMargins(0, 0, ScreenUtils.dip2px(mContext, 10), 0);
                v.setLayoutParams(params);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SubjectMaterialsActivity.start(mContext, record.id);
                    }
                });
            }
        }

        // 资源列表Item
        if (_viewHolder instanceof SubscribeAdapter.SubcribeItemHolder) {
            SubcribeItemHolder holder = (SubcribeItemHolder) _viewHolder;
            MaterialBean bean = null;
            // Maps the row to a material index by skipping the header and, past row 4, the media
            // row too: rows 1-3 give indexes 0-2, row 5 gives 3 and row 6 gives 4.
            if (position < 4) {
                bean = mMaterialList.get(position - 1);
            } else {
                bean = mMaterialList.get(position - 2);
            }
            String pubtime = DateUtils.getDiffOfCurrentData(bean.ordertime);
            holder.tv_time.setText(bean.subjectname + " | " + pubtime);
            // Visibility is set in both branches because a recycled holder may still carry the
            // state of an earlier material.
            if (TextUtils.isEmpty(bean.materialname)) {
                holder.tv_material_name.setVisibility(View.GONE);
            } else {
                holder.tv_material_name.setVisibility(View.VISIBLE);
                holder.tv_material_name.setText(bean.materialname);
            }
            Glide.with(mContext).load(bean.imgurl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate().into(holder.iv_thumb);
            // No video URL means a web material: show the link icon, hide the length and open
            // H5PlayActivity. Otherwise the formatted duration is shown and VideoPlayActivity
            // opens.
            if (TextUtils.isEmpty(bean.videourl)) {
                holder.iv_third_link.setVisibility(View.VISIBLE);
                holder.tv_video_length.setVisibility(View.INVISIBLE);
                final MaterialBean finalBean1 = bean;
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        H5PlayActivity.start(mContext, finalBean1);
                    }
                });
            } else {
                holder.tv_video_length.setText(DateUtils.second2Time(bean.duration));
                holder.iv_third_link.setVisibility(View.INVISIBLE);
                holder.tv_video_length.setVisibility(View.VISIBLE);
                final MaterialBean finalBean = bean;
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        VideoPlayActivity.start(mContext, finalBean);
                    }
                });
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        int type = TYP_ITEM;
        // Row 4 is reserved for the media strip whenever the list reaches that far; the empty view
        // takes its place while no media subjects are set.
        if (position == 0) {
            type = TYP_SUBSCRIBE;
        } else if (position == 4) {
            type = mMediaList.isEmpty() ? TYP_EMPTY : TYP_MEDIA;
        } else {
            type = TYP_ITEM;
        }
        return type;
    }

    @Override
    public int getItemCount() {
        int size = 0;
        // Nothing is shown until both subscribed subjects and materials exist. With fewer than 3
        // materials only the header is added, so 2 materials give 3 rows and row 4 never appears.
        // Otherwise both the header and the media row are added: 5 materials give 7 rows, with 0
        // the header, 1-3 materials, 4 media, and 5-6 materials.
        if (!mSubjectList.isEmpty() && !mMaterialList.isEmpty()) {
            size = mMaterialList.size() < 3 ? mMaterialList.size() + 1 : mMaterialList.size() + 2;
        }
        return size;
    }

    /**
     * Holds the horizontal container that onBindViewHolder refills with subject cards, and the
     * "more" link that opens MySubscribeActivity.
     */
    private static class HeaderHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        TextView tv_more;

        HeaderHolder(View itemView) {
            super(itemView);
            this.container = (LinearLayout) itemView.findViewById(R.id.container);
            this.tv_more = (TextView) itemView.findViewById(R.id.tv_more);
        }
    }

    /**
     * Holds only the horizontal container; the media cards are added to it at bind time.
     */
    private static class MediaHolder extends RecyclerView.ViewHolder {
        LinearLayout container;

        MediaHolder(View itemView) {
            super(itemView);
            this.container = (LinearLayout) itemView.findViewById(R.id.container);
        }
    }

    /**
     * Caches the views of one material row so that each bind avoids repeated findViewById calls.
     */
    private static class SubcribeItemHolder extends RecyclerView.ViewHolder {
        TextView tv_time, tv_video_length, tv_material_name;
        ImageView iv_thumb, iv_third_link;

        SubcribeItemHolder(View itemView) {
            super(itemView);
            this.tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            this.tv_video_length = (TextView) itemView.findViewById(R.id.tv_video_length);
            this.tv_material_name = (TextView) itemView.findViewById(R.id.tv_material_name);
            this.iv_thumb = (ImageView) itemView.findViewById(R.id.iv_thumb);
            this.iv_third_link = (ImageView) itemView.findViewById(R.id.iv_third_link);
        }
    }
}
