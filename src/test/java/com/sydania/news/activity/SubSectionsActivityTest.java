package com.sydania.news.activity;

import static org.junit.Assert.assertEquals;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.sydania.news.model.config.Section;

import app.res.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SubSectionsActivityTest {

    @Test
    public void sectionWithSubsectionsOpensOneTabEach() {
        Section parent = new Gson().fromJson("{\"title\":\"News\",\"subsections\":["
                + "{\"title\":\"Local\",\"feeds\":[{\"feedUrl\":\"http://localhost:8089/feeds/local.json\"}]},"
                + "{\"title\":\"Sports\",\"feeds\":[{\"feedUrl\":\"http://localhost:8089/feeds/sports.json\"}]}]}",
                Section.class);

        SubSectionsActivity activity = Robolectric.buildActivity(SubSectionsActivity.class, SubSectionsActivity.newIntent(
                RuntimeEnvironment.getApplication(), parent, parent.subsections.get(1))).setup().get();

        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Sports", tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString());
    }
}
