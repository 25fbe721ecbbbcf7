/*
 * Drives a RecyclerView screen for one subject: a header with a blurred cover image and an info
 * pager, a subscribe button, a push switch or blank row, then the subject's materials and a
 * footer. setSubjectBean and addAll/clearAddAll fill the shared state that getItemCount,
 * getItemViewType and onBindViewHolder all read. The subject must be set and at least one material
 * added before any row appears. User actions on the subscribe icon and push switch are passed out
 * through the listeners given to setListener. Tapping a material opens either a web page or a
 * video player.
 */
package com.telbelio.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telbelio.R;
import com.telbelio.activity.H5PlayActivity;
import com.telbelio.activity.VideoPlayActivity;
import com.telbelio.bean.MaterialBean;
import com.telbelio.interfaces.OnSubjectPushChangeListener;
import com.telbelio.interfaces.OnSubscribeListener;
import com.telbelio.response.SubjectMaterialResponse;
import com.telbelio.utils.DateUtils;
import com.telbelio.utils.PreferencesUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jakewharton.rxbinding.view.RxView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.wasabeef.glide.transformations.BlurTransformation;

import rx.functions.Action1;

/**
 * Row layout: 0 header, 1 subscribe, 2 push (or blank), 3 up to size+2 materials, size+3 footer.
 */
public class SubjectMaterialsAdapter extends RecyclerView.Adapter{

    /**
     * Holds the last non-null subject passed in. Every bind branch reads it, so rows only appear
     * once it is set.
     */
    private SubjectMaterialResponse.SubjectMaterial mSubject;
    /**
     * Material rows map to this list with an offset of three, for the three fixed rows above them.
     */
    private List<MaterialBean> mMaterialList = new ArrayList<>();
    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private static final int TYP_IMG = 1;
    private static final int TYP_SUBSCRIBE = 3;
    private static final int TYP_PUSH = 4;
    private static final int TYP_ITEM = 5;
    private static final int TYP_FOOT = 6;
    private static final int TYP_EMPTY = 7;
    private Context mContext;
    /**
     * Created lazily on the first header bind and kept afterwards, so later subject updates can
     * reach the pager directly.
     */
    private SubjectInfoPagerAdapter mPagerAdapter;
    private LayoutInflater inflater;
    private OnSubscribeListener onSubjectSubscribeListener;
    private OnSubjectPushChangeListener onSubjectPushChangeListener;

