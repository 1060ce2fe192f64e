/*
 * Shows a full-screen layout with no title bar on first login and closes as soon as the user taps
 * anywhere on it.
 */
package com.vellanex.Ucare.Hint;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.vellanex.Ucare.R;

/*
*
* 首次登陆用户
* */
public class FirstLoginActivity extends Activity {
    /**
     * Keeps the inflated root so that init can attach the tap-to-close listener to the whole
     * layout.
     */
    private View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window features requested after
        // content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        view = View.inflate(this, R.layout.activity_first_login, null);
        setContentView(view);
        init();

    }

    private void init() {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
