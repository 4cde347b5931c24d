package com.telladex.robermugabefunnyquotes;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.telladex.robermugabefunnyquotes.Activities.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import apiserver.ApiServer;

/**
 * What the tests share: the stand-in API server on the port of the server_url setting, started
 * once, and waiting for the main thread to get what the background requests bring.
 */
public final class AppTestSupport {
    private static ApiServer server;

    private AppTestSupport() {
    }

    public static synchronized void startServer() throws Exception {
        if (server == null) {
            server = ApiServer.start(8089, System.getProperty("api.data.file"));
        }
    }

    /** Runs the main looper until the condition holds, or fails after ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** Starts the launcher activity that the manifest names, as a tap on the app's icon does. */
    public static ActivityController<MainActivity> startMain() throws Exception {
        startServer();
        Context context = RuntimeEnvironment.getApplication();
        // Glide outlives a test and keeps the pictures that its screens still hold: a new Glide
        // for each start loads them anew, as on a fresh start of the app.
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Class<MainActivity> start = (Class<MainActivity>) Class.forName(launch.getComponent().getClassName());
        return Robolectric.buildActivity(start, launch).setup();
    }

    /**
     * Starts the feed, lets the card at the position load (page 2 from position 5 on), taps the
     * view with the given id on it and gives the intent that the tap started.
     */
    public static Intent tapCard(int position, int viewId) throws Exception {
        final MainActivity activity = startMain().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_feed);
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        if (position >= 5) {
            scrollToBottom(activity);
            waitFor(() -> list.getAdapter().getItemCount() == 8);
        }
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Starts the activity that the intent names, with its extras. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws Exception {
        Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Scrolls the screen's NestedScrollView to its very bottom, where the next page is asked for. */
    public static void scrollToBottom(Activity activity) {
        NestedScrollView scroll = (NestedScrollView) activity.findViewById(R.id.nestedscrollview);
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getMeasuredHeight());
    }

    public static boolean shown(Activity activity, int id) {
        return shown(activity.findViewById(android.R.id.content), id);
    }

    public static boolean shown(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Glide's loaded picture. A round author view turns what it is given into one bitmap, so a
     * cross-fade there keeps showing the placeholder, and the layout's own image is no picture.
     */
    public static boolean showsALoadedPicture(ImageView view) {
        return view.getDrawable() instanceof GlideDrawable;
    }

    /** The titles of the cards that the feed list holds, in order. */
    public static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
        }
        return titles;
    }
}
