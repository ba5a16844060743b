/*
 * Signals a missing connection as an IOException with a fixed message.
 */
package app.network;

import java.io.IOException;

public class NoInternetException extends IOException {

    @Override
    public String getMessage() {
        return "No or too slow Internet Connection detected.";
    }
}
