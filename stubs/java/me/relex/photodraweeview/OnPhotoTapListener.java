/*
 * Stand-in for PhotoDraweeView, which no registry here serves: hears a tap on the picture, at its
 * place relative to the picture (0 to 1 on each axis).
 */
package me.relex.photodraweeview;

import android.view.View;

public interface OnPhotoTapListener {
    void onPhotoTap(View view, float x, float y);
}
