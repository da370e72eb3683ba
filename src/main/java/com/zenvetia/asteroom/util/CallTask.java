package com.zenvetia.asteroom.util;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.zenvetia.asteroom.R;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Runs one server call off the main thread, as the app's other tasks do: no answer toasts
 * Com_time_exceed, an HTTP error goes to NetworkUtil.checkNetworkError, and a reply reaches
 * onResult on the UI thread while the activity is still open.
 */
public abstract class CallTask<T> extends AsyncTask<Void, Void, Response<T>> {
    private final Activity activity;
    private final Call<T> call;

    public CallTask(Activity activity, Call<T> call) {
        this.activity = activity;
        this.call = call;
    }

    @Override
    protected Response<T> doInBackground(Void... voids) {
        try {
            return call.execute();
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Response<T> response) {
        if (activity.isFinishing()) {
            return;
        }
        if (response == null) {
            Toast.makeText(activity, R.string.Com_time_exceed, Toast.LENGTH_SHORT).show();
        } else if (!response.isSuccessful()) {
            NetworkUtil.checkNetworkError(activity, response.code(), true);
        } else {
            onResult(response.body());
        }
    }

    protected abstract void onResult(T body);
}
