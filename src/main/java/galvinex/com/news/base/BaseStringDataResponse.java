/*
 * A response whose payload comes back as a plain string in data.
 */
package galvinex.com.news.base;

public class BaseStringDataResponse extends BaseResponse {
    public String data;
}
