package com.telladex.robermugabefunnyquotes.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.telladex.robermugabefunnyquotes.Fragment.FeedsFragment;
import com.telladex.robermugabefunnyquotes.R;
import com.google.android.gms.ads.AdView;

/**
 * The start: hosts the feed with the banner below it and offers About in its menu.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * The API server's address, set from the server_url and api_url settings. Picture paths of
     * the posts are relative to SERVER_URL; the REST calls go to API_URL.
     */
    public static String SERVER_URL;
    public static String API_URL;
    /**
     * The banner under the feed; FeedsFragment shows or hides it by the is_on value.
     */
    public static AdView mAdViewBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        SERVER_URL = getString(R.string.server_url);
        API_URL = getString(R.string.api_url);
        mAdViewBanner = (AdView) findViewById(R.id.adView);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new FeedsFragment())
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_about) {
            startActivity(new Intent(this, About.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
