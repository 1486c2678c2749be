package home;

import android.view.ViewGroup;

import com.synnapps.carouselview.CarouselView;

/**
 * Sizes the campaign carousel to its banner image: full screen width and the height that keeps
 * the image's aspect ratio (computed by the caller from the image's width and height).
 */
public class BannerResizer implements Runnable {

    private final CarouselView carousel;
    private final int screenWidth;
    private final int scaledHeight;
    private final int imageWidth;
    private final int imageHeight;

    public BannerResizer(CarouselView carousel, int screenWidth, int scaledHeight, int imageWidth, int imageHeight) {
        this.carousel = carousel;
        this.screenWidth = screenWidth;
        this.scaledHeight = scaledHeight;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    @Override
    public void run() {
        if (imageWidth <= 0 || imageHeight <= 0) {
            return;
        }
        ViewGroup.LayoutParams params = carousel.getLayoutParams();
        if (params == null) {
            return;
        }
        params.width = screenWidth;
        params.height = scaledHeight;
        carousel.setLayoutParams(params);
    }
}
