/*
 * Mutable holder that pairs a list of authors with a UserPref object; both fields stay null until
 * their setters are called.
 */
package galvinex.com.news.author;

import galvinex.com.news.detail.comments.AbstractUser;
import galvinex.com.news.list.UserPref;

import java.util.ArrayList;

public final class AuthorData {
    private ArrayList<AbstractUser> authors;
    private UserPref uPref;

    public final ArrayList<AbstractUser> getAuthors() {
        return authors;
    }

    public final void setAuthors(ArrayList<AbstractUser> authors) {
        this.authors = authors;
    }

    public final UserPref getUPref() {
        return uPref;
    }

    public final void setUPref(UserPref uPref) {
        this.uPref = uPref;
    }
}
