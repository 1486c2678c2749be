/*
 * Signs in as a user and opens BrandPage the way a brand campaign link does, with a brand id and a
 * landing source. It waits for the brand name and its product list to load from StubBackend, then
 * taps the first product. It follows the started intent into OrderActivity and checks the offer's
 * name, its price and a laid-out buy button.
 */
package com.dorvovik.dorvovik.bolo_new.ui.brand_partnership;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvovik.dorvovik.EarningsUser;
import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.StubBackend;
import com.dorvovik.dorvovik.bolo_new.ui.orders.OrderActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A brand campaign opens the brand with its products; a product opens its offer page. */
@RunWith(RobolectricTestRunner.class)
public class BrandPageTest {

    @BeforeClass
    public static void backend() {
        // Started once for the whole class so each test talks to the same StubBackend.
        StubBackend.start();
    }

    @After
    public void signOut() {
        // Signing out after each test keeps one test's user from leaking into the next.
        EarningsUser.signOut();
    }

    @Test
    public void brandListsItsProductsAndAProductOpensItsOffer() throws Exception {
        EarningsUser.signIn("Uma");
        Intent campaign = new Intent().putExtra("brand_id", "7").putExtra("landing_source", "campaign");
        // setClassName gives the bare intent a component, so the activity it launches is
        // BrandPage.
        BrandPage brand = Robolectric.buildActivity(BrandPage.class, campaign.setClassName("com.dorvovik.dorvovik", BrandPage.class.getName())).setup().get();
        // The name view is checked for null before it is read, because the lambda is polled while
        // the page may still be loading.
        StubBackend.waitFor("the brand", () -> brand.findViewById(R.id.tv_brand_name) != null
                && "Chai Corner".equals(((TextView) brand.findViewById(R.id.tv_brand_name)).getText().toString()));
        RecyclerView products = brand.findViewById(R.id.rv_products);
        StubBackend.waitFor("the products", () -> products.findViewHolderForAdapterPosition(0) != null);
        // The brand with id 7 is expected to carry exactly two products.
        assertEquals(2, products.getAdapter().getItemCount());
        products.findViewHolderForAdapterPosition(0).itemView.performClick();

        // Robolectric records the intent the tap started instead of launching it, so the test
        // builds OrderActivity from it by hand.
        Intent offer = shadowOf(brand).getNextStartedActivity();
        // The default of 0 makes a missing ad_id fail the assertion instead of throwing.
        assertEquals(301L, offer.getLongExtra("ad_id", 0));
        OrderActivity page = Robolectric.buildActivity(OrderActivity.class, offer).setup().get();
        StubBackend.waitFor("the offer", () -> "Masala chai pack".equals(((TextView) page.findViewById(R.id.tv_product_name)).getText().toString()));
        assertEquals("\u20B9 199", ((TextView) page.findViewById(R.id.tv_price)).getText().toString());
        // A height above zero shows the button was actually laid out, not just present in the view
        // tree.
        assertTrue("buy is on the page", page.findViewById(R.id.btn_buy_now).getHeight() > 0);
    }
}
