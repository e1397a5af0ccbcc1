/*
 * Sign-in screen: the user enters a PIN and a password, and the login button is enabled only while
 * both trimmed fields hold at least two characters. Pressing it stores the credentials in
 * ZemSettings and runs OppCodeClass.loadData off the main thread. A successful load starts
 * PjSipService, marks the account as created and replaces this screen with MainActivity. A
 * connectivity receiver is registered in onResume and removed in onPause, and onDestroy disposes
 * any pending load.
 */
package com.renmevik.hdgold.main.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jakewharton.rxbinding.widget.RxTextView;
import com.renmevik.hdgold.R;
import com.renmevik.hdgold.main.utils.Connectivity;
import com.renmevik.hdgold.main.utils.OppCodeClass;
import com.renmevik.hdgold.main.utils.UserPermission;
import com.renmevik.hdgold.main.utils.ZemSettings;
import com.renmevik.hdgold.sipcore.service.PjSipService;

import hu.akarnokd.rxjava.interop.RxJavaInterop;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.DisposableSubscriber;

public class SignInActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Static reference set in onCreate and cleared when this activity is destroyed.
     */
    public static Activity activity;
    @Bind(R.id.et_pin)
    EditText pinEditText;


    ZemSettings settings;
    @Bind(R.id.et_password_pin)
    EditText passwordPinEditText;
    private ProgressDialog pDialog;
    private DisposableObserver<String> configLoad;
    @Bind(R.id.btn_login_pin)
    Button loginPinButton;
    /**
     * Registered only between onResume and onPause; broadcasts with no intent or no extras are
     * ignored.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent == null || intent.getExtras() == null)
                return;
            if (Connectivity.isConnected(getApplicationContext())) {
                if (settings.get_SipIp().equals("")) {
                }
            } else if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, Boolean.FALSE)) {
                System.out.println("--------------------net Disconnected---------------");
            }
        }
    };

    public static Intent createIntent(Context context) {
        return new Intent(context, SignInActivity.class);
    }

    /**
     * Creates the dialog once and reuses it on later calls; because it is cancelable, the user can
     * dismiss it while the load keeps running.
     */
    public void Progressdialog() {
        if (pDialog == null) {
            pDialog = new ProgressDialog(SignInActivity.this);
            pDialog.setMessage("Loading...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
        }
    }

    public void ValidateFormForPin() {


        // Each field's current text is emitted on subscribe, so combineLatest checks the form at
        // once and again after every edit of either field.
        Flowable<CharSequence> pinChangeObservable = RxJavaInterop.toV2Flowable(RxTextView.textChanges(pinEditText));

        Flowable<CharSequence> passwordPinChangeObservable = RxJavaInterop.toV2Flowable(RxTextView.textChanges(passwordPinEditText));


        // Drives the button from each validity result: enabled with white text when true, disabled
        // with grey text when false.
        DisposableSubscriber<Boolean> formValidSubscription = new DisposableSubscriber<Boolean>() {
            @Override
            public void onNext(Boolean s) {

                if (s) {

                    Log.e("---", "button enabled");

                    loginPinButton.setTextColor(getResources().getColor(R.color.white));
                    loginPinButton.setEnabled(true);

                } else {

                    Log.e("---", "button disabled");

                    loginPinButton.setEnabled(false);
                    loginPinButton.setTextColor(getResources().getColor(R.color.grey_500));


                }

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                Log.e("error", "there was an error");
            }

            @Override
            public void onComplete() {
            }
        };

        // Combine latest.
        Flowable.combineLatest(pinChangeObservable, passwordPinChangeObservable, (pinChanged, passwordChanged) -> {
            // The emitted texts are ignored, and validity is recomputed from the fields
            // themselves.
            return isFormValid();
        }).subscribe(formValidSubscription);



    }

    void showSnackbar(String message) {

        // 2000 is passed as a custom duration in milliseconds.
        Snackbar mySnackbar = Snackbar.make(findViewById(R.id.login_page_holder), message, 2000);

        View snackbarView = mySnackbar.getView();

        // snackbar_text is the message view in the design library's Snackbar layout; its layout
        // params are replaced so the text wraps its content and sits centered.
        TextView txt = snackbarView.findViewById(R.id.snackbar_text);

        txt.setGravity(Gravity.CENTER_HORIZONTAL);

        txt.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        mySnackbar.show();

    }

    @OnClick(R.id.btn_login_pin)
    void onLoginClick() {
        // Trimmed the same way isFormValid measures it, so the stored values match what enabled
        // the button.
        String pin = pinEditText.getText().toString().trim();

        String password = passwordPinEditText.getText().toString().trim();


        // setOppCode gets a fixed value, and all three values are persisted before the load
        // begins.
        settings.setOppCode("55668");
        settings.setSipUser(pin);
        settings.setSipPass(password);
        settings.save();


        loadConfigAndLogin();
    }

    void loadConfigAndLogin() {
        Log.e("ConfigurationFromServer", "step 1");


        showProgressBar();
        if (pDialog != null) {
            pDialog.setMessage("Loading data..please wait..");
        }
        // The load runs on the io scheduler and results arrive on the main thread for UI work.
        // Only "Success", in any case, opens the main screen; any other string is shown as the
        // message. Errors just hide the progress dialog. onDestroy disposes the load.
        configLoad = OppCodeClass.loadData(this)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

                .subscribeWith(new DisposableObserver<String>() {
                    @Override
                    public void onNext(String res) {
                        hideProgressBar();

                        Log.e(getClass().getName(), "getConfigurationFromServer----" + res);

                        if (res.equalsIgnoreCase("Success")) {

                            startMainActivity();
                        } else {


                            showSnackbar(res);
                        }


                    }

                    @Override
                    public void onError(Throwable e) {
                        hideProgressBar();
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });


    }

    /**
     * Each field is valid when its trimmed text has two or more characters, and both must pass.
     * For example, " a " trims to "a" (length 1) and fails, while "12" passes.
     */
    boolean isFormValid() {

        boolean isValidPin = false;

        if (!TextUtils.isEmpty(pinEditText.getText().toString().trim())
                && pinEditText.getText().toString().trim().length() >= 2) {
            isValidPin = true;

        }
        boolean isValidPassword = false;

        if (!TextUtils.isEmpty(passwordPinEditText.getText().toString().trim())
                && passwordPinEditText.getText().toString().trim().length() >= 2) {
            isValidPassword = true;
        }


        if (isValidPin && isValidPassword)


            return true;
        else

            return false;

    }

    /**
     * Stops the service and sends it DEINIT_SIP, then finishes after 300 ms.
     */
    void exitApp() {
        stopService(new Intent(this, PjSipService.class));
        ZemSettings settings = new ZemSettings(this);
        settings.save();

        if (PjSipService.handler != null) {
            Message.obtain(PjSipService.handler, PjSipService.MSG_TYPE.DEINIT_SIP).sendToTarget();
        }
        showDialog(87);

        // The handler is created on the main thread, so finish runs there 300 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 300);
    }


    public void hideProgressBar() {
        if (pDialog != null)
            pDialog.dismiss();
    }

    @Override
    public void onBackPressed() {
        // Back from the sign-in screen leaves the app rather than returning to another screen.
        exitApp();
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Must run before any @Bind field is used below.
        ButterKnife.bind(this);
        activity = this;
        settings = new ZemSettings(this);
        UserPermission.getPermissions(this);

        // Saved credentials are prefilled so a returning user can log in straight away.
        passwordPinEditText.setText(settings.getSipPass());
        pinEditText.setText(settings.getSipUser());

        loginPinButton.setEnabled(false);
        loginPinButton.setTextColor(getResources().getColor(R.color.grey_500));

        // Subscribing starts the live validation, and the explicit check below sets the same
        // button state directly.
        ValidateFormForPin();

        if (isFormValid()) {
            loginPinButton.setTextColor(getResources().getColor(R.color.white));
            loginPinButton.setEnabled(true);

        } else {
            loginPinButton.setEnabled(false);
            loginPinButton.setTextColor(getResources().getColor(R.color.grey_500));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (configLoad != null) {
            configLoad.dispose();
        }
        // Cleared only if it still points here, so a newer instance's reference is kept.
        if (activity == this) {
            activity = null;
        }
        ButterKnife.unbind(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver is registered once per
        // foreground period and unregistered before the next.
        unregisterListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void showProgressBar() {
        Progressdialog();
        pDialog.show();
    }

    public void startMainActivity() {
        Log.e("XML Data load", "--Xml Load Success");
        Intent sipintent = new Intent(getBaseContext(), PjSipService.class);

        startService(sipintent);


        settings.setIsAccountCreated(true);
        settings.save();


        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // REORDER_TO_FRONT brings an existing MainActivity instance forward instead of stacking a
        // new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);

        // Finishing removes the sign-in screen from the back stack.
        finish();
    }

    public void unregisterListeners() {
        unregisterReceiver(receiver);
    }
}
