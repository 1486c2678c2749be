package profile;

import com.dorvovik.dorvovik.ProfilePage;

/**
 * The profile page's playback tick: reschedules itself every second while a video plays
 * (ProfilePage.schedulePositionUpdate).
 */
public class ProfilePlaybackTick implements Runnable {

    private final ProfilePage page;

    public ProfilePlaybackTick(ProfilePage page, int code) {
        this.page = page;
    }

    @Override
    public void run() {
        ProfilePage.schedulePositionUpdate(page);
    }
}
