package stubserver;

/** An error answer of the server stand-in: {"code":N,"codeMsg":"...","param":"..."}. */
public class ApiError extends RuntimeException {
	public final int code;
	public final String param;

	public ApiError(int code, String message) {
		this(code, message, null);
	}

	public ApiError(int code, String message, String param) {
		super(message);
		this.code = code;
		this.param = param;
	}
}
