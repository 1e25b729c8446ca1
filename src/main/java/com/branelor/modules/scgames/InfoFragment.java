/*
 * Shows a static info screen by inflating its layout without attaching it to the container; it
 * keeps no state.
 */
package com.branelor.modules.scgames;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branelor.BaseFragment;

public class InfoFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.scgames_info_fragment, container, false);
    }
}
