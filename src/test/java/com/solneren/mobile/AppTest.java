package com.solneren.mobile;

import com.solneren.mobile.host.StandInSite;
import com.solneren.mobile.storage.RecentSearchStore;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each test gets a new application from Robolectric, the stand-in site, and a recent-search store
 * that reads this application's preferences.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void startSite() throws Exception {
        StandInSite.start();
        restartSearchStore();
    }

    /** Drops the process-wide store, so the next reader opens the saved preferences again. */
    protected static void restartSearchStore() throws Exception {
        Field instance = RecentSearchStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The recent searches as a new reader finds them saved. */
    protected static List<String> savedSearches() throws Exception {
        restartSearchStore();
        return RecentSearchStore.getInstance(RuntimeEnvironment.getApplication()).loadSearches();
    }
}
