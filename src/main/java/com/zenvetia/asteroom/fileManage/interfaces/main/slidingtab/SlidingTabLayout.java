package com.zenvetia.asteroom.fileManage.interfaces.main.slidingtab;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.zenvetia.asteroom.R;
import com.zenvetia.asteroom.fileManage.interfaces.main.MainFragmentPagerAdapter;

import java.util.ArrayList;

/**
 * To be used with ViewPager to provide a tab indicator component which give constant feedback as to
 * the user's scroll progress.
 * <p>
 * To use the component, simply add it to your view hierarchy. Then in your
 * {@link android.app.Activity} or {@link Fragment} call
 * {@link #setViewPager(android.support.v4.view.ViewPager)} providing it the ViewPager this layout is being used for.
 * <p>
 * The colors can be customized in two ways. The first and simplest is to provide an array of colors
 * via {@link #setSelectedIndicatorColors(int...)} and {@link #setDividerColors(int...)}. The
 * alternative is via the {@link TabColorizer} interface which provides you complete control over
 * which color is used for any individual position.
 * <p>
 * The views used as tabs can be customized by calling {@link #setCustomTabView(int,int)}, providing
 * the layout ID of your custom layout.
 */
public class SlidingTabLayout extends HorizontalScrollView
{
    /**
     * Allows complete control over the colors drawn in the tab layout. Set with
     * {@link #setCustomTabColorizer(TabColorizer)}.
     */
    public interface TabColorizer
    {

        /**
         * @return return the color of the indicator used when {@code position} is selected.
         */
        int getIndicatorColor(int position);

        /**
         * @return return the color of the divider drawn to the right of {@code position}.
         */
        int getDividerColor(int position);

    }
    /**
     * Fires once whenever scrolling comes to rest on a page different from mLastPosition.
     */
    public interface OnPageChangeExtListener
    {
        void onPageScrolledExt(int position);
    }
    private static final int TITLE_OFFSET_DIPS = 24;
    private static final int TAB_VIEW_PADDING_DIPS = 16;
    private static final int TAB_VIEW_TEXT_SIZE_SP = 12;

    private int mTitleOffset;

    private int mTabViewLayoutID;
    private int mTabViewIconID;
    private int mTabViewNumberID;

    private final SlidingTabStrip mTabStrip;

    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;
    private OnPageChangeExtListener mViewPagerPageChangeExtListener;

    /**
     * Page the pager last settled on. It drives the selected state and the tab text colours.
     */
    int mLastPosition = 0;

    private Handler mHandler;

    public SlidingTabLayout(Context context)
    {
        this(context, null);
        mContext = context;
    }

    private Context mContext;

    public SlidingTabLayout(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
        mContext = context;
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        mContext = context;
        // Disable the Scroll Bar
        setHorizontalScrollBarEnabled(false);
        // Make sure that the Tab Strips fills this View
        setFillViewport(true);

        // At density 2.0 this is 24 * 2 = 48 px.
        mTitleOffset = (int) (TITLE_OFFSET_DIPS * getResources().getDisplayMetrics().density);

        mTabStrip = new SlidingTabStrip(context);
        // The strip is the scroll view's only child; every tab view is added to it.
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setHandler(Handler handler)
    {
        mHandler = handler;
    }
    /**
     * Set the custom {@link TabColorizer} to be used.
     * <p>
     * If you only require simple custmisation then you can use
     * {@link #setSelectedIndicatorColors(int...)} and {@link #setDividerColors(int...)} to achieve
     * similar effects.
     * </p>
     */
    public void setCustomTabColorizer(TabColorizer tabColorizer)
    {
        mTabStrip.setCustomTabColorizer(tabColorizer);
    }

    /**
     * Sets the colors to be used for indicating the selected tab. These colors are treated as a
     * circular array. Providing one color will mean that all tabs are indicated with the same color.
     */
    public void setSelectedIndicatorColors(int... colors)
    {
        mTabStrip.setSelectedIndicatorColors(colors);
    }

    /**
     * Sets the colors to be used for tab dividers. These colors are treated as a circular array.
     * Providing one color will mean that all tabs are indicated with the same color.
     */
    public void setDividerColors(int... colors)
    {
        mTabStrip.setDividerColors(colors);
    }

    /**
     * Set the {@link ViewPager.OnPageChangeListener}. When using {@link SlidingTabLayout} you are
     * required to set any {@link ViewPager.OnPageChangeListener} through this method. This is so that the
     * layout can update it's scroll position correctly.
     *
     * @see ViewPager#setOnPageChangeListener(ViewPager.OnPageChangeListener)
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener)
    {
        mViewPagerPageChangeListener = listener;
    }
    public void setOnPageChangeExtListener(OnPageChangeExtListener listener)
    {
        mViewPagerPageChangeExtListener = listener;
    }

    /**
     * Set the custom layout to be inflated for the tab views.
     *
     * @param layoutResId Layout id to be inflated
     * @param iconId      id of the text view within the inflated view
     */
    public void setCustomTabView(int layoutResId, int iconId)
    {
        mTabViewLayoutID = layoutResId;
        mTabViewIconID = iconId;
    }

    /**
     * As {@link #setCustomTabView(int, int)}, with the id of the count badge frame in the layout
     * that {@link #updateNumber(int, int)} shows.
     */
    public void setCustomTabView(int layoutResId, int iconId, int numberId)
    {
        setCustomTabView(layoutResId, iconId);
        mTabViewNumberID = numberId;
    }

    /**
     * Sets the associated view pager. Note that the assumption here is that the pager content
     * (number of tabs and tab titles) does not change after this call has been made.
     */
    public void setViewPager(ViewPager viewPager)
    {
        // Cleared first so a repeat call does not duplicate tabs.
        mTabStrip.removeAllViews();

        mViewPager = viewPager;
        if (viewPager != null) {
            // Read before the tabs are built so the initial selected state matches the pager.
            mLastPosition = mViewPager.getCurrentItem();
            // This replaces any listener set directly on the pager. Other listeners must be
            // registered through setOnPageChangeListener, which this one forwards to.
            viewPager.setOnPageChangeListener(new InternalViewPagerListener());
            populateTabStrip();
        }
    }

    /**
     * Create a default view to be used for tabs. This is called if a custom tab view is not set via
     * {@link #setCustomTabView(int, int)}.
     */
    protected TextView createDefaultTabView(Context context)
    {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_VIEW_TEXT_SIZE_SP);
        textView.setTypeface(Typeface.DEFAULT_BOLD);

        if (Build.VERSION.SDK_INT >= 11) {
            // If we're running on Honeycomb or newer, then we can use the Theme's
            // selectableItemBackground to ensure that the View has a pressed state
            TypedValue outValue = new TypedValue();
            getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground,
                    outValue, true);
            textView.setBackgroundResource(outValue.resourceId);
        }

