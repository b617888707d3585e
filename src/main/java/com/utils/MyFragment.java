package com.utils;

import android.app.Fragment;

/**
 * Base fragment of the list fragments; hosted by MyFragmentActivity's fragment manager.
 */
public class MyFragment extends Fragment {
}
