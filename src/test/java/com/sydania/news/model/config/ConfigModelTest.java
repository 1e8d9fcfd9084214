/*
 * Tests config models parsed with Gson. PushBehavior finds its default provider by name and
 * reports that provider's inbox flag. A Section's parsed colours survive a Parcel round trip.
 */
package com.sydania.news.model.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Parcel;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigModelTest {

    @Test
    public void defaultPushProviderIsTheNamedOne() {
        PushBehavior push = new Gson().fromJson("{\"defaultProvider\": \"urbanAirship\", \"providers\": ["
                + "{\"name\": \"oneSignal\"}, {\"name\": \"other\"}, {\"name\": \"urbanAirship\", \"showInbox\": false}]}",
                PushBehavior.class);
        // The default provider is picked by its name, urbanAirship, not by its place in the list,
        // where it comes third.
        assertEquals("urbanAirship", push.getDefaultProvider().name);
        // The default provider sets showInbox to false, so the inbox is off.
        assertFalse(push.inboxEnabled());
    }

    @Test
    public void sectionKeepsItsColorsThroughAParcel() {
        Section section = new Gson().fromJson("{\"title\": \"Sports\", \"categoryForegroundColor\": \"FF0000\","
                + " \"categoryBackgroundColor\": \"#00FF00\"}", Section.class);
        // Called before the section is written to the parcel, so the colour values are already set
        // when it is written.
        section.postInitialize();
        Parcel parcel = Parcel.obtain();
        section.writeToParcel(parcel, 0);
        // Rewinds the parcel so createFromParcel reads from the start.
        parcel.setDataPosition(0);
        Section copy = Section.CREATOR.createFromParcel(parcel);
        // Both colours come out opaque, whether or not the string has a '#': FF0000 gives
        // 0xFFFF0000 and #00FF00 gives 0xFF00FF00.
        assertEquals(Integer.valueOf(0xFFFF0000), copy.foregroundColorValue);
        assertEquals(Integer.valueOf(0xFF00FF00), copy.backgroundColorValue);
    }
}
