/*
 * Shows the user's liked materials in a RecyclerView, one row per MaterialBean from an internal
 * list. The list grows through addAll or is replaced through clearAddAll. Binding fills each row
 * with the subject name and a relative time, an optional title, a Glide thumbnail, and either a
 * video length or a link icon, depending on whether the material has a video URL. Tapping a row
 * opens a video player or a web page. In edit mode a delete icon hands the bound material to the
 * registered OnCancelLikeMaterial callback, and the adapter itself removes no rows.
 */
package com.telbelio.features.user.mylike;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbelio.R;
import com.telbelio.bean.MaterialBean;
import com.telbelio.features.material.VideoPlayActivity;
import com.telbelio.features.web.H5PlayActivity;
import com.telbelio.utils.DateUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

public class MyLikeAdapter extends RecyclerView.Adapter<MyLikeAdapter.MyLikeHolder> {

    private static final String TAG = "MyLikeAdapter";
    private List<MaterialBean> mLikeList = new ArrayList<>();
    private LayoutInflater inflater;
    private Context mContext;
    private OnCancelLikeMaterial onCancelLikeMaterial;
    /**
     * Edit mode flag. When true, every bound row shows an enabled delete icon. It changes only
     * through setEdit, which rebinds all rows.
     */
    private boolean edit;

    public MyLikeAdapter(Context context) {
        this.mContext = context;
        inflater = LayoutInflater.from(context);
    }

    public void setOnCancelLikeMaterial(OnCancelLikeMaterial onCancelLikeMaterial) {
        this.onCancelLikeMaterial = onCancelLikeMaterial;
    }

    public void setEdit(boolean edit) {
        this.edit = edit;
        // Rebinds every row so the delete icons appear or hide at once; without it only rows bound
        // later would follow the new mode.
        notifyDataSetChanged();
    }

    /**
     * Appends a page of items. A null or empty list returns early without notifying, so the rows
     * stay as they are.
     */
    public void addAll(List<MaterialBean> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        this.mLikeList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Replaces all items. A null or empty list returns early, so a reload that yields zero items
     * keeps the previous rows on screen.
     */
    public void clearAddAll(List<MaterialBean> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        this.mLikeList.clear();
        this.mLikeList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Returns the live backing list, not a copy; a caller that changes it must notify the adapter
     * before the rows reflect it.
     */
    public List<MaterialBean> getLikeList() {
        return mLikeList;
    }

    @Override
    public MyLikeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_subscribe, parent, false);
        return new MyLikeHolder(view);
    }

    @Override
    public void onBindViewHolder(MyLikeHolder holder, int position) {
        // A recycled holder still carries the previous row's visibilities and click listeners, so
        // every branch below sets both states and listeners explicitly.
        final MaterialBean material = mLikeList.get(position);
        String pubtime = DateUtils.getDiffOfCurrentData(material.ordertime);
        String subjectName = material.subjectName;
        holder.tv_time.setText(subjectName + " | " + pubtime);
        if (TextUtils.isEmpty(material.materialname)) {
            holder.materialname.setVisibility(View.GONE);
        } else {
            holder.materialname.setVisibility(View.VISIBLE);
            holder.materialname.setText(material.materialname);
        }
        // Enabled is toggled together with visibility so a hidden icon cannot receive clicks.
        if (edit) {
            holder.iv_delete.setVisibility(View.VISIBLE);
            holder.iv_delete.setEnabled(true);
        } else {
            holder.iv_delete.setVisibility(View.GONE);
            holder.iv_delete.setEnabled(false);
        }
        // The listener is attached on every bind, even outside edit mode; the null check lets rows
        // bind before any callback is registered.
        holder.iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCancelLikeMaterial != null) {
                    onCancelLikeMaterial.cancelLikeMaterial(material);
                }
            }
        });
        // DiskCacheStrategy.ALL keeps both the source and resized images on disk, and dontAnimate
        // stops a fade-in each time a recycled row gets a new thumbnail.
        Glide.with(mContext).load(material.imgurl).diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate()
                .into(holder.iv_thumb);
        // A null or empty videourl marks a web material: the link icon shows and the row opens
        // H5PlayActivity. The length label is made INVISIBLE rather than GONE, so the layout keeps
        // its space. Otherwise the duration is shown through second2Time and the row opens
        // VideoPlayActivity.
        if (TextUtils.isEmpty(material.videourl)) {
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
    }

    @Override
    public int getItemCount() {
        return mLikeList.size();
    }

    /**
     * Looks up the six child views once per inflated row, so binding does not search the view tree
     * again.
     */
    static class MyLikeHolder extends RecyclerView.ViewHolder {
        TextView tv_time;
        TextView tv_video_length;
        TextView materialname;
        ImageView iv_delete;
        ImageView iv_thumb;
        ImageView iv_third_link;

        MyLikeHolder(View itemView) {
            super(itemView);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_video_length = (TextView) itemView.findViewById(R.id.tv_video_length);
            materialname = (TextView) itemView.findViewById(R.id.tv_material_name);
            iv_delete = (ImageView) itemView.findViewById(R.id.iv_delete);
            iv_thumb = (ImageView) itemView.findViewById(R.id.iv_thumb);
            iv_third_link = (ImageView) itemView.findViewById(R.id.iv_third_link);
        }
    }

    /**
     * Receives the MaterialBean captured when the row was bound, at the moment its delete icon is
     * tapped.
     */
    public interface OnCancelLikeMaterial {
        void cancelLikeMaterial(MaterialBean material);
    }
}
