package galvinex.com.news.ads;

/**
 * Declares no methods, so it constrains implementers in no way.
 */
public interface AdListener {
}
