/*
 * Feeds a RecyclerView for a subject page: a header with a blurred background and a two-page info
 * pager, a subscribe row, a push-toggle row shown only when subscribed, the material list with a
 * related-subjects strip placed after its first material, and a footer with the maintenance start
 * date. The owner supplies the subject through setSubjectBean, materials through addAll and
 * related subjects through setRelatedSubjects, and nothing is shown until both a subject and at
 * least one material exist. getItemViewType maps fixed positions to row types, and
 * onBindViewHolder turns positions back into material indices, so the two must change together.
 * User actions go out through the subscribe and push listeners, or start the play and subject
 * screens directly.
 */
package com.telbelio.features.subject;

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
import com.telbelio.bean.MaterialBean;
import com.telbelio.bean.SubjectBean;
import com.telbelio.features.material.VideoPlayActivity;
import com.telbelio.features.web.H5PlayActivity;
import com.telbelio.listener.OnPushChangeListener;
import com.telbelio.listener.OnSubscribeListener;
import com.telbelio.response.SubjectMaterialResponse;
import com.telbelio.utils.DateUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class SubjectMaterialsAdapter extends RecyclerView.Adapter {

    /**
     * Row type ids returned by getItemViewType and switched on in onCreateViewHolder; they must
     * stay distinct, since the type alone picks the layout and holder.
     */
    private static final int TYP_INFO = 1;
    private static final int TYP_RELATE = 2;
    private static final int TYP_SUBSCRIBE = 3;
    private static final int TYP_PUSH = 4;
    private static final int TYP_ITEM = 5;
    private static final int TYP_FOOT = 6;
    private static final int TYP_EMPTY = 7;

    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Materials in display order; this adapter only appends to it, so each addAll call grows the
     * list after the items already shown.
     */
    private List<MaterialBean> mMaterialList = new ArrayList<>();
    private OnSubscribeListener onSubjectSubscribeListener;
    /**
     * Read without a null check by the header, subscribe, push and footer binds and by
     * getItemViewType; that holds because getItemCount reports no rows while it is null.
     */
    private SubjectMaterialResponse.SubjectMaterial mSubject;
    /**
     * Only the first three entries are ever shown, and the related row appears only when at least
     * three are present.
     */
    private List<SubjectBean> mRelatedSubjects = new ArrayList<>();
    /**
     * Created on the first header bind and reused afterwards, so later binds and subject refreshes
     * all reach the same pager adapter.
     */
    private SubjectInfoPagerAdapter mPagerAdapter;
    private OnPushChangeListener onPushChangeListener;

    public SubjectMaterialsAdapter(Context context) {
        this.mContext = context;
        inflater = LayoutInflater.from(mContext);
    }

    public void setListener(OnSubscribeListener onSubjectSubscribeListener, OnPushChangeListener onPushChangeListener) {
        this.onSubjectSubscribeListener = onSubjectSubscribeListener;
        this.onPushChangeListener = onPushChangeListener;
    }

    /**
     * A null subject is ignored and the previous one kept. Rows already on screen are not rebound
     * here; only the pager adapter, if it already exists, receives the new subject.
     */
    public void setSubjectBean(SubjectMaterialResponse.SubjectMaterial subject) {
        if (subject != null) {
            mSubject = subject;
            if (mPagerAdapter != null) {
                mPagerAdapter.refreshSubjectInfo(mSubject);
            }
        }
    }

    /**
     * Appends to the related list and redraws; a null or empty list changes nothing and triggers
     * no redraw.
     */
    public void setRelatedSubjects(List<SubjectBean> subject) {
        if (subject != null && !subject.isEmpty()) {
            mRelatedSubjects.addAll(subject);
            notifyDataSetChanged();
        }
    }

    /**
     * Appends a page of materials and redraws; a null or empty list is ignored.
     */
    public void addAll(List<MaterialBean> list) {
        if (list != null && !list.isEmpty()) {
            mMaterialList.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYP_INFO: {
                View vImg = inflater.inflate(R.layout.item_subject_header, parent, false);
                holder = new InfoHolder(vImg);
                break;
            }
            case TYP_RELATE: {
                View vRelate = inflater.inflate(R.layout.item_subject_relate, parent, false);
                holder = new ReleateHolder(vRelate);
                break;
            }
            case TYP_ITEM: {
                View vItem = inflater.inflate(R.layout.item_subject_materials, parent, false);
                holder = new SubjectMaterialHolder(vItem);
                break;
            }
            case TYP_FOOT: {
                View vFoot = inflater.inflate(R.layout.item_subject_foot, parent, false);
                holder = new FooterHolder(vFoot);
                break;
            }
            case TYP_SUBSCRIBE: {
                View vSubscribe = inflater.inflate(R.layout.item_subject_subscribe, parent, false);
                holder = new SubscribeHolder(vSubscribe);
                break;
            }
            case TYP_PUSH: {
                View vPush = inflater.inflate(R.layout.item_subject_push, parent, false);
                holder = new PushHolder(vPush);
                break;
            }
            case TYP_EMPTY: {
                View vEmpty = inflater.inflate(R.layout.item_empty_view, parent, false);
                holder = new EmptyHolder(vEmpty);
                break;
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        if (vh instanceof InfoHolder) {
            final InfoHolder holder = (InfoHolder) vh;
            //load blur background
            String backgroundUrl = mSubject.subjectImgurl;
            // Loads a blurred copy of the subject image as the header background, showing a
            // placeholder while loading and caching on disk.
            Glide.with(mContext).load(backgroundUrl).placeholder(R.drawable.ic_default_big_pic).bitmapTransform(new BlurTransformation(mContext, 10, 3)).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.iv_background);

            String title = mSubject.subjectName;
            holder.tv_subject_name.setText(title);

            // Only the first header bind creates the pager adapter; rebinding attaches the same
            // instance instead of building a new one.
            if (mPagerAdapter == null) {
                mPagerAdapter = new SubjectInfoPagerAdapter(mContext, mSubject);
            }
            holder.viewPager.setAdapter(mPagerAdapter);

            // Sets the indicator from the pager's current page: page 0 checks the first button,
            // any other page the second.
            int currentItem = holder.viewPager.getCurrentItem();
            if (currentItem == 0) {
                holder.radioGroup.check(R.id.radioButton1);
            } else {
                holder.radioGroup.check(R.id.radioButton2);
            }
            // A rebind replaces the listener of the previous bind rather than adding another.
            holder.viewPager.clearOnPageChangeListeners();
            // Keeps the indicator in step with swipes; only pages 0 and 1 move it, and any other
            // page leaves it unchanged.
            holder.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    switch (position) {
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
        } else if (vh instanceof SubscribeHolder) {
            SubscribeHolder holder = (SubscribeHolder) vh;

            // An isfocus of 1 means subscribed; any other value shows the not-subscribed icon.
            if (mSubject.isfocus == 1) {
                holder.iv_subscribe.setImageResource(R.drawable.channel_subscription_icon);
            } else {
                holder.iv_subscribe.setImageResource(R.drawable.channel_not_subscription_icon);
            }

            holder.iv_subscribe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onSubjectSubscribeListener != null) {
                        // Sends the requested state, the inverse of the current one: isfocus 1
                        // sends 0, anything else sends 1. The icon does not change here; it
                        // follows the subject once that is updated and the row is bound again.
                        onSubjectSubscribeListener.onSubscribe(mSubject.subjectId, mSubject.isfocus == 1 ? 0 : 1);
                    }
                }
            });
        } else if (vh instanceof PushHolder) {
            //push holder
            final PushHolder holder = (PushHolder) vh;
            // The checkbox and label start from needPush, where 1 means push is on and any other
            // value means off.
            if (mSubject.needPush == 1) {
                holder.checkBox.setChecked(true);
                holder.mTextPush.setText(R.string.push_has_open);
            } else {
                holder.checkBox.setChecked(false);
                holder.mTextPush.setText(R.string.open_push);
            }
            // On a toggle, the label changes at once and the listener receives 1 for checked or 0
            // for unchecked with the subject id. With no listener set, nothing happens, not even
            // the label change.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (onPushChangeListener != null) {
                        if (isChecked) {
                            holder.mTextPush.setText(R.string.push_has_open);
                        } else {
                            holder.mTextPush.setText(R.string.open_push);
                        }
                        onPushChangeListener.onPushChange(mSubject.subjectId, isChecked ? 1 : 0);
                    }
                }
            });
        } else if (vh instanceof SubjectMaterialHolder) {
            //material item
            SubjectMaterialHolder holder = (SubjectMaterialHolder) vh;

            final MaterialBean material;
            // Maps the row position to a material index. Position 3 holds the first material, and
            // position 4 is the related row, so from position 5 on the index is position minus 4:
            // position 5 gives index 1 and position 7 gives index 3.
            if (position == 3) {
                material = mMaterialList.get(0);
            } else {
                material = mMaterialList.get(position - 4);
            }

            String pubTime = DateUtils.getDiffOfCurrentData(material.ordertime);
            holder.tv_time.setText(pubTime);
            // An empty name collapses the title with GONE, so it takes no space in the row.
            if (TextUtils.isEmpty(material.materialname)) {
                holder.tv_material_name.setVisibility(View.GONE);
            } else {
                holder.tv_material_name.setVisibility(View.VISIBLE);
                holder.tv_material_name.setText(material.materialname);
            }
            String length = DateUtils.second2Time(material.duration);
            holder.tv_video_length.setText(length);
            Glide.with(mContext).load(material.imgurl).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().into(holder.iv_thumb);

            // An empty video url marks a web material: the link icon shows, the length is hidden
            // with INVISIBLE so its space stays, and a tap opens the web player. Otherwise a tap
            // opens the video player.
            if (TextUtils.isEmpty(material.videourl)) {
                //mark this material from h5
                holder.iv_third_link.setVisibility(View.VISIBLE);
                holder.tv_video_length.setVisibility(View.INVISIBLE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        H5PlayActivity.start(mContext, material);
                    }
                });
            } else {
                holder.iv_third_link.setVisibility(View.INVISIBLE);
                holder.tv_video_length.setVisibility(View.VISIBLE);
                holder.tv_video_length.setText(DateUtils.second2Time(material.duration));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VideoPlayActivity.start(mContext, material);
                    }
                });
            }
        } else if (vh instanceof FooterHolder) {
            FooterHolder holder = (FooterHolder) vh;
            String time = "这个主题自 %s 开始维护";
            // Keeps only the part of maintainBeginDate before the first space, dropping any time
            // part, and puts it into the format's %s; when the field is empty, a fixed value fills
            // the placeholder.
            if (!TextUtils.isEmpty(mSubject.maintainBeginDate)) {
                holder.textView.setText(String.format(time, mSubject.maintainBeginDate.split(" ")[0]));
            } else {
                holder.textView.setText(String.format(time, "2017-1-1"));
            }
        } else if (vh instanceof ReleateHolder) {
            //releate holder
            ReleateHolder holder = (ReleateHolder) vh;
            // getItemViewType gives this row only when at least three related subjects exist, so
            // these three reads are in range; any further entries are not shown.
            final SubjectBean subject1 = mRelatedSubjects.get(0);
            final SubjectBean subject2 = mRelatedSubjects.get(1);
            final SubjectBean subject3 = mRelatedSubjects.get(2);

            // Each slot opens the subject page for its own related subject's id.
            holder.view1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SubjectMaterialsActivity.start(mContext, subject1.id);
                }
            });
            holder.view2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SubjectMaterialsActivity.start(mContext, subject2.id);
                }
            });
            holder.view3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SubjectMaterialsActivity.start(mContext, subject3.id);
                }
            });

            holder.tv1.setText(subject1.subjectname);
            holder.tv2.setText(subject2.subjectname);
            holder.tv3.setText(subject3.subjectname);
            Glide.with(mContext).load(subject1.simgurl).centerCrop().placeholder(R.drawable.ic_default_small_pic).into(holder.iv1);
            Glide.with(mContext).load(subject2.simgurl).centerCrop().placeholder(R.drawable.ic_default_small_pic).into(holder.iv2);
            Glide.with(mContext).load(subject3.simgurl).centerCrop().placeholder(R.drawable.ic_default_small_pic).into(holder.iv3);
        }
    }

    @Override
    public int getItemCount() {
        // Nothing renders until a subject and at least one material exist. Then there are five
        // fixed rows (header, subscribe, push-or-empty, related-or-empty, footer) plus one row per
        // material; for example, 3 materials give 8 rows.
        if (mSubject == null || mMaterialList.size() == 0) {
            return 0;
        }
        return 2 + 3 + mMaterialList.size();
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = TYP_INFO;
        switch (position) {
            case 0:
                viewType = TYP_INFO;
                break;
            case 1:
                viewType = TYP_SUBSCRIBE;
                break;
            case 2:
                // When not subscribed, an empty placeholder takes this position instead of the
                // push row, so later positions and the material index arithmetic stay the same.
                viewType = mSubject.isfocus == 1 ? TYP_PUSH : TYP_EMPTY;
                break;
            case 3:
                viewType = TYP_ITEM;
                break;
            case 4:
                // Needs at least three related subjects; the isEmpty check is already covered by
                // size < 3.
                viewType = mRelatedSubjects.isEmpty() || mRelatedSubjects.size() < 3 ? TYP_EMPTY : TYP_RELATE;
                break;
            default:

                // The last position, size + 4 (which equals getItemCount() - 1), is the footer,
                // and everything between is a material. With 3 materials the footer is at 7 and
                // materials fill 5 and 6; with one material the footer comes right at 5.
                viewType = position == mMaterialList.size() + 4 ? TYP_FOOT : TYP_ITEM;
                break;
        }
        return viewType;
    }

    /**
     * Forwards the scale to the pager adapter, which exists only after the header row has been
     * bound at least once.
     */
    public void scalePic(float scale) {
        mPagerAdapter.scaleSmallPic(scale);
    }

    /**
     * Three fixed related-subject slots; each slot's image and title are looked up inside that
     * slot's container.
     */
    private static class ReleateHolder extends RecyclerView.ViewHolder {
        View view1;
        ImageView iv1;
        TextView tv1;

        View view2;
        ImageView iv2;
        TextView tv2;

        View view3;
        ImageView iv3;
        TextView tv3;

        ReleateHolder(View itemView) {
            super(itemView);
            view1 = itemView.findViewById(R.id.view1);
            iv1 = (ImageView) view1.findViewById(R.id.iv_1);
            tv1 = (TextView) view1.findViewById(R.id.tv_title_1);

            view2 = itemView.findViewById(R.id.view2);
            iv2 = (ImageView) view2.findViewById(R.id.iv_2);
            tv2 = (TextView) view2.findViewById(R.id.tv_title_2);

            view3 = itemView.findViewById(R.id.view3);
            iv3 = (ImageView) view3.findViewById(R.id.iv_3);
            tv3 = (TextView) view3.findViewById(R.id.tv_title_3);
        }
    }

    /**
     * Holds only the subscribe icon, which serves as both the state indicator and the tap target.
     */
    private static class SubscribeHolder extends RecyclerView.ViewHolder {
        ImageView iv_subscribe;

        SubscribeHolder(View itemView) {
            super(itemView);
            iv_subscribe = (ImageView) itemView.findViewById(R.id.iv_subscribe);
        }
    }

    /**
     * Views for one material row; the link icon and the length label take turns showing, depending
     * on whether the material has a video url.
     */
    private static class SubjectMaterialHolder extends RecyclerView.ViewHolder {
        TextView tv_material_name;
        TextView tv_time;
        TextView tv_video_length;
        ImageView iv_thumb;
        ImageView iv_third_link;

        SubjectMaterialHolder(View itemView) {
            super(itemView);
            tv_material_name = (TextView) itemView.findViewById(R.id.tv_material_name);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_video_length = (TextView) itemView.findViewById(R.id.tv_video_length);
            iv_thumb = (ImageView) itemView.findViewById(R.id.iv_thumb);
            iv_third_link = (ImageView) itemView.findViewById(R.id.iv_third_link);
        }
    }

    private static class FooterHolder extends RecyclerView.ViewHolder {
        TextView textView;

        FooterHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.textView);
        }
    }

    /**
     * Header views; the radio group acts as the page indicator for the view pager.
     */
    private static class InfoHolder extends RecyclerView.ViewHolder {
        TextView tv_subject_name;
        ImageView iv_background;
        ViewPager viewPager;
        RadioGroup radioGroup;

        InfoHolder(View itemView) {
            super(itemView);
            tv_subject_name = (TextView) itemView.findViewById(R.id.tv_subject_name);
            iv_background = (ImageView) itemView.findViewById(R.id.iv_background);
            viewPager = (ViewPager) itemView.findViewById(R.id.viewPager);
            radioGroup = (RadioGroup) itemView.findViewById(R.id.radioGroup);
        }
    }

    /**
     * Blank row that stands in at positions 2 and 4 when the push or related row is not shown; it
     * binds no data.
     */
    private static class EmptyHolder extends RecyclerView.ViewHolder {
        EmptyHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The push toggle row, whose checkbox state and label text both follow needPush.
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
}
