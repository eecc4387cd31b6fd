/*
 * Checks that SmcPackage, loaded through Host, registers each module and view manager under the
 * name the tests use to look it up.
 */
package com.velrilor.smc;

import com.reactlibrary.sm_maproute.SMOMapRouteManager;
import com.reactlibrary.sm_mapview.SmoMapViewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SmcPackageTest {
    @Test
    public void loadsEveryModuleAndViewManager() {
        Host host = new Host();
        // instanceof is false for null, so a missing or misnamed entry fails as well.
        assertTrue(host.get("ApiModule") instanceof ApiModule);
        assertTrue(host.get("LoadingModule") instanceof LoadingModule);
        assertTrue(host.get("UtilsModule") instanceof UtilsModule);
        assertTrue(host.get("sm_mapview_SmoMapView") instanceof SmoMapViewManager);
        assertTrue(host.get("sm_maproute_MapRoute") instanceof SMOMapRouteManager);
    }
}
