/*
 * Handles the broadcast sent when a push notification or one of its buttons is clicked. It
 * collapses the status bar, parses the payload bundle into a PushNotification, starts the click
 * target, tracks the click and, unless the payload says otherwise, cancels the notification. A
 * client notification creator, looked up once and kept in a static field, can supply the target as
 * a back stack or as a single intent. Otherwise buildIntent picks the target: the creator's
 * intent, a rich push interstitial or the application's launch intent. A '#' in the notification
 * id marks a button click, and the button number follows it.
 */
package com.ad4screen.sdk;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;

import com.ad4screen.sdk.common.annotations.API;
import com.ad4screen.sdk.content.model.RichPush;
import com.ad4screen.sdk.db.MessageDatabase;
import com.ad4screen.sdk.service.modules.push.NotificationClientCreator;
import com.ad4screen.sdk.service.modules.push.PushHelper;
import com.ad4screen.sdk.service.modules.push.model.PushNotification;
import com.ad4screen.sdk.service.modules.tracking.TrackingEvent;
import com.ad4screen.sdk.service.modules.tracking.TrackingHelper;

import java.net.URISyntaxException;

/**
 * Internal receiver for notifications' actions (click)
 * 
 */
@API
public class NotificationActionsReceiver extends BroadcastReceiver
{
    /**
     * Shared by every receiver instance and set on the first receive. If PushHelper finds no
     * creator it stays null, so the lookup is repeated on each later broadcast.
     */
    private static NotificationClientCreator notificationCreator;

    /**
     * Must run before launchClickTarget, which reads the static field to decide between
     * creator-built and default targets.
     */
    private static void initNotificationCreator(Context c)
    {
        if (notificationCreator == null)
        {
            notificationCreator = PushHelper.getClientCreator(c);

            if (notificationCreator != null)
                Log.info("NotificationActionsReceiver|Use client notification creator class");
        }
    }

