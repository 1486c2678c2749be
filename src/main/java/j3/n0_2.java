package j3;

import com.dorvovik.dorvovik.ProfilePage;

/**
 * The profile page's playback tick: reschedules itself every second while a video plays
 * (ProfilePage.schedulePositionUpdate).
 */
public class n0_2 implements Runnable {

    private final ProfilePage page;

    public n0_2(ProfilePage page, int code) {
        this.page = page;
    }

    @Override
    public void run() {
        ProfilePage.schedulePositionUpdate(page);
    }
}
