/*
 * Shows a saved greeting-card image and offers share targets. onViewCreated reads the "file"
 * argument, loads it into resultImg, and hides each app-specific share button whose package is not
 * installed. It wires all three buttons to one click listener and sets the saved text from the
 * StickerPreferences trial count. Clicks route to shareImage, which turns the path into a
 * FileProvider content URI and either opens a chooser or targets one package. Views come from
 * findCachedView, whose cache is cleared in onDestroyView.
 */
package galvinex.com.gcard;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvinex.solat.Analytics;

import common.network.ImageLoader;

import galvinex.com.gcard.menu.sticker.StickerPreferences;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;
import kotlin.text.StringsKt;

public final class ShareGcardFragment extends Fragment {
   /**
    * Set in onViewCreated; getImageFile throws if it is read before then.
    */
   public String imageFile;
   /**
    * Package names that shareImage matches against each resolved activity and that
    * isPackageInstalled checks.
    */
   private final String facebookPackage = "com.facebook.katana";
   private final String instagramPackage = "com.instagram.android";
   private HashMap viewCache;

   public final String getFacebookPackage() {
      return this.facebookPackage;
   }

   public final String getInstagramPackage() {
      return this.instagramPackage;
   }

   public final String getImageFile() {
      String file = this.imageFile;
      if (file == null) {
         Intrinsics.throwUninitializedPropertyAccessException("imageFile");
      }

      return file;
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // With a null inflater the fragment has no view, and findCachedView then returns null.
      return inflater != null?inflater.inflate(R.layout.fragment_display, container, false):null;
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      this.imageFile = "file://" + this.getArguments().getString("file");
      ImageLoader imageLoader = ImageLoader.getInstance();
      String file = this.imageFile;
      if (file == null) {
         Intrinsics.throwUninitializedPropertyAccessException("imageFile");
      }

      imageLoader.display(file, (ImageView)this.findCachedView(R.id.resultImg));
      // Buttons for packages that are not installed are hidden, so their listeners below cannot
      // fire.
      if (!this.isPackageInstalled(this.facebookPackage)) {
         ImageView facebookButton = (ImageView)this.findCachedView(R.id.share_fb);
         Intrinsics.checkExpressionValueIsNotNull(facebookButton, "share_fb");
         facebookButton.setVisibility(8);
      }

      if (!this.isPackageInstalled(this.instagramPackage)) {
         ImageView instagramButton = (ImageView)this.findCachedView(R.id.share_insta);
         Intrinsics.checkExpressionValueIsNotNull(instagramButton, "share_insta");
         instagramButton.setVisibility(8);
      }

      ((ImageView)this.findCachedView(R.id.share_fb)).setOnClickListener(this.clickListener);
      ((ImageView)this.findCachedView(R.id.share_insta)).setOnClickListener(this.clickListener);
      ((RelativeLayout)this.findCachedView(R.id.share_more)).setOnClickListener(this.clickListener);
      Context context = this.getContext();
      Intrinsics.checkExpressionValueIsNotNull(context, "context");
      // A count of zero or less shows the plain image_saved text; a positive count, for example 3,
      // is formatted into image_saved_premium.
      int count = (new StickerPreferences(context)).getTrialCount();
      if (count <= 0) {
         ((TextView)this.findCachedView(R.id.text_image_saved)).setText(R.string.image_saved);
      } else {
         TextView savedText = (TextView)this.findCachedView(R.id.text_image_saved);
         Intrinsics.checkExpressionValueIsNotNull(savedText, "text_image_saved");
         StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
         String format = this.getResources().getString(R.string.image_saved_premium, new Object[]{count});
         Intrinsics.checkExpressionValueIsNotNull(format, "resources.getString(R.st\u2026age_saved_premium, count)");
         Object[] args = new Object[0];
         String text = String.format(format, Arrays.copyOf(args, args.length));
         Intrinsics.checkExpressionValueIsNotNull(text, "java.lang.String.format(format, *args)");
         savedText.setText((CharSequence)text);
      }

   }

