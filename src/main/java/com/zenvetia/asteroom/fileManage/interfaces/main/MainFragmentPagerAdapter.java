/*
 * Supplies the panorama page at position 0 and the plan page at position 1 to a state-saving
 * pager. It also keeps public references to the live page instances, so the host can forward
 * actions such as confirm, search, check-all, edit and back to the page at a given index. getItem
 * and instantiateItem both refresh those references. Parallel arrays hold each tab's icon, text
 * colour and title, and the title array's length sets the page count.
 */
package com.zenvetia.asteroom.fileManage.interfaces.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.zenvetia.asteroom.R;

public class MainFragmentPagerAdapter extends FragmentStatePagerAdapter
{
    /**
     * Read from outside the adapter; each stays null until the pager first instantiates that page.
     */
    public PanoramaFragment mPanoramaFragment;
    public PlanFragment mPlanFragment;

    private int mPreviewMode = 0;

    /**
     * The three tab arrays are indexed by page position and must stay the same length, since
     * getCount uses only the titles and the getters index these arrays directly.
     */
    private int[] mTabIconIDs = new int[]{
            R.drawable.selector_slidingtab_panorama,
            R.drawable.selector_slidingtab_plan
    };

    private int[] mTabTextColorIDs = new int[]{
            R.color.white,
            R.color.title_normal,
    };

    private int[] mTabTextIDs = new int[]{
            R.string.material_panorama_fragment_title,
            R.string.material_floor_plan_fragment_title
    };

    public MainFragmentPagerAdapter(FragmentManager fragmentManager)
    {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position)
    {
        // Every call builds a new fragment and overwrites the field, so the fields point at the
        // most recently created page. Pages that the pager restores from saved state skip this;
        // instantiateItem assigns the fields for those too.
        switch (position) {
            case 0:
                mPanoramaFragment = PanoramaFragment.newInstance();
                return mPanoramaFragment;
            case 1:
                mPlanFragment = PlanFragment.newInstance();
                return mPlanFragment;
            default:
                return null;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        // super returns the fragment already held by the FragmentManager, as after a restore, or
        // else calls getItem; the casts depend on position 0 always being the panorama page.
        Object page = super.instantiateItem(container, position);
        switch (position) {
            case 0:
                mPanoramaFragment = (PanoramaFragment) page;
                break;
            case 1:
                mPlanFragment = (PlanFragment) page;
                break;
        }
        return page;
    }

    /**
     * Like most forwarding methods here, only index 0 reacts; any other index is a no-op.
     */
    public void setNotifyDataChange(int viewPagerItem)
    {
        switch (viewPagerItem) {
            case 0:
                mPanoramaFragment.notifyData();
                break;
        }
    }

    public void mainPressConfirm(int viewPagerItem)
    {
        switch (viewPagerItem) {
            case 0:
                mPanoramaFragment.mainPressConfirm();
                break;
        }
    }

    public void mainPressSearch(int viewPagerItem, String key)
    {
        switch (viewPagerItem) {
            case 0:
                mPanoramaFragment.mainPressSearch(key);
                break;
        }
    }

    public void mainPressSearchBack(int viewPagerItem)
    {
        switch (viewPagerItem) {
            case 0:
                mPanoramaFragment.mainPressSearchBack();
                break;
        }
    }

    /**
     * Returning POSITION_NONE makes notifyDataSetChanged drop and rebuild every page, which runs
     * instantiateItem again and refreshes both fields.
     */
    @Override
    public int getItemPosition(Object object)
    {
        return POSITION_NONE;
    }

    private void init()
    {
        if (mPanoramaFragment == null) {
            mPanoramaFragment = PanoramaFragment.newInstance();
        }
    }

    public void mainPressCheckAll(int viewPagerItem, boolean value)
    {
        switch (viewPagerItem) {
            case 0:
                mPanoramaFragment.mainPressCheckAll(value);
                break;
        }
    }

    public void updateAllPicture(int viewPagerItem)
    {
        switch (viewPagerItem) {
            case 0:
                mPanoramaFragment.updateAllPicture();
                break;
        }
    }

    /**
     * Both pages receive the back-key event, so both fields must be set before this is called for
     * their index.
     */
    public void mainPressOnKeyDown(int viewPagerItem, boolean isEdit)
    {
        switch (viewPagerItem) {
            case 0:
                mPanoramaFragment.mainPressOnKeyDown(isEdit);
                break;
            case 1:
                mPlanFragment.mainPressOnKeyDown(isEdit);
                break;
        }
    }

    public void mainPressPrevious(int viewPagerItem, boolean isEdit)
    {
        switch (viewPagerItem) {
            case 0:
                mPanoramaFragment.mainPressPrevious(isEdit);
                break;
            case 1:
                mPlanFragment.mainPressPrevious(isEdit);
                break;
        }
    }

    public void mainPressEdit(int viewPagerItem, boolean isEdit)
    {
        switch (viewPagerItem) {
            case 0:
                if(mPanoramaFragment != null)
                    mPanoramaFragment.mainPressEdit(isEdit);

                break;
            case 1:
                mPlanFragment.mainPressEdit(isEdit);
                break;
        }
    }

    /**
     * Returns 0 for any index other than 0.
     */
    public int mainGetItems(int viewPagerItem)
    {
        int count = 0;
        switch (viewPagerItem) {
            case 0:
                count = mPanoramaFragment.maingetItems();
                break;
        }

        return count;
    }

    public void setPreviewMode(int mode)
    {
        mPreviewMode = mode;
    }

    @Override
    public int getCount()
    {
        return mTabTextIDs.length;
    }

    /**
     * Position must be 0 or 1, or the array access throws ArrayIndexOutOfBoundsException.
     */
    public int getTabIconID(int position)
    {
        return mTabIconIDs[position];
    }

    public int getTabTextColorID(int position)
    {
        return mTabTextColorIDs[position];
    }

    public int getTabTextID(int position)
    {
        return mTabTextIDs[position];
    }
}
