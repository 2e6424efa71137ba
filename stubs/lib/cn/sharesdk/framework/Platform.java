/*
 * Stands in for the ShareSDK library (cn.sharesdk), which no registry serves: only what this app calls.
 * A place to share to, known by its name, and the parameters of one share.
 */
package cn.sharesdk.framework;

/**
 * ShareSDK's Platform is abstract and does the sharing; here it only holds a name.
 */
public class Platform {

    private final String name;

    public Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** What one share sends: a title, a text and a link. */
    public static class ShareParams {
        private String title;
        private String text;
        private String url;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
