/*
 * Subclasses name one fragment through createFragment, and onCreate puts it into
 * android.R.id.content, the window's content frame, so no layout file is needed.
 */
package com.dravovia.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/**
 * A screen that shows one fragment as its whole content. After recreation the fragment manager
 * restores the fragment, so it is added only on a fresh start.
 */
public abstract class FragmentHostActivity extends AppCompatActivity {

    /**
     * Called only from onCreate on a fresh start, and its result goes straight into a transaction.
     */
    protected abstract Fragment createFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            // commit() runs later on the main looper, so the fragment is attached after onCreate
            // returns; the tests idle the looper before reading it.
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, createFragment())
                    .commit();
        }
    }

}
