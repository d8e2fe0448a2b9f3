/*
 * Intro screen whose start button opens BuildActivity and finishes itself, so Back from the home
 * screen does not return here.
 */
package mellelix.ir.websitetoapk;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.datisweb.website2app.R;

public class WelcomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WelcomeActivity.this, BuildActivity.class));
                finish();
            }
        });
    }
}
