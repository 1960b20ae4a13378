/*
 * Holds one user's profile, which is an id, name, picture and counters, and exposes it through
 * three interfaces: IAuthor, WalletApi.UserItem and Serializable. Comments use it for their owner
 * and for the user being replied to. The comment adapter also uses it for the signed-in user when
 * deciding which rows are the viewer's own. Equality and hashing depend only on the id, so two
 * instances with the same id match even when their names or counters differ.
 */
package galvinex.com.news.detail.comments;

import galvinex.com.news.entity.IAuthor;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;
import unnamed.WalletApi;

public final class AbstractUser implements IAuthor, Serializable, WalletApi.UserItem {

    private String id;
    private String name;
    private String picture;
    private String pgcId;
    private String description;
    private int followers;
    private int posts;
    private boolean followed;
    private boolean contributable;

    /**
     * id and name are rejected when null, but picture may be null. description starts as "" and
     * contributable as true, while the counters and followed keep the Java defaults of 0 and
     * false.
     */
    public AbstractUser(String id, String name, String picture) {
        Intrinsics.checkParameterIsNotNull(id, "id");
        Intrinsics.checkParameterIsNotNull(name, "name");
        this.id = id;
        this.name = name;
        this.picture = picture;
        this.description = "";
        this.contributable = true;
    }

    public final String getId() {
        return this.id;
    }

    public final String getName() {
        return this.name;
    }

    public final String getPicture() {
        return this.picture;
    }

    public final void setId(String func) {
        Intrinsics.checkParameterIsNotNull(func, "<set-?>");
        this.id = func;
    }

    public final void setName(String func) {
        Intrinsics.checkParameterIsNotNull(func, "<set-?>");
        this.name = func;
    }

    public final void setPicture(String func) {
        this.picture = func;
    }


    /**
     * Every string starts as "". This is how Comment.handleData builds an owner before filling in
     * only the name and picture.
     */
    public AbstractUser() {
        this("", "", "");
    }

    @Override
    public String getUserName() {
        return this.name;
    }

    @Override
    public String getUserId() {
        return this.id;
    }

    /**
     * A null picture is turned into "" here, whereas getPicture returns it unchanged.
     */
    @Override
    public String getUserProfile() {
        String func = this.picture;
        return func != null ? func : "";
    }

    @Override
    public int getItemType() {
        // A fixed value that does not depend on any field.
        return 100;
    }

    public final String getPgcId() {
        return this.pgcId;
    }

    public final void setPgcId(String func) {
        this.pgcId = func;
    }

    public final String getDescription() {
        return this.description;
    }

    public final void setDescription(String func) {
        Intrinsics.checkParameterIsNotNull(func, "<set-?>");
        this.description = func;
    }

    public final int getFollowers() {
        return this.followers;
    }

    public final void setFollowers(int func) {
        this.followers = func;
    }

    public final int getPosts() {
        return this.posts;
    }

    public final void setPosts(int func) {
        this.posts = func;
    }

    public final boolean getFollowed() {
        return this.followed;
    }

    public final void setFollowed(boolean func) {
        this.followed = func;
    }

    public final boolean getContributable() {
        return this.contributable;
    }

    public final void setContributable(boolean func) {
        this.contributable = func;
    }


    @Override
    public AbstractUser getAuthor() {
        return (AbstractUser) this;
    }

    /**
     * Only id, name and picture are written, so pgcId, description, the counters and the flags are
     * not serialized. org.json drops a key whose value is null, so the "picture" key is absent
     * when picture is null.
     */
    public final JSONObject toJson() throws JSONException {
        JSONObject buildJson = new JSONObject();
        buildJson.put("id", this.id);
        buildJson.put("name", this.name);
        buildJson.put("picture", this.picture);
        return buildJson;
    }

    /**
     * Comparison uses the id alone. For example, users ("u1", "Ann") and ("u1", "Bob") are equal.
     */
    @Override
    public boolean equals(Object other) {
        return other != null && (other instanceof AbstractUser) && Intrinsics.areEqual((Object) ((AbstractUser) other).id, (Object) this.id);
    }

    @Override
    public int hashCode() {
        // id cannot be null, because the constructor and setId both reject null, so this call does
        // not throw.
        return this.id.hashCode();
    }

    /**
     * Only posts and followers are refreshed from the other user. The name, picture and follow
     * state stay as they are.
     */
    public final void update(AbstractUser author) {
        Intrinsics.checkParameterIsNotNull(author, "author");
        this.posts = author.posts;
        this.followers = author.followers;
    }

}
