/*
 * Shows a horizontally scrolling strip of rounded blocks, one per AudioBean, each as wide as its
 * duration allows and filled with thin white bars of random height, and reports scroll states to
 * one OnScrollListener. setdata builds the blocks and the width and duration totals that
 * setScrollProgress uses to turn an elapsed time into a scroll offset. onTouchEvent and
 * onScrollChanged report the touch-scroll and fling states directly. The idle state comes from two
 * background threads that wait until 200 ms have passed since the latest release or fling update
 * and then post MyRunnable to the UI thread. The threads, the runnable and the view share volatile
 * flags, and the threads run between onAttachedToWindow and onDetachedFromWindow.
 */
package com.ixsarex.yuanke.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.roundview.RoundLinearLayout;
import com.ixsarex.yuanke.utils.DensityUtils;
import com.ixsarex.yuanke.utils.LogUtils;
import com.yc.music.model.AudioBean;

import java.lang.ref.WeakReference;
import java.util.List;

public class YcWaveformSeekBar extends HorizontalScrollView {
    private OnScrollListener mScrollListener;
    private boolean isUserScroll;
    private long scrollProgress = 0;
    private LinearLayout ll;
    /**
     * Screen width in pixels; half of it pads both ends of the strip, so the first block starts
     * and the last block ends screenw / 2 from the view's left edge when scrolled to them.
     */
    private int screenw;
    private int totalw;//seekbar 的总宽度
    private List<AudioBean> data;
    private int tottaltime = 0;//总时长
    /**
     * Holds the last block that setdata made; each pass of its loop replaces it.
     */
    private RoundLinearLayout fl_seekbar;
    /**
     * 2 dp in pixels: the gap after each bar, and also the divisor that sets how many bars a block
     * gets.
     */
    private int rightMargin;
    /**
     * Elapsed time, in the units of AudioBean durations, that setScrollProgress maps to a scroll
     * offset and then advances; setdata resets it to 0.
     */
    private long lasttime = 0;

    public YcWaveformSeekBar(Context context) {
        this(context, null);
    }

    public YcWaveformSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YcWaveformSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Each instance makes its two polling threads here; onAttachedToWindow starts them, and
        // they run until the view is detached.
        mFlingThread = new FlingThread(this);
        mMotionUpThread = new MotionUpThread(this);

        mRunnable = new MyRunnable(this);
        screenw = DensityUtils.getScreenW(context);
        rightMargin = DensityUtils.dp2px(context, 2);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ll = new LinearLayout(context);
        // HorizontalScrollView accepts only one direct child, so every block goes into ll rather
        // than into this view.
        addView(ll, params);

