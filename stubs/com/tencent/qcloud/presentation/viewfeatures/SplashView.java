// Stand-in for the IM demo's SplashView: what SplashPresenter asks of the start screen, not the vendor's code.
package com.tencent.qcloud.presentation.viewfeatures;

public interface SplashView {
    void navToHome();

    void navToLogin();

    boolean isUserLogin();
}
