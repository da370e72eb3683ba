/*
 * Binds a list of PanoramaItems into a grid with sticky date headers, where each cell shows a
 * downsampled thumbnail over a placeholder background, plus selection markers. Every item is cast
 * to PanoramaItems, so T must be that type in practice. getHeaderId and getHeaderView both read
 * the item's date string, so items with equal dates get equal header ids and the same header text.
 * getView draws a cell from the item's cached bitmap if there is one. Otherwise it hides the image
 * and starts a ReadImageTask, which decodes the thumbnail off the UI thread, stores it on the item
 * and calls notifyDataSetChanged so the next bind takes the bitmap branch. mMode, edit mode and
 * MaterialActivity.mIsEven together decide which subviews each cell shows.
 */
package com.zenvetia.asteroom.fileManage.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvetia.asteroom.R;
import com.zenvetia.asteroom.fileManage.activities.MaterialActivity;
import com.zenvetia.asteroom.fileManage.objects.PanoramaItems;
import com.zenvetia.asteroom.fileManage.objects.PanoramaItemsRecordTask;
import com.zenvetia.asteroom.fileManage.others.Define;
import com.zenvetia.asteroom.fileManage.widget.interfaces.StickyGridHeadersSimpleAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An adapter for use with <code>StickyGridHeadersGridView</code> creating view
 * from a defined layout file. Note that if using grid view with headers use the
 * headerId <code>android.R.id.text1</code> to create the
 * <code>TextView</code> for your header.
 */
public class StickyGridHeadersSimpleArrayAdapter<T> extends BaseAdapter implements StickyGridHeadersSimpleAdapter
{

	protected static final String TAG = "StickyGridHeadersSimpleArrayAdapter";
	/**
	 * Caches the header's text1 TextView so recycled header views skip findViewById.
	 */
	protected class HeaderViewHolder {
		public TextView textView;
	}
	/**
	 * Holds the eight subviews of one grid cell. getView stores it as the cell's tag, so a
	 * recycled cell reuses the lookups made when it was inflated.
	 */
	protected class ViewTag {
		ImageView mPanoramaIV;
		ImageView mBackgroundIV;
		ImageView mClickIV;
		TextView mTitleTV;
		FrameLayout mPanoramaFL;
		TextView mCounterTV;
		LinearLayout mParentMain;
		LinearLayout mCircleBGLL;

		public ViewTag(ImageView mPanoramaIV, ImageView mBackgroundIV,
				ImageView mClickIV, TextView mTitleTV, FrameLayout mPanoramaFL,
				TextView mCounterTV, LinearLayout mParentMain,
				LinearLayout mCircleBGLL) {
			this.mPanoramaIV = mPanoramaIV;
			this.mBackgroundIV = mBackgroundIV;
			this.mClickIV = mClickIV;
			this.mTitleTV = mTitleTV;
			this.mPanoramaFL = mPanoramaFL;
			this.mCounterTV = mCounterTV;
			this.mParentMain = mParentMain;
			this.mCircleBGLL = mCircleBGLL;
		}
	}
	
    /**
     * Target size for thumbnail decoding. getScale compares the image's long side against 200 and
     * its short side against 100.
     */
    private static final int THUMBNAIL_WIDTH = 200;
    private static final int THUMBNAIL_HEIGHT = 100;
    
	private Context mContext;
	private List<T> mItems;
	private int mHeaderResId;
	private int mItemResId;
	private LayoutInflater mInflater;
	/**
	 * Compared against Define.PREVIEW_MODE values in getView. MANAGE, SINGLE_CHOOSE_FILE and
	 * OFFLINE_MANAGE show a check icon for selection; any other mode shows the item's counter in a
	 * circle.
	 */
	private int mMode = 0;
	/**
	 * Full width passed in by the caller; each cell is laid out at half of it.
	 */
	private int mWidth;
	/**
	 * Set by intoEditMode; while false, no selection markers are shown.
	 */
	private boolean mIsEdited = false;
    /**
     * Holder of whichever cell getView is binding right now. Each call overwrites it, so it only
     * means something inside getView.
     */
    private ViewTag mViewTag;
    /**
     * Placeholder drawn behind the thumbnail of each cell that is not a trailing blank cell.
     */
    private Bitmap mBackBP;
    /**
     * Every ReadImageTask started by getView, paired with its position. removeUnUsedTask looks up
     * entries here by image view.
     */
    private ArrayList<PanoramaItemsRecordTask> mPanoramaItemsRecordTasks;
    /**
     * Decodes one item's thumbnail on a pool thread and hands the result back on the UI thread.
     */
    private class ReadImageTask extends AsyncTask<ImageView, Void, Bitmap>{
        
