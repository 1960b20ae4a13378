/*
 * Serializable holder for an ad's title and image URL, with plain getters and setters. The
 * constructor sets both fields and does not check either for null.
 */
package galvinex.com.news.entity;

import java.io.Serializable;

public final class BaseAdItem implements Serializable {
    private String title;
    private String imgUrl;

    public BaseAdItem(String title, String imgUrl) {
        this.title = title;
        this.imgUrl = imgUrl;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getImgUrl() {
        return this.imgUrl;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
