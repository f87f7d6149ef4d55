/*
 * Shows a static about page. Once the view exists, the raw HTML resource is read line by line into
 * one string. That string is loaded into the WebView with a base URL pointing at the app's raw
 * resources, so relative references in the page resolve there. Read errors are printed and leave
 * the page blank.
 */
package com.bk.lrandom.multilpodcastplayer.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.wcre8tive.overdosepacito.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AboutUsFragment extends Fragment {

    public static final AboutUsFragment newInstance(){
        return new AboutUsFragment();
    }

    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.about_us,null);
        webView=(WebView)v.findViewById(R.id.content);
        return v;
    }

    final String mime="text/html";
    final String encoding="utf-8";
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        InputStream is=null;
        BufferedReader br=null;
        try{
            is=getActivity().getResources().openRawResource(R.raw.aboutus);
            br=new BufferedReader(new InputStreamReader(is,"UTF-8"));
            StringBuilder builder=new StringBuilder();
            String line;
            // readLine strips line breaks, so the lines are joined with nothing between them.
            while ((line = br.readLine()) != null) {
                builder.append(line);
            }
            String text = builder.toString();
            // An empty resource leaves the WebView untouched rather than loading an empty page.
            if(text!=null && text.length()>0){
                String base="file:///android_res/raw/";
                webView.loadDataWithBaseURL(base,text,mime,encoding,null);
            }
        } catch (IOException e){
            e.printStackTrace();
        } finally {
            // Both streams are closed in finally, so they are released even when reading fails.
            try {
                if (is != null) {
                    is.close();
                }
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
