/* Replacement server (stand-in): an endpoint's refusal, sent as success=false with this message. */
package stubserver;

public class ApiException extends Exception {
    public final Object data;

    public ApiException(String msg) {
        this(msg, null);
    }

    public ApiException(String msg, Object data) {
        super(msg);
        this.data = data;
    }
}
