/*
 * Shows one feed item as a full-screen page. The item's details arrive as intent extras, its URL
 * is turned into a video id for an embedded YouTube player, and a paged comment list is fetched
 * from the API below it. Comment pages load through nextData, which runs at creation, from the
 * retry button and when the NestedScrollView reaches its bottom; the isLoading flag and the
 * currenetPage/last_page pair decide whether a request goes out. Posting a comment asks for a name
 * and rating in a dialog, sends them with a POST, then resets paging and reloads page one. An
 * interstitial ad is loaded on some openings and shown on back press, with a counter in
 * PrefManager deciding when.
 */
package com.telladex.robermugabefunnyquotes.Activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telladex.robermugabefunnyquotes.Adapter.CommentsAdapter;
import com.telladex.robermugabefunnyquotes.Callbacks.RequestCallBack;
import com.telladex.robermugabefunnyquotes.Model.Comment;
import com.telladex.robermugabefunnyquotes.Model.Feed;
import com.telladex.robermugabefunnyquotes.Model.User;
import com.telladex.robermugabefunnyquotes.PrefManager;
import com.telladex.robermugabefunnyquotes.R;
import com.telladex.robermugabefunnyquotes.Service.RequestServices;
import com.telladex.robermugabefunnyquotes.Utils;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own player initialization listener, so the two YouTube callbacks below receive the
 * result of the initialize call made in onCreate.
 */
public class Detail_Video extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

    /**
     * Request code passed with the recoverable-error dialog in onInitializationFailure.
     */
    private static final int RECOVERY_DIALOG_REQUEST = 1;


    /**
     * Built from the intent extras in onCreate; its id forms the comment URLs and the feed_id sent
     * with a new comment.
     */
    private Feed feed;

    private TextView tv_title;
    private TextView tv_description;
    private TextView tv_created_at;
    private YouTubePlayerView youTubeView;
    private InterstitialAd mInterstitialAd;

    private ProgressDialog myProgressDialog;
    private Context context;
    /**
     * Id extracted from the feed URL; when null the player still initializes but no video is
     * loaded.
     */
    private String VideoLinkID;
    private PrefManager prefManager;
    private AdRequest adRequest;


    /**
     * Comment Handling
     */

    private Button btn_send_comment;
    private EditText et_comment;
    private boolean isLoadingFromPull = true;
    /**
     * Overwritten with the "total" value of each successful comment page.
     */
    private int total_items = 0;
    /**
     * Holds the parsed comments of page one; later pages are handed to the adapter through addData
     * instead.
     */
    public ArrayList<Comment> comments;
    public RecyclerView.LayoutManager mLayoutManager;
    public CommentsAdapter mAdapter;


    //Loading Views

    private LinearLayout layout_loadingError;
    private LinearLayout layout_loadingMore;
    private LinearLayout layout_loadingDone;
    private Button btn_retry;
    private RecyclerView recyclerView_comment;
    private TextView btn_comment_count;
    /**
     * True while a comment page request is in flight; while it is set, nextData does nothing
     * beyond showing the loading view.
     */
    private boolean isLoading;

    //Paging
    private int currenetPage;
    /**
     * Starts at 1 so the first nextData call passes the nextPage <= last_page check before the
     * server has reported the real page count.
     */
    private int last_page = 1;
    /**
     * Set to currenetPage + 1 at request time and read again in the callback to tell the first
     * page from later ones.
     */
    private int nextPage = 0;

    private ImageView iv_profile_pic;
    private Comment new_comment;
    /**
     * Stored in both branches of onInitializationSuccess.
     */
    private YouTubePlayer youTubePlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title-bar feature must be requested before setContentView below, or the framework
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Keeps the keyboard hidden on entry even though the comment box is an EditText.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        setContentView(R.layout.detail_video);
        context = this;

        feed = new Feed();
        // Stores the ad counter and the last name used for commenting.
        prefManager = new PrefManager(context);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        // Called once per creation, so the ad counter advances by one for each opening until an ad
        // is requested.
        loadAd();

        Bundle bundle = getIntent().getExtras();
        // Without extras the feed keeps its default values; the user object is built from the name
        // and thumbnail URL extras.
        if (bundle != null) {
            feed.setId(bundle.getInt("id"));
            feed.setTitle(bundle.getString("title"));
            feed.setUser(new User(bundle.getString("name"), bundle.getString("thumbnail_url")));
            feed.setPic_url(bundle.getString("img_url"));
            feed.setDescription(bundle.getString("description"));
            feed.setUrl(bundle.getString("url"));
            feed.setCreated_at(bundle.getString("created_at"));
        }

        //Initialize UI
        et_comment = (EditText) findViewById(R.id.etComment);
        btn_send_comment = (Button) findViewById(R.id.btnSendComment);

        //Initialize Components

        tv_title = (TextView) findViewById(R.id.tv_detail_title);
        tv_description = (TextView) findViewById(R.id.tv_detail_description);
        iv_profile_pic = (ImageView) findViewById(R.id.iv_profile_pic);
        tv_created_at = (TextView) findViewById(R.id.tv_date);

        myProgressDialog = new ProgressDialog(context);

        // Title and description are parsed as HTML, so markup in them is rendered rather than
        // shown literally.
        tv_title.setText(Html.fromHtml(feed.getTitle()));
        tv_description.setText(Html.fromHtml(feed.getDescription()));
        tv_created_at.setText(feed.getCreated_at());

        // The thumbnail is loaded only when non-null and non-empty; any exception from Glide is
        // swallowed so the rest of setup still runs.
        try {
            if (feed.getUser().getThumbnail_url() != null && !feed.getUser().getThumbnail_url().equals("")) {
                Glide.with(context).load(feed.getUser().getThumbnail_url()).dontAnimate().into(iv_profile_pic);
            }
        } catch (Exception e) {

        }

        //Comment
        initializeUI();

        // All checks happen in handleCommentSending: permission and non-empty text come before the
        // dialog opens.
        btn_send_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              handleCommentSending();
            }
        });


