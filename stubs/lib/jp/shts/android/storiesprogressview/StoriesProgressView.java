// Stand-in for StoriesProgressView (jp.shts.android.storiesprogressview.StoriesProgressView), written for this
// project; it is not the library's code. A horizontal LinearLayout of one progress bar per story: the
// current bar fills over the story duration, then the next one starts (onNext) until the last has filled
// (onComplete). pause/resume hold and continue the current bar; skip/reverse move one story forward/back.
package jp.shts.android.storiesprogressview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

public class StoriesProgressView extends LinearLayout {

    /** The page's callbacks; each has an empty default, so an implementer overrides only what it needs. */
    public interface StoriesListener {
        default void onNext() {
        }

        default void onPrev() {
        }

        default void onComplete() {
        }
    }

    private static final int MAX = 1000;
    private static final long FRAME_MS = 16L;
    private static final long DEFAULT_DURATION_MS = 2000L;

    private final List<ProgressBar> bars = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            onTick();
        }
    };

    private StoriesListener storiesListener;
    private long storyDuration = DEFAULT_DURATION_MS;
    private int current = -1;
    private long startedAt;
    private long elapsedWhenPaused;
    private boolean running;
    private boolean paused;
    private boolean complete;

    public StoriesProgressView(Context context) {
        this(context, null);
    }

    public StoriesProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StoriesProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
    }

    public void setStoriesCount(int storiesCount) {
        stop();
        bars.clear();
        removeAllViews();
        int gap = Math.round(2 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < storiesCount; i++) {
            ProgressBar bar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
            bar.setMax(MAX);
            bar.setProgress(0);
            LayoutParams params = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            if (i > 0) {
                params.leftMargin = gap;
            }
            addView(bar, params);
            bars.add(bar);
        }
        current = -1;
        complete = false;
    }

    public void setStoryDuration(long duration) {
        this.storyDuration = duration;
    }

    public void setStoriesListener(StoriesListener storiesListener) {
        this.storiesListener = storiesListener;
    }

    public void startStories() {
        startStories(0);
    }

    /** Bars before {@code from} are shown full, later ones empty, and story {@code from} starts. */
    public void startStories(int from) {
        if (from < 0 || from >= bars.size()) {
            return;
        }
        for (int i = 0; i < bars.size(); i++) {
            bars.get(i).setProgress(i < from ? MAX : 0);
        }
        complete = false;
        startStory(from);
    }

    public void pause() {
        if (!running || paused) {
            return;
        }
        elapsedWhenPaused = SystemClock.uptimeMillis() - startedAt;
        paused = true;
        handler.removeCallbacks(tick);
    }

    public void resume() {
        if (!running || !paused) {
            return;
        }
        paused = false;
        startedAt = SystemClock.uptimeMillis() - elapsedWhenPaused;
        handler.post(tick);
    }

    /** Ends the current story at once and goes on as if it had run out. */
    public void skip() {
        if (!running || complete) {
            return;
        }
        bars.get(current).setProgress(MAX);
        finishStory();
    }

    /** Empties the current bar and goes back one story (or restarts the first one), then onPrev. */
    public void reverse() {
        if (!running || complete) {
            return;
        }
        bars.get(current).setProgress(0);
        int previous = current > 0 ? current - 1 : 0;
        bars.get(previous).setProgress(0);
        if (storiesListener != null) {
            storiesListener.onPrev();
        }
        startStory(previous);
    }

    public void destroy() {
        stop();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(tick);
        super.onDetachedFromWindow();
    }

    private void startStory(int index) {
        handler.removeCallbacks(tick);
        current = index;
        running = true;
        paused = false;
        elapsedWhenPaused = 0L;
        startedAt = SystemClock.uptimeMillis();
        bars.get(index).setProgress(0);
        handler.post(tick);
    }

    private void onTick() {
        if (!running || paused) {
            return;
        }
        long elapsed = SystemClock.uptimeMillis() - startedAt;
        if (storyDuration <= 0L || elapsed >= storyDuration) {
            bars.get(current).setProgress(MAX);
            finishStory();
            return;
        }
        bars.get(current).setProgress((int) (elapsed * MAX / storyDuration));
        handler.postDelayed(tick, FRAME_MS);
    }

    private void finishStory() {
        handler.removeCallbacks(tick);
        if (current + 1 < bars.size()) {
            int next = current + 1;
            if (storiesListener != null) {
                storiesListener.onNext();
            }
            startStory(next);
        } else {
            running = false;
            complete = true;
            if (storiesListener != null) {
                storiesListener.onComplete();
            }
        }
    }

    private void stop() {
        handler.removeCallbacks(tick);
        running = false;
        paused = false;
    }
}