   /**
    * A null appPackage opens the chooser and is reported as "more". Otherwise the first of that
    * package's activities that accept image/png SEND is started.
    */
   public final void shareImage(String appPackage, String imagePath) {
      Intrinsics.checkParameterIsNotNull(imagePath, "path");
      Analytics.reportWithDetails(this.getContext(), "GcardShare", "via", appPackage != null?appPackage:"more");
      // The same SEND intent of type image/png is used both to query matching activities and to
      // start the share.
      Intent shareIntent = new Intent("android.intent.action.SEND");
      shareIntent.setType("image/png");
      Context context = this.getContext();
      StringBuilder authority = new StringBuilder();
      Context packageContext = this.getContext();
      Intrinsics.checkExpressionValueIsNotNull(packageContext, "context");
      // The authority is the app's package name plus ".provider" and must match the app's
      // FileProvider. getUriForFile throws IllegalArgumentException for a file outside that
      // provider's configured paths.
      authority = authority.append(packageContext.getPackageName()).append(".provider");
      String filePath = StringsKt.replace(imagePath, "file://", "", false);
      File file = new File(filePath);
      Uri fileUri = FileProvider.getUriForFile(context, authority.toString(), file);
      shareIntent.putExtra("android.intent.extra.STREAM", (Parcelable)fileUri);
      Context startContext;
      if(appPackage == null) {
         startContext = this.getContext();
         startContext.startActivity(Intent.createChooser(shareIntent, (CharSequence)"Share"));
      } else {
         startContext = this.getContext();
         Intrinsics.checkExpressionValueIsNotNull(startContext, "context");
         // The first matching activity in the package is started. If none matches, nothing starts and
         // no message is shown.
         Iterator<ResolveInfo> iterator = startContext.getPackageManager().queryIntentActivities(shareIntent, 0).iterator();

         while(iterator.hasNext()) {
            ResolveInfo resInfo = (ResolveInfo)iterator.next();
            String packageName = resInfo.activityInfo.packageName;
            if (Intrinsics.areEqual(appPackage, packageName)) {
               ComponentName comp = new ComponentName(appPackage, resInfo.activityInfo.name);
               shareIntent.setComponent(comp);
               this.getContext().startActivity(shareIntent);
               break;
            }
         }
      }

   }

   /**
    * A null or empty name returns false without querying PackageManager. Otherwise
    * NameNotFoundException from getApplicationInfo means the package is not installed.
    */
   public final boolean isPackageInstalled(String packageName) {
      if (packageName != null && !Intrinsics.areEqual("", packageName)) {
         try {
            Context context = this.getContext();
            Intrinsics.checkExpressionValueIsNotNull(context, "context");
            context.getPackageManager().getApplicationInfo(packageName, 8192);
            return true;
         } catch (PackageManager.NameNotFoundException e) {
            return false;
         }
      }

      return false;
   }

   /**
    * Dispatches by view id: share_fb and share_insta pass their package fields, share_more passes
    * null to open the chooser, and any other id does nothing.
    */
   private final View.OnClickListener clickListener = (View.OnClickListener)(new View.OnClickListener() {
      @Override
      public final void onClick(View v) {
         Intrinsics.checkExpressionValueIsNotNull(v, "v");
         int id = v.getId();
         if (id != R.id.share_fb)
            if (id != R.id.share_insta)
               if (id != R.id.share_more) {
                  ;
               } else {
                  ShareGcardFragment.this.shareImage((String)null, ShareGcardFragment.this.getImageFile());
               }
            else {
               ShareGcardFragment.this.shareImage(ShareGcardFragment.this.getInstagramPackage(), ShareGcardFragment.this.getImageFile());
            }
         else {
            ShareGcardFragment.this.shareImage(ShareGcardFragment.this.getFacebookPackage(), ShareGcardFragment.this.getImageFile());
         }
      }
   });

   /**
    * Lazily creates the id-to-view map and caches each lookup. A null from findViewById is stored
    * but reads back as a miss, so that id is looked up again on each call. Without a root view,
    * the method returns null without caching.
    */
   public View findCachedView(int viewId) {
      if(this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      View view = (View)this.viewCache.get(viewId);
      if(view == null) {
         View root = this.getView();
         if(root == null) {
            return null;
         }

         view = root.findViewById(viewId);
         this.viewCache.put(viewId, view);
      }

      return view;
   }

   public void clearViewCache() {
      if(this.viewCache != null) {
         this.viewCache.clear();
      }

   }

   /**
    * Clearing the cache drops references to the destroyed view hierarchy, so a recreated view is
    * looked up afresh.
    */
   @Override
   public void onDestroyView() {
      super.onDestroyView();
      this.clearViewCache();
   }
}
