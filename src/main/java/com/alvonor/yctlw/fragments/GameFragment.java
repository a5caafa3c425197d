/*
 * Builds a menu screen in code with no layout file: a vertical LinearLayout holding one full-width
 * button per game, each opening its Activity through an explicit Intent. The order of the addGame
 * calls sets the top-to-bottom order of the buttons.
 */
package com.alvonor.yctlw.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.alvonor.yctlw.activitys.ConnectGameActivity;
import com.alvonor.yctlw.activitys.RhythmGameActivity;
import com.alvonor.yctlw.activitys.TranslationGameActivity;

/**
 * 游戏页：连连看、翻译闯关、节奏游戏
 */
public class GameFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        // setPadding takes pixels, so the 60 and 120 values are not scaled by screen density.
        root.setPadding(60, 120, 60, 60);
        addGame(root, "单词连连看", ConnectGameActivity.class);
        addGame(root, "翻译闯关", TranslationGameActivity.class);
        addGame(root, "节奏游戏", RhythmGameActivity.class);
        return root;
    }

    private void addGame(LinearLayout root, String name, final Class<?> activity) {
        Button button = new Button(getContext());
        button.setText(name);
        // The lambda calls getContext() at click time, not when the button is built.
        button.setOnClickListener(v -> startActivity(new Intent(getContext(), activity)));
        root.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
