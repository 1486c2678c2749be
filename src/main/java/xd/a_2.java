package xd;

/**
 * Holder type of two screens' unused fields (TrendingFollowingPage.configCache,
 * LandingPage.disposables); nothing reads or writes through it.
 */
public class a_2 {
}
