/*
 * Empty event posted on EventBus each time a BaseSupportActivity is created.
 */
package galvinex.com.common.base;

public final class LifecycleEvent {

}
