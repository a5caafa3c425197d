/*
 * Shows the vocabulary spelling child layout with no state or logic; the inflated view is returned
 * unattached for the framework to add.
 */
package com.alvonor.yctlw.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvonor.yctlw.R;

public class VocabularySpellChildFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_vocabulary_spell_child, container, false);
    }

}
