package recording;

import android.view.View;

import com.dorvovik.dorvovik.PortraitCameraPage;

import effect.EffectType;

/**
 * Clicks on the recording screen:
 * 0: reset button of the effects panel, back to the plain picture;
 * 1: effects button, opens the effects panel;
 * 2: timer button, opens the timer panel;
 * 3: flash button, turns the torch on or off.
 */
public class CameraClickListener implements View.OnClickListener {

    private final PortraitCameraPage page;
    private final int action;

    public CameraClickListener(PortraitCameraPage page, int action) {
        this.page = page;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0:
                page.effectPresenter.select(EffectType.DEFAULT);
                break;
            case 1:
                page.toggleEffectsPanel();
                break;
            case 2:
                page.toggleSecondPanel();
                break;
            case 3:
                if (page.recorder != null) {
                    page.recorder.switchFlashMode();
                }
                page.isFlashOn = !page.isFlashOn;
                page.updateFlashIcon();
                break;
        }
    }
}
