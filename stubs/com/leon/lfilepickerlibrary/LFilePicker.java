// Stand-in for LFilePicker (com.leon), which no reachable registry serves: opens PickerActivity for
// a result, which answers the chosen absolute paths as the "paths" string list extra.
package com.leon.lfilepickerlibrary;

import android.app.Activity;
import android.content.Intent;

public class LFilePicker {
    private Activity mActivity;
    private int mRequestCode;
    private String mStartPath;
    private String mTitle;
    private boolean mMutilyMode;
    private String mNotFoundBooks;

    public LFilePicker withActivity(Activity activity) {
        mActivity = activity;
        return this;
    }

    public LFilePicker withRequestCode(int requestCode) {
        mRequestCode = requestCode;
        return this;
    }

    public LFilePicker withStartPath(String startPath) {
        mStartPath = startPath;
        return this;
    }

    public LFilePicker withTitle(String title) {
        mTitle = title;
        return this;
    }

    public LFilePicker withMutilyMode(boolean mutilyMode) {
        mMutilyMode = mutilyMode;
        return this;
    }

    /** The text shown when confirm is pressed with nothing ticked. */
    public LFilePicker withNotFoundBooks(String notFoundBooks) {
        mNotFoundBooks = notFoundBooks;
        return this;
    }

    public void start() {
        Intent intent = new Intent(mActivity, PickerActivity.class);
        intent.putExtra(PickerActivity.START_PATH, mStartPath);
        intent.putExtra(PickerActivity.TITLE, mTitle);
        intent.putExtra(PickerActivity.MUTILY_MODE, mMutilyMode);
        intent.putExtra(PickerActivity.NOT_FOUND_BOOKS, mNotFoundBooks);
        mActivity.startActivityForResult(intent, mRequestCode);
    }
}
