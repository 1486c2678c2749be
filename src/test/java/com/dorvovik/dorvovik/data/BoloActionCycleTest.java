package com.dorvovik.dorvovik.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The cycle dates a BoloActions breakdown shows: parsing, the unset text and a bad date. */
@RunWith(RobolectricTestRunner.class)
public class BoloActionCycleTest {

    @Test
    public void durationShowsBothDaysOrNotAvailable() {
        BoloActionCycle cycle = new BoloActionCycle();
        assertEquals("Not available - Not available", cycle.getCycleDuration());

        cycle.setCycleStart("2020-03-05");
        cycle.setCycleEnd("2020-03-11");
        assertEquals("05 March 2020 - 11 March 2020", cycle.getCycleDuration());

        cycle.setCycleEnd("next week");   // unparseable: the earlier end stays
        assertEquals("11 March 2020", cycle.getCycleEnd());
    }

    @Test
    public void encashedOnTakesDateAndTimeButShowsTheDay() {
        BoloActionCycle cycle = new BoloActionCycle();
        cycle.setEncashedOn("2020-03-05");   // a plain date is not the format this setter expects
        assertEquals("Not available", cycle.getEncashedOn());
        cycle.setEncashedOn("2020-03-12T10:15:30.1234");
        assertEquals("12 March 2020", cycle.getEncashedOn());
    }
}
