/*
 * Binds each Comment of a shared list to a comment_item row by position. The row count is simply
 * the list's size, so a change the caller makes to the list shows only after one of the adapter's
 * notify methods is called.
 */
package com.telladex.robermugabefunnyquotes.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.telladex.robermugabefunnyquotes.Model.Comment;
import com.telladex.robermugabefunnyquotes.R;

import java.util.List;

/**
 * Lists the comments of a post: name, rating, text and date. Like FeedAdapter it keeps the list it
 * is given, so clear() empties the caller's list and addData leaves the notifying to the caller.
 */
public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.CommentViewHolder> {
    private Context context;
    private List<Comment> comments;

    public CommentsAdapter(Context context, List<Comment> comments) {
        this.context = context;
        this.comments = comments;
    }

    public void addData(Comment comment) {
        comments.add(comment);
    }

    public void clear() {
        comments.clear();
        notifyDataSetChanged();
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false: RecyclerView attaches the row itself, and the parent
        // here only supplies the layout params.
        return new CommentViewHolder(LayoutInflater.from(context).inflate(R.layout.comment_item, parent, false));
    }

    @Override
    public void onBindViewHolder(CommentViewHolder holder, int position) {
        Comment comment = comments.get(position);
        holder.tv_name.setText(comment.getName());
        holder.tv_comment.setText(comment.getComment());
        holder.tv_date.setText(comment.getCreated_at());
        // Starts at zero so that text Float.parseFloat rejects, such as "" or "good", leaves the
        // bar at zero; "4" gives four stars and "3.5" gives three and a half.
        float rating = 0;
        try {
            rating = Float.parseFloat(comment.getRating());
        } catch (NumberFormatException ignored) {
            // A comment without a rating shows no stars.
        }
        holder.ratingBar.setRating(rating);
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    /**
     * Looks up its four views once per row view, so binding a recycled row runs no findViewById.
     */
    static class CommentViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name, tv_comment, tv_date;
        RatingBar ratingBar;

        CommentViewHolder(View view) {
            super(view);
            tv_name = (TextView) view.findViewById(R.id.tv_comment_name);
            tv_comment = (TextView) view.findViewById(R.id.tv_comment);
            tv_date = (TextView) view.findViewById(R.id.tv_comment_date);
            ratingBar = (RatingBar) view.findViewById(R.id.rb_comment_rating);
        }
    }
}
