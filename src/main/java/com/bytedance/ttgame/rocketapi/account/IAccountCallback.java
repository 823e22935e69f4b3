/*
 * Both outcomes carry the same type, so a failure hands back a result object that holds its error.
 */
package com.bytedance.ttgame.rocketapi.account;

/**
 * Answer of an account call to the game: exactly one of the two methods is called.
 */
public interface IAccountCallback<T> {
    void onSuccess(T result);

    void onFailed(T result);
}
