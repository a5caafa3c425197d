/*
 * Inflates the fragment_message layout and nothing more. getInstance returns the static instance
 * when one is set, and otherwise builds a new fragment that it does not store.
 */
package com.alvonor.yctlw.fragments.friend;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.fragments.BaseFragment;

public class MessageFragment extends BaseFragment {

    public static MessageFragment instance;

    public static MessageFragment getInstance(){
        return instance==null? new MessageFragment():instance;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_message,container,false);
    }
}
