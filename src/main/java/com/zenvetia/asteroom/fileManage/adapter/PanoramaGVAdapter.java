/*
 * Fills a GridView with square cells, one per PanoramaItems entry, each showing a name, a
 * thumbnail and, in multi-select mode, a check mark or a counter. getView shows a cached bitmap at
 * once. Otherwise it shows a loading icon and starts a ReadImageTask, which decodes a down-sampled
 * thumbnail and a background image off the UI thread and stores the thumbnail back on the item so
 * later binds reuse it. Every started task is recorded with its position. Binding a recycled cell
 * first cancels any task still aimed at that cell's ImageView, so a late result cannot overwrite
 * the newer item. Callers switch the selection display with intoEditMode; the adapter reads each
 * item's clicked flag and counter but never sets them.
 */
package com.zenvetia.asteroom.fileManage.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvetia.asteroom.R;
import com.zenvetia.asteroom.fileManage.objects.PanoramaItems;
import com.zenvetia.asteroom.fileManage.objects.PanoramaItemsRecordTask;
import com.zenvetia.asteroom.fileManage.others.Define;

import java.io.File;
import java.util.ArrayList;

public class PanoramaGVAdapter extends BaseAdapter {
    /**
     * Target thumbnail size in pixels for down-sampled decoding; getScale compares the long side
     * to 213 and the short side to 106, not width to width.
     */
    private final int THUMBNAIL_WIDTH = 213;
    private final int THUMBNAIL_HEIGHT = 106;
    private LayoutInflater mInflater;
    private ArrayList<PanoramaItems> mPanoramaItemsArrayList;
    private Context mContext;
    /**
     * Holder of the cell most recently bound; it is reassigned on every getView call, so it is
     * only meaningful inside that call.
     */
    private ViewTag mViewTag;
    private GridView mGridView;
    /**
     * Selects the edit-mode marker: the three constants below show a check image, and any other
     * value shows the item's counter instead.
     */
    private int mMode = MAIN_CAPTURE;
    private static final int MAIN_CAPTURE = 0,
            MAIN_CAPTURE_NORMAL = 1,
            MAIN_WALLPAPERFOLDER_NORMAL = 5;
    private boolean mIsEdited = false;//true:多選模式；false:正常模式
    private boolean[] mClickedNote = null;
    /**
     * Every task started in getView, paired with its position; entries leave only through
     * removeUnUsedTask when their ImageView is rebound, so finished tasks stay listed until then.
     */
    private ArrayList<PanoramaItemsRecordTask> mPanoramaItemsRecordTasks = new ArrayList<>();

    /**
     * The grid is kept so each cell's size can be derived from its column count; a null list makes
     * the grid empty.
     */
    public PanoramaGVAdapter(Context context, ArrayList<PanoramaItems> list, GridView grid, int mode) {
        this.mInflater = LayoutInflater.from(context);
        this.mPanoramaItemsArrayList = list;
        this.mContext = context;
        this.mGridView = grid;
        this.mMode = mode;
    }

