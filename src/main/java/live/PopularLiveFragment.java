package live;

/**
 * The home screen's "Popular" tab: the most watched live sessions.
 */
public class PopularLiveFragment extends LiveListFragment {

    @Override
    protected String listType() {
        return "popular";
    }
}
