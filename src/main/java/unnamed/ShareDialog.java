/*
 * Shows a popup of share targets at the bottom of the screen and sends the link, or the image when
 * one is set, to the chosen app. setImage and setListener are optional chained setters. The click
 * handler reads their fields at click time, so values set after show still apply. show builds the
 * popup, wires all four buttons to one click listener and displays it. Each click reports the
 * target name to the listener and adds a source tag to the url. It then dismisses the popup on
 * success, or shows a toast when the target app is missing.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import common.ShareUtils;

import galvinex.com.common.R;

public class ShareDialog {
    private Context context;
    /**
     * Optional. When null, the share-more button shares text only, and the three app buttons pass
     * null on to ShareUtils.
     */
    private Bitmap image;
    /**
     * Optional; every use checks it for null first.
     */
    private ShareListener listener;
    private String text;
    private String title;
    private String url;

    /**
     * Receives "facebook", "whatsapp", "instagram" or "others" before the share is attempted, so
     * it is called even when the target app is missing.
     */
    public static interface ShareListener {
        void onShareTarget(String target);
    }

    // ================================================================================
    // 初始化
    // ================================================================================

    public ShareDialog(Context context, String url, String title, String text) {
        this.context = context;
        this.url = url;
        this.title = title;
        this.text = text;
    }

    public ShareDialog setImage(Bitmap image) {
        this.image = image;
        return this;
    }

    public ShareDialog setListener(ShareListener listener) {
        this.listener = listener;
        return this;
    }

    // ================================================================================
    // 显示弹窗
    // ================================================================================

    public void show(ViewGroup contentView, View moreView) {
        // Passes a no-op dismiss listener so the three-argument overload always gets a non-null
        // one.
        this.show(contentView, moreView, new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
    }

    public void show(ViewGroup contentView, View moreView, PopupWindow.OnDismissListener listener) {
        // The popup must be created before the clicks are bound, because bindShareClicks looks the
        // buttons up in its content view. The builder dims contentView with black at 0.3 while the
        // popup is open.
        PopupBuilder popup = new PopupBuilder(context)
                .setContentView(R.layout.menu_share,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT)
                .setAnimationStyle(R.style.MenuWindowAnim)
                .setFocusable(true)
                .setOutsideTouchable(true)
                .setDimAmount(0.3f)
                .setDimColor(Color.BLACK)
                .setDimView(contentView)
                .setOnDismissListener(listener)
                .create();

        bindShareClicks(popup, url);

        popup.showAtLocation(moreView, Gravity.BOTTOM, 0, 0);
    }

    // ================================================================================
    // 事件处理
    // ================================================================================

    private void bindShareClicks(final PopupBuilder popupBuilder, final String url) {
        final View view = popupBuilder.getContentView();
        // One listener serves all four buttons and branches on the clicked view's id.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean shareResult;
                if (v.getId() == R.id.share_fb) {
                    if (ShareDialog.this.listener != null) {
                        ShareDialog.this.listener.onShareTarget("facebook");
                    }
                    shareResult = ShareUtils.shareToApp(ShareDialog.this.context,
                            "com.facebook.katana",
                            appendSource(url, "facebook"),
                            ShareDialog.this.image);
                } else if (v.getId() == R.id.share_whatsapp) {
                    if (ShareDialog.this.listener != null) {
                        ShareDialog.this.listener.onShareTarget("whatsapp");
                    }
                    shareResult = ShareUtils.shareToApp(ShareDialog.this.context,
                            "com.whatsapp",
                            appendSource(url, "whatsapp"),
                            ShareDialog.this.image);
                } else if (v.getId() == R.id.share_ins) {
                    if (ShareDialog.this.listener != null) {
                        ShareDialog.this.listener.onShareTarget("instagram");
                    }
                    shareResult = ShareUtils.shareToApp(ShareDialog.this.context,
                            "com.instagram.android",
                            appendSource(url, "instagram"),
                            ShareDialog.this.image);
                } else {
                    if (ShareDialog.this.listener != null) {
                        ShareDialog.this.listener.onShareTarget("others");
                    }
                    // With an image set, this path sends the image alone and leaves out the url.
                    if (ShareDialog.this.image == null) {
                        ShareUtils.shareText(ShareDialog.this.context,
                                appendSource(url, "others"));
                    } else {
                        ShareUtils.shareImage(ShareDialog.this.context,
                                ShareDialog.this.image);
                    }
                    // This path always counts as success, so the popup is dismissed without
                    // checking the outcome.
                    shareResult = true;
                }
                if (shareResult) {
                    popupBuilder.dismiss();
                } else {
                    // The third argument 0 is Toast.LENGTH_SHORT. The popup stays open so the user
                    // can pick another target.
                    Toast.makeText(view.getContext(), R.string.app_not_installed, 0).show();
                }
            }
        };
        view.findViewById(R.id.share_fb).setOnClickListener(listener);
        view.findViewById(R.id.share_whatsapp).setOnClickListener(listener);
        view.findViewById(R.id.share_ins).setOnClickListener(listener);
        view.findViewById(R.id.share_more).setOnClickListener(listener);
    }


    /**
     * Only http and https urls get the tag: "?source=" is added when the url has no query, and
     * "&source=" when it has one. For example, ".../post" becomes ".../post?source=whatsapp" and
     * ".../post?id=5" becomes ".../post?id=5&source=whatsapp". A null url throws
     * NullPointerException.
     */
    private String appendSource(String url, String where) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            url = url + (url.contains("?") ? "&" : "?") + "source=" + where;
        }
        return url;
    }
}
