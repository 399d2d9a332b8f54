/*
 * Binds the web view, progress bar and code text view of CommonWebViewActivity's layout into its
 * fields by id, and clears them on unbind. Each lookup requires the view to exist with the
 * expected type, otherwise it throws and names the field. unbind works only once: a second call
 * throws, because target is already null.
 */
package com.dornevex.app;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class CommonWebViewActivity_ViewBinding<T extends CommonWebViewActivity> implements Unbinder {
  protected T target;

  public CommonWebViewActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mWebView = Utils.findRequiredViewAsType(source, R.id.content_wb, "field 'mWebView'", WebView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressbar, "field 'mProgressBar'", ProgressBar.class);
    target.tv_code = Utils.findRequiredViewAsType(source, R.id.tv_code, "field 'tv_code'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

      target.mWebView = null;
      target.mProgressBar = null;
      target.tv_code = null;
    this.target = null;
  }
}
