/*
 * An empty interface, so implementers gain the type and nothing else.
 */
package galvinex.com.abs;

public interface AdMarker {

}
