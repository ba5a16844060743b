/*
 * Stops each OkHttp request before it is sent when ConnectivityUtil reports no connection,
 * throwing NoInternetException; otherwise the request is passed on through a rebuilt copy.
 */
package app.network;

import android.content.Context;

import okhttp3.Interceptor;
import okhttp3.Response;

import java.io.IOException;

public class ConnectivityInterceptor implements Interceptor {

    private Context context;

    public ConnectivityInterceptor(Context context){
        this.context=context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        if(!ConnectivityUtil.isConnected(context)){ //check if connected
            throw new NoInternetException();
        }
        return chain.proceed(chain.request().newBuilder().build());
    }

}
