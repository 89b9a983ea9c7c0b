/* Stand-in for the Widespace ad SDK. */
package com.widespace.interfaces;

import com.widespace.exception.ExceptionTypes;

public interface AdErrorEventListener {
    void onFailedWithError(Object sender, ExceptionTypes errorType, String message, Exception e);
}