    @Override
    public int getCount() {
        Log.d("20181004joshLog", "getCount");
        if (mPanoramaItemsArrayList != null) {
            return mPanoramaItemsArrayList.size();
        }

        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (mPanoramaItemsArrayList != null) {
            // Returns the full image path, not the item itself; a null list gives an empty string.
            return mPanoramaItemsArrayList.get(position).getImagePath();
        }
        return "";
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a new cell only when no recycled view is offered; the holder is stored as the
        // view's tag so recycled cells skip findViewById.
        if (convertView == null) {
            convertView = this.mInflater.inflate(R.layout.fragment_main_gridview_adapter, null);
            // Square cells: window width divided by the column count, e.g. 1080 pixels over 3
            // columns gives 360 by 360; the column count must be non-zero.
            convertView.setLayoutParams(new AbsListView.LayoutParams(Define.mWindowWidth / mGridView.getNumColumns(), Define.mWindowWidth / mGridView.getNumColumns()));
            mViewTag = new ViewTag((ImageView) convertView.findViewById(R.id.imageView_panorama), (ImageView) convertView.findViewById(R.id.imageView_background),
                    (ImageView) convertView.findViewById(R.id.imageView_click), (TextView) convertView.findViewById(R.id.textview_title),
                    (FrameLayout) convertView.findViewById(R.id.frameLayout_gridview), (TextView) convertView.findViewById(R.id.textview_counter));
            convertView.setTag(mViewTag);
        } else {
            mViewTag = (ViewTag) convertView.getTag();
        }
        if (mPanoramaItemsArrayList != null) {
            // Each of these views carries the current position as its tag, replacing whatever
            // position the recycled cell held before.
            mViewTag.mPanoramaIV.setTag(position);
            mViewTag.mPanoramaFL.setTag(position);
            mViewTag.mClickIV.setTag(position);
            mViewTag.mTitleTV.setText(mPanoramaItemsArrayList.get(position).getName());
            // Cancels any earlier load still targeting this ImageView before rebinding, even when
            // the new item already has a bitmap; without this a slower task for the old position
            // would paint its thumbnail over this cell.
            removeUnUsedTask(mViewTag.mPanoramaIV);
            if (mPanoramaItemsArrayList.get(position).getBitmap() != null) {
                // Multi-select display: a clicked item shows the checked image (or its counter in
                // other modes), an unclicked one the empty check box; outside edit mode both
                // markers are hidden.
                if (mIsEdited) {
                    if (mPanoramaItemsArrayList.get(position).getClicked()) {
                        if (mMode == MAIN_WALLPAPERFOLDER_NORMAL || mMode == MAIN_CAPTURE || mMode == MAIN_CAPTURE_NORMAL) {
                            mViewTag.mClickIV.setImageResource(R.drawable.image_doc_checked);
                            mViewTag.mCounterTV.setVisibility(View.GONE);
                        } else {
                            mViewTag.mCounterTV.setVisibility(View.VISIBLE);
                            mViewTag.mCounterTV.setText(String.valueOf(mPanoramaItemsArrayList.get(position).getCounter()));
                        }
                    } else {
                        mViewTag.mClickIV.setImageResource(R.drawable.image_doc_check);
                        mViewTag.mCounterTV.setVisibility(View.INVISIBLE);
                    }
                    mViewTag.mClickIV.setVisibility(View.VISIBLE);
                } else {
                    mViewTag.mClickIV.setVisibility(View.INVISIBLE);
                    mViewTag.mCounterTV.setVisibility(View.INVISIBLE);
                }
                mViewTag.mPanoramaIV.setVisibility(View.VISIBLE);
                mViewTag.mBackgroundIV.setVisibility(View.VISIBLE);
                // A cached bitmap is shown directly and no task is started.
                mViewTag.mPanoramaIV.setImageBitmap(mPanoramaItemsArrayList.get(position).getBitmap());
            } else {
                // Same selection markers as the cached-bitmap branch above.
                if (mIsEdited) {
                    if (mPanoramaItemsArrayList.get(position).getClicked()) {
                        if (mMode == MAIN_WALLPAPERFOLDER_NORMAL || mMode == MAIN_CAPTURE || mMode == MAIN_CAPTURE_NORMAL) {
                            mViewTag.mClickIV.setImageResource(R.drawable.image_doc_checked);
                            mViewTag.mCounterTV.setVisibility(View.GONE);
                        } else {
                            mViewTag.mCounterTV.setVisibility(View.VISIBLE);
                            mViewTag.mCounterTV.setText(String.valueOf(mPanoramaItemsArrayList.get(position).getCounter()));
                        }
                    } else {
                        mViewTag.mClickIV.setImageResource(R.drawable.image_doc_check);
                        mViewTag.mCounterTV.setVisibility(View.INVISIBLE);
                    }
                    mViewTag.mClickIV.setVisibility(View.VISIBLE);
                } else {
                    mViewTag.mClickIV.setVisibility(View.INVISIBLE);
                    mViewTag.mCounterTV.setVisibility(View.INVISIBLE);
                }
                // The loading icon stands in, and the background stays hidden until the task's
                // onPostExecute reveals it with the decoded front_bg image.
                mViewTag.mPanoramaIV.setImageResource(R.drawable.ic_loop_black_48dp);
                mViewTag.mPanoramaIV.setVisibility(View.VISIBLE);
                mViewTag.mBackgroundIV.setVisibility(View.INVISIBLE);
                ReadImageTask aReadImageTask = new ReadImageTask(mViewTag.mPanoramaIV, mViewTag.mBackgroundIV, position);
                // THREAD_POOL_EXECUTOR lets several cells decode in parallel; plain execute would
                // run the tasks one at a time.
                aReadImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                // Recorded so that a later bind of the same ImageView can find and cancel this
                // task.
                mPanoramaItemsRecordTasks.add(new PanoramaItemsRecordTask(position, aReadImageTask));
            }
        }
        return convertView;
    }

    /**
     * Only stores the flag; cells change only when they are next bound, so the grid has to be
     * refreshed for the markers to appear or vanish.
     */
    public void intoEditMode(boolean isEdit) {
        this.mIsEdited = isEdit;
    }

    /**
     * Matches tasks by the ImageView they write to, not by position, since a recycled cell's view
     * outlives its old position. Matches are collected first and removed in a second loop because
     * removing inside the for-each would throw ConcurrentModificationException. cancel(true) also
     * keeps onPostExecute from running, so a cancelled task never touches the item or the view.
     */
    private void removeUnUsedTask(ImageView image) {
        if (mPanoramaItemsRecordTasks == null) {
            return;
        }
        ArrayList<PanoramaItemsRecordTask> remove = new ArrayList<>();
        for (PanoramaItemsRecordTask aPanoramaItemsRecordTask : mPanoramaItemsRecordTasks) {
            if (((ReadImageTask) aPanoramaItemsRecordTask.mAsyncTask).mImage.equals(image)) {
                remove.add(aPanoramaItemsRecordTask);
                aPanoramaItemsRecordTask.mAsyncTask.cancel(true);
            }
        }

        for (PanoramaItemsRecordTask aPanoramaItemsRecordTask : remove) {
            mPanoramaItemsRecordTasks.remove(aPanoramaItemsRecordTask);
        }
    }

