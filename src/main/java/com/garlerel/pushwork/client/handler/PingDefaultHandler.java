package com.garlerel.pushwork.client.handler;

/**
 * Ping服务器的回调，调用者覆盖callback处理结果
 */
public class PingDefaultHandler extends ActionHandler {
}
