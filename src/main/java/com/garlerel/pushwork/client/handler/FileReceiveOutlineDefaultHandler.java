package com.garlerel.pushwork.client.handler;

/**
 * 回复接收附件的回调，调用者覆盖callback处理结果
 */
public class FileReceiveOutlineDefaultHandler extends ActionHandler {
}
