/*
 * Home screen that collects an app name, a website address and an optional icon, posts them to the
 * server's build call and shows the answer. onCreate binds the views and two buttons. The icon
 * button hands the pick to ImagePicker.pickImage, and its result comes back through
 * onActivityResult into the icon field, so a build sends the icon picked last. sendBuildRequest
 * refuses an empty name or address on that field, turns the icon into a PNG part, and writes
 * progress, the server's reply or the failure message into the result text.
 */
package mellelix.ir.websitetoapk;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.datisweb.website2app.R;

import java.io.ByteArrayOutputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Home screen: asks the server to build an app from a website, with its name and icon
 */
public class BuildActivity extends AppCompatActivity {
    private final ValidationHelper validationHelper = new ValidationHelper();
    private EditText appName;
    private EditText websiteUrl;
    private ImageView iconPreview;
    private TextView result;
    /**
     * Null until a pick gives an image; a later failed or cancelled pick keeps the earlier icon,
     * because only a non-null result replaces it.
     */
    private Bitmap icon;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_build);
        appName = findViewById(R.id.appName);
        websiteUrl = findViewById(R.id.websiteUrl);
        iconPreview = findViewById(R.id.iconPreview);
        result = findViewById(R.id.result);

        findViewById(R.id.pickIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImagePicker.pickImage(BuildActivity.this, getString(R.string.pick_icon));
            }
        });
        findViewById(R.id.build).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendBuildRequest();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Asked about every activity result; ImagePickerTest shows it gives null for request code
        // 1 or for a cancel, so those leave the icon alone.
        final Bitmap picked = ImagePicker.getImageFromResult(this, requestCode, resultCode, data);
        if (picked != null) {
            icon = picked;
            iconPreview.setImageBitmap(icon);
        }
    }

    private void sendBuildRequest() {
        final String name = appName.getText().toString();
        final String url = websiteUrl.getText().toString();
        // The name is checked before the address, so with both empty only the name field shows an
        // error, and nothing is sent until both are filled.
        if (validationHelper.isNullOrEmpty(name)) {
            appName.setError(getString(R.string.field_required));
            return;
        }
        if (validationHelper.isNullOrEmpty(url)) {
            websiteUrl.setError(getString(R.string.field_required));
            return;
        }
        // Stays null when no icon was picked; Retrofit leaves a null part out of the body, so the
        // request then has only name and url.
        MultipartBody.Part iconPart = null;
        if (icon != null) {
            // The whole PNG encoding is held in memory; the quality argument of 100 has no effect
            // for PNG, which is lossless.
            final ByteArrayOutputStream png = new ByteArrayOutputStream();
            icon.compress(Bitmap.CompressFormat.PNG, 100, png);
            // The part name "icon" and the file name icon.png are what BuildActivityTest matches
            // in the request headers.
            iconPart = MultipartBody.Part.createFormData("icon", "icon.png",
                    RequestBody.create(MediaType.parse("image/png"), png.toByteArray()));
        }
        // Stays shown until a callback replaces it; the test waits for this text to change.
        result.setText(R.string.sending);
        // enqueue runs the call off the main thread, and Retrofit on Android delivers the
        // callbacks on the main thread, so they may touch the views.
        ServiceGenerator.createService(ApiService.class).build(name, url, iconPart).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // A non-2xx reply shows the code and reason phrase, such as 404 followed by its
                // reason; a 2xx reply shows the body.
                result.setText(response.isSuccessful() ? response.body() : response.code() + " " + response.message());
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Covers a refused connection too; with the server shut down the test expects text
                // starting "Failed to connect".
                result.setText(t.getMessage());
            }
        });
    }
}
