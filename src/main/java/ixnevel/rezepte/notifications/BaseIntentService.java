package ixnevel.rezepte.notifications;

import android.app.IntentService;

/**
 * Base of the app's started services: each start Intent is handed to onHandleIntent on a worker
 * thread, one after another.
 */
public abstract class BaseIntentService extends IntentService {

    public BaseIntentService() {
        super("BaseIntentService");
    }
}
