package com.selrifen.v5.commons;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

/**
 * Gives each tab an empty view; the page itself is a fragment shown in the real tab content.
 */
public class DummyTabContent implements TabHost.TabContentFactory {
    private final Context mContext;

    public DummyTabContent(Context context) {
        mContext = context;
    }

    @Override
    public View createTabContent(String tag) {
        View view = new View(mContext);
        // Zero minimums let the placeholder take no room beside the fragment.
        view.setMinimumWidth(0);
        view.setMinimumHeight(0);
        return view;
    }
}
