/*
 * Stand-in for PhotoDraweeView: hears a tap beside the picture, at its place in the view.
 */
package me.relex.photodraweeview;

import android.view.View;

public interface OnViewTapListener {
    void onViewTap(View view, float x, float y);
}
