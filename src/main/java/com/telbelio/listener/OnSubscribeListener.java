package com.telbelio.listener;

/**
 * 订阅状态
 */

public interface OnSubscribeListener {
    /**
     * 订阅状态改变回调
     *
     * @param id    订阅号id
     * @param state 订阅状态
     */
    void onSubscribe(String id, int state);
}
