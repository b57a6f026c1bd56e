package com.garlerel.pushwork.client.handler;

/**
 * 登录推送服务器的回调，调用者覆盖callback处理结果
 */
public class LoginDefaultHandler extends ActionHandler {
}
