package live;

/**
 * The home screen's "All" tab: every live session.
 */
public class LiveFragment extends LiveListFragment {

    @Override
    protected String listType() {
        return "all";
    }
}
