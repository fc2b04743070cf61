// Stand-in for Play Games' GamesClient: keeps the view the Play Games popups attach to.
package com.google.android.gms.games;

import android.view.View;

public class GamesClient
{
    private View mViewForPopups = null;

    GamesClient()
    {
    }

    public void setViewForPopups(View view)
    {
        // The view is only stored; no popups are ever shown.
        mViewForPopups = view;
    }
}
