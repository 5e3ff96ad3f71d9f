package events;

import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;

/**
 * The app's EventBus subscriber index. It lists no classes, so EventBus finds each subscriber's
 * {@code @Subscribe} methods by reflection.
 */
public class HeaderAction implements SubscriberInfoIndex {
    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        return null;
    }
}
