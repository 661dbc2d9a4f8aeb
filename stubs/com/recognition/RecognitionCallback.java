/*
 * InitManager posts at most one of these per request, on the main looper.
 */
package com.recognition;

/**
 * Stand-in for the face-recognition service's callback type: a plain interface for this host.
 * onSuccess gets the service's JSON reply, onError a message when the request could not be made.
 */
public interface RecognitionCallback {

    void onSuccess(String json);

    void onError(String message);
}
