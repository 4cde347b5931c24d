/*
 * Shows a single image full screen, taking its address from the "url" extra and handing it to a
 * PhotoDraweeView; taps on the photo, taps on the view and long presses each only show a toast.
 */
package com.telladex.robermugabefunnyquotes.Activities;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.telladex.robermugabefunnyquotes.R;

import me.relex.photodraweeview.OnPhotoTapListener;
import me.relex.photodraweeview.OnViewTapListener;
import me.relex.photodraweeview.PhotoDraweeView;

public class ImageViewer extends AppCompatActivity {

    private PhotoDraweeView mPhotoDraweeView;
    private String img_url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView a few lines below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        setContentView(R.layout.photo_viewer);
        Bundle bundle = getIntent().getExtras();
        // The url stays null when no extras were passed.
        if(bundle != null){
            img_url = bundle.getString("url");
        }

        mPhotoDraweeView = (PhotoDraweeView)findViewById(R.id.photo_drawee_view);
        mPhotoDraweeView.setPhotoUri(Uri.parse(img_url));
        mPhotoDraweeView.setOnPhotoTapListener(new OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                // Reports the coordinates the library passes for a tap on the photo.
                Toast.makeText(view.getContext(), "onPhotoTap :  x =  " + x + "; y = " + y, Toast.LENGTH_SHORT).show();
            }
        });

        mPhotoDraweeView.setOnViewTapListener(new OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                Toast.makeText(view.getContext(), "onViewTap", Toast.LENGTH_SHORT).show();
            }
        });

        mPhotoDraweeView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(v.getContext(), "onLongClick", Toast.LENGTH_SHORT).show();
                // Returning true consumes the long press, so no further click handling runs.
                return true;
            }
        });


    }
}
