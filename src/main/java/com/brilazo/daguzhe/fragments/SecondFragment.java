/*
 * Inflates the fragment_class layout and adds no behaviour. attachToRoot is false, so the fragment
 * manager places the view in its container.
 */
package com.brilazo.daguzhe.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brilazo.daguzhe.R;

public class SecondFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_class, container, false);
    }
}
