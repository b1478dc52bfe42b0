/*
 * One inflated layout holds the buttons, the lists and the overlays. The bottom bar's
 * VodControlView is added in code and receives the play, player and progress events passed
 * through. All visibility rules live in updateControls, which recomputes from mShowing, mLocked,
 * mPanOn and the show switches, so each setter changes a flag and then calls it. attach must come
 * before the lock, shot or speed buttons are tapped, and setData before the episode list opens,
 * since mControlWrapper and mBeans start null. User actions leave as JSON {"text", "code",
 * optional key} through OnActionListener; picking an episode goes through OnRateSwitchListener.
 */
package com.gardavex.oxeplayer.oxe.view.component;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.gardavex.oxeplayer.R;
import com.gardavex.oxeplayer.oxe.bean.VideoInfoModel;
import com.gardavex.oxeplayer.oxe.exo.ControlWrapper;
import com.gardavex.oxeplayer.oxe.exo.IControlComponent;
import com.gardavex.oxeplayer.oxe.exo.player.VideoView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 主控制层: back, lock, screenshot, the bottom bar (VodControlView with 倍速 and 选集), the danmaku
 * input, the episode and speed lists, the VIP overlay and the page's own components. Taps it does
 * not take reach the controller, which shows and hides the controls.
 */
public class MainView extends FrameLayout implements IControlComponent, View.OnClickListener {
    /**
     * The order here is the order of the speed list. An entry is marked only when it equals
     * getSpeed exactly.
     */
    private static final float[] SPEEDS = {0.5f, 0.75f, 1f, 1.25f, 1.5f, 2f};
    /**
     * A thin progress line at the bottom while the controls are hidden.
     */
    public boolean mIsShowBottomProgress = true;
    private ControlWrapper mControlWrapper;
    private final VodControlView mVodControl;
    private final TextView mBack, mLock, mShot, mSpeed, mSelect, mSend, mVipButton;
    private final View mBottom, mPan, mListPan, mVip;
    private final LinearLayout mList;
    private final EditText mPanText;
    private final ProgressBar mBottomProgress;
    private final FrameLayout mComponents;
    /**
     * Null until setData; the episode list indexes into it.
     */
    private List<VideoInfoModel> mBeans;
    private int mCurrent;
    /**
     * mListIsEpisodes records which list is open, so the same button closes it and the other
     * button swaps it.
     */
    private boolean mIsLive, mShowing = true, mLocked, mPanOn, mForce, mListIsEpisodes;
    private boolean mShowBack = true, mShowSelect = true, mShowSpeed = true;
    /**
     * The orientation saved on the last unforced entry to full screen, restored on leaving;
     * UNSPECIFIED until then.
     */
    private int mOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    private OnRateSwitchListener mOnRateSwitchListener;
    private OnActionListener mOnActionListener;

