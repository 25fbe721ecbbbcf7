/*
 * Builds two fixed pages for a ViewPager: a summary page with subscriber count, content count and
 * a rounded thumbnail, and a description page. The constructor inflates and fills both views once
 * and keeps them in mViewList. The pager callbacks then attach and detach those same instances by
 * position. refreshSubjectInfo and scaleSmallPic later act on the kept summary-page views.
 */
package com.telbelio.features.subject;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbelio.R;
import com.telbelio.response.SubjectMaterialResponse;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class SubjectInfoPagerAdapter extends PagerAdapter{

    /**
     * Holds the pre-built pages in order, summary at 0 and description at 1. It stays empty when
     * the constructor gets a null argument, so getCount then returns 0.
     */
    private List<View> mViewList = new ArrayList<>();
    private SubjectMaterialResponse.SubjectMaterial mSubject;
    private TextView mTvSubscribeNum;
    private ImageView mIvPic;

    public SubjectInfoPagerAdapter(Context context, SubjectMaterialResponse.SubjectMaterial subjectMaterial) {
        // On a null context or subject nothing is inflated, and the view fields stay null.
        if(context == null || subjectMaterial == null)
            return;

        mSubject = subjectMaterial;
        View view1 = LayoutInflater.from(context).inflate(R.layout.item_subject_info,null);
        mTvSubscribeNum = (TextView) view1.findViewById(R.id.tv_subscribe_num);
        mTvSubscribeNum.setText(String.format(Locale.CHINA, "%d人关注", subjectMaterial.subscribenum));

        TextView tvMaterialNum = (TextView) view1.findViewById(R.id.tv_material_num);
        tvMaterialNum.setText(String.format(Locale.CHINA,"%d条内容", mSubject.materialNums));


        mIvPic = (ImageView) view1.findViewById(R.id.iv_pic);
        // The thumbnail is cached on disk, center-cropped, then given 4-pixel rounded corners on
        // every side, with a placeholder shown while it loads.
        Glide.with(context).load(mSubject.subjectSimgurl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.ic_default_small_pic)
                .bitmapTransform(new CenterCrop(context), new RoundedCornersTransformation(context, 4, 0, RoundedCornersTransformation.CornerType.ALL))
                .into(mIvPic);

        View view2 = LayoutInflater.from(context).inflate(R.layout.item_subject_description,null);
        TextView tv = (TextView) view2.findViewById(R.id.textView);
        tv.setText(subjectMaterial.subjectdescription);

        mViewList.add(view1);
        mViewList.add(view2);
    }

    /**
     * Only the subscriber-count text is redrawn; the content count, picture and description keep
     * their constructor values.
     */
    public void refreshSubjectInfo(SubjectMaterialResponse.SubjectMaterial subjectMaterial){
        if(subjectMaterial != null){
            mSubject = subjectMaterial;
            mTvSubscribeNum.setText(String.format(Locale.CHINA, "%d人关注", subjectMaterial.subscribenum));
        }
    }

    @Override
    public int getCount() {
        return mViewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so an identity check is enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(mViewList.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(mViewList.get(position));
        return mViewList.get(position);
    }

    /**
     * Offsets below 0.5 are ignored, so the picture never scales under half size; for example, 0.8
     * scales it to 80% on both axes.
     */
    public void scaleSmallPic(float offset){
        if(mIvPic == null || offset < 0.5) return;
        mIvPic.setScaleX(offset);
        mIvPic.setScaleY(offset);
    }
}
