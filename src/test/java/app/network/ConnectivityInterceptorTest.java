/*
 * Checks ConnectivityInterceptor through a real OkHttpClient. While Robolectric's default network
 * is active, the call reaches the in-JVM server started by AppTestBase and returns 200. After the
 * shadow ConnectivityManager reports no active network, execute throws NoInternetException instead
 * of returning a response.
 */
package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.zendator.connect.AppTestBase;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ConnectivityInterceptorTest extends AppTestBase {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance for each test, so each test gets its own client on the
     * Robolectric application context.
     */
    private final OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new ConnectivityInterceptor(context)).build();
    private final Request request = new Request.Builder().url("https://www.university.example/connectstudentapi/api/data/appversion").build();

    @Test
    public void passesTheRequestWhenOnline() throws Exception {
        // try-with-resources closes the response and its body.
        try (Response response = client.newCall(request).execute()) {
            assertEquals(200, response.code());
        }
    }

    @Test
    public void refusesTheRequestWhenOffline() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network stays connected until this point; clearing it is the state the interceptor
        // must detect.
        shadowOf(cm).setActiveNetworkInfo(null);
        try {
            client.newCall(request).execute();
            fail("request sent while offline");
        } catch (NoInternetException expected) {
        }
    }
}
