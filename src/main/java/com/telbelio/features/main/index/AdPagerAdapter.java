/*
 * Turns a list of ad schedule entries into a fixed set of clickable image cards for a ViewPager.
 * The constructor builds every card up front into vpLists, adding an extra copy of the last ad at
 * the front and of the first ad at the end. The pager callbacks then only attach and detach those
 * prebuilt views, and each view also serves as its own page key. Tapping a card opens a web page,
 * a subject's materials or a video, depending on the ad's fields.
 */
package com.telbelio.features.main.index;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.telbelio.R;
import com.telbelio.bean.AdScheduleBean;
import com.telbelio.bean.PushMsgBean;
import com.telbelio.features.material.VideoPlayActivity;
import com.telbelio.features.subject.SubjectMaterialsActivity;
import com.telbelio.features.web.WebViewActivity;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图适配器
 */
public class AdPagerAdapter extends PagerAdapter {
    private Context mContext;
    private List<AdScheduleBean> mAdList = new ArrayList<>();
    private List<View> vpLists = new ArrayList<>();

    /**
     * adList must be non-null, because its size is read directly. For ads A, B, C the pages become
     * [C, A, B, C, A], so getCount returns 5. An empty list gives no pages and no padding.
     */
    public AdPagerAdapter(Context context, List<AdScheduleBean> adList) {
        mContext = context;
        this.mAdList = adList;

        for (int i = 0; i < mAdList.size(); i++) {
            vpLists.add(addChildView(mAdList.get(i)));
        }
        int len = mAdList.size();
        if (len > 0) {
            final AdScheduleBean lastSubject = mAdList.get(len - 1);
            // The padding copies come from fresh addChildView calls rather than reusing existing
            // views, because one View can have only one parent.
            vpLists.add(0, addChildView(lastSubject));

            final AdScheduleBean firstSubject = mAdList.get(0);
            vpLists.add(addChildView(firstSubject));
        }
    }

    /**
     * Returns a CardView, which is a FrameLayout. showType 2 takes priority over adType, and an
     * adType other than 1 or 2 makes the tap do nothing.
     */
    private FrameLayout addChildView(final AdScheduleBean ad) {
        CardView cardView = new CardView(mContext);
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        ImageView imageView = new ImageView(mContext);
        imageView.setLayoutParams(param);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        String imgUrl = ad.adImg;

        Glide.with(mContext)
                .load(imgUrl)
                .placeholder(R.drawable.ic_default_big_pic)
                .centerCrop()
                .into(imageView);

        cardView.addView(imageView);

        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int showType = ad.showType;
                if (showType == 2) {
                    String url = ad.shareUrl;
                    //活动页面
                    WebViewActivity.startWebViewActivity(mContext, ad.adName, url);
                } else {
                    if (ad.adType == 1) {//1 课程 ，2视频
                        SubjectMaterialsActivity.start(mContext, ad.adContentId);
                    } else if (ad.adType == 2) {
                        PushMsgBean bean = new PushMsgBean();
                        bean.materialId = ad.adContentId;
                        bean.subjectId = ad.subjectId;
                        VideoPlayActivity.start(mContext, bean);
                    }
                }
            }
        });

        return cardView;
    }

    @Override
    public int getCount() {
        return vpLists.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = vpLists.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
