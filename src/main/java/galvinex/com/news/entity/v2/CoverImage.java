/*
 * Holds a single cover image URL.
 */
package galvinex.com.news.entity.v2;

public class CoverImage {
    public String url;
}
