package com.garlerel.pushwork.client.handler;

/**
 * 回复消息状态的回调，调用者覆盖callback处理结果
 */
public class ReplyMessageStatusDefaultHandler extends ActionHandler {
}
