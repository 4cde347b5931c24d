/*
 * Robolectric tests for the four post detail screens, the picture viewer and the web view, each
 * reached from the Intent that tapCard returns for a feed card. The tests check comment paging
 * with its done and error footers, sending a comment through a name-and-rating dialog, sharing,
 * the interstitial count and the shared is_on flag. Shared static state is changed in place:
 * MainActivity.API_URL is pointed at a bad path and set back, and the database value is_on/is_on
 * is restored to 1 in a finally block.
 */
package com.telladex.robermugabefunnyquotes;

import static com.telladex.robermugabefunnyquotes.AppTestSupport.open;
import static com.telladex.robermugabefunnyquotes.AppTestSupport.scrollToBottom;
import static com.telladex.robermugabefunnyquotes.AppTestSupport.shown;
import static com.telladex.robermugabefunnyquotes.AppTestSupport.showsALoadedPicture;
import static com.telladex.robermugabefunnyquotes.AppTestSupport.tapCard;
import static com.telladex.robermugabefunnyquotes.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.telladex.robermugabefunnyquotes.Activities.Detail_Image;
import com.telladex.robermugabefunnyquotes.Activities.Detail_Text;
import com.telladex.robermugabefunnyquotes.Activities.Detail_URL;
import com.telladex.robermugabefunnyquotes.Activities.Detail_Video;
import com.telladex.robermugabefunnyquotes.Activities.ImageViewer;
import com.telladex.robermugabefunnyquotes.Activities.MainActivity;
import com.telladex.robermugabefunnyquotes.Activities.MyWebView;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    /**
     * Counts the items in the comment list's adapter, which includes only what has been loaded so
     * far.
     */
    private static int comments(Activity screen) {
        return ((RecyclerView) screen.findViewById(R.id.recycler_comment)).getAdapter().getItemCount();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Sending a comment needs both GET_ACCOUNTS and at least one Google account on the device. The
     * tests that post call this first; the permission test calls it midway to cross from the
     * denied case to the allowed one.
     */
    private static void allowAccounts() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("reader@mail.example", "com.google"));
    }

    @Test
    public void theTextPostShowsItsCommentsPageByPage() throws Exception {
        final Detail_Text screen = open(tapCard(0, R.id.relativeLayoutFeed));
        assertEquals("On hard work", text(screen, R.id.tv_detail_title));
        assertEquals("I never retire; I only get tired of sitting down.", text(screen, R.id.tv_detail_description));
        final ImageView author = (ImageView) screen.findViewById(R.id.iv_profile_pic);
        // The first comment page holds 5 items, and the wait also covers the author's picture
        // loading.
        waitFor(() -> comments(screen) == 5 && showsALoadedPicture(author));
        scrollToBottom(screen);
        // Scrolling to the bottom brings the second page and takes the count from 5 to 7. A
        // further scroll finds nothing more and shows the done footer.
        waitFor(() -> comments(screen) == 7);
        scrollToBottom(screen);
        waitFor(() -> shown(screen, R.id.layout_loadingdone));
    }

    @Test
    public void aPostWithoutCommentsShowsDone() throws Exception {
        // Card 7 belongs to a post with no comments, so the done footer appears at once and the
        // list stays at 0.
        final Detail_Text screen = open(tapCard(7, R.id.relativeLayoutFeed));
        waitFor(() -> shown(screen, R.id.layout_loadingdone));
        assertEquals(0, comments(screen));
    }

    @Test
    public void failedCommentsShowTheErrorViewAndRetryLoadsThem() throws Exception {
        // The Intent is taken while the API URL still works, so the feed can load. Only the detail
        // screen opened afterwards sees the bad path.
        Intent post = tapCard(0, R.id.relativeLayoutFeed);
        String api = MainActivity.API_URL;
        MainActivity.API_URL = api + "/missing";
        final Detail_Text screen = open(post);
        waitFor(() -> shown(screen, R.id.layout_loadingerror));
        assertEquals("Error occurred while loading data. Please try agian.", ShadowToast.getTextOfLatestToast());
        // The URL is restored before the retry, so the retry's request succeeds and loads the
        // first 5 comments.
        MainActivity.API_URL = api;
        screen.findViewById(R.id.btn_retry).performClick();
        waitFor(() -> comments(screen) == 5 && !shown(screen, R.id.layout_loadingerror));
    }

    @Test
    public void aPostedCommentIsSentAndAppearsAfterTheReload() throws Exception {
        allowAccounts();
        final Detail_Image screen = open(tapCard(1, R.id.relativeLayoutFeed));
        waitFor(() -> comments(screen) > 0);
        ((EditText) screen.findViewById(R.id.etComment)).setText("Made my day");
        screen.findViewById(R.id.btnSendComment).performClick();

        // The send button opens a form dialog for the commenter's name and a rating. The form is
        // held so it can be told apart from the result dialog that follows.
        AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = (EditText) form.findViewById(R.id.et_rating_name);
        // With no saved username, the name field starts filled with "User".
        assertEquals("User", name.getText().toString());
        name.setText("Tapiwa");
        ((RatingBar) form.findViewById(R.id.ratingBar_comment_rating)).setRating(4.5f);
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The form itself is still an AlertDialog and stays the latest dialog until the result
        // dialog opens. Comparing against it makes the wait end only when a new dialog is shown.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != form);
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Comment is successfully sent.", message.getText().toString());
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler_comment);
        // After a successful send the list reloads with the new comment as its first child. The
        // name and the 4.5 rating from the form are then read from that row.
        waitFor(() -> list.getChildCount() > 0 && ((TextView) list.getChildAt(0).findViewById(R.id.tv_comment)).getText().toString().equals("Made my day"));
        View newest = list.getChildAt(0);
        assertEquals("Tapiwa", ((TextView) newest.findViewById(R.id.tv_comment_name)).getText().toString());
        assertEquals(4.5f, ((RatingBar) newest.findViewById(R.id.rb_comment_rating)).getRating(), 0);
        // A sent comment clears the input field. The name typed into the form is also saved in
        // PrefManager for the next comment.
        assertEquals("", text(screen, R.id.etComment));
        assertEquals("Tapiwa", new PrefManager(screen).getUsername());
    }

    @Test
    public void sendingNeedsTextAndTheAccountsPermission() throws Exception {
        Detail_Text screen = open(tapCard(0, R.id.relativeLayoutFeed));
        ((EditText) screen.findViewById(R.id.etComment)).setText("Hello");
        screen.findViewById(R.id.btnSendComment).performClick();
        // Without GET_ACCOUNTS, pressing send shows this toast and asks for the permission with
        // request code 101, even though text was typed.
        assertEquals("Permission is denied. Please Enable Permission", ShadowToast.getTextOfLatestToast());
        assertEquals(101, shadowOf(screen).getLastRequestedPermission().requestCode);

        allowAccounts();
        ((EditText) screen.findViewById(R.id.etComment)).setText("");
        screen.findViewById(R.id.btnSendComment).performClick();
        assertEquals("Please write comment first.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsThePostAndHomeAndBackFinish() throws Exception {
        Detail_Text text = open(tapCard(0, R.id.relativeLayoutFeed));
        shadowOf(text).clickMenuItem(R.id.action_share);
        // Share starts a chooser whose EXTRA_INTENT holds the actual ACTION_SEND intent.
        Intent chooser = shadowOf(text).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text keeps the description's HTML tags, while the description view shows the
        // same text without them. The shared text ends with the app link string.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("I never <b>retire</b>"));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(text.getString(R.string.app_link)));

        Detail_URL link = open(tapCard(4, R.id.relativeLayoutFeed));
        shadowOf(link).clickMenuItem(R.id.action_share);
        share = shadowOf(link).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // For a link post, the shared text is the URL, a newline, then the description.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("https://example.com/best-lines\nA list"));

        // Both the toolbar's home item and the back key finish the detail screen.
        shadowOf(text).clickMenuItem(android.R.id.home);
        assertTrue(text.isFinishing());
        link.onBackPressed();
        assertTrue(link.isFinishing());
    }

    @Test
    public void aClosedTextScreenNoLongerFollowsIsOn() throws Exception {
        final ActivityController<Detail_Text> screen = Robolectric.buildActivity(Detail_Text.class, tapCard(0, R.id.relativeLayoutFeed)).setup();
        // is_on is a private field, so it is read by reflection. The wait then proves that the
        // screen has received the database value 1.
        final Field isOn = Detail_Text.class.getDeclaredField("is_on");
        isOn.setAccessible(true);
        waitFor(() -> isOn.getLong(screen.get()) == 1);
        screen.destroy();
        DatabaseReference value = FirebaseDatabase.getInstance().getReference("is_on/is_on");
        try {
            // After destroy() the screen must have stopped listening. Writing 0 and draining the
            // main looper must therefore leave the field at 1.
            value.setValue(0);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, isOn.getLong(screen.get()));
        } finally {
            // Other tests wait for is_on to be 1, so the value is put back even if the assertion
            // fails.
            value.setValue(1);
        }
    }

    @Test
    public void theThirdOpeningRequestsAnInterstitialThatBackShows() throws Exception {
        Intent post = tapCard(0, R.id.relativeLayoutFeed);
        PrefManager prefs = new PrefManager(RuntimeEnvironment.getApplication());
        // Each opening is closed with back. After two openings the stored ad count is 2, and the
        // third opening resets it to 0.
        open(post).onBackPressed();
        open(post).onBackPressed();
        assertEquals(2, prefs.getAdCount());
        open(post).onBackPressed();
        assertEquals(0, prefs.getAdCount());
    }

    @Test
    public void theVideoScreenPlaysThePostsVideoWithTheAuthorsPicture() throws Exception {
        Intent post = tapCard(2, R.id.relativeLayoutFeed);
        // Card 2's Intent carries the author's picture URL, built from SERVER_URL and the image
        // path.
        assertEquals(MainActivity.SERVER_URL + "images/user_green.png", post.getStringExtra("thumbnail_url"));
        Detail_Video screen = open(post);
        // The view with id youtube_view is read as a TextView and holds the video id taken from
        // the post's link.
        assertEquals("Qw3rTy12345", text(screen, R.id.youtube_view));
        final ImageView author = (ImageView) screen.findViewById(R.id.iv_profile_pic);
        waitFor(() -> showsALoadedPicture(author));
    }

    @Test
    public void theVideoIdComesFromEachFormOfYouTubeAddress() {
        for (String url : new String[]{"https://www.youtube.com/watch?v=Qw3rTy12345", "https://youtu.be/Qw3rTy12345",
                "https://m.youtube.com/watch?feature=share&v=Qw3rTy12345", "https://www.youtube.com/embed/Qw3rTy12345?rel=0"}) {
            // The id is taken from the v parameter of the watch link, even when other query
            // parameters come first, and from the path of youtu.be and embed links. Any query
            // after the embed path is dropped. The URL is the assertion message, so a failure
            // names the form that broke.
            assertEquals(url, "Qw3rTy12345", Utils.getVideoId(url));
        }
        // A link that is not a YouTube address gives null rather than an id.
        assertEquals(null, Utils.getVideoId("https://example.com/best-lines"));
    }

    @Test
    public void theImagePostsPictureOpensTheViewerWhoseTapsAnswer() throws Exception {
        Detail_Image screen = open(tapCard(1, R.id.relativeLayoutFeed));
        assertEquals("Picture of the week", text(screen, R.id.tv_detail_title));
        screen.findViewById(R.id.iv_main).performClick();
        Intent viewer = shadowOf(screen).getNextStartedActivity();
        assertEquals(ImageViewer.class.getName(), viewer.getComponent().getClassName());
        // Tapping the picture starts ImageViewer with the post's image URL in the "url" extra.
        assertEquals(MainActivity.SERVER_URL + "images/post_orange.png", viewer.getStringExtra("url"));

        ImageViewer photo = open(viewer);
        final ImageView picture = (ImageView) photo.findViewById(R.id.photo_drawee_view);
        waitFor(() -> picture.getDrawable() != null);
        // A tap at the view's centre lands on the picture, and the toast reports the tap as
        // fractions of the picture, 0.5 and 0.5.
        tap(picture, picture.getWidth() / 2f, picture.getHeight() / 2f);
        assertEquals("onPhotoTap :  x =  0.5; y = 0.5", ShadowToast.getTextOfLatestToast());
        // A point one pixel below the top edge is expected to fall outside the drawn picture, so
        // the viewer reports a view tap instead of a photo tap.
        tap(picture, picture.getWidth() / 2f, 1);
        assertEquals("onViewTap", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Sends a DOWN then an UP at the same point 10 ms apart, which the view's gesture handling
     * takes as a single tap.
     */
    private static void tap(View view, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void linksOpenInTheWebViewAndTheLinkScreenShowsTheAuthor() throws Exception {
        MyWebView web = open(tapCard(4, R.id.btn_more_action));
        assertEquals("Ten best lines", web.getTitle());
        // MyWebView's content frame has the WebView as its first child, and the shadow records the
        // last URL that view loaded.
        WebView page = (WebView) ((android.view.ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://example.com/best-lines", shadowOf(page).getLastLoadedUrl());

        Detail_URL link = open(tapCard(4, R.id.relativeLayoutFeed));
        final ImageView author = (ImageView) link.findViewById(R.id.iv_profile_pic);
        waitFor(() -> showsALoadedPicture(author));
        // On the link screen, the open-URL icon starts MyWebView with the post's link in the "url"
        // extra.
        link.findViewById(R.id.iv_openurl).performClick();
        Intent opened = shadowOf(link).getNextStartedActivity();
        assertEquals(MyWebView.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://example.com/best-lines", opened.getStringExtra("url"));
    }
}
