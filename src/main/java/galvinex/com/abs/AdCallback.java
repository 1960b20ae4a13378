/*
 * Declares no methods; implementing it only gives a class this type.
 */
package galvinex.com.abs;

public interface AdCallback {

}
