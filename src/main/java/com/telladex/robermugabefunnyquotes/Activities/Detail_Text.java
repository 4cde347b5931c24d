/*
 * Shows one feed item passed in through intent extras, pages its comments from a REST endpoint
 * into a RecyclerView, and lets the user post a new comment with a name and a star rating.
 * onCreate fills a Feed from the extras, binds the header views and calls initializeUI, which
 * builds the adapter and requests page 1; later pages come from the bottom-of-scroll listener or
 * the retry button. The paging fields and the isLoading flag are shared between nextData and its
 * asynchronous callbacks, and a successful post runs resetData then nextData to reload from page
 * 1. A Firebase value listener on "is_on" stays attached from onCreate until onDestroy, and an
 * interstitial ad is shown on back or home once one has loaded.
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
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

import org.json.JSONArray;
import org.json.JSONObject;

public class Detail_Text extends AppCompatActivity {

    /**
     * Created fresh in onCreate, but its fields are only set when the intent carries extras; its
     * id builds both the comment list URL and the posted feed_id.
     */
    private Feed feed;
    private TextView tv_title;
    private TextView tv_description;
    private ImageView iv_img_url;
    private ImageView iv_profile_pic;
    private TextView tv_created_at;

    private RecyclerView recyclerView_comment;

    private EditText et_comment;
    private Button btn_send_comment;

    /**
     * Backing list given to each new CommentsAdapter; page 1 items are appended here directly, and
     * its size chooses between hiding the indicators and showing the done view.
     */
    public ArrayList<Comment> comments;
    public CommentsAdapter  mAdapter;
    public RecyclerView.LayoutManager mLayoutManager;

    private LinearLayout layout_loadingError;
    private LinearLayout layout_loadingMore;
    private LinearLayout layout_loadingDone;
    private Button btn_retry;

    private TextView btn_comment_count;

    private ProgressDialog myProgressDialog;


    /**
     * Stops nextData from starting a second request while one is in flight; each branch of
     * nextData and of its callbacks sets it back to false.
     */
    private boolean isLoading;
    private boolean isLoadingFromPull = true;

    /**
     * Page number last reported by the server as current_page; 0 means nothing loaded yet, so the
     * next request asks for page 1.
     */
    private int currenetPage;
    private int total_items = 0;
    /**
     * Starts at 1 so the very first call passes the nextPage <= last_page check before any
     * response has supplied the real value.
     */
    private int last_page = 1;
    /**
     * Page being requested; the callbacks read it to tell a first-page load (clear and rebuild the
     * adapter) from an append.
     */
    private int nextPage = 0;

    private Context context;
    private Comment new_comment;

    /**
     * Local copy of the remote flag, forced to 0 when the snapshot value cannot be read as a long.
     */
    private long is_on = 0;
    private FirebaseDatabase firebaseDatabase;
    private DatabaseReference refIsSystemOn;
    private ValueEventListener isSystemOnListener;
    private PrefManager prefManager;

    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the keyboard closed on entry even though the comment box is on screen.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.detail_text);
        getSupportActionBar().setHomeButtonEnabled(true);
        context = this;
        feed = new Feed();

        prefManager = new PrefManager(context);

        firebaseDatabase = FirebaseDatabase.getInstance();
        refIsSystemOn = firebaseDatabase.getReference("is_on");

        // The listener stored by this call is the one onDestroy detaches.
        syncIsSystemOn();
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));

        loadAd();

        // Missing keys leave defaults: Bundle.getInt gives 0 and getString gives null.
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null)
        {
            feed.setId(bundle.getInt("id"));
            feed.setTitle(bundle.getString("title"));
            feed.setUser(new User(bundle.getString("name"),bundle.getString("thumbnail_url")));
            feed.setCreated_at(bundle.getString("created_at"));
            feed.setPic_url(bundle.getString("img_url"));
            feed.setDescription(bundle.getString("description"));
            feed.setUrl(bundle.getString("url"));
        }

        et_comment = (EditText) findViewById(R.id.etComment);
        btn_send_comment = (Button) findViewById(R.id.btnSendComment);
        tv_title = (TextView) findViewById(R.id.tv_detail_title);
        tv_description = (TextView) findViewById(R.id.tv_detail_description);
        iv_img_url = (ImageView) findViewById(R.id.iv_main);
        iv_profile_pic = (ImageView) findViewById(R.id.iv_profile_pic);
        tv_created_at = (TextView) findViewById(R.id.tv_date);
        
        getSupportActionBar().setTitle(feed.getTitle());

        tv_title.setText(Html.fromHtml(feed.getTitle()));
        tv_description.setText(Html.fromHtml(feed.getDescription()));
        tv_created_at.setText(feed.getCreated_at());

        try {
            // Glide runs only for a non-empty avatar URL; otherwise the layout's own image stays,
            // and any exception is swallowed so the screen still opens.
            if(feed.getUser().getThumbnail_url() != null && !feed.getUser().getThumbnail_url().equals("")){
                Glide.with(context).load(feed.getUser().getThumbnail_url()).placeholder(R.drawable.contact_photo).dontAnimate().into(iv_profile_pic);
            }
        }catch (Exception e){
        }

        // One dialog instance is reused for every comment post and cancelled in both post
        // callbacks.
        myProgressDialog = new ProgressDialog(context);

        // Builds the comment list and starts loading page 1.
        initializeUI();
        btn_send_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleCommentSending();
            }
        });
    }

    /**
     * The preference counter gates ad requests: a call at 0 or 1 only increments it, so from 0 the
     * third call finds 2 and loads an ad, and the counter stays at 2 until handleBack resets it.
     */
    public void loadAd(){
        if(prefManager.getAdCount() > 1){
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);

        }else{
            prefManager.setAdCount(prefManager.getAdCount()+1);
        }
    }

    public void syncIsSystemOn(){
        // A value listener fires once with the current value and again on every later change while
        // it stays attached, until onDestroy removes it.
        isSystemOnListener = refIsSystemOn.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    // Reads the child "is_on" under the "is_on" reference; a missing child yields
                    // null and unboxing throws, a non-Long value throws a cast error, and both
                    // land in the catch.
                    is_on = (long) dataSnapshot.child("is_on").getValue();
                }catch (Exception e){
                    Detail_Text.this.is_on = 0 ;
                }

                // Runs on the first delivery of the value and on every later change.
                updateMainLayout();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching stops the callback from firing for an activity that has been destroyed.
        refIsSystemOn.removeEventListener(isSystemOnListener);
    }

    // Loads the next page of comments once the scroll view reaches its bottom
    private void loadRecycleViewEvents(){
        NestedScrollView nestedScrollView = (NestedScrollView) findViewById(R.id.nestedscrollview);
        if(nestedScrollView != null){
            nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // The maximum scroll offset is child height minus viewport height, so a 2400
                    // px child in a 1600 px view fires at scrollY 800; repeated events at the
                    // bottom are absorbed by the isLoading guard in nextData.
                    if(scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())){
                        nextData();
                    }
                }
            });
        }
    }

    /**
     * Creates the empty list and adapter, wires the retry button, then loads page 1 before
     * attaching the scroll listener.
     */
    public void initializeUI(){
        comments = new ArrayList<>();

        layout_loadingError = (LinearLayout) findViewById(R.id.layout_loadingerror);
        layout_loadingMore = (LinearLayout) findViewById(R.id.layout_loadingmore);
        layout_loadingDone = (LinearLayout) findViewById(R.id.layout_loadingdone);
        btn_retry = (Button) findViewById(R.id.btn_retry);
        btn_comment_count = (TextView) findViewById(R.id.txv_comment_count);
        recyclerView_comment = (RecyclerView) findViewById(R.id.recycler_comment);

        mLayoutManager = new LinearLayoutManager(context);
        recyclerView_comment.setLayoutManager(mLayoutManager);

        mAdapter = new CommentsAdapter(context,comments);
        recyclerView_comment.setAdapter(mAdapter);
        // With nested scrolling off the RecyclerView grows to full height inside the
        // NestedScrollView, so the outer scroll position reflects the whole comment list.
        ViewCompat.setNestedScrollingEnabled(recyclerView_comment, false);

        btn_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextData();
            }
        });

        nextData();
        loadRecycleViewEvents();
    }

    //0 = none, 1 = more, 2 =done, 3 =error
    public void setLoadingViews(int status){
        switch (status){
            case 0:
                layout_loadingMore.setVisibility(View.GONE);
                layout_loadingError.setVisibility(View.GONE);
                layout_loadingDone.setVisibility(View.GONE);
                break;
            case 1:
                layout_loadingMore.setVisibility(View.VISIBLE);
                layout_loadingError.setVisibility(View.GONE);
                layout_loadingDone.setVisibility(View.GONE);
                break;
            case 2:
                layout_loadingMore.setVisibility(View.GONE);
                layout_loadingError.setVisibility(View.GONE);
                layout_loadingDone.setVisibility(View.VISIBLE);
                break;
            case 3:
                layout_loadingMore.setVisibility(View.GONE);
                layout_loadingError.setVisibility(View.VISIBLE);
                layout_loadingDone.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Puts paging back to its starting state so the next nextData asks for page 1 and rebuilds the
     * adapter; isLoading is left as it is.
     */
    public void resetData()   {
        currenetPage = 0;
        total_items = 0;
        last_page = 1;
        nextPage = 0;
    }

    /**
     * Requests the page after currenetPage when one remains, parses the JSON page into Comment
     * objects, updates the paging fields from the response and switches the indicator views.
     */
    public void nextData(){
        // The loading view is shown before the guard, so a call during an active request still
        // shows it.
        setLoadingViews(1);
        if(isLoading){
            return ;
        }
        isLoading = true;

        // After page 2 of 3, nextPage is 3 and is requested; after page 3 it is 4, which exceeds
        // last_page and falls to the done branch.
        nextPage = currenetPage + 1;
        if(nextPage <= last_page){
            // Sent empty; the page number travels in the query string instead.
            List<Pair<String,String>> dataSend = new ArrayList<>();
            String url = MainActivity.API_URL +"/feed/"+feed.getId()+ "/comment?page="+nextPage;
            try {
                new RequestServices(dataSend,url).sendGetRequest(new RequestCallBack() {
                    @Override
                    public void successCallback(String response) {
                        try {
                            // A page 1 load, such as the reload after posting, clears the current
                            // adapter before new items arrive.
                            if(nextPage == 1 && mAdapter!= null){
                                mAdapter.clear();
                            }

                            JSONObject jsonObject = new JSONObject(response);

                            // A null result leaves the paging fields untouched and adds no items.
                            if(!jsonObject.isNull("result")){
                                JSONObject result = jsonObject.getJSONObject("result");
                                currenetPage = result.getInt("current_page");
                                last_page = result.getInt("last_page");
                                total_items = result.getInt("total");

                                JSONArray items = result.getJSONArray("data");

                                for(int i=0;i<items.length();i++){
                                    Comment comment = new Comment();

                                    JSONObject single = items.getJSONObject(i);

                                    // Null JSON fields become empty strings, so the logged comment
                                    // text and the setters never get null.
                                    String _comment = (single.isNull("comment"))? "" : single.getString("comment");
                                    String _email = (single.isNull("email"))? "" : single.getString("email");
                                    String _id = (single.isNull("id"))? "" : single.getString("id");
                                    String _name = (single.isNull("name"))? "" : single.getString("name");
                                    String _rating = (single.isNull("rating"))? "" : single.getString("rating");
                                    String _created_at = (single.isNull("created_at"))? "" : single.getString("created_at");

                                    comment.setComment(_comment);
                                    comment.setEmail(_email);
                                    comment.setId(_id);
                                    comment.setName(_name);
                                    comment.setRating(_rating);
                                    comment.setCreated_at(_created_at);

                                    // Page 1 items go into the backing list for the new adapter
                                    // built below; later pages go through the existing adapter's
                                    // addData.
                                    if(nextPage == 1 || mAdapter == null){
                                        Log.i("CommentTest",comment.getComment());
                                        comments.add(comment);
                                    }else{
                                        Log.i("CommentTest","Adding "+comment.getComment());
                                        mAdapter.addData(comment);
                                    }
                                }
                            }

                            // Page 1 attaches a fresh adapter and layout manager over comments;
                            // later pages only need a refresh.
                            if(nextPage == 1 || mAdapter == null){
                                mAdapter = new CommentsAdapter(context,comments);
                                recyclerView_comment.setLayoutManager(new LinearLayoutManager(context));
                                recyclerView_comment.setAdapter(mAdapter);
                            }else{
                                mAdapter.notifyDataSetChanged();
                            }
                            isLoading = false;
                            // Hides all indicators when the list holds comments, otherwise shows
                            // the done view for an empty result.
                            if(comments.size()>0){
                                setLoadingViews(0);
                            }else {
                                setLoadingViews(2);
                            }
                        }catch (Exception e){
                            Log.i("CommentTest",e.getMessage());
                            isLoading = false;

                            // A malformed response shows the error view, whose retry button calls
                            // nextData again with the same nextPage.
                            setLoadingViews(3);
                            Utils.showToastMessageShort(context,"Error occurred while loading data. Please try agian.");
                        }
                    }

                    @Override
                    public void failedCallback(String response) {
                        Utils.showToastMessageShort(context,"Error occurred while loading data. Please try agian.");
                        isLoading =false;
                        setLoadingViews(3);
                    }
                });
            }catch(Exception e){
                // Covers exceptions thrown while building or sending the request, before any
                // callback runs.
                Log.i("CommentTest","Error "+e.getMessage());
                setLoadingViews(3);
                isLoading = false;
            }
        }else
        {
            // Past last_page no request is made and the done view is shown.
            setLoadingViews(2);
            isLoading = false;
        }
    }

    /**
     * When the Utils check reports the accounts permission as denied, asks for it instead of
     * opening the dialog; otherwise asks for name and rating before posting.
     */
    public void handleCommentSending(){
        if(Utils.checkAccountsPermissionDenied(Detail_Text.this)){
            Utils.showToastMessageShort(this, "Permission is denied. Please Enable Permission");
            checkAccountPermission();
        }else {
            // Empty text shows a toast and no dialog opens.
            if (et_comment.getText().toString().length() > 0) {
                final View comment_dialog = LayoutInflater.from(context).inflate(R.layout.comment_rating,null);

                final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

                alertDialog.setView(comment_dialog);
                final EditText et_name = (EditText) comment_dialog.findViewById(R.id.et_rating_name);
                final RatingBar ratingBar = (RatingBar) comment_dialog.findViewById(R.id.ratingBar_comment_rating);

                // Pre-filled with the saved name, which SEND stores again so the next comment
                // reuses it.
                et_name.setText(prefManager.getUsername());

                // Not cancelable, so the dialog closes only through SEND or Cancel.
                alertDialog.setCancelable(false)
                        .setPositiveButton("SEND", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                prefManager.setUsername(et_name.getText().toString());

                                new_comment = new Comment();
                                new_comment.setName(et_name.getText().toString());
                                // The float rating becomes text, for example 3.5 stars gives
                                // "3.5".
                                new_comment.setRating("" + ratingBar.getRating());
                                new_comment.setCountry(Utils.getCountryCodeFromSIM(context));
                                new_comment.setEmail(Utils.getEmailAddress(context));
                                new_comment.setComment(et_comment.getText().toString());
                                new_comment.setFeed_id("" + feed.getId());

                                myProgressDialog.setTitle("Sending Comments....");
                                myProgressDialog.show();

                                Log.i("Comment", "Sending " + new_comment.getName());
                                // Posted as name/value pairs to the comment endpoint.
                                List<Pair<String, String>> datasend = new ArrayList<>();
                                datasend.add(new Pair<>("name", new_comment.getName()));
                                datasend.add(new Pair<>("email", new_comment.getEmail()));
                                datasend.add(new Pair<>("country", new_comment.getCountry()));
                                datasend.add(new Pair<>("comment", new_comment.getComment()));
                                datasend.add(new Pair<>("rating", new_comment.getRating()));
                                datasend.add(new Pair<>("feed_id", new_comment.getFeed_id()));

                                RequestServices requestServices = new RequestServices(datasend, MainActivity.API_URL + "/comment");
                                requestServices.sendPostRequest(new RequestCallBack() {
                                    @Override
                                    public void successCallback(String response) {
                                        myProgressDialog.cancel();
                                        et_comment.setText("");
                                        Utils.showDialog("Comment is successfully sent.", context);
                                        // Resetting first makes nextData request page 1, so the
                                        // list reloads and shows the new comment.
                                        resetData();

                                        nextData();
                                    }

                                    @Override
                                    public void failedCallback(String response) {
                                        myProgressDialog.cancel();
                                        Log.i("commentTest", response);
                                        // et_comment is cleared only on success, so the typed text
                                        // stays for another try.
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

                AlertDialog dialog = alertDialog.create();

                dialog.show();
            } else {
                Utils.showToastMessageShort(context, "Please write comment first.");
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Shows the ad only if it has finished loading and resets the counter to 0, so loadAd needs
     * two more openings before requesting again.
     */
    public void handleBack(){
        if(mInterstitialAd.isLoaded()){
            mInterstitialAd.show();
            prefManager.setAdCount(0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_share:
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, feed.getTitle());
                intent.putExtra(Intent.EXTRA_TEXT, feed.getDescription() + "\n \n"+ "Get More funny quotes & videos by downloading Robert Mugabe Funny Quotes app at "+ getResources().getString(R.string.app_link));
                startActivity(Intent.createChooser(intent, getResources().getString(R.string.app_name)));
                // The chooser starts first, then the menu item is passed on to the default
                // handling.
                return super.onOptionsItemSelected(item);
            case android.R.id.home:
                handleBack();
                // Home shows any loaded ad, then finishes the activity.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        handleBack();
        super.onBackPressed();
    }

    /**
     * Requests GET_ACCOUNTS with code 101 only when it is not granted and no rationale is due;
     * when a rationale is due it only shows a toast.
     */
    public void checkAccountPermission()
    {
        if (ContextCompat.checkSelfPermission(Detail_Text.this,
                Manifest.permission.GET_ACCOUNTS)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(Detail_Text.this,
                    Manifest.permission.GET_ACCOUNTS)) {

                Utils.showToastMessageShort(Detail_Text.this,"Permission required.");

            } else {

                // The answer arrives in onRequestPermissionsResult under the same code 101.
                ActivityCompat.requestPermissions(Detail_Text.this,
                        new String[]{Manifest.permission.GET_ACCOUNTS},
                        101);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 101: {

                // An empty result array, as from an interrupted request, is treated as denied.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {

                    Utils.showToastMessageShort(Detail_Text.this, "Permission Granted for sending comments.  Thank you.");

                } else {

                    Utils.showToastMessageShort(Detail_Text.this, "Permission denied. You are not able to send comments. Please enable permission.");
                }
                return;
            }

        }
    }

    private void updateMainLayout(){

    }
}
