/*
 * Inflates the shared card frame without attaching it to the container. Subclasses call this first
 * and add their own content into the returned view.
 */
package com.example.android.softkeyboard.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.example.android.softkeyboard.R;

/*
    Base for the home cards: inflates the shared card frame.
 */
public class BaseCardFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.card_fragment_base, container, false);
    }

}
