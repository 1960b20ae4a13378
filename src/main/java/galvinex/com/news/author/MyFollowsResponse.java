/*
 * BaseResponse whose payload is a list of AbstractUser entries, null until setData stores one.
 */
package galvinex.com.news.author;

import galvinex.com.news.base.BaseResponse;
import galvinex.com.news.detail.comments.AbstractUser;

import java.util.ArrayList;

public final class MyFollowsResponse extends BaseResponse {

    private ArrayList<AbstractUser> data;

    public final ArrayList<AbstractUser> getData() {
        return this.data;
    }

    public final void setData(ArrayList<AbstractUser> data) {
        this.data = data;
    }
}
