/*
 * Checks that the manifest registers StartServiceOnBootReciever for ACTION_BOOT_COMPLETED. It then
 * checks that delivering that broadcast starts no service, as recorded by StubBackend, and no
 * activity.
 */
package com.dorvovik.dorvovik.reciever;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Looper;

import com.dorvovik.dorvovik.StubBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The boot broadcast reaches the receiver the manifest declares, which starts nothing. */
@RunWith(RobolectricTestRunner.class)
public class StartServiceOnBootRecieverTest {

    @Test
    public void bootCompletedReachesTheReceiverAndStartsNothing() {
        Application app = RuntimeEnvironment.getApplication();
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        boolean declared = false;
        // getReceiversForIntent lists the receivers registered for this action; declared turns
        // true if any one of them is of this class.
        for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(boot)) {
            declared |= receiver instanceof StartServiceOnBootReciever;
        }
        assertTrue(declared);
        app.sendBroadcast(boot);
        // The broadcast is delivered on the main looper, so idling it runs onReceive before the
        // two checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(StubBackend.nextStartedService());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
