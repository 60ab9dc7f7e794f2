/*
 * Sets the main layout and, only on a fresh start, adds the login screen to ll_main.
 */
package pp.memorygame;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The launcher: shows LoginFragment in ll_main.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Restored state already brings the fragment back, so adding it again would stack a second
        // one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.ll_main, new LoginFragment()).commit();
        }
    }
}
