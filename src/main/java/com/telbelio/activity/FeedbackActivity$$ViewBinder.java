/*
 * Fills FeedbackActivity's list, send button and text input from the source layout, casting each
 * view to its field's type; unbind nulls the same three fields. The send control is the view with
 * id btn, bound as a TextView that the activity uses only as a click target.
 */
package com.telbelio.activity;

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
    target.recyclerView = finder.<RecyclerView>castView(view, R.id.recyclerView, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.btn, "field 'send'");
    target.send = finder.<TextView>castView(view, R.id.btn, "field 'send'");
    view = finder.findRequiredView(source, R.id.edittext, "field 'editText'");
    target.editText = finder.<EditText>castView(view, R.id.edittext, "field 'editText'");
  }

  @Override public void unbind(T target) {
    target.recyclerView = null;
    target.send = null;
    target.editText = null;
  }
}