    /**
     * Decodes one item's thumbnail and the background drawable in the background, then on the UI
     * thread stores the thumbnail on the item at mPosition and shows both images. mPosition is
     * fixed when the task is made, so the list must not be reordered or shortened while it runs.
     */
    private class ReadImageTask extends AsyncTask<ImageView, Void, Bitmap> {
        public ImageView mImage;
        public ImageView mBgImageView;
        public Bitmap bg;
        private int mPosition;

        public ReadImageTask(ImageView image, ImageView bgImageView, int position) {
            super();
            this.mImage = image;
            this.mBgImageView = bgImageView;
            this.mPosition = position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Bitmap doInBackground(ImageView... params) {
            // Every task decodes the background again, sampled toward the same 213 by 106 target
            // as the thumbnail.
            bg = loadBitmapFromDrawable(mContext, R.drawable.front_bg, THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT);
            // Reads the thumbnail path rather than the full image path; a missing file yields
            // null.
            return loadBitmapFromFile((mPanoramaItemsArrayList.get(mPosition).getThumbnailPath()), THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT);

        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // Caching the result makes the next getView for this position take the direct branch;
            // a null result leaves the item uncached, so a later bind retries.
            mPanoramaItemsArrayList.get(mPosition).setBitmap(result);
            mImage.setImageBitmap(result);
            // The background view stays hidden if front_bg failed to decode.
            if (null != bg) {
                mBgImageView.setVisibility(View.VISIBLE);
                mBgImageView.setImageBitmap(bg);
            }
        }
    }

    /**
     * Two-pass decode: the first pass with inJustDecodeBounds only fills outWidth and outHeight,
     * which set the power-of-two sample size for the real decode. RGB_565 stores two bytes per
     * pixel instead of four and drops alpha. Returns null when the file does not exist.
     */
    private Bitmap loadBitmapFromFile(String path, int reqWidth, int reqHeight) {
        Bitmap bitmap = null;
        File file = new File(path);
        if (file.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int scale = getScale(options, reqWidth, reqHeight);
            scale = get2Square(scale);
            options.inSampleSize = scale;
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            bitmap = BitmapFactory.decodeFile(path, options);
        }
        return bitmap;
    }

    /**
     * Same two-pass, down-sampled RGB_565 decode as loadBitmapFromFile, applied to the front_bg
     * drawable.
     */
    private Bitmap loadBitmapFromDrawable(Context context, int res, int reqWidth, int reqHeight) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), R.drawable.front_bg, options);
        int scale = getScale(options, reqWidth, reqHeight);
        scale = get2Square(scale);
        options.inSampleSize = scale;
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.front_bg, options);
        return bitmap;
    }

    private int getScale(BitmapFactory.Options opt, int reqWidth, int reqHeight) {
        // Example: a 4096 by 2048 image against 213 by 106 gives 4096/213 ≈ 19.2 and 2048/106 ≈
        // 19.3, so ceil yields 20. Failed bounds (negative sizes) give zero, which get2Square
        // turns into 1.
        final int height = opt.outHeight;
        final int width = opt.outWidth;
        // long side against long side, short side against short side
        return (int) Math.ceil(Math.max((float) Math.max(width, height) / Math.max(reqWidth, reqHeight),
                (float) Math.min(width, height) / Math.min(reqWidth, reqHeight)));
    }

    // largest power of two below the scale, at least 1
    private int get2Square(int scale) {
        // Trace for 20: square climbs 2, 4, 8, 16, 32 while i reaches 5, so 2^4 = 16 is returned.
        // For 16 the loop stops at square 16 and returns 8, and 0, 1 or 2 give 1. Rounding down
        // keeps inSampleSize from shrinking the image below the target size.
        int result = 1;
        if (scale >= 0) {
            int square = (int) Math.pow(2, 1);
            int i = 1;
            while (square < scale) {
                i++;
                square = (int) Math.pow(2, i);
            }
            result = (int) Math.pow(2, i - 1);
        }
        return result;
    }

    /**
     * Holds a cell's child views, stored as the convertView tag, so recycled cells skip the
     * lookups.
     */
    class ViewTag {
        ImageView mPanoramaIV, mBackgroundIV, mClickIV;
        TextView mTitleTV, mCounterTV;
        FrameLayout mPanoramaFL;

        public ViewTag(ImageView panoramaIV, ImageView backgroundIV, ImageView clickIV, TextView titleTV, FrameLayout panoramaFL, TextView counterTV) {
            this.mPanoramaIV = panoramaIV;
            this.mBackgroundIV = backgroundIV;
            this.mClickIV = clickIV;
            this.mTitleTV = titleTV;
            this.mPanoramaFL = panoramaFL;
            this.mCounterTV = counterTV;
        }
    }
}
