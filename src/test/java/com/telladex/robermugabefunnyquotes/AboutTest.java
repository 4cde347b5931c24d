/*
 * Robolectric tests of the About screen against the Firebase database. They cover the app list it
 * shows, how it follows changes to more_apps, how it stops following once destroyed, and the
 * install button with and without GET_ACCOUNTS. The tests expect three apps under more_apps, with
 * "Daily Jokes" first. A test that writes an app4 entry removes it in a finally block, so later
 * tests see three again. Rows are read straight off the RecyclerView's children, and waitFor runs
 * the main looper until the Firebase callbacks have changed them.
 */
package com.telladex.robermugabefunnyquotes;

import static com.telladex.robermugabefunnyquotes.AppTestSupport.open;
import static com.telladex.robermugabefunnyquotes.AppTestSupport.startMain;
import static com.telladex.robermugabefunnyquotes.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.telladex.robermugabefunnyquotes.Activities.About;
import com.telladex.robermugabefunnyquotes.Activities.MainActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    /**
     * Reaches About the way a user does, through the menu of MainActivity, then starts whatever
     * activity that tap asked for.
     */
    private static About openAbout() throws Exception {
        MainActivity main = startMain().get();
        shadowOf(main).clickMenuItem(R.id.action_about);
        return open(shadowOf(main).getNextStartedActivity());
    }

    /**
     * Reads only the rows currently attached as children, not the adapter's items.
     */
    private static List<String> titles(About about) {
        List<String> titles = new ArrayList<>();
        RecyclerView list = (RecyclerView) about.findViewById(R.id.more_apps_recycler);
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.more_apps_tv_title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void aboutSignsInAndFollowsTheOtherApps() throws Exception {
        final About about = openAbout();
        waitFor(() -> titles(about).size() == 3);
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals("Daily Jokes", titles(about).get(0));

        DatabaseReference apps = FirebaseDatabase.getInstance().getReference("more_apps");
        Map<String, Object> app = new HashMap<>();
        app.put("title", "Proverbs");
        app.put("appID", "market://details?id=com.example.proverbs");
        try {
            // A new child must appear without reopening the screen, and a later change to one of
            // its fields must replace its title in place, keeping four rows rather than adding a
            // fifth.
            apps.child("app4").setValue(app);
            waitFor(() -> titles(about).contains("Proverbs"));
            apps.child("app4/title").setValue("Old Proverbs");
            waitFor(() -> titles(about).contains("Old Proverbs") && titles(about).size() == 4);
        } finally {
            // Setting null deletes the node, restoring the three-app state that the other tests
            // rely on, even when an assertion above fails.
            apps.child("app4").setValue(null);
        }
        // Waits for the removal as well, so the screen is shown to drop deleted children.
        waitFor(() -> titles(about).size() == 3 && !titles(about).contains("Old Proverbs"));
    }

    @Test
    public void aClosedAboutNoLongerFollowsTheOtherApps() throws Exception {
        ActivityController<About> controller = Robolectric.buildActivity(About.class).setup();
        final About about = controller.get();
        waitFor(() -> about.moreApps.size() == 3);
        // Once destroyed, the activity must no longer listen: a write that would add a fourth app
        // then leaves moreApps at three.
        controller.destroy();
        DatabaseReference title = FirebaseDatabase.getInstance().getReference("more_apps/app4/title");
        try {
            // Writing only app4/title creates app4 with just a title, which is enough to reach any
            // listener still attached.
            title.setValue("Proverbs");
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(3, about.moreApps.size());
        } finally {
            title.setValue(null);
        }
    }

    @Test
    public void installOpensTheAppAndLogsIt() throws Exception {
        // Grants GET_ACCOUNTS and adds one account whose name is an e-mail address, so that the
        // logged email can be checked against it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("reader@mail.example", "com.google"));
        final About about = openAbout();
        waitFor(() -> titles(about).size() == 3);
        final List<Map<?, ?>> logs = new ArrayList<>();
        // The child key is the full appID string, and its value is read as a map of entries, one
        // per logged tap.
        FirebaseDatabase.getInstance().getReference("app_install_log").child("market://details?id=com.example.dailyjokes")
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        if (snapshot.getValue() != null) {
                            logs.addAll(((Map<String, Map<?, ?>>) snapshot.getValue()).values());
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });

        RecyclerView list = (RecyclerView) about.findViewById(R.id.more_apps_recycler);
        list.getChildAt(0).findViewById(R.id.more_apps_btn_install_app).performClick();
        // Read right after the click with no looper run, so the store intent must be started
        // inside the click handler itself.
        Intent opened = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("market://details?id=com.example.dailyjokes", opened.getDataString());
        waitFor(() -> !logs.isEmpty());
        // Takes the last entry, because the key is never cleared and entries from earlier taps can
        // be present.
        Map<?, ?> log = logs.get(logs.size() - 1);
        assertEquals("market://details?id=com.example.dailyjokes", log.get("appID"));
        assertEquals("reader@mail.example", log.get("email"));
        // Compares against the test's own clock, so the timestamp must be epoch milliseconds
        // written near the time of the tap.
        assertTrue(System.currentTimeMillis() - (Long) log.get("timestamp") < 60000);
    }

    @Test
    public void installWithoutTheAccountsPermissionAsksForIt() throws Exception {
        // No permission is granted here, so tapping the second app's button must show the toast
        // and request GET_ACCOUNTS with code 101, the same code Utils.checkAccountPermission uses.
        final About about = openAbout();
        waitFor(() -> titles(about).size() == 3);
        ((RecyclerView) about.findViewById(R.id.more_apps_recycler)).getChildAt(1)
                .findViewById(R.id.more_apps_btn_install_app).performClick();
        assertEquals("Permission is denied. Please enable permision", ShadowToast.getTextOfLatestToast());
        assertEquals(101, shadowOf(about).getLastRequestedPermission().requestCode);
    }
}
