package reactive;

/**
 * 订阅句柄，由 {@link Observer#onSubscribe(Subscription)} 交给观察者
 */
public interface Subscription {
}
