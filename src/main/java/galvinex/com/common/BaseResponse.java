package galvinex.com.common;

/**
 * Common part of every server reply parsed by Gson: the status code and the server's message.
 */
public class BaseResponse {
    public int status;
    public String msg;
}
