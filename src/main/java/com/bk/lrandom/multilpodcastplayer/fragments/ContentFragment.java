/*
 * Shows a track's description as plain text. The HTML comes from the CONTENT_KEY argument, or from
 * text passed later to setContent. Html.fromHtml converts it, and toString drops the formatting
 * before the text fills the TextView.
 */
package com.bk.lrandom.multilpodcastplayer.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bk.lrandom.multilpodcastplayer.confs.constants;
import com.wcre8tive.overdosepacito.R;

public class ContentFragment extends Fragment {
    public final static String EXTRA_MESSAGE = "EXTRA_MESSAGE";


    public static final ContentFragment newInstance() {
        return new ContentFragment();
    }

    int trackIndex;
    private String content;

    public ContentFragment() {
        trackIndex = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.content_fragment_layout, container, false);
        // Without arguments, the TextView keeps its layout text until setContent supplies some.
        if (getArguments() != null) {
            content = getArguments().getString(constants.CONTENT_KEY);
            TextView view_txt = (TextView) view.findViewById(R.id.content);
            view_txt.setText(Html.fromHtml(content).toString());
        }
        return view;
    }

    /**
     * Always stores the text, but updates the screen only when the view exists and the text is
     * non-empty. Null or empty input leaves the shown text unchanged.
     */
    public void setContent(String text) {
        content = text;
        if (getView() != null) {
            TextView view_txt = (TextView) getView().findViewById(R.id.content);
            if(text!=null && !text.equals("")){
                view_txt.setText(Html.fromHtml(text).toString());
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

}
