/*
 * Plays a list of videos described by a JSON config inside a view whose drawing is clipped to a
 * rounded rectangle, and reports user and playback events to listener as JSON objects carrying a
 * numeric "code". setData stores the config and calls fixPlay, which reads the flags, builds the
 * item list, wires the MainView and play-state callbacks, then plays the item at "index". Each
 * item goes through playStart, which may first play a video ad and start the item when the ad
 * ends, and then start(bean), which records mCurBean, adds the controller components and sets the
 * URL. mCurPos holds one past the playing index and is shared by next, prev, playIndex and the
 * select handler. next, prev, playIndex and the select handler release the player and clear the
 * controller components before building again.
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
import com.gardavex.oxeplayer.oxe.exo.player.VideoView;
import com.gardavex.oxeplayer.oxe.ijk.IjkVideoView;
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

public class FixzPlayView extends IjkVideoView {
    // 当前集数
    private int mCurPos;
    /**
     * Created once with the view and reused for every item; each switch empties its components
     * with removeAllControlComponent and start(bean) fills them again.
     */
    private StandardVideoController mController = new StandardVideoController(getContext());

    private TitleView titleView;
    /**
     * Kept across items: fixPlay configures it once, and next, prev and playIndex only call its
     * setData to move the shown position.
     */
    private MainView mControlView = new MainView(getContext());
    private Context mContext;
    private JSONArray mStyles;
    /**
     * One danmaku view serves all items; start(bean) adds it back after each clear, so addDanmaku
     * and addDanmakus always reach the same view whatever item plays.
     */
    private MDanmakuView danmakuView = new MDanmakuView(getContext());
    /**
     * Video ad view of the latest playStart that showed an ad; pause, start, skip and clean
     * forward to it while it is set.
     */
    private AdVideoView adControlView;
    private List<VideoInfoModel> mBeans;
    /**
     * The item start(bean) last played; the control and play-state events report its vid, uid and url.
     */
    private VideoInfoModel mCurBean;
    private boolean selectAutoPlay;
    /**
     * Config object stored by setData; fixPlay, playStart and start read it without a null check,
     * so setData must run before any of them.
     */
    private JSONObject uzContext;
    /**
     * Defaults to true and is always handed to MainView inverted, both in fixPlay and in
     * enterFullScreen and exitFullScreen.
     */
    private boolean forceDeviceOrientation;
    /**
     * Corner radius used by dispatchDraw; with 0 the clip is a plain rectangle of the measured
     * size.
     */
    private int radius = 0;

    public FixzPlayView(@NonNull Context context) {
        super(context);
    }

    public FixzPlayView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FixzPlayView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The rounded path is rebuilt on every draw from the measured size, so the clip follows
        // size changes; everything super.dispatchDraw draws is cut to it.
        Path path = new Path();
        RectF rectF = new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight());
        path.addRoundRect(rectF, radius, radius, Path.Direction.CW);
        // From API 28, clipPath ops other than intersect and difference throw for apps targeting
        // that level, so the plain intersecting clipPath is used there and older versions keep
        // REPLACE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            canvas.clipPath(path);
        } else {
            canvas.clipPath(path, Region.Op.REPLACE);
        }
        super.dispatchDraw(canvas);
    }
    @Override
    public void setData(JSONObject uzContext, boolean isLive ,boolean openCache, int radius) {
        setEnableAccurateSeek(true);
        // The new radius takes effect on the next draw; the config stored here is what fixPlay and
        // every later start read.
        this.radius = radius;
        this.uzContext = uzContext;
        mContext = getContext();
        mStyles = uzContext.optJSONArray("styles");
        fixPlay(isLive);
    }
    public void fixPlay(boolean isLive) {
        // Each flag falls back to the default shown when the key is missing;
        // forceDeviceOrientation defaulting to true means MainView receives false.
        forceDeviceOrientation = uzContext.optBoolean("forceDeviceOrientation", true);
        boolean showBottomProcess = uzContext.optBoolean("showBottomProcess", true);
        boolean showSelect = uzContext.optBoolean("showSelect", true);
        boolean showSpeed = uzContext.optBoolean("showSpeed", true);
        boolean showBack = uzContext.optBoolean("showBack", true);
        boolean loop = uzContext.optBoolean("loop", false);
        selectAutoPlay = uzContext.optBoolean("selectAutoPlay", true);
        setLooping(loop);
        // mBeans.get(mCurPos) below throws IndexOutOfBoundsException when the list is empty or
        // "index" lies outside it.
        mBeans = ModuleUtil.getfixdList(uzContext.optJSONArray("data"), isLive);
        setVideoController(mController);
        // mCurPos holds the starting index only until the end of this method, where it is moved
        // one past it.
        mCurPos = uzContext.optInt("index", 0);
        VideoInfoModel bean = mBeans.get(mCurPos);
        mControlView.mIsShowBottomProgress = showBottomProcess;
        mControlView.setData(mBeans, mCurPos);
        mControlView.setStyles(mStyles);
        mControlView.showSelect(showSelect);
        mControlView.showSpeed(showSpeed);
        mControlView.showBack(showBack);
        mControlView.setForceDeviceOrientation(!forceDeviceOrientation);
        // Progress events are sent as code 1 with the item recorded in mCurBean and the position
        // passed in.
        mControlView.setOnProcessListener(new VodControlView.OnProcessListener() {
            @Override
            public void onProcessChanged(int position) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("vid", mCurBean.getVid());
                    json.put("uid", mCurBean.getUid());
                    json.put("url", mCurBean.getUrl());
                    json.put("position", position);
                    json.put("code", 1);

                    if (listener != null) {
                        listener.onClick(json);
                    }
                } catch (JSONException ignored) {
                }
            }
        });
        mControlView.setOnRateSwitchListener(new MainView.OnRateSwitchListener() {
            @Override
            public void onRateChange(VideoInfoModel info, int position) {
                // Selection events are sent as code 11 with the chosen item and its list index.
                try {
                    JSONObject json = new JSONObject();
                    json.put("vid", info.getVid());
                    json.put("uid", info.getUid());
                    json.put("url", info.getUrl());
                    json.put("index", position);
                    json.put("code", 11);

                    if (listener != null) {
                        listener.onClick(json);
                    }
                } catch (JSONException ignored) {
                }

                // The code 11 event is always reported. The switch to the chosen item happens only
                // when selectAutoPlay is on; otherwise the current video and mCurPos stay.
                if (selectAutoPlay) {
                    // position + 1 keeps mCurPos one past the playing index: choosing index 2 sets
                    // 3, so next() then plays index 3. start(info) is called directly, so no video
                    // ad plays before a selected item.
                    mCurPos = position + 1;
                    release();
                    mController.removeAllControlComponent();
                    start(info);
                }
            }

        });
        // Each call to fixPlay adds one more listener of this kind.
        addOnStateChangeListener(new VideoView.SimpleOnStateChangeListener() {
            @Override
            public void onPlayStateChanged(int playState) {
                if (playState == STATE_PLAYBACK_COMPLETED) {
                    // loop is the config value captured when fixPlay ran; the TitleView loop
                    // toggle calls setLooping but does not change it. With one item nothing
                    // follows completion, and on the last of several next() shows the no-next
                    // toast.
                    if (!loop && mBeans.size() > 1) {
                        next();
                    }
                } else if (playState == STATE_PREPARED){
                    // The same code 20 event is also sent by start(bean) right after start() when
                    // autoPlay is on.
                    try {
                        JSONObject json = new JSONObject();
                        json.put("text", "开始播放");
                        json.put("vid", mCurBean.getVid());
                        json.put("uid", mCurBean.getUid());
                        json.put("code", 20);
                        if (listener != null) {
                            listener.onClick(json);
                        }
                    } catch (JSONException ignored) {
                    }
                }
            }
        });
        // MainView builds these JSON objects itself, code included; only vid and uid of mCurBean
        // are added before forwarding.
        mControlView.setOnActionListener(new MainView.OnActionListener() {
            @Override
            public void onClick(JSONObject json) {
                try {
                    json.put("vid", mCurBean.getVid());
                    json.put("uid", mCurBean.getUid());

                    if (listener != null) {
                        listener.onClick(json);
                    }
                } catch (JSONException ignored) {
                }
            }
        });
        // Example: with "index" 0, mCurPos becomes 1 before item 0 plays, so the first next()
        // plays item 1.
        mCurPos++;
        playStart(bean);
    }

    private void playStart(final VideoInfoModel bean) {
        // The video ad runs only for a non-empty "vad" object with isShow true and a non-empty
        // url; every other case goes straight to start(bean).
        JSONObject adVideo = uzContext.optJSONObject("vad");
        if (adVideo != null && adVideo.length() > 0) {
            boolean isShow = adVideo.optBoolean("isShow", false);
            boolean isShowSkip = adVideo.optBoolean("isShowSkip", true);
            String adType = adVideo.optString("type", "video");
            int duration = adVideo.optInt("duration", 10);
            if (isShow) {
                // The previous ad view is released and dropped before a new one is made, so at
                // most one video ad view is held.
                if (adControlView != null) {
                    adControlView.release();
                    adControlView = null;
                }
                String adUrl = adVideo.optString("url", "");
                if (adUrl != null && adUrl.length() > 0) {
                    adControlView = new AdVideoView(mContext);
                    if (uzContext.optBoolean("showBack", true)) {
                        adControlView.showBack();
                    }
                    // onSkipAd, onComplete and onSkip end the ad by starting the item; onAdClick,
                    // onBack, detail and onTimeClick only report an event.
                    adControlView.setListener(new AdVideoView.AdVideoListener() {
                        @Override
                        public void onAdClick() {
                            try {
                                JSONObject json = new JSONObject();
                                // "ad1" carries the whole vad config next to the item it precedes.
                                json.put("ad1", adVideo);
                                json.put("vid", bean.getVid());
                                json.put("uid", bean.getUid());
                                json.put("text", "vad点击返回");
                                json.put("code", 2);
                                if (listener != null) {
                                    listener.onClick(json);
                                }
                            } catch (JSONException ignored) {
                            }
                        }

                        @Override
                        public void onSkipAd() {
                            try {
                                JSONObject json = new JSONObject();
                                json.put("ad1", adVideo);
                                json.put("vid", bean.getVid());
                                json.put("uid", bean.getUid());
                                json.put("text", "Skip点击返回");
                                json.put("code", 14);
                                if (listener != null) {
                                    listener.onClick(json);
                                }
                            } catch (JSONException ignored) {
                            }


                            // Releasing the player and clearing the components first removes the
                            // ad view, so start(bean) builds the item's components on an empty
                            // controller.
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
                                JSONObject json = new JSONObject();
                                json.put("text", "返回按钮点击");
                                json.put("code", 0);
                                if (listener != null) {
                                    listener.onClick(json);
                                }
                            } catch (JSONException ignored) {
                            }
                        }

                        @Override
                        public void detail() {
                            try {
                                JSONObject json = new JSONObject();
                                json.put("text", "广告详情按钮点击");
                                json.put("code", 12);
                                if (listener != null) {
                                    listener.onClick(json);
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
                                JSONObject json = new JSONObject();
                                json.put("ad1", adVideo);
                                json.put("vid", bean.getVid());
                                json.put("uid", bean.getUid());
                                json.put("text", "Skip点击返回");
                                json.put("code", 15);
                                if (listener != null) {
                                    listener.onClick(json);
                                }
                            } catch (JSONException ignored) {
                            }
                        }
                    });
                    // The item itself is not set on the player here; it only starts when one of
                    // the three ending callbacks calls start(bean).
                    mController.addControlComponent(adControlView);
                    adControlView.play(adUrl, isShowSkip, adType, duration);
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
        // Example with three items: while index 1 plays mCurPos is 2, so next plays index 2 and
        // sets 3; a further next fails 3 <= 2 and shows the toast.
        if (mBeans.size() > 1) {
            if (mCurPos <= mBeans.size() - 1) {
                VideoInfoModel bean = mBeans.get(mCurPos);
                mControlView.setData(mBeans, mCurPos);
                mCurPos++;

                release();
                mController.removeAllControlComponent();
                playStart(bean);
            } else {
                Toast.makeText(getContext(), "没有下一集了!", Toast.LENGTH_LONG).show();
            }
        } else {
            // With a single item next replays item 0, video ad included, and leaves mCurPos as it
            // is; an empty list makes get(0) throw.
            VideoInfoModel bean = mBeans.get(0);
            mControlView.setData(mBeans, 0);

            release();
            mController.removeAllControlComponent();
            playStart(bean);
        }
    }

    @Override
    public void prev() {
        if (mBeans.size() > 1) {
            // mCurPos is one past the current index, so the previous item is mCurPos - 2
            if (mCurPos <= mBeans.size() && mCurPos >= 2) {
                VideoInfoModel bean = mBeans.get(mCurPos - 2);
                mControlView.setData(mBeans, mCurPos - 2);
                mCurPos--;

                release();
                mController.removeAllControlComponent();
                // prev uses start rather than playStart, so no video ad plays before the previous
                // item.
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
            // An index outside the list is ignored without any message: with three items,
            // playIndex(3) does nothing.
            if (mCurPos <= mBeans.size() && index >= 0 && index < mBeans.size()) {
                VideoInfoModel bean = mBeans.get(index);
                mControlView.setData(mBeans, index);
                mCurPos = index + 1;

                release();
                mController.removeAllControlComponent();
                playStart(bean);
            }
        } else {
            // With a single item the requested index is ignored and item 0 is replayed through
            // playStart.
            VideoInfoModel bean = mBeans.get(0);
            mControlView.setData(mBeans, 0);

            release();
            mController.removeAllControlComponent();
            playStart(bean);
        }
    }

    private void start(final VideoInfoModel bean) {
        // Set before anything else so the progress, prepared and action callbacks report this
        // item.
        mCurBean = bean;
        // With autoPlay off the URL is still set but playback is not started and no code 20 event
        // is sent here.
        boolean autoPlay = uzContext.optBoolean("autoPlay", true);
        boolean isShowShot = uzContext.optBoolean("showShot", true);
        JSONObject adImage = uzContext.optJSONObject("ad");
        // The image ad comes from the "ad" config and is added only when that object is non-empty
        // and isShow is true.
        if (adImage != null && adImage.length() > 0) {
            boolean isShow = adImage.optBoolean("isShow", false);
            if (isShow) {
                // The image ad is kept in no field, so pause, start, skip and clean, which act on
                // the video ad, do not reach it.
                final AdImageView adImageView = new AdImageView(mContext);
                adImageView.setAdImage(adImage);
                adImageView.setListener(new AdImageView.AdImageListener() {
                    @Override
                    public void onAdClick() {
                        try {
                            JSONObject json = new JSONObject();
                            json.put("text", " 点击返回");
                            json.put("vid", bean.getVid());
                            json.put("uid", bean.getUid());
                            json.put("ad", adImage);
                            // Image ad clicks are reported as code 3 with the whole "ad" config.
                            json.put("code", 3);
                            if (listener != null) {
                                listener.onClick(json);
                            }
                        } catch (JSONException ignored) {
                        }
                    }
                });
                mController.addControlComponent(adImageView);

            }
        }

        String title = bean.getTitle();
        boolean isLive = bean.isLive();
        String url = bean.getUrl();
        /*titleView*/
        titleView = new TitleView(getContext());
        titleView.setTitle(title);
        // The title shows the view's current looping state and screen scale type, so a loop change
        // made through it carries over to later items.
        titleView.setLoopState(mIsLooping);
        titleView.setScreenType(mCurrentScreenScaleType);
        titleView.setLoopListener(new TitleView.LoopListener() {
            @Override
            public void onClick(boolean isLooping) {
               setLooping(isLooping);
            }
        });
        titleView.setDunListener(new TitleView.DanmakuListener() {
            @Override
            public void onClick(boolean isCheck) {
                // The switch shows or hides both the danmaku view and MainView's pan together,
                // then reports code 5 with the new state in isOpen.
                if (isCheck) {
                    danmakuView.show();
                    mControlView.showPan();
                } else {
                    danmakuView.hide();
                    mControlView.hidePan();
                }

                try {
                    JSONObject json = new JSONObject();
                    json.put("text", "弹幕开启状态");
                    json.put("vid", bean.getVid());
                    json.put("uid", bean.getUid());
                    json.put("isOpen", isCheck);
                    json.put("code", 5);

                    if (listener != null) {
                        listener.onClick(json);
                    }
                } catch (JSONException ignored) {
                }
            }

        });

        /*controlView*/
        mController.showShot(isShowShot);
        // The danmaku view is added back here because every switch removed it together with the
        // other components.
        mController.addControlComponent(danmakuView);

        // The default components receive the config, the item and listener, so they can report
        // events of their own.
        mController.addDefaultControlComponent(titleView, isLive, mControlView, uzContext, bean, listener);
        boolean hideControl = uzContext.optBoolean("hideControl", false);
        // hideControl removes every component added above, image ad and danmaku included, while
        // the video is still set and played below.
        if (hideControl) {
            mController.removeAllControlComponent();
        }
        setUrl(url);
        if (autoPlay) {
            start();
            try {
                JSONObject json = new JSONObject();
                json.put("text", "开始播放");
                json.put("vid", bean.getVid());
                json.put("uid", bean.getUid());
                json.put("code", 20);
                if (listener != null) {
                    listener.onClick(json);
                }
            } catch (JSONException ignored) {
            }
        }
    }

    @Override
    public void openDanmaku() {
        // titleView is assigned only in start(bean): before an item has started this does nothing.
        if (titleView != null) {
            // titleView is assigned only in start(bean): before an item has started this does
            // nothing.
            titleView.dunmakuClick(true);
        }
    }

    @Override
    public void closeDanmaku() {
        if (titleView != null) {
            titleView.dunmakuClick(false);
        }
    }

    @Override
    public void addDanmaku(String danmaKuText, boolean isSelf) {
        if (danmakuView != null) {
            danmakuView.addDanmaku(danmaKuText, isSelf);
        }
    }

    @Override
    public void addDanmakus(JSONArray danmakus) {
        if (danmakuView != null) {
            danmakuView.addDanmakus(danmakus);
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
        // Toggles only when not already full screen; exitFullScreen below mirrors this with the
        // opposite check, and both pass the flag inverted as fixPlay does.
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
        // The player and any video ad view are paused together.
        super.pause();
        if (adControlView != null) {
            adControlView.pause();
        }
    }

    @Override
    public void start() {
        // super.start() runs first, then the video ad view is resumed if one is held.
        super.start();
        if (adControlView != null) {
            adControlView.start();
        }
    }

    @Override
    public void skip() {
        if (adControlView != null) {
            adControlView.skip();
        }
    }

    @Override
    public void clean() {
        // The ad view is released first; pause then still forwards to adControlView before the
        // player is released.
        if (adControlView != null) {
            adControlView.release();
        }
        pause();
        release();
    }

    @Override
    public void updateData(int pos, VideoInfoModel bean) {
        // An out-of-range pos is ignored. Replacing the playing index does not restart it; the new
        // item is used when that index is next played.
        if (pos >= 0 && pos < mBeans.size()) {
            mBeans.set(pos, bean);
        }

    }
    @Override
    public void updateAll(List<VideoInfoModel> beans) {
        // mCurPos is not reset, so next and prev keep stepping from the old position and rely on
        // their own bounds checks against the new size.
        mBeans = beans;
    }

    @Override
    public void addComponent(JSONObject jsonObject) {
        if (mControlView != null) {
            try {
                // A component description MainView cannot parse is dropped silently.
                mControlView.addComponent(jsonObject);
            } catch (JSONException ignored) {
            }
        }
    }

    @Override
    public boolean isLock() {
        // Reports the controller's lock state, and false when there is no controller.
        if (mController != null) {
            return mController.isLocked();
        } else {
            return false;
        }
    }
}
