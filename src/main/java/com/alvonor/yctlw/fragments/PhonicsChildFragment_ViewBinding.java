/*
 * Wires a PhonicsChildFragment to its inflated layout. The constructor looks up each required view
 * by id, casts it to the declared widget type and stores it in the fragment's fields. The
 * word-name text and the prompt button both get debounced click listeners that call phonicsClick.
 * unbind reverses all of this and may run only once per binding, because it clears target first.
 */
package com.alvonor.yctlw.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.Group;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvonor.yctlw.R;

public class PhonicsChildFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind; a null value marks this binding as already cleared.
   */
  public PhonicsChildFragment target;

  /**
   * Kept so unbind can still reach this view and remove its listener after the fragment's own
   * field has been nulled.
   */
  public View wordNameClickView;

  public View wordPromptClickView;

  @UiThread
  public PhonicsChildFragment_ViewBinding(final PhonicsChildFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws with this description if the id is absent, so a layout mismatch
    // shows up at bind time instead of as a later null field.
    view = Utils.findRequiredView(source, R.id.word_name_tv, "field 'wordNameTv' and method 'phonicsClick'");
    target.wordNameTv = Utils.castView(view, R.id.word_name_tv, "field 'wordNameTv'", TextView.class);
    wordNameClickView = view;
    // DebouncingOnClickListener collapses rapid repeat taps, so a quick double tap reaches
    // phonicsClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.phonicsClick(v);
      }
    });
    // The remaining views are display-only and get no listeners. findRequiredViewAsType does in
    // one call the lookup and cast that are done in two steps above.
    target.wordPhonogramTv = Utils.findRequiredViewAsType(source, R.id.word_phonogram_tv, "field 'wordPhonogramTv'", TextView.class);
    target.wordTraTv = Utils.findRequiredViewAsType(source, R.id.word_tra_tv, "field 'wordTraTv'", TextView.class);
    target.wordPartOfSpeechTv = Utils.findRequiredViewAsType(source, R.id.word_part_of_speech_tv, "field 'wordPartOfSpeechTv'", TextView.class);
    target.wordScoreTv = Utils.findRequiredViewAsType(source, R.id.word_score_tv, "field 'wordScoreTv'", TextView.class);
    target.wordScoreBt1 = Utils.findRequiredViewAsType(source, R.id.word_score_bt_1, "field 'wordScoreBt1'", ImageButton.class);
    target.wordScoreBt2 = Utils.findRequiredViewAsType(source, R.id.word_score_bt_2, "field 'wordScoreBt2'", ImageButton.class);
    target.wordScoreBt3 = Utils.findRequiredViewAsType(source, R.id.word_score_bt_3, "field 'wordScoreBt3'", ImageButton.class);
    target.playAnimIv = Utils.findRequiredViewAsType(source, R.id.word_play_anim_iv, "field 'playAnimIv'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.word_prompt_bt, "field 'wordPromptBt' and method 'phonicsClick'");
    target.wordPromptBt = Utils.castView(view, R.id.word_prompt_bt, "field 'wordPromptBt'", ImageButton.class);
    wordPromptClickView = view;
    // Both clickable views share phonicsClick, so the View passed in is the only way that method
    // can tell them apart.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.phonicsClick(v);
      }
    });
    target.wordOverallTv = Utils.findRequiredViewAsType(source, R.id.word_overall_tv, "field 'wordOverallTv'", TextView.class);
    target.wordPhoneTv = Utils.findRequiredViewAsType(source, R.id.word_phone_tv, "field 'wordPhoneTv'", TextView.class);
    target.wordStressTv = Utils.findRequiredViewAsType(source, R.id.word_stress_tv, "field 'wordStressTv'", TextView.class);
    target.group = Utils.findRequiredViewAsType(source, R.id.submit_group, "field 'group'", Group.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PhonicsChildFragment target = this.target;
    // A second unbind call throws here instead of touching views that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.wordNameTv = null;
    target.wordPhonogramTv = null;
    target.wordTraTv = null;
    target.wordPartOfSpeechTv = null;
    target.wordScoreTv = null;
    target.wordScoreBt1 = null;
    target.wordScoreBt2 = null;
    target.wordScoreBt3 = null;
    target.playAnimIv = null;
    target.wordPromptBt = null;
    target.wordOverallTv = null;
    target.wordPhoneTv = null;
    target.wordStressTv = null;
    target.group = null;

    // Listeners are removed through the saved views because the fragment fields pointing at these
    // views were nulled just above.
    wordNameClickView.setOnClickListener(null);
    wordNameClickView = null;
    wordPromptClickView.setOnClickListener(null);
    wordPromptClickView = null;
  }
}
