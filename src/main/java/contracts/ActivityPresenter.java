package contracts;

import app.host.ActivityHost;
import app.model.BaseFlags;
import callback.FragmentCallback;

/**
 * The retained state keeper as its host activity attaches to it: the host itself, the activity
 * state kept across recreation, and each screen's saved flags keyed by its name.
 */
public interface ActivityPresenter {
    void setController(ActivityHost controller);

    void clearController();

    void setCallback(FragmentCallback callback);

    FragmentCallback takeCallback();

    void addReceiver(BaseFlags receiver, String taskName);

    BaseFlags removeReceiver(String taskName);
}
