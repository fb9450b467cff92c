package sk.ixrenex.android.groupin.integration.model;

/**
 * Status every API answer carries, "SUCCESS" or an error code; also the body of error answers.
 * Not Serializable: its Parcelable subclasses must stay unambiguous for Intent.putExtra.
 */
public class ApiResponse {

    private String apiResponseStatus;

    public ApiResponse() {
    }

    public String getApiResponseStatus() {
        return apiResponseStatus;
    }

    public void setApiResponseStatus(String apiResponseStatus) {
        this.apiResponseStatus = apiResponseStatus;
    }
}
