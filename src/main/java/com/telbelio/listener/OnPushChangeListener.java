package com.telbelio.listener;

/**
 * 订阅号修改推送监听
 */

public interface OnPushChangeListener {
    /**
     * 修改推送成功
     *
     * @param id    订阅号id
     * @param state 推送状态
     */
    void onPushChange(String id, int state);
}
