/*
 * Shows a list of MoreApps entries as cards with a title, description, image and install button,
 * and scales each card in the first time its position comes into view. Pressing install opens the
 * entry's app id as a URI with ACTION_VIEW and checks a permission through Utils. It then writes a
 * MoreAppsLog holding the user's email, the app id and the time to the Firebase Realtime Database
 * under app_install_log.
 */
package com.telladex.robermugabefunnyquotes.Adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telladex.robermugabefunnyquotes.Model.MoreApps;
import com.telladex.robermugabefunnyquotes.Model.MoreAppsLog;
import com.telladex.robermugabefunnyquotes.R;
import com.telladex.robermugabefunnyquotes.Utils;
import com.bumptech.glide.Glide;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.Date;
import java.util.List;
import java.util.Random;

public class MoreAppsAdapter extends RecyclerView.Adapter<MoreAppsAdapter.DataObjectHolder> {
    private List<MoreApps> moreApps;
    private Context myContext;
    /**
     * Highest position animated so far; starting at -1 lets the row at position 0 animate too.
     */
    private int lastPosition = -1;
    private FirebaseDatabase database;
    private DatabaseReference myRef;

    public static class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        TextView title, description;
        ImageView appImage;
        Button btn_install;

        public DataObjectHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.more_apps_tv_title);
            description = (TextView) itemView.findViewById(R.id.more_apps_tv_description);
            appImage = (ImageView) itemView.findViewById(R.id.more_apps_iv_image);
            btn_install = (Button) itemView.findViewById(R.id.more_apps_btn_install_app);
        }

        @Override
        public boolean onLongClick(View view) {

            return true;
        }

        @Override
        public void onClick(View view) {


        }
    }

    public MoreAppsAdapter(List<MoreApps> moreApps, Context myContext) {
        this.moreApps = moreApps;
        this.myContext = myContext;
        database = FirebaseDatabase.getInstance();
        // Every install log entry is written below this node, grouped by app id.
        myRef = database.getReference("app_install_log");

    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.more_app_item, parent, false);
        return new DataObjectHolder(v);
    }

    @Override
    public void onBindViewHolder(final DataObjectHolder holder, final int position) {

        holder.title.setText(moreApps.get(position).getTitle());
        holder.description.setText(moreApps.get(position).getDescription());
        Glide.with(myContext)
                .load(moreApps.get(position).getImgURL())
                .into(holder.appImage);

        holder.btn_install.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener keeps the position from bind time. The context must be an Activity,
                // because it is cast for the permission check and request.
                installApp(moreApps.get(position).getAppID());
                // The install view has already been opened by this point. A denial reported here
                // shows a toast and asks again, but it does not stop the log below from being
                // written.
                if (Utils.checkPermissionDenied((Activity)myContext)){
                    Utils.showToastMessage(myContext,"Permission is denied. Please enable permision");
                    Utils.checkAccountPermission((Activity)myContext);
                }
                //save the installed app in firebase
                MoreAppsLog moreAppsLog = new MoreAppsLog();
                String email = Utils.getEmailAddress(myContext);
                String appID = moreApps.get(position).getAppID();
                // Milliseconds since the epoch, from Date.getTime.
                long timeStampInt = new Date().getTime();
                moreAppsLog.setAppID(appID);
                moreAppsLog.setEmail(email);
                moreAppsLog.setTimestamp(timeStampInt);

                // push() creates a new unique child key, so each press adds a record under
                // app_install_log/<appID> instead of replacing the previous one.
                myRef.child(moreAppsLog.getAppID()).push().setValue(moreAppsLog);


            }
        });

        setAnimation(holder.itemView, position);

    }

    private void setAnimation(View view, int position) {
        // Only positions beyond lastPosition animate, so scrolling back shows earlier cards
        // without scaling them again; for example, once rows 0 to 4 have appeared, rebinding row 2
        // skips the animation.
        if (position > lastPosition) {
            ScaleAnimation animation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            // The scale from nothing to full size around the card's centre lasts a random 0 to 500
            // milliseconds, because nextInt(501) excludes 501.
            animation.setDuration(new Random().nextInt(501));
            view.startAnimation(animation);
            lastPosition = position;
        }
    }

    public void installApp(String App_Package_Name) {
        // The app id string is used as the whole URI, so it must be an address some installed app
        // can view. If no activity handles it, the error is logged and nothing else happens.
        Uri uri = Uri.parse(App_Package_Name);
        Intent goToPlay = new Intent(Intent.ACTION_VIEW, uri);
        try {
            myContext.startActivity(goToPlay);
        } catch (ActivityNotFoundException e) {
            Log.i("AppInstall", "installing app error" + e.getMessage());
        }
    }

    @Override
    public int getItemCount() {
        return moreApps.size();
    }
}
