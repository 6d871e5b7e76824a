package fendavik.dva.com.fendavik;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Launcher screen, also opened by the reminder notification. It hands straight on to MainActivity
 * and closes, so back from MainActivity leaves the app.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
