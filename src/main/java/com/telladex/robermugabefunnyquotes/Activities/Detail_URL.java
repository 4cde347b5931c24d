/*
 * Shows one feed item passed in through intent extras (title, description, date, main image and
 * poster thumbnail), together with a paged list of its comments and a form for posting a new one.
 * onCreate fills a Feed from the extras and binds the views, then initializeUI builds the comment
 * RecyclerView and calls nextData for page 1. Scrolling the NestedScrollView to its bottom, or
 * pressing retry, calls nextData again for the following page. nextData, its network callbacks and
 * resetData share the fields currenetPage, last_page, nextPage and isLoading. Posting a comment
 * goes through a rating dialog and a POST, then resetData and nextData reload from page 1. An
 * interstitial ad is requested only once a visit counter in PrefManager passes 1, and it is shown
 * when the user leaves the screen.
 */
package com.telladex.robermugabefunnyquotes.Activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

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

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

import org.json.JSONArray;
import org.json.JSONObject;

public class Detail_URL extends AppCompatActivity {

    public CommentsAdapter mAdapter;

    /**
     * Backing list handed to each CommentsAdapter built here. Page 1 rows are appended to this
     * list directly, while later pages go through the adapter.
     */
    public ArrayList<Comment> comments;

    private Context context;
    private Feed feed;

    public  RecyclerView.LayoutManager mLayoutManager;
    private ImageView iv_img_url, iv_openURL;
    private ImageView iv_profile_pic;
    private TextView tv_title, tv_description, tv_created_at, tv_name;
    private ProgressDialog myProgressDialog;

    // ***** Pagination Data  *************//
    private boolean isLoadingFromPull=true;
    /**
     * Last page number the server reported, 0 before any load. nextData always requests
     * currenetPage + 1.
     */
    private int currenetPage;
    private int total_items=0;
    /**
     * Starts at 1 so that the first nextData call may request page 1 before the server has
     * reported the real page count.
     */
    private int last_page=1;
    /**
     * Page of the request in flight. The success callback reads it to choose between rebuilding
     * the adapter (page 1) and appending rows.
     */
    private int nextPage=0;
    /**
     * True while a comments GET is pending, so extra scroll or retry events don't start a second
     * request. Every callback and branch that follows a started request sets it back to false.
     */
    private boolean isLoading;
    private PrefManager prefManager;


    // *** Comment UI elements *****
    private EditText et_comment;
    private Button btn_send_comment;


    // **** Comment Recycle View ****
    private LinearLayout layout_loadingError, layout_loadingMore, layout_loadingDone;
    private Button btn_retry;
    private TextView btn_comment_count;
    private RecyclerView recyclerView_comment;
    /**
     * Filled in the dialog's SEND handler and read immediately afterwards to build the POST pairs.
     */
    private Comment new_comment;

    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard closed when the screen opens, even though the layout contains
        // the comment EditText.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.detail_url);

        getSupportActionBar().setHomeButtonEnabled(true);

        context = this;
        feed = new Feed();
        prefManager = new PrefManager(context);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        // loadAd reads prefManager, so this call has to come after prefManager is created above.
        loadAd();

        // **** receive the data through bundle ***
        Bundle bundle = getIntent().getExtras();

        // Without extras, the Feed keeps whatever its no-arg constructor set, and the views below
        // are filled from those values.
        if (bundle != null) {

            feed.setId(bundle.getInt("id"));
            feed.setTitle(bundle.getString("title"));

            // The poster is carried as a User built only from the name and thumbnail URL extras.
            feed.setUser(new User(bundle.getString("name"),bundle.getString("thumbnail_url")));
            feed.setCreated_at(bundle.getString("created_at"));
            feed.setPic_url(bundle.getString("img_url"));
            feed.setDescription(bundle.getString("description"));
            feed.setUrl(bundle.getString("url"));

        }

        // Comment UI Elements
        et_comment = (EditText) findViewById(R.id.etComment);
        btn_send_comment = (Button) findViewById(R.id.btnSendComment);


        // *** UI elements ***
        tv_title        = (TextView) findViewById(R.id.tv_detail_title);
        tv_description  = (TextView) findViewById(R.id.tv_detail_description);
        iv_img_url      = (ImageView) findViewById(R.id.iv_main);
        iv_openURL      = (ImageView) findViewById(R.id.iv_openurl);

        iv_profile_pic  = (ImageView) findViewById(R.id.iv_profile_pic);
        tv_created_at   = (TextView) findViewById(R.id.tv_date);

        myProgressDialog = new ProgressDialog(context);

