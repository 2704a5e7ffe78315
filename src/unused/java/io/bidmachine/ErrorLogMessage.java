/*
 * Builds a log line for an error event only when get is called, so the text is not built when
 * nothing reads it. The kind field chooses between two message formats.
 */
package io.bidmachine;

import io.bidmachine.utils.ErrorEvent;
import io.bidmachine.utils.lazy.LazyValue;

public final class ErrorLogMessage implements LazyValue {

    public final ErrorEvent event;
    public final int _code;
    public final int kind;

    public ErrorLogMessage(int code, ErrorEvent event, int kind) {
        this.kind = kind;
        _code = code;
        this.event = event;
    }

    @Override
    public Object get() {
        // Kind 0 uses the event's fields. For example, a code of 3 with an event code of 7 and the
        // message "x" gives "Dispatching error event to server - (3-7) - x".
        switch (kind) {
            case 0:
                int code = event.code;
                String error = event.message;
                StringBuilder sb = new StringBuilder();
                StringBuilder append = sb.append("Dispatching error event to server - (");
                append.append(_code);
                append.append("-");
                append.append(code);
                append.append(") - ");
                append.append(error);
                return sb.toString();
            default:
                // Any kind other than 0 uses the event's toString output.
                return "Sending error event to server - " + _code + ", error - " + event;
        }
    }
}
