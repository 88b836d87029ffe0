package com.lannoro.pmkoo.fragment;

import android.support.v4.app.Fragment;

/** Base of the app's fragments. */
public class BnFragment extends Fragment {
}
