package sk.ixrenex.android.groupin.integration.service.event;

import retrofit.RetrofitError;

import sk.ixrenex.android.groupin.integration.model.ApiResponse;

/**
 * Base event for API call results, holding error details when the call failed.
 */
public class ApiEvent {
    /**
     * Never set by this class itself; only setErrorKind or the failure constructor fills it, so it
     * stays null on success.
     */
    private RetrofitError.Kind errorKind;        // kind of failure
    private String errorUrl;              // url/endpoint
    private Throwable errorCause;         // exception that occured
    private String errorDetailMessage;    // detail error message if available
    /**
     * A success event built with the no-argument constructor keeps 0 here, not -1.
     */
    private int responseStatus;           // HTTP response status, -1 if there was no response

    private ApiResponse errorResponseBody;  // standard API response with error description, if it could be parsed


    /**
     * Used for successful calls, so every error field stays null.
     */
    public ApiEvent() {
    }

    /**
     * e is used only to parse the error body.
     */
    public ApiEvent(RetrofitError.Kind errorKind, String errorUrl, Throwable errorCause, String errorDetailMessage, int responseStatus, RetrofitError e) {
        this.errorKind = errorKind;
        this.errorUrl = errorUrl;
        this.errorCause = errorCause;
        this.errorDetailMessage = errorDetailMessage;
        this.responseStatus = responseStatus;

        // Any failure to read the body as ApiResponse, including a null e or an unparsable body,
        // is swallowed and leaves errorResponseBody null, so building the event never fails here.
        try {
            this.errorResponseBody = (ApiResponse) e.getBodyAs(ApiResponse.class);
        } catch (Exception ex) {
            // do nothing
        }
    }

    public RetrofitError.Kind getErrorKind() {
        return errorKind;
    }

    public void setErrorKind(RetrofitError.Kind errorKind) {
        this.errorKind = errorKind;
    }

    public String getErrorUrl() {
        return errorUrl;
    }

    public void setErrorUrl(String errorUrl) {
        this.errorUrl = errorUrl;
    }

    public Throwable getErrorCause() {
        return errorCause;
    }

    public void setErrorCause(Throwable errorCause) {
        this.errorCause = errorCause;
    }

    public String getErrorDetailMessage() {
        return errorDetailMessage;
    }

    public void setErrorDetailMessage(String errorDetailMessage) {
        this.errorDetailMessage = errorDetailMessage;
    }

    public int getResponseStatus() {
        return responseStatus;
    }

    public void setResponseStatus(int responseStatus) {
        this.responseStatus = responseStatus;
    }

    public ApiResponse getErrorResponseBody() {
        return errorResponseBody;
    }

    public void setErrorResponseBody(ApiResponse errorResponseBody) {
        this.errorResponseBody = errorResponseBody;
    }
}