        getSupportActionBar().setTitle(feed.getTitle());

        tv_title.setText(Html.fromHtml(feed.getTitle()));
        tv_description.setText(Html.fromHtml(feed.getDescription()));
        tv_created_at.setText(feed.getCreated_at());


        try{

            // A null or empty image URL hides the main image instead of leaving an empty ImageView
            // in the layout.
            if(feed.getPic_url()==null || feed.getPic_url().equals("")){

                iv_img_url.setVisibility(View.GONE);

            }else{

                Glide.with(context)
                        .load(feed.getPic_url())
                        .into(iv_img_url);
            }


        }catch (Exception e){

            // Any exception while starting the Glide load also hides the image, so the rest of the
            // screen still renders.
            iv_img_url.setVisibility(View.GONE);

        }

        // Load thumbnail url
        try{
            // With no thumbnail URL the ImageView keeps its layout default. Exceptions are
            // swallowed so a bad thumbnail never stops the screen from opening.
            if(feed.getUser().getThumbnail_url()!=null && !feed.getUser().getThumbnail_url().equals("")){

                Glide.with(context)
                        .load(feed.getUser().getThumbnail_url())
                        .placeholder(R.drawable.contact_photo)
                        .dontAnimate()
                        .into(iv_profile_pic);

            }

        }catch (Exception e){
        }


