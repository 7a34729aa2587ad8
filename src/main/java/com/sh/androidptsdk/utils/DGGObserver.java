/*
 * Callbacks a game implements to receive the SDK's init code and message, the logged-in account,
 * the payment result and the account-switch event.
 */
package com.sh.androidptsdk.utils;

import com.sh.androidptsdk.common.entity.AccountInfo;
import com.sh.androidptsdk.common.entity.PayBackInfo;

/**
 * SDK结果回调：初始化、登录、支付、切换账号
 */
public interface DGGObserver {
    void OnInitNotify(int code, String msg);

    void OnLoginNotify(AccountInfo ptAccountInfo);

    void OnPayNotify(PayBackInfo ptPayBackInfo);

    void OnSwitchAccount();
}