        public ImageView mImage;
        public ImageView mBgImageView;
        private int mPosition;
        public PanoramaItems aPanoramaItems;
        
        /**
         * Runs on the UI thread inside getView and reads the item from mItems at that moment, so
         * the task keeps this item even if the list changes before it finishes. mImage is read
         * back only by removeUnUsedTask, which matches a task to its cell through it.
         */
        public ReadImageTask(ImageView aImageView, ImageView aBgImageView, int aPosition) {
            mImage = aImageView;
            mBgImageView = aBgImageView;
            mPosition = aPosition;
            aPanoramaItems = (PanoramaItems) mItems.get(mPosition);
        }
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        
        @Override
        protected Bitmap doInBackground(ImageView... params) {
            
            // Runs on a pool thread and touches no views, only the file and BitmapFactory.
            return loadBitmapFromFile(aPanoramaItems.getThumbnailPath(), THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT);
        
        }
        
        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            
            // The result is stored even when it is null. A failed decode therefore leaves
            // getBitmap null, and a later bind of this item retries the load.
            aPanoramaItems.setBitmap(result);
            
            // Runs on the UI thread. The refresh rebinds visible cells, and this item then takes
            // the bitmap branch of getView. A cancelled task never reaches here. A missing or
            // undecodable thumbnail gives no refresh, since its rebind would only start another
            // task.
            if (result != null)
                notifyDataSetChanged();
            
        }
        
    }
    
	/**
     * Constructor
     *
     * @param headerResId the layout file to use for creating headers views
     * @param itemResId the layout file to use for creating item views
     */
	public StickyGridHeadersSimpleArrayAdapter(
	        Context context, List<T> items, int headerResId, int itemResId, int aMode, int aWidth) {
		init(context, items, headerResId, itemResId, aMode, aWidth);
	}

	/**
	 * This path leaves mMode and mWidth at 0, and mBackBP null. mWidth 0 makes the cells
	 * zero-sized.
	 */
	public StickyGridHeadersSimpleArrayAdapter(Context context, T[] items,
			int headerResId, int itemResId) {
		// Arrays.asList gives a fixed-size list backed by the array, so later writes to the array
		// show through the adapter.
		init(context, Arrays.asList(items), headerResId, itemResId);
	}

	/**
	 * Must run before any getView call, since the inflater and the task list are created here.
	 */
	private void init(Context context, List<T> items, int headerResId,
			int itemResId) {
		this.mContext = context;
		this.mItems = items;
		this.mHeaderResId = headerResId;
		this.mItemResId = itemResId;
		mInflater = LayoutInflater.from(mContext);
		mPanoramaItemsRecordTasks = new ArrayList<PanoramaItemsRecordTask>();
	}
	
	private void init(Context context, List<T> items, int headerResId,
	        int itemResId, int aMode, int aWidth) {
	    // Only this initializer creates the placeholder background.
	    mPanoramaItemsRecordTasks = new ArrayList<PanoramaItemsRecordTask>();
        // Decoded once with the same 200x100 sampling as the thumbnails and shared by every cell.
        mBackBP = loadBitmapFromDrawable(context, R.drawable.img_material_source, THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT);
        
	    mContext = context;
	    mWidth   = aWidth;
	    mMode    = aMode;
		mItems = items;
		mHeaderResId = headerResId;
		mItemResId = itemResId;
		mInflater = LayoutInflater.from(mContext);
	}
	
	@Override
    public T getItem(int position) {
	    // An empty list yields null instead of an exception. An out-of-range position on a
	    // non-empty list still throws from List.get.
	    if(mItems.isEmpty()){
            return null;
        }
        else{
            return mItems.get(position);
        }
    }

	@Override
	public int getCount() {
		// A null list counts as empty.
		return (mItems == null) ? 0 : mItems.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public long getHeaderId(int position){
	    PanoramaItems panoramaItems = (PanoramaItems) getItem(position);
		// Strips dots and dashes and parses the rest as a long, so the date string must reduce to
		// digits only. For example "12.34-56" gives 123456, and items with equal date strings
		// share one id. Any other character makes parseLong throw NumberFormatException.
		return Long.parseLong(panoramaItems.getDate().replace(".", "").replace("-", ""));
	}
	
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent)
	{
		HeaderViewHolder holder;
		
		View v = convertView;
		
		if (v == null) {
			
			// Inflated with attachToRoot false so the grid adds the view itself.
			v = mInflater.inflate(mHeaderResId, parent, false);
			
			holder = new HeaderViewHolder();
			holder.textView = (TextView) v.findViewById(android.R.id.text1);
			
			v.setTag(holder);
			
		} else {
		    holder = (HeaderViewHolder) v.getTag();
		}
		
		PanoramaItems panoramaItems = (PanoramaItems) getItem(position);
        // getItem returns null only for an empty list, so this check covers just that case.
        if (panoramaItems != null) {
            holder.textView.setText(panoramaItems.getDate());
        }
		
		return v;
	}
	
    @Override
    public boolean areAllItemsEnabled() {
        // Tells the grid that positions may differ in enabled state, so it asks isEnabled for each
        // position instead of assuming all are enabled.
        return false;
    }

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
	    View v = convertView;
        
        // A new cell gets its holder built once; a recycled cell reuses the one stored in its tag.
        if (v == null) {
            
            v = mInflater.inflate(mItemResId, parent, false);
            
            mViewTag = new ViewTag(((ImageView) v.findViewById(R.id.imageView_panorama))
                        , ((ImageView) v.findViewById(R.id.imageView_background))
                        , ((ImageView) v.findViewById(R.id.imageView_click))
                        , ((TextView) v.findViewById(R.id.textview_title))
                        , ((FrameLayout) v.findViewById(R.id.frameLayout_gridview))
                        , ((TextView) v.findViewById(R.id.textview_counter))
                        , ((LinearLayout) v.findViewById(R.id.linearLayout_gridview))
                        , ((LinearLayout) v.findViewById(R.id.linearlayout_circle_bg)));
            
            v.setTag(mViewTag);
            
        } else {
            mViewTag = (ViewTag) v.getTag();
        }
	    
        
        // A position past the end of the list returns the cell unbound, so it keeps whatever it
        // last showed.
        if(mItems == null || mItems.size() <= position)
            return v;
        
        // The cell is half of mWidth wide with a 1.3 width-to-height ratio. For mWidth 1080 it is
        // 540 wide and 540 / 1.3 = 415.38, truncated to 415, high.
        int theHeight = (int) (((double) mWidth / 2) / 1.3);
        
        PanoramaItems panoramaItems = (PanoramaItems) mItems.get(position);
        
        LinearLayout.LayoutParams theLayoutParams = new LinearLayout.LayoutParams(mWidth / 2, theHeight);
        mViewTag.mParentMain.setLayoutParams(theLayoutParams);
        
        // Each subview carries the position as an Integer tag, so code holding any one of them can
        // find which item it belongs to.
        mViewTag.mPanoramaIV.setTag(position);
        mViewTag.mPanoramaFL.setTag(position);
        mViewTag.mBackgroundIV.setTag(position);
        mViewTag.mClickIV.setTag(position);
        mViewTag.mTitleTV.setTag(position);
        mViewTag.mParentMain.setTag(position);
        mViewTag.mCounterTV.setTag(position);
        mViewTag.mCircleBGLL.setTag(position);
        
        mViewTag.mTitleTV.setText(panoramaItems.getName());
        
        // Two bind paths. With a cached bitmap the cell shows it at once; without one the cell
        // shows only the placeholder and starts a load.
        if (panoramaItems.getBitmap() != null){
            // In edit mode a clicked item shows either the checked icon (the three choose/manage
            // modes) or its counter in a circle (other modes). An unclicked item shows the empty
            // check icon or the empty circle.
            if(mIsEdited){
                if (panoramaItems.getClicked()) {
                    if (mMode == Define.PREVIEW_MODE.MANAGE || mMode == Define.PREVIEW_MODE.SINGLE_CHOOSE_FILE || mMode == Define.PREVIEW_MODE.OFFLINE_MANAGE) {
                        mViewTag.mClickIV.setImageResource(R.drawable.image_doc_checked);
                        mViewTag.mCounterTV.setVisibility(View.GONE);
                        mViewTag.mCircleBGLL.setVisibility(View.GONE);
                        mViewTag.mClickIV.setVisibility(View.VISIBLE);
                    } else {
                        mViewTag.mCircleBGLL.setVisibility(View.VISIBLE);
                        mViewTag.mCounterTV.setVisibility(View.VISIBLE);
                        
                        mViewTag.mCounterTV.setText(String.valueOf(panoramaItems.getCounter()));
                        mViewTag.mClickIV.setVisibility(View.INVISIBLE);
                    }
                } else {
                    if (mMode == Define.PREVIEW_MODE.MANAGE || mMode == Define.PREVIEW_MODE.SINGLE_CHOOSE_FILE || mMode == Define.PREVIEW_MODE.OFFLINE_MANAGE) {
                        mViewTag.mClickIV.setImageResource(R.drawable.image_doc_check);
                        mViewTag.mCounterTV.setVisibility(View.INVISIBLE);
                        mViewTag.mCircleBGLL.setVisibility(View.GONE);
                        mViewTag.mClickIV.setVisibility(View.VISIBLE);
                    } else {
                        mViewTag.mCounterTV.setVisibility(View.INVISIBLE);
                        mViewTag.mCircleBGLL.setVisibility(View.VISIBLE);
                        mViewTag.mClickIV.setVisibility(View.INVISIBLE);
                    }
                }
            }
            else{
                // Outside edit mode the check icon, counter and circle are all hidden.
                mViewTag.mClickIV.setVisibility(View.INVISIBLE);
                mViewTag.mCounterTV.setVisibility(View.INVISIBLE);
                mViewTag.mCircleBGLL.setVisibility(View.INVISIBLE);
            }
            
            mViewTag.mPanoramaIV.setVisibility(View.VISIBLE);
            mViewTag.mBackgroundIV.setVisibility(View.VISIBLE);
            mViewTag.mPanoramaIV.setImageBitmap(panoramaItems.getBitmap());
            
            // The last cell when mIsEven is true, or the last two when it is false, is drawn blank
            // with every subview hidden. For 10 items with mIsEven false, positions 8 and 9 are
            // blank.
            if(MaterialActivity.mIsEven){
                if(position == mItems.size() - 1){
                    mViewTag.mPanoramaIV.setVisibility(View.INVISIBLE);
                    mViewTag.mBackgroundIV.setVisibility(View.INVISIBLE);
                    mViewTag.mCounterTV.setVisibility(View.INVISIBLE);
                    mViewTag.mCircleBGLL.setVisibility(View.INVISIBLE);
                    mViewTag.mClickIV.setVisibility(View.INVISIBLE);
                    mViewTag.mTitleTV.setVisibility(View.INVISIBLE);
                }
                else{
                    mViewTag.mBackgroundIV.setImageBitmap(mBackBP);
                    mViewTag.mTitleTV.setVisibility(View.VISIBLE);
                }
            }
            else{
                if ((position == mItems.size() - 1) || (position == mItems.size() - 2)) {
                    mViewTag.mPanoramaIV.setVisibility(View.INVISIBLE);
                    mViewTag.mBackgroundIV.setVisibility(View.INVISIBLE);
                    mViewTag.mCounterTV.setVisibility(View.INVISIBLE);
                    mViewTag.mCircleBGLL.setVisibility(View.INVISIBLE);
                    mViewTag.mClickIV.setVisibility(View.INVISIBLE);
                    mViewTag.mTitleTV.setVisibility(View.INVISIBLE);
                } else {
                    mViewTag.mBackgroundIV.setImageBitmap(mBackBP);
                    mViewTag.mTitleTV.setVisibility(View.VISIBLE);
                }
            }
        }
        else{
            // Same marker rules as the bitmap path, except that an unclicked item in the three
            // choose/manage modes shows the circle and hides the check icon.
            if(mIsEdited){
                if (panoramaItems.getClicked()) {
                    if (mMode == Define.PREVIEW_MODE.MANAGE || mMode == Define.PREVIEW_MODE.SINGLE_CHOOSE_FILE || mMode == Define.PREVIEW_MODE.OFFLINE_MANAGE) {
                        mViewTag.mClickIV.setImageResource(R.drawable.image_doc_checked);
                        mViewTag.mCounterTV.setVisibility(View.GONE);
                        mViewTag.mCircleBGLL.setVisibility(View.GONE);
                        mViewTag.mClickIV.setVisibility(View.VISIBLE);
                    } else {
                        mViewTag.mCircleBGLL.setVisibility(View.VISIBLE);
                        mViewTag.mCounterTV.setVisibility(View.VISIBLE);
                        
                        mViewTag.mCounterTV.setText(String.valueOf(panoramaItems.getCounter()));
                        mViewTag.mClickIV.setVisibility(View.INVISIBLE);
                    }
                } else {
                    if (mMode == Define.PREVIEW_MODE.MANAGE || mMode == Define.PREVIEW_MODE.SINGLE_CHOOSE_FILE || mMode == Define.PREVIEW_MODE.OFFLINE_MANAGE) {
                        mViewTag.mClickIV.setImageResource(R.drawable.image_doc_check);
                        mViewTag.mCounterTV.setVisibility(View.INVISIBLE);
                        mViewTag.mClickIV.setVisibility(View.INVISIBLE);
                        mViewTag.mCircleBGLL.setVisibility(View.VISIBLE);
                    } else {
                        mViewTag.mCounterTV.setVisibility(View.INVISIBLE);
                        mViewTag.mClickIV.setVisibility(View.INVISIBLE);
                        mViewTag.mCircleBGLL.setVisibility(View.VISIBLE);
                    }
                }
            }
            else{
                mViewTag.mClickIV.setVisibility(View.INVISIBLE);
                mViewTag.mCounterTV.setVisibility(View.INVISIBLE);
                mViewTag.mCircleBGLL.setVisibility(View.INVISIBLE);
            }
            
            // The title stays hidden until the thumbnail arrives; the bitmap path then shows it
            // for non-trailing cells.
            mViewTag.mTitleTV.setVisibility(View.INVISIBLE);
            // Hidden until this item's own thumbnail arrives, so a recycled cell shows no other
            // item's image.
            mViewTag.mPanoramaIV.setVisibility(View.INVISIBLE);
            
            // Same trailing-cell rule as the bitmap path: trailing cells get no background, and
            // the rest get the placeholder.
            if(MaterialActivity.mIsEven){
                if(position == mItems.size() - 1){
                    mViewTag.mBackgroundIV.setVisibility(View.INVISIBLE);
                }
                else{
                    mViewTag.mBackgroundIV.setImageBitmap(mBackBP);
                    mViewTag.mBackgroundIV.setVisibility(View.VISIBLE);
                }
            }
            else{
                if ((position == mItems.size() - 1) || (position == mItems.size() - 2)) {
                    mViewTag.mBackgroundIV.setVisibility(View.INVISIBLE);
                } else {
                    mViewTag.mBackgroundIV.setImageBitmap(mBackBP);
                    mViewTag.mBackgroundIV.setVisibility(View.VISIBLE);
                }
            }
            
            // Load the thumbnail in the background; the adapter refreshes once it is set
            final ReadImageTask readImageTask = new ReadImageTask(mViewTag.mPanoramaIV, mViewTag.mBackgroundIV, position);
            // THREAD_POOL_EXECUTOR lets several cells load in parallel instead of queueing on
            // AsyncTask's default serial executor. Each bind of an item whose bitmap is still null
            // starts a task of its own.
            readImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            // Recorded with its position so removeUnUsedTask can find the task by image view and
            // cancel it.
            mPanoramaItemsRecordTasks.add(new PanoramaItemsRecordTask(position, readImageTask));
        }
        
	    return v;
	}
	
	/**
	 * Only sets the flag. The change shows once the caller refreshes the grid, for example through
	 * notifyDataSetChanged.
	 */
	public void intoEditMode(boolean aIsEdited) {
	    mIsEdited = aIsEdited;
    }
	
    /**
     * Cancels, with interruption, every recorded task whose image view is aImageView, then drops
     * those tasks from the list. Cancelled tasks skip onPostExecute.
     */
    private void removeUnUsedTask(ImageView aImageView) {
        // Both initializers create the list; this check is only a guard.
        if(mPanoramaItemsRecordTasks == null)
            return;
        
        // For removing the imageView not used anymore
        ArrayList<PanoramaItemsRecordTask> theRemoveImageTask = new ArrayList<PanoramaItemsRecordTask>();
        for (PanoramaItemsRecordTask panoramaItemsRecordTask : mPanoramaItemsRecordTasks) {
            ReadImageTask theReadImageTask = (ReadImageTask) panoramaItemsRecordTask.mAsyncTask;
            // Find the readImageTask of imageView
            if (theReadImageTask.mImage.equals(aImageView)) {
                // Get the task need to remove
                theRemoveImageTask.add(panoramaItemsRecordTask);
                // Cancel it
                panoramaItemsRecordTask.mAsyncTask.cancel(true);
            }
        }
        // Remove task by for loop to avoid ConcurrentModificationException
        for (PanoramaItemsRecordTask panoramaItemsRecordTask : theRemoveImageTask) {
            mPanoramaItemsRecordTasks.remove(panoramaItemsRecordTask);
        }
    }
    
    /**
     * Two-pass decode. With inJustDecodeBounds set, the first pass only fills outWidth and
     * outHeight; the second pass decodes pixels at the chosen sample size.
     */
    private Bitmap loadBitmapFromDrawable(Context context, int resId, int reqWidth, int reqHeight) {
        
        BitmapFactory.Options options = new BitmapFactory.Options();
        
        options.inJustDecodeBounds = true;
        
        BitmapFactory.decodeResource(context.getResources(), resId, options);
        
        int scale = getScale(options, reqWidth, reqHeight);
        
        options.inSampleSize = get2Square(scale);
        options.inJustDecodeBounds = false;
        // RGB_565 stores 2 bytes per pixel instead of 4 and has no alpha channel.
        options.inPreferredConfig = Bitmap.Config.RGB_565; // 565
        
        return BitmapFactory.decodeResource(context.getResources(), resId, options);
    }
    
    private Bitmap loadBitmapFromFile(String filePath, int reqWidth, int reqHeight) {
        
        // A missing file returns null before any decode is tried.
        if(new File(filePath).exists() == false) 
            return null;
        
        BitmapFactory.Options options = new BitmapFactory.Options();
        
        options.inJustDecodeBounds = true;
        
        BitmapFactory.decodeFile(filePath, options);
        
        int scale = getScale(options, reqWidth, reqHeight);
        
        options.inSampleSize = get2Square(scale);
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565; // 565
        
        return BitmapFactory.decodeFile(filePath, options);
    }
    
    /**
     * Divides the long side by the larger target and the short side by the smaller target, takes
     * the bigger ratio and rounds it up. A 4000 by 2000 image against 200 by 100 gives max(20, 20)
     * = 20.
     */
    private int getScale(BitmapFactory.Options options, int reqWidth, int reqHeight){
        
        final int height = options.outHeight;
        final int width = options.outWidth;
        
        return (int) Math.ceil(Math.max((float) Math.max(width, height) / (float) Math.max(reqWidth, reqHeight),
                (float) Math.min(width, height) / (float) Math.min(reqWidth, reqHeight)));
    }
    
    // Largest power of two below scale, at least 1
    private int get2Square(int scale) {
        
        // Trace: scale 20 walks square through 2, 4, 8, 16 and 32, stops at power 5 and returns
        // 16, so that 4000 by 2000 image decodes at 250 by 125. Scale 8 stops at square 8 and
        // returns 4, and scale 0, 1 or 2 returns 1. The sample size therefore stays below scale
        // (or is 1), and the decoded image can remain larger than the target.
        int result = 1;
        
        if(scale >= 0){
            
            int power = 1;
            int square = (int) Math.pow(2, power);
            
            while(square < scale){
                power++;
                square = (int) Math.pow(2, power);
            }
            
            result = (int) Math.pow(2, power - 1);
        }
        
        return result;
    }

}