    /*
     * (non-Javadoc)
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Initialize notification creator
        initNotificationCreator(context);

        // Close status bar
        closeSystemDialogs(context);

        Bundle extras = intent.getExtras();
        // Broadcasts without the payload extra are ignored without any log.
        if (extras != null && extras.containsKey("com.ad4screen.sdk.extra.GCM_PAYLOAD"))
        {
            Bundle payload = extras.getBundle("com.ad4screen.sdk.extra.GCM_PAYLOAD");
            String action = intent.getAction();
            try
            {
                // If parsing throws ParseException, nothing is launched, tracked or cancelled; the
                // error is only logged below.
                PushNotification notification = new PushNotification(context, payload);

                // Any other action is logged as unknown, and the notification stays in the status
                // bar.
                if ("com.ad4screen.sdk.notification.action.CLICK".equals(action))
                {
                    launchClickTarget(context, notification);

                    // Cancelling comes only after the launch attempt, so a click on a destructive
                    // notification always removes it once launchClickTarget returns.
                    if (isDestructive(notification))
                    {
                        removeNotification(context, notification);
                    }
                    else
                    {
                        Log.info("NotificationActionsReceiver|notification is not destructive, keep it");
                    }
                }
                else
                {
                    Log.warn("NotificationActionsReceiver|Action for notification unknown, click ignored");
                }
            }
            catch (PushNotification.ParseException e)
            {
                Log.internal("NotificationActionsReceiver|Error during notification parsing", e);
            }
        }
    }

    private void launchClickTarget(Context context, PushNotification notification)
    {
        // At most one of these two ends up set. If there is no creator, both stay null and the
        // target comes from buildIntent instead.
        Intent intent = null;
        Intent[] intents = null;

        String id = notification.getId();

        if (notificationCreator != null)
        {
            if (!isButtonAction(id))
            {
                /*
                 * Here user has only clicked on a normal notification, we have all needed information into the notification payload
                 */
                TaskStackBuilder taskStackBuilder = null;
                // A back stack is only requested on Honeycomb and later, because startActivities
                // below needs that level. On older devices, or when the creator returns null, a
                // single intent is used instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                {
                    taskStackBuilder = notificationCreator.getTaskStackBuilder(context, notification.getPayload());
                }

                if (taskStackBuilder == null)
                {
                    // Get main intent
                    intent = notificationCreator.getMainIntent(context, notification.getPayload());
                }
                else
                {
                    // Retrieve intents and build back stack
                    intents = taskStackBuilder.getIntents();
                }
            }
            else
            {
                /*
                 * Here we have clicked on a button into a notification.
                 * The button number follows the '#' in the notification id.
                 */
                int messageId = Integer.parseInt(id.split("#")[1]);

                TaskStackBuilder buttonTaskStackBuilder = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                {
                    // messageId is the button number after '#'. For example, the id "abc#2" splits
                    // into "abc" and "2", which gives 2.
                    buttonTaskStackBuilder = notificationCreator.getTaskStackBuilderForButton(context, messageId, notification.getPayload());
                }

                if (buttonTaskStackBuilder == null)
                {
                    // Get the corresponding intent
                    intent = notificationCreator.getIntentForButton(context, messageId, notification.getPayload());
                }
                else
                {
                    intents = buttonTaskStackBuilder.getIntents();
                }
            }
        }

        // Track click before launching
        trackClick(context, notification);

        // Call the back stack
        if (intents != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            // Reached only when the creator supplied a back stack. The click has already been
            // tracked, whichever branch runs.
            Log.debug("NotificationActionsReceiver|start back stack activities");
            try
            {
                // A RuntimeException here is logged and swallowed. No single-intent fallback is
                // tried afterwards.
                context.startActivities(intents);
            }
            catch (RuntimeException re)
            {
                Log.error("NotificationActionsReceiver||exception: " + re.getMessage());
            }
        }
        else
        {
            // buildIntent adds the payload extra to whatever intent it returns, except rich push
            // intents. If it returns null, the plain launch intent is used without the payload.
            Intent clickIntent = buildIntent(context, notification, intent);
            if (clickIntent == null)
            {
                try
                {
                    // Send to current application
                    clickIntent = PushHelper.getLaunchIntent(context);
                }
                catch (ClassNotFoundException e)
                {
                    Log.debug("NotificationActionsReceiver|Impossible to generate push action", e);
                }
                catch (URISyntaxException e)
                {
                    Log.debug("NotificationActionsReceiver|Impossible to generate push action", e);
                }
            }

            // Start activity
            if (clickIntent != null)
            {
                // Starts with the receiver's context. Only rich push intents get task flags from
                // this class.
                context.startActivity(clickIntent);
            }
        }
    }

    private boolean isDestructive(PushNotification notification)
    {
        // A missing key defaults to true, so notifications are removed after a click unless the
        // payload sets a4sdestructive to false.
        return notification.getPayload().getBoolean("a4sdestructive", true);
    }

    private void removeNotification(Context context, PushNotification notification)
    {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Log.debug("NotificationActionsReceiver|removeNotification systemId: " + notification.getSystemId());
        // Cancels using the system id the notification was posted under, not the push id.
        manager.cancel(notification.getSystemId());
    }

    private boolean isButtonAction(String s)
    {
        // For example, "msg#1" counts as a button click and "msg" counts as a plain notification
        // click.
        return s.contains("#");
    }

    private void trackClick(Context context, PushNotification notification)
    {
        // Event-tracked notifications are recorded as a CLICK tracking event, and the rest through
        // trackClick. Both use the notification id.
        if (notification.isTrackingEnabled())
        {
            if (notification.isEventTracked())
            {
                TrackingHelper.trackEvent(context, notification.getId(), TrackingEvent.Type.CLICK, null);
            }
            else
            {
                TrackingHelper.trackClick(context, notification.getId());
            }
        }
        else
        {
            Log.debug("Push|No Tracking on this notification");
        }
    }

    private void closeSystemDialogs(Context context)
    {
        // Collapses the notification shade so that the launched activity is visible.
        context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    private Intent buildIntent(Context context, PushNotification notification, Intent defaultIntent)
    {
        Intent intent = null;

        try
        {
            // Get default intent
            if (defaultIntent != null)
            {
                // The creator's intent is used as it is; only the payload extra is added at the
                // end.
                intent = defaultIntent;
            }
            // No open-app setting in the payload
            else if (notification.getOpenApp() == null)
            {
                // Button action
                if (isButtonAction(notification.getId()))
                {
                    // A button click with the System display target opens the rich push content
                    // instead of the app. It returns early, so it skips the payload extra added at
                    // the end.
                    if (RichPush.DisplayTarget.System.equals(notification.getDisplayTarget()))
                    {
                        return this.buildRichPushIntent(context, notification);
                    }
                    else
                    {
                        // Launch intent
                        intent = PushHelper.getLaunchIntent(context);
                    }
                }
                else
                {
                    // Launch intent
                    intent = PushHelper.getLaunchIntent(context);
                }
            }
            // Open-app setting defined in the payload
            else
            {
                // openApp set to false opens the rich push content. True falls through to the
                // launch intent.
                if (!notification.getOpenApp())
                {
                    return this.buildRichPushIntent(context, notification);
                }

                // Launch intent
                intent = PushHelper.getLaunchIntent(context);
            }

            // Put extras
            intent.putExtra("com.ad4screen.sdk.extra.GCM_PAYLOAD", notification.getPayload());
        }
        catch (URISyntaxException e)
        {
            // Any failure gives null, so launchClickTarget then tries the launch intent on its
            // own.
            Log.warn("NotificationActionsReceiver|Impossible to create notification action", e);
            intent = null;
        }
        catch (ClassNotFoundException e)
        {
            Log.warn("NotificationActionsReceiver|Impossible to create notification action", e);
            intent = null;
        }

        return intent;
    }

    private Intent buildRichPushIntent(Context context, PushNotification notification)
    {
        Intent intent = null;

        // Mark message as read in the database
        MessageDatabase.getInstance(context).markAsRead(notification.getMessageId());

        // The message has already been marked read at this point, even when no rich push is found.
        RichPush richPush = PushHelper.getRichPush(context, notification);

        if (richPush != null)
        {
            Log.debug("Push|RichPush was found in activity extras, starting RichPush");
            intent = A4SInterstitial.build(context, 2, richPush, notification.getPayload());
            // NEW_TASK is needed because the activity is started from a receiver's context rather
            // than an activity. MULTIPLE_TASK lets it open in a separate task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        }
        else
        {
            Log.debug("Push|No RichPush was found in activity extras");
        }

        // Returns null when there is no rich push. The caller then falls back to the launch
        // intent.
        return intent;
    }
}
