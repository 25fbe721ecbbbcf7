/*
 * Backs a RecyclerView recommendation page with five fixed rows followed by one row per entry of
 * the found-subject list. Callers fill the lists through the setters. getItemViewType then maps
 * position 0 to the guess row, 1 and 2 to new-subject rows, 3 to a five-video row, 4 to a pager
 * row, and every later position to one found subject. The guess row shows a three-subject current
 * group and can swap in a stored next group; its pictures are fetched as bitmaps on an IO thread
 * and shown through animated switchers. Subscribe toggles and group-change clicks leave through
 * the two listener interfaces, and all Rx subscriptions collect in one composite that the owner
 * can reach.
 */
package com.telbelio.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.telbelio.R;
import com.telbelio.activity.H5PlayActivity;
import com.telbelio.activity.SubjectMaterialsActivity;
import com.telbelio.activity.VideoPlayActivity;
import com.telbelio.bean.MaterialBean;
import com.telbelio.bean.SubjectBean;
import com.telbelio.interfaces.OnSubscribeListener;
import com.telbelio.utils.BankeUtils;
import com.telbelio.utils.DateUtils;
import com.telbelio.utils.ScreenUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jakewharton.rxbinding.view.RxView;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 推荐页面，包含猜你喜欢、最新、为你推荐、编辑推荐和发现更多
 **/
public class RecommendAdapter extends RecyclerView.Adapter {
    /**
     * View type ids that getItemViewType returns and onCreateViewHolder switches on to pick a
     * layout and holder class.
     */
    private static final int TYPE_GUESSLIKE = 1;
    private static final int TYPE_NEW_SUBJECT = 2;
    private static final int TYPE_SUBJECT = 3;
    private static final int TYPE_VIDEO = 4;
    private static final int TYPE_CHOICE = 6;
    /**
     * Used to inflate rows, build switcher children, run Glide loads and start the detail and
     * player activities.
     */
    private Context mContext;
    private LayoutInflater inflater;

    /**
     * Either listener may be null until setListener is called; every use checks for null first.
     */
    private OnSubscribeListener onSubjectSubscribeListener;
    private OnChangeGroupClickListener onChangeGroupClickListener;
    /**
     * Only the first two entries are shown, at positions 1 and 2; binding needs at least two.
     */
    private List<SubjectBean> mNewList = new ArrayList<>();
    /**
     * Handed to a new pager adapter on every bind of the pager row at position 4.
     */
    private List<SubjectBean> mChoiceList = new ArrayList<>();
    /**
     * Drives getItemCount; entry i is bound at position i + 5, and an empty list hides the whole
     * page.
     */
    private List<SubjectBean> mFoundList = new ArrayList<>();
    /**
     * Exactly the first five materials fill the video row; addMaterials only accepts lists with
     * five or more.
     */
    private List<MaterialBean> mMaterialList = new ArrayList<>();
    /**
     * Always holds either no entries or at least three, since it is only filled with a three-entry
     * slice or with a next group of three or more; the guess row shows entries 0 to 2.
     */
    private List<SubjectBean> mCurrentUnSubscribeList = new ArrayList<>();
    /**
     * Stored group that changeGroup copies into the current group when the change control is
     * clicked.
     */
    private List<SubjectBean> mNextUnSubscribeList = new ArrayList<>();
    /**
     * Collects the image-load subscriptions and the throttled click subscriptions so they can all
     * be cancelled together through getCompositeSubscription.
     */
    private CompositeSubscription mCompositeSubscription;
    /**
     * True after a new current group is set and false once rendingGuessLike has started its image
     * load, so rebinding the same group does not fetch its pictures again.
     */
    private boolean shouldChange = true;
    /**
     * Shared by all three image switchers; ViewSwitcher calls makeView once per child, so each
     * switcher gets two fresh rounded views that show the default picture until a bitmap arrives.
     */
    private ViewSwitcher.ViewFactory imageSwitcherFactory = new ViewSwitcher.ViewFactory() {
        @Override
        public View makeView() {
            RoundedImageView riv = new RoundedImageView(mContext);
            riv.setCornerRadius(6);
            riv.setImageResource(R.drawable.ic_default_small_pic);
            // Each image fills its switcher.
            riv.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            riv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return riv;
        }
    };
    /**
     * Setting exactly two lines keeps the switcher height fixed whether a subject name is short or
     * long; names longer than two lines end in an ellipsis.
     */
    private ViewSwitcher.ViewFactory textSwitcherFactory = new ViewSwitcher.ViewFactory() {
        @Override
        public View makeView() {
            TextView textView = new TextView(mContext);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            textView.setTextColor(ContextCompat.getColor(mContext, R.color.text_black_dark));
            textView.setGravity(Gravity.START);
            textView.setMaxLines(2);
            textView.setLines(2);
            textView.setLineSpacing(2, 1.0f);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            return textView;
        }
    };
    /**
     * One rotation instance shared by the guess row's refresh icon; clicks start it repeating and
     * a finished image load stops the repeat.
     */
    private Animation mRefreshAnimation;

