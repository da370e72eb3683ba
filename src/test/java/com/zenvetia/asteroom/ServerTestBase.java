package com.zenvetia.asteroom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import android.widget.EditText;

import com.zenvetia.asteroom.activity.MainActivity;
import com.zenvetia.asteroom.activity.MainPageActivity;
import com.zenvetia.asteroom.retrofit.RestfulClient;
import com.zenvetia.asteroom.retrofit.enums.PlatformTypeEnum;
import com.zenvetia.asteroom.retrofit.model.UserModel;
import com.zenvetia.asteroom.manager.SharedPreferencesManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import portal.PortalServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stub portal server on 127.0.0.1 and points the app's address setting at it, as a
 * run does; the app applies it when MainActivity starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    protected PortalServer server;
    protected Context context;
    protected SharedPreferencesManager prefs;

    @Before
    public void startServer() throws Exception {
        server = PortalServer.start(0);
        context = RuntimeEnvironment.getApplication();
        prefs = new SharedPreferencesManager(context);
        prefs.SetBaseUrl(server.baseUrl());
        // Each test has its own files folder; FileProvider keeps the folders of the first one.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    @After
    public void stopServer() throws Exception {
        settle();
        server.stop();
    }

    /** Returns only when no app task runs or waits and every onPostExecute has run here. */
    protected void settle() throws Exception {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // A task handed to a worker counts as active only once the worker runs it: the count of
        // tasks taken must also be the same as at the last look, one wait earlier.
        long[] taken = {-1};
        waitFor(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty()
                && shadowOf(Looper.getMainLooper()).isIdle() && taken[0] == (taken[0] = tasks.getTaskCount()));
    }

    /** Runs the main looper until the condition holds (server replies arrive on other threads). */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Starts the launcher as the app does; returns its controller. */
    protected ActivityController<MainActivity> launch() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * Registers an account on the server through the app's client, logs in through the login
     * form and returns the MainPageActivity that the login opens.
     */
    protected MainPageActivity loggedIn(String account) throws Exception {
        MainActivity main = launch().get();
        RestfulClient.GetUser().RegisterUser("en-US",
                new UserModel(account, "secret1", "Ann", "token", PlatformTypeEnum.Android)).execute();
        ((EditText) main.findViewById(R.id.account)).setText(account);
        ((EditText) main.findViewById(R.id.password)).setText("secret1");
        main.findViewById(R.id.login).performClick();
        waitFor(() -> !prefs.GetToken().isEmpty());
        return startNext(main, MainPageActivity.class);
    }

    /** Builds and starts the activity that the given one started last. */
    protected <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("expected " + type.getSimpleName() + " but got " + next,
                next != null && type.getName().equals(next.getComponent().getClassName()));
        return Robolectric.buildActivity(type, next).setup().get();
    }
}
