package sk.ixrenex.android.groupin.integration.model;

/**
 * A video of a new post: its storage URL and its type.
 */
public class VideoInput {

    private String url;
    private String type;

    public VideoInput() {
    }

    public VideoInput(String url, String type) {
        this.url = url;
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
