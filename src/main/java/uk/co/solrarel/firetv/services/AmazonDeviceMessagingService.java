package uk.co.solrarel.firetv.services;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.amazon.device.messaging.ADMMessageReceiver;

import uk.co.solrarel.firetv.R;
import uk.co.solrarel.firetv.activities.ScreenActivity;

/**
 * AmazonMessagingService class which extends an {@link ADMMessageHandlerBase} and receives
 * messages from ADM server.
 */
public class AmazonDeviceMessagingService extends ADMMessageHandlerBase {
    // Receives notifications in the background
    public static class Receiver extends ADMMessageReceiver {

        /**
         * Creates a Receiver to handle events for the
         * {@link AmazonDeviceMessagingService}
         */
        public Receiver() {
            super(AmazonDeviceMessagingService.class);
        }
    }

    /**
     * NEW_TASK is required because activities are started from a service context. SINGLE_TOP lets
     * an existing ScreenActivity on top receive the intent instead of a new instance.
     */
    private static int intentFlags = Intent.FLAG_ACTIVITY_NEW_TASK
            | Intent.FLAG_ACTIVITY_SINGLE_TOP;

    public AmazonDeviceMessagingService() {
        super(AmazonDeviceMessagingService.class.getName());
    }

    /**
     * This method is called when the device receives a message from the ADM server. It uses
     * the startActivity method to pass the message extras on to ScreenActivity.
     *
     * @param intent Intent
     */
    @Override
    protected void onMessage(final Intent intent) {
        final String action = getString(R.string.action_push_notification_received);

        final Intent screenIntent = new Intent();
        screenIntent.setClass(this, ScreenActivity.class);
        screenIntent.setAction(action);
        screenIntent.setFlags(intentFlags);

        final Bundle extras = intent.getExtras();
        // Get all the extras from intent and log them
        String decodedMessage = "";
        Log.d("AmazonMessagingService", "onMessage called");
        if (extras != null) {
            for (String key : extras.keySet()) {
                // Bundle.getString returns null for non-String values, so those are logged as
                // "null" while still being forwarded.
                decodedMessage += key + "=" + extras.getString(key) + "\n";

            }
            Log.d("AmazonMessagingService", "Decoded:\n" + decodedMessage);
            screenIntent.putExtras(extras);
        }

        // Start the activity, which can then act upon the message
        startActivity(screenIntent);
    }

    /**
     * This is the implemented parent abstract method which is called when a registration error occurs
     *
     * @param error String
     */
    @Override
    protected void onRegistrationError(final String error) {
        Log.e("AmazonMessagingService", "Failed to register! " + error);
    }

    /**
     * This is the implemented parent abstract method which is called when a device successfully
     * registers with the ADM servers.
     *
     * @param newRegistrationID String
     */
    @Override
    protected void onRegistered(final String newRegistrationID) {
        final String tokenKey = this.getString(R.string.bundle_push_device_token);
        final String action = this.getString(R.string.action_push_notification_registered);
        Log.d("AmazonMessagingService", "Registered a device");

        // Creating Bundle object to save device token value
        final Bundle deviceTokenBundle = new Bundle();
        deviceTokenBundle.putString(tokenKey, newRegistrationID);
        // Sending the registration ID to the ScreenActivity
        final Intent intent = new Intent();
        intent.setClass(this, ScreenActivity.class);
        intent.setAction(action);
        intent.setFlags(intentFlags);
        intent.putExtras(deviceTokenBundle);
        startActivity(intent);
    }

    /**
     * This is the implemented parent abstract method which is called when a device is un registered
     * with ADM.
     *
     * @param oldRegistrationId String
     */
    @Override
    protected void onUnregistered(final String oldRegistrationId) {
        final String action = getString(R.string.action_push_notification_unregistered);
        Log.d("AmazonMessagingService", "Un-registering the device token...");

        // Creating a new Intent
        final Intent intent = new Intent();
        intent.setClass(this, ScreenActivity.class);
        intent.setAction(action);
        intent.setFlags(intentFlags);
        // ScreenActivity drops intents without extras, so the old id goes along.
        intent.putExtra(getString(R.string.bundle_push_device_token), oldRegistrationId);
        startActivity(intent);
    }

    /**
     * Returning null means clients cannot bind to this service.
     */
    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }
}
