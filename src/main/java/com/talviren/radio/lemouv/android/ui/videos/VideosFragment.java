/*
 * Lists the channel's videos in a pull-to-refresh list backed by VideoListItemAdapter. Each resume
 * reloads the first page, and a pull refresh does the same but reports completion through the
 * adapter's listener. Tapping a row opens VideoActivity with the video id, its title and share
 * text built from that title.
 */
package com.talviren.radio.lemouv.android.ui.videos;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.talviren.radio.android.application.CustomApplication;
import com.talviren.radio.lemouv.android.R;
import com.talviren.radio.lemouv.android.ui.home.PullToRefreshFragment;

import java.util.Locale;

public class VideosFragment extends PullToRefreshFragment {

    private static final String TAG = "VideosFragment";

    /**
     * Created with the field, using the application context, so the adapter and its rows outlive
     * any recreation of the view.
     */
    VideoListItemAdapter mAdapter = new VideoListItemAdapter(CustomApplication.getInstance().getApplicationContext());
    ListView mListView;
    ImageView mRefreshAnimation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_listview, container, false);

        mListView = (ListView) view.findViewById(R.id.fragment_genericListView);
        mListView.setOnTouchListener(listViewOnTouchListener);

        mRefreshAnimation = (ImageView) view.findViewById(R.id.home_refreshAnimation);

        if (mListView != null) {
            mListView.setAdapter(mAdapter);
            mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // The list has no header rows, so the click position indexes the adapter
                    // directly.
                    VideoListItem item = mAdapter.getItem(position);
                    onClickVideoListItem(item);
                }
            });
        }

        return view;
    }

    public void onClickVideoListItem(final VideoListItem item) {
        Intent intent = new Intent(getActivity(), VideoActivity.class);
        intent.putExtra("VIDEO_ID_ARG", item.getVideoId());
        intent.putExtra("VIDEO_TITLE_ARG", item.getTitle());
        // The title fills the share_text format string, formatted with the device locale.
        intent.putExtra("SHARE_TEXT_ARG", String.format(Locale.getDefault(), getActivity().getString(R.string.share_text), item.getTitle()));
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // No listener is passed, since nothing waits for this load to finish.
        mAdapter.load(null);
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    public ListView getCurrentListView() {
        return mListView;
    }

    @Override
    public void refreshView() {
        // Resets the inherited counter before the reload, and getRefreshToCount reports the single
        // load this starts.
        refreshCount = 0;
        mAdapter.load(
                new VideoListItemAdapter.Listener() {
            @Override
            public void onLoad() {
                // A failed load calls onLoad as well, so the refresh always ends.
                setRefreshCompleted();
            }
        });
    }

    @Override
    public int getRefreshToCount() {
        // Matches the one adapter load that refreshView starts.
        return 1;
    }

    @Override
    public ImageView getRefreshView() {
        // Null until onCreateView has run.
        return mRefreshAnimation;
    }
}
