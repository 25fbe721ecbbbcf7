/*
 * Connects the three fields VideoPlayActivity marks with @Bind to their views by layout id, and
 * clears them again. bind looks up each view as required and casts it to the field's type. unbind
 * sets the same three fields to null, so the activity no longer holds the views after unbinding.
 */
package com.telbelio.features.material;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.telbelio.R;
import com.telbelio.widget.player.BankePlayer;

public class VideoPlayActivity$$ViewBinder<T extends VideoPlayActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_back, "field 'iv_back'");
    target.iv_back = finder.castView(view, R.id.iv_back, "field 'iv_back'");
    view = finder.findRequiredView(source, R.id.player, "field 'player'");
    target.player = finder.castView(view, R.id.player, "field 'player'");
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recyclerView, "field 'recyclerView'");
  }

  @Override public void unbind(T target) {
    target.iv_back = null;
    target.player = null;
    target.recyclerView = null;
  }
}