        iv_openURL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Passes the same Feed object that was filled from the extras.
                actionOpenURL(feed);
            }
        });


        // **** initializing comment section ***
        initializeUI();



        // **** send comment ****
        btn_send_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleCommentSending();
            }
        });



    }

    /**
     * Counts screen openings in PrefManager and requests an ad only once the count exceeds 1.
     * Example starting from 0: the first open sets it to 1, the second sets it to 2, and the third
     * loads an ad. The count is not increased while ads load, so it stays at 2 until handleBack
     * shows an ad and resets it.
     */
    public void loadAd(){

        if( prefManager.getAdCount()>1){

            AdRequest adRequest = new AdRequest.Builder().build();

            mInterstitialAd.loadAd(adRequest);

        }else{

            prefManager.setAdCount((prefManager.getAdCount()+1));
        }


    }

    /**
     * Shows the interstitial only if it has already finished loading, so leaving the screen is
     * never delayed. Resetting the count to 0 means the next two openings just count up again
     * without requesting an ad.
     */
    public void handleBack(){

        if (mInterstitialAd.isLoaded() ) {
            mInterstitialAd.show();
            prefManager.setAdCount(0);
        }

    }


    /**
     * Opens MyWebView, passing the feed's url and title under the keys "url" and "title".
     */
    public void actionOpenURL(Feed feed){

        Intent i = new Intent(context, MyWebView.class);

        Bundle bundel =  new Bundle();

        bundel.putString("url", feed.getUrl());
        bundel.putString("title", feed.getTitle());


        i.putExtras(bundel);

        context.startActivity(i);

    }



    /**
     * Paging trigger: when the outer scroll view reaches the bottom of its content, the next
     * comment page is requested. If the view is missing from the layout, no paging listener is
     * attached.
     */
    private void loadRecycleViewEvents(){


        NestedScrollView nestedScrollView = (NestedScrollView) findViewById(R.id.nestedscrollview);

        if (nestedScrollView != null) {

            nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {

                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                    // Reached the bottom: load the next page
                    if (scrollY == ((v.getChildAt(0).getMeasuredHeight()-v.getMeasuredHeight()))) {

                        // Fires every time the bottom position is reached. nextData itself skips
                        // the request while one is already pending.
                        nextData();

                    }
                }
            });

        }


    }

    //******************** Recycle View *********************************


    public void initializeUI(){


        // A fresh list per initialisation. It becomes the shared list that page 1 results are
        // added to.
        comments  = new ArrayList<>();

        // *** Initializing Recycle UI elements ** ///
        layout_loadingError = (LinearLayout) findViewById(R.id.layout_loadingerror);
        layout_loadingMore  = (LinearLayout) findViewById(R.id.layout_loadingmore);
        layout_loadingDone  = (LinearLayout) findViewById(R.id.layout_loadingdone);
        btn_retry           = (Button) findViewById(R.id.btn_retry);

        btn_comment_count   = (TextView) findViewById(R.id.txv_comment_count);

        // **** Define Recycle view
        recyclerView_comment = (RecyclerView) findViewById(R.id.recycler_comment);
        mLayoutManager = new LinearLayoutManager(context);
        recyclerView_comment.setLayoutManager(mLayoutManager);


        // specify an adapter
        mAdapter = new CommentsAdapter(context, comments);
        recyclerView_comment.setAdapter(mAdapter);

        // Turns off the RecyclerView's own nested scrolling so that scrolling is handled by the
        // outer NestedScrollView, which is the view the paging listener watches.
        ViewCompat.setNestedScrollingEnabled(recyclerView_comment, false);

        // **** Retry download if there's an error in the net connection **** //
        btn_retry.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                nextData();
            }
        });


        // Must run after the loading layouts and adapter above are bound, because nextData
        // immediately calls setLoadingViews and the callback uses the adapter.
        nextData();

        loadRecycleViewEvents();

    }

    /**
     * Codes: 0 hides all three indicators, 1 shows "loading more", 2 shows "nothing more to load",
     * and 3 shows the error layout with its retry button. Any other value leaves the visibility
     * unchanged.
     */
    public void setLoadingViews(int loadType){

        switch (loadType){

            case 0:
                layout_loadingMore.setVisibility(View.GONE);
                layout_loadingError.setVisibility(View.GONE);
                layout_loadingDone.setVisibility(View.GONE);

                break;

            case 1:    // Loading data
                layout_loadingMore.setVisibility(View.VISIBLE);
                layout_loadingError.setVisibility(View.GONE);
                layout_loadingDone.setVisibility(View.GONE);
                break;

            case 2:  // Nothing else to download
                layout_loadingMore.setVisibility(View.GONE);
                layout_loadingError.setVisibility(View.GONE);
                layout_loadingDone.setVisibility(View.VISIBLE);

                break;

            case 3:   // There's  an error
                layout_loadingMore.setVisibility(View.GONE);
                layout_loadingError.setVisibility(View.VISIBLE);
                layout_loadingDone.setVisibility(View.GONE);

                break;

            default:
                break;
        }

    }

    /**
     * Returns paging to its initial state so the next nextData call requests page 1 again.
     * isLoading is left as it is, so a request that is still pending blocks that reload.
     */
    public void resetData(){


        currenetPage    =0;
        total_items     = 0;
        last_page       =1;
        nextPage        =0;

    }


    /**
     * Loads the next page of comments. It computes nextPage from currenetPage and checks it
     * against last_page. It then either sends a GET, whose callback parses the rows and updates
     * the paging fields, or shows the "done" indicator.
     */
    public void nextData(){

        // The loading indicator is shown on every call, including calls that are skipped because a
        // request is already pending.
        setLoadingViews(1);

        if(!isLoading){

            isLoading=true;
            // Example: after page 2 has loaded, currenetPage is 2, so this requests page 3. It is
            // sent only if last_page is at least 3.
            nextPage=currenetPage+1;

            if(nextPage<=last_page){

                List<Pair<String, String>> pairs = new ArrayList<Pair<String, String>>();
                // Example with feed id 7 and nextPage 2: API_URL + "/feed/7/comment?page=2". The
                // empty pairs list means no extra parameters are sent.
                String URL= MainActivity.API_URL + "/feed/"+ feed.getId() + "/comment?page="+nextPage;

                try{
                   new RequestServices(pairs, URL).sendGetRequest( new RequestCallBack() {

                        @Override
                        public void successCallback(String reply) {

                            try {

                                // **** Clear the adapter when page 1 is loaded
                                if (nextPage == 1 && mAdapter!=null)
                                    mAdapter.clear();

                                // Any JSON problem from here on is caught below and turns into the
                                // error indicator.
                                JSONObject allObj = new JSONObject(reply);

                                // If "result" is absent or null, no rows are added and the paging
                                // fields stay as they were, but the adapter step and the indicator
                                // reset still run.
                                if(!allObj.isNull("result")){


                                    JSONObject obj=allObj.getJSONObject("result");

                                    // The server's values replace the local ones, so the next call
                                    // asks for current_page + 1 and stops once that exceeds
                                    // last_page.
                                    currenetPage    =obj.getInt("current_page");
                                    last_page       =obj.getInt("last_page");
                                    total_items     =obj.getInt("total");


                                    JSONArray array = obj.getJSONArray("data");

                                    for (int i = 0; i < array.length(); i++) {

                                        Comment comment = new Comment();

                                        JSONObject object = array.getJSONObject(i);

                                        // org.json's isNull is true for both a missing key and a
                                        // JSON null, so each absent field becomes "" rather than
                                        // throwing.
                                        String commentText = object.isNull("comment")?"":object.getString("comment");
                                        String email = object.isNull("email")?"":object.getString("email");
                                        String id = object.isNull("id")?"":object.getString("id");
                                        String name = object.isNull("name")?"":object.getString("name");

                                        String rating = object.isNull("rating")?"":object.getString("rating");
                                        String  created_at= object.isNull("created_at")?"":object.getString("created_at");

                                        comment.setComment(commentText);
                                        comment.setEmail(email);
                                        comment.setId(id);
                                        comment.setName(name);
                                        comment.setRating(rating);
                                        comment.setCreated_at(created_at);

                                        // Page 1 rows go into the comments list, and a fresh
                                        // adapter is built over that list below. Later pages go
                                        // straight into the existing adapter through addData.
                                        if (nextPage == 1 || mAdapter==null) {

                                            Log.i("CommentTest", comment.getComment());

                                            comments.add(comment);

                                        } else {

                                            Log.i("CommentTest", "Adding " + comment.getComment());
                                            mAdapter.addData(comment);
                                        }
                                    }

                                }

                                // instantiate recycleview when a 1st page is loaded
                                if (nextPage == 1 || mAdapter==null){

                                    // Builds a new adapter and layout manager over the comments
                                    // list, replacing the adapter that was cleared at the start of
                                    // this callback.
                                    mAdapter= new CommentsAdapter(context,  comments);
                                    recyclerView_comment.setLayoutManager(new LinearLayoutManager(context));
                                    recyclerView_comment.setAdapter(mAdapter);

                                }else{

                                    // Refreshes the list after the rows were appended through
                                    // addData above.
                                    mAdapter.notifyDataSetChanged();
                                }

                                // Clears the flag before hiding the indicators so the next scroll
                                // event can load the following page.
                                isLoading=false;
                                setLoadingViews(0);

                            } catch (Exception e) {

                                // Parse failure: shows the error layout, whose retry button calls
                                // nextData for the same page, because currenetPage was not
                                // advanced.
                                Log.i("CommentTest", e.getMessage());

                                isLoading = false;
                                setLoadingViews(3);
                                Utils.showToastMessageShort(context, "Error occurred while loading data. Please try agian.");
                            }

                        }


                        @Override
                        public void failedCallback(String reply){

                            // Network failure: the paging fields are untouched, so a retry
                            // requests the same page again.
                            Utils.showToastMessageShort(context, "Error occurred while loading data. Please try agian.");
                            isLoading = false;
                            setLoadingViews(3);

                        }
                    });

                }catch(Exception e){

                    // Covers exceptions thrown while the request itself is being created or sent,
                    // before any callback runs.
                    Log.i("CommentTest", "Error "+e.getMessage());
                    setLoadingViews(3);
                    isLoading=false;
                }

        }else{
                // Reached once nextPage exceeds last_page. Example: currenetPage 3 and last_page 3
                // give nextPage 4, so the "done" indicator is shown and no request is made.
                setLoadingViews(2);
                isLoading=false;
        }//EOF second if (nextPage > last_page)

        } // EOF first if

    }



    /**
     * Sends a new comment. It first requires the accounts permission and a non-empty comment, then
     * asks for a name and rating in a dialog. The SEND button POSTs the comment and, on success,
     * reloads the comments from page 1.
     */
    public void handleCommentSending(){

        // When Utils reports the permission as denied, the user is told and checkAccountPermission
        // asks for it. The comment is not sent in that case.
        if(!Utils.checkAccountsPermissionDenied(Detail_URL.this)) {
            // Empty text only shows a toast, and no dialog is opened.
            if (et_comment.getText().toString().length() > 0) {

                LayoutInflater inflater = LayoutInflater.from(context);

                View rating_layout = inflater.inflate(R.layout.comment_rating, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setView(rating_layout);

                final EditText et_name = (EditText) rating_layout.findViewById(R.id.et_rating_name);
                final RatingBar ratingBar = (RatingBar) rating_layout.findViewById(R.id.ratingBar_comment_rating);

                // Prefills the name stored on the last send, so the user doesn't need to retype
                // it.
                et_name.setText(prefManager.getUsername());


                // Not cancelable, so only the SEND and Cancel buttons close the dialog.
                builder.setCancelable(false)

                        .setPositiveButton("SEND", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                // Stores the entered name before sending, so it is remembered even
                                // if the POST fails.
                                prefManager.setUsername(et_name.getText().toString());

                                new_comment= new Comment();

                                new_comment.setName(et_name.getText().toString());
                                // The float rating becomes text, for example 3.5 becomes "3.5".
                                new_comment.setRating("" + ratingBar.getRating());
                                new_comment.setCountry(Utils.getCountryCodeFromSIM(context));
                                new_comment.setEmail(Utils.getEmailAddress(context));
                                new_comment.setComment(et_comment.getText().toString());
                                new_comment.setFeed_id("" + feed.getId());

                                // Stays visible until either POST callback cancels it.
                                myProgressDialog.setTitle("Sending Comments....");
                                myProgressDialog.show();


                                Log.i("Comment", "Sending " + new_comment.getName());

                                // Send comment...then reload all data on success
                                List<Pair<String, String>> pairs = new ArrayList<>();

                                // The comment travels as name/value pairs in the POST body, with
                                // the feed id as text, for example "7".
                                pairs.add(new Pair<String, String>("name", new_comment.getName()));
                                pairs.add(new Pair<String, String>("email", new_comment.getEmail()));
                                pairs.add(new Pair<String, String>("country", new_comment.getCountry()));
                                pairs.add(new Pair<String, String>("comment", new_comment.getComment()));
                                pairs.add(new Pair<String, String>("rating", new_comment.getRating()));
                                pairs.add(new Pair<String, String>("feed_id", new_comment.getFeed_id()));

                                String url = MainActivity.API_URL + "/comment";

                                new RequestServices(pairs, url).sendPostRequest(new RequestCallBack() {
                                    @Override
                                    public void successCallback(String reply) {

                                        myProgressDialog.cancel();
                                        // The input is cleared only on success. On failure the
                                        // typed text stays so the user can send it again.
                                        et_comment.setText("");

                                        Utils.showDialog("Comment is successfully sent.", context);

                                        // Reset and reload so the new comment shows up through a
                                        // fresh page 1. If a page request is still pending, this
                                        // nextData call makes no request.
                                        resetData();
                                        nextData();

                                    }

                                    @Override
                                    public void failedCallback(String reply){

                                        myProgressDialog.cancel();
                                        Log.i("commentTest", reply);
                                        // The progress dialog is already closed, and the comment
                                        // text and paging state are unchanged.
                                        Utils.showDialog("Error Sending comment. Please try again.", context);

                                    }

                                });

                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                // Create the AlertDialog
                AlertDialog dialog = builder.create();
                dialog.show();


            } else {

                Utils.showToastMessageShort(context, "Please write comment first.");

            }
        }else{

            Utils.showToastMessageShort(context, "Permission is denied. Please Enable Permission");
            checkAccountPermission();
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning true makes the inflated menu appear in the action bar.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();


        // Shares plain text through a chooser: the subject is the feed title, and the body is the
        // URL, the description, a promotional line and the app link.
        if( id == R.id.action_share){

            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, feed.getTitle());

            shareIntent.putExtra(Intent.EXTRA_TEXT, feed.getUrl()
                    +"\n"+feed.getDescription()+"\n \n"+"Get More funny quotes & videos by downloading Robert Mugabe Funny Quotes app at "
                    +getResources().getString(R.string.app_link));

            startActivity( Intent.createChooser(shareIntent, getResources().getString(R.string.app_name)));

        }else if( id == android.R.id.home){

            // The ad is offered before finishing. Returning true marks the home press as handled.
            handleBack();
            finish();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        // handleBack runs before the default back handling closes the screen.
        handleBack();
        super.onBackPressed();

    }


    /**
     * Asks for GET_ACCOUNTS only if it is not already granted. When a rationale should be shown,
     * only a toast appears and no request is made. Otherwise the system dialog is requested with
     * code 101.
     */
    public void checkAccountPermission(){



        if (ContextCompat.checkSelfPermission(Detail_URL.this,
                Manifest.permission.GET_ACCOUNTS)
                != PackageManager.PERMISSION_GRANTED) {

            // Permission is not granted
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(Detail_URL.this,
                    Manifest.permission.GET_ACCOUNTS)) {

                Utils.showToastMessageShort(this, "Permission required.");

            } else {

                // No explanation needed, we can request the permission.

                ActivityCompat.requestPermissions(Detail_URL.this,
                        new String[]{Manifest.permission.GET_ACCOUNTS},
                        101);

                // The callback method gets the result of the request.
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {

            // 101 matches the request code passed in checkAccountPermission. Other codes are
            // ignored.
            case 101: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Only informs the user. The comment that triggered the request is not sent
                    // automatically, so the user has to press send again.
                    Utils.showToastMessageShort(this, "Permission Granted for sending comments.  Thank you.");

                }
                else {

                    Utils.showToastMessageShort(this, "Permission denied. You are not able to send comments. Please enable permission.");


                }
                break;
            }
        }
    }

}
