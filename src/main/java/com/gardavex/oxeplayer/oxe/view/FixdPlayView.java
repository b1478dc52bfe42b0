/*
 * Plays a list of videos described by a JSON configuration. It can add a pre-roll video ad, an
 * image ad, a title bar, a danmaku layer and playback controls, and it clips its drawing to
 * rounded corners. setData stores the configuration and calls fixPlay, which builds the list,
 * wires listeners to the control view and the player state, and passes the starting item to
 * playStart. playStart plays the "vad" video ad first when one is configured and then calls
 * start(bean), which assembles the components, sets the URL and may start playback. mCurPos is
 * kept one past the index of the item playing, and next, prev, playIndex and episode selection all
 * depend on that. User actions and some state changes are forwarded to listener as a JSONObject
 * carrying a numeric "code".
 */
package com.gardavex.oxeplayer.oxe.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gardavex.oxeplayer.oxe.bean.VideoInfoModel;
import com.gardavex.oxeplayer.oxe.exo.player.ExoVideoView;
import com.gardavex.oxeplayer.oxe.exo.player.VideoView;
import com.gardavex.oxeplayer.oxe.util.ModuleUtil;
import com.gardavex.oxeplayer.oxe.view.component.AdImageView;
import com.gardavex.oxeplayer.oxe.view.component.AdVideoView;
import com.gardavex.oxeplayer.oxe.view.component.MDanmakuView;
import com.gardavex.oxeplayer.oxe.view.component.MainView;
import com.gardavex.oxeplayer.oxe.view.component.TitleView;
import com.gardavex.oxeplayer.oxe.view.component.VodControlView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FixdPlayView extends ExoVideoView {
    /**
     * Pre-roll video ad component, built again each time playStart shows an ad. pause, start, skip
     * and clean forward to it whenever it is non-null.
     */
    private AdVideoView adControlView;
    /**
     * Playlist indexed through mCurPos. fixPlay builds it and updateAll replaces it as a whole.
     */
    private List<VideoInfoModel> mBeans;
    /**
     * The item start(bean) last played; the control and play-state events report its vid, uid and url.
     */
    private VideoInfoModel mCurBean;
    /**
     * "styles" array from the configuration, handed to the control view. It is null when the key
     * is absent.
     */
    private JSONArray mStyles;
    /**
     * One past the 0-based index of the item playing. After fixPlay starts index 2 it holds 3, so
     * next reads mBeans.get(3) and prev reads mCurPos - 2 = 1.
     */
    private int mCurPos;

    /**
     * One controller is reused for every item. Callers clear its components before each switch,
     * and start(bean) adds them again.
     */
    private StandardVideoController mController = new StandardVideoController(getContext());
    /**
     * Configuration from setData. fixPlay, playStart and start(bean) read their options from it on
     * every call.
     */
    private JSONObject uzContext;
    /**
     * Control view kept for the whole playlist. Its listeners are set once in fixPlay, and its
     * selected index is updated on each switch.
     */
    private MainView mControlView = new MainView(getContext());
    /**
     * Rebuilt in every start(bean), so it stays null until the first item, not its ad, starts.
     */
    private TitleView titleView;
    /**
     * Danmaku layer shared by all items. It is added to the controller again in every start(bean).
     */
    private MDanmakuView danmakuView = new MDanmakuView(getContext());
    /**
     * player窗口圆角
     */
    private int radius = 0;

    public FixdPlayView(@NonNull Context context) {
        super(context);
    }


    public FixdPlayView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FixdPlayView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Set in setData and used to build the ad views. It is null until setData runs.
     */
    private Context mContext;
    /**
     * forceDeviceOrientation defaults to true in fixPlay. Its negation is what reaches the control
     * view and toggleFullScreen.
     */
    private boolean openCache, forceDeviceOrientation;
    private boolean selectAutoPlay;//仅选集播放是否自动播放

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Builds the rounded-rect path from the measured size on each draw, so the clip follows
        // size changes.
        Path path = new Path();
        // 添加一个圆角矩形到path中
        path.addRoundRect(new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight()), radius, radius, Path.Direction.CW);
        // From API 28, clipPath with a Region.Op other than INTERSECT or DIFFERENCE throws
        // IllegalArgumentException for apps targeting 28 or later. Newer versions therefore use
        // the overload that intersects, while older ones replace the clip.
        if (Build.VERSION.SDK_INT >= 28) {
            canvas.clipPath(path);
        } else {
            canvas.clipPath(path, Region.Op.REPLACE);
        }
        // The clip has to be set before the children are drawn, or they would paint outside the
        // corners.
        super.dispatchDraw(canvas);

    }

    /**
     * 创建播放窗口
     *
     * @param context   播放配置
     * @param isLive    是否级别播放
     * @param openCache 是否开启视频缓存
     * @param radius    视频窗口圆角
     */
    @Override
    public void setData(JSONObject context, boolean isLive, boolean openCache, int radius) {
        // All of these must be stored before fixPlay, because fixPlay, playStart and start(bean)
        // read openCache, uzContext and mContext.
        this.radius = radius;
        this.openCache = openCache;
        this.uzContext = context;
        mContext = getContext();
        mStyles = context.optJSONArray("styles");
        fixPlay(isLive);
    }

    public void fixPlay(boolean isLive) {
        // The player cache flag simply mirrors openCache.
        if (openCache) {
            this.setCacheEnabled(true);
        } else {
            this.setCacheEnabled(false);
        }
        forceDeviceOrientation = uzContext.optBoolean("forceDeviceOrientation", true);
        final boolean showBottomProcess = uzContext.optBoolean("showBottomProcess", true);//显示底部进度条，默认true
        final boolean showSelect = uzContext.optBoolean("showSelect", true);//显示选集，默认true
        final boolean showSpeed = uzContext.optBoolean("showSpeed", true);//显示倍速，默认true
        final boolean showBack = uzContext.optBoolean("showBack", true);//显示back按钮，默认显示
        final boolean loop = uzContext.optBoolean("loop", false);//true：循环播放，false：不循环
        selectAutoPlay = uzContext.optBoolean("selectAutoPlay", true);//仅选集播放是否自动播放（选集）
        // loop is also captured by the completion listener below. Turning looping on or off later
        // from the title bar calls setLooping but does not change whether completion advances.
        setLooping(loop);
        // ModuleUtil builds the playlist from the "data" array, with isLive passed through.
        mBeans = ModuleUtil.getfixdList(uzContext.optJSONArray("data"), isLive);
        // The controller is attached before any component is added to it in start(bean) or
        // playStart.
        setVideoController(mController);
        mCurPos = uzContext.optInt("index", 0);
        // "index" must lie inside the list built above. An empty list or an index outside it
        // throws here. The listeners below report the vid and uid of mCurBean, the item playing.
        final VideoInfoModel bean = mBeans.get(mCurPos);
        mControlView.mIsShowBottomProgress = showBottomProcess;
        // The control view gets the 0-based starting index here, before mCurPos is moved one past
        // it further down.
        mControlView.setData(mBeans, mCurPos);
        mControlView.setStyles(mStyles);
        mControlView.showSelect(showSelect);
        mControlView.showSpeed(showSpeed);
        mControlView.showBack(showBack);
        // The negated flag is passed on, matching what enterFullScreen and exitFullScreen pass to
        // toggleFullScreen.
        mControlView.setForceDeviceOrientation(!forceDeviceOrientation);

        // Progress changes are reported as code 1 with the playing item's vid, uid and url plus
        // the new position.
        mControlView.setOnProcessListener(new VodControlView.OnProcessListener() {
            @Override
            public void onProcessChanged(int position) {
                try {
                    JSONObject object = new JSONObject();
                    object.put("vid", mCurBean.getVid());
                    object.put("uid", mCurBean.getUid());
                    object.put("url", mCurBean.getUrl());
                    object.put("position", position);
                    object.put("code", 1);
                    if (listener != null) {
                        listener.onClick(object);
                    }
                } catch (JSONException ignored) {
                }
            }
        });

        mControlView.setOnRateSwitchListener(new MainView.OnRateSwitchListener() {
            @Override
            public void onRateChange(VideoInfoModel model, int index) {
                // Keeps the next-episode convention: choosing item 4 leaves mCurPos at 5. When
                // selectAutoPlay is false only the event is sent; the position and playback stay.
                JSONObject object = new JSONObject();
                try {
                    object.put("vid", model.getVid());
                    object.put("uid", model.getUid());
                    object.put("url", model.getUrl());
                    object.put("index", index);
                    object.put("code", 11);
                    if (listener != null) {
                        listener.onClick(object);
                    }
                } catch (JSONException ignored) {

                }
                if (selectAutoPlay) {
                    mCurPos = index + 1;
                    release();
                    mController.removeAllControlComponent();
                    // This calls start(model) directly rather than playStart, so a chosen episode
                    // plays without the video ad.
                    start(model);
                }
            }
        });
        this.addOnStateChangeListener(new VideoView.SimpleOnStateChangeListener() {
            @Override
            public void onPlayStateChanged(int playState) {
                // When looping is off and there is more than one item, completion moves on to the
                // next item. Prepared reports code 20 with the item playing.
                if (playState == STATE_PLAYBACK_COMPLETED) {
                    if (!loop) {
                        if (mBeans.size() > 1) {
                            // When the last item finishes, next() only shows a "no next episode"
                            // toast and playback stays stopped.
                            next();
                        }
                    }
                } else if (playState == STATE_PREPARED) {
                    try {
                        JSONObject object = new JSONObject();
                        object.put("text", "开始播放");
                        object.put("vid", mCurBean.getVid());
                        object.put("uid", mCurBean.getUid());
                        object.put("code", 20);
                        if (listener != null) {
                            listener.onClick(object);
                        }
                    } catch (JSONException ignored) {
                    }
                }
            }
        });
        // The control view's own event object is extended in place with the playing item's vid and
        // uid before it is forwarded.
        mControlView.setOnActionListener(new MainView.OnActionListener() {
            @Override
            public void onClick(JSONObject object) {
                try {
                    object.put("vid", mCurBean.getVid());
                    object.put("uid", mCurBean.getUid());
                    if (listener != null) {
                        listener.onClick(object);
                    }
                } catch (JSONException ignored) {
                }
            }
        });
        // Moves mCurPos one past the starting item before playback. For example, "index" 0 becomes
        // 1, so the first next() plays item 1.
        mCurPos = mCurPos + 1;
        playStart(bean);
    }

    /**
     * The "vad" video ad is played before bean only when vad is non-empty, isShow is true and url
     * is non-empty; every other case goes straight to start(bean). The defaults are a visible skip
     * button, type "video" and a duration of 10.
     */
    private void playStart(final VideoInfoModel bean) {
        final JSONObject adVideo = uzContext.optJSONObject("vad");

        if (adVideo != null && adVideo.length() > 0) {
            final boolean isShow = adVideo.optBoolean("isShow", false);
            final boolean isShowSkip = adVideo.optBoolean("isShowSkip", true);
            final String type = adVideo.optString("type", "video");
            final int duration = adVideo.optInt("duration", 10);
            if (isShow) {
                // The previous ad view is released before a new one is built.
                if (adControlView != null) {
                    adControlView.release();
                    adControlView = null;
                }
                String url = adVideo.optString("url", "");
                if (url != null && url.length() > 0) {
                    adControlView = new AdVideoView(mContext);
                    final boolean showBack = uzContext.optBoolean("showBack", true);
                    if (showBack) {
                        adControlView.showBack();
                    }
                    // onSkipAd, onComplete and onSkip release the player, clear the controller and
                    // start bean. Click, back, detail and time events only report (codes 2, 0, 12
                    // and 15).
                    adControlView.setListener(new AdVideoView.AdVideoListener() {
                        @Override
                        public void onAdClick() {
                            try {
                                JSONObject object = new JSONObject();
                                object.put("ad1", adVideo);
                                object.put("vid", bean.getVid());
                                object.put("uid", bean.getUid());
                                object.put("text", "vad点击返回");
                                object.put("code", 2);
                                if (listener != null) {
                                    listener.onClick(object);
                                }
                            } catch (JSONException ignored) {
                            }
                        }

                        @Override
                        public void onSkipAd() {
                            try {
                                JSONObject object = new JSONObject();
                                object.put("ad1", adVideo);
                                object.put("vid", bean.getVid());
                                object.put("uid", bean.getUid());
                                object.put("text", "Skip点击返回");
                                object.put("code", 14);
                                if (listener != null) {
                                    listener.onClick(object);
                                }
                            } catch (JSONException ignored) {
                            }
                            // The event is reported before the switch, so the listener still sees
                            // this ad's data.
                            release();
                            mController.removeAllControlComponent();
                            start(bean);
                        }

                        @Override
                        public void onComplete() {
                            release();
                            mController.removeAllControlComponent();
                            start(bean);
                        }

                        @Override
                        public void onBack() {
                            try {
                                JSONObject object = new JSONObject();
                                object.put("text", "返回按钮点击");
                                object.put("code", 0);
                                if (listener != null) {
                                    listener.onClick(object);
                                }
                            } catch (JSONException ignored) {
                            }
                        }

                        @Override
                        public void detail() {
                            try {
                                JSONObject object = new JSONObject();
                                object.put("text", "广告详情按钮点击");
                                object.put("code", 12);
                                if (listener != null) {
                                    listener.onClick(object);
                                }
                            } catch (JSONException ignored) {
                            }
                        }

                        @Override
                        public void onSkip() {
                            release();
                            mController.removeAllControlComponent();
                            start(bean);
                        }

                        @Override
                        public void onTimeClick() {
                            try {
                                JSONObject object = new JSONObject();
                                object.put("ad1", adVideo);
                                object.put("vid", bean.getVid());
                                object.put("uid", bean.getUid());
                                object.put("text", "Skip点击返回");
                                object.put("code", 15);
                                if (listener != null) {
                                    listener.onClick(object);
                                }
                            } catch (JSONException ignored) {
                            }
                        }
                    });
                    // The ad is the only component added at this point. The episode's controls are
                    // added later by start(bean), after the ad is cleared.
                    mController.addControlComponent(adControlView);
                    adControlView.play(url, isShowSkip, type, duration);
                } else {
                    start(bean);
                }
            } else {
                start(bean);
            }
        } else {
            start(bean);
        }
    }

    @Override
    public void next() {
        // With several items, plays mBeans.get(mCurPos) and advances. For example, with 3 items
        // and mCurPos 2 it plays item 2 and sets 3; the next call sees 3 > 2 and shows a toast.
        if (mBeans.size() > 1) {
            if (mCurPos <= mBeans.size() - 1) {
                VideoInfoModel bean = mBeans.get(mCurPos);
                mControlView.setData(mBeans, mCurPos);
                mCurPos = mCurPos + 1;
                release();
                mController.removeAllControlComponent();
                // This uses playStart, so the configured video ad plays again before each
                // following item.
                playStart(bean);
            } else {
                Toast.makeText(getContext(), "没有下一集了!", Toast.LENGTH_LONG).show();
            }
        } else {
            // With a single item, that item is replayed and mCurPos is left unchanged.
            VideoInfoModel bean = mBeans.get(0);
            mControlView.setData(mBeans, 0);
            release();
            mController.removeAllControlComponent();
            playStart(bean);
        }
    }

    @Override
    public void prev() {
        // With mCurPos 3 (item 2 playing) this plays item 1 and leaves mCurPos at 2. When the
        // first item is playing, mCurPos is 1 and a toast is shown instead.
        if (mBeans.size() > 1) {
            // mCurPos 指向下一集，上一集的下标为 mCurPos - 2
            if (mCurPos <= mBeans.size() && mCurPos >= 2) {
                VideoInfoModel bean = mBeans.get(mCurPos - 2);
                mControlView.setData(mBeans, mCurPos - 2);
                mCurPos = mCurPos - 1;
                release();
                mController.removeAllControlComponent();
                // This uses start(bean) directly, so going back skips the video ad.
                start(bean);
            } else {
                Toast.makeText(getContext(), "没有上一集了!", Toast.LENGTH_LONG).show();
            }
        } else {
            VideoInfoModel bean = mBeans.get(0);
            mControlView.setData(mBeans, 0);
            release();
            mController.removeAllControlComponent();
            start(bean);
        }
    }

    @Override
    public void playIndex(int index) {
        if (mBeans.size() > 1) {
            // An out-of-range index is ignored without feedback. A valid index sets mCurPos to
            // index + 1 and plays through playStart, ad included.
            if (mCurPos <= mBeans.size() && index >= 0 && index < mBeans.size()) {
                VideoInfoModel bean = mBeans.get(index);
                mControlView.setData(mBeans, index);
                mCurPos = index + 1;
                release();
                mController.removeAllControlComponent();
                playStart(bean);
            }
        } else {
            // With a single item the requested index is ignored and item 0 is replayed.
            VideoInfoModel bean = mBeans.get(0);
            mControlView.setData(mBeans, 0);
            release();
            mController.removeAllControlComponent();
            playStart(bean);
        }
    }

    /**
     * 开始播放
     *
     * @param bean 要播放的视频
     */
    private void start(final VideoInfoModel bean) {
        mCurBean = bean;
        // autoPlay defaults to true. When it is false the URL is only set, and playback waits for
        // a later start().
        boolean autoPlay = uzContext.optBoolean("autoPlay", true);
        boolean showShot = uzContext.optBoolean("showShot", true);//显示截屏按钮，默认显示
        final JSONObject adImage = uzContext.optJSONObject("ad");//广告图
        // An image ad is added only when "ad" is non-empty and its isShow is true. A click on it
        // is reported as code 3 together with the ad object.
        if (adImage != null && adImage.length() > 0) {
            boolean isShow = adImage.optBoolean("isShow", false);
            if (isShow) {
                AdImageView adView = new AdImageView(mContext);
                adView.setAdImage(adImage);
                adView.setListener(new AdImageView.AdImageListener() {
                    @Override
                    public void onAdClick() {
                        try {
                            JSONObject object = new JSONObject();
                            object.put("text", " 点击返回");
                            object.put("vid", bean.getVid());
                            object.put("uid", bean.getUid());
                            object.put("ad", adImage);
                            object.put("code", 3);
                            if (listener != null) {
                                listener.onClick(object);
                            }
                        } catch (JSONException ignored) {
                        }
                    }
                });
                mController.addControlComponent(adView);
            }
        }
        String title = bean.getTitle();
        boolean isLive = bean.isLive();
        String url = bean.getUrl();
        //todo 初始化组件
        titleView = new TitleView(getContext());
        // The new title bar is seeded with the current looping state and screen scale type, and
        // its loop toggle calls setLooping directly.
        titleView.setTitle(title);
        titleView.setLoopState(mIsLooping);
        titleView.setScreenType(mCurrentScreenScaleType);
        titleView.setLoopListener(new TitleView.LoopListener() {
            @Override
            public void onClick(boolean isLoop) {
                setLooping(isLoop);
            }
        });
        titleView.setDunListener(new TitleView.DanmakuListener() {
            @Override
            public void onClick(boolean isOpen) {
                // The danmaku layer and the control view's panel are shown or hidden together, and
                // the new state is reported as code 5.
                if (isOpen) {
                    danmakuView.show();
                    mControlView.showPan();
                } else {
                    danmakuView.hide();
                    mControlView.hidePan();
                }
                try {
                    JSONObject object = new JSONObject();
                    object.put("text", "弹幕开启状态");
                    object.put("vid", bean.getVid());
                    object.put("uid", bean.getUid());
                    object.put("isOpen", isOpen);
                    object.put("code", 5);
                    if (listener != null) {
                        listener.onClick(object);
                    }
                } catch (JSONException ignored) {
                }
            }
        });

        //todo 将组件添加到控制器中
        mController.showShot(showShot);
        // The danmaku layer and the default components are added again because every caller clears
        // the controller before start(bean).
        mController.addControlComponent(danmakuView);
        mController.addDefaultControlComponent(titleView, isLive, mControlView, uzContext, bean, listener);
        final boolean hideControl = uzContext.optBoolean("hideControl", false);
        // hideControl removes every component just added, including the image ad and the danmaku
        // layer.
        if (hideControl) {
            mController.removeAllControlComponent();
        }
        //todo 开始播放
        setUrl(url);
        // The override of start() below also starts the ad view whenever one has been created.
        if (autoPlay) {
            start();
        }
    }


    @Override
    public void openDanmaku() {
        // titleView is assigned only in start(bean), so before the first episode has started
        // (during its video ad) this does nothing.
        if (titleView != null) {
            titleView.dunmakuClick(true);
        }
    }

    @Override
    public void closeDanmaku() {
        // Like openDanmaku, this does nothing until a title bar exists.
        if (titleView != null) {
            titleView.dunmakuClick(false);
        }
    }

    @Override
    public void addDanmaku(String content, boolean isSelf) {
        if (danmakuView != null) {
            danmakuView.addDanmaku(content, isSelf);
        }
    }

    @Override
    public void addDanmakus(JSONArray list) {
        if (danmakuView != null) {
            danmakuView.addDanmakus(list);
        }
    }

    @Override
    public void addVipView() {
        mControlView.showVipView();
    }

    @Override
    public void removeVipView() {
        mControlView.hideVipView();
    }

    @Override
    public void enterFullScreen() {
        // Toggles only when the view is not already full screen, so repeated calls do nothing.
        // exitFullScreen below uses the opposite check.
        if (mControlView != null && !isFullScreen()) {
            mControlView.toggleFullScreen(!forceDeviceOrientation);
        }
    }

    @Override
    public void exitFullScreen() {
        if (mControlView != null && isFullScreen()) {
            mControlView.toggleFullScreen(!forceDeviceOrientation);
        }
    }

    @Override
    public void pause() {
        // Pauses the player and then, if one has been created, the ad view as well.
        super.pause();
        if (adControlView != null) {
            adControlView.pause();
        }
    }

    @Override
    public void start() {
        // Besides external callers, start(bean) reaches this on autoPlay, so the ad view is
        // started too whenever it is non-null.
        super.start();
        if (adControlView != null) {
            adControlView.start();
        }
    }

    @Override
    public void skip() {
        // Does nothing before any video ad has been created.
        if (adControlView != null) {
            adControlView.skip();
        }
    }

    @Override
    public void clean() {
        // The ad view is released first, then the player is paused and released.
        if (adControlView != null) {
            adControlView.release();
        }
        pause();
        release();
    }

    @Override
    public void updateData(int index, VideoInfoModel model) {
        // An out-of-range index is ignored. mCurPos and the control view's list are not touched.
        if (index >= 0 && index < mBeans.size()) {
            mBeans.set(index, model);
        }
    }

    @Override
    public void updateAll(List<VideoInfoModel> list) {
        // Only the reference is swapped. mCurPos and the control view keep their values, so the
        // next next(), prev() or playIndex() indexes into the new list.
        mBeans = list;
    }

    @Override
    public void addComponent(JSONObject object) {
        if (mControlView != null) {
            try {
                // JSON errors raised while the control view adds the component are dropped.
                mControlView.addComponent(object);
            } catch (JSONException ignored) {
            }
        }
    }

    @Override
    public boolean isLock() {
        // Returns the controller's lock state, or false when there is no controller.
        if (mController != null) {
            return mController.isLocked();
        } else {
            return false;
        }
    }
}
