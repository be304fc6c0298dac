package ddcg;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's event bus: greenrobot's EventBus, handed the methods marked with EventSubscribe.
 */
public class EventBusHelper {
    private static final EventBus BUS = EventBus.builder()
            .addIndex(subscriberClass -> {
                List<SubscriberMethodInfo> infos = new ArrayList<>();
                for (Method method : subscriberClass.getDeclaredMethods()) {
                    EventSubscribe subscribe = method.getAnnotation(EventSubscribe.class);
                    if (subscribe != null && method.getParameterTypes().length == 1) {
                        infos.add(new SubscriberMethodInfo(method.getName(), method.getParameterTypes()[0], subscribe.threadMode()));
                    }
                }
                return infos.isEmpty() ? null : new SimpleSubscriberInfo(subscriberClass, true, infos.toArray(new SubscriberMethodInfo[0]));
            })
            .build();

    public static EventBus getDefault() {
        return BUS;
    }
}