        setSmoothScrollingEnabled(true);
    }

    public void setdata(List<AudioBean> data) {
        // A null list is ignored and leaves the current blocks, totals and lasttime unchanged.
        if (data == null) return;
        this.data = data;
        // New data replaces the blocks and totals of any earlier call.
        tottaltime = 0;
        totalw = 0;
        ll.removeAllViews();

        for (int i = 0; i < data.size(); i++) {
            tottaltime += data.get(i).getDuration();
            // Block width is one dp per 100 units of duration, rounded up, plus one dp; a duration
            // of 2500 gives ceil(25) + 1 = 26 dp.
            int w = DensityUtils.dp2px(getContext(), (float) Math.ceil((data.get(i).getDuration() * 1.0f / 100)) + 1);
            // totalw counts each block with its 8 dp gap but not the half-screen padding at the
            // ends, so it spans only the part that maps to time.
            totalw += w + DensityUtils.dp2px(getContext(), 8);

            // The AudioBean's file size is overwritten with the pixel span its block adds to
            // totalw, so these stored values add up to totalw.
            data.get(i).setFileSize(w + DensityUtils.dp2px(getContext(), 8));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            fl_seekbar = new RoundLinearLayout(getContext());
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.width = w;
            params.setMarginEnd(DensityUtils.dp2px(getContext(), 8));
            if (i == 0) { //第一个view 左边背边留出半个屏幕宽度
                params.setMarginStart(screenw / 2);
            }
            if (i == data.size() - 1) { //最后一个view 留出右边的间距,故照总距离要减去DensityUtils.dp2px(getContext(), 8);
                // The last block has no gap counted, so totalw ends as all block widths plus 8 dp
                // for each gap between blocks; with one item it is that block's width alone.
                totalw -= DensityUtils.dp2px(getContext(), 8);
                data.get(i).setFileSize(w);
                // The end margin becomes half a screen instead of 8 dp, so the end of the last
                // block can be scrolled to the same point where the first block starts.
                params.setMarginEnd(screenw / 2);
            }
            fl_seekbar.getDelegate().setCornerRadius(8);
            fl_seekbar.setGravity(Gravity.CENTER_VERTICAL);
            fl_seekbar.getDelegate().setStrokeWidth(1);
            fl_seekbar.getDelegate().setStrokeColor(Color.WHITE);

            fl_seekbar.removeAllViews();
            // Bar count is the block width divided by the 2 dp gap, both in pixels; a 26 dp block
            // at density 2 gives 52 / 4 = 13 bars.
            for (int j = 0; j < w / rightMargin; j++) {
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                TextView view = new TextView(getContext());
                view.setBackgroundColor(Color.WHITE);
                params1.rightMargin = rightMargin;
                params1.width = DensityUtils.dp2px(getContext(), 1);
                // Heights are random whole dp values from 1 to 50, since Math.random() stays below
                // 1; they do not come from the audio, and each setdata call draws new ones.
                params1.height = DensityUtils.dp2px(getContext(), (int) (1 + Math.random() * 50));
                view.setLayoutParams(params1);
                fl_seekbar.addView(view);
            }

            ll.addView(fl_seekbar, params);
        }
        // The next setScrollProgress call therefore starts at offset 0, the start of the first
        // block.
        lasttime = 0;
    }

    private MyRunnable mRunnable;

    /**
     * Posted to the UI thread by either polling thread; the weak reference lets a queued post run
     * without keeping a detached view reachable.
     */
    static class MyRunnable implements Runnable {
        private WeakReference<YcWaveformSeekBar> scrollViewWithListenerWeakReference;

        public MyRunnable(YcWaveformSeekBar scrollViewWithListener) {
            scrollViewWithListenerWeakReference = new WeakReference<YcWaveformSeekBar>(scrollViewWithListener);
        }

        @Override
        public void run() {
            YcWaveformSeekBar scrollViewWithListener = scrollViewWithListenerWeakReference.get();
            // The three flags are cleared only inside this check, so with no listener set they
            // stay true after the first idle post.
            if (scrollViewWithListener != null && scrollViewWithListener.mScrollListener != null) {
                scrollViewWithListener.mScrollListener.onScrollStateChanged(scrollViewWithListener, OnScrollListener.SCROLL_STATE_IDLE, scrollViewWithListener.isBottom());
                scrollViewWithListener.isFlingRun = false;
                scrollViewWithListener.isMotionUpRun = false;
                scrollViewWithListener.isScroll = false;

            }
        }
    }

    private FlingThread mFlingThread;

    static class FlingThread extends Thread {
        private volatile long refreshTime;
        private WeakReference<YcWaveformSeekBar> scrollViewWithListenerWeakReference;

        public FlingThread(YcWaveformSeekBar scrollViewWithListener) {
            scrollViewWithListenerWeakReference = new WeakReference<YcWaveformSeekBar>(scrollViewWithListener);
        }

        /**
         * Stores the stamp only while the view is still reachable; the field is volatile because
         * the UI thread writes it and the polling thread reads it.
         */
        public void setRefreshTime(long refreshTime) {
            YcWaveformSeekBar scrollViewWithListener = scrollViewWithListenerWeakReference.get();
            if (scrollViewWithListener != null) {
                this.refreshTime = refreshTime;
            }

        }

        @Override
        public void run() {
            // This local keeps the view strongly reachable for as long as the loop runs.
            YcWaveformSeekBar scrollViewWithListener = scrollViewWithListenerWeakReference.get();
            // Both threads keep looping until onDetachedFromWindow sets isDestory and interrupts them.
            long handledTime = 0;
            while (scrollViewWithListener != null && !scrollViewWithListener.isDestory && !isInterrupted()) {
                // Posts the idle callback once the latest fling scroll update is 200 ms old, once
                // per update. isFlingRun stops a second post until MyRunnable clears it or a new
                // ACTION_DOWN does.
                long time = refreshTime;
                if (time != handledTime && System.currentTimeMillis() >= time + 200) {
                    handledTime = time;
                    if (!scrollViewWithListener.isFlingRun) {
                        scrollViewWithListener.isFlingRun = true;
                        // A pending post is dropped before a new one is queued, so a release and a
                        // fling ending together do not queue the idle report twice.
                        scrollViewWithListener.removeCallbacks(scrollViewWithListener.mRunnable);
                        scrollViewWithListener.postDelayed(scrollViewWithListener.mRunnable, 20);
                    }
                }
            }
        }

    }

    private MotionUpThread mMotionUpThread;


    static class MotionUpThread extends Thread {
        private volatile long refreshTime;
        private WeakReference<YcWaveformSeekBar> scrollViewWithListenerWeakReference;

        public MotionUpThread(YcWaveformSeekBar scrollViewWithListener) {
            scrollViewWithListenerWeakReference = new WeakReference<YcWaveformSeekBar>(scrollViewWithListener);
        }

        public void setRefreshTime(long refreshTime) {
            YcWaveformSeekBar scrollViewWithListener = scrollViewWithListenerWeakReference.get();
            if (scrollViewWithListener != null) {
                this.refreshTime = refreshTime;
            }

        }

        @Override
        public void run() {
            // As in FlingThread, the local keeps the view reachable for the whole loop.
            YcWaveformSeekBar scrollViewWithListener = scrollViewWithListenerWeakReference.get();
            long handledTime = 0;
            while (scrollViewWithListener != null && !scrollViewWithListener.isDestory && !isInterrupted()) {
                // Looks once at each release when it is 200 ms old. The extra !isScroll check
                // leaves a release that turns into a fling to the fling thread, because
                // onScrollChanged sets isScroll during the fling.
                long time = refreshTime;
                if (time != handledTime && System.currentTimeMillis() >= time + 200) {
                    handledTime = time;
                    if (!scrollViewWithListener.isMotionUpRun && !scrollViewWithListener.isScroll) {
                        scrollViewWithListener.isMotionUpRun = true;
                        scrollViewWithListener.removeCallbacks(scrollViewWithListener.mRunnable);
                        scrollViewWithListener.postDelayed(scrollViewWithListener.mRunnable, 20);
                    }
                }
            }
        }

    }

    /**
     * True from the first ACTION_MOVE until ACTION_UP or ACTION_CANCEL; onScrollChanged uses it to
     * tell a drag from a fling or a scroll made in code.
     */
    private boolean inTouch = false;

    /**
     * These four flags are volatile because the UI thread writes them and the polling threads read
     * them.
     */
    private volatile boolean isMotionUpRun = false;
    private volatile boolean isFlingRun = false;
    private volatile boolean isScroll = false;
    private volatile boolean isDestory = false;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_SCROLL:
                break;
            case MotionEvent.ACTION_MOVE:
                // Set on move rather than down, so a press with no movement never reports a touch
                // scroll.
                inTouch = true;
                isScroll = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                inTouch = false;
                isScroll = false;
                // The motion-up thread reports idle 200 ms after this stamp unless a fling has set
                // isScroll by then.
                mMotionUpThread.setRefreshTime(System.currentTimeMillis());

                break;
            case MotionEvent.ACTION_DOWN:
                // A new press lets the fling thread post again even if MyRunnable has not yet
                // cleared the flag.
                isFlingRun = false;
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (inTouch) { //滑动的事件
            if (mScrollListener != null)
                mScrollListener.onScrollStateChanged(this, OnScrollListener.SCROLL_STATE_TOUCH_SCROLL, isBottom());

        } else { //手指离开屏幕后惯性滑动的事件
            // Any scroll outside a touch, including smoothScrollTo from setScrollProgress, is
            // reported as a fling and stamps the fling thread, so it also ends in an idle report.
            isScroll = true;

            if (mScrollListener != null)
                mScrollListener.onScrollStateChanged(this, OnScrollListener.SCROLL_STATE_FLING, isBottom());
            mFlingThread.setRefreshTime(System.currentTimeMillis());
        }
        if (mScrollListener != null)
            mScrollListener.onScroll(l, t, oldl, oldt);
    }

    private boolean isBottom() {
        // True once the right edge of the visible area reaches the full content width, which
        // includes the half-screen padding.
        return getScrollX() + getWidth() >= computeHorizontalScrollRange();
    }


    public interface OnScrollListener {
        int SCROLL_STATE_IDLE = 0;
        int SCROLL_STATE_TOUCH_SCROLL = 1;
        int SCROLL_STATE_FLING = 2;

        /**
         * Called when the scroll state of the seek bar changes.
         *
         * @param view           The view whose scroll state is being reported
         * @param scrollState    The current scroll state. One of
         *                       {@link #SCROLL_STATE_IDLE},
         *                       {@link #SCROLL_STATE_TOUCH_SCROLL} or {@link #SCROLL_STATE_FLING}.
         * @param isscrollbottom whether the view is scrolled to its end
         */
        void onScrollStateChanged(HorizontalScrollView view, int scrollState, boolean isscrollbottom);

        /**
         * Called whenever the scroll position changes.
         *
         * @param scrollX    current horizontal scroll origin
         * @param scrollY    current vertical scroll origin
         * @param oldScrollX previous horizontal scroll origin
         * @param oldScrollY previous vertical scroll origin
         */
        void onScroll(int scrollX, int scrollY, int oldScrollX, int oldScrollY);
    }


    public List<AudioBean> getData() {
        // Returns the list given to setdata, with each file size already set to its block's span.
        return data;
    }

    public LinearLayout getView() {
        return ll;
    }

    public void setView(LinearLayout ll) {
        // Only the field changes; the new layout is not added to this view, and later setdata
        // calls fill it instead of the child added in initView.
        this.ll = ll;
    }


    public long getLasttime() {
        return lasttime;
    }

    /**
     * Call after setdata, since setdata resets this value to 0.
     */
    public void setLasttime(long lasttime) {
        this.lasttime = lasttime;
    }

    public void setScrollProgress(int cost) {
        // Scales the time by totalw / tottaltime; with totalw 1000 px, tottaltime 10000 and
        // lasttime 2500, difx = ceil(250.0) = 250, and the block padding puts that point screenw /
        // 2 from the left edge.
        int difx = (int) Math.ceil(lasttime * totalw * 1.0f / tottaltime);
        smoothScrollTo(difx, 0);
        // The time is added after the scroll, so each call scrolls to the position from the
        // previous call's total; the first call after setdata scrolls to 0.
        lasttime += cost;
        LogUtils.d("seekbar", "lasttime--" + lasttime + "difx--" + difx);

    }


    public void setScrollViewListener(OnScrollListener scrollViewListener) {
        // Only one listener is kept; a later call replaces it.
        this.mScrollListener = scrollViewListener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A thread starts only once, so an attach after a detach takes a fresh pair.
        isDestory = false;
        // Only the fling thread's state is checked, as both threads are always created and started
        // together.
        if (mFlingThread.getState() != Thread.State.NEW) {
            mFlingThread = new FlingThread(this);
            mMotionUpThread = new MotionUpThread(this);
        }
        mFlingThread.start();
        mMotionUpThread.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Set before detaching so both polling threads leave their loops; the interrupts also stop
        // this pair if the view is attached again before they look at isDestory.
        isDestory=true;
        mFlingThread.interrupt();
        mMotionUpThread.interrupt();
        // Removes any queued idle report so it does not run after detach; the log shows whether
        // one was pending.
        LogUtils.d("mRunnable isRemove:" + YcWaveformSeekBar.this.removeCallbacks(mRunnable));
        LogUtils.d("mFlingThread isAlive:" + mFlingThread.isAlive());
        LogUtils.d("mMotionUpThread isAlive:" + mMotionUpThread.isAlive());
        super.onDetachedFromWindow();
    }
}
