/*
 * Builds a ViewPager page set from a list of subjects, each page an image card with the subject
 * name drawn over it. All cards are created in the constructor into vpLists, with an extra copy of
 * the last subject placed first and of the first subject placed last. instantiateItem and
 * destroyItem then just attach and detach these stored views, and each view serves as its own page
 * key. Tapping any card opens that subject's materials by its id.
 */
package com.telbelio.features.main.index;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbelio.R;
import com.telbelio.bean.SubjectBean;
import com.telbelio.features.subject.SubjectMaterialsActivity;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * 每日精选
 */
public class ChoicePagerAdapter extends PagerAdapter {
    private Context mContext;
    private List<SubjectBean> mSubjectList = new ArrayList<>();
    private List<View> vpLists = new ArrayList<>();

    public ChoicePagerAdapter(Context context, List<SubjectBean> subjectList) {
        mContext = context;
        // subjectList must be non-null. With subjects A, B the page list becomes [B, A, B, A],
        // four pages; with no subjects it stays empty.
        this.mSubjectList = subjectList;

        for (int i = 0; i < mSubjectList.size(); i++) {
            vpLists.add(addChildView(mSubjectList.get(i)));
        }
        int len = mSubjectList.size();
        if (len > 0) {
            final SubjectBean lastSubject = mSubjectList.get(len - 1);
            vpLists.add(0, addChildView(lastSubject));

            final SubjectBean firstSubject = mSubjectList.get(0);
            vpLists.add(addChildView(firstSubject));
        }
    }

    private FrameLayout addChildView(final SubjectBean subject) {
        CardView cardView = new CardView(mContext);
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        ImageView imageView = new ImageView(mContext);
        imageView.setLayoutParams(param);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        String imgUrl = subject.imgurl;
        Glide.with(mContext)
                .load(imgUrl)
                .placeholder(R.drawable.ic_default_big_pic)
                .centerCrop()
                .into(imageView);

        // The text view is added after the image, so it sits on top. It shares the image's
        // MATCH_PARENT params, so its tinted background covers the whole card and the centred bold
        // white name reads over the picture.
        TextView textView = new TextView(mContext);
        textView.setLayoutParams(param);
        textView.setGravity(Gravity.CENTER);
        textView.setText(subject.subjectname);
        textView.setTextColor(Color.WHITE);
        // The one-argument setTextSize takes scaled pixels, so 15 follows the user's font scale.
        textView.setTextSize(15);
        textView.setTypeface(null, Typeface.BOLD);
        textView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.percent_48_091429));

        cardView.addView(imageView);
        cardView.addView(textView);

        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SubjectMaterialsActivity.start(mContext, subject.id);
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
        // The same stored view is added again each time a page is instantiated, which works only
        // because destroyItem removed it from the container first.
        View view = vpLists.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
