package app.common;

import java.io.IOException;

/**
 * IOException carrying an HTTP status; -1 means no status is known.
 */
public final class HttpStatusException extends IOException {

    private final int statusCode;


/*    상태 코드로 예외를 만든다.
     * @param statusCode HTTP 상태 코드*/
    public HttpStatusException(int statusCode) {
        // For example, 404 gives the message "Http request failed with status code: 404".
        this("Http request failed with status code: " +
                statusCode, statusCode);
    }


/*    메세지, 상태 코드, 원인으로 예외를 만든다.
     * @param message    예외 메세지
     * @param statusCode HTTP 상태 코드
     * @param cause      원인 예외*/
    public HttpStatusException(String message, int statusCode,
            Throwable cause) {
        super(message, cause);
        this.statusCode = statusCode;
    }

/*
    메세지만으로 예외를 만든다. 상태 코드는 -1이다.*/

    public HttpStatusException (String mes) {
        // -1 marks the absence of a status code.
        this(mes, -1);
    }

/*
    메세지와 상태 코드로 예외를 만든다.*/

    public HttpStatusException(String message, int statusCode) {
        this(message, statusCode, null);
    }
}
