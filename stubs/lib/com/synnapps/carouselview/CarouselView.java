// Stand-in for CarouselView (com.synnapps.carouselview.CarouselView), written for this project; it is not
// the library's code. A FrameLayout holding a ViewPager whose pages come from the ViewListener; with more
// than one page it turns to the next page every slide interval (wrapping round) until pauseCarousel.
package com.synnapps.carouselview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class CarouselView extends FrameLayout {

    private static final int DEFAULT_SLIDE_INTERVAL_MS = 3500;

    private final ViewPager viewPager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable slide = new Runnable() {
        @Override
        public void run() {
            if (pageCount > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % pageCount, true);
                handler.postDelayed(this, slideInterval);
            }
        }
    };

    private ViewListener viewListener;
    private int pageCount;
    private int slideInterval = DEFAULT_SLIDE_INTERVAL_MS;
    private boolean playing;

    public CarouselView(Context context) {
        this(context, null);
    }

    public CarouselView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CarouselView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Only the ViewPager is added, so no page indicator is drawn; the library's CarouselView
        // also shows a row of indicator dots under the pages.
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setViewListener(ViewListener viewListener) {
        this.viewListener = viewListener;
    }

    /** Builds the pages (from the ViewListener) and, with more than one, starts turning them. */
    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
        viewPager.setAdapter(new CarouselPagerAdapter());
        if (pageCount > 1) {
            playCarousel();
        } else {
            pauseCarousel();
        }
    }

    public void setSlideInterval(int slideInterval) {
        this.slideInterval = slideInterval;
        if (playing) {
            playCarousel();
        }
    }

    public void playCarousel() {
        handler.removeCallbacks(slide);
        playing = true;
        handler.postDelayed(slide, slideInterval);
    }

    public void pauseCarousel() {
        playing = false;
        handler.removeCallbacks(slide);
    }

    public void setCurrentItem(int item) {
        viewPager.setCurrentItem(item);
    }

    public int getCurrentItem() {
        return viewPager.getCurrentItem();
    }

    public void addOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        viewPager.addOnPageChangeListener(listener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (playing) {
            playCarousel();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(slide);
        super.onDetachedFromWindow();
    }

    private final class CarouselPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Without a ViewListener each page here is a blank View; the library's CarouselView
            // throws when neither an image nor a view listener is set.
            View page = viewListener != null ? viewListener.setViewForPosition(position) : new View(getContext());
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
