/*
 * Holds a shouldLoad flag, true by default, which subclasses check in getView before starting an
 * asynchronous image load.
 */
package com.lanrefen.airshare.custom.adapter;

import android.widget.BaseAdapter;

public abstract class MyBaseAdapter extends BaseAdapter {

    private boolean shouldLoad = true;

    public boolean isShouldLoad() {
        return shouldLoad;
    }

    public void setShouldLoad(boolean shouldLoad) {
        this.shouldLoad = shouldLoad;
    }
}
