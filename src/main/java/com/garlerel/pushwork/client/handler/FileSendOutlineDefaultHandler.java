package com.garlerel.pushwork.client.handler;

/**
 * 发送附件的回调，调用者覆盖callback处理结果
 */
public class FileSendOutlineDefaultHandler extends ActionHandler {
}
