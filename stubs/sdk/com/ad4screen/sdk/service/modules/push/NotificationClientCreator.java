/* Stand-in for the Ad4Screen push SDK: what an app may provide to build its notification targets. */
package com.ad4screen.sdk.service.modules.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;

public interface NotificationClientCreator {
    TaskStackBuilder getTaskStackBuilder(Context context, Bundle payload);

    Intent getMainIntent(Context context, Bundle payload);

    TaskStackBuilder getTaskStackBuilderForButton(Context context, int buttonId, Bundle payload);

    Intent getIntentForButton(Context context, int buttonId, Bundle payload);
}
