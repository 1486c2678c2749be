package recording;

import android.widget.RadioGroup;

import com.dorvovik.dorvovik.PortraitCameraPage;

/**
 * Speed choice of the recording screen: 0.3x, 0.5x, 1x, 2x and 3x set the speed option -2 to 2
 * that the next clip is recorded with.
 */
public class RateChangeListener implements RadioGroup.OnCheckedChangeListener {

    private final PortraitCameraPage page;

    public RateChangeListener(PortraitCameraPage page) {
        this.page = page;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == page.radioButton1.getId()) {
            page.currentSpeedOption = -2;
        } else if (checkedId == page.radioButton2.getId()) {
            page.currentSpeedOption = -1;
        } else if (checkedId == page.radioButton4.getId()) {
            page.currentSpeedOption = 1;
        } else if (checkedId == page.radioButton5.getId()) {
            page.currentSpeedOption = 2;
        } else {
            page.currentSpeedOption = 0;
        }
    }
}
