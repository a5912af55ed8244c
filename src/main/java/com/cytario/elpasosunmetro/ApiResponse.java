package com.cytario.elpasosunmetro;

/**
 * A reply handed to INetworkTask.onCompleted: either a short message or the response body.
 */
public class ApiResponse {

    private String message;
    private String response;

    public ApiResponse(String message) {
        this.message = message;
    }

    /**
     * The flag only tells this constructor apart from the message one; callers pass false.
     */
    public ApiResponse(String response, boolean flag) {
        this.response = response;
    }

    public String getMessage() {
        return message;
    }

    public String getResponse() {
        return response;
    }
}
