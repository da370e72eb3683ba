/*
 * Shows a list of project rows in a RecyclerView, with an optional footer view placed after the
 * last row. Each row loads a thumbnail with Glide, shows the title, date, size and counts, and
 * wires click handlers. Those handlers open a web view or editor through startActivityForResult,
 * or start one of three AsyncTasks that call the REST client off the main thread. The
 * UpdateIsShare and Delete tasks write their results back into the adapter's list, and Delete also
 * decrements the static total. Row heights come from mViewHeight when rows are created, so
 * setViewHeight must be called before the first layout.
 */
package com.zenvetia.asteroom.interfaces;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zenvetia.asteroom.R;
import com.zenvetia.asteroom.activity.Global;
import com.zenvetia.asteroom.activity.MainPageActivity;
import com.zenvetia.asteroom.activity.NewProjectActivity;
import com.zenvetia.asteroom.activity.SampleWebViewActivity;
import com.zenvetia.asteroom.def.IntentDef;
import com.zenvetia.asteroom.manager.SharedPreferencesManager;
import com.zenvetia.asteroom.retrofit.RestfulClient;
import com.zenvetia.asteroom.retrofit.model.ShareModel;
import com.zenvetia.asteroom.retrofit.model.UpdateProjectModel;
import com.zenvetia.asteroom.retrofit.result.DeleteResult;
import com.zenvetia.asteroom.retrofit.result.ShareResult;
import com.zenvetia.asteroom.retrofit.result.UpdateResult;
import com.zenvetia.asteroom.util.CommonUtility;
import com.zenvetia.asteroom.util.NetworkUtil;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
    private static final int TYPE_HEADER = 0;  // 宣告 Header 類別
    private static final int TYPE_FOOTER = 1;  // 宣告 Footer 類別
    private static final int TYPE_NORMAL = 2;  // 宣告一般項目類別

    private View mHeaderView;
    private View mFooterView;

    /**
     * Each adapter has its own list. The UpdateIsShare and Delete tasks write into it directly.
     */
    private ArrayList<AdapterData> mData;
    private Context mContext;
    /**
     * Static, so every constructor call replaces it, and all instances and their click handlers
     * use the manager built from the most recently constructed adapter's context.
     */
    private static SharedPreferencesManager sharedPreferencesManager;
    /**
     * Total height that row heights are derived from in onCreateViewHolder; it stays 0 until
     * setViewHeight is called.
     */
    private int mViewHeight;

    /**
     * Counter shared by every adapter instance. In this class only the Delete task changes it,
     * lowering it by one on each successful delete; reaching 0 with no search active reveals the
     * new-project view.
     */
    public static int total;

    public int getDataCount() {
        return mData.size();
    }

    /**
     * Removes only the first row whose id matches and then stops. With no match the list is
     * unchanged, but a full refresh is still requested.
     */
    public void deleteAdapter(String id) {
        for (int i = 0; i < mData.size(); ++i) {
            if (mData.get(i).id.equals(id)) {
                mData.remove(i);
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Adopts the caller's list object itself rather than a copy of its items, so later changes
     * made through either reference are seen by both the adapter and the caller.
     */
    public void updateAdapter(ArrayList<AdapterData> data) {
        mData = data;

        notifyDataSetChanged();
    }

    public ArrayList<AdapterData> getData() {
        return mData;
    }

    /**
     * Empties the current list in place. If the list came from updateAdapter, the caller's list is
     * emptied too.
     */
    public void CleanData() {
        mData.clear();

        notifyDataSetChanged();
    }

    /**
     * Appends without notifying the RecyclerView, so a caller that adds rows must trigger a
     * refresh itself before they appear.
     */
    public void AddData(AdapterData data) {
        mData.add(data);
    }

    public MyAdapter(Context context) {
        mContext = context;
        mData = new ArrayList<>();
        sharedPreferencesManager = new SharedPreferencesManager(context);
    }

    public void setViewHeight(int height) {
        mViewHeight = height;
    }

    public View getFooterView() {
        return mFooterView;
    }

    public void setFooterView(View footerView) {
        mFooterView = footerView;
        // Called after the field is set, so getItemCount already includes the footer, which is
        // the last position.
        notifyItemInserted(getItemCount() - 1);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivMain;
        private ImageView ivShare;
        private TextView tvTitle;
        private TextView tvSub;
        private TextView tvSubSize;
        private View vInformation;
        private View ivInformation;
        private TextView tvView;
        private TextView tvProspect;

        public ViewHolder(View itemView) {
            super(itemView);

            // The footer holder skips the lookups, so its view fields stay null. onBindViewHolder
            // returns before touching them for the footer position.
            if (itemView == mFooterView) {
                return;
            }
            ivMain = (ImageView) itemView.findViewById(R.id.imageView);
            ivShare = (ImageView) itemView.findViewById(R.id.iv_share);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvSub = (TextView) itemView.findViewById(R.id.tv_sub);
            tvSubSize = (TextView) itemView.findViewById(R.id.tv_sub_size);
            vInformation = itemView.findViewById(R.id.view_information);
            ivInformation = itemView.findViewById(R.id.iv_information);
            tvView = (TextView) itemView.findViewById(R.id.tv_view);
            tvProspect = (TextView) itemView.findViewById(R.id.tv_prospect);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every footer holder wraps the same mFooterView instance instead of inflating a new view.
        if (mFooterView != null && viewType == TYPE_FOOTER) {
            return new ViewHolder(mFooterView);
        }
        View v = LayoutInflater.from(mContext).inflate(R.layout.index_item, parent, false);
        // Each normal row is sized from the stored view height at creation time. For example, a
        // height of 1990 gives rows of (1990 - 390) / 2 = 800 pixels. If setViewHeight has not
        // been called, the value is negative.
        v.getLayoutParams().height = (mViewHeight - 390) / 2;
        return new ViewHolder(v);
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position is the footer, and only when a footer is set. For example, with 4
        // data rows and a footer, position 4 is the footer and positions 0 to 3 are normal.
        if (mFooterView != null && position == getItemCount() - 1) return TYPE_FOOTER;
        else return TYPE_NORMAL;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int pos) {
        // The footer has no entry in mData, so it must return here. Otherwise mData.get(pos) would
        // read one past the end of the list.
        if (getItemViewType(pos) == TYPE_FOOTER) {
            return;
        }

        // The listeners created below capture pos at bind time and read mData.get(pos) again when
        // clicked. They stay correct only while the row's index is unchanged, which is why Delete
        // rebinds the shifted rows.
        final AdapterData post = mData.get(pos);

        final ImageView ivShare;

        if (post.imageUrl != null) {
            Glide.with(mContext).load(post.imageUrl).centerCrop().
                    into(holder.ivMain);

            // 設置 ImageView 的事件
            holder.ivMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NetworkUtil.isConnected(mContext)) {
                        // Users whose stored status equals "3" get CommonUtility.show with their
                        // token in place of the action. Every action in this adapter applies the
                        // same check.
                        if(sharedPreferencesManager.GetUserStatus().equals("3")) {
                            CommonUtility.show(mContext, sharedPreferencesManager.GetToken());
                        } else {
                            Global.WebViewURL = mData.get(pos).editUrl;
                            Global.ShowExit = false;
                            // The target URL is passed through the static Global.WebViewURL, not
                            // through the intent. It is set just before starting the activity, so
                            // the most recent click decides which page opens.
                            Intent intent = new Intent(mContext, SampleWebViewActivity.class);
                            ((Activity)mContext).startActivityForResult(intent, IntentDef.Update_PROJECT);
                        }
                    }
                }
            });
        } else {
            // 設置 ImageView 的事件
            holder.ivMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NetworkUtil.isConnected(mContext)) {
                        if(sharedPreferencesManager.GetUserStatus().equals("3")) {
                            CommonUtility.show(mContext, sharedPreferencesManager.GetToken());
                        } else {
                            Global.WebViewURL = mData.get(pos).editUrl;
                            Global.ShowExit = false;
                            Intent intent = new Intent(mContext, SampleWebViewActivity.class);
                            ((Activity)mContext).startActivityForResult(intent, IntentDef.Update_PROJECT);
                        }
                    }
                }
            });

            // A project without an image shows a fixed drawable, loaded by its resource id through
            // an android.resource URI.
            Glide.with(mContext).load(Uri.parse("android.resource://" + mContext.getPackageName() + "/" + R.drawable.img_project_default)).centerCrop().
                    into(holder.ivMain);
        }
        holder.tvTitle.setText(post.fileName);

        ivShare = holder.ivShare;

        holder.vInformation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu is anchored on ivInformation, but the click is taken on the larger
                // vInformation area.
                PopupMenu menu = new PopupMenu(mContext, holder.ivInformation);
                menu.inflate(R.menu.options_menu);
                // Items are addressed by index, so these lines depend on the item order in
                // options_menu. Index 3's title reflects the current state ("0" offers enabling,
                // anything else offers disabling), and indexes 2 and 3 are hidden for rows without
                // an image.
                if (post.state.equals("0"))
                    menu.getMenu().getItem(3).setTitle(R.string.Com_enable_share);
                else menu.getMenu().getItem(3).setTitle(R.string.Com_disable_share);
                if (post.imageUrl == null) {
                    menu.getMenu().getItem(2).setVisible(false);
                    menu.getMenu().getItem(3).setVisible(false);
                }
                else {
                    menu.getMenu().getItem(2).setVisible(true);
                    menu.getMenu().getItem(3).setVisible(true);
                }

                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        switch (item.getItemId()) {
                            case R.id.menu_delete:
                                if (NetworkUtil.isConnected(mContext)) {
                                    if (sharedPreferencesManager.GetUserStatus().equals("3")) {
                                        CommonUtility.show(mContext, sharedPreferencesManager.GetToken());
                                    } else {
                                        // The confirmation text is built by inserting the row's
                                        // file name into the Com_delete_project format string.
                                        // Only the confirm button starts the delete, and it checks
                                        // connectivity again at that moment.
                                        CommonUtility.showAlertDialog(mContext, String.format(mContext.getResources().getString(R.string.Com_delete_project), mData.get(pos).fileName), mContext.getString(R.string.Com_delete), mContext.getString(R.string.Com_cancel), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                CommonUtility.dismiss();

                                                if (NetworkUtil.isConnected(mContext)) {
                                                    // The id, not the position, is passed to Delete, so
                                                    // the task can find the row again even if positions
                                                    // shift while the request runs.
                                                    new Delete((Activity) mContext).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, mData.get(pos).id);
                                                }
                                            }
                                        }, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                CommonUtility.dismiss();
                                            }
                                        });
                                    }
                                }
                                return true;
                            case R.id.menu_edit:
                                if (NetworkUtil.isConnected(mContext)) {
                                    if (sharedPreferencesManager.GetUserStatus().equals("3")) {
                                        CommonUtility.show(mContext, sharedPreferencesManager.GetToken());
                                    } else {
                                        // The editor receives the project id through
                                        // Global.ProjectIdNow and a "project" flag set to true.
                                        // The location globals are reset to -1.0 and null so the
                                        // editor does not start with values left over from an
                                        // earlier session.
                                        Global.ProjectIdNow = mData.get(pos).id;
                                        Intent intent = new Intent(mContext, NewProjectActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putBoolean("project", true);
                                        intent.putExtras(bundle);
                                        Global.Latitude = -1.0;
                                        Global.Longitude = -1.0;
                                        Global.Address = null;
                                        ((Activity)mContext).startActivityForResult(intent, IntentDef.Update_PROJECT);
                                    }
                                }
                                return true;
                            case R.id.menu_view:
                                // Viewing opens the public url rather than editUrl and uses plain
                                // startActivity, so no result returns to the caller. Rows without
                                // an image do nothing here, matching the hidden menu item.
                                if (post.imageUrl != null && NetworkUtil.isConnected(mContext)) {
                                    if (sharedPreferencesManager.GetUserStatus().equals("3")) {
                                        CommonUtility.show(mContext, sharedPreferencesManager.GetToken());
                                    } else {
                                        Global.WebViewURL = mData.get(pos).url;
                                        Global.ShowExit = false;
                                        Intent intent = new Intent(mContext, SampleWebViewActivity.class);
                                        mContext.startActivity(intent);
                                    }
                                }
                                return true;
                            case R.id.menu_share:
                                // A row with no image only gets a toast. The status check runs
                                // before the connectivity check here, so status-"3" users see the
                                // notice even when offline.
                                if (post.imageUrl == null)
                                    Toast.makeText(mContext, R.string.Com_empty_project, Toast.LENGTH_SHORT).show();
                                else if (sharedPreferencesManager.GetUserStatus().equals("3")) {
                                    CommonUtility.show(mContext, sharedPreferencesManager.GetToken());
                                } else if (NetworkUtil.isConnected(mContext)) {
                                    // The request sends the opposite of the stored state: "1"
                                    // sends "0", and any other value sends "1". The activity cast
                                    // requires this adapter to have been built with a
                                    // MainPageActivity context.
                                    if (mData.get(pos).state.equals("1"))
                                        new UpdateIsShare((MainPageActivity) mContext, pos, ivShare, mData.get(pos).imageUrl == null).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, "0", mData.get(pos).id);
                                    else
                                        new UpdateIsShare((MainPageActivity) mContext, pos, ivShare, mData.get(pos).imageUrl == null).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, "1", mData.get(pos).id);
                                }

                                return true;
                            default:
                                return false;
                        }
                    }
                });

                menu.show();
            }
        });


        // Because post is the same object as mData.get(pos), this leaves "1" unchanged and
        // rewrites any other value as "0". After this, the share checks see only these two values.
        if(post.state.equals("1")){
            mData.get(pos).state = "1";
        }
        else{
            mData.get(pos).state = "0";
        }


        holder.tvProspect.setText(String.valueOf(mData.get(pos).like));
        holder.tvView.setText(String.valueOf(mData.get(pos).view));

        holder.tvSub.setText(post.dateTime);
        // fileSize is treated as bytes and shown in mebibytes with two decimals. For example,
        // 5242880 / 1024 / 1024 gives "5.00 MB".
        holder.tvSubSize.setText(String.format("%.2f MB", (float) post.fileSize / 1024.0 / 1024.0));

        // The grey icon marks rows that cannot be shared, meaning state "0" or no image. All other
        // rows get list_share_d.
        if(post.state.equals("0") || post.imageUrl == null) ivShare.setBackground(mContext.getResources().getDrawable(R.mipmap.list_share_g));
        else ivShare.setBackground(mContext.getResources().getDrawable(R.mipmap.list_share_d));

        ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing only starts for rows that are currently marked "1", have an image, and
                // have a connection. Other taps do nothing, with no feedback.
                if (mData.get(pos).state.equals("1") && mData.get(pos).imageUrl != null && NetworkUtil.isConnected(mContext)) {
                    if (sharedPreferencesManager.GetUserStatus().equals("3")) {
                        CommonUtility.show(mContext, sharedPreferencesManager.GetToken());
                    } else {
                        new Share((Activity) mContext).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, mData.get(pos).id);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mFooterView == null ? mData.size() : mData.size() + 1;
    }

    /**
     * Static nested class with only a weak reference to the activity, so a pending request does
     * not hold the activity in memory. It does not touch adapter state.
     */
    private static class Share extends AsyncTask<String, Void, Integer> {
        private final WeakReference<Activity> weakActivity;
        private Response<ShareResult> resultResponse;

        @Override
        protected void onPreExecute() {
            if (weakActivity.get() != null)
                weakActivity.get().findViewById(R.id.progressBar2).setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        Share(Activity activity) {
            this.weakActivity = new WeakReference<>(activity);
        }

        @Override
        protected Integer doInBackground(String... strings) {
            SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(weakActivity.get());
            // Requests a share token for the project id in strings[0], sending the language code
            // and the user's token. The response is kept in a field so onPostExecute can read it
            // on the main thread.
            Call<ShareResult> call = RestfulClient.GetShare().GetShare(weakActivity.get().getString(R.string.lang_code), sharedPreferencesManager.GetToken(), new ShareModel(strings[0], true, null));
            try {
                resultResponse = call.execute();
            } catch (IOException e) {
                // -1 marks a transport failure, which onPostExecute shows as a timeout toast. 1
                // means a response arrived, whatever its HTTP status.
                return -1;
            }
            return 1;
        }

        @Override
        protected void onPostExecute(Integer value) {
            Activity mActivity = weakActivity.get();

            // A gone or finishing activity ends the task quietly, leaving the progress bar as it
            // was.
            if (mActivity == null || mActivity.isFinishing()) {
                return;
            }

            mActivity.findViewById(R.id.progressBar2).setVisibility(View.INVISIBLE);

            if (value == -1) {
                Toast.makeText(mActivity, R.string.Com_time_exceed, Toast.LENGTH_SHORT).show();
                return;
            }

            if (resultResponse.isSuccessful()) {
                // An error_code of "0" means success. The returned data is appended as the token
                // parameter of the pviewer link, which is sent as plain text through the system
                // chooser.
                if (resultResponse.body().getError_code().equals("0")) {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT,
                            "Subject Here");

                    sendIntent.putExtra(Intent.EXTRA_TEXT,
                            Global.baseUrl + "pviewer?token=" + resultResponse.body().getData());
                    mActivity.startActivity(Intent.createChooser(sendIntent, mActivity.getResources().getString(R.string.Com_share)));
                } else {
                    Toast.makeText(mActivity, resultResponse.body().getMessage(), Toast.LENGTH_SHORT).show();
                }
            } else NetworkUtil.checkNetworkError(mActivity, resultResponse.code(), true);
        }
    }

    /**
     * An inner class, unlike Share, because it writes the confirmed state into mData. It keeps the
     * row index and the share icon taken at the moment of the click.
     */
    private class UpdateIsShare extends AsyncTask<String, Void, Integer> {
        private final WeakReference<MainPageActivity> weakActivity;
        private Response<UpdateResult> resultResponse;
        private String state;
        private int pos;
        private ImageView imageView;
        private Boolean always;

        @Override
        protected void onPreExecute() {
            if (weakActivity.get() != null)
                weakActivity.get().findViewById(R.id.progressBar2).setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        UpdateIsShare(MainPageActivity activity, int pos, ImageView imageView, Boolean always) {
            this.weakActivity = new WeakReference<>(activity);
            this.pos = pos;
            this.imageView = imageView;
            this.always = always;
        }

        @Override
        protected Integer doInBackground(String... strings) {
            // strings[0] is the requested state and strings[1] is the project id. The state is
            // kept in a field for onPostExecute.
            state = strings[0];

            SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(weakActivity.get());
            Call<UpdateResult> call = RestfulClient.GetProject().UpdateProject(weakActivity.get().getString(R.string.lang_code), strings[1], sharedPreferencesManager.GetToken(),
                    new UpdateProjectModel(null, null, state, null, null, null, null, null));
            try {
                resultResponse = call.execute();
            } catch (IOException e) {
                return -1;
            }
            return 1;
        }

        @Override
        protected void onPostExecute(Integer value) {
            Activity mActivity = weakActivity.get();

            if (mActivity == null || mActivity.isFinishing()) {
                return;
            }

            mActivity.findViewById(R.id.progressBar2).setVisibility(View.INVISIBLE);

            if (value == -1) {
                Toast.makeText(mActivity, R.string.Com_time_exceed, Toast.LENGTH_SHORT).show();
                return;
            }

            if (resultResponse.isSuccessful()) {
                if (resultResponse.body().getError_code().equals("0")) {
                    // The new state is written into whatever row is at pos when the response
                    // arrives, so this relies on the list not having changed since the click.
                    mData.get(pos).state = state;
                } else {
                    Toast.makeText(mActivity, resultResponse.body().getMessage(), Toast.LENGTH_SHORT).show();
                }

                // When always is true the icon stays grey whatever the state; otherwise it shows
                // the stored state, which a refused change leaves as it was.
                if(always) imageView.setBackground(mActivity.getResources().getDrawable(R.drawable.list_share_g));
                else{
                    if(mData.get(pos).state.equals("1")) imageView.setBackground(mActivity.getResources().getDrawable(R.drawable.list_share_d));
                    else imageView.setBackground(mActivity.getResources().getDrawable(R.drawable.list_share_g));
                }

                // The icon reference is released once used, so each task updates its icon at most
                // once.
                imageView = null;
            } else NetworkUtil.checkNetworkError(mActivity, resultResponse.code(), true);
        }
    }

    /**
     * An inner class so it can remove the row from mData and send the item notifications itself.
     */
    private class Delete extends AsyncTask<String, Void, Integer> {
        private final WeakReference<Activity> weakActivity;
        private Response<DeleteResult> resultResponse;
        private int pos;
        private String id;

        Delete(Activity activity) {
            this.weakActivity = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            if (weakActivity.get() != null)
                weakActivity.get().findViewById(R.id.progressBar2).setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... strings) {
            // The id is kept for onPostExecute, where it is used to locate the row again.
            id = strings[0];

            SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(weakActivity.get());
            Call<DeleteResult> call = RestfulClient.GetProject().DeleteProject(weakActivity.get().getString(R.string.lang_code), strings[0], sharedPreferencesManager.GetToken());
            try {
                resultResponse = call.execute();
            } catch (IOException e) {
                return -1;
            }
            return 1;
        }

        @Override
        protected void onPostExecute(Integer value) {
            Activity mActivity = weakActivity.get();

            if (mActivity == null || mActivity.isFinishing()) {
                return;
            }

            mActivity.findViewById(R.id.progressBar2).setVisibility(View.INVISIBLE);

            if (value == -1) {
                Toast.makeText(mActivity, R.string.Com_time_exceed, Toast.LENGTH_SHORT).show();
                return;
            }

            if (resultResponse.isSuccessful()) {
                if (resultResponse.body().getError_code().equals("0")) {
                    // The list may have been refreshed while the request ran, so the row is found
                    // again by its id. Positions captured by the row listeners shift after a
                    // removal. Rows from pos onward are rebound so their listeners pick up the new
                    // indices. For example, deleting position 1 of 5 rebinds the 3 rows at
                    // positions 1 to 3.
                    pos = -1;
                    // The loop does not stop at the first match, so with duplicate ids the last
                    // matching index is removed. deleteAdapter, by contrast, removes the first.
                    for (int i = 0; i < mData.size(); ++i)
                        if (mData.get(i).id.equals(id)) pos = i;
                    if (pos != -1) {
                        mData.remove(pos);
                        notifyItemRemoved(pos);

                        notifyItemRangeChanged(pos, mData.size() - pos);
                    }

                    // The count drops on every server-confirmed delete, even when no row with that
                    // id was left in the list. For example, deleting the last remaining project
                    // takes total from 1 to 0.
                    --total;

                    // The new-project view is only revealed when no search is active, since an
                    // empty search result does not mean the user has no projects.
                    if(total == 0 && Global.SearchName == null){
                        mActivity.findViewById(R.id.iv_new_project).setVisibility(View.VISIBLE);
                    }
                } else {
                    Toast.makeText(mActivity, resultResponse.body().getMessage(), Toast.LENGTH_SHORT).show();
                }
            } else NetworkUtil.checkNetworkError(mActivity, resultResponse.code(), true);
        }
    }
}