    public MainView(@NonNull Context context) {
        super(context);
        // attachToRoot is true, so the layout's views become children of this frame and the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.layout_oxe_main_view, this, true);
        mComponents = findViewById(R.id.oxe_components);
        mBottomProgress = findViewById(R.id.oxe_bottom_progress);
        mBack = findViewById(R.id.oxe_back);
        mLock = findViewById(R.id.oxe_lock);
        mShot = findViewById(R.id.oxe_shot);
        mPan = findViewById(R.id.oxe_pan);
        mPanText = findViewById(R.id.oxe_pan_text);
        mSend = findViewById(R.id.oxe_send);
        mBottom = findViewById(R.id.oxe_bottom);
        mSpeed = findViewById(R.id.oxe_speed);
        mSelect = findViewById(R.id.oxe_select);
        mListPan = findViewById(R.id.oxe_list_pan);
        mList = findViewById(R.id.oxe_list);
        mVip = findViewById(R.id.oxe_vip);
        mVipButton = findViewById(R.id.oxe_vip_btn);
        mVodControl = new VodControlView(context, this);
        ((LinearLayout) mBottom).addView(mVodControl, 0, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        // One listener for all these buttons; onClick tells them apart by identity.
        for (View v : new View[]{mBack, mLock, mShot, mSend, mSpeed, mSelect, mVipButton}) {
            v.setOnClickListener(this);
        }
    }

    /**
     * The play list and the index playing; a live item hides seeking.
     */
    public void setData(List<VideoInfoModel> beans, int current) {
        mBeans = beans;
        mCurrent = current;
        // current must be a valid index, or get throws. Live comes only from the current item.
        mIsLive = beans.get(current).isLive();
        mVodControl.setLive(mIsLive);
        updateControls();
    }

    /**
     * Items {"name", "color": "#rrggbb"}; names: back, lock, shot, speed, select, send, vip, play,
     * full. Unknown names are passed over; a bad colour throws.
     */
    public void setStyles(JSONArray styles) {
        if (styles == null) {
            return;
        }
        for (int i = 0; i < styles.length(); i++) {
            JSONObject style = styles.optJSONObject(i);
            // Entries that are not objects, or that name no known control, are skipped.
            TextView control = style == null ? null : control(style.optString("name"));
            if (control != null) {
                control.setTextColor(Color.parseColor(style.optString("color")));
            }
        }
    }

    private TextView control(String name) {
        switch (name) {
            case "back": return mBack;
            case "lock": return mLock;
            case "shot": return mShot;
            case "speed": return mSpeed;
            case "select": return mSelect;
            case "send": return mSend;
            case "vip": return mVipButton;
            // The play and full buttons live in VodControlView and are reached through its fields.
            case "play": return mVodControl.mPlay;
            case "full": return mVodControl.mFullScreen;
            default: return null;
        }
    }

    public void showSelect(boolean show) {
        mShowSelect = show;
        updateControls();
    }

    public void showSpeed(boolean show) {
        mShowSpeed = show;
        updateControls();
    }

    public void showBack(boolean show) {
        mShowBack = show;
        updateControls();
    }

    /**
     * When true, full screen leaves the activity's orientation alone.
     */
    public void setForceDeviceOrientation(boolean force) {
        mForce = force;
    }

    void toggleFullScreen() {
        // Uses the flag set by setForceDeviceOrientation.
        toggleFullScreen(mForce);
    }

    /**
     * Enters or leaves full screen; unless forced, entering turns the activity to landscape and
     * leaving gives it back its orientation.
     */
    public void toggleFullScreen(boolean force) {
        // Does nothing before attach.
        if (mControlWrapper == null) {
            return;
        }
        Activity activity = activity();
        if (mControlWrapper.isFullScreen()) {
            mControlWrapper.stopFullScreen();
            // When the context holds no Activity, only full screen toggles and the orientation
            // stays as it is.
            if (!force && activity != null) {
                activity.setRequestedOrientation(mOrientation);
            }
        } else {
            if (!force && activity != null) {
                // Saved before landscape is forced: a portrait page gets
                // SCREEN_ORIENTATION_PORTRAIT back on leaving.
                mOrientation = activity.getRequestedOrientation();
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            mControlWrapper.startFullScreen();
        }
    }

    private Activity activity() {
        Context context = getContext();
        // Unwraps ContextWrapper layers until it meets an Activity or a context that is not a
        // wrapper.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    public void setOnProcessListener(VodControlView.OnProcessListener listener) {
        mVodControl.setOnProcessListener(listener);
    }

    public void setOnRateSwitchListener(OnRateSwitchListener listener) {
        mOnRateSwitchListener = listener;
    }

    public void setOnActionListener(OnActionListener listener) {
        mOnActionListener = listener;
    }

    /**
     * The danmaku input, shown with the controls while danmaku is on.
     */
    public void showPan() {
        // The input shows only while the controls are shown and unlocked, as well.
        mPanOn = true;
        updateControls();
    }

    public void hidePan() {
        mPanOn = false;
        updateControls();
    }

    /**
     * Covers the video and pauses it (again whenever it starts playing) until hideVipView.
     */
    public void showVipView() {
        mVip.setVisibility(VISIBLE);
        if (mControlWrapper != null) {
            // Before attach there is nothing to pause; onPlayStateChanged repeats the pause once
            // playing starts.
            mControlWrapper.pause();
        }
    }

    public void hideVipView() {
        mVip.setVisibility(GONE);
    }

    /**
     * {"id", "text", "x", "y", "w", "h"} (dp, w and h wrap the text when absent): a label over the
     * video; one with the same id is replaced. A tap gives code 8 with the id.
     */
    public void addComponent(JSONObject config) throws JSONException {
        // getString throws when "id" is missing, which is why the method declares JSONException.
        final String id = config.getString("id");
        View old = mComponents.findViewWithTag(id);
        // The replaced label's index is kept, so the replacement sits at the same depth; -1
        // appends.
        int index = old == null ? -1 : mComponents.indexOfChild(old);
        if (old != null) {
            mComponents.removeView(old);
        }
        TextView view = new TextView(getContext());
        view.setTag(id);
        view.setText(config.optString("text"));
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(0x66000000);
        int w = config.optInt("w", 0);
        int h = config.optInt("h", 0);
        // Sizes are in dp: w 100 at density 3 gives 300 px. A value of 0 or less wraps the text.
        LayoutParams lp = new LayoutParams(w > 0 ? dp(w) : LayoutParams.WRAP_CONTENT, h > 0 ? dp(h) : LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START);
        lp.leftMargin = dp(config.optInt("x", 0));
        lp.topMargin = dp(config.optInt("y", 0));
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                action(8, "组件点击", "id", id);
            }
        });
        mComponents.addView(view, index, lp);
    }

    private int dp(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void onClick(View v) {
        if (v == mBack) {
            action(0, "返回按钮点击", null, null);
        } else if (v == mLock) {
            // mLocked changes only in attach and onLockStateChanged, not here.
            mControlWrapper.setLocked(!mControlWrapper.isLocked());
        } else if (v == mShot) {
            saveShot();
        } else if (v == mSpeed) {
            showList(false);
        } else if (v == mSelect) {
            showList(true);
        } else if (v == mSend) {
            String text = mPanText.getText().toString();
            // Empty text sends nothing. The field is cleared and the text goes out as code 6.
            if (text.length() > 0) {
                mPanText.setText("");
                action(6, text, null, null);
            }
        } else if (v == mVipButton) {
            action(7, "开通VIP按钮点击", null, null);
        }
    }

    /**
     * The current frame as a PNG under Pictures; code 4 with its path.
     */
    private void saveShot() {
        // The frame comes from the wrapper, so a shot needs attach first.
        Bitmap bitmap = mControlWrapper.doScreenShot();
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File file = new File(dir, "oxeplayer_" + System.currentTimeMillis() + ".png");
        // Creates Pictures if it is missing, before the file is opened.
        dir.mkdirs();
        // try-with-resources closes the stream. A write failure returns without an action, so code
        // 4 means the file was written.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return;
        }
        action(4, "截图已保存", "path", file.getAbsolutePath());
    }

    /**
     * Opens the episode list (选集) or the speed list (倍速) at the right; the same button again
     * closes it.
     */
    private void showList(final boolean episodes) {
        // A tap on the button whose list is already open closes it.
        if (mListPan.getVisibility() == VISIBLE && mListIsEpisodes == episodes) {
            mListPan.setVisibility(GONE);
            return;
        }
        mListIsEpisodes = episodes;
        mList.removeAllViews();
        int count = episodes ? mBeans.size() : SPEEDS.length;
        for (int i = 0; i < count; i++) {
            final int index = i;
            TextView item = new TextView(getContext());
            item.setPadding(dp(8), dp(8), dp(8), dp(8));
            item.setTextColor(getResources().getColorStateList(R.color.oxplayer_switch_text, null));
            if (episodes) {
                String title = mBeans.get(i).getTitle();
                // An item with no title gets a 1-based label: index 0 shows 第1集.
                item.setText(title == null || title.length() == 0 ? "第" + (i + 1) + "集" : title);
                // The selected state picks the colour from the oxplayer_switch_text state list.
                item.setSelected(i == mCurrent);
            } else {
                item.setText(SPEEDS[i] + "X");
                item.setSelected(SPEEDS[i] == mControlWrapper.getSpeed());
            }
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The list closes before the choice is applied.
                    mListPan.setVisibility(GONE);
                    if (!episodes) {
                        // A speed pick applies at once and tells no listener.
                        mControlWrapper.setSpeed(SPEEDS[index]);
                        return;
                    }
                    // mCurrent moves so the next opening marks the new item. mIsLive is not
                    // recomputed until setData runs again.
                    mCurrent = index;
                    if (mOnRateSwitchListener != null) {
                        mOnRateSwitchListener.onRateChange(mBeans.get(index), index);
                    }
                }
            });
            mList.addView(item);
        }
        mListPan.setVisibility(VISIBLE);
    }

    private void action(int code, String text, String key, Object value) {
        // Without a listener, no object is built.
        if (mOnActionListener == null) {
            return;
        }
        try {
            JSONObject object = new JSONObject();
            object.put("text", text);
            // The extra key is optional; text and code are always put.
            if (key != null) {
                object.put(key, value);
            }
            object.put("code", code);
            mOnActionListener.onClick(object);
        } catch (JSONException ignored) {
        }
    }

    private void updateControls() {
        // Controls are on only when shown and unlocked. Hidden and locked leaves only the lock
        // button and, for non-live items, the bottom progress line.
        boolean on = mShowing && !mLocked;
        mBack.setVisibility(on && mShowBack ? VISIBLE : GONE);
        mShot.setVisibility(on && mControlWrapper != null && mControlWrapper.isShowShot() ? VISIBLE : GONE);
        mBottom.setVisibility(on ? VISIBLE : GONE);
        mPan.setVisibility(on && mPanOn ? VISIBLE : GONE);
        // Speed and select follow only their own switches, not on.
        mSpeed.setVisibility(mShowSpeed ? VISIBLE : GONE);
        mSelect.setVisibility(mShowSelect ? VISIBLE : GONE);
        // While locked, the lock button stays even with the controls hidden, so the user can
        // unlock.
        mLock.setVisibility(mShowing || mLocked ? VISIBLE : GONE);
        mLock.setText(mLocked ? "解锁" : "锁定");
        mLock.setSelected(mLocked);
        // The thin line takes over when the controls are off, unless turned off or the item is
        // live.
        mBottomProgress.setVisibility(!on && mIsShowBottomProgress && !mIsLive ? VISIBLE : GONE);
        if (!on) {
            // An open list closes whenever the controls go off.
            mListPan.setVisibility(GONE);
        }
    }

    @Override
    public void attach(@NonNull ControlWrapper controlWrapper) {
        mControlWrapper = controlWrapper;
        mVodControl.attach(controlWrapper);
        // Picks up the controller's current visibility and lock, so a late attach draws the right
        // state.
        mShowing = controlWrapper.isShowing();
        mLocked = controlWrapper.isLocked();
        updateControls();
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
        mShowing = isVisible;
        updateControls();
    }

    @Override
    public void onPlayStateChanged(int playState) {
        mVodControl.onPlayStateChanged(playState);
        // Re-pauses each time playback starts while the VIP overlay covers the video.
        if (playState == VideoView.STATE_PLAYING && mVip.getVisibility() == VISIBLE) {
            mControlWrapper.pause();
        }
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
        mVodControl.onPlayerStateChanged(playerState);
    }

    @Override
    public void setProgress(int duration, int position) {
        mVodControl.setProgress(duration, position);
        // A negative duration is clamped to a max of 0.
        mBottomProgress.setMax(Math.max(duration, 0));
        mBottomProgress.setProgress(position);
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
        mLocked = isLocked;
        updateControls();
    }

    public interface OnRateSwitchListener {
        /**
         * Gets the chosen item and its index in the list from setData.
         */
        void onRateChange(VideoInfoModel model, int index);
    }

    public interface OnActionListener {
        /**
         * Gets the action object built by action.
         */
        void onClick(JSONObject object);
    }
}