    public SubjectMaterialsAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
    }

    /**
     * Either listener may be null; the click and check handlers then do nothing beyond updating
     * their own row.
     */
    public void setListener(OnSubscribeListener onSubjectSubscribeListener,
                            OnSubjectPushChangeListener onSubjectPushChangeListener){
        this.onSubjectSubscribeListener = onSubjectSubscribeListener;
        this.onSubjectPushChangeListener = onSubjectPushChangeListener;
    }

    /**
     * A null subject is ignored and keeps the previous one. The pager is refreshed at once if it
     * exists. This adapter is not notified, so the other rows show the new data only when next
     * bound.
     */
    public void setSubjectBean(SubjectMaterialResponse.SubjectMaterial subject){
        if (subject != null) {
            this.mSubject = subject;
            if (mPagerAdapter != null) {
                mPagerAdapter.refreshSubjectInfo(mSubject);
            }
        }
    }

    /**
     * Appends for paging and redraws every row. A null list changes nothing.
     */
    public void addAll(List<MaterialBean> list) {
        if (list != null) {
            mMaterialList.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces the whole list, for example on a refresh. A null list leaves the old contents in
     * place rather than clearing them.
     */
    public void clearAddAll(List<MaterialBean> list) {
        if(list != null){
            if(!mMaterialList.isEmpty()){
                mMaterialList.clear();
            }
            mMaterialList.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null only for a type code outside the six constants; getItemViewType never returns
        // such a code.
        RecyclerView.ViewHolder holder = null;
        View view;
        switch (viewType) {
            case TYP_IMG:
                view = inflater.inflate(R.layout.item_subject_header, parent, false);
                holder = new ImageViewHolder(view);
                break;
            case TYP_SUBSCRIBE:
                view = inflater.inflate(R.layout.item_subject_subscribe, parent, false);
                holder = new SubscribeHolder(view);
                break;
            case TYP_PUSH:
                view = inflater.inflate(R.layout.item_subject_push, parent, false);
                holder = new PushHolder(view);
                break;
            case TYP_ITEM:
                view = inflater.inflate(R.layout.item_subject_materials, parent, false);
                holder = new SubjectMaterialHolder(view);
                break;
            case TYP_FOOT:
                view = inflater.inflate(R.layout.item_subject_foot, parent, false);
                holder = new FooterHolder(view);
                break;
            case TYP_EMPTY:
                view = inflater.inflate(R.layout.item_empty_view, parent, false);
                holder = new EmptyHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        if (vh instanceof ImageViewHolder) {
            final ImageViewHolder holder = (ImageViewHolder) vh;
            // The cover is loaded with a placeholder and blurred, and DiskCacheStrategy.ALL caches
            // both the source and the blurred result.
            String backgroundUrl = mSubject.subjectImgurl;
            Glide.with(mContext)
                    .load(backgroundUrl)
                    .placeholder(R.drawable.ic_default_large_pic)
                    .bitmapTransform(new BlurTransformation(mContext, 10, 3))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.iv_background);
            String title = mSubject.subjectName;
            holder.tv_subject_name.setText(title);
            // Reusing one pager adapter across rebinds keeps the pager's state. The same instance
            // is then what setSubjectBean and scalePic act on.
            if (mPagerAdapter == null) {
                mPagerAdapter = new SubjectInfoPagerAdapter(mContext,mSubject);
            }
            holder.viewPager.setAdapter(mPagerAdapter);
            // Syncs the radio buttons to the page the pager already shows, so a rebound header
            // does not reset the indicator. Page 0 selects the first button and any other page the
            // second.
            int currentFragmentPosition = holder.viewPager.getCurrentItem();
            if(currentFragmentPosition == 0){
                holder.radioGroup.check(R.id.radioButton1);
            }else {
                holder.radioGroup.check(R.id.radioButton2);
            }
            // The previous bind's listener is dropped, so one listener follows the pager.
            holder.viewPager.clearOnPageChangeListeners();
            holder.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Only pages 0 and 1 move the radio selection; any other page leaves it as it
                    // is.
                    switch (position){
                        case 0:
                            holder.radioGroup.check(R.id.radioButton1);
                            break;
                        case 1:
                            holder.radioGroup.check(R.id.radioButton2);
                            break;
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }else if (vh instanceof SubscribeHolder) {
            final SubscribeHolder holder = (SubscribeHolder) vh;
            // isfocus 1 shows the subscribed icon; any other value shows the add icon.
            if (mSubject.isfocus == 1) {
                holder.mImgSubscribe.setImageResource(R.drawable.theme_subscription_icon);
            } else {
                holder.mImgSubscribe.setImageResource(R.drawable.theme_plus_subscription_icon);
            }
            // throttleFirst passes the first click and drops any others within one second, so a
            // double tap sends one request.
            RxView.clicks(holder.mImgSubscribe)
                    .throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe(new Action1<Void>() {
                        @Override
                        public void call(Void aVoid) {
                            if (onSubjectSubscribeListener != null) {
                                // Reads mSubject when the click happens, not when the row was
                                // bound. A subscribed subject (1) asks for 0, any other value asks
                                // for 1. The icon itself changes only when the row is rebound.
                                int target = mSubject.isfocus == 1 ? 0 : 1;
                                onSubjectSubscribeListener.onSubscribe(mSubject.subjectId, target);
                            }
                        }
                    });
        } else if (vh instanceof PushHolder) {
            final PushHolder holder = (PushHolder) vh;
            // needPush 1 shows as checked, any other value as unchecked. The previous bind's
            // listener is removed first, so setting the state here sends no request.
            holder.checkBox.setOnCheckedChangeListener(null);
            if (mSubject.needPush == 1) {
                holder.checkBox.setChecked(true);
                holder.mTextPush.setText(R.string.push_has_open);
            } else {
                holder.checkBox.setChecked(false);
                holder.mTextPush.setText(R.string.open_push);
            }
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (onSubjectPushChangeListener != null) {
                        int target;
                        // The label is updated here right away, while mSubject.needPush is left
                        // unchanged.
                        if (isChecked) {
                            target = 1;
                            holder.mTextPush.setText(R.string.push_has_open);
                        } else {
                            target = 0;
                            holder.mTextPush.setText(R.string.open_push);
                        }
                        // The current user id is read from preferences on every toggle, not cached
                        // at bind time.
                        onSubjectPushChangeListener.changeSubjectPushType(mSubject.subjectId,
                                PreferencesUtils.getUserId(mContext), target);
                    }
                }
            });
        } else if (vh instanceof SubjectMaterialHolder) {
            SubjectMaterialHolder holder = (SubjectMaterialHolder) vh;
            // Subtracts the three fixed rows. Position 3 maps to index 0, and with 5 materials
            // position 7 maps to index 4.
            final MaterialBean material = mMaterialList.get(position - 3);
            // The order time is shown as a relative age computed by DateUtils.
            String pubTime = DateUtils.getDiffOfCurrentData(material.ordertime);
            holder.tv_time.setText(pubTime);
            if (TextUtils.isEmpty(material.materialname)){
                holder.tv_material_name.setVisibility(View.GONE);
            }else {
                holder.tv_material_name.setVisibility(View.VISIBLE);
                holder.tv_material_name.setText(material.materialname);
            }
            String duration = DateUtils.second2Time(material.duration);
            holder.tv_video_length.setText(duration);
            Glide.with(mContext)
                .load(material.imgurl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.ic_default_large_pic)
                .centerCrop()
                .into(holder.iv_thumb);
            // An empty or null videourl marks an external link. It shows the link icon, hides the
            // duration but keeps its space, and opens the web player. Otherwise the duration is
            // shown and the video player opens.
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
                holder.iv_third_link.setVisibility(View.INVISIBLE);
                holder.tv_video_length.setVisibility(View.VISIBLE);
                holder.tv_video_length.setText(DateUtils.second2Time(material.duration));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VideoPlayActivity.start(mContext,material);
                    }
                });
            }
        }else if(vh instanceof FooterHolder){
            FooterHolder holder = (FooterHolder) vh;
            // Template with one %s placeholder that receives a date string.
            String time = "这个主题自 %s 开始维护";
            if(!TextUtils.isEmpty(mSubject.maintainBeginDate)){
                // Keeps only the text before the first space, so a value with a date and a time
                // shows just the date part.
                holder.textView.setText(String.format(time,mSubject.maintainBeginDate.split(" ")[0]));
            }else {
                holder.textView.setText(String.format(time,"2017-1-1"));
            }
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 until a subject and at least one material are present. This guarantees
        // getItemViewType and the binds never read a null subject. With 5 materials the count is
        // 9: four fixed rows plus five items.
        return (mSubject == null || mMaterialList.size() == 0) ? 0 : mMaterialList.size() + 4;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 2 is the push switch only for a subscribed subject (isfocus 1); otherwise it is
        // a blank row, so the positions below never shift. With 5 materials, positions 3 to 7 are
        // items and position 8, equal to size plus 3, is the footer.
        return position == 0 ? TYP_IMG : (position == 1 ? TYP_SUBSCRIBE :
                (position == 2 ? (mSubject.isfocus == 1 ? TYP_PUSH : TYP_EMPTY) :
                        (position == mMaterialList.size() + 3 ? TYP_FOOT : TYP_ITEM)));
    }

    /**
     * Views of the header row, looked up once per holder so each bind only sets their content.
     */
    private static class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_background;
        ViewPager viewPager;
        RadioGroup radioGroup;
        TextView tv_subject_name;

        ImageViewHolder(View itemView) {
            super(itemView);
            tv_subject_name = (TextView) itemView.findViewById(R.id.tv_subject_name);
            iv_background = (ImageView) itemView.findViewById(R.id.iv_background);
            viewPager = (ViewPager) itemView.findViewById(R.id.viewPager);
            radioGroup = (RadioGroup) itemView.findViewById(R.id.radioGroup);
        }
    }

    private static class FooterHolder extends RecyclerView.ViewHolder{
        TextView textView;
        FooterHolder(View itemView) {
            super(itemView);
            textView =(TextView) itemView.findViewById(R.id.textView);
        }
    }

    private static class SubjectMaterialHolder extends RecyclerView.ViewHolder {
        TextView tv_time, tv_video_length, tv_material_name;
        ImageView iv_thumb, iv_third_link;
        SubjectMaterialHolder(View itemView) {
            super(itemView);
            tv_material_name = (TextView) itemView.findViewById(R.id.tv_material_name);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_video_length = (TextView) itemView.findViewById(R.id.tv_video_length);
            iv_thumb = (ImageView) itemView.findViewById(R.id.iv_thumb);
            iv_third_link = (ImageView) itemView.findViewById(R.id.iv_third_link);
        }
    }

    private static class SubscribeHolder extends RecyclerView.ViewHolder {
        ImageView mImgSubscribe;

        SubscribeHolder(View itemView) {
            super(itemView);
            mImgSubscribe = (ImageView) itemView.findViewById(R.id.img_subscribe);
        }
    }

    /**
     * The switch row's views: checkBox holds the push state and mTextPush its label.
     */
    private static class PushHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;
        TextView mTextPush;

        PushHolder(View itemView) {
            super(itemView);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
            mTextPush = (TextView) itemView.findViewById(R.id.textView);
        }
    }

    /**
     * Keeps position 2 filled when the push switch is hidden.
     */
    private static class EmptyHolder extends RecyclerView.ViewHolder{
        EmptyHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Forwards to the pager adapter that the first header bind creates.
     */
    public void scalePic(float scale){
        mPagerAdapter.scaleSmallPic(scale);
    }

}
