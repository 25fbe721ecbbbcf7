/*
 * Feeds a home-screen RecyclerView with four fixed header rows followed by a list of subjects. Row
 * 0 shows three unsubscribed subjects in animated switchers, row 1 an auto-advancing ad pager (or
 * an empty view when no ads are set), row 2 five materials, row 3 a swipeable pager of picked
 * subjects, and rows 4 onward one subject each. The host fills the lists through setters; most of
 * them keep the old data on null or short input and leave notifying to the host. Clicks go out
 * through OnSubscribeListener and OnChangeGroupClickListener, or start other screens directly.
 * Image-path lookups for row 0 run on an IO thread and are kept in a CompositeSubscription the
 * host reaches through getCompositeSubscription, while the banner timer is a static Handler shared
 * by all instances.
 */
package com.telbelio.features.main.index;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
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
import com.telbelio.bean.AdScheduleBean;
import com.telbelio.bean.MaterialBean;
import com.telbelio.bean.SubjectBean;
import com.telbelio.features.material.VideoPlayActivity;
import com.telbelio.features.subject.SubjectMaterialsActivity;
import com.telbelio.features.subject.choice.ChoiceSubjectActivity;
import com.telbelio.features.web.H5PlayActivity;
import com.telbelio.listener.OnSubscribeListener;
import com.telbelio.utils.DateUtils;
import com.telbelio.utils.LogUtils;
import com.telbelio.utils.ScreenUtils;
import com.telbelio.utils.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jakewharton.rxbinding.view.RxView;
import com.makeramen.roundedimageview.RoundedImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Extends the raw RecyclerView.Adapter, so onBindViewHolder picks each row's code by instanceof on
 * the holder; a holder matched by no branch, such as the empty ad row, is left unbound.
 */
public class IndexAdapter extends RecyclerView.Adapter {

    /**
     * Milliseconds between banner auto-advances, and also the wait after a scroll settles before
     * advancing resumes.
     */
    private static final int BANNER_DELAYED_TIME = 3000;
    /**
     * The one message code the banner Handler uses, so removeMessages with it cancels any pending
     * advance.
     */
    private static final int BANNER_MSG_WHAT = 1;
    private Context mContext;
    /**
     * Backing data for row 1; while it is empty, getItemViewType turns that row into TYPE_EMPTY.
     */
    private List<AdScheduleBean> mAdList = new ArrayList<>();
    /**
     * Pages handed to the row 3 pager on each bind.
     */
    private List<SubjectBean> mChoiceList = new ArrayList<>();
    /**
     * Subjects for rows 4 and beyond; while it is empty, getItemCount returns 0 and even the
     * header rows are hidden.
     */
    private List<SubjectBean> mFoundList = new ArrayList<>();
    /**
     * Row 2 data; it is either empty or holds at least five items, and only the first five are
     * shown.
     */
    private List<MaterialBean> mMaterialList = new ArrayList<>();

    /**
     * View type codes returned by getItemViewType; onCreateViewHolder maps each code to a layout
     * and a holder class.
     */
    private static final int TYPE_GUESSLIKE = 1;
    private static final int TYPE_AD = 2;
    private static final int TYPE_SUBJECT = 3;
    private static final int TYPE_VIDEO = 4;
    private static final int TYPE_CHOICE = 6;
    private static final int TYPE_EMPTY = 7;
    private LayoutInflater inflater;
    /**
     * Row 0 shows the current group; the change button copies the next group into it.
     */
    private List<SubjectBean> mCurrentUnSubscribeList = new ArrayList<>();
    private List<SubjectBean> mNextUnSubscribeList = new ArrayList<>();
    /**
     * Collects the row 0 lookups. Nothing in the adapter unsubscribes it, so the host ends it
     * through getCompositeSubscription.
     */
    private CompositeSubscription mCompositeSubscription;
    private OnSubscribeListener onSubjectSubscribeListener;
    /**
     * One spinner shared by the change icon. The click handler sets it to repeat forever, and the
     * row 0 lookup result sets the repeat count back to 0, so it stops at the end of the current
     * turn.
     */
    private Animation mRefreshAnimation;
    /**
     * True while the current group has not yet been drawn into the switchers;
     * setCurrentUnSubscribeList sets it and rendingGuessLike clears it, so plain rebinds skip
     * reloading the images.
     */
    private boolean shouldChange = true;
    private OnChangeGroupClickListener onChangeGroupClickListener;

