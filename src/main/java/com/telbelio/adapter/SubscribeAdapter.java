/*
 * Builds a subscription feed in a RecyclerView: a header with a horizontal strip of up to four
 * subscribed subjects, then materials from those subjects, then a footer. setMySubscribe fills the
 * header strip, while addAll and clearAddAll fill the material rows. getItemCount shows nothing
 * until at least one subject is set, and only the header while there are no materials. Tapping a
 * subject card opens that subject's screen. Tapping a material opens a web page or a video player,
 * depending on whether it has a video URL.
 */
package com.telbelio.adapter;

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
import com.telbelio.activity.H5PlayActivity;
import com.telbelio.activity.SubjectMaterialsActivity;
import com.telbelio.activity.VideoPlayActivity;
import com.telbelio.bean.MaterialBean;
import com.telbelio.bean.SubjectBean;
import com.telbelio.utils.DateUtils;
import com.telbelio.utils.ScreenUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

/**
 * Row layout: 0 header, 1 up to size materials, size+1 footer.
 */
public class SubscribeAdapter extends RecyclerView.Adapter{

    /**
     * Subjects for the header strip, capped at four by setMySubscribe.
     */
    private List<SubjectBean> mSubjectList = new ArrayList<>();
    private List<MaterialBean> mMaterialList = new ArrayList<>();
    private static final int TYPE_TODAY_HOT = 1;
    private static final int TYPE_SUBSCRIBE_ITEM = 2;
    private static final int TYP_FOOT = 3;
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Set by setNoMore for the footer row.
     */
    private boolean noMore;

    public SubscribeAdapter(Context context){
        mContext = context;
        inflater = LayoutInflater.from(mContext);
    }

    /**
     * Only stores the flag; the adapter is not notified, so the footer reflects it only when next
     * bound.
     */
    public void setNoMore(boolean noMore){
        this.noMore = noMore;
    }

