/*
 * Plain holder for one flag telling whether something is being followed.
 */
package galvinex.com.mplus.news.follow;

public class FollowData {
  public boolean following;
}
