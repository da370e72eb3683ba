/*
 * A ViewPager subclass that only passes through the standard constructors, the second allowing XML
 * inflation.
 */
package com.zenvetia.asteroom.fileManage.interfaces.main;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class MainViewPager extends ViewPager
{
    public MainViewPager(Context context)
    {
        super(context);
    }

    public MainViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

}
