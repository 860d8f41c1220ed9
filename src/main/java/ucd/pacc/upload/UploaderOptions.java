package ucd.pacc.upload;

/**
 * The comment for the uploaded process and the server settings. Any of them may be null.
 */
public class UploaderOptions implements TranslatorOptions {
    private final String comment;
    private final String url;
    private final String username;
    private final String password;

    public UploaderOptions(String comment, String url, String username, String password) {
        this.comment = comment;
        this.url = url;
        this.username = username;
        this.password = password;
    }

    public String getComment() {
        return comment;
    }

    public String getUrl() {
        return url;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