/** initialize youtube video */
        VideoLinkID = Utils.getVideoId(feed.getUrl());
        youTubeView = (YouTubePlayerView) findViewById(R.id.youtube_view);
        // The result arrives later in onInitializationSuccess or onInitializationFailure on this
        // activity.
        youTubeView.initialize("YOUR_YOUTUBE_API_KEY", this);
     }

    /**
     * Requests an interstitial only once the stored counter is above 1; otherwise it just
     * increments the counter. Example: counter 0 becomes 1 with no request, the next opening turns
     * 1 into 2, and the opening after that sees 2 and requests an ad. The counter is unchanged
     * when an ad is requested, so every later opening requests one until handleBack shows an ad.
     */
    public void loadAd() {
        if (prefManager.getAdCount() > 1) {
            AdRequest request = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(request);
        } else {
            prefManager.setAdCount(prefManager.getAdCount() + 1);
        }
    }

    /**
     * Shows the ad only if it has finished loading, and only then resets the counter to 0,
     * restarting the wait in loadAd.
     */
    public void handleBack() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            prefManager.setAdCount(0);
        }
    }


    /**
     * Binds the comment views, attaches an adapter over the empty comments list, loads the first
     * page and installs the scroll listener. Retry calls nextData again, which asks for
     * currenetPage + 1, the same page that failed.
     */
    public void initializeUI() {
        comments = new ArrayList<>();

        layout_loadingError = (LinearLayout) findViewById(R.id.layout_loadingerror);
        layout_loadingMore = (LinearLayout) findViewById(R.id.layout_loadingmore);
        layout_loadingDone = (LinearLayout) findViewById(R.id.layout_loadingdone);

        btn_retry = (Button) findViewById(R.id.btn_retry);
        btn_comment_count = (TextView) findViewById(R.id.txv_comment_count);
        recyclerView_comment = (RecyclerView) findViewById(R.id.recycler_comment);

        //Setting Adapter
        mLayoutManager = new LinearLayoutManager(context);
        recyclerView_comment.setLayoutManager(mLayoutManager);
        mAdapter = new CommentsAdapter(context, comments);
        recyclerView_comment.setAdapter(mAdapter);

        // Nested scrolling is turned off so the list scrolls with the surrounding
        // NestedScrollView, whose position drives paging.
        ViewCompat.setNestedScrollingEnabled(recyclerView_comment, false);

        btn_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextData();
            }
        });

        //Load Data

        nextData();
        loadRecycleViewEvents();

    }


    /**
     * The bottom-of-scroll trigger is skipped if the layout has no NestedScrollView.
     */
    private void loadRecycleViewEvents() {
        final NestedScrollView nestedScrollView = (NestedScrollView) findViewById(R.id.nestedscrollview);
        if (nestedScrollView != null) {
            nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // The bottom is reached when scrollY equals content height minus viewport
                    // height; e.g. content 2400 and viewport 1800 fire only at scrollY 1800.
                    // Repeated events there are filtered by isLoading inside nextData.
                    if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())) {
                        nextData();
                    }
                }
            });
        }

    }

    /**
     * For ids 1 to 3 exactly one status layout is visible, for 0 none; any other id leaves
     * visibility unchanged.
     */
    public void setLoadingViews(int view_id) {
        switch (view_id) {
            case 0: // idle
                layout_loadingMore.setVisibility(View.GONE);
                layout_loadingError.setVisibility(View.GONE);
                layout_loadingDone.setVisibility(View.GONE);
                break;
            case 1: // loading more
                layout_loadingMore.setVisibility(View.VISIBLE);
                layout_loadingError.setVisibility(View.GONE);
                layout_loadingDone.setVisibility(View.GONE);
                break;
            case 2: // all pages loaded
                layout_loadingMore.setVisibility(View.GONE);
                layout_loadingError.setVisibility(View.GONE);
                layout_loadingDone.setVisibility(View.VISIBLE);
                break;
            case 3: // error
                layout_loadingMore.setVisibility(View.GONE);
                layout_loadingError.setVisibility(View.VISIBLE);
                layout_loadingDone.setVisibility(View.GONE);
                break;

        }
    }

    /**
     * Returns paging to its starting state so the next nextData call asks for page 1, which clears
     * and rebuilds the list. isLoading is not touched here.
     */
    public void resetData() {

        currenetPage = 0;
        total_items = 0;
        last_page = 1;
        nextPage = 0;
    }


    /**
     * Fetches the next comment page if one remains. Example: after page 2 of 3, currenetPage is 2
     * and page 3 is requested; after page 3, nextPage becomes 4, exceeds last_page, and the
     * all-loaded view is shown without a request.
     */
    public void nextData() {
        // Runs before the isLoading check, so a call during an in-flight load still shows the
        // loading view.
        setLoadingViews(1);

        if (!this.isLoading) {

            this.isLoading = true;
            this.nextPage = currenetPage + 1;

            if (this.nextPage <= last_page) {
                // Left empty; the page number travels in the query string.
                final ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
                // Example: feed id 12 and nextPage 2 give API_URL + "/feed/12/comment?page=2".
                String url = MainActivity.API_URL + "/feed/" + feed.getId() + "/comment?page=" + nextPage;

                try {
                    RequestServices requestService = new RequestServices(params, url);
                    requestService.sendGetRequest(new RequestCallBack() {
                        @Override
                        public void successCallback(String response) {
                            try {

                                //Clear data
                                if (nextPage == 1) {
                                    if (mAdapter != null) {
                                        mAdapter.clear();
                                    }
                                }

                                JSONObject jsonObject = new JSONObject(response);
                                if (!jsonObject.isNull("result")) {
                                    JSONObject resultJson = jsonObject.getJSONObject("result");
                                    // Paging state comes from the server's "result" object; if
                                    // "result" is null these keep their old values and no comments
                                    // are added.
                                    currenetPage = resultJson.getInt("current_page");
                                    last_page = resultJson.getInt("last_page");
                                    total_items = resultJson.getInt("total");


                                    JSONArray jsonArray = resultJson.getJSONArray("data");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        Comment comment = new Comment();
                                        JSONObject dataJson = jsonArray.getJSONObject(i);

                                        // Each field falls back to an empty string when null in
                                        // the JSON; ids and ratings are read as strings whatever
                                        // their JSON type.
                                        String commentText = dataJson.isNull("comment") ? "" : dataJson.getString("comment");
                                        String email = dataJson.isNull("email") ? "" : dataJson.getString("email");
                                        String id = dataJson.isNull("id") ? "" : dataJson.getString("id");
                                        String name = dataJson.isNull("name") ? "" : dataJson.getString("name");
                                        String rating = dataJson.isNull("rating") ? "" : dataJson.getString("rating");
                                        String created_at = dataJson.isNull("created_at") ? "" : dataJson.getString("created_at");

                                        comment.setComment(commentText);
                                        comment.setEmail(email);
                                        comment.setId(id);
                                        comment.setName(name);
                                        comment.setRating(rating);
                                        comment.setCreated_at(created_at);

                                        // First-page comments, or any when no adapter exists, go
                                        // into the list used to build a new adapter below; later
                                        // pages are appended through the adapter.
                                        if (nextPage == 1 || mAdapter == null) {
                                            Log.i("CommentTest", comment.getComment());
                                            comments.add(comment);
                                        } else {
                                            Log.i("CommentTest", "Adding " + comment.getComment());
                                            mAdapter.addData(comment);
                                        }

                                    }

                                }

                                //Rebuild the adapter on the first page, otherwise refresh it
                                if (nextPage == 1 || mAdapter == null) {
                                    mAdapter = new CommentsAdapter(context, comments);
                                    recyclerView_comment.setLayoutManager(new LinearLayoutManager(context));
                                    recyclerView_comment.setAdapter(mAdapter);
                                } else {
                                    // Later pages were already appended with addData, so only a
                                    // redraw is needed.
                                    mAdapter.notifyDataSetChanged();
                                }


                                // Clearing the flag lets the next scroll to the bottom request the
                                // following page.
                                isLoading = false;
                                setLoadingViews(0);

                            } catch (Exception e) {
                                // Parse errors land here: the flag is cleared and the error view
                                // with its retry button is shown.
                                Log.i("CommentTest", e.getMessage());
                                isLoading = false;
                                setLoadingViews(3);
                                Utils.showToastMessageShort(context, "Error occurred while loading data. Please try agian.");
                            }
                        }


                        @Override
                        public void failedCallback(String error) {
                            // Network failures take the same path as parse errors: toast, flag
                            // cleared, error view.
                            Utils.showToastMessageShort(context, "Error occurred while loading data. Please try agian.");
                            isLoading = false;
                            setLoadingViews(3);
                        }
                    });

                } catch (Exception e) {
                    // Catches exceptions thrown while building or sending the request, outside the
                    // callback.
                    Log.i("CommentTest", "Error " + e.getMessage());
                    setLoadingViews(3);
                    isLoading = false;
                }


            } else {
                // No request is made once nextPage passes last_page; the done view stays until
                // resetData sets paging back to page 1.
                setLoadingViews(2);
                isLoading = false;
            }

        }
    }


    /**
     * Sends the typed comment after a name-and-rating dialog. Needs the accounts permission, as
     * judged by Utils.checkAccountsPermissionDenied, and a non-empty comment box; when permission
     * is denied it shows a toast and goes to checkAccountPermission.
     */
    public void handleCommentSending() {

        if (!Utils.checkAccountsPermissionDenied(this)) {
            // Permission granted
            if (et_comment.getText().toString().length() > 0) {

                LayoutInflater inflater = LayoutInflater.from(context);

                // Inflated without a parent because the dialog supplies its own container.
                View commentRatingView = inflater.inflate(R.layout.comment_rating, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setView(commentRatingView);

                final EditText et_name = (EditText) commentRatingView.findViewById(R.id.et_rating_name);
                final RatingBar ratingBar = (RatingBar) commentRatingView.findViewById(R.id.ratingBar_comment_rating);

                // Prefills the name saved on the last send.
                et_name.setText(prefManager.getUsername());

                // Non-cancelable, so the dialog closes only through SEND or Cancel.
                builder.setCancelable(false)
                        .setPositiveButton("SEND", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The entered name is saved for next time before the comment is
                                // built.
                                prefManager.setUsername(et_name.getText().toString());

                                new_comment = new Comment();
                                new_comment.setName(et_name.getText().toString());
                                // The float rating becomes text by concatenation, e.g. 3.5 stars
                                // become "3.5".
                                new_comment.setRating(ratingBar.getRating() + "");
                                new_comment.setCountry(Utils.getCountryCodeFromSIM(context));
                                new_comment.setEmail(Utils.getEmailAddress(context));
                                new_comment.setComment(et_comment.getText().toString());
                                new_comment.setFeed_id(feed.getId() + "");

                                myProgressDialog.setTitle("Sending Comments....");
                                myProgressDialog.show();

                                Log.i("Comment", "Sending " + new_comment.getName());
                                // Form fields go out as name/value pairs in this order; country
                                // and email come from Utils helpers.
                                List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
                                params.add(new Pair<>("name", new_comment.getName()));
                                params.add(new Pair<>("email", new_comment.getEmail()));
                                params.add(new Pair<>("country", new_comment.getCountry()));
                                params.add(new Pair<>("comment", new_comment.getComment()));
                                params.add(new Pair<>("rating", new_comment.getRating()));
                                params.add(new Pair<>("feed_id", new_comment.getFeed_id()));


                                RequestServices requestServices = new RequestServices(params, MainActivity.API_URL + "/comment");
                                requestServices.sendPostRequest(new RequestCallBack() {
                                    @Override
                                    public void successCallback(String response) {
                                        // The progress dialog closes on both outcomes; only
                                        // success clears the comment box.
                                        myProgressDialog.cancel();
                                        et_comment.setText("");
                                        Utils.showDialog("Comment is successfully sent.", context);
                                        // Resetting paging makes nextData fetch page 1, which
                                        // clears and rebuilds the list so the new comment can
                                        // appear.
                                        resetData();
                                        nextData();
                                    }

                                    @Override
                                    public void failedCallback(String error) {
                                        myProgressDialog.cancel();
                                        Log.i("commentTest", error);
                                        // The comment text is kept on failure, so SEND can be
                                        // tried again.
                                        Utils.showDialog("Error Sending comment. Please try again.", context);

                                    }
                                });

                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();

            } else {
                Utils.showToastMessageShort(context, "Please write comment first.");
            }
        } else {
            Utils.showToastMessageShort(context, "Permission is denied. Please Enable Permission");
            checkAccountPermission();
        }

    }


    @Override
    public void onBackPressed() {
        // The ad, if ready, is shown before the default back handling finishes the activity.
        handleBack();
        super.onBackPressed();
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider,
                                        YouTubeInitializationResult error) {

        // Recoverable errors get the library's own dialog tagged with RECOVERY_DIALOG_REQUEST;
        // others produce a toast built from the error_player format string and the error's text.
        if (error.isUserRecoverableError()) {
            error.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show();
        } else {
            Toast.makeText(this,
                    String.format(getString(R.string.error_player), error.toString()),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider,
                                        YouTubePlayer player, boolean wasRestored) {
        // On a fresh start the video is loaded and default controls are set; a restored player is
        // left as it is.
        if (!wasRestored) {
            this.youTubePlayer = player;
            if (VideoLinkID != null) {
                this.youTubePlayer.loadVideo(VideoLinkID);
            }
            player.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
        }

        this.youTubePlayer = player;

    }

    /**
     * Requests GET_ACCOUNTS only when it is not already granted; when the system says a rationale
     * should be shown, only a toast appears and no request is made.
     */
    public void checkAccountPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.GET_ACCOUNTS)) {

                // Show an explanation to the user
                Utils.showToastMessageShort(this, "Permission required.");

            } else {

                // No explanation needed, we can request the permission.

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.GET_ACCOUNTS},
                        101);
            }
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        // Code 101 matches the request made in checkAccountPermission; other codes are ignored.
        switch (requestCode) {
            case 101: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    Utils.showToastMessageShort(this, "Permission Granted for sending comments.  Thank you.");
                } else {
                    // permission denied, comments cannot be sent
                    Utils.showToastMessageShort(this, "Permission denied. You are not able to send comments. Please enable permission.");
                }
                return;
            }
        }
    }
}
