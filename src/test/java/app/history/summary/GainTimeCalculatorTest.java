/*
 * Checks when GainTimeCalculator says a US 70-hour driver gets hours back, reading a calculator
 * built by HosFixture at a given instant. HosFixture boots the app under Robolectric, so
 * endProcess clears its per-process state after each test.
 */
package app.history.summary;

import static app.history.filter.HosFixture.at;
import static org.junit.Assert.assertEquals;

import app.history.filter.HosFixture;

import com.solnonia.hos.model.impl.Cycle;
import com.solnonia.hos.model.impl.EventType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** When hours come back: the shift after 10 hours off, the cycle after 34 hours off (US property). */
@RunWith(RobolectricTestRunner.class)
public class GainTimeCalculatorTest {
    @After
    public void endProcess() {
        HosFixture.endProcess();
    }

    @Test
    public void offDutySinceSixGivesTheShiftBackAtFourAndTheCycleTwoDaysLater() {
        // The driver goes off duty at 18:00 on day 2. Ten hours later is 04:00 on day 3, and 34
        // hours later is 04:00 on day 4.
        HosFixture f = new HosFixture(Cycle.US70hr8days).shift(2, 6, 7, 18);
        GainTimeCalculator.GainTime gain = GainTimeCalculator.INSTANCE.calculate(f.usa(), at(2, 20, 0));
        assertEquals(GainTimeCalculator.ResetState.SHIFT_RESET, gain.getWhich());
        assertEquals(at(3, 4, 0), gain.getWhen());
        assertEquals(at(4, 4, 0), gain.getWhenWillCycleResetOccur());
    }
}
