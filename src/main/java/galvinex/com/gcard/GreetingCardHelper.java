/*
 * Helpers for the greeting-card flow, reached through the Companion singleton. They open the card
 * editor or share screen as themed fragments via TerminalLauncher, write a Bitmap to a PNG file
 * and register it with the media scanner, shrink large bitmaps to about one million pixels, and
 * locate a writable public Downloads directory. The methods share no state.
 */
package galvinex.com.gcard;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;

import galvinex.com.common.base.TerminalLauncher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

import unnamed.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import unnamed.LogUtil;

public final class GreetingCardHelper {
   public static final GreetingCardHelper.Companion Companion = new GreetingCardHelper.Companion((DefaultConstructorMarker)null);

   public static final class Companion {
      public final void openShareFragment(Context context, String file) {
          Intrinsics.checkParameterIsNotNull(context, "context");
          Intrinsics.checkParameterIsNotNull(file, "path");
          Bundle bundle = new Bundle();
          bundle.putString("file", file);
          TerminalLauncher.Companion.launchFragmentWithTheme(context, ShareGcardFragment.class, TerminalLauncher.Companion.getDefaultTheme(), bundle);
      }

      public final void openGreetingCard(Context context, String path) {
          Intrinsics.checkParameterIsNotNull(context, "context");
          Intrinsics.checkParameterIsNotNull(path, "path");
          // When any subscriber is registered for ImagePathEvent, the path is posted to it instead
          // of starting a new GreetingCardFragment. Otherwise the fragment is launched with the
          // path under "path".
          if (EventBus.getDefault().hasSubscriberForEvent(ImagePathEvent.class))
          {
             LogUtil.log("GreetingCardHelper", "post event");
             EventBus.getDefault().post(new ImagePathEvent(path));
          }
          else
          {
             LogUtil.log("GreetingCardHelper", "start");
             Bundle bundle = new Bundle();
             bundle.putString("path", path);
             TerminalLauncher.Companion.launchFragmentWithTheme(context, GreetingCardFragment.class, TerminalLauncher.Companion.getDefaultTheme(), bundle);
          }

      }

      /**
       * Returns false for a null bitmap, a file that cannot be opened, or a failing close. Only
       * after a successful close is the file passed to MediaScannerConnection as image/png.
       */
      public final boolean saveBitmap(Context context, Bitmap bitmap, String fileName) {
         Intrinsics.checkParameterIsNotNull(context, "context");
         Intrinsics.checkParameterIsNotNull(fileName, "fileName");
         if (bitmap == null) {
            return false;
         }
         FileOutputStream stream = null;
         try {
            stream = new FileOutputStream(fileName);
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
         } catch (Exception e) {
            e.printStackTrace();
            return false;
         } finally {
            if (stream != null) {
               try {
                  stream.close();
               } catch (IOException e) {
                  e.printStackTrace();
                  return false;
               }
            }
         }
         MediaScannerConnection.scanFile(context, new String[]{new File(fileName).getPath()},
                 new String[]{"image/png"}, null);
         return true;
      }

      public final Bitmap scaleBitmap(Bitmap bitmap) {
         if(bitmap == null) {
            return null;
         }
         else {
            // The loop raises scale until width*height/scale² is at most 1,000,000. The scale only
            // decides whether to shrink; the target size below is computed from maxPixels
            // directly.
            int scale = 1;
            double maxPixels;
            while(true) {
               double scaleSquared = Math.pow((double) scale, 2.0D);
               double pixels = (double) (bitmap.getWidth() * bitmap.getHeight()) * (1.0D / scaleSquared);
               maxPixels = 1000000.0D;
               if ((pixels > maxPixels)) {
                  ++scale;
               }else {
                  break;
            }
         }

            if (scale <= 1) {
               return bitmap;
            } else {
               double height = (double) bitmap.getHeight();
               double width = (double) bitmap.getWidth();
               // Solves newWidth*newHeight = maxPixels while keeping the aspect ratio. For
               // 2000x1500, newHeight = sqrt(1000000/(2000/1500)) ≈ 866.0 and width ≈ 1154.7,
               // giving 1154x866. The source is recycled, so callers must not use the passed
               // bitmap afterwards.
               double newHeight = Math.sqrt(maxPixels / (width / height));
               Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, (int) (newHeight / height * width), (int) newHeight, true);
               bitmap.recycle();
               return newBitmap;
            }
         }
      }

      /**
       * Returns null unless external storage is mounted and the Downloads directory, created if
       * absent, is both readable and writable.
       */
      public final String getDownloadDir() {
         File downloads = null;
         if(Intrinsics.areEqual(Environment.getExternalStorageState(), "mounted")) {
            downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
         }

         if (downloads != null) {
            if (!downloads.exists()) {
               downloads.mkdirs();
            }

            if (downloads.canRead() && downloads.canWrite()) {
               return downloads.getAbsolutePath();
            }
         }

         return null;
      }

      private Companion() {
      }

      public Companion(DefaultConstructorMarker constructorMarker) {
         this();
      }
   }
}
