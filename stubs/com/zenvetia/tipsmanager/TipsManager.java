/*
 * Stand-in for the maker's tips library (com.zenvetia.tipsmanager), which is not served: a small
 * overlay that shows each added TipsWindow in turn over its target view.
 */
package com.zenvetia.tipsmanager;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class TipsManager {
    private final Handler mHandler;
    private final List<TipsWindow> mWindows = new ArrayList<>();

    /** The handler gets a message with what = R.id.click_tips for each tap on a tip. */
    public TipsManager(Handler handler) {
        mHandler = handler;
    }

    public void add(TipsWindow window) {
        mWindows.add(window);
    }

    /** Shows the windows one at a time, in the order added; each dismissal shows the next. */
    public void play() {
        if (!mWindows.isEmpty()) {
            mWindows.remove(0).show(mHandler, new Runnable() {
                @Override
                public void run() {
                    play();
                }
            });
        }
    }
}
