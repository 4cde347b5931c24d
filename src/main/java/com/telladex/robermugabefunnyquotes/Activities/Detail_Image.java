/*
 * Lets the parent onCreate build the screen, then reveals the main image view, has Glide fetch the
 * picture in the background behind the loading placeholder, and passes the same address on to the
 * viewer under the "url" key.
 */
package com.telladex.robermugabefunnyquotes.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.telladex.robermugabefunnyquotes.R;
import com.bumptech.glide.Glide;

/**
 * An image post: everything Detail_Text shows, plus the picture from the "img_url" extra, whose
 * tap opens ImageViewer on it.
 */
public class Detail_Image extends Detail_Text {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Declared final so that the anonymous click listener below can capture it.
        final String img_url = getIntent().getStringExtra("img_url");
        ImageView iv_main = (ImageView) findViewById(R.id.iv_main);
        iv_main.setVisibility(View.VISIBLE);
        Glide.with(this).load(img_url).placeholder(R.drawable.loading).into(iv_main);
        iv_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Detail_Image.this, ImageViewer.class).putExtra("url", img_url));
            }
        });
    }
}
