package models;

/**
 * Holder type of two screens' unused fields (TrendingFollowingPage.configCache,
 * LandingPage.disposables); nothing reads or writes through it.
 */
public class UnusedHolder {
}
