/*
 * Robolectric tests for the main feed screen, driven by the feed served at MainActivity.API_URL.
 * The tests cover paging on scroll, the done footer, pull to refresh, the cached first page when
 * offline, and the error footer with retry. They also check a loading row during load-more and how
 * the database flag is_on hides or shows the list and the banner. API_URL and the value
 * is_on/is_on are static or shared state. Each test that changes them sets them back, the flag in
 * a finally block.
 */
package com.telladex.robermugabefunnyquotes;

import static com.telladex.robermugabefunnyquotes.AppTestSupport.scrollToBottom;
import static com.telladex.robermugabefunnyquotes.AppTestSupport.shown;
import static com.telladex.robermugabefunnyquotes.AppTestSupport.startMain;
import static com.telladex.robermugabefunnyquotes.AppTestSupport.startServer;
import static com.telladex.robermugabefunnyquotes.AppTestSupport.titles;
import static com.telladex.robermugabefunnyquotes.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.telladex.robermugabefunnyquotes.Activities.MainActivity;
import com.telladex.robermugabefunnyquotes.Fragment.FeedsFragment;
import com.telladex.robermugabefunnyquotes.ViewHolders.LoadingViewHolder;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    /**
     * The feed list, and below it the count of cards its adapter holds, including a loading row
     * while one is shown.
     */
    private static RecyclerView list(MainActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.recycler_feed);
    }

    private static int cards(MainActivity activity) {
        return list(activity).getAdapter().getItemCount();
    }

    @Test
    public void startShowsTheFeedOfTheServerInTheSettingWithTheBanner() throws Exception {
        final MainActivity activity = startMain().get();
        // Starting the activity sets the static API URL from the api_url string resource.
        assertEquals(activity.getString(R.string.api_url), MainActivity.API_URL);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FeedsFragment);
        // The first page holds 5 cards, and the static banner view becomes visible only once it
        // has loaded.
        waitFor(() -> cards(activity) == 5 && MainActivity.mAdViewBanner.getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList("On hard work", "Picture of the week", "The famous speech", "Radio interview",
                "Ten best lines"), titles(list(activity)));
        assertTrue(list(activity).isShown());
        // With the page loaded, the loading-more footer is hidden.
        assertFalse(shown(activity, R.id.layout_loadingmore));
    }

    @Test
    public void scrollingToTheBottomLoadsTheNextPageAndThenShowsDone() throws Exception {
        final MainActivity activity = startMain().get();
        waitFor(() -> cards(activity) == 5);
        scrollToBottom(activity);
        // The second page adds 3 cards for 8, and its last card is the 8th. A further scroll finds
        // no more and shows the done footer, leaving the count at 8.
        waitFor(() -> cards(activity) == 8);
        assertEquals("On the weather", titles(list(activity)).get(7));
        scrollToBottom(activity);
        waitFor(() -> shown(activity, R.id.layout_loadingdone));
        assertEquals(8, cards(activity));
    }

    @Test
    public void aPullStartsTheFeedAgainFromPageOne() throws Exception {
        final MainActivity activity = startMain().get();
        waitFor(() -> cards(activity) == 5);
        scrollToBottom(activity);
        waitFor(() -> cards(activity) == 8);
        // A pull ends in the spinner's view animation, which Robolectric never draws: call the
        // listener that the feed registered, as the end of that animation does.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // mListener is SwipeRefreshLayout's private field for the listener set on it, so it is
        // read by reflection.
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.swipe_refresh_layout))).onRefresh();
        // After the refresh the count falls from 8 back to 5. The feed is replaced by page one,
        // not added to.
        waitFor(() -> cards(activity) == 5);
    }

    @Test
    public void theCachedFirstPageShowsAloneWhenOffline() throws Exception {
        final MainActivity online = startMain().get();
        waitFor(() -> cards(online) == 5);
        // A successful first page is stored as the feed cache in PrefManager, so its last title
        // appears in that text.
        assertTrue(new PrefManager(online).getFeedCache().contains("Ten best lines"));

        ConnectivityManager connectivity = (ConnectivityManager) online.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, a newly started activity shows the 5 cached cards. It leaves the
        // loading-more footer hidden, so it does not ask for a next page.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity offline = startMain().get();
        shadowOf(offline.getMainLooper()).idle();
        assertEquals(5, cards(offline));
        assertFalse(shown(offline, R.id.layout_loadingmore));
    }

    @Test
    public void aFailedRequestShowsTheErrorFooterAndRetryAsksAgain() throws Exception {
        startServer();
        // The activity is only created here. The bad URL is set before start, so the first page
        // request the test then watches goes to a path the server lacks.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        String api = MainActivity.API_URL;
        MainActivity.API_URL = api + "/missing";
        final MainActivity activity = controller.start().resume().visible().get();
        waitFor(() -> shown(activity, R.id.layout_loadingerror));
        // A failed first page shows the error footer and leaves the list empty. Restoring the URL
        // and pressing retry loads the 5 cards.
        assertEquals(0, cards(activity));

        MainActivity.API_URL = api;
        activity.findViewById(R.id.btn_retry).performClick();
        waitFor(() -> cards(activity) == 5);
        assertFalse(shown(activity, R.id.layout_loadingerror));

        // A failed later page leaves the list as it is, and retry asks for that page again. The
        // check runs as the list changes: with the fault the cached page was added again and
        // again, and the screen asked without end.
        MainActivity.API_URL = api + "/missing";
        // Only onChanged is overridden, so the range notifications for single inserted or removed
        // rows pass. A whole-list change while the later page fails ends the test.
        RecyclerView.AdapterDataObserver unchanged = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                fail("the list changed to " + cards(activity) + " cards");
            }
        };
        list(activity).getAdapter().registerAdapterDataObserver(unchanged);
        scrollToBottom(activity);
        waitFor(() -> shown(activity, R.id.layout_loadingerror));
        // The observer is removed before the retry, because the successful retry must change the
        // list.
        list(activity).getAdapter().unregisterAdapterDataObserver(unchanged);
        MainActivity.API_URL = api;
        activity.findViewById(R.id.btn_retry).performClick();
        // Retry asks for the failed second page again and brings the count to 8.
        waitFor(() -> cards(activity) == 8);
    }

    @Test
    public void loadingMoreShowsALoadingRow() throws Exception {
        final MainActivity activity = startMain().get();
        waitFor(() -> cards(activity) == 5);
        ((FeedsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).onLoadMore();
        shadowOf(activity.getMainLooper()).idle();
        // While the next page is loading, position 5, just after the 5 cards, holds a
        // LoadingViewHolder.
        assertTrue(list(activity).findViewHolderForAdapterPosition(5) instanceof LoadingViewHolder);
    }

    @Test
    public void isOnHidesOrShowsTheListAndTheBanner() throws Exception {
        ActivityController<MainActivity> controller = startMain();
        final RecyclerView before = list(controller.get());
        waitFor(() -> before.getVisibility() == View.VISIBLE);
        // Turning the screen makes a new feed; the old one follows is_on no longer.
        controller.recreate();
        final MainActivity activity = controller.get();
        // The recreated activity has a new list that must load and show before the flag is
        // changed.
        waitFor(() -> cards(activity) == 5 && list(activity).getVisibility() == View.VISIBLE);
        DatabaseReference isOn = FirebaseDatabase.getInstance().getReference("is_on");
        try {
            isOn.child("is_on").setValue(0);
            // The value 0 hides both the list and the banner. The old list stays visible, which
            // shows that it no longer follows the flag.
            waitFor(() -> list(activity).getVisibility() == View.GONE && MainActivity.mAdViewBanner.getVisibility() == View.GONE);
            assertEquals(View.VISIBLE, before.getVisibility());
            // The value 2 shows the list and banner again. Removing the value with null hides the
            // list.
            isOn.child("is_on").setValue(2);
            waitFor(() -> list(activity).getVisibility() == View.VISIBLE && MainActivity.mAdViewBanner.getVisibility() == View.VISIBLE);
            isOn.child("is_on").setValue(null);
            waitFor(() -> list(activity).getVisibility() == View.GONE);
        } finally {
            // Other tests wait for is_on to be 1, so the flag is put back even when an assertion
            // fails.
            isOn.child("is_on").setValue(1);
        }
    }
}
