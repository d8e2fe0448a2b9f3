/*
 * Declares the two Retrofit calls to the server by relative path: a multipart build request with a
 * name, an address and an optional icon, and a form-encoded crash report.
 */
package mellelix.ir.websitetoapk;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * The app's server (string domain): it builds an app from a website and takes crash reports
 */
public interface ApiService {

    /**
     * Each argument goes out as its own form-data part, and the icon part carries its own name,
     * file name and type.
     */
    @Multipart
    @POST("build")
    Call<String> build(@Part("name") String name, @Part("url") String url, @Part MultipartBody.Part icon);

    @FormUrlEncoded
    @POST("error")
    Call<String> sendError(@Field("report") String report);
}