        if (Build.VERSION.SDK_INT >= 14) {
            // If we're running on ICS or newer, enable all-caps to match the Action Bar tab style
            textView.setAllCaps(true);
        }

        // At density 3.0 this is 16 * 3 = 48 px on every side.
        int padding = (int) (TAB_VIEW_PADDING_DIPS * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);

        return textView;
    }

    /**
     * Filled in tab order, but only for tabs that have the icon text view. Code that indexes it by
     * page position assumes every tab has one.
     */
    public ArrayList<TextView> mTabViewTextList = new ArrayList<TextView>();
    private ArrayList<FrameLayout> mTabViewNumberList = new ArrayList<FrameLayout>();

    /**
     * Builds one tab per adapter page. Custom tabs are registered in the text and badge lists;
     * every tab gets the shared click listener.
     */
    private void populateTabStrip()
    {
        final PagerAdapter adapter = mViewPager.getAdapter();
        final TabClickListener tabClickListener = new TabClickListener();
        mTabViewTextList.clear();
        mTabViewNumberList.clear();
        FrameLayout fl = null;
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView = null;
            TextView tabIconView = null;

            if (mTabViewLayoutID != 0) {
                // If there is a custom tab view layout id set, try and inflate it
                int width = mViewPager.getWidth();
                tabView = LayoutInflater.from(getContext()).inflate(mTabViewLayoutID, mTabStrip,
                        false);
                // Splits the pager width evenly: 1080 px over 2 tabs gives 540 px each. Before the
                // pager is laid out its width is 0, so no minimum applies.
                tabView.setMinimumWidth(width / adapter.getCount());
                tabIconView = (TextView) tabView.findViewById(mTabViewIconID);
                fl = (FrameLayout) tabView.findViewById(mTabViewNumberID);
            }

            if (tabView == null) {
                tabView = createDefaultTabView(getContext());
            }

            if (tabIconView != null) {
                // The starting colours follow mLastPosition: the selected tab dark, the other in
                // the hint colour.
                switch(i)
                {
                    case 0:
                        tabIconView.setId(R.id.tips_holder_slidingtab_panorama);
                        tabIconView.setTextColor(getResources().getColor(mLastPosition == 0 ? R.color.black : R.color.clearable_edittext_hint_color));
                        break;
                    case 1:
                        tabIconView.setId(R.id.tips_holder_slidingtab_plan);
                        tabIconView.setTextColor(getResources().getColor(mLastPosition == 1 ? R.color.black : R.color.clearable_edittext_hint_color));
                        break;
                }
                // Any custom tab layout that contains the icon view requires the adapter to be a
                // MainFragmentPagerAdapter; any other adapter throws ClassCastException here.
                MainFragmentPagerAdapter mainAdapter = (MainFragmentPagerAdapter) adapter;
                tabIconView.setText(mainAdapter.getTabTextID(i));
                tabIconView.setVisibility(View.VISIBLE);
                tabIconView.setSelected(mLastPosition == i);
                mTabViewTextList.add(tabIconView);
            }
            if (fl != null) {
                fl.setVisibility(View.GONE);
                mTabViewNumberList.add(fl);
            }
            tabView.setOnClickListener(tabClickListener);
            mTabStrip.addView(tabView);
            tabView.requestLayout();
        }

        // Once both tabs are laid out, notify the handler
        mTabStrip.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // Global layout fires repeatedly. Waiting for a non-zero width and then removing
                // the listener makes this run once, after the strip is measured.
                if (mTabStrip.getWidth() > 0) {
                    // removeOnGlobalLayoutListener exists from Jelly Bean; older releases only
                    // have the deprecated name.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                        mTabStrip.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    else{
                        mTabStrip.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    // Applies only to exactly two text tabs. The handler gets one empty Message
                    // once the second tab's text has a height.
                    if (mTabViewTextList.size() == 2) {
                        mTabViewTextList.get(1).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
                        {
                            @Override
                            public void onGlobalLayout()
                            {
                                if (mTabViewTextList.get(1).getHeight() > 0) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                                        mTabViewTextList.get(1).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    }
                                    else{
                                        mTabViewTextList.get(1).getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                    }
                                    if(mHandler != null){
                                        Message msg = new Message();
                                        mHandler.sendMessage(msg);
                                    }
                                }
                            }
                        });
                    }
                }
            }
        });



    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        if (mViewPager != null) {
            // Restores the scroll to the current tab after a reattach.
            scrollToTab(mViewPager.getCurrentItem(), 0);
        }
    }

    private void scrollToTab(int tabIndex, int positionOffset)
    {
        final int tabStripChildCount = mTabStrip.getChildCount();
        // Ignores indexes outside the built tabs, including when no tabs exist yet.
        if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
            return;
        }

        View selectedChild = mTabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            int targetScrollX = selectedChild.getLeft() + positionOffset;

            // A tab with left 300 and offset 0 scrolls to 300 - 48 = 252 at density 2.0. The first
            // tab at rest scrolls to its own left edge.
            if (tabIndex > 0 || positionOffset > 0) {
                // If we're not at the first child and are mid-scroll, make sure we obey the offset
                targetScrollX -= mTitleOffset;
            }
            scrollTo(targetScrollX, 0);
        }
    }
    /**
     * Shows the count badge for a tab. Child 1 of the badge frame must be the TextView; a number
     * of 0 or less hides the badge.
     */
    public void updateNumber(int index, int number)
    {
        if(mTabViewNumberList==null || index < 0 || index >= mTabViewNumberList.size())
        {
            return;
        }
        FrameLayout numberFL = mTabViewNumberList.get(index);

        if(numberFL != null)
        {
            if(number > 0)
            {
                TextView tip = (TextView) numberFL.getChildAt(1);

                if (tip != null) {
                    numberFL.setVisibility(View.VISIBLE);
                    tip.setText(""+number);
                } else {
                    numberFL.setVisibility(View.GONE);
                }
            }
            else
            {
                numberFL.setVisibility(View.GONE);
            }
        }
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener
    {
        private int mScrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {
            final int tabStripChildCount = mTabStrip.getChildCount();
            if ((tabStripChildCount == 0) || (position < 0) || (position >= tabStripChildCount)) {
                return;
            }

            mTabStrip.onViewPagerPageChanged(position, positionOffset);

            View selectedTitle = mTabStrip.getChildAt(position);
            // Half-way (0.5) across a 400 px tab adds 200 px to the scroll.
            int extraOffset = (selectedTitle != null)
                    ? (int) (positionOffset * selectedTitle.getWidth())
                    : 0;
            scrollToTab(position, extraOffset);

            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrolled(position, positionOffset,
                        positionOffsetPixels);
            }

            // An offset of exactly 0 means the pager has come to rest on the page. Together with
            // the position check, this runs once per page change.
            if(mLastPosition != position && positionOffset == 0)
            {
                if(mViewPagerPageChangeExtListener != null)
                {
                    mViewPagerPageChangeExtListener.onPageScrolledExt(position);
                }
                // Only custom tabs are in mTabViewTextList; default tabs have nothing to colour.
                for (int i = 0; i < mTabViewTextList.size(); i++)
                {
                    mTabViewTextList.get(i).setSelected(position == i);
                    if (position == i)
                    {
                        mTabViewTextList.get(i).setTextColor(getResources().getColor(R.color.black));
                    }
                    else
                    {
                        mTabViewTextList.get(i).setTextColor(getResources().getColor(R.color.clearable_edittext_hint_color));
                    }
                }

                mLastPosition = position;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state)
        {
            mScrollState = state;

            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position)
        {
            // Only when idle, as after a jump with no drag, does selection move the indicator
            // here; during a scroll onPageScrolled already tracks it.
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                mTabStrip.onViewPagerPageChanged(position, 0f);
                scrollToTab(position, 0);
            }
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageSelected(position);
            }
        }

    }

    private class TabClickListener implements OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            // Finds the tapped tab by view identity and selects the page at the same index.
            for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                if ((v == mTabStrip.getChildAt(i))) {
                    mViewPager.setCurrentItem(i);
                    return;
                }
            }
        }
    }

}
