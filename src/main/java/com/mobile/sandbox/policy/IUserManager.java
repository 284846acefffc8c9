/*
 * Contract for user sign-in: loading and toggling policy, reading the current user info, two login
 * variants and logout. Each of the last three reports its outcome through LoginCallbacks as a
 * status code and message.
 */
package com.mobile.sandbox.policy;

public interface IUserManager {

    interface LoginCallbacks {
        void onResponse(int status, String msg);
    }

    //loadPolicy 初始化策略
    void loadPolicy();
    void setPolicyEnable(boolean enable);

    String currentUserInfo();

    void loginWithThirdBindUidAndMobile(String bind_uid, String mobile,
                                        String password, String otp, LoginCallbacks cb);
    void loginWithUsernameAndPassword(String username, String password, String otp,
                                      LoginCallbacks cb);
    void logout(LoginCallbacks cb);

}
