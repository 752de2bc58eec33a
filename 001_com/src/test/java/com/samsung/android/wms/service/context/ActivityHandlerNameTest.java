/*
 * Checks how ActivityHandler turns the app and view names sent by the band into an Intent. A known
 * pair yields an intent with the platform action. Names with no matching enum value still yield an
 * Intent, one with neither action nor package.
 */
package com.samsung.android.wms.service.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The band names the app and view as text; the handler switches on the names' enum values. */
@RunWith(RobolectricTestRunner.class)
public class ActivityHandlerNameTest {

    @Test
    public void namesTheBandSendsPickTheIntentAndUnknownNamesGiveAnEmptyOne() {
        Context context = RuntimeEnvironment.getApplication();

        Intent history = ActivityHandler.getIntent(context, "PHONE", Model.RequestType.getType("HISTORY"), null, false);
        assertEquals("com.android.phone.action.RECENT_CALLS", history.getAction());

        // Neither name has an enum value, so getType finds no match; the call still returns an
        // Intent, and its null action and package are what the asserts check.
        Intent unknown = ActivityHandler.getIntent(context, "SOME_NEW_APP", Model.RequestType.getType("NO_SUCH_VIEW"), "5", false);
        assertNull(unknown.getAction());
        assertNull(unknown.getPackage());
    }
}
