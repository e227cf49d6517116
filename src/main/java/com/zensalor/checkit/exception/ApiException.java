/*
 * An IOException carrying only a message, which HomeScreen catches to show a failure dialog.
 */
package com.zensalor.checkit.exception;

import java.io.IOException;

public class ApiException extends IOException {
    public ApiException(String message) {
        super(message);
    }
}
