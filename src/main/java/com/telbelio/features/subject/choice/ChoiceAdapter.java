/*
 * Shows subject rows in a RecyclerView, each with a title, a description, a rounded cover image
 * loaded by Glide and a subscribe icon. Data enters only through addAll, which appends, or
 * clearAddAll, which replaces, and both redraw the whole list. Tapping the subscribe icon reports
 * the subject id and the opposite follow state to the listener set by setOnFocusSubjectListener.
 * Tapping anywhere else on the row opens SubjectMaterialsActivity for that subject.
 */
package com.telbelio.features.subject.choice;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbelio.R;
import com.telbelio.bean.SubjectBean;
import com.telbelio.features.subject.SubjectMaterialsActivity;
import com.telbelio.listener.OnSubscribeListener;
import com.telbelio.utils.LogUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class ChoiceAdapter extends RecyclerView.Adapter<ChoiceAdapter.AllSubjectHolder> {
    private Context mContext;
    private OnSubscribeListener onFocusSubjectListener;
    /**
     * Backing list read by getItemCount and onBindViewHolder; it starts empty, so no rows show
     * until data is added.
     */
    private List<SubjectBean> mSubjectList = new ArrayList<>();
    private LayoutInflater inflater;

    public ChoiceAdapter(Context context) {
        this.mContext = context;
        inflater = LayoutInflater.from(context);
    }

    public void setOnFocusSubjectListener(OnSubscribeListener onFocusSubjectListener) {
        this.onFocusSubjectListener = onFocusSubjectListener;
    }

    /**
     * A null or empty list is ignored and triggers no redraw.
     */
    public void addAll(List<SubjectBean> mList) {
        if (mList != null && !mList.isEmpty()) {
            mSubjectList.addAll(mList);
            notifyDataSetChanged();
        }
    }

    /**
     * Hands out the backing list itself, so a caller that changes it has to notify the adapter
     * afterwards.
     */
    public List<SubjectBean> getAllSubjectList() {
        return mSubjectList;
    }

    /**
     * A null or empty list leaves the current items in place rather than clearing them.
     */
    public void clearAddAll(List<SubjectBean> mList) {
        if (mList != null && !mList.isEmpty()) {
            mSubjectList.clear();
            mSubjectList.addAll(mList);
            notifyDataSetChanged();
        }
    }

    @Override
    public AllSubjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_all_subject, parent, false);
        return new AllSubjectHolder(view);
    }

    @Override
    public void onBindViewHolder(AllSubjectHolder holder, int position) {
        final SubjectBean subject = mSubjectList.get(position);
        holder.title.setText(subject.subjectname);
        // Rows are reused, so the description is reset to empty text instead of keeping the one
        // from a previous subject.
        if (TextUtils.isEmpty(subject.subjectdescription)) {
            holder.describe.setText("");
        } else {
            holder.describe.setText(subject.subjectdescription);
        }
        LogUtils.e("TAG", "record.simgurl >> " + subject.simgurl);

        // Center crop runs first, then corners of radius 8 with margin 0 are rounded on all four
        // sides; both go in one bitmapTransform, as a later transform replaces an earlier one. The
        // placeholder shows until the image loads.
        Glide.with(mContext)
                .load(subject.simgurl)
                .placeholder(R.drawable.ic_default_small_pic)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .bitmapTransform(new CenterCrop(mContext), new RoundedCornersTransformation(mContext, 8, 0, RoundedCornersTransformation.CornerType.ALL))
                .into(holder.img);

        // An isfocus of 1 shows the subscribed icon, and any other value shows the plus icon.
        if (subject.isfocus == 1) {
            holder.subscribe.setImageResource(R.drawable.ic_subscription_success);
        } else {
            holder.subscribe.setImageResource(R.drawable.theme_plus_subscription_icon);
        }
        holder.subscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the state to switch to: isfocus 0 gives 1, and any other value, such as 1,
                // gives 0. The adapter never writes isfocus, so the icon changes only after the
                // caller updates the bean and the row is bound again.
                int focusStatus = subject.isfocus == 0 ? 1 : 0;
                // With no listener set, the tap does nothing.
                if (onFocusSubjectListener != null) {
                    onFocusSubjectListener.onSubscribe(subject.id, focusStatus);
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 进入详情
                SubjectMaterialsActivity.start(mContext, subject.id);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mSubjectList.size();
    }

    /**
     * Holds the four views of item_all_subject, looked up once per inflated row so that binding
     * does not search the view tree again.
     */
    static class AllSubjectHolder extends RecyclerView.ViewHolder {
        ImageView img;
        TextView title;
        TextView describe;
        ImageView subscribe;

        AllSubjectHolder(View itemView) {
            super(itemView);
            img = (ImageView) itemView.findViewById(R.id.img);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            describe = (TextView) itemView.findViewById(R.id.tv_describe);
            subscribe = (ImageView) itemView.findViewById(R.id.img_subscribe);
        }
    }
}
