package com.cyroren.gallery.fragment;

import android.app.Fragment;

/**
 * Base of the app's fragments. It is a framework Fragment, because the activities swap fragments
 * through getFragmentManager().
 */
public class BaseFragment extends Fragment {
}
