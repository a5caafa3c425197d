/*
 * Binds PhonicsSpellChildFragment's views: the constructor looks up five views by id and writes
 * them into the fragment's fields, then wires five clickable views to the fragment's onClick. The
 * clickable views are kept in fields so that unbind can detach their listeners. unbind clears
 * both, and a second call fails.
 */
package com.alvonor.yctlw.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvonor.yctlw.R;

public class PhonicsSpellChildFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which also serves as the marker that bindings were already cleared.
     */
    public PhonicsSpellChildFragment target;

    public View tipView;
    public View leftButton;
    public View downButton;
    public View rightButton;
    public View deleteButton;

    @UiThread
    public PhonicsSpellChildFragment_ViewBinding(PhonicsSpellChildFragment target, View source) {
        this.target = target;

        View view;
        // The findRequired lookups fail with the quoted field or method description when the
        // layout lacks the id or the view has another type.
        target.answerRecyclerView = Utils.findRequiredViewAsType(source, R.id.answer_recycler_view, "field 'answerRecyclerView'", RecyclerView.class);
        target.nameTv = Utils.findRequiredViewAsType(source, R.id.word_name_tv, "field 'nameTv'", TextView.class);
        target.traTv = Utils.findRequiredViewAsType(source, R.id.word_tra_tv, "field 'traTv'", TextView.class);
        target.optionRecyclerView = Utils.findRequiredViewAsType(source, R.id.option_recycler_view, "field 'optionRecyclerView'", RecyclerView.class);
        target.wordEnTv = Utils.findRequiredViewAsType(source, R.id.word_en_tv, "field 'wordEnTv'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tip_view, "method 'onClick'");
        tipView = view;
        // A debouncing listener drops repeated clicks that arrive in quick succession before
        // forwarding the click to the fragment.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.left_bt, "method 'onClick'");
        leftButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.down_bt, "method 'onClick'");
        downButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.right_bt, "method 'onClick'");
        rightButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.delete_bt, "method 'onClick'");
        deleteButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        PhonicsSpellChildFragment target = this.target;
        // Guards against a second unbind; the fragment's onDestroyView calls it once per bound
        // view.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.answerRecyclerView = null;
        target.nameTv = null;
        target.traTv = null;
        target.optionRecyclerView = null;
        target.wordEnTv = null;

        // Removing the listeners releases the anonymous classes that hold the fragment, so the
        // detached views no longer reference it.
        tipView.setOnClickListener(null);
        tipView = null;
        leftButton.setOnClickListener(null);
        leftButton = null;
        downButton.setOnClickListener(null);
        downButton = null;
        rightButton.setOnClickListener(null);
        rightButton = null;
        deleteButton.setOnClickListener(null);
        deleteButton = null;
    }
}
