// Robolectric shadow standing in for the Google Play services app behind GoogleApiClient, which
// Robolectric lacks (the real connect() fails there with SERVICE_INVALID). It shadows
// com.google.android.gms.common.api.internal.zaaw, the class that GoogleApiClient.Builder.build()
// returns in play-services-base 16: connect() posts onConnected(null) to every ConnectionCallbacks
// that the builder registered, on the client's looper.
package stub.shadows;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.internal.zaaw;
import com.google.android.gms.common.internal.ClientSettings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;

@Implements(zaaw.class)
public class ShadowGoogleApiClientImpl {
    @RealObject
    private zaaw realClient;
    private final ArrayList<GoogleApiClient.ConnectionCallbacks> connectionCallbacks = new ArrayList<>();

    @Implementation
    @SuppressWarnings({"rawtypes", "unchecked"})
    protected void __constructor__(Context context, Lock lock, Looper looper, ClientSettings clientSettings,
                                   GoogleApiAvailability apiAvailability, Api.AbstractClientBuilder signInClientBuilder,
                                   Map apis, List callbacks, List failedListeners, Map clients,
                                   int clientId, int signInMode, ArrayList apiCallbacks, boolean flag) {
        connectionCallbacks.addAll(callbacks);
        Shadow.invokeConstructor(zaaw.class, realClient,
                ClassParameter.from(Context.class, context),
                ClassParameter.from(Lock.class, lock),
                ClassParameter.from(Looper.class, looper),
                ClassParameter.from(ClientSettings.class, clientSettings),
                ClassParameter.from(GoogleApiAvailability.class, apiAvailability),
                ClassParameter.from(Api.AbstractClientBuilder.class, signInClientBuilder),
                ClassParameter.from(Map.class, apis),
                ClassParameter.from(List.class, callbacks),
                ClassParameter.from(List.class, failedListeners),
                ClassParameter.from(Map.class, clients),
                ClassParameter.from(int.class, clientId),
                ClassParameter.from(int.class, signInMode),
                ClassParameter.from(ArrayList.class, apiCallbacks),
                ClassParameter.from(boolean.class, flag));
    }

    /**
     * Unlike the real client, which calls onConnected only after its API clients connect and calls
     * the failed listeners otherwise, this only posts onConnected(null) to the callbacks given at
     * construction; failure listeners are never called, and callbacks registered after build() are
     * not notified.
     */
    @Implementation
    protected void connect() {
        new Handler(realClient.getLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (GoogleApiClient.ConnectionCallbacks callback : connectionCallbacks) {
                    callback.onConnected(null);
                }
            }
        });
    }
}
