package app.utils;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's event bus.
 */
public class EventBusHelper {
    public static EventBus getInstance() {
        return EventBus.getDefault();
    }
}
