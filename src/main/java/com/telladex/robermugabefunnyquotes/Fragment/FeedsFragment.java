/*
 * Shows a paged list of feed items from the server's /feed endpoint in a RecyclerView, with
 * pull-to-refresh, load-at-bottom paging and a retry button. nextData works out the next page from
 * currenetPage and last_page and sends a GET request. parseResponse reads the pagination fields
 * and items from the JSON reply, replaces the list for page 1 or appends for later pages, and then
 * clears the loading flags. The first page's response is cached through PrefManager and parsed at
 * startup and when a first-page request fails. Separately, a Firebase listener on is_on hides or
 * shows both the list and MainActivity's banner ad.
 */
package com.telladex.robermugabefunnyquotes.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telladex.robermugabefunnyquotes.Activities.MainActivity;
import com.telladex.robermugabefunnyquotes.Adapter.FeedAdapter;
import com.telladex.robermugabefunnyquotes.Callbacks.OnLoadMoreListener;
import com.telladex.robermugabefunnyquotes.Callbacks.RequestCallBack;
import com.telladex.robermugabefunnyquotes.Model.Category;
import com.telladex.robermugabefunnyquotes.Model.Feed;
import com.telladex.robermugabefunnyquotes.Model.FeedType;
import com.telladex.robermugabefunnyquotes.Model.User;
import com.telladex.robermugabefunnyquotes.PrefManager;
import com.telladex.robermugabefunnyquotes.R;
import com.telladex.robermugabefunnyquotes.Service.RequestServices;
import com.telladex.robermugabefunnyquotes.Utils;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

