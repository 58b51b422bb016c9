/*
 * Delivers the UserAccountBean from a Wx login or binding.
 */
package com.lz.localgamewywlx.interfac;

import com.lz.localgamewywlx.bean.UserAccountBean;

/**
 * 微信登陆或者绑定之后的回调
 */
public interface IOnWxLoginOrBind {

    void onBindOrLoginResult(UserAccountBean userAccountBean);
}
