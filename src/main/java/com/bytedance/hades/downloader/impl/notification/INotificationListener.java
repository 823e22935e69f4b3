/*
 * Receives a download notification's status changes (start, success, failure, pause, progress and
 * cancel), each with the NotificationInfo snapshot of that update.
 */
package com.bytedance.hades.downloader.impl.notification;

public interface INotificationListener {
    void OnStart(NotificationInfo notificationInfo);

    void OnSuccess(NotificationInfo notificationInfo);

    void OnFail(NotificationInfo notificationInfo);

    void OnPause(NotificationInfo notificationInfo);

    void OnProgress(NotificationInfo notificationInfo);

    void OnCancel(NotificationInfo notificationInfo);
}
