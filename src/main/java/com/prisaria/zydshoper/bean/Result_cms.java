package com.prisaria.zydshoper.bean;

/**
 * 短信验证码已发送 {"error":0}；验证码只发到手机，由服务端在重置密码时校验
 */
public class Result_cms {
}
