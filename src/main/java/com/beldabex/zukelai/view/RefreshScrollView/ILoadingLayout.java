package com.beldabex.zukelai.view.RefreshScrollView;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

    public void setPullLabel(CharSequence pullLabel);

    public void setRefreshingLabel(CharSequence refreshingLabel);
    public void setLoadingDrawable(Drawable imageDrawable);

    public void setReleaseLabel(CharSequence releaseLabel);

    public void setTextTypeface(Typeface tf);
    /**
     * Set the last update label that should be visible when showing the loading
     * layout. This is called is Dependant on the mode and should be used to
     * convey the time that the last update completed.
     *
     * @param label Label to show, for example "Last Updates: 2h ago"
     */
    public void setLastUpdatedLabel(CharSequence label);

}
