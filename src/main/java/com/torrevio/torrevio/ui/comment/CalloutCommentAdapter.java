/*
 * Supplies '@' mention suggestions for an auto-complete text field, fetched from a user search
 * rather than filtered from the constructor array. The nested filter runs on the worker thread
 * Filter provides and does one blocking search per '@' token in the typed text. It does none when
 * the cursor already sits on a recorded callout. publishResults swaps the gathered users into
 * suggestions, which getCount and getItem read. getView then attaches a scroll listener to the
 * drop-down ListView that fetches the next page for currentQuery and appends it, while two locks
 * guard the result appends, the latch release and the loading flag.
 */
package com.torrevio.torrevio.ui.comment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.torrevio.torrevio.R;
import com.torrevio.torrevio.model.CalloutData;
import com.torrevio.torrevio.model.RequestManager;
import com.torrevio.torrevio.model.UserData;
import com.torrevio.torrevio.model.images.ImageCacheManager;
import com.torrevio.torrevio.network.Network;
import com.torrevio.torrevio.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

public class CalloutCommentAdapter extends ArrayAdapter<UserData> {

    /**
     * Page size for every user search, both the first page of a query and each scroll-triggered
     * page; a response shorter than this ends paging for the query.
     */
    private static final int NUM_QUERY_INCREMENT = 10;
    private List<UserData> objects;
    /**
     * Backing list for getCount, getItem and getView; replaced on each publishResults and on each
     * page that arrives for the still-current query.
     */
    private List<UserData> suggestions = new ArrayList<>();
    private LayoutInflater inflater;
    private CalloutFilter filter;
    /**
     * One latch per search in performFiltering: the filter thread awaits it and the response or
     * error listener counts it down, so each token's search finishes before the next one starts.
     */
    private CountDownLatch networkResponseLatch;
    /**
     * Held while results are appended and while a latch is counted down, so a newer filtering's
     * release cannot interleave with a listener's.
     */
    private Lock networkProcessLock = new ReentrantLock();
    /**
     * Guards loadingAdditionalQueries, so two onScroll calls cannot both see it false and both
     * start a page request.
     */
    private Lock scrollLock = new ReentrantLock();

    /**
     * Must be set before the first filtering, since performFiltering calls it without a null check
     * to learn where the cursor is.
     */
    private CursorPositionListener cursorListener;
    public interface CursorPositionListener {
        public int currentCursorPosition();
    }

    /**
     * Reset to false by performFiltering, so the next bound row installs the scroll listener again
     * for the new result set.
     */
    private boolean listHasListener;
    /**
     * Cleared when a page comes back short, null or with an error; set again only when a new query
     * starts.
     */
    private boolean hasMoreResults = true;
    /**
     * True while a page request is out; cleared through setScrollReady on every answer or error.
     */
    private boolean loadingAdditionalQueries;
    /**
     * Last '@' token searched; a fetched page is shown only if this still equals the token it was
     * requested for.
     */
    private String currentQuery;
    /**
     * Offset of the most recently requested page, e.g. 0 for the first, then 10 and 20 after two
     * scroll pages.
     */
    private int currentQueryFrom = 0;

    /**
     * Callout positions in the edited text; performFiltering asks it whether the cursor lies on an
     * existing callout.
     */
    private CalloutData callout;

    /**
     * suggestions starts empty, so the drop-down shows nothing until the first filtering
     * publishes; objects becomes a fixed-size view of the given array.
     */
    public CalloutCommentAdapter(Context context, int resource, UserData[] objects, CalloutData callout) {
        super(context, resource, objects);
        this.objects = Arrays.asList(objects);
        this.inflater = LayoutInflater.from(context);
        this.callout = callout;
    }

    @Override
    public int getCount() {
        return this.suggestions.size();
    }

