/*
 * Shows a list of entries read from the "more_apps" database node in a RecyclerView, and opens a
 * store page from moreApps(). onCreate sets up the toolbar and the list, then calls StartSyncing,
 * which signs in first if there is no current user and retries every five seconds on failure. Once
 * signed in, syncData attaches a child listener whose callbacks edit the shared moreApps list,
 * keyed by each snapshot's database key, and redraw it through updateView. onDestroy cancels any
 * pending retry and detaches the listener if one was attached.
 */
package com.telladex.robermugabefunnyquotes.Activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.telladex.robermugabefunnyquotes.Adapter.MoreAppsAdapter;
import com.telladex.robermugabefunnyquotes.Model.MoreApps;
import com.telladex.robermugabefunnyquotes.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;

public class About extends AppCompatActivity {


    /**
     * Entries are held in arrival order, each tagged with its database key through setId; only the
     * listener callbacks in syncData change this list.
     */
    public ArrayList<MoreApps> moreApps;
    public RecyclerView myRecyclerView;
    public RecyclerView.Adapter mAdapter;
    public RecyclerView.LayoutManager mLayoutManager;
    FirebaseDatabase database;
    DatabaseReference myRef;
    private FirebaseAuth myAuth;
    private ChildEventListener moreAppsListener;
    /**
     * Created when the activity is constructed, so it posts to that thread's looper; onDestroy
     * clears it so no retry outlives the activity.
     */
    private final Handler signInRetry = new Handler();
    private Context myContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.about);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // getSupportActionBar is not null here because the toolbar was installed on the line
        // before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        myContext = this;

        database = FirebaseDatabase.getInstance();
        // Only this node is listened to; syncData attaches to it and onDestroy detaches from it.
        myRef = database.getReference("more_apps");

        moreApps = new ArrayList<>();

        myRecyclerView=(RecyclerView)findViewById(R.id.more_apps_recycler);
        mLayoutManager = new LinearLayoutManager(myContext);
        myRecyclerView.setLayoutManager(mLayoutManager);

        StartSyncing();
    }

    /**
     * Builds a new adapter on every call instead of notifying the old one, so the whole list is
     * rebound after each add, change or removal.
     */
    public void updateView() {

            mAdapter = new MoreAppsAdapter(moreApps, myContext);
            myRecyclerView.setAdapter(mAdapter);
    }

    public void StartSyncing() {
        myAuth = FirebaseAuth.getInstance();
        // A user kept from an earlier session skips sign-in and goes straight to syncing.
        if (myAuth.getCurrentUser() != null) {
            syncData();
        } else {
            // Retries sign-in five seconds after each failure until it succeeds, then starts syncing
            myAuth.signInWithEmailAndPassword("user@mail.example", "PASSWORD_PLACEHOLDER").addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(@NonNull Task<AuthResult> task) {
                    if (task.isSuccessful()) {
                        syncData();
                    } else {
                        // The retry calls StartSyncing again, so the current user is checked
                        // afresh before another sign-in attempt.
                        signInRetry.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                StartSyncing();
                            }
                        }, 5000);
                    }
                }
            });
        }
    }

    public void syncData() {
        // The registration is kept so onDestroy can remove this exact listener; onChildAdded fires
        // once for each child already stored and then for each new one.
        moreAppsListener = myRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                try {
                    // Any exception, such as from a snapshot that maps to null, is swallowed by
                    // the catch below, which skips the rest of this update.
                    MoreApps post = dataSnapshot.getValue(MoreApps.class);
                    post.setId(dataSnapshot.getKey());
                    // An entry already held under the same key is removed before the new copy is
                    // appended, so a re-delivered child with key "a" at index 2 ends up last.
                    for(int i=0;i<moreApps.size();i++){
                        if(moreApps.get(i).getId().equals(post.getId())){
                            moreApps.remove(i);
                        }
                    }
                    moreApps.add(post);
                    updateView();

                } catch (Exception e) {

                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                try {
                    MoreApps post = dataSnapshot.getValue(MoreApps.class);
                    post.setId(dataSnapshot.getKey());
                    // Fields are copied into the matching entry in place, so it keeps its
                    // position; a key with no match changes nothing but still triggers a redraw.
                    for (int i = 0; i < moreApps.size(); i++) {
                        if (moreApps.get(i).getId().equals(post.getId())) {
                            moreApps.get(i).setId(post.getId());
                            moreApps.get(i).setTitle(post.getTitle());
                            moreApps.get(i).setDescription(post.getDescription());
                            moreApps.get(i).setImgURL(post.getImgURL());
                            moreApps.get(i).setAppID(post.getAppID());

                        }
                    }
                    updateView();
                } catch (Exception e) {

                }
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                try {
                    // Only the key from the snapshot is used to find the entry to drop.
                    MoreApps post = dataSnapshot.getValue(MoreApps.class);
                    post.setId(dataSnapshot.getKey());
                    for(int i=0;i<moreApps.size();i++){
                        if(moreApps.get(i).getId().equals(post.getId())){
                            moreApps.remove(i);
                        }
                    }
                    updateView();

                } catch (Exception e) {

                }
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        try {
            // Shows the list as it stands right away, which is empty on the first sync, before any
            // callback has arrived.
            updateView();
        } catch (Exception e) {

        }

    }

    public void moreApps() {
        // The market scheme is handled by an installed store app.
        Uri uri = Uri.parse("market://details?id=com.example.moreapps");
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // Falls back to the web store page when no market app is installed
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio")));
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null clears every pending retry, so StartSyncing is not called on a destroyed
        // activity.
        signInRetry.removeCallbacksAndMessages(null);
        // Syncing starts only after sign-in, so there may be no listener yet.
        if (moreAppsListener != null) {
            myRef.removeEventListener(moreAppsListener);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true shows the menu even though nothing is inflated into it.
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

            return super.onOptionsItemSelected(item);
    }
}