    /**
     * Replaces the strip contents. A list longer than three keeps its first four (6 in gives 4),
     * and a shorter one is copied whole. A null list leaves the strip unchanged.
     */
    public void setMySubscribe(List<SubjectBean> list){
        if(list != null){
            mSubjectList.clear();
            if(list.size() > 3){
                mSubjectList.addAll(list.subList(0,4));
            }else {
                mSubjectList.addAll(list);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Appends a page of materials and redraws every row; a null list is ignored.
     */
    public void addAll(List<MaterialBean> list){
        if(list != null){
            mMaterialList.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces all materials, for example on refresh; a null list keeps the old ones.
     */
    public void clearAddAll(List<MaterialBean> list){
        if(list != null){
            mMaterialList.clear();
            mMaterialList.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null only for a type code outside the three constants, which getItemViewType never
        // returns.
        RecyclerView.ViewHolder holder = null;
        View inflate;
        switch (viewType){
            case TYPE_TODAY_HOT:
                inflate = inflater.inflate(R.layout.item_subscribe_head,parent,false);
                holder = new HeaderHolder(inflate);
                break;
            case TYPE_SUBSCRIBE_ITEM:
                inflate = inflater.inflate(R.layout.item_subscribe,parent,false);
                holder = new SubcribeItemHolder(inflate);
                break;
            case TYP_FOOT:
                inflate = inflater.inflate(R.layout.item_subscribe_foot,parent,false);
                holder = new FooterHolder(inflate);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        if (vh instanceof HeaderHolder) {
            HeaderHolder holder = (HeaderHolder) vh;
            // Cards are rebuilt on every bind, so the old ones are removed first to avoid
            // duplicates when the header is rebound.
            holder.container.removeAllViews();
            // Each card is 253 dp wide and fills the strip's height, with a 4 dp gap on its right;
            // both values are converted to pixels per screen.
            int widthDP = 253;
            int margin = 4;
            for (final SubjectBean record : mSubjectList) {
                // Inflated with no parent, so the layout root supplies no size. That is why
                // explicit LinearLayout params are set after the view is added.
                View view = inflater.inflate(R.layout.item_subscribe_my,null);
                ImageView img = (ImageView) view.findViewById(R.id.iv);
                TextView text = (TextView) view.findViewById(R.id.tv_title);
                text.setText(record.subjectname);
                Glide.with(mContext).load(record.imgurl)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .centerCrop()
                        .placeholder(R.drawable.ic_default_big_pic)
                        .into(img);
                holder.container.addView(view);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtils.dip2px(mContext,widthDP),
                        ViewGroup.LayoutParams.MATCH_PARENT);
                params.setMargins(0,0,ScreenUtils.dip2px(mContext,margin),0);
                view.setLayoutParams(params);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The loop variable is final so each card's click opens its own subject by
                        // id.
                        SubjectMaterialsActivity.start(mContext, record.id);
                    }
                });
            }
        }
        // A plain if rather than else-if. The holder types are distinct, so at most one branch
        // still runs.
        if (vh instanceof SubcribeItemHolder) {
            SubcribeItemHolder holder = (SubcribeItemHolder) vh;
            // Subtracts the single header row: position 1 maps to index 0.
            final MaterialBean material = mMaterialList.get(position - 1);
            String pubtime = DateUtils.getDiffOfCurrentData(material.ordertime);
            // Combines the material's subject name with its relative publish age in one line.
            holder.tv_time.setText(material.subjectname + " | " + pubtime);
            if(TextUtils.isEmpty(material.materialname)){
                holder.tv_material_name.setVisibility(View.GONE);
            }else {
                holder.tv_material_name.setVisibility(View.VISIBLE);
                holder.tv_material_name.setText(material.materialname);
            }
            Glide.with(mContext)
                .load(material.imgurl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate()
                .into(holder.iv_thumb);
            // An empty or null videourl marks an external link. It shows the link icon, hides the
            // duration but keeps its space, and opens the web player. Otherwise the formatted
            // duration is shown and the video player opens.
            if(TextUtils.isEmpty(material.videourl)){
                holder.iv_third_link.setVisibility(View.VISIBLE);
                holder.tv_video_length.setVisibility(View.INVISIBLE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        H5PlayActivity.start(mContext,material);
                    }
                });
            }else {
                holder.tv_video_length.setText(DateUtils.second2Time(material.duration));
                holder.iv_third_link.setVisibility(View.INVISIBLE);
                holder.tv_video_length.setVisibility(View.VISIBLE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VideoPlayActivity.start(mContext,material);
                    }
                });
            }

        }else if(vh instanceof FooterHolder){
            FooterHolder holder = (FooterHolder) vh;
            if(noMore){
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 materials, position 4 (size plus 1) is the footer and positions 1 to 3 are items.
        // With no materials the count is 1, so only position 0, the header, is ever asked for.
        return position == 0 ? TYPE_TODAY_HOT : ( (position == mMaterialList.size() + 1 )? TYP_FOOT : TYPE_SUBSCRIBE_ITEM);
    }

    @Override
    public int getItemCount() {
        // No subjects gives 0 rows, even if materials are loaded. Subjects without materials give
        // just the header. Otherwise the header and footer are added: 3 materials give 5.
        return (mSubjectList.size() == 0) ? 0 : (mMaterialList.isEmpty() ? 1 : mMaterialList.size() + 2);
    }

    /**
     * Header views: container is the horizontal strip the cards are added into.
     */
    private static class HeaderHolder extends RecyclerView.ViewHolder{
        TextView tv_more;
        LinearLayout container;
        HeaderHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.container);
            tv_more = (TextView) itemView.findViewById(R.id.tv_more);
        }
    }

    /**
     * Views of one material row, shared by the link and video cases.
     */
    private static class SubcribeItemHolder extends RecyclerView.ViewHolder{
        TextView tv_time,tv_video_length,tv_material_name;
        ImageView iv_thumb,iv_third_link;
        SubcribeItemHolder(View itemView) {
            super(itemView);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_video_length = (TextView) itemView.findViewById(R.id.tv_video_length);
            tv_material_name = (TextView) itemView.findViewById(R.id.tv_material_name);
            iv_thumb = (ImageView) itemView.findViewById(R.id.iv_thumb);
            iv_third_link = (ImageView) itemView.findViewById(R.id.iv_third_link);
        }
    }

    /**
     * Footer view looked up once per holder.
     */
    private static class FooterHolder extends RecyclerView.ViewHolder{
        TextView textView;
        FooterHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.textView);
        }
    }
}
