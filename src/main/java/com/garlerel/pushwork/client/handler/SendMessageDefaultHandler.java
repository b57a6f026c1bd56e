package com.garlerel.pushwork.client.handler;

/**
 * 发送推送消息的回调，调用者覆盖callback处理结果
 */
public class SendMessageDefaultHandler extends ActionHandler {
}
