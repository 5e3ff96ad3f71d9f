/*
 * Stand-in for the instance-ID service of Google Play services, which Firebase Messaging asks for
 * the device's push token and which can't be had here. Firebase Messaging takes its token from a
 * FirebaseInstanceIdInternal component when one is registered (the manifest registers this one's
 * Registrar): it hands out a random token, the same until it is deleted.
 */
package standin.firebase;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.iid.internal.FirebaseInstanceIdInternal;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

public final class InstanceIdStandIn implements FirebaseInstanceIdInternal {
    private final String id = UUID.randomUUID().toString();
    private String token;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public synchronized String getToken() {
        if (token == null) {
            token = "standin-" + UUID.randomUUID();
        }
        return token;
    }

    @Override
    public Task<String> getTokenTask() {
        return Tasks.forResult(getToken());
    }

    @Override
    public synchronized void deleteToken(String senderId, String scope) {
        token = null;
    }

    @Override
    public void addNewTokenListener(NewTokenListener listener) {
    }

    /** Offers the stand-in to Firebase's components. */
    public static final class Registrar implements ComponentRegistrar {
        @Override
        public List<Component<?>> getComponents() {
            return Collections.singletonList(Component.builder(FirebaseInstanceIdInternal.class)
                    .factory(container -> new InstanceIdStandIn())
                    .build());
        }
    }
}
