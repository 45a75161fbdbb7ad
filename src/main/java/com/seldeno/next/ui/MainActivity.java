/*
 * Shows a splash screen. On creation it checks whether the app was upgraded since the last launch
 * and, if so, sends install and open reports. It then stores the running version and asks for the
 * phone-state permission before starting a three-second countdown. Each tick updates the skip
 * label. The countdown's end, an error or a tap on the label calls openNextPage, which picks the
 * guide or the home screen from a stored flag and finishes this activity. countdownDisposable is
 * the handle shared by startCountdown, openNextPage and onDestroy, and it lets them stop the
 * ticking.
 */
package com.seldeno.next.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.TD.SdkInitHelper;
import com.seldeno.next.R;
import com.seldeno.next.common.commonutils.LogUtils;
import com.seldeno.next.common.commonutils.PrefsUtil;
import com.seldeno.next.download.DownloadReporter;
import com.seldeno.next.guide.ui.SexChooseActivity;
import com.seldeno.next.util.BaseHttpParamUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class MainActivity extends Activity {
    /**
     * Preference key for a boolean. When it is true, openNextPage goes to HomeActivity. onCreate
     * also sets it to true after it detects an upgrade, so upgraded installs skip
     * SexChooseActivity.
     */
    private static final String SP_HAD_GUIDE_CHOOSE_CHANNEL = "sp_had_guide_choose_channel";
    private TextView countdownText;
    private ViewGroup splashLayout;
    /**
     * Set in startCountdown's onSubscribe, so it stays null until the countdown subscribes.
     * onDestroy sets it back to null.
     */
    private Disposable countdownDisposable;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        countdownText = (TextView) findViewById(R.id.countdown_tv);
        splashLayout = (ViewGroup) findViewById(R.id.layout_splash);
        countdownText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNextPage();
            }
        });
        // The preference holds the version code saved on the previous launch, and -1 means none
        // was saved. Example: stored 10 and running 11 means the install and open reports are
        // sent, the badge flag is cleared and the guide is marked done. Stored -1 (first launch)
        // or stored 11 while running 11 skips all of this.
        if (PrefsUtil.getInstance().getInt("version_for_upgrade_download", -1) > 0 &&
                Integer.valueOf(BaseHttpParamUtils.getAppVersionCode()) > PrefsUtil.getInstance().getInt("version_for_upgrade_download", -1))
        {
            LogUtils.loge("self app report install complete");
            DownloadReporter.getInstance(getApplicationContext())
                    .completeInstallReport("local", getApplicationContext().getPackageName(), getApplicationContext().getResources().getString(R.string.app_name),"update_App");
            DownloadReporter.getInstance(getApplicationContext())
                    .openReport("local", getApplicationContext().getPackageName(), getApplicationContext().getResources().getString(R.string.app_name),"update_App");
            PrefsUtil.getInstance().putBoolean("show_new_version_badge", false);
            PrefsUtil.getInstance().putBoolean(SP_HAD_GUIDE_CHOOSE_CHANNEL, true);
        }
        // Written on every launch after the check, so the upgrade reports fire only on the first
        // launch of a newer version code.
        PrefsUtil.getInstance().putInt("version_for_upgrade_download", Integer.valueOf(BaseHttpParamUtils.getAppVersionCode()));
        // The countdown is started only through this permission step, never directly from
        // onCreate.
        requestPhonePermission();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dispose so the countdown cannot call openNextPage after this activity is gone.
        if (countdownDisposable != null) {
            countdownDisposable.dispose();
            countdownDisposable = null;
        }
    }

    /**
     * 授权获取手机信息
     */
    private void requestPhonePermission() {
        // Below API 23 there is no runtime permission prompt, so the else branch starts the
        // countdown at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            RxPermissions.getInstance(getApplication()).request(Manifest.permission.READ_PHONE_STATE)
                    .doOnNext(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {
                            // A denial kills this app's own process, so the countdown never
                            // starts. A grant passes on to the subscribe consumer, which starts
                            // it.
                            if (!aBoolean) {
                                Process.killProcess(Process.myPid());
                            }
                        }
                    })
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(Object o) throws Exception {
                            startCountdown();
                        }
                    });
        } else {
            startCountdown();
        }
    }

    /**
     * 倒计时
     */
    private void startCountdown() {
        // Enables the label that onCreate wired to openNextPage, so a tap can skip the wait.
        countdownText.setEnabled(true);
        // With 3 the label shows 3, 2 and 1. onComplete then opens the next page, and so does
        // onError.
        countdown(3).subscribe(new Observer<Integer>() {
            @Override
            public void onError(Throwable e) {
                openNextPage();
            }

            @Override
            public void onComplete() {
                openNextPage();
            }

            @Override
            public void onSubscribe(Disposable d) {
                // Kept so that openNextPage and onDestroy can cancel the ticks.
                countdownDisposable = d;
            }

            @Override
            public void onNext(Integer seconds) {
                // For a tick of 3 this gives "3S | 跳过".
                String text = seconds + "S | 跳过";
                countdownText.setText(text);
            }
        });
    }

    /**
     * 创建一个倒计时
     *
     * @param count 倒计时的总秒数
     */
    public Observable<Integer> countdown(final int count) {
        // interval emits 0 at once and then one number per second. map turns tick n into count -
        // n, and take(count) completes after count items. For count 3, ticks 0, 1 and 2 become 3,
        // 2 and 1 at 0 s, 1 s and 2 s, and the stream completes right after the third. Results are
        // delivered on the main thread, so onNext can touch views.
        return Observable.interval(0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<Long, Integer>() {
                    @Override
                    public Integer apply(Long aLong) throws Exception {
                        return count - aLong.intValue();
                    }
                })
                .take(count);
    }

    /**
     * 跳过
     */
    private void openNextPage() {
        // A skip tap stops the countdown, so its completion does not open the page again.
        if (countdownDisposable != null) {
            countdownDisposable.dispose();
        }
        Intent intent = null;
        // The flag defaults to false, so a fresh install without an upgrade goes to
        // SexChooseActivity.
        if (PrefsUtil.getInstance().getBoolean(SP_HAD_GUIDE_CHOOSE_CHANNEL, false)) {
            // 如果已经做过选择 setting  进入阅读页面
            intent = new Intent(MainActivity.this, HomeActivity.class);
            intent.putExtra("loadUserChooseChannel", false);
        } else {
            // 如果未选择 setting  第一次进入选择页面
            intent = new Intent(MainActivity.this, SexChooseActivity.class);
        }

        if (intent != null) {
            startActivity(intent);
            finish();
            // The transition is applied right after startActivity and finish, so it animates the
            // switch from this splash to the chosen page.
            overridePendingTransition(com.seldeno.next.R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // SdkInitHelper.initialize receives the new base context right after super, before
        // onCreate runs.
        SdkInitHelper.initialize(newBase);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back does only what SdkInitHelper.back does and
        // skips the default finish.
        SdkInitHelper.back(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
