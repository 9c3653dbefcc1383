/*
 * Generic single-method callback that delivers one result of the chosen type to its implementer.
 */
package com.melsanor.reversevideomaker.callback;

public interface ResultCallbackHandler<Type> {
    void onResult(Type result);
}
