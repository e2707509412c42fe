/*
 * Callback for a two-button confirm dialog; each user action triggers exactly one method.
 */
package com.taldavio.adcloudcp.callback;

/**
 * 确认对话框的回调：点“取消”（或返回键关闭）调 onCancel，点“确定”调 onConfirm
 */
public interface ConfirmCallback {

    void onCancel();

    void onConfirm();
}