    /**
     * Builds the inflater, the empty subscription composite and the refresh rotation once for the
     * adapter's life.
     */
    public RecommendAdapter(Context mContext) {
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
        mCompositeSubscription = new CompositeSubscription();
        // Turns 0 to 360 degrees about the icon's own centre in 500 ms; the linear interpolator
        // keeps the speed even across repeated turns.
        mRefreshAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mRefreshAnimation.setInterpolator(new LinearInterpolator());
        mRefreshAnimation.setDuration(500);
    }

    /**
     * Either argument may be null; the matching events are then dropped.
     */
    public void setListener(OnSubscribeListener subjectListener, OnChangeGroupClickListener groupListener) {
        onSubjectSubscribeListener = subjectListener;
        onChangeGroupClickListener = groupListener;
    }

    /**
     * A null or empty list keeps the previous entries; nothing is notified, so the new data shows
     * on the adapter's next refresh.
     */
    public void setFreshList(List<SubjectBean> list) {
        if (list != null && !list.isEmpty()) {
            mNewList.clear();
            mNewList.addAll(list);
        }
    }

    /**
     * Same rule as setFreshList: null or empty input leaves the old list in place and no refresh
     * is triggered.
     */
    public void setEditorList(List<SubjectBean> list) {
        if (list != null && !list.isEmpty()) {
            mChoiceList.clear();
            mChoiceList.addAll(list);
        }
    }

    /**
     * Splits one list into two groups of three. With seven entries, 0 to 2 become the current
     * group and 3 to 5 the next, and entry 6 is ignored; with four or five entries only the
     * current group is replaced; with fewer than three nothing changes.
     */
    public void setUnSubscribeList(List<SubjectBean> list) {
        if (list != null && !list.isEmpty() && list.size() >= 3) {
            setCurrentUnSubscribeList(list.subList(0, 3));
            if (list.size() >= 6) {
                setNextUnSubscribeList(list.subList(3, 6));
            }
        }
    }

