/*
 * Shows followed subjects as swipeable rows backed by an internal SubjectBean list, with the open
 * or closed swipe state kept by the library's item manager. Each row has a push toggle and an
 * unfollow button. Both close any open rows and change the row and its bean locally, without
 * waiting for the server calls made by the listeners. Tapping the row body opens the subject's
 * materials.
 */
package com.telbelio.features.user.mysubscribe;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbelio.R;
import com.telbelio.bean.SubjectBean;
import com.telbelio.features.subject.SubjectMaterialsActivity;
import com.telbelio.listener.OnPushChangeListener;
import com.telbelio.listener.OnSubscribeListener;
import com.telbelio.utils.DateUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class MySubscribeAdapter extends RecyclerSwipeAdapter<MySubscribeAdapter.MySubcribeHolder> {

    private List<SubjectBean> mSubjectList = new ArrayList<>();
    private LayoutInflater inflater;
    private Context mContext;
    private OnPushChangeListener onPushChangeListener;
    private OnSubscribeListener onFocusSubjectListener;
    private SharedPreferences preferences;

    public MySubscribeAdapter(Context context) {
        this.mContext = context;
        inflater = LayoutInflater.from(mContext);
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void setOnCancelFocusSubjectListener(OnSubscribeListener onFocusSubjectListener) {
        this.onFocusSubjectListener = onFocusSubjectListener;
    }

    public void setOnPushTypeModifyListener(OnPushChangeListener onPushTypeModifyListener) {
        this.onPushChangeListener = onPushTypeModifyListener;
    }

    /**
     * Appends a page. Null or empty input returns early without notifying.
     */
    public void addAll(List<SubjectBean> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        mSubjectList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Replaces all rows. Null or empty input returns early, so the previous rows stay.
     */
    public void clearAddAll(List<SubjectBean> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        mSubjectList.clear();
        mSubjectList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Returns the live backing list, not a copy.
     */
    public List<SubjectBean> getSubjectList() {
        return mSubjectList;
    }

    static class MySubcribeHolder extends RecyclerView.ViewHolder {

        ImageView mImg;
        TextView mTitle;
        TextView mUpdateTime;
        SwipeLayout mSwipeLayout;
        TextView mPush;
        TextView mFocus;
        View container;
        ImageView mImgPush;

        public MySubcribeHolder(View itemView) {
            super(itemView);
            mImg = (ImageView) itemView.findViewById(R.id.img);
            mTitle = (TextView) itemView.findViewById(R.id.tv_title);
            mUpdateTime = (TextView) itemView.findViewById(R.id.tv_update_time);
            mSwipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe);
            mPush = (TextView) itemView.findViewById(R.id.tv_push);
            mFocus = (TextView) itemView.findViewById(R.id.tv_focus);
            container = itemView.findViewById(R.id.container);
            mImgPush = (ImageView) itemView.findViewById(R.id.img_push);
        }
    }

    @Override
    public MySubcribeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_my_subscribe, parent, false);
        return new MySubcribeHolder(view);
    }

    @Override
    public void onBindViewHolder(final MySubcribeHolder holder, int position) {
        final SubjectBean subject = mSubjectList.get(position);
        // Registers the row with the swipe item manager so a recycled view shows the open or
        // closed state of its new position.
        mItemManger.bindView(holder.itemView, position);

        // needPush 1 means push is on, so the button offers to turn it off. The push icon's
        // visibility is set again below for both cases.
        if (subject.needPush == 1) {
            holder.mPush.setText(R.string.close_push);
            holder.mImgPush.setVisibility(View.INVISIBLE);
        } else {
            holder.mPush.setText(R.string.open_push);
        }
        holder.mPush.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Folds any open swipe row before the state changes.
                mItemManger.closeAllItems();
                // With no listener the click changes nothing. Otherwise, when needPush is 1 the
                // listener gets 0, and the label, icon and bean switch to the off state; the next
                // click sends 1 and switches back. Updating the bean keeps a later rebind
                // consistent with the label.
                if (onPushChangeListener != null) {
                    if (subject.needPush == 1) {
                        onPushChangeListener.onPushChange(subject.id, 0);
                        holder.mPush.setText(R.string.open_push);
                        holder.mImgPush.setVisibility(View.VISIBLE);
                        subject.needPush = 0;
                    } else {
                        onPushChangeListener.onPushChange(subject.id, 1);
                        holder.mPush.setText(R.string.close_push);
                        holder.mImgPush.setVisibility(View.INVISIBLE);
                        subject.needPush = 1;
                    }
                }
            }
        });
        holder.mFocus.setText(R.string.cancel_subscribe);
        holder.mFocus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAllItems();
                // Uses the holder's current layout position, not the bound position, because
                // earlier removals shift rows without rebinding them.
                mSubjectList.remove(holder.getLayoutPosition());
                notifyItemRemoved(holder.getLayoutPosition());
                if (onFocusSubjectListener != null) {
                    // Status 0 asks the activity to unfollow. The row is already gone, so the
                    // activity's empty-view check sees the reduced count.
                    onFocusSubjectListener.onSubscribe(subject.id, 0);
                }
            }
        });
        holder.mTitle.setText(subject.subjectname);
        // Prefixes the relative time of maintainLastDate with a fixed label.
        String updateTime = "最近更新：" + DateUtils.getDiffOfCurrentData(subject.maintainLastDate);
        holder.mUpdateTime.setText(updateTime);
        if (subject.needPush == 1) {
            holder.mImgPush.setVisibility(View.INVISIBLE);
        } else {
            holder.mImgPush.setVisibility(View.VISIBLE);
        }
        Glide.with(mContext)
             .load(subject.simgurl)
             .diskCacheStrategy(DiskCacheStrategy.ALL)
             .placeholder(R.drawable.ic_default_small_pic)
             .bitmapTransform(new RoundedCornersTransformation(mContext, 8, 0, RoundedCornersTransformation.CornerType.ALL))
             .into(holder.mImg);
        // Only the container opens the subject, so the push and unfollow buttons keep their own
        // clicks.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SubjectMaterialsActivity.start(mContext, subject.id);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mSubjectList.size();
    }

    /**
     * Every row uses the same id, which the swipe library uses to find the SwipeLayout inside the
     * row.
     */
    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

}
