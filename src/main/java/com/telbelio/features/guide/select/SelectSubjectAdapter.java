/*
 * RecyclerView adapter for the subject grid that also tracks which subjects the user has picked.
 * Each row shows a Glide image with rounded corners, the subject name and a toggle icon. Tapping
 * the icon flips the bean's isSelect flag, adds or removes the bean in the selected list, and
 * notifies the listener. The activity reads the selection back through getSelectedSize and
 * getFocusSubjectIds.
 */
package com.telbelio.features.guide.select;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbelio.R;
import com.telbelio.bean.SubjectBean;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class SelectSubjectAdapter extends RecyclerView.Adapter<SelectSubjectAdapter.SubjectHolder> {

    private Context mContext;

    /**
     * mSubjectList backs the rows; mSelectedList holds the same bean objects that are currently
     * picked, in the order they were tapped.
     */
    private List<SubjectBean> mSubjectList = new ArrayList<>();
    private List<SubjectBean> mSelectedList = new ArrayList<>();

    private OnHotSubjectSelectListener onHotSubjectSelectListener;


    public SelectSubjectAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Appends rather than replaces, and ignores a null list.
     */
    public void setSubjectList(List<SubjectBean> list) {
        if (list != null) {
            this.mSubjectList.addAll(list);
            notifyDataSetChanged();
        }
    }

    public void setOnHotSubjectSelectListener(OnHotSubjectSelectListener onHotSubjectSelectListener) {
        this.onHotSubjectSelectListener = onHotSubjectSelectListener;
    }

    public int getSelectedSize() {
        return mSelectedList.size();
    }

    /**
     * 逗号分隔的专题id列表
     */
    public String getFocusSubjectIds() {
        // Every id is followed by a comma, so ids 3 and 7 give "3,7," with a trailing comma.
        StringBuilder sb = new StringBuilder();
        for (SubjectBean record : mSelectedList) {
            sb.append(record.id).append(",");
        }

        return sb.toString();
    }

    @Override
    public SubjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_select_subject, parent, false);
        return new SubjectHolder(view);
    }

    @Override
    public void onBindViewHolder(final SubjectHolder holder, int position) {
        // Selection state lives on the bean rather than the holder, so a recycled holder shows the
        // icon that matches the subject now bound to it.
        final SubjectBean subject = mSubjectList.get(position);
        Glide.with(mContext).load(subject.simgurl).diskCacheStrategy(DiskCacheStrategy.ALL)
                .bitmapTransform(new RoundedCornersTransformation(mContext, 8, 0,
                        RoundedCornersTransformation.CornerType.ALL))
                .placeholder(R.drawable.ic_default_small_pic).into(holder.img);
        holder.text.setText(subject.subjectname);

        if (subject.isSelect) {
            holder.subscribe.setImageResource(R.drawable.theme_subscription_icon);
        } else {
            holder.subscribe.setImageResource(R.drawable.theme_plus_subscription_icon);
        }

        // A fresh listener is set on each bind and captures this row's bean and holder, so a tap
        // always toggles the subject currently shown.
        holder.subscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches keep mSelectedList in step with each bean's isSelect flag.
                if (subject.isSelect) {
                    subject.isSelect = false;
                    holder.subscribe.setImageResource(R.drawable.theme_plus_subscription_icon);
                    mSelectedList.remove(subject);
                } else {
                    subject.isSelect = true;
                    holder.subscribe.setImageResource(R.drawable.theme_subscription_icon);
                    mSelectedList.add(subject);
                }

                // Runs after the list update, so getSelectedSize already counts this tap.
                if (onHotSubjectSelectListener != null) {
                    onHotSubjectSelectListener.onHotSubjectSelect();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mSubjectList.size();
    }

    /**
     * Looks up the three child views once per inflated row, so binding does not search the view
     * tree again.
     */
    static class SubjectHolder extends RecyclerView.ViewHolder {
        ImageView img;
        TextView text;
        ImageView subscribe;

        public SubjectHolder(View itemView) {
            super(itemView);
            img = (ImageView) itemView.findViewById(R.id.img);
            text = (TextView) itemView.findViewById(R.id.text);
            subscribe = (ImageView) itemView.findViewById(R.id.img_subscribe);
        }
    }

    /**
     * Implemented by SelectSubjectActivity to enable or disable its confirm button.
     */
    public interface OnHotSubjectSelectListener {
        public void onHotSubjectSelect();
    }
}
