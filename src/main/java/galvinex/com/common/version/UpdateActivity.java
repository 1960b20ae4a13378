/*
 * Hands the update file whose path UpdatePreference stores to the package installer and finishes
 * at once; it is the target of the install notification and the install dialog.
 */
package galvinex.com.common.version;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

public final class UpdateActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UpdateTracker.trackEvent(this, "showInstall");

        String filePath = new UpdatePreference(this).getFile();
        installApk(filePath);

        // finish follows straight after starting the installer, so this activity shows no UI of
        // its own.
        finish();
    }

    // Patch files cannot be installed directly; only complete apks are handed to the installer
    private void installApk(String filePath) {
        if (!filePath.endsWith(".patch")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
            startActivity(intent);
        }
    }
}
