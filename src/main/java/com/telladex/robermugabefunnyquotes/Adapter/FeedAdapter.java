/*
 * Binds a list of Feed posts to a RecyclerView, one card per post, with a progress row for each
 * null entry in the list. onBindViewHolder picks what the card shows, and what a tap does, from
 * the post's type_id string, "1" to "6": text, image, video, audio, link or banner advert. A tap
 * starts a detail activity with the post's fields in a Bundle, opens the in-app web view through
 * actionOpenURL, or starts an app install through Utils. The adapter holds the caller's list
 * itself, so addData, clear and updateData all act on that shared list. Of these, only clear and
 * updateData refresh the view.
 */
package com.telladex.robermugabefunnyquotes.Adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telladex.robermugabefunnyquotes.Activities.Detail_Image;
import com.telladex.robermugabefunnyquotes.Activities.Detail_Text;
import com.telladex.robermugabefunnyquotes.Activities.Detail_URL;
import com.telladex.robermugabefunnyquotes.Activities.Detail_Video;
import com.telladex.robermugabefunnyquotes.Activities.MyWebView;
import com.telladex.robermugabefunnyquotes.Model.Feed;
import com.telladex.robermugabefunnyquotes.R;
import com.telladex.robermugabefunnyquotes.Utils;
import com.telladex.robermugabefunnyquotes.ViewHolders.LoadingViewHolder;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class FeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used for every Glide request, for reading colour resources and for starting each activity a
     * card opens.
     */
    private Context context;
    /**
     * The list passed in, kept as it is and not copied; a null entry stands for the loading row.
     */
    private List<Feed> feeds;
    /**
     * View type codes returned by getItemViewType and tested in onCreateViewHolder.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    private boolean isLoading;

    public FeedAdapter(Context context, List<Feed> feeds) {
        this.context = context;
        this.feeds = feeds;
    }

    /**
     * Appends to the shared list without any notify call, so the caller must signal the insert,
     * for example with notifyItemInserted, before the new row appears.
     */
    public void addData(Feed mfeed) {
        feeds.add(mfeed);
    }
    /**
     * Empties the shared list, which also empties the caller's list, then redraws everything, so
     * getItemCount returns 0.
     */
    public void clear() {
        feeds.clear();
        notifyDataSetChanged();
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Loading rows get feed_loading_item, inflated against the parent without attaching it;
        // every other view type gets a feed card.
        if (viewType == VIEW_TYPE_LOADING) {
            return new LoadingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_loading_item, parent, false));
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_item, null);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof CustomViewHolder) {

            CustomViewHolder customHolder = (CustomViewHolder) holder;
            // A reused card still holds what another type of post set on it, so what only some
            // branches below set starts again from the layout: shown author and date, no play
            // overlay, no tap action, a blank action button and the description's text colour.
            customHolder.tv_name.setVisibility(View.VISIBLE);
            customHolder.tv_date.setVisibility(View.VISIBLE);
            customHolder.iv_profile_pic.setVisibility(View.VISIBLE);
            customHolder.iv_play_icon.setVisibility(View.GONE);
            customHolder.iv_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            customHolder.cardLayout.setOnClickListener(null);
            customHolder.btn_more_action.setVisibility(View.VISIBLE);
            customHolder.btn_more_action.setText("");
            customHolder.btn_more_action.setOnClickListener(null);
            // The banner branch turns these two red, and copying the description's colour list
            // puts them back before any other post type is drawn on the card.
            customHolder.btn_more_action.setTextColor(customHolder.tv_description.getTextColors());
            customHolder.btn_comment_count.setTextColor(customHolder.tv_description.getTextColors());
            // The type code is compared as a string, and a value other than "1" to "6" matches no
            // branch, so the card keeps only the reset state above.
            String type_id = feeds.get(position).getType_id();
            final Feed feed = feeds.get(position);
            try {
                // Text post: the image area is hidden, the description is clipped to three lines,
                // and a card tap opens Detail_Text.
                if (type_id.equals("1") || type_id == "1") {//TEXT
                    Log.i("FeedTest", "FEED is text");
                    customHolder.tv_description.setMaxLines(3);
                    customHolder.tv_title.setText(feed.getTitle());


                    customHolder.tv_date.setText(feed.getCreated_at());
                    // The description is parsed as HTML, so its tags render as styling instead of
                    // showing as literal text.
                    customHolder.tv_description.setText(Html.fromHtml(feed.getDescription()));
                    if (feeds.get(position).getUser() != null) {
                        customHolder.tv_name.setText(feed.getUser().getName());
                        // The author picture shows contact_photo until Glide has loaded
                        // thumbnail_url, and dontAnimate makes it appear without a fade.
                        Glide.with(context)
                                .load(feed.getUser().getThumbnail_url())
                                .placeholder(R.drawable.contact_photo)
                                .dontAnimate()
                                .into(customHolder.iv_profile_pic);
                    }
                    customHolder.iv_image.setVisibility(View.GONE);
                    // The count is joined with a label; for example, a count of 5 shows "5
                    // comments".
                    customHolder.btn_comment_count.setText(feed.getCommentCount() + " comments");
                    customHolder.cardLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The detail screen always gets id, title, description, url and
                            // created_at. It gets name only when the post has a user, and
                            // thumbnail_url only when that value is also not null, so the screen
                            // must cope with those keys being absent.
                            Intent mintent_detail = new Intent(context, Detail_Text.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("id", feed.getId());
                            bundle.putString("title", feed.getTitle());
                            bundle.putString("description", feed.getDescription());
                            bundle.putString("url", feed.getUrl());
                            bundle.putString("created_at", feed.getCreated_at());
                            if (feed.getUser() != null) {
                                bundle.putString("name", feed.getUser().getName());
                                if (feed.getUser().getThumbnail_url() != null) {
                                    bundle.putString("thumbnail_url", feed.getUser().getThumbnail_url());
                                }
                            }
                            mintent_detail.putExtras(bundle);
                            context.startActivity(mintent_detail);
                        }
                    });
                } else if (type_id.equals("2") || type_id == "2") { //IMAGE
                    // Image post: the picture at getPic_url fills the image area, with the loading
                    // drawable shown until it arrives.
                    Log.i("FeedTest", "FEED is image");
                    customHolder.tv_title.setText(feed.getTitle());
                    customHolder.tv_date.setText(feed.getCreated_at());
                    customHolder.tv_description.setText(Html.fromHtml(feed.getDescription()));
                    if (feeds.get(position).getUser() != null) {
                        customHolder.tv_name.setText(feed.getUser().getName());
                        Glide.with(context)
                                .load(feed.getUser().getThumbnail_url())
                                .placeholder(R.drawable.contact_photo)
                                .dontAnimate()
                                .into(customHolder.iv_profile_pic);
                    }
                    customHolder.iv_image.setVisibility(View.VISIBLE);
                    Glide.with(context)
                            .load(feed.getPic_url())
                            .placeholder(R.drawable.loading)
                            .into(customHolder.iv_image);
                    customHolder.btn_comment_count.setText(feed.getCommentCount() + " comments");
                    customHolder.cardLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent mintent_detail = new Intent(context, Detail_Image.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("id", feed.getId());
                            bundle.putString("title", feed.getTitle());
                            bundle.putString("description", feed.getDescription());
                            bundle.putString("url", feed.getUrl());
                            // These are the same keys as the text card, plus img_url, which is the
                            // picture also shown on this card.
                            bundle.putString("img_url", feed.getPic_url());
                            bundle.putString("created_at", feed.getCreated_at());
                            if (feed.getUser() != null) {
                                bundle.putString("name", feed.getUser().getName());
                                if (feed.getUser().getThumbnail_url() != null) {
                                    bundle.putString("thumbnail_url", feed.getUser().getThumbnail_url());
                                }
                            }
                            mintent_detail.putExtras(bundle);
                            context.startActivity(mintent_detail);
                        }
                    });
                } else if (type_id.equals("3") || type_id == "3") {//VIDEO
                    Log.i("FeedTest", "FEED is video");
                    customHolder.tv_title.setText(feed.getTitle());
                    customHolder.tv_date.setText(feed.getCreated_at());
                    customHolder.tv_description.setText(Html.fromHtml(feed.getDescription()));
                    if (feeds.get(position).getUser() != null) {
                        customHolder.tv_name.setText(feed.getUser().getName());
                        Glide.with(context)
                                .load(feed.getUser().getThumbnail_url())
                                .placeholder(R.drawable.contact_photo)
                                .dontAnimate()
                                .into(customHolder.iv_profile_pic);
                    }
                    customHolder.iv_image.setVisibility(View.VISIBLE);
                    customHolder.iv_play_icon.setVisibility(View.VISIBLE);
                    // The preview does not come from getPic_url. Utils derives a video id from the
                    // post's url and a thumbnail address from that id, and the play icon made
                    // visible above sits over it.
                    Glide.with(context)
                            .load(Utils.getVideoThumbnail(Utils.getVideoId(feed.getUrl())))
                            .placeholder(R.drawable.loading)
                            .into(customHolder.iv_image);
                    customHolder.btn_comment_count.setText(feed.getCommentCount() + " comments");

                    customHolder.cardLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Video and URL details receive the author picture from getPic_url,
                            // under the same "thumbnail_url" key that every detail screen reads.
                            Intent mintent_detail = new Intent(context, Detail_Video.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("id", feed.getId());
                            bundle.putString("title", feed.getTitle());
                            bundle.putString("description", feed.getDescription());
                            bundle.putString("url", feed.getUrl());
                            bundle.putString("img_url", feed.getPic_url());
                            bundle.putString("created_at", feed.getCreated_at());
                            if (feed.getUser() != null) {
                                bundle.putString("name", feed.getUser().getName());
                                if (feed.getUser().getPic_url() != null) {
                                    bundle.putString("thumbnail_url", feed.getUser().getPic_url());
                                }
                            }
                            mintent_detail.putExtras(bundle);
                            context.startActivity(mintent_detail);

                        }
                    });

                } else if (type_id.equals("4") || type_id == "4") {//AUDIO
                    // Audio posts set no tap action, so after the reset above, neither the card
                    // nor the action button responds to a tap.
                    Log.i("FeedTest", "FEED is audio");
                    customHolder.tv_title.setText(feed.getTitle());
                    customHolder.tv_date.setText(feed.getCreated_at());
                    customHolder.tv_description.setText(Html.fromHtml(feed.getDescription()));
                    if (feeds.get(position).getUser() != null) {
                        customHolder.tv_name.setText(feed.getUser().getName());
                        Glide.with(context)
                                .load(feed.getUser().getThumbnail_url())
                                .placeholder(R.drawable.contact_photo)
                                .dontAnimate()
                                .into(customHolder.iv_profile_pic);
                    }
                    customHolder.btn_comment_count.setText(feed.getCommentCount() + " comments");
                    customHolder.iv_image.setVisibility(View.VISIBLE);
                    // Only null, an empty string or a single space count as no picture. Any other
                    // value makes Glide show the bundled ic_menu_camera drawable, not the picture
                    // at that address.
                    if (feed.getPic_url() != null && !feed.getPic_url().equals("") && !feed.getPic_url().equals(" ")) {
                        Glide.with(context)
                                .load(R.drawable.ic_menu_camera)
                                .into(customHolder.iv_image);
                    }

                } else if (type_id.equals("5") || type_id == "5") { //URL
                    // Link post: the description is not put on the card. The Open button goes
                    // straight to the web view, while a tap elsewhere on the card opens
                    // Detail_URL.
                    Log.i("FeedTest", "FEED is URL");
                    customHolder.tv_title.setText(feed.getTitle());

                    customHolder.tv_date.setText(feed.getCreated_at());
                    if (feeds.get(position).getUser() != null) {
                        customHolder.tv_name.setText(feed.getUser().getName());
                        Glide.with(context)
                                .load(feed.getUser().getThumbnail_url())
                                .placeholder(R.drawable.contact_photo)
                                .dontAnimate()
                                .into(customHolder.iv_profile_pic);
                    }
                    // A null or empty picture address hides the image area rather than showing a
                    // blank one.
                    if (feed.getPic_url() != null && !feed.getPic_url().equals("")) {
                        customHolder.iv_image.setVisibility(View.VISIBLE);
                        Glide.with(context)
                                .load(feed.getPic_url())
                                .placeholder(R.drawable.loading)
                                .into(customHolder.iv_image);
                    }else{
                        customHolder.iv_image.setVisibility(View.GONE);
                    }
                    customHolder.btn_more_action.setText("Open");
                    customHolder.btn_more_action.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            actionOpenURL(feed);

                        }
                    });
                    customHolder.cardLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent mintent_detail = new Intent(context, Detail_URL.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("id", feed.getId());
                            bundle.putString("title", feed.getTitle());
                            bundle.putString("description", feed.getDescription());
                            bundle.putString("url", feed.getUrl());
                            bundle.putString("img_url", feed.getPic_url());
                            bundle.putString("created_at", feed.getCreated_at());
                            if (feed.getUser() != null) {
                                bundle.putString("name", feed.getUser().getName());
                                if (feed.getUser().getPic_url() != null) {
                                    bundle.putString("thumbnail_url", feed.getUser().getPic_url());
                                }
                            }
                            mintent_detail.putExtras(bundle);
                            context.startActivity(mintent_detail);
                        }
                    });

                } else if (type_id.equals("6") || type_id == "6") {//Banner Advert
                    // Banner advert: author, date and profile picture are hidden, a red
                    // "Sponsored" label replaces the comment count, and the action depends on how
                    // feed.url begins.
                    Log.i("FeedTest", "FEED is Ads");
                    customHolder.tv_title.setText(feed.getTitle());
                    customHolder.tv_description.setText(Html.fromHtml(feed.getDescription()));
                    customHolder.tv_name.setVisibility(View.GONE);
                    customHolder.tv_date.setVisibility(View.GONE);
                    customHolder.iv_profile_pic.setVisibility(View.GONE);

                    String go_to_url = feed.getUrl();
                    // A url starting with "com" is taken as an app package name; for example,
                    // "com.example.app" gives an Install Now button. A url starting with "http"
                    // gives an Open button that leads to the web view.
                    if (go_to_url.startsWith("com")) {
                        customHolder.btn_more_action.setText("Install Now");
                        customHolder.btn_more_action.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Utils.installApp(context,feed.getUrl());
                            }
                        });

                        // Tapping anywhere on the card does the same as the Install Now button.
                        customHolder.cardLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                //action install app by using the package name of feed.url field
                                Utils.installApp(context,feed.getUrl());
                            }
                        });

                    } else if (go_to_url.startsWith("http")) {
                        customHolder.btn_more_action.setText("Open");
                        customHolder.btn_more_action.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                //open a url in web view
                                actionOpenURL(feed);

                            }
                        });
                        // As with the install case, a tap on the card does the same as the button.
                        customHolder.cardLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                actionOpenURL(feed);
                            }
                        });
                    } else {
                        // With neither prefix, only the button is hidden, and the card keeps the
                        // null tap listener set by the reset.
                        customHolder.btn_more_action.setVisibility(View.GONE);
                    }

                    customHolder.btn_comment_count.setText("Sponsored");
                    customHolder.btn_comment_count.setTextColor(context.getResources().getColor(R.color.btn_red_normal));
                    customHolder.btn_more_action.setTextColor(context.getResources().getColor(R.color.btn_red_normal));
                    if (feed.getPic_url() != null && !feed.getPic_url().equals("")) {
                        // FIT_XY stretches the banner to fill the image view whatever its aspect
                        // ratio; other post types get CENTER_CROP back from the reset.
                        customHolder.iv_image.setScaleType(ImageView.ScaleType.FIT_XY);
                        customHolder.iv_image.setVisibility(View.VISIBLE);
                        Glide.with(context)
                                .load(feed.getPic_url())
                                .into(customHolder.iv_image);
                    }else{
                        customHolder.iv_image.setVisibility(View.GONE);
                    }


                }
            }catch (Exception e){

            }
        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            // Loading rows have no post data to bind; only the spinner is set to indeterminate.
            loadingViewHolder.progressBar.setIndeterminate(true);
        }

    }
        /**
         * Opens MyWebView with just the post's url and title in the extras. The link card's Open
         * button and both banner actions for http addresses call it.
         */
        public void actionOpenURL(Feed mfeed){
            Intent webActivityIntent = new Intent(context, MyWebView.class);
            Bundle bundle = new Bundle();
            bundle.putString("url", mfeed.getUrl());
            bundle.putString("title", mfeed.getTitle());
            webActivityIntent.putExtras(bundle);
            context.startActivity(webActivityIntent);
        }


    @Override
    public int getItemViewType(int position) {
        // For example, with the list [postA, postB, null], positions 0 and 1 are cards and
        // position 2 is the loading row.
        return feeds.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    public void updateData(List<Feed> feeds_new) {
        // Swaps in the new list by reference, so later addData and clear calls change feeds_new
        // itself.
        feeds = feeds_new;
        this.notifyDataSetChanged();

    }

    @Override
    public int getItemCount() {

        // A null list counts as zero rows.
        return (feeds != null ? feeds.size() : 0);
    }

    public void setLoaded() {
        isLoading = false;
    }

    /**
     * Caches the views of the feed_item layout. cardLayout is the card area that takes the tap
     * listeners.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder {
        protected ImageView iv_image, iv_play_icon;
        protected TextView tv_title, tv_description, tv_name, tv_date, btn_comment_count, btn_more_action;
        protected CircleImageView iv_profile_pic;
        protected LinearLayout cardLayout;


        public CustomViewHolder(View view) {
            super(view);
            this.tv_title = (TextView) view.findViewById(R.id.tv_title);
            this.tv_name = (TextView) view.findViewById(R.id.tv_name);
            this.tv_description = (TextView) view.findViewById(R.id.tv_description);
            this.tv_date = (TextView) view.findViewById(R.id.tv_date);
            this.btn_comment_count = (TextView) view.findViewById(R.id.txv_comment_count);
            this.btn_more_action = (TextView) view.findViewById(R.id.btn_more_action);
            this.iv_image = (ImageView) view.findViewById(R.id.iv_main);
            this.iv_play_icon = (ImageView) view.findViewById(R.id.iv_play_icon);
            this.iv_profile_pic = (CircleImageView) view.findViewById(R.id.iv_profile_pic);
            // The view with id relativeLayoutFeed is cast to LinearLayout, so feed_item must
            // declare it as one, or building a holder throws ClassCastException.
            this.cardLayout = (LinearLayout) view.findViewById(R.id.relativeLayoutFeed);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

        }
    }

}
