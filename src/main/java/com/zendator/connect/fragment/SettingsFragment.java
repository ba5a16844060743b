package com.zendator.connect.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zendator.connect.R;

/**
 * Displays R.layout.fragment_settings. Unlike ResultFragment, it loads no data and does not clear
 * the container first.
 */
public class SettingsFragment extends Fragment {

    @Override
    public void q0(Bundle savedInstanceState) {
        super.q0(savedInstanceState);
        if (s() != null) {
            String mParam1 = s().getString("param1");
            String mParam2 = s().getString("param2");

        }
    }

    @Override
    public View u0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_settings, container, false);

    }

    @Override
    public void y0() {
        super.y0();
    }
}
