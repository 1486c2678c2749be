package recording;

import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;

import com.dorvovik.dorvovik.DraftPage;
import com.dorvovik.dorvovik.PortraitCameraPage;

/**
 * Clicks on the recording screen:
 * 0: done button, joins the clips and goes on to the cover page;
 * 1: drafts button, opens the drafts (request 1234: a draft that gets posted closes this screen);
 * 2: start button of the timer panel, records after the chosen countdown;
 * 3: switch button, changes between back and front camera.
 */
public class CaptureClickListener implements View.OnClickListener {

    /** Countdown seconds of the timer panel's choices, in the order of its radio buttons. */
    public static final int[] TIMER_SECONDS = {3, 10};

    private final PortraitCameraPage page;
    private final int action;

    public CaptureClickListener(PortraitCameraPage page, int action) {
        this.page = page;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0:
                page.onDoneClicked();
                break;
            case 1:
                page.startActivityForResult(new Intent(page, DraftPage.class), 1234);
                break;
            case 2:
                RadioGroup options = page.speedGroup;
                int index = options.indexOfChild(options.findViewById(options.getCheckedRadioButtonId()));
                page.resumeCountdownSeconds = TIMER_SECONDS[index > 0 && index < TIMER_SECONDS.length ? index : 0];
                page.toggleSecondPanel();
                page.recordBtnClicked();
                break;
            case 3:
                if (page.isRecording) {
                    return;
                }
                page.cameraId = page.cameraId == 1 ? 0 : 1;
                page.releaseRecorder();
                page.setUpCameraPreview();
                page.startRecorder();
                break;
        }
    }
}
