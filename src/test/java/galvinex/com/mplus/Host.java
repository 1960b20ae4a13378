package galvinex.com.mplus;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import com.galvinex.solat.common.service.BasePrayTimeService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** What Android does for the app and Robolectric doesn't by itself: a bound service answers with its own binder. */
final class Host {
    private Host() {
    }

    static void bindServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, BasePrayTimeService.class);
        BasePrayTimeService service = Robolectric.buildService(BasePrayTimeService.class, intent).create().get();
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BasePrayTimeService.class), service.onBind(intent));
    }
}
