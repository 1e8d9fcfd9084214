package app.map.overlay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.belronor.android.framework.map.overlay.location.model.WSIMapLocation;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.location.GeoOverlay;
import app.map.core.ServiceLocator;
import app.mapapi.GoogleMapWrapper;
import app.overlay.controller.OverlayController;
import app.overlay.controller.OverlayFeatureListener;
import app.units.DistanceUnit;
import app.units.UnitSetting;

/** The location overlay draws the distance rings while the rings setting is on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocationOverlayTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private boolean ringsEnabled = true;
    private OverlayFeatureListener ringsListener;

    /** Answers by method name (else null/false/0). */
    @SuppressWarnings("unchecked")
    private static <T> T stub(Map<String, Object> answers, Class<?>... types) {
        // Answers are keyed by method name, so all overloads of a name share one answer. The proxy
        // implements every interface given.
        return (T) Proxy.newProxyInstance(LocationOverlayTest.class.getClassLoader(), types, (proxy, method, args) -> {
            Object answer = answers.get(method.getName());
            // A Function answer is computed from the call's arguments, so it can read state that
            // changes later.
            if (answer instanceof Function) {
                return ((Function<Object[], Object>) answer).apply(args);
            }
            // A primitive return type can't take null, so a boxed default is returned instead:
            // false for boolean, 0f for float, otherwise 0.
            if (null == answer && method.getReturnType().isPrimitive()) {
                return boolean.class == method.getReturnType() ? Boolean.FALSE
                        : float.class == method.getReturnType() ? (Object) 0f : (Object) 0;
            }
            return answer;
        });
    }

    @Test
    public void locationOverlayDrawsRingsWhenRingsAreEnabled() {
        GoogleMap[] map = new GoogleMap[1];
        new MapView(context).getMapAsync(googleMap -> map[0] = googleMap);
        // The map arrives through a callback posted to the main looper. Idling the looper runs it,
        // so map[0] is set from here on.
        shadowOf(Looper.getMainLooper()).idle();

        Map<String, Object> controller = new HashMap<>();
        controller.put("isRingsAvailable", true);
        controller.put("isAvailable", true);
        // One function answers both queries and reads the field on each call, so flipping
        // ringsEnabled later switches the rings and the overlay together.
        Function<Object[], Object> enabled = args -> ringsEnabled;
        controller.put("isRingsEnabled", enabled);
        controller.put("isEnabled", enabled);
        // The listener the overlay registers is kept so the test can announce a change later.
        controller.put("addListener", (Function<Object[], Object>) a -> {
            ringsListener = (OverlayFeatureListener) a[0];
            return null;
        });
        Map<String, Object> units = new HashMap<>();
        units.put("getDistanceUnit", DistanceUnit.KM);
        Map<Class<?>, Object> settings = new HashMap<>();
        settings.put(OverlayController.class, stub(controller, OverlayController.class));
        settings.put(UnitSetting.class, stub(units, UnitSetting.class));
        Map<String, Object> locator = new HashMap<>();
        // Settings are looked up by their class. Any unknown class gets null.
        locator.put("get", (Function<Object[], Object>) a -> settings.get(a[0]));
        WSIMapLocation newYork = new WSIMapLocation(new LatLng(40.7128, -74.006), true);
        Map<String, Object> source = new HashMap<>();
        source.put("getLocation", newYork);
        Map<String, Object> host = new HashMap<>();
        host.put("getMap", map[0]);
        host.put("isAttached", true);

        LocationOverlay locationOverlay = new LocationOverlay(context, stub(source, GeoOverlay.class),
                stub(locator, ServiceLocator.class));
        Bundle saved = new Bundle();
        // The key is the class's simple name plus "_location".
        saved.putParcelable(LocationOverlay.class.getSimpleName() + "_location", newYork);
        locationOverlay.restoreState(saved);
        // A single host object implements both interfaces.
        locationOverlay.attach(stub(host, MapOverlayHost.class, GoogleMapWrapper.class));
        locationOverlay.onStart();

        List<Circle> circles = map[0].getShapes(Circle.class);
        assertEquals(2, circles.size());
        // Circle radii are in metres, so these are the 20 km and 50 km rings in kilometre units.
        assertEquals(Arrays.asList(20000.0, 50000.0), Arrays.asList(circles.get(0).getRadius(), circles.get(1).getRadius()));
        assertEquals(newYork.getLatLng(), circles.get(0).getCenter());

        ringsEnabled = false;
        // The flag is flipped before the change is announced, so the overlay reads false and
        // removes both rings.
        ringsListener.onFeatureChanged(overlay.OverlayType.NOTHING);
        assertEquals(0, map[0].getShapes(Circle.class).size());
    }
}
