/*
 * Holds two entry lists, restrictions and exceptions, which callers read through the getters.
 * reset rebuilds restrictions from two policy-unlock checks. The setters replace either list with
 * a copy of the list passed in.
 */
package com.talmeto.encap.policy;

import android.content.Context;

import com.talmeto.reflect.Entry;
import com.tencent.qax.xlog.Log;

import java.util.ArrayList;
import java.util.List;

import app.log.report.DialogUtil;

public class AppListStore {
    private static final String TAG = Entry.decryptString("270f0722583a38145f190a");
    private List restrictions = new ArrayList();
    private List exceptions = new ArrayList();

    public List getRestrictions() {
        return this.restrictions;
    }

    public List getExceptions() {
        return this.exceptions;
    }

    /**
     * Only restrictions is rebuilt here; exceptions keeps whatever setToastAppList last stored.
     */
    public void reset(Context context) {
        boolean isolationUnlocked = DialogUtil.isPolicyUnlocked(context, "APP_ISOLATION");
        boolean otherSysAppsUnlocked = DialogUtil.isPolicyUnlocked(context, "OTHER_SYS_APPS");
        Log.d(TAG, Entry.decryptString("16121b424828130b4a141416146e") + isolationUnlocked + Entry.decryptString("570f1f21564338234d2c1f204d8857") + otherSysAppsUnlocked);
        // A fresh list is assigned, so a list returned earlier by getRestrictions keeps its old
        // entries. With both policies unlocked the new list is empty; with neither unlocked it
        // holds two entries.
        this.restrictions = new ArrayList();
        if (!isolationUnlocked) {
            this.restrictions.add(Entry.decryptString("5d"));
        }

        if (!otherSysAppsUnlocked) {
            this.restrictions.add(Entry.decryptString("140f065b5a270b1e61140b"));
        }
    }

    public void setHideAppList(List list) {
        // The copy means later changes to the caller's list do not reach this store. A null
        // argument makes the ArrayList constructor throw.
        this.restrictions = new ArrayList(list);
    }

    public void setToastAppList(List list) {
        this.exceptions = new ArrayList(list);
    }
}
