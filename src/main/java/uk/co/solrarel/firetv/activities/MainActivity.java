/*
 * Serves as the pin-entry activity. onCreate initialises Joda time data and Crashlytics reporting,
 * shows the title-less main layout and registers an AppStarter for screen-on broadcasts for as
 * long as the activity lives. If the launching intent carries a pin under BUNDLE_KEY_PIN_CODE, the
 * pin is handed to the layout's EnterCodeView through enterCode, as AppStarter does at boot or on
 * the start-with-code broadcast. onDestroy unregisters the receiver.
 */
package uk.co.solrarel.firetv.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import net.danlew.android.joda.JodaTimeAndroid;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Fabric;

import uk.co.solrarel.firetv.AppStarter;
import uk.co.solrarel.firetv.R;
import uk.co.solrarel.firetv.views.EnterCodeView;

public class MainActivity extends Activity {

    private BroadcastReceiver appStarterReceiver;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Joda time zone data is initialised before any DateTime use in the app.
        JodaTimeAndroid.init(this);
        Fabric.with(this, new CrashlyticsCore(), new Crashlytics());
        // requestWindowFeature has to come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);

        //Register BroadcastReceiver to track screen on.
        appStarterReceiver = new AppStarter();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        // The registration lasts only while this activity exists; onDestroy undoes it, and
        // screen-on then starts ScreenActivity through AppStarter.
        registerReceiver(appStarterReceiver, filter);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Only the intent that created the activity is read. The pin is dropped silently if the
        // layout has no enterCodeView.
        Bundle extras = getIntent().getExtras();
        if(extras != null){
            String pinCode = extras.getString("BUNDLE_KEY_PIN_CODE");
            if(pinCode != null) {
                EnterCodeView enterCodeView = this.findViewById(R.id.enterCodeView);
                if(enterCodeView != null) {
                    enterCodeView.enterCode(pinCode);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterReceiver(appStarterReceiver);
    }
}
