// Part of the stand-in for the backup agent service: an error answer thrown by a handler.
package com.jalvelio.stubs.agent;

import com.jalvelio.dto.web.ErrorInfo;

public class HttpError extends RuntimeException {

    private static final long serialVersionUID = 1L;

    final int status;
    final transient Object body;

    public HttpError(int status, Object body) {
        super(status + ": " + body);
        this.status = status;
        this.body = body;
    }

    public static HttpError notFound(String message) {
        return new HttpError(404, message);
    }

    public static HttpError badRequest(String message) {
        return new HttpError(400, message);
    }

    public static HttpError conflict(String message) {
        return new HttpError(409, message);
    }

    /** A validation failure: 417 with an ErrorInfo body, as the GUI's option pages expect. */
    public static HttpError invalid(String title, String error) {
        return new HttpError(417, new ErrorInfo(title, error));
    }
}
