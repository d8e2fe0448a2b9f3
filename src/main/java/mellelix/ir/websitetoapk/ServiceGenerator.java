/*
 * Provides Retrofit services that share one OkHttpClient with 30-second read, write and connect
 * timeouts. The base URL is read from a string resource when the class is initialised, using
 * NovinApp's static context, so this class must not be loaded before NovinApp.onCreate. The
 * scalars converter maps bodies to and from plain strings and primitives.
 */
package mellelix.ir.websitetoapk;

import android.content.Context;

import com.datisweb.website2app.R;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ServiceGenerator {
    static Context context = NovinApp.getAppContext();
    public static String API_BASE_URL = context.getString(R.string.domain);

    private static OkHttpClient httpClient = null;

    private static Retrofit.Builder builder;

    static {
        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();
        okHttpBuilder.readTimeout(30, TimeUnit.SECONDS);
        okHttpBuilder.writeTimeout(30, TimeUnit.SECONDS);
        okHttpBuilder.connectTimeout(30, TimeUnit.SECONDS);
        httpClient = okHttpBuilder.build();

        builder = new Retrofit.Builder()
                .addConverterFactory(ScalarsConverterFactory.create())
                .baseUrl(ServiceGenerator.API_BASE_URL);
    }

    /**
     * Builds a new Retrofit instance on every call from the shared builder and client.
     */
    public static <S> S createService(Class<S> serviceClass) {
        try {
            Retrofit retrofit = builder.client(httpClient).build();
            return retrofit.create(serviceClass);
        } catch (Exception e) {
            throw e;
        }
    }
}
