package com.telladex.robermugabefunnyquotes;

import static com.telladex.robermugabefunnyquotes.AppTestSupport.startMain;
import static com.telladex.robermugabefunnyquotes.AppTestSupport.titles;
import static com.telladex.robermugabefunnyquotes.AppTestSupport.waitFor;

import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * README's start, not a test (surefire's default run leaves it out): starts the stand-in API
 * server with stubs/data/api.json, launches the manifest's launcher activity under Robolectric,
 * lets page 1 load and prints the titles of the feed cards that the screen shows.
 * Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        final RecyclerView feed = (RecyclerView) startMain().get().findViewById(R.id.recycler_feed);
        waitFor(() -> feed.getChildCount() > 0);
        for (String title : titles(feed)) {
            System.out.println(title);
        }
    }
}
