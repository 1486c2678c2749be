package live;

/**
 * The home screen's "Upcoming" tab: live sessions that start later.
 */
public class UpcomingLiveFragment extends LiveListFragment {

    @Override
    protected String listType() {
        return "upcoming";
    }
}
