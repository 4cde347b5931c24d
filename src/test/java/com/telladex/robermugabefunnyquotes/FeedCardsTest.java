/*
 * Robolectric tests for how the feed adapter binds each kind of post into its card. After both
 * feed pages load there are 8 cards: text, image, video, audio and link posts at 0 to 4, and the
 * store and web adverts at 5 and 6. One test binds a single view holder to several positions in
 * turn, as the list does when it recycles a card. It checks that the last bind leaves nothing from
 * the earlier ones. Another checks the Intents that the two kinds of advert start.
 */
package com.telladex.robermugabefunnyquotes;

import static com.telladex.robermugabefunnyquotes.AppTestSupport.scrollToBottom;
import static com.telladex.robermugabefunnyquotes.AppTestSupport.shown;
import static com.telladex.robermugabefunnyquotes.AppTestSupport.showsALoadedPicture;
import static com.telladex.robermugabefunnyquotes.AppTestSupport.startMain;
import static com.telladex.robermugabefunnyquotes.AppTestSupport.tapCard;
import static com.telladex.robermugabefunnyquotes.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telladex.robermugabefunnyquotes.Activities.MainActivity;
import com.telladex.robermugabefunnyquotes.Activities.MyWebView;
import com.telladex.robermugabefunnyquotes.Adapter.FeedAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedCardsTest {

    /**
     * Returns the bound card at a position. findViewHolderForAdapterPosition gives null for a
     * position that is not laid out, so callers first wait for the list to reach that count.
     */
    private static View card(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    @Test
    public void eachTypeOfPostIsBoundAsItsCard() throws Exception {
        MainActivity activity = startMain().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_feed);
        // Page one gives 5 cards, and one scroll to the bottom brings the next page for 8 in all.
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        final ImageView author = (ImageView) card(list, 0).findViewById(R.id.iv_profile_pic);
        waitFor(() -> showsALoadedPicture(author));
        scrollToBottom(activity);
        waitFor(() -> list.getAdapter().getItemCount() == 8);

        View text = card(list, 0);
        assertEquals("Tendai Moyo", text(text, R.id.tv_name));
        assertEquals("I never retire; I only get tired of sitting down.", text(text, R.id.tv_description));
        assertTrue(text(text, R.id.txv_comment_count).endsWith(" comments"));
        // Only the text post hides the main image. Image and audio posts show it, and the video
        // post shows a play icon over it.
        assertFalse(shown(text, R.id.iv_main));
        assertTrue(shown(card(list, 1), R.id.iv_main));
        assertTrue(shown(card(list, 2), R.id.iv_play_icon));
        assertTrue(shown(card(list, 3), R.id.iv_main));
        assertEquals("Open", text(card(list, 4), R.id.btn_more_action));

        // The store advert reads "Install Now" and "Sponsored", the latter in btn_red_normal. It
        // hides the author's name, date and picture, which post cards show.
        View store = card(list, 5);
        assertEquals("Install Now", text(store, R.id.btn_more_action));
        assertEquals("Sponsored", text(store, R.id.txv_comment_count));
        assertEquals(activity.getResources().getColor(R.color.btn_red_normal),
                ((TextView) store.findViewById(R.id.txv_comment_count)).getCurrentTextColor());
        assertFalse(shown(store, R.id.tv_name) || shown(store, R.id.tv_date) || shown(store, R.id.iv_profile_pic));
        assertEquals("Open", text(card(list, 6), R.id.btn_more_action));
    }

    @Test
    public void aReusedCardShowsOnlyWhatItsOwnPostSets() throws Exception {
        MainActivity activity = startMain().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_feed);
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        scrollToBottom(activity);
        waitFor(() -> list.getAdapter().getItemCount() == 8);
        // As the list does when it reuses one card: the video, then the web advert, then the audio post.
        FeedAdapter adapter = (FeedAdapter) list.getAdapter();
        // One holder of the audio post's view type is bound in turn to the video post, the web
        // advert and the audio post.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(3));
        for (int position : new int[] {2, 6, 3}) {
            adapter.bindViewHolder(holder, position);
        }
        View audio = holder.itemView;
        // After the audio bind, the author views hidden by the advert show again, and the video's
        // play icon is hidden again. The button text and red colour set by the advert are also
        // cleared.
        assertTrue(shown(audio, R.id.tv_name) && shown(audio, R.id.tv_date) && shown(audio, R.id.iv_profile_pic));
        assertFalse(shown(audio, R.id.iv_play_icon));
        assertEquals("", text(audio, R.id.btn_more_action));
        assertNotEquals(activity.getResources().getColor(R.color.btn_red_normal),
                ((TextView) audio.findViewById(R.id.btn_more_action)).getCurrentTextColor());
        // Neither the button nor the card starts anything for the audio post, so the advert's and
        // video's click actions must not survive the rebind.
        audio.findViewById(R.id.btn_more_action).performClick();
        audio.findViewById(R.id.relativeLayoutFeed).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void advertsOpenTheStoreOrTheWebView() throws Exception {
        // The store advert's button starts an ACTION_VIEW intent with a market link to the
        // advertised app.
        Intent store = tapCard(5, R.id.btn_more_action);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.dailyjokes", store.getDataString());

        // Tapping the web advert opens MyWebView with the advert's URL and title as extras.
        Intent page = tapCard(6, R.id.relativeLayoutFeed);
        assertEquals(MyWebView.class.getName(), page.getComponent().getClassName());
        assertEquals("https://example.com/calendar", page.getStringExtra("url"));
        assertEquals("Quote calendar", page.getStringExtra("title"));
    }
}
