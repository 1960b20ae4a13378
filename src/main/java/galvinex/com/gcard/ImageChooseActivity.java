/*
 * Lets the user pick an image from the gallery or camera and hands it to the greeting-card screen.
 * onCreate restores imagePath and pickerVia, starts a card sync and asks for write-storage
 * permission. Once that request returns, whatever the answer, or at once if already granted, a
 * single-choice dialog offers the sources. Choosing an index requests that source's permission on
 * API 23 and up, then createPicker builds a GalleryPicker for index 0 or a CameraPicker otherwise
 * and starts it. The result reaches pickerListener, which opens the card via GreetingCardHelper
 * and finishes the activity.
 */
package galvinex.com.gcard;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.kbeanie.multipicker.api.entity.ChosenImage;

import java.util.List;

import unnamed.CameraPicker;
import unnamed.DefaultConstructorMarker;
import unnamed.GalleryPicker;
import unnamed.ImageListener;
import kotlin.jvm.internal.Intrinsics;
import unnamed.LogUtil;
import unnamed.PickerBase;
import kotlin.text.StringsKt;

public final class ImageChooseActivity extends AppCompatActivity {

   /**
    * Holds the value pickImage returned; it is saved across recreation and preferred over the
    * chosen images' paths in onImagesChosen.
    */
   private String imagePath;
   public PickerBase imagePicker;
   private AlertDialog dialog;
   private final ImageListener pickerListener;
   public static final ImageChooseActivity.Companion Companion = new ImageChooseActivity.Companion((DefaultConstructorMarker)null);
   
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      if (savedInstanceState != null) {
         this.imagePath = savedInstanceState.getString("imagePath");
         this.pickerVia = savedInstanceState.getInt("pickerVia", -1);
      }
      this.requestStoragePermission();
      this.syncGreetingCards();
   }

   /**
    * Request code for the write-storage request. Source permission requests use the source index
    * itself as their code instead.
    */
   private final int requestCode = 100;

   /**
    * Source index of the last created picker, -1 until one exists; saved so onActivityResult can
    * rebuild a matching picker.
    */
   private int pickerVia = -1;

   @Override
   protected void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      outState.putString("imagePath", this.imagePath);
      outState.putInt("pickerVia", this.pickerVia);
   }

   private final void requestStoragePermission() {
      if (ContextCompat.checkSelfPermission((Context)this, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
         ActivityCompat.requestPermissions((Activity)this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, this.requestCode);
      } else {
         this.showPickerDialog();
      }

   }

   private final void showPickerDialog() {
      // Item 0 is only preselected; picking starts when an item is clicked. Cancelling the dialog
      // finishes the activity.
      this.dialog = (new AlertDialog.Builder((Context)this)).setSingleChoiceItems(R.array.image_choose, 0, (DialogInterface.OnClickListener)(new DialogInterface.OnClickListener() {
         @Override
         public final void onClick(DialogInterface dialogInterface, int idx) {
            ImageChooseActivity.this.startPicking(idx);
         }
      })).setOnCancelListener((DialogInterface.OnCancelListener)(new DialogInterface.OnCancelListener() {
         @Override
         public final void onCancel(DialogInterface dialogInterface) {
            ImageChooseActivity.this.finish();
         }
      })).create();
      AlertDialog pickerDialog = this.dialog;
      if (pickerDialog == null) {
         Intrinsics.throwNpe();
      }

      pickerDialog.show();
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Only result code -1 (RESULT_OK) with one of the two picker request codes is forwarded;
      // anything else is ignored and the activity stays open.
      if (resultCode == -1) {
         switch(requestCode) {
         case 3111:
         case 4222:
            PickerBase picker = this.imagePicker;
            if (picker == null) {
               // The activity was recreated while the picker app was open.
               picker = this.pickerVia == 0 ? new GalleryPicker(this) : new CameraPicker(this);
               picker.setListener(this.pickerListener);
               picker.setGenerateMetadata(false);
               picker.setGenerateThumbnails(false);
               this.imagePicker = picker;
            }

            picker.submit(data);
         }
      }

   }

   /**
    * Below API 23 the picker is created directly. From 23 on, index 0 needs read-storage and any
    * other index needs camera, and the index doubles as the request code read back in
    * onRequestPermissionsResult.
    */
   public final void startPicking(int via) {
      if (Build.VERSION.SDK_INT < 23) {
         this.createPicker(via);
      } else {
         String permission;
         if (via == 0) {
            permission = "android.permission.READ_EXTERNAL_STORAGE";
         } else {
            permission = "android.permission.CAMERA";
         }

         if (ContextCompat.checkSelfPermission((Context)this, permission) != 0) {
            ActivityCompat.requestPermissions((Activity)this, new String[]{permission}, via);
         } else {
            this.createPicker(via);
         }
      }

   }

   public final void createPicker(int via) {
      this.pickerVia = via;
      if (via == 0) {
         this.imagePicker = (PickerBase)(new GalleryPicker((Activity)this));
      } else {
         this.imagePicker = (PickerBase)(new CameraPicker((Activity)this));
      }

      PickerBase picker = this.imagePicker;
      if (picker == null) {
         Intrinsics.throwUninitializedPropertyAccessException("imagePicker");
      }

      picker.setListener(this.pickerListener);
      picker = this.imagePicker;
      if (picker == null) {
         Intrinsics.throwUninitializedPropertyAccessException("imagePicker");
      }

      picker.setGenerateMetadata(false);
      picker = this.imagePicker;
      if (picker == null) {
         Intrinsics.throwUninitializedPropertyAccessException("imagePicker");
      }

      picker.setGenerateThumbnails(false);
      picker = this.imagePicker;
      if (picker == null) {
         Intrinsics.throwUninitializedPropertyAccessException("imagePicker");
      }

      // The value pickImage returns becomes imagePath, which onSaveInstanceState persists.
      this.imagePath = picker.pickImage();
   }

   public final void syncGreetingCards() {
      // Runs on every onCreate, including recreations; both calls only enqueue requests and do not
      // block picking.
      GCardSync sync = new GCardSync((Context)this);
      sync.fetchFonts();
      sync.fetchCards();
   }

   @Override
   public void finish() {
      // Dismissed here because finish is reached both from the cancel listener and from
      // onImagesChosen, while the dialog may still be showing.
      AlertDialog pickerDialog = this.dialog;
      if (pickerDialog != null) {
         pickerDialog.dismiss();
      }

      super.finish();
   }

   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      Intrinsics.checkParameterIsNotNull(permissions, "permissions");
      Intrinsics.checkParameterIsNotNull(grantResults, "grantResults");
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      int storageRequestCode = this.requestCode;
      // The storage request shows the dialog whether or not it was granted. For a source request,
      // a grant creates that picker, and a denial or an empty result array shows a toast.
      if (requestCode == storageRequestCode) {
         this.showPickerDialog();
      } else {
         if (grantResults.length != 0 && grantResults[0] == 0) {
            this.createPicker(requestCode);
         } else {
            Toast.makeText((Context)this, R.string.permission_denied, 1).show();
         }

      }
   }

   public ImageChooseActivity() {
      this.pickerListener = (ImageListener)(new ImageListener() {
         @Override
         public void onError(String message) {
          LogUtil.log("ImageChooseActivity", message == null ? "null" : message);
         }

         @Override
         public void onImagesChosen(List<ChosenImage> images) {
          String imagePath = ImageChooseActivity.this.getImagePath();
            if (imagePath != null && imagePath.length() > 0) {
             GreetingCardHelper.Companion helper = GreetingCardHelper.Companion;
             Context context = (Context)ImageChooseActivity.this;
             StringBuilder builder = (new StringBuilder()).append("file://");
             String currentPath = ImageChooseActivity.this.getImagePath();
             if (currentPath == null) {
               Intrinsics.throwNpe();
             }
             builder.append(currentPath);
             helper.openGreetingCard(context, builder.toString());
               AlertDialog dialog = ImageChooseActivity.this.getDialog();
               if (dialog != null) {
                  dialog.dismiss();
               }
            } else if (images != null && !images.isEmpty()) {
             String imagePathChosen = ((ChosenImage)images.get(0)).getOriginalPath();
               if (imagePathChosen != null && imagePathChosen.length() > 0) {
                String path = !StringsKt.contains((CharSequence)imagePathChosen, (CharSequence)"://", false) ? "file://" + imagePathChosen : imagePathChosen;
                  GreetingCardHelper.Companion.openGreetingCard((Context)ImageChooseActivity.this, path);
               }
            }

            ImageChooseActivity.this.finish();
         }
      });
   }

   public final String getImagePath() {
      return imagePath;
   }

   public final AlertDialog getDialog() {
      return dialog;
   }

   public static final class Companion {
      public final void start(Context context) {
         Intrinsics.checkParameterIsNotNull(context, "context");
         context.startActivity(new Intent(context, ImageChooseActivity.class));
      }

      private Companion() {
      }

      public Companion(DefaultConstructorMarker constructorMarker) {
         this();
      }
   }
}
