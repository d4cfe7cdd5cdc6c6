/*
 * Feeds an event page's RecyclerView with a fixed header at position 0 and one row per entry of
 * the shared commentList after it. Each comment row is drawn by the comment package's
 * CommentAdapter, used as a row builder: onCreateViewHolder asks it for a fresh row, and
 * onBindViewHolder has it rebind that row for the right comment. Taps go to MainEventActivity,
 * which handles deleting and mentioning.
 */
package com.torrevio.torrevio.ui.mainpage.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.torrevio.torrevio.R;
import com.torrevio.torrevio.controller.EventPageController;
import com.torrevio.torrevio.model.AuthUserData;
import com.torrevio.torrevio.model.CommentData;
import com.torrevio.torrevio.model.EventInfo;
import com.torrevio.torrevio.ui.mainpage.MainEventActivity;

import java.util.ArrayList;

/**
 * An event page's list: the header, then the event's comments. Rows are bound by the record
 * comment list's adapter; here the delete button asks the event page to delete, and tapping the
 * author's name mentions them in the input.
 */
public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int HEADER = 0, COMMENT = 1;

    /** The shown comments; the event page replaces and edits it. */
    public static ArrayList<CommentData> commentList = new ArrayList<>();

    private final MainEventActivity mActivity;
    private final View mHeader;
    private final EventInfo mEvent;

    public CommentAdapter(MainEventActivity activity, View header, EventInfo event, EventPageController controller) {
        mActivity = activity;
        mHeader = header;
        mEvent = event;
    }

    @Override
    public int getItemViewType(int position) {
        // The comment at list index i sits at position i + 1.
        return position == 0 ? HEADER : COMMENT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A comment row is only asked for when the list has at least one comment, so building it
        // from entry 0 stays in range; binding then fills in the real comment.
        View v = viewType == HEADER ? mHeader : rows().getView(0, null, parent);
        return new RecyclerView.ViewHolder(v) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position == 0) {
            return;
        }
        // Example: position 3 shows commentList entry 2, and this index, taken at bind time, is
        // what deleteComment receives.
        final int index = position - 1;
        final CommentData comment = commentList.get(index);
        rows().getView(index, holder.itemView, (ViewGroup) holder.itemView.getParent());
        holder.itemView.findViewById(R.id.btn_comment_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.deleteComment(mEvent.id, comment.commentID, AuthUserData.userData.userID, index);
            }
        });
        holder.itemView.findViewById(R.id.txt_file_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.insertMention(comment.author);
            }
        });
    }

    private com.torrevio.torrevio.ui.comment.CommentAdapter rows() {
        return new com.torrevio.torrevio.ui.comment.CommentAdapter(mActivity, commentList, mEvent.id);
    }

    @Override
    public int getItemCount() {
        // The extra row is the header, so it shows even with no comments.
        return commentList.size() + 1;
    }
}
