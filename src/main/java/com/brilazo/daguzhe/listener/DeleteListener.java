/*
 * Callback contract with one method reporting a delete's outcome.
 */
package com.brilazo.daguzhe.listener;

/**
 * Told whether a delete request succeeded.
 */
public interface DeleteListener {
    void onDeleted(boolean isSuccess);
}