    /**
     * Copies the elements out of the slice, marks the group as new and notifies, so the next bind
     * of row 0 loads the new pictures.
     */
    private void setCurrentUnSubscribeList(List<SubjectBean> list) {
        if (list != null && !list.isEmpty()) {
            mCurrentUnSubscribeList.clear();
            mCurrentUnSubscribeList.addAll(list);
            shouldChange = true;
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces the stored next group without notifying, since it only becomes visible through
     * changeGroup; null or empty input is ignored.
     */
    public void setNextUnSubscribeList(List<SubjectBean> list) {
        if (list != null && !list.isEmpty()) {
            mNextUnSubscribeList.clear();
            mNextUnSubscribeList.addAll(list);
        }
    }

    /**
     * Unlike the other setters, this clears first even for null or empty input, which drops
     * getItemCount to zero; it does not notify.
     */
    public void clearAddAll(List<SubjectBean> list) {
        mFoundList.clear();
        if (list != null && !list.isEmpty()) {
            mFoundList.addAll(list);
        }
    }

    /**
     * Appends for paging and notifies at once; null or empty input changes nothing.
     */
    public void addAll(List<SubjectBean> list) {
        if (list != null && !list.isEmpty()) {
            mFoundList.addAll(list);
            notifyDataSetChanged();
        }
    }

    public void setNoMore(boolean noMore) {

    }

    /**
     * Lists with fewer than five materials are ignored and the previous five stay on screen.
     */
    public void addMaterials(List<MaterialBean> list) {
        if (list != null && list.size() >= 5) {
            mMaterialList.clear();
            mMaterialList.addAll(list);
        }
    }

    /**
     * Returns the adapter's own list, not a copy, so changes made through it show on the next
     * bind.
     */
    public List<SubjectBean> getCurrentUnSubscribeList() {
        return mCurrentUnSubscribeList;
    }

    public CompositeSubscription getCompositeSubscription() {
        return mCompositeSubscription;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each view type inflates its own layout without attaching it, because RecyclerView
        // attaches the row itself.
        switch (viewType) {
            case TYPE_GUESSLIKE:
                View vRecommend = inflater.inflate(R.layout.item_recommend_guess, parent, false);
                return new GuessLikeHolder(vRecommend);
            case TYPE_NEW_SUBJECT:
                View vNewSubject = inflater.inflate(R.layout.item_recommend_new, parent, false);
                return new NewItemHolder(vNewSubject);
            case TYPE_SUBJECT:
                View vItem = inflater.inflate(R.layout.item_recommend_subject, parent, false);
                return new SubjectItemHolder(vItem);
            case TYPE_VIDEO:
                View vTwo = inflater.inflate(R.layout.item_recommend_video, parent, false);
                return new VideoHolder(vTwo);
            case TYPE_CHOICE:
                View vChoice = inflater.inflate(R.layout.item_recommend_choice, parent, false);
                return new ChoiceHolder(vChoice);
            default:
        }
        return null;
    }

    /**
     * Requires at least three entries in the current group. It refreshes the three subscribe
     * icons, binds click listeners to the three records, then starts an IO-thread bitmap load
     * whose result is shown through the switchers. It is called from onBindViewHolder when
     * shouldChange is true and from the change click right after changeGroup.
     */
    private void rendingGuessLike(final GuessLikeHolder holder) {
        final SubjectBean record1 = mCurrentUnSubscribeList.get(0);
        final SubjectBean record2 = mCurrentUnSubscribeList.get(1);
        final SubjectBean record3 = mCurrentUnSubscribeList.get(2);
        if (record1.isfocus == 1) {
            holder.subscribe1.setImageResource(R.drawable.subscription_page_subscribed_icon);
        } else {
            holder.subscribe1.setImageResource(R.drawable.subscription_page_plus_subscription_icon);
        }
        if (record2.isfocus == 1) {
            holder.subscribe2.setImageResource(R.drawable.subscription_page_subscribed_icon);
        } else {
            holder.subscribe2.setImageResource(R.drawable.subscription_page_plus_subscription_icon);
        }
        if (record3.isfocus == 1) {
            holder.subscribe3.setImageResource(R.drawable.subscription_page_subscribed_icon);
        } else {
            holder.subscribe3.setImageResource(R.drawable.subscription_page_plus_subscription_icon);
        }
        holder.subscribe1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the toggled state: isfocus 0 requests 1, and any other value requests 0.
                // The adapter does not change isfocus itself; the icon only updates when the
                // caller changes the data and rebinds.
                int focusStatus = record1.isfocus == 0 ? 1 : 0;
                subscribeSubject(record1.id, focusStatus);
            }
        });
        holder.subscribe2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int focusStatus = record2.isfocus == 0 ? 1 : 0;
                subscribeSubject(record2.id, focusStatus);
            }
        });
        holder.subscribe3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int focusStatus = record3.isfocus == 0 ? 1 : 0;
                subscribeSubject(record3.id, focusStatus);
            }
        });
        // Tapping a guess cell opens that subject's materials by id.
        holder.guess1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SubjectMaterialsActivity.start(mContext, record1.id);
            }
        });
        holder.guess2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SubjectMaterialsActivity.start(mContext, record2.id);
            }
        });
        holder.guess3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SubjectMaterialsActivity.start(mContext, record3.id);
            }
        });
        String url1 = record1.simgurl;
        String url2 = record2.simgurl;
        String url3 = record3.simgurl;
        // URLs are added in row order, so bitmap i of the result belongs to switcher i.
        final List<String> urls = new ArrayList<>();
        urls.add(url1);
        urls.add(url2);
        urls.add(url3);

        // The switchers get their factory and animations before the images arrive, so the first
        // setImageDrawable has children to animate between.
        setImageSwitcher(holder.switcher1);
        setImageSwitcher(holder.switcher2);
        setImageSwitcher(holder.switcher3);
        setTextSwitcher(holder.text1);
        setTextSwitcher(holder.text2);
        setTextSwitcher(holder.text3);
        // subscribeOn moves the map to an IO thread, and observeOn brings the bitmaps back to the
        // main thread, where views may be touched.
        Subscription subscription = Observable.just(urls)
                .subscribeOn(Schedulers.io())
                .map(new Func1<List<String>, List<Bitmap>>() {
                    @Override
                    public List<Bitmap> call(List<String> strings) {
                        List<Bitmap> bitmaps = new ArrayList<>();
                        for (String s : strings) {
                            // One call per URL, in order, all inside the IO map step.
                            bitmaps.add(BankeUtils.getImgBitmapByGlide(mContext, s));
                        }
                        return bitmaps;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<Bitmap>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(List<Bitmap> bitmaps) {
                        if (mRefreshAnimation != null) {
                            // A repeat count of 0 lets the icon finish its current turn and then
                            // stop, ending the spin started by the change click.
                            mRefreshAnimation.setRepeatCount(0);
                        }
                        if (bitmaps != null) {
                            for (int i = 0; i < bitmaps.size(); i++) {
                                Bitmap bitmap = bitmaps.get(i);
                                // Each cell gets its own delay, 0, 100 and 200 ms, so the three
                                // cells switch one after another.
                                switch (i) {
                                    case 0:
                                        rendingSwitcher(holder.switcher1, bitmap, holder.text1,
                                                record1.subjectname, 0);
                                        break;
                                    case 1:
                                        rendingSwitcher(holder.switcher2, bitmap, holder.text2,
                                                record2.subjectname, 100);
                                        break;
                                    case 2:
                                        rendingSwitcher(holder.switcher3, bitmap, holder.text3,
                                                record3.subjectname, 200);
                                        break;
                                }
                            }
                        }
                    }
                });
        // Kept in the composite so the owner can cancel a load that is still running.
        mCompositeSubscription.add(subscription);
        // Cleared so rebinds of the same group, such as after a subscribe refresh, keep the
        // pictures already shown.
        shouldChange = false;
    }

    /**
     * Posts the image and text updates on the views' own queues after the given delay; each
     * switcher then animates from its shown child to its other child.
     */
    private void rendingSwitcher(final ImageSwitcher imageSwitcher, final Bitmap bitmap,
                                 final TextSwitcher textSwitcher, final String text, int delayed) {
        // A null bitmap from the load shows the default small picture instead.
        if (bitmap == null) {
            imageSwitcher.postDelayed(new Runnable() {
                @Override
                public void run() {
                    imageSwitcher.setImageResource(R.drawable.ic_default_small_pic);
                }
            }, delayed);
        } else {
            imageSwitcher.postDelayed(new Runnable() {
                @Override
                public void run() {
                    imageSwitcher.setImageDrawable(new BitmapDrawable(mContext.getResources(), bitmap));
                }
            }, delayed);
        }
        textSwitcher.postDelayed(new Runnable() {
            @Override
            public void run() {
                textSwitcher.setText(text);
            }
        }, delayed);
    }

    /**
     * ViewSwitcher holds at most two children and setFactory adds two, so the factory and
     * animations are set only while the switcher is still empty; a recycled holder already has
     * both.
     */
    private void setImageSwitcher(ImageSwitcher switcher) {
        if (switcher.getChildCount() == 0) {
            switcher.setFactory(imageSwitcherFactory);
            switcher.setInAnimation(mContext, R.anim.switcher_in);
            switcher.setOutAnimation(mContext, R.anim.switcher_out);
        }
    }

    /**
     * Same once-only setup as setImageSwitcher, for the name text.
     */
    private void setTextSwitcher(TextSwitcher switcher) {
        if (switcher.getChildCount() == 0) {
            switcher.setFactory(textSwitcherFactory);
            switcher.setInAnimation(mContext, R.anim.switcher_in);
            switcher.setOutAnimation(mContext, R.anim.switcher_out);
        }
    }

    /**
     * Fills one video cell of a new-subject row. Materials without a video URL show the link icon,
     * hide the length and open in H5PlayActivity; materials with one show their length and open in
     * VideoPlayActivity.
     */
    private void rendingNewItem(final MaterialBean material, ImageView iv, TextView videoLength,
                                TextView videoTitle, ImageView ivLink) {
        Glide.with(mContext)
                .load(material.imgurl)
                .placeholder(R.drawable.ic_default_big_pic)
                .centerCrop()
                .into(iv);
        videoTitle.setText(material.materialname);
        if (TextUtils.isEmpty(material.videourl)) {
            ivLink.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the cell layout the same in both branches.
            videoLength.setVisibility(View.INVISIBLE);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    H5PlayActivity.start(mContext, material);
                }
            });
        } else {
            ivLink.setVisibility(View.INVISIBLE);
            videoLength.setVisibility(View.VISIBLE);
            // duration is passed to DateUtils.second2Time to build the length label.
            videoLength.setText(DateUtils.second2Time(material.duration));
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startVideoPlay(material);
                }
            });
        }
    }

    /**
     * Applies the same URL rule as rendingNewItem to one of the five cells in the video row.
     */
    private void rendingVideoItem(final MaterialBean material, ImageView iv, TextView videoLength, TextView videoTitle,
                                  ImageView ivLink) {
        videoTitle.setText(material.materialname);
        Glide.with(mContext)
                .load(material.imgurl)
                .centerCrop()
                .placeholder(R.drawable.ic_default_big_pic)
                .into(iv);
        if (TextUtils.isEmpty(material.videourl)) {
            ivLink.setVisibility(View.VISIBLE);
            videoLength.setVisibility(View.INVISIBLE);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    H5PlayActivity.start(mContext, material);
                }
            });
        } else {
            ivLink.setVisibility(View.INVISIBLE);
            videoLength.setVisibility(View.VISIBLE);
            videoLength.setText(DateUtils.second2Time(material.duration));
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startVideoPlay(material);
                }
            });
        }
    }

    /**
     * Dispatches on the holder class; each branch checks its own list size and leaves the row as
     * inflated when the data is short.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, final int position) {
        if (vh instanceof GuessLikeHolder) {
            final GuessLikeHolder holder = (GuessLikeHolder) vh;
            // The current group is empty until setUnSubscribeList receives three or more subjects.
            if (mCurrentUnSubscribeList.size() >= 3) {
                final SubjectBean record1 = mCurrentUnSubscribeList.get(0);
                final SubjectBean record2 = mCurrentUnSubscribeList.get(1);
                final SubjectBean record3 = mCurrentUnSubscribeList.get(2);
                // Icons are refreshed on every bind, even when no reload is due, so a subscribe
                // change followed by a notify shows here.
                if (record1.isfocus == 1) {
                    holder.subscribe1.setImageResource(R.drawable.subscription_page_subscribed_icon);
                } else {
                    holder.subscribe1.setImageResource(R.drawable.subscription_page_plus_subscription_icon);
                }
                if (record2.isfocus == 1) {
                    holder.subscribe2.setImageResource(R.drawable.subscription_page_subscribed_icon);
                } else {
                    holder.subscribe2.setImageResource(R.drawable.subscription_page_plus_subscription_icon);
                }
                if (record3.isfocus == 1) {
                    holder.subscribe3.setImageResource(R.drawable.subscription_page_subscribed_icon);
                } else {
                    holder.subscribe3.setImageResource(R.drawable.subscription_page_plus_subscription_icon);
                }

                // Only a newly set group triggers the image load; rendingGuessLike then clears the
                // flag.
                if (shouldChange) {
                    rendingGuessLike(holder);
                }

                // The previous bind's click subscription is removed from the composite and
                // unsubscribed first, so one subscription serves the row.
                if (holder.changeSubscription != null) {
                    mCompositeSubscription.remove(holder.changeSubscription);
                }
                // throttleFirst passes the first click in each one-second window and drops the
                // rest, so rapid taps run at most one group change per second.
                holder.changeSubscription = RxView.clicks(holder.change)
                        .throttleFirst(1, TimeUnit.SECONDS)
                        .subscribe(new Action1<Void>() {
                            @Override
                            public void call(Void aVoid) {
                                // changeGroup runs first so rendingGuessLike reads the new group;
                                // the icon then spins without end until the image load's onNext
                                // sets the repeat count back to 0.
                                changeGroup();
                                rendingGuessLike(holder);
                                if (mRefreshAnimation != null) {
                                    holder.img_change.startAnimation(mRefreshAnimation);
                                    mRefreshAnimation.setRepeatCount(Animation.INFINITE);
                                    mRefreshAnimation.startNow();
                                }
                                // Reports a guess-group change, with true for the guess group and
                                // false for the video group.
                                if (onChangeGroupClickListener != null) {
                                    onChangeGroupClickListener.onChangeGroupClick(true, false);
                                }
                            }
                        });
                mCompositeSubscription.add(holder.changeSubscription);
            }
        } else if (vh instanceof NewItemHolder) {
            NewItemHolder holder = (NewItemHolder) vh;
            // Both new-subject rows wait until there are at least two fresh subjects.
            if (mNewList.size() >= 2) {
                final SubjectBean subject;
                // Position 1 shows entry 0 and position 2 shows entry 1.
                if (position == 1) {
                    subject = mNewList.get(0);
                } else {
                    subject = mNewList.get(1);
                }
                holder.tv_subject_name.setText(subject.subjectname);
                holder.tv_subject_name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SubjectMaterialsActivity.start(mContext, subject.id);
                    }
                });
                // Rounded corners of radius 4 with no margin; DiskCacheStrategy.ALL keeps both the
                // source image and the transformed result on disk.
                Glide.with(mContext)
                        .load(subject.simgurl)
                        .placeholder(R.drawable.ic_default_small_pic)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .centerCrop()
                        .bitmapTransform(new RoundedCornersTransformation(mContext, 4, 0))
                        .into(holder.iv_pic);
                holder.more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SubjectMaterialsActivity.start(mContext, subject.id);
                    }
                });
                // The two video cells are filled only when the subject has at least two materials;
                // otherwise they keep their previous content.
                final List<MaterialBean> materialList = subject.materialEntitys;
                if (materialList != null && materialList.size() >= 2) {
                    MaterialBean material1 = materialList.get(0);
                    rendingNewItem(material1, holder.iv_video_1, holder.tv_video_length_1, holder.tv_video_title_1,
                            holder.iv_third_link_1);
                    MaterialBean material2 = materialList.get(1);
                    rendingNewItem(material2, holder.iv_video_2, holder.tv_video_length_2, holder.tv_video_title_2,
                            holder.iv_third_link_2);
                }
            }
        } else if (vh instanceof VideoHolder) {
            VideoHolder holder = (VideoHolder) vh;
            // Fewer than five materials leaves this row as inflated; addMaterials only stores
            // lists of five or more, so the list is empty or has at least five entries.
            if (mMaterialList.size() >= 5) {
                rendingVideoItem(mMaterialList.get(0), holder.iv1, holder.tv_video_length_1, holder.tv_video_title_1,
                        holder.iv_link_1);
                rendingVideoItem(mMaterialList.get(1), holder.iv2, holder.tv_video_length_2, holder.tv_video_title_2,
                        holder.iv_link_2);
                rendingVideoItem(mMaterialList.get(2), holder.iv3, holder.tv_video_length_3, holder.tv_video_title_3,
                        holder.iv_link_3);
                rendingVideoItem(mMaterialList.get(3), holder.iv4, holder.tv_video_length_4, holder.tv_video_title_4,
                        holder.iv_link_4);
                rendingVideoItem(mMaterialList.get(4), holder.iv5, holder.tv_video_length_5, holder.tv_video_title_5,
                        holder.iv_link_5);
                // This change control only reports the request, with false for the guess group and
                // true for the video group; the five cells change when new materials arrive
                // through addMaterials.
                holder.change.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onChangeGroupClickListener != null) {
                            onChangeGroupClickListener.onChangeGroupClick(false, true);
                        }
                    }
                });
            }
        } else if (vh instanceof ChoiceHolder) {
            final ChoiceHolder holder = (ChoiceHolder) vh;
            // The 4 dp gap between pages is converted to pixels for this screen.
            int margin = ScreenUtils.dip2px(mContext, 4);
            holder.viewPager.setPageMargin(margin);
            // A new pager adapter is built from the current choice list on every bind.
            final ChoicePagerAdapter adapter = new ChoicePagerAdapter(mContext, mChoiceList);
            holder.viewPager.setAdapter(adapter);
            // The offscreen limit equals the page count, so every page stays built and the jumps
            // made by the wrap-around logic need no rebuild.
            holder.viewPager.setOffscreenPageLimit(adapter.getCount());
            // Starts on page 1, so page 0 is only reached by swiping back, which then triggers the
            // jump to count - 2.
            holder.viewPager.setCurrentItem(1);
            // The previous bind's listener, which holds the old pager adapter, is dropped first.
            holder.viewPager.clearOnPageChangeListeners();
            holder.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // When scrolling settles on the first or last page, the pager jumps without
                    // animation to count - 2 or to 1. With 5 pages, settling on 0 moves to 3 and
                    // settling on 4 moves to 1, so swiping appears to wrap around.
                    if (state == ViewPager.SCROLL_STATE_IDLE) {
                        int position = holder.viewPager.getCurrentItem();
                        if (position == 0) {
                            holder.viewPager.setCurrentItem(adapter.getCount() - 2, false);
                        }
                        if (position == adapter.getCount() - 1) {
                            holder.viewPager.setCurrentItem(1, false);
                        }
                    }
                }
            });
        } else if (vh instanceof SubjectItemHolder) {
            SubjectItemHolder holder = (SubjectItemHolder) vh;
            // Positions 0 to 4 are the fixed rows, so position 5 maps to found entry 0.
            final SubjectBean subject = mFoundList.get(position - 5);
            holder.subjectName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SubjectMaterialsActivity.start(mContext, subject.id);
                }
            });
            Glide.with(mContext)
                    .load(subject.imgurl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_default_large_pic)
                    .centerCrop()
                    .into(holder.iv);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SubjectMaterialsActivity.start(mContext, subject.id);
                }
            });
            holder.subjectName.setText(subject.subjectname);
            int materialNums = subject.materialNums;
            // The count is shown as a number followed by 条, so 12 materials display as 12条.
            String videoNum = String.format(Locale.CHINA, "%d条", materialNums);
            holder.materialNum.setText(videoNum);
        }
    }

    /**
     * An empty found list hides all rows, the five fixed ones included; with 8 found subjects the
     * count is 8 + 5 = 13.
     */
    @Override
    public int getItemCount() {
        // 有了条目以后，前面还有5个header
        return mFoundList.size() == 0 ? 0 : mFoundList.size() + 1 + 2 + 1 + 1;
    }

    /**
     * Positions 0 to 4 are fixed row types and every later position is a found subject, which
     * matches the offset of 5 used in onBindViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        switch (position) {
            case 0:
                return TYPE_GUESSLIKE;
            case 1:
            case 2:
                return TYPE_NEW_SUBJECT;
            case 3:
                return TYPE_VIDEO;
            case 4:
                return TYPE_CHOICE;
            default:
                return TYPE_SUBJECT;
        }
    }

    /**
     * The next group is copied but not cleared, so later clicks copy the same subjects again until
     * setNextUnSubscribeList replaces them.
     */
    private void changeGroup() {
        // 下一组至少有3个时才切换
        if (mNextUnSubscribeList.size() >= 3) {
            mCurrentUnSubscribeList.clear();
            mCurrentUnSubscribeList.addAll(mNextUnSubscribeList);
        }
    }

    /**
     * Only forwards the request; the adapter changes neither isfocus nor the icon itself.
     */
    private void subscribeSubject(String subjectId, int focusStatus) {
        if (onSubjectSubscribeListener != null) {
            onSubjectSubscribeListener.onSubscribe(subjectId, focusStatus);
        }
    }

    /**
     * Opens the player for materials that have a video URL.
     */
    private void startVideoPlay(MaterialBean material) {
        VideoPlayActivity.start(mContext, material);
    }

    /**
     * 猜你喜欢的 view holder
     */
    private static class GuessLikeHolder extends RecyclerView.ViewHolder {
        /**
         * The three guess cells share the same child ids, so each switcher, text and subscribe
         * icon is looked up inside its own cell.
         */
        ImageSwitcher switcher1;
        ImageSwitcher switcher2;
        ImageSwitcher switcher3;
        TextSwitcher text1;
        TextSwitcher text2;
        TextSwitcher text3;
        ImageView subscribe1;
        ImageView subscribe2;
        ImageView subscribe3;
        View guess1;
        View guess2;
        View guess3;
        View change;
        ImageView img_change;
        /**
         * Stored per holder so a later bind can remove this click subscription from the composite
         * before adding a new one.
         */
        Subscription changeSubscription;

        /**
         * The header text is set once here because this row type always shows the same title.
         */
        GuessLikeHolder(View itemView) {
            super(itemView);
            guess1 = itemView.findViewById(R.id.guess1);
            guess2 = itemView.findViewById(R.id.guess2);
            guess3 = itemView.findViewById(R.id.guess3);
            switcher1 = guess1.findViewById(R.id.imageSwitcher);
            switcher2 = guess2.findViewById(R.id.imageSwitcher);
            switcher3 = guess3.findViewById(R.id.imageSwitcher);
            text1 = guess1.findViewById(R.id.text);
            text2 = guess2.findViewById(R.id.text);
            text3 = guess3.findViewById(R.id.text);
            subscribe1 = guess1.findViewById(R.id.img_subscribe);
            subscribe2 = guess2.findViewById(R.id.img_subscribe);
            subscribe3 = guess3.findViewById(R.id.img_subscribe);
            change = itemView.findViewById(R.id.view_change);
            img_change = itemView.findViewById(R.id.img_change);
            TextView header = itemView.findViewById(R.id.tv_header);
            header.setText("猜你喜欢");
        }
    }

    /**
     * Holds one subject's picture, name and more link plus two video cells, each found inside its
     * own container with the same ids.
     */
    private static class NewItemHolder extends RecyclerView.ViewHolder {
        ImageView iv_pic;
        TextView tv_subject_name;
        View more;
        View video1;
        View video2;
        ImageView iv_video_1;
        TextView tv_video_title_1;
        TextView tv_video_length_1;
        ImageView iv_third_link_1;
        ImageView iv_video_2;
        TextView tv_video_title_2;
        TextView tv_video_length_2;
        ImageView iv_third_link_2;

        public NewItemHolder(View itemView) {
            super(itemView);
            iv_pic = itemView.findViewById(R.id.iv_pic);
            tv_subject_name = itemView.findViewById(R.id.tv_subject_name);
            more = itemView.findViewById(R.id.tv_more);
            video1 = itemView.findViewById(R.id.video1);
            video2 = itemView.findViewById(R.id.video2);
            iv_video_1 = video1.findViewById(R.id.iv);
            tv_video_title_1 = video1.findViewById(R.id.tv_video_title);
            tv_video_length_1 = video1.findViewById(R.id.tv_video_length);
            iv_third_link_1 = video1.findViewById(R.id.iv_third_link);
            iv_video_2 = video2.findViewById(R.id.iv);
            tv_video_title_2 = video2.findViewById(R.id.tv_video_title);
            tv_video_length_2 = video2.findViewById(R.id.tv_video_length);
            iv_third_link_2 = video2.findViewById(R.id.iv_third_link);
        }
    }

    /**
     * Five video cells with the same child ids, each looked up inside its own container, plus the
     * change control.
     */
    private static class VideoHolder extends RecyclerView.ViewHolder {
        ImageView iv1, iv2, iv3, iv4, iv5;
        TextView tv_video_title_1, tv_video_title_2, tv_video_title_3, tv_video_title_4, tv_video_title_5;
        TextView tv_video_length_1, tv_video_length_2, tv_video_length_3, tv_video_length_4, tv_video_length_5;
        ImageView iv_link_1, iv_link_2, iv_link_3, iv_link_4, iv_link_5;
        View change;

        public VideoHolder(View itemView) {
            super(itemView);
            View video1 = itemView.findViewById(R.id.video1);
            iv1 = video1.findViewById(R.id.iv);
            iv_link_1 = video1.findViewById(R.id.iv_third_link);
            tv_video_title_1 = video1.findViewById(R.id.tv_video_title);
            tv_video_length_1 = video1.findViewById(R.id.tv_video_length);
            View video2 = itemView.findViewById(R.id.video2);
            iv2 = video2.findViewById(R.id.iv);
            iv_link_2 = video2.findViewById(R.id.iv_third_link);
            tv_video_title_2 = video2.findViewById(R.id.tv_video_title);
            tv_video_length_2 = video2.findViewById(R.id.tv_video_length);
            View video3 = itemView.findViewById(R.id.video3);
            iv3 = video3.findViewById(R.id.iv);
            iv_link_3 = video3.findViewById(R.id.iv_third_link);
            tv_video_title_3 = video3.findViewById(R.id.tv_video_title);
            tv_video_length_3 = video3.findViewById(R.id.tv_video_length);
            View video4 = itemView.findViewById(R.id.video4);
            iv4 = video4.findViewById(R.id.iv);
            iv_link_4 = video4.findViewById(R.id.iv_third_link);
            tv_video_title_4 = video4.findViewById(R.id.tv_video_title);
            tv_video_length_4 = video4.findViewById(R.id.tv_video_length);
            View video5 = itemView.findViewById(R.id.video5);
            iv5 = video5.findViewById(R.id.iv);
            iv_link_5 = video5.findViewById(R.id.iv_third_link);
            tv_video_title_5 = video5.findViewById(R.id.tv_video_title);
            tv_video_length_5 = video5.findViewById(R.id.tv_video_length);
            change = itemView.findViewById(R.id.view_change);
            TextView header = itemView.findViewById(R.id.tv_header);
            header.setText("为你推荐");
        }
    }


    /**
     * One pager row carries both the editor-pick header above the pager and the discover-more
     * header that introduces the found rows below it.
     */
    private static class ChoiceHolder extends RecyclerView.ViewHolder {
        ViewPager viewPager;

        ChoiceHolder(View itemView) {
            super(itemView);
            viewPager = itemView.findViewById(R.id.viewPager);
            View header1 = itemView.findViewById(R.id.header1);
            TextView header_1 = header1.findViewById(R.id.tv_header);
            header_1.setText("编辑推荐");
            View header2 = itemView.findViewById(R.id.header2);
            TextView header_2 = header2.findViewById(R.id.tv_header);
            header_2.setText("发现更多");
        }
    }

    /**
     * One found subject: cover picture, name and material count.
     */
    private static class SubjectItemHolder extends RecyclerView.ViewHolder {
        ImageView iv;
        TextView subjectName;
        TextView materialNum;

        SubjectItemHolder(View itemView) {
            super(itemView);
            iv = itemView.findViewById(R.id.iv);
            subjectName = itemView.findViewById(R.id.tv_subject_name);
            materialNum = itemView.findViewById(R.id.tv_material_num);
        }
    }

    /**
     * Called with one flag true for the group whose change control was clicked: guess row (true,
     * false), video row (false, true).
     */
    public interface OnChangeGroupClickListener {
        /**
         * 两个组的切换
         *
         * @param onChangeGuessLikeGroup 猜你喜欢的切换
         * @param onChangeVideoGroup     推荐视频群组的切换
         */
        void onChangeGroupClick(boolean onChangeGuessLikeGroup, boolean onChangeVideoGroup);
    }
}