    public IndexAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(context);
        mCompositeSubscription = new CompositeSubscription();
        //旋转动画
        mRefreshAnimation = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // One full turn around the view's centre every 500 ms at a constant speed; the repeat
        // count is set later, per click.
        mRefreshAnimation.setInterpolator(new LinearInterpolator());
        mRefreshAnimation.setDuration(500);
    }

    /**
     * Either listener may be null; every place that calls them checks for null first.
     */
    public void setListener(OnSubscribeListener subscribeListener, OnChangeGroupClickListener onChangeGroupListener) {
        this.onSubjectSubscribeListener = subscribeListener;
        this.onChangeGroupClickListener = onChangeGroupListener;
    }

    /**
     * Null or empty input keeps the previous ads. Nothing is notified, so a change appears only at
     * the next bind of row 1.
     */
    public void setAdList(List<AdScheduleBean> adList) {
        if (adList == null || adList.isEmpty()) {
            return;
        }
        mAdList.clear();
        mAdList.addAll(adList);
    }

    /**
     * Null or empty input keeps the previous pages; no notify, as with setAdList.
     */
    public void setEditorList(List<SubjectBean> choiceList) {
        if (choiceList == null || choiceList.isEmpty()) {
            return;
        }
        mChoiceList.clear();
        mChoiceList.addAll(choiceList);
    }

    /**
     * Needs at least three subjects. The first three become the current group, which notifies.
     * Items 3 to 5 become the next group only when six or more are given; with five subjects, the
     * next group keeps whatever it held before.
     */
    public void setUnSubscribeList(List<SubjectBean> subscribeList) {
        if (subscribeList == null || subscribeList.isEmpty() || subscribeList.size() < 3) {
            return;
        }
        setCurrentUnSubscribeList(subscribeList.subList(0, 3));
        if (subscribeList.size() >= 6) {
            setNextUnSubscribeList(subscribeList.subList(3, 6));
        }
    }

    /**
     * addAll copies the subList view into the member list, so later structural changes to the
     * caller's list do not reach the adapter; the SubjectBean objects themselves are shared.
     */
    private void setCurrentUnSubscribeList(List<SubjectBean> currentUnSubscribeList) {
        if (currentUnSubscribeList == null || currentUnSubscribeList.isEmpty()) {
            return;
        }
        mCurrentUnSubscribeList.clear();
        mCurrentUnSubscribeList.addAll(currentUnSubscribeList);
        // Marks the new group for a full redraw on the next bind of row 0, before the notify
        // triggers that bind.
        shouldChange = true;
        notifyDataSetChanged();
    }

    /**
     * Null or empty input is ignored. No notify, because nothing on screen reads this list until
     * changeGroup runs.
     */
    public void setNextUnSubscribeList(List<SubjectBean> nextUnSubscribeList) {
        if (nextUnSubscribeList == null || nextUnSubscribeList.isEmpty()) {
            return;
        }
        mNextUnSubscribeList.clear();
        mNextUnSubscribeList.addAll(nextUnSubscribeList);
    }

    /**
     * Clears first, so null or empty input empties the list; getItemCount then returns 0 and every
     * row disappears. Nothing is notified here.
     */
    public void clearAddAll(List<SubjectBean> foundList) {
        mFoundList.clear();
        if (foundList == null || foundList.isEmpty()) {
            return;
        }
        mFoundList.addAll(foundList);
    }

    /**
     * Appends to the subject rows and notifies; null or empty input is ignored and does not
     * notify.
     */
    public void addAll(List<SubjectBean> foundList) {
        if (foundList == null || foundList.isEmpty()) {
            return;
        }
        mFoundList.addAll(foundList);
        notifyDataSetChanged();
    }

    /**
     * Lists of fewer than five items are ignored, because row 2 reads exactly five entries and
     * would otherwise go out of range.
     */
    public void setMaterials(List<MaterialBean> materialList) {
        if (materialList != null && materialList.size() >= 5) {
            mMaterialList.clear();
            mMaterialList.addAll(materialList);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for an unknown type; getItemViewType only produces the six codes handled
        // below.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_GUESSLIKE:
                View vRecommend = inflater.inflate(R.layout.item_recommend_guess, parent, false);
                holder = new GuessLikeHolder(vRecommend);
                break;
            case TYPE_AD:
                View vNewSubject = inflater.inflate(R.layout.item_recommend_ad, parent, false);
                holder = new AdHolder(vNewSubject);
                break;
            case TYPE_SUBJECT:
                View vItem = inflater.inflate(R.layout.item_recommend_subject, parent, false);
                holder = new SubjectItemHolder(vItem);
                break;
            case TYPE_VIDEO:
                View vTwo = inflater.inflate(R.layout.item_recommend_video, parent, false);
                holder = new VideoHolder(vTwo);
                break;
            case TYPE_CHOICE:
                View vChoice = inflater.inflate(R.layout.item_recommend_choice, parent, false);
                holder = new ChoiceHolder(vChoice);
                break;
            case TYPE_EMPTY:
                View footView = inflater.inflate(R.layout.item_empty_view, parent, false);
                // The empty row needs no fields, so an anonymous holder is used; onBindViewHolder
                // matches none of its branches and binds nothing.
                holder = new RecyclerView.ViewHolder(footView) {
                };
                break;
            default:
                break;
        }
        return holder;
    }

    /**
     * Returns the live list, not a copy, so changes the caller makes to its items are seen by the
     * next bind of row 0.
     */
    public List<SubjectBean> getCurrentUnSubscribeList() {
        return mCurrentUnSubscribeList;
    }

    /**
     * The host owns the lifetime of this subscription set.
     */
    public CompositeSubscription getCompositeSubscription() {
        return mCompositeSubscription;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
        if (h instanceof GuessLikeHolder) {
            final GuessLikeHolder holder = (GuessLikeHolder) h;
            // Row 0 binds only once three current subjects exist; until then, its views are left
            // as the layout or a recycled holder left them.
            if (mCurrentUnSubscribeList.size() >= 3) {
                final SubjectBean record1 = mCurrentUnSubscribeList.get(0);
                final SubjectBean record2 = mCurrentUnSubscribeList.get(1);
                final SubjectBean record3 = mCurrentUnSubscribeList.get(2);
                // An isfocus of 1 shows the subscribed icon; any other value shows the plus icon.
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
                // Images and titles reload only after the current group changed, or on a new
                // holder whose switchers were never set up. The icons above are set on every bind
                // so a changed isfocus shows at once.
                if (shouldChange || holder.switcher1.getChildCount() == 0) {
                    rendingGuessLike(holder);
                }

                // Each bind subscribes a new click stream on the change view. throttleFirst drops
                // further clicks within one second of the first, so two taps 300 ms apart run the
                // swap once.
                RxView.clicks(holder.change)
                        .throttleFirst(1, TimeUnit.SECONDS)
                        .subscribe(new Action1<Void>() {
                            @Override
                            public void call(Void aVoid) {
                                // Order matters: the group is swapped before rendering, so the
                                // switchers get the new subjects. The spin starts after
                                // rendingGuessLike has subscribed, and the lookup result is
                                // delivered later on the main thread, where it sets the repeat
                                // count back to 0 and ends the spin.
                                changeGroup();
                                rendingGuessLike(holder);
                                if (mRefreshAnimation != null) {
                                    holder.img_change.startAnimation(mRefreshAnimation);
                                    mRefreshAnimation.setRepeatCount(Animation.INFINITE);
                                    mRefreshAnimation.startNow();
                                }

                                // The flags tell the host that the guess group changed, not the
                                // video row.
                                if (onChangeGroupClickListener != null) {
                                    onChangeGroupClickListener.onChangeGroupClick(true, false);
                                }
                            }
                        });

            }
        } else if (h instanceof AdHolder) {
            final AdHolder holder = (AdHolder) h;
            // A 6 dp gap between banner pages, converted to pixels for the pager.
            int pageMargin = ScreenUtils.dip2px(mContext, 6);

            holder.viewPager.setPageMargin(pageMargin);
            // A new pager adapter is built from the current ad list on every bind, so ads set
            // since the last bind appear here.
            final AdPagerAdapter adapter = new AdPagerAdapter(mContext, mAdList);
            holder.viewPager.setAdapter(adapter);
            // Keeps every page attached; CountDownHandler takes the pager's child count as its
            // page count.
            holder.viewPager.setOffscreenPageLimit(adapter.getCount());
            // Each bound banner gets the timer: the previous pager's pending advance is dropped.
            if (countDownHandler != null) {
                countDownHandler.removeMessages(BANNER_MSG_WHAT);
            }
            countDownHandler = new CountDownHandler(holder.viewPager);
            // A rebind replaces the listener of the earlier bind, which holds the old adapter.
            holder.viewPager.clearOnPageChangeListeners();
            holder.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    LogUtils.e("TAG", "onPageScrolled  >>>>>>>>>>> ");
                }

                @Override
                public void onPageSelected(int position) {
                    LogUtils.e("TAG", "onPageSelected  $$$$$$$$$$$$$$");

                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    LogUtils.e("TAG", "onPageScrollStateChanged *************");
                    // A user drag cancels the pending auto-advance.
                    if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                        countDownHandler.removeMessages(BANNER_MSG_WHAT);
                    }
                    // When idle, pages 0 and count-1 act as turn points: settling on 0
                    // jumps without animation to count-2, and settling on the last page jumps to
                    // 1. With 5 pages, landing on 0 shows page 3 and landing on 4 shows page 1.
                    if (state == ViewPager.SCROLL_STATE_IDLE) {
                        int position = holder.viewPager.getCurrentItem();
                        if (position == 0) {
                            holder.viewPager.setCurrentItem(adapter.getCount() - 2, false);
                        }
                        if (position == adapter.getCount() - 1) {
                            holder.viewPager.setCurrentItem(1, false);
                        }
                        // Re-arming on every idle keeps the loop going: the handler moves one
                        // page, the scroll settles, and the next advance is queued
                        // BANNER_DELAYED_TIME later.
                        countDownHandler.removeMessages(BANNER_MSG_WHAT);
                        countDownHandler.sendEmptyMessageDelayed(BANNER_MSG_WHAT, BANNER_DELAYED_TIME);
                    }
                }
            });

            // Starts the first countdown directly instead of waiting for a scroll-state callback.
            countDownHandler.removeMessages(BANNER_MSG_WHAT);
            countDownHandler.sendEmptyMessageDelayed(BANNER_MSG_WHAT, BANNER_DELAYED_TIME);
            // Opens on page 1, the first page that is not a turn point.
            holder.viewPager.setCurrentItem(1);
        } else if (h instanceof VideoHolder) {
            final VideoHolder holder = (VideoHolder) h;
            // Row 2 stays unbound until materials are set; once they are, there are at least five.
            if (mMaterialList.size() >= 5) {
                rendingVideoItem(mMaterialList.get(0), holder.iv1, holder.tv_video_length_1, holder.tv_video_title_1, holder.iv_link_1);
                rendingVideoItem(mMaterialList.get(1), holder.iv2, holder.tv_video_length_2, holder.tv_video_title_2, holder.iv_link_2);
                rendingVideoItem(mMaterialList.get(2), holder.iv3, holder.tv_video_length_3, holder.tv_video_title_3, holder.iv_link_3);
                rendingVideoItem(mMaterialList.get(3), holder.iv4, holder.tv_video_length_4, holder.tv_video_title_4, holder.iv_link_4);
                rendingVideoItem(mMaterialList.get(4), holder.iv5, holder.tv_video_length_5, holder.tv_video_title_5, holder.iv_link_5);
                // The flags tell the host that the video row changed, not the guess group; nothing
                // is redrawn here.
                holder.change.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onChangeGroupClickListener != null) {
                            onChangeGroupClickListener.onChangeGroupClick(false, true);
                        }
                    }
                });
            }
        } else if (h instanceof ChoiceHolder) {
            final ChoiceHolder holder = (ChoiceHolder) h;
            // A 4 dp page gap, narrower than the banner's 6 dp.
            int pageMargin = ScreenUtils.dip2px(mContext, 4);
            holder.viewPager.setPageMargin(pageMargin);
            final ChoicePagerAdapter adapter = new ChoicePagerAdapter(mContext, mChoiceList);
            holder.viewPager.setAdapter(adapter);
            holder.viewPager.setOffscreenPageLimit(adapter.getCount());
            // Starts on page 1 because of the same turn-point layout as the banner, but this pager
            // has no auto-advance timer.
            holder.viewPager.setCurrentItem(1);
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
                    // Same wrap as the banner: with 6 pages, settling on 0 jumps to page 4 and
                    // settling on 5 jumps to page 1, both without animation.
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
            holder.iv_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChoiceSubjectActivity.start(mContext);
                }
            });
        } else if (h instanceof SubjectItemHolder) {
            SubjectItemHolder holder = (SubjectItemHolder) h;
            // The four fixed rows come first, so position 4 reads index 0 and position 9 reads
            // index 5.
            final SubjectBean subject = mFoundList.get(position - 4);
            // The name and the whole row open the same subject screen with the subject's id.
            holder.subjectName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SubjectMaterialsActivity.start(mContext, subject.id);
                }
            });
            // DiskCacheStrategy.ALL keeps both the source and the resized image in Glide's disk
            // cache, so rebinding a row reloads from disk.
            Glide.with(mContext)
                    .load(subject.imgurl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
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
            // Locale.CHINA fixes the digit format, and the count is followed by the 条 counter; for
            // example, 12 becomes 12条.
            String videoNum = String.format(Locale.CHINA, "%d条", materialNums);
            holder.materialNum.setText(videoNum);
        }
    }

    /**
     * Draws the current group into row 0. It sets the subscribe icons and click targets at once,
     * then resolves the three image paths off the main thread and fills the switchers in a 0, 100
     * and 200 ms cascade. It reads indexes 0 to 2, so the current list must hold three items; the
     * bind branch checks this, and changeGroup only swaps in three or more.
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
        // Each tap sends the opposite of the subject's isfocus at tap time: 0 sends 1, and any
        // other value sends 0. The bean itself is not changed here.
        holder.subscribe1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subscribeSubject(record1.id, record1.isfocus == 0 ? 1 : 0);
            }
        });
        holder.subscribe2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subscribeSubject(record2.id, record2.isfocus == 0 ? 1 : 0);

            }
        });
        holder.subscribe3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subscribeSubject(record3.id, record3.isfocus == 0 ? 1 : 0);

            }
        });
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
        // List order decides which switcher each resolved path goes to in onNext.
        List<String> urls = new ArrayList<>();
        urls.add(url1);
        urls.add(url2);
        urls.add(url3);


        // Factories and animations are installed only on switchers with no children, because
        // setFactory itself adds the two views a switcher flips between. A later call on the same
        // switcher therefore does nothing.
        setImageSwitcher(holder.switcher1);
        setImageSwitcher(holder.switcher2);
        setImageSwitcher(holder.switcher3);

        setTextSwitcher(holder.text1);
        setTextSwitcher(holder.text2);
        setTextSwitcher(holder.text3);

        // Utils.getPicPathWithGlide runs for each URL on Schedulers.io(), off the main thread;
        // observeOn returns the list to the main thread, where views can be changed.
        Subscription subscription = Observable.just(urls)
                .subscribeOn(Schedulers.io())
                .map(new Func1<List<String>, List<String>>() {
                    @Override
                    public List<String> call(List<String> strings) {
                        List<String> picList = new ArrayList<String>();
                        for (String string : strings) {
                            picList.add(Utils.getPicPathWithGlide(mContext, string));
                        }
                        return picList;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<String>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed lookup is only logged: the switchers keep their previous
                        // content, and the spinner keeps repeating.
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(List<String> strings) {
                        if (mRefreshAnimation != null) {
                            mRefreshAnimation.setRepeatCount(0);
                        }
                        if (strings != null) {
                            for (int i = 0; i < strings.size(); i++) {
                                String s = strings.get(i);
                                switch (i) {
                                    case 0:
                                        // The 100 ms steps make the three tiles change one after
                                        // another rather than all at once.
                                        rendingSwitcher(holder.switcher1, s, holder.text1, record1.subjectname, 0);
                                        break;
                                    case 1:
                                        rendingSwitcher(holder.switcher2, s, holder.text2, record2.subjectname, 100);
                                        break;
                                    case 2:
                                        rendingSwitcher(holder.switcher3, s, holder.text3, record3.subjectname, 200);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }

                    }
                });
        // Kept so the host can cancel a lookup that is still running.
        mCompositeSubscription.add(subscription);
        // Cleared right after subscribing, before the paths arrive, so a rebind during the lookup
        // does not start a second one.
        shouldChange = false;
    }

    /**
     * Posts both updates onto the switchers' own views after the given delay, so the image and
     * title of one tile flip together. An empty path shows the default small picture; otherwise,
     * the path is decoded as a file into a BitmapDrawable.
     */
    private void rendingSwitcher(final ImageSwitcher imageSwitcher, final String s, final TextSwitcher textSwitcher, final String text, int delayed) {
        if (TextUtils.isEmpty(s)) {
            imageSwitcher.postDelayed(new Runnable() {
                                          @Override
                                          public void run() {
                                              imageSwitcher.setImageResource(R.drawable.ic_default_small_pic);
                                          }
                                      }
                    , delayed);
        } else {
            imageSwitcher.postDelayed(new Runnable() {
                                          @Override
                                          public void run() {
                                              BitmapDrawable drawable = new BitmapDrawable(mContext.getResources(), s);
                                              imageSwitcher.setImageDrawable(drawable);
                                          }
                                      }
                    , delayed);
        }
        textSwitcher.postDelayed(new Runnable() {
                                     @Override
                                     public void run() {
                                         textSwitcher.setText(text);
                                     }
                                 }
                , delayed);
    }


    private void setImageSwitcher(ImageSwitcher imageSwitcher) {
        if (imageSwitcher.getChildCount() == 0) {
            imageSwitcher.setFactory(imageSwitcherFactory);
            imageSwitcher.setInAnimation(mContext, R.anim.switcher_in);
            imageSwitcher.setOutAnimation(mContext, R.anim.switcher_out);
        }
    }

    private void setTextSwitcher(TextSwitcher textSwitcher) {
        if (textSwitcher.getChildCount() == 0) {
            textSwitcher.setFactory(textSwitcherFactory);
            textSwitcher.setInAnimation(mContext, R.anim.switcher_in);
            textSwitcher.setOutAnimation(mContext, R.anim.switcher_out);
        }
    }

    /**
     * guessLikeChange and videoChange say which row's change button was tapped; the adapter only
     * ever passes (true, false) or (false, true).
     */
    public interface OnChangeGroupClickListener {
        void onChangeGroupClick(boolean guessLikeChange, boolean videoChange);
    }

    /**
     * Swaps in the next group only when it holds three or more. The next list is left as is, so a
     * second press shows the same subjects until setNextUnSubscribeList supplies new ones. It
     * neither notifies nor sets shouldChange; the click handler renders directly.
     */
    private void changeGroup() {
        if (mNextUnSubscribeList.size() >= 3) {
            mCurrentUnSubscribeList.clear();
            mCurrentUnSubscribeList.addAll(mNextUnSubscribeList);
        }


    }

    /**
     * isFocus carries the toggled value computed by the tap handlers in rendingGuessLike.
     */
    private void subscribeSubject(String subjectId, int isFocus) {
        if (onSubjectSubscribeListener != null) {
            onSubjectSubscribeListener.onSubscribe(subjectId, isFocus);
        }
    }

    /**
     * Each image slot is a rounded, centre-cropped view that fills the switcher and shows the
     * default picture until a path arrives.
     */
    private ViewSwitcher.ViewFactory imageSwitcherFactory = new ViewSwitcher.ViewFactory() {
        @Override
        public View makeView() {
            RoundedImageView imageView = new RoundedImageView(mContext);
            imageView.setCornerRadius(6);
            imageView.setImageResource(R.drawable.ic_default_small_pic);
            imageView.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return imageView;
        }
    };

    /**
     * Title slots are fixed at two lines of 13 sp text with an ellipsis, so titles of any length
     * keep the three tiles the same height.
     */
    private ViewSwitcher.ViewFactory textSwitcherFactory = new ViewSwitcher.ViewFactory() {
        @Override
        public View makeView() {
            TextView textView = new TextView(mContext);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            textView.setTextColor(ContextCompat.getColor(mContext, R.color.text_black_dark));
            textView.setGravity(Gravity.START);
            textView.setMaxLines(2);
            textView.setLines(2);
            textView.setLineSpacing(2f, 1f);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            return textView;
        }
    };

    /**
     * Fills one video tile. A material without a videourl shows the link badge and opens the web
     * player; any other material shows its duration and opens the video player. INVISIBLE rather
     * than GONE keeps the tile's layout the same in both cases.
     */
    private void rendingVideoItem(final MaterialBean materialBean, ImageView iv, TextView tv_video_length, TextView tv_video_title, ImageView iv_link) {
        tv_video_title.setText(materialBean.materialname);
        Glide.with(mContext)
                .load(materialBean.imgurl)
                .centerCrop()
                .placeholder(R.drawable.ic_default_big_pic)
                .into(iv);
        if (TextUtils.isEmpty(materialBean.videourl)) {
            iv_link.setVisibility(View.VISIBLE);
            tv_video_length.setVisibility(View.INVISIBLE);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    H5PlayActivity.start(mContext, materialBean);
                }
            });
        } else {
            iv_link.setVisibility(View.INVISIBLE);
            tv_video_length.setVisibility(View.VISIBLE);
            tv_video_length.setText(DateUtils.second2Time(materialBean.duration));
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startVideoPlay(materialBean);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // 前四项为固定头部（猜你喜欢、广告、视频、精选），其后为专题列表
        return mFoundList.size() == 0 ? 0 : mFoundList.size() + 1 + 1 + 1 + 1;
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        switch (position) {
            case 0:
                type = TYPE_GUESSLIKE;
                break;
            case 1:
                type = mAdList.isEmpty() ? TYPE_EMPTY : TYPE_AD;
                break;
            case 2:
                type = TYPE_VIDEO;
                break;
            case 3:
                type = TYPE_CHOICE;
                break;
            default:
                type = TYPE_SUBJECT;
                break;
        }
        return type;
    }

    /**
     * Static, so one timer serves every adapter instance, and each banner bind takes it over.
     */
    private static CountDownHandler countDownHandler;

    /**
     * Moves the banner one page forward per message; the idle callback in onBindViewHolder queues
     * the next message.
     */
    private static class CountDownHandler extends Handler {
        /**
         * Held weakly, so a queued advance does not keep a detached pager alive; if the pager is
         * gone, the message is dropped.
         */
        private WeakReference<ViewPager> mViewPager;

        CountDownHandler(ViewPager viewPager) {
            mViewPager = new WeakReference<>(viewPager);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ViewPager viewPager = mViewPager.get();
            if (viewPager != null) {
                // At the last index, it jumps to page 1 without animation; otherwise, it scrolls
                // one page forward. For example, with 5 attached pages, index 2 goes to 3 and
                // index 4 goes to 1.
                int totalItemCount = viewPager.getChildCount();
                int currentItem = viewPager.getCurrentItem();
                if (currentItem == totalItemCount - 1) {
                    viewPager.setCurrentItem(1, false);
                } else {
                    viewPager.setCurrentItem(currentItem + 1);
                }
            }
        }
    }

    private void startVideoPlay(MaterialBean materialBean) {
        VideoPlayActivity.start(mContext, materialBean);
    }

    /**
     * Row 0 views: three tiles, each looked up inside its guess container by the same child ids,
     * plus the change button and its spinning icon.
     */
    private static class GuessLikeHolder extends RecyclerView.ViewHolder {

        View guess1;
        View guess2;
        View guess3;
        ImageSwitcher switcher1;
        ImageSwitcher switcher2;
        ImageSwitcher switcher3;
        TextSwitcher text1;
        TextSwitcher text2;
        TextSwitcher text3;
        ImageView subscribe1;
        ImageView subscribe2;
        ImageView subscribe3;
        View change;
        ImageView img_change;

        GuessLikeHolder(View itemView) {
            super(itemView);
            guess1 = itemView.findViewById(R.id.guess1);
            guess2 = itemView.findViewById(R.id.guess2);
            guess3 = itemView.findViewById(R.id.guess3);
            switcher1 = (ImageSwitcher) guess1.findViewById(R.id.imageSwitcher);
            switcher2 = (ImageSwitcher) guess2.findViewById(R.id.imageSwitcher);
            switcher3 = (ImageSwitcher) guess3.findViewById(R.id.imageSwitcher);
            text1 = (TextSwitcher) guess1.findViewById(R.id.text);
            text2 = (TextSwitcher) guess2.findViewById(R.id.text);
            text3 = (TextSwitcher) guess3.findViewById(R.id.text);
            subscribe1 = (ImageView) guess1.findViewById(R.id.img_subscribe);
            subscribe2 = (ImageView) guess2.findViewById(R.id.img_subscribe);
            subscribe3 = (ImageView) guess3.findViewById(R.id.img_subscribe);
            change = itemView.findViewById(R.id.view_change);
            img_change = (ImageView) itemView.findViewById(R.id.img_change);
            ((TextView) itemView.findViewById(R.id.tv_header)).setText("猜你喜欢");
        }
    }

    private static class AdHolder extends RecyclerView.ViewHolder {

        ViewPager viewPager;

        public AdHolder(View itemView) {
            super(itemView);
            viewPager = (ViewPager) itemView.findViewById(R.id.viewPager);
        }
    }

    /**
     * Row 2 views: five tiles found by the same child ids inside video1 to video5, plus the change
     * button.
     */
    private static class VideoHolder extends RecyclerView.ViewHolder {

        ImageView iv1;
        ImageView iv_link_1;
        TextView tv_video_title_1;
        TextView tv_video_length_1;
        ImageView iv2;
        ImageView iv_link_2;
        TextView tv_video_title_2;
        TextView tv_video_length_2;
        ImageView iv3;
        ImageView iv_link_3;
        TextView tv_video_title_3;
        TextView tv_video_length_3;
        ImageView iv4;
        ImageView iv_link_4;
        TextView tv_video_title_4;
        TextView tv_video_length_4;
        ImageView iv5;
        ImageView iv_link_5;
        TextView tv_video_title_5;
        TextView tv_video_length_5;
        View change;

        public VideoHolder(View itemView) {
            super(itemView);
            View video1 = itemView.findViewById(R.id.video1);
            iv1 = (ImageView) video1.findViewById(R.id.iv);
            iv_link_1 = (ImageView) video1.findViewById(R.id.iv_third_link);
            tv_video_title_1 = ((TextView) video1.findViewById(R.id.tv_video_title));
            tv_video_length_1 = ((TextView) video1.findViewById(R.id.tv_video_length));

            View video2 = itemView.findViewById(R.id.video2);
            iv2 = (ImageView) video2.findViewById(R.id.iv);
            iv_link_2 = (ImageView) video2.findViewById(R.id.iv_third_link);
            tv_video_title_2 = ((TextView) video2.findViewById(R.id.tv_video_title));
            tv_video_length_2 = ((TextView) video2.findViewById(R.id.tv_video_length));

            View video3 = itemView.findViewById(R.id.video3);
            iv3 = (ImageView) video3.findViewById(R.id.iv);
            iv_link_3 = (ImageView) video3.findViewById(R.id.iv_third_link);
            tv_video_title_3 = ((TextView) video3.findViewById(R.id.tv_video_title));
            tv_video_length_3 = ((TextView) video3.findViewById(R.id.tv_video_length));

            View video4 = itemView.findViewById(R.id.video4);
            iv4 = (ImageView) video4.findViewById(R.id.iv);
            iv_link_4 = (ImageView) video4.findViewById(R.id.iv_third_link);
            tv_video_title_4 = ((TextView) video4.findViewById(R.id.tv_video_title));
            tv_video_length_4 = ((TextView) video4.findViewById(R.id.tv_video_length));

            View video5 = itemView.findViewById(R.id.video5);
            iv5 = (ImageView) video5.findViewById(R.id.iv);
            iv_link_5 = (ImageView) video5.findViewById(R.id.iv_third_link);
            tv_video_title_5 = ((TextView) video5.findViewById(R.id.tv_video_title));
            tv_video_length_5 = ((TextView) video5.findViewById(R.id.tv_video_length));

            change = itemView.findViewById(R.id.view_change);
        }
    }

    /**
     * Row 3 views; the header text is set once, when the holder is created, and never rebound.
     */
    private static class ChoiceHolder extends RecyclerView.ViewHolder {

        ViewPager viewPager;
        ImageView iv_more;

        ChoiceHolder(View itemView) {
            super(itemView);
            viewPager = (ViewPager) itemView.findViewById(R.id.viewPager);
            iv_more = (ImageView) itemView.findViewById(R.id.iv_more);
            View header = itemView.findViewById(R.id.header);
            TextView tv_header = (TextView) header.findViewById(R.id.tv_header);
            tv_header.setText("发现更多");
        }
    }

    /**
     * Views of one subject row, used from position 4 onward.
     */
    private static class SubjectItemHolder extends RecyclerView.ViewHolder {

        ImageView iv;
        TextView subjectName;
        TextView materialNum;

        SubjectItemHolder(View itemView) {
            super(itemView);
            iv = (ImageView) itemView.findViewById(R.id.iv);
            subjectName = (TextView) itemView.findViewById(R.id.tv_subject_name);
            materialNum = (TextView) itemView.findViewById(R.id.tv_material_num);
        }
    }
}
