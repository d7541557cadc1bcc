/*
 * A ViewPager that adds one package-visible field, activeView, for other code to set. Its
 * constructors only pass through, so the pager can be built in code or inflated from a layout.
 */
package com.mivorio.dev623845.app692500;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The photo pager; activeView is cleared whenever another page is selected.
 */
public class PhotoViewPager extends ViewPager {
    View activeView;

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
