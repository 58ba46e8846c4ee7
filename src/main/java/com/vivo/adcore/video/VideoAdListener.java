/*
 * Callbacks through which the video ad controller reports request limits, load failures and play
 * start, end and close, and passes on the attach callback.
 */
package com.vivo.adcore.video;

public interface VideoAdListener{
    /**
     * 网络不满足请求条件
     */
    void onRequestFailed(String msg);

    /**
     * 广告拉取失败
     */
    void onPlayError(String errorMsg);

    /**
     * 60s内重复请求或正在请求中
     */
    void onShowStatus();

    /**
     * 视频播放结束
     */
    void onErrorClickClose();

    /**
     * 视频播放完成后关闭
     */
    void onVideoFinished();

    /**
     * 视频正在展示，请求受限
     */
    void onRequestLimited();


    /**
     * 视频关闭
     */
    void onStart(int currentProgress);

    /**
     * 视频开始播放
     */
    void onCloseWhenFinish();


    /**
     * Receives the response on which the host must later call onActivityAttached for the ad to
     * show.
     */
    void setAttachCallback(ActivityAttachCallback callback);

    /**
     *  视频广告的错误信息处理
     * @param errorMsg - 错误内容
     */
    void onDownloadEvent(String errorMsg);
}
