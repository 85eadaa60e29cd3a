/*
 * Base fragment that logs its creation and, on every pause, logs again, asks for garbage
 * collection and passes the strongest memory-trim level to its own onTrimMemory.
 */
package com.vallafen.gryphon.fragments;

import android.app.Fragment;
import android.os.Bundle;

import com.vallafen.gryphon.utils.Utilities;

/**
 * Parent Fragment class to override common methods
 */
public class ParentFragment extends Fragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utilities.logE("ParentFragment create");
    }

    @Override
    public void onPause() {
        super.onPause();
        Utilities.logE("ParentFragment pause");
        System.gc();

        onTrimMemory(TRIM_MEMORY_COMPLETE);

    }
}
