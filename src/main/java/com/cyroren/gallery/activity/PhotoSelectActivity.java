package com.cyroren.gallery.activity;

import android.app.FragmentTransaction;
import android.os.Bundle;

import com.cyroren.gallery.R;
import com.cyroren.gallery.fragment.AllPhotoFragment;
import com.cyroren.gallery.picker.MomentContract;

public class PhotoSelectActivity extends BaseActivityWithTitleBar {
    private AllPhotoFragment photoFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_select);
        setupFragment();
    }

    private void setupFragment() {
        FragmentTransaction photoFragmentTransaction = getFragmentManager().beginTransaction();

        // A fragment restored after recreation is kept; otherwise one is created. replace swaps
        // out whatever the container held, so running this again does not stack copies.
        photoFragment = (AllPhotoFragment) getFragmentManager().findFragmentById(R.id.fragment);
        if(null == photoFragment) {
            photoFragment = AllPhotoFragment.newInstance();
        }
        photoFragment.setListMode(MomentContract.MODE_ALBUM);
        photoFragmentTransaction.replace(R.id.fragment, photoFragment);
        photoFragmentTransaction.commit();
    }
}
