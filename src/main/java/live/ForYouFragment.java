package live;

/**
 * The home screen's "For You" tab: live sessions picked for the user.
 */
public class ForYouFragment extends LiveListFragment {

    @Override
    protected String listType() {
        return "for_you";
    }
}
