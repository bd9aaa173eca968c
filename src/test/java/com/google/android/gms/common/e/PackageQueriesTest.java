/*
 * Checks that b_2.a gives back the same a_2 object for an activity and for the application, that
 * its field a holds the application, and that its a(name, flags) finds this app's own package but
 * throws NameNotFoundException for a name that is not installed.
 */
package com.google.android.gms.common.e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PackageQueriesTest {

    @Test
    public void oneQueryObjectOnTheApplicationAnswersInstalledPackagesOnly() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        a_2 queries = b_2.a(Robolectric.buildActivity(Activity.class).get());
        assertSame(queries, b_2.a(application));
        assertSame(application, queries.a);

        assertEquals("com.welrovel.android.memoryfamily", queries.a("com.welrovel.android.memoryfamily", 0).packageName);
        assertThrows(PackageManager.NameNotFoundException.class, () -> queries.a("no.such.package", 0));
    }
}
