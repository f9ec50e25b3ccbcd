package com.elrador.callbacks;

/**
 * Called back from a notification; the URL names where the user is taken.
 */
public interface NotificationCallback
{
    String getUrl();
}
