/*
 * Binds SignInActivity's views for ButterKnife.bind, which finds this class by its name. Each
 * required view is looked up by id, cast to its field's type and assigned, and the login button's
 * click is routed to onLoginClick through a debouncing listener. unbind nulls the fields so the
 * activity no longer refers to its views.
 */
package com.renmevik.hdgold.main.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.renmevik.hdgold.R;

public class SignInActivity$$ViewBinder<T extends com.renmevik.hdgold.main.activity.SignInActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws, naming the field in its message, when the id is absent from the
    // inflated layout.
    view = finder.findRequiredView(source, R.id.et_pin, "field 'pinEditText'");
    target.pinEditText = finder.castView(view, R.id.et_pin, "field 'pinEditText'");
    view = finder.findRequiredView(source, R.id.et_password_pin, "field 'passwordPinEditText'");
    target.passwordPinEditText = finder.castView(view, R.id.et_password_pin, "field 'passwordPinEditText'");
    view = finder.findRequiredView(source, R.id.btn_login_pin, "field 'loginPinButton' and method 'onLoginClick'");
    target.loginPinButton = finder.castView(view, R.id.btn_login_pin, "field 'loginPinButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onLoginClick();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.pinEditText = null;
    target.passwordPinEditText = null;
    target.loginPinButton = null;
  }
}
