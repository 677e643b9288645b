package reactive;

/**
 * 观察者接口
 * 可分别接受事件流有关的事件通知: 出错 或 正常下一个事件
 *
 * @param <T> 绑定观察事件的类型
 */
public interface Observer<T> {
    /**
     * 订阅建立时回调
     *
     * @param subscription 订阅句柄
     */
    void onSubscribe(Subscription subscription);

    /**
     * 当被观察者订阅事件产生发射错误
     *
     * @param throwable 错误
     */
    void onError(Throwable throwable);

    /**
     * 当被观察者订阅事件产生事件到达
     *
     * @param t 事件本身
     */
    void onNext(T t);
}
