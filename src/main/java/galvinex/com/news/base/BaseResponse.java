/*
 * Gives the common base response a type in the news package, with no added members.
 */
package galvinex.com.news.base;

public class BaseResponse extends galvinex.com.common.BaseResponse{
}