    @Override
    public UserData getItem(int position) {
        return this.suggestions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row id is just the position in suggestions; rows have no stable id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.item_comment_suggest, null);
        }

        // publishResults may have replaced suggestions with a shorter list, so a position past
        // its end leaves the recycled row as it was.
        if (this.suggestions.size() > position) {
            // Any exception while binding is swallowed, leaving the row partly bound.
            try {
                UserData userData = getItem(position);

                NetworkImageView mProfileImage = (NetworkImageView) convertView.findViewById(R.id.suggest_image_profile);
                TextView mIDText = (TextView) convertView.findViewById(R.id.suggest_text_id);
                TextView mFanText = (TextView) convertView.findViewById(R.id.suggest_text_fan_count);
                TextView mPlayText = (TextView) convertView.findViewById(R.id.suggest_text_play_count);

                // The profile path is URL-encoded and joined to the server base URL; the image
                // loader fetches and caches it.
                String profileURL = Network.getBaseUrlWithSuffix(Utils.encodeUrl(userData.profile));
                mProfileImage.setImageUrl(profileURL, ImageCacheManager.getInstance().getImageLoader());
                mIDText.setText(userData.name);
                mFanText.setText(Utils.coolFormat(userData.totalFollower));
                mPlayText.setText(Utils.coolFormat(userData.totalHit));

            } catch (Exception e) {
                e.getStackTrace();
            }

            // set listener
            ListView mParentList = (ListView) parent;
            // Only the first bound row after each filtering installs the listener; the parent is
            // cast to ListView, so this adapter must back a ListView drop-down.
            if (!this.listHasListener) {
                this.listHasListener = true;
                mParentList.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {}
                    @Override
                    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        // Paging fires once the last row is visible: first visible row 4 plus 6
                        // visible gives 10, equal to a total of 10.
                        int lastVisibleItem = firstVisibleItem + visibleItemCount;
                        CalloutCommentAdapter.this.scrollLock.lock();
                        // The check and the set of loadingAdditionalQueries happen under
                        // scrollLock, so at most one page request is in flight; each branch
                        // unlocks exactly once.
                        if (lastVisibleItem == totalItemCount && CalloutCommentAdapter.this.hasMoreResults && !CalloutCommentAdapter.this.loadingAdditionalQueries) {
                            CalloutCommentAdapter.this.loadingAdditionalQueries = true;
                            CalloutCommentAdapter.this.scrollLock.unlock();
                            final String requestQuery = CalloutCommentAdapter.this.currentQuery;
                            // A subList over the whole list, so adds through tmpSuggestions land
                            // in the list that was current at scroll time.
                            final List<UserData> tmpSuggestions = CalloutCommentAdapter.this.suggestions.subList(0, CalloutCommentAdapter.this.suggestions.size());
                            // Offset advances before the request: after the first page at 0, the
                            // next asks for from 10, count 10.
                            CalloutCommentAdapter.this.currentQueryFrom += NUM_QUERY_INCREMENT;
                            Network.searchUser(CalloutCommentAdapter.this.currentQuery, CalloutCommentAdapter.this.currentQueryFrom, NUM_QUERY_INCREMENT, new Response.Listener<JSONArray>() {
                                @Override
                                public void onResponse(JSONArray response) {
                                    // A null or short page means no more results for this query,
                                    // so later scrolls stop requesting.
                                    if (response == null || response.length() < NUM_QUERY_INCREMENT) {
                                        hasMoreResults = false;
                                    }
                                    if (response != null) {
                                        CalloutCommentAdapter.this.networkProcessLock.lock();
                                        try {
                                            for (int i = 0; i < response.length(); i++) {
                                                UserData newData = new UserData(response.getJSONObject(i));
                                                // add data to list
                                                tmpSuggestions.add(newData);
                                            }
                                        } catch (JSONException je) {
                                            je.printStackTrace();
                                        } finally {
                                            CalloutCommentAdapter.this.networkProcessLock.unlock();
                                            // The lock is released and the loading flag cleared
                                            // before publishing, whether or not parsing failed.
                                            CalloutCommentAdapter.this.setScrollReady();
                                            // A page for a token that is no longer current is not
                                            // shown, since a newer query has replaced it.
                                            if (CalloutCommentAdapter.this.currentQuery.equals(requestQuery)) {
                                                // add data to list
                                                suggestions = tmpSuggestions;
                                                notifyDataSetChanged();
                                            }
                                        }
                                    } else {
                                        CalloutCommentAdapter.this.setScrollReady();
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // An error also ends paging for this query; only a new
                                    // filtering resets hasMoreResults.
                                    hasMoreResults = false;
                                    CalloutCommentAdapter.this.setScrollReady();
                                    error.printStackTrace();
                                }
                            });
                        } else {
                            CalloutCommentAdapter.this.scrollLock.unlock();
                        }
                    }
                });
            }
        }

        return convertView;
    }

    /**
     * Clears the in-flight flag under scrollLock so the next onScroll may request another page.
     */
    public void setScrollReady() {
        this.scrollLock.lock();
        this.loadingAdditionalQueries = false;
        this.scrollLock.unlock();
    }

    public void setCursorPositionListener(CursorPositionListener listener) {
        this.cursorListener = listener;
    }

    @Override
    public Filter getFilter() {
        // One filter is created lazily and reused for every call.
        if (filter == null) {
            filter = new CalloutFilter();
        }

        return filter;
    }

    public class CalloutFilter extends Filter {
        private final Pattern pattern;

        public CalloutFilter() {
            // '@' followed by everything up to the next whitespace
            this.pattern = Pattern.compile("@[^\\s]+");
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults filterResults = new FilterResults();
            final List<UserData> tmpList = new ArrayList<UserData>();
            // When the cursor lies on a callout already recorded in callout, the constraint is
            // dropped, so no search runs and an empty list is published.
            int cursorPosition = CalloutCommentAdapter.this.cursorListener.currentCursorPosition();
            UserData currentCallout = CalloutCommentAdapter.this.callout.currentCallout(cursorPosition);
            boolean dataExists = currentCallout != null;
            if (dataExists) {
                constraint = null;
            }

            if (constraint != null) {
                // A new query resets paging: offset 0, more results expected, listener to be
                // reinstalled, loading flag cleared.
                CalloutCommentAdapter.this.hasMoreResults = true;
                CalloutCommentAdapter.this.currentQueryFrom = 0;
                CalloutCommentAdapter.this.listHasListener = false;
                CalloutCommentAdapter.this.setScrollReady();

                // Network search process
                if (CalloutCommentAdapter.this.networkResponseLatch != null) {
                    List<Object> networkTags = new ArrayList<>();
                    networkTags.add("tag_searchUser");
                    RequestManager.cancelRequestQueue(networkTags);
                    networkProcessLock.lock();
                    try {
                        CalloutCommentAdapter.this.networkResponseLatch.countDown();
                    } finally {
                        networkProcessLock.unlock();
                    }
                }

                // Each '@' token is searched in turn, e.g. "@ab cd @ef" gives "@ab" and then
                // "@ef", each waiting for its own answer. currentQuery ends as the last token, and
                // all results go into tmpList.
                Matcher m = pattern.matcher(constraint.toString());
                while (m.find()) {
                    // A fresh latch per token; the listener counts down whichever latch the field
                    // holds when it answers.
                    CalloutCommentAdapter.this.networkResponseLatch = new CountDownLatch(1);
                    String tag = constraint.subSequence(m.start(), m.end()).toString();
                    CalloutCommentAdapter.this.currentQuery = tag;
                    // Each token, '@' included, is searched for its first page: from 0, up to 10
                    // users.
                    Network.searchUser(tag, 0, NUM_QUERY_INCREMENT, new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            networkProcessLock.lock();
                            try {
                                for (int i = 0; i < response.length(); i++) {
                                    UserData newData = new UserData(response.getJSONObject(i));
                                    // add data to list
                                    tmpList.add(newData);
                                    System.out.println(newData.name);
                                }
                            } catch (JSONException e) {
                                e.getStackTrace();
                            } finally {
                                // Counted down in finally, so the waiting thread resumes even when
                                // parsing fails, and under the lock so it cannot interleave with
                                // the release in a newer filtering.
                                CalloutCommentAdapter.this.networkResponseLatch.countDown();
                                networkProcessLock.unlock();
                            }
                        }
                    }, new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.getStackTrace();
                            // Errors release the wait too, adding nothing for this token.
                            CalloutCommentAdapter.this.networkResponseLatch.countDown();
                        }
                    });

                    try {
                        // Blocks the filter thread until this token's search answers or fails; an
                        // interrupt is logged and the loop moves on to the next token.
                        CalloutCommentAdapter.this.networkResponseLatch.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Set and return
            filterResults.values = tmpList;
            // With no search (null constraint or no '@' token), tmpList is empty and count is 0.
            filterResults.count = tmpList.size();
            return filterResults;
        }
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Both lists now point at the results, on the UI thread that notifies the list, and
            // scroll paging appends further pages to them. A filtering that threw has none.
            if (results.values != null) {
                CalloutCommentAdapter.this.objects = (List<UserData>) results.values;
                CalloutCommentAdapter.this.suggestions = (List<UserData>) results.values;
            }

            // Non-empty results refresh the rows; an empty set invalidates the adapter instead.
            if (results != null && results.count > 0) {
                CalloutCommentAdapter.this.notifyDataSetChanged();
            }
            else {
                CalloutCommentAdapter.this.notifyDataSetInvalidated();
            }
        }

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // Text inserted for a chosen user is its name with spaces turned to underscores, e.g.
            // "Ann Lee" becomes "Ann_Lee", so it stays one whitespace-free token that the '@'
            // patterns match whole.
            if (resultValue instanceof UserData) {
                UserData result = (UserData) resultValue;
                return result.name.replace(' ', '_');
            }
            else {
                return super.convertResultToString(resultValue);
            }
        }

    }
}
