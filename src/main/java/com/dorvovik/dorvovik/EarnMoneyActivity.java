package com.dorvovik.dorvovik;

/**
 * "Earn money" information page of the drawers and the login screens: the app's "earn_money"
 * text page, shown like the terms (TermsOfServicePage).
 */
public class EarnMoneyActivity extends TermsOfServicePage {

    @Override
    protected String defaultPage() {
        return "earn_money";
    }

    @Override
    protected String titleOf(String page) {
        return "earn_money".equals(page) ? getString(R.string.earn_money) : super.titleOf(page);
    }
}