import kotlin.Pair;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener {

    /**
     * Log tag used for request and parse failures in this fragment.
     */
    public static String TAG = "FeedTest";
    private FirebaseDatabase firebaseDatabase;
    private DatabaseReference refIsSystemOn;
    private ValueEventListener isSystemOnListener;
    /**
     * Zero hides the list and banner; any other value shows them. It starts at 0, so content stays
     * hidden until the first Firebase value arrives.
     */
    private long is_on = 0;

    public FeedsFragment(){}

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        firebaseDatabase = FirebaseDatabase.getInstance();
        // Only the reference is created here; the listener is attached in onCreateView and
        // detached in onDestroyView, so it is tied to the view's lifetime.
        refIsSystemOn = firebaseDatabase.getReference("is_on");
    }

    private Button btn_retry;
    private Context context;
    private View view;
    public ArrayList<Feed> feeds;
    public RecyclerView.LayoutManager mLayoutManager;
    public FeedAdapter mAdapter;
    private RecyclerView recyclerView_feed;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView btn_comment_count;
    /**
     * Starts true so that the first nextData call resets paging and requests page 1.
     */
    private boolean isLoadingFromPull = true;
    private PrefManager prefManager;

    /**
     * currenetPage is the last page parsed (0 means none yet), and last_page starts at 1 so page 1
     * always passes the check in nextData. nextPage is the page being requested, and parseResponse
     * reads it to decide between replacing and appending.
     */
    private int currenetPage, total_items, last_page = 1, nextPage = 0;
    private LinearLayout layout_loadingError, layout_loadingMore, layout_loadingDone;
    /**
     * Guards against overlapping requests: nextData sends nothing while it is true, and every
     * completion path resets it to false.
     */
    private boolean isLoading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_feed, container, false);

        // Registered before initializeUI runs; the list is hidden at first and is only shown once
        // is_on arrives with a non-zero value.
        syncIsSystemOn();
        this.context = getContext();
        view = rootView;
        prefManager = new PrefManager(context);
        initializeUI();
        return rootView;
    }

    /**
     * Applies the current is_on value to both the list and the shared static banner view in
     * MainActivity.
     */
    private void updateMainLayout() {
        if(is_on == 0){
            MainActivity.mAdViewBanner.setVisibility(View.GONE);
            recyclerView_feed.setVisibility(View.GONE);
        } else {
            MainActivity.mAdViewBanner.setVisibility(View.VISIBLE);
            recyclerView_feed.setVisibility(View.VISIBLE);
        }
    }

    public void syncIsSystemOn() {
        // The listener stays registered until the view is destroyed, so every change of is_on
        // meanwhile re-runs updateMainLayout.
        isSystemOnListener = refIsSystemOn.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try{
                    // The reference already points at is_on, so this reads the child is_on beneath
                    // it (path is_on/is_on). A missing value unboxes null and throws, and a
                    // non-Long value fails the cast; both cases land in the catch.
                    is_on = (Long) dataSnapshot.child("is_on").getValue();
                } catch(Exception e){
                    // Any read failure counts as off, which hides the list and the banner.
                    is_on = 0;
                }
                updateMainLayout();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removal needs the exact listener object returned by addValueEventListener; this keeps
        // callbacks from touching views after they are destroyed.
        refIsSystemOn.removeEventListener(isSystemOnListener);
    }

    /**
     * Paging is driven by the outer NestedScrollView rather than by the RecyclerView, because
     * nested scrolling is disabled on the list.
     */
    private void loadRecycleViewEvents() {
        NestedScrollView nestedScrollView = (NestedScrollView) view.findViewById(R.id.nestedscrollview);
        if(nestedScrollView != null) {
            nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // Fires only when the scroll position is exactly at the bottom. For example,
                    // with content 3000 px tall and a 1200 px viewport, it fires at scrollY 1800.
                    // Repeat triggers are absorbed by the isLoading guard in nextData.
                    if(scrollY == ((v.getChildAt(0).getMeasuredHeight()) - (v.getMeasuredHeight()))) {
                        nextData();
                    }
                }
            });
        }
    }

    /**
     * Builds the views and the adapter over feeds, wires up refresh and retry, shows the cached
     * first page, and then starts a network fetch if a connection is available. The scroll
     * listener is attached last.
     */
    public void initializeUI(){
        this.feeds = new ArrayList<>();
        layout_loadingError = (LinearLayout) view.findViewById(R.id.layout_loadingerror);
        layout_loadingMore = (LinearLayout) view.findViewById(R.id.layout_loadingmore);
        layout_loadingDone = (LinearLayout) view.findViewById(R.id.layout_loadingdone);
        btn_retry = (Button) view.findViewById(R.id.btn_retry);
        btn_comment_count = (TextView) view.findViewById(R.id.txv_comment_count);
        recyclerView_feed = (RecyclerView) view.findViewById(R.id.recycler_feed);
        // Stays hidden until updateMainLayout sees a non-zero is_on.
        recyclerView_feed.setVisibility(View.GONE);
        mLayoutManager = new LinearLayoutManager(context);
        recyclerView_feed.setLayoutManager(mLayoutManager);
        this.mAdapter = new FeedAdapter(context, this.feeds);
        recyclerView_feed.setAdapter(mAdapter);
        // Lets the enclosing NestedScrollView do all scrolling, so the bottom check in
        // loadRecycleViewEvents sees the full content height.
        ViewCompat.setNestedScrollingEnabled(recyclerView_feed,false);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        btn_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextData();
            }
        });

        try {
            // nextPage is still 0 here, so cached items go through mAdapter.addData rather than
            // replacing the list. The parse also sets currenetPage and last_page from the cache.
            parseResponse(prefManager.getFeedCache());
        } catch (Exception ignored) {}

        // When offline, no request is sent at startup and only the cached items appear.
        if(Utils.isNetworkAvailable(context)){
            isLoadingFromPull = true;
            nextData();
        }
        loadRecycleViewEvents();
    }

    /**
     * State codes: 0 hides every indicator, 1 shows loading-more, 2 shows the end-of-feed view and
     * 3 shows the error view with its retry button. Any other value leaves the views unchanged.
     */
    public void setLoadingViews(int state){
        switch (state){
            case 0 :
                this.layout_loadingMore.setVisibility(View.GONE);
                this.layout_loadingError.setVisibility(View.GONE);
                this.layout_loadingDone.setVisibility(View.GONE);
                break;
            case 1:
                this.layout_loadingMore.setVisibility(View.VISIBLE);
                this.layout_loadingError.setVisibility(View.GONE);
                this.layout_loadingDone.setVisibility(View.GONE);
                break;
            case 2:
                this.layout_loadingMore.setVisibility(View.GONE);
                this.layout_loadingError.setVisibility(View.GONE);
                this.layout_loadingDone.setVisibility(View.VISIBLE);
                break;
            case 3:
                this.layout_loadingMore.setVisibility(View.GONE);
                this.layout_loadingError.setVisibility(View.VISIBLE);
                this.layout_loadingDone.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Leaves last_page at 1 so that the next computed nextPage of 1 is always allowed.
     */
    public void resetData(){
        currenetPage = 0;
        total_items = 0;
        last_page = 1;
        nextPage = 0;
    }

    /**
     * Requests the page after currenetPage. For example, currenetPage 2 and last_page 5 give a
     * request for page=3, while currenetPage 5 and last_page 5 give nextPage 6, which shows the
     * end-of-feed state without any request.
     */
    public void nextData(){
        // The loading indicator is shown even when a request is already in flight and this call
        // sends nothing.
        this.setLoadingViews(1);
        if(!isLoading) {
            isLoading = true;
            if (isLoadingFromPull) {
                resetData();
            }
            // Offline, the request always targets page 1, so its failure path can fall back to the
            // cached first page.
            if(!Utils.isNetworkAvailable(context)) {
                resetData();
            }
            nextPage = currenetPage + 1;
            if (nextPage <= last_page) {

                ArrayList<Pair<String,String>> requestParams = new ArrayList<>();
                // The page travels in the query string; requestParams stays empty.
                final String url = MainActivity.API_URL + "/feed?page=" + nextPage;

                try {
                    RequestServices requestServices = new RequestServices(requestParams, url);
                    requestServices.sendGetRequest(new RequestCallBack() {
                        @Override
                        public void successCallback(String response) {
                            if(nextPage == 1) {
                                // Stored before parsing, so a first-page response is cached even
                                // if parseResponse then throws on it.
                                prefManager.setFeedCache(response);
                            }
                            try {
                                parseResponse(response);
                            }catch (Exception e) {
                                isLoading = false;
                                setLoadingViews(3);
                                isLoadingFromPull = false;
                                if (swipeRefreshLayout.isRefreshing()) {
                                    swipeRefreshLayout.setRefreshing(false);
                                }
                                Log.i(TAG, e.getMessage());
                            }
                        }

                        @Override
                        public void failedCallback(String error) {
                            // Only a failed first page falls back to the cached first page,
                            // which then replaces the list contents; a later page keeps the list.
                            if (nextPage == 1) {
                                try {
                                    parseResponse(prefManager.getFeedCache());
                                } catch (Exception ignored) {}
                            }
                            Log.i(TAG, error);
                            isLoading = false;
                            setLoadingViews(3);
                            isLoadingFromPull = false;
                            if (swipeRefreshLayout.isRefreshing()) {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        }
                    });
                } catch (Exception e) {
                    setLoadingViews(3);
                    isLoading = false;
                    isLoadingFromPull = false;
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    Log.i(TAG, e.getMessage());
                }
            } else {
                // No pages remain: show the end-of-feed view and clear the loading and refresh
                // state.
                setLoadingViews(2);
                isLoading = false;
                isLoadingFromPull = false;
                if(swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        }
    }

    /**
     * Expects an object whose result holds current_page, last_page, total and a data array. The
     * numbers are read with getString and parsed, so both 3 and "3" are accepted. Missing or
     * non-numeric paging fields throw to the caller.
     */
    public void parseResponse(String response) throws Exception {

        // A first-page parse starts from an empty adapter, so a refresh replaces the list instead
        // of appending to it.
        if(nextPage == 1) {
            if(mAdapter != null) {
                mAdapter.clear();
            }
        }

        JSONObject jsonObject = new JSONObject(response);

        // A null or missing result adds no items, but the adapter update and flag reset below
        // still run.
        if (!jsonObject.isNull("result")) {

            JSONObject result = jsonObject.getJSONObject("result");

            this.currenetPage = Integer.parseInt(result.getString("current_page"));
            this.last_page = Integer.parseInt(result.getString("last_page"));
            this.total_items = Integer.parseInt(result.getString("total"));

            JSONArray data = result.getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                Feed feed = new Feed();
                JSONObject fdata = data.getJSONObject(i);
                feed.setId(fdata.getInt("id"));
                Integer id = fdata.isNull("id") ? null : fdata.getInt("id");
                // Missing or null text fields become empty strings instead of throwing.
                String title = fdata.isNull("title") ? "" : fdata.getString("title");
                String description = fdata.isNull("description") ? "" : fdata.getString("description");
                String url = fdata.isNull("url") ? "" : fdata.getString("url");
                String pic_url = fdata.isNull("img_url") ? "" : fdata.getString("img_url");
                String type_id = fdata.isNull("type_id") ? "" : fdata.getString("type_id");
                String category_id = fdata.isNull("category_id") ? "" : fdata.getString("category_id");
                String created_at = fdata.isNull("created_at") ? "" : fdata.getString("created_at");
                String created_by = fdata.isNull("created_by") ? "" : fdata.getString("created_by");
                String comment_count = fdata.isNull("comment_count") ? "" : fdata.getString("comment_count");

                feed.setId(id);
                feed.setTitle(title);
                feed.setDescription(description);
                feed.setUrl(url);
                // Relative paths are prefixed with SERVER_URL; a missing img_url still yields
                // SERVER_URL on its own.
                feed.setPic_url(MainActivity.SERVER_URL + pic_url);
                feed.setType_id(type_id);
                feed.setCategory_id(category_id);
                feed.setCreated_at(created_at);
                feed.setCreated_by(created_by);
                feed.setCommentCount(comment_count);

                // feed_type, category and user are optional, but once present, every field read
                // inside them is required, and a missing one fails the whole parse.
                if (!fdata.isNull("feed_type")) {
                    FeedType feedType = new FeedType();
                    JSONObject type_data = fdata.getJSONObject("feed_type");
                    feedType.setId(type_data.getInt("id"));
                    feedType.setName(type_data.getString("name"));
                    feedType.setDescription(type_data.getString("description"));
                    feed.setFeedType(feedType);
                } else {
                    feed.setFeedType(null);
                }

                if (!fdata.isNull("category")) {
                    Category category = new Category();
                    JSONObject category_data = fdata.getJSONObject("category");
                    category.setId(category_data.getInt("id"));
                    category.setName(category_data.getString("name"));
                    category.setDescription(category_data.getString("description"));
                    feed.setCategory(category);
                } else {
                    feed.setCategory(null);
                }

                if (!fdata.isNull("user")) {
                    User user = new User();
                    JSONObject user_data = fdata.getJSONObject("user");
                    user.setId(user_data.getInt("id"));
                    user.setName(user_data.getString("full_name"));
                    user.setPic_url(MainActivity.SERVER_URL + user_data.getString("pic_url"));
                    // Only thumbnail_url is optional inside user; pic_url must be present.
                    if (!user_data.isNull("thumbnail_url")) {
                        user.setThumbnail_url(MainActivity.SERVER_URL + user_data.getString("thumbnail_url"));
                    }
                    feed.setUser(user);
                } else {
                    feed.setUser(null);
                }

                // Page 1 items go straight into feeds and are bound by the new adapter below.
                // Later pages are handed to the existing adapter.
                if(nextPage == 1 || mAdapter == null) {
                    feeds.add(feed);
                } else {
                    mAdapter.addData(feed);
                }
            }
        }

        // Page 1 rebinds a fresh adapter over feeds; other pages just refresh the current one.
        if(nextPage == 1 || mAdapter == null) {
            mAdapter = new FeedAdapter(context, this.feeds);
            recyclerView_feed.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }

        // Runs on every successful parse, including the cached one, so paging, refresh spinner and
        // indicators all return to idle.
        isLoadingFromPull = false;
        if(swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        isLoading = false;
        setLoadingViews(0);
    }

    @Override
    public void onRefresh() {
        Log.i("LoadingFromServer", "On Pull Refresh " + isLoadingFromPull);
        isLoadingFromPull = true;
        nextData();
    }

    @Override
    public void onLoadMore() {
        Log.i("LoadingFromServer", "On Load More " + isLoadingFromPull);
        feeds.add(null);
        mAdapter.notifyItemInserted(feeds.size()-1);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                nextData();
            }
        }, 1000);
    }
}
