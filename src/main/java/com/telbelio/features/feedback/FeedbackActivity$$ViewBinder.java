/*
 * Binds the feedback screen's message list, send button and text input from a view tree by
 * resource id, and clears them again on unbind. The send field is looked up under R.id.btn and
 * cast to a TextView. findRequiredView means the layout must contain all three ids.
 */
package com.telbelio.features.feedback;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.telbelio.R;

public class FeedbackActivity$$ViewBinder<T extends FeedbackActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recyclerView, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.btn, "field 'send'");
    target.send = finder.castView(view, R.id.btn, "field 'send'");
    view = finder.findRequiredView(source, R.id.edittext, "field 'editText'");
    target.editText = finder.castView(view, R.id.edittext, "field 'editText'");
  }

  /**
   * Clears all three view fields so the activity keeps no views once unbound.
   */
  @Override public void unbind(T target) {
    target.recyclerView = null;
    target.send = null;
    target.editText = null;
  }
}
