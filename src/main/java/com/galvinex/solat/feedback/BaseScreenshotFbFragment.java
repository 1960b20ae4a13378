/*
 * Lets the user attach screenshots to feedback in a four-column grid, uploads them as one
 * multipart PNG form, then sends the feedback with the returned urls. The grid's data always ends
 * with an "add" button bitmap. Tapping it opens the image picker, and the chosen image is loaded
 * and inserted just before that button; tapping any other cell removes that cell. submitFeedback
 * runs in two passes: the first uploads the screenshots and stores the urls, the second copies
 * them into sentUrls for buildFeedbackJson and hands off to the base class. Subclasses supply the
 * grid through getRecyclerView.
 */
package com.galvinex.solat.feedback;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.galvinex.solat.R;
import com.kbeanie.multipicker.api.entity.ChosenImage;

import common.network.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Analytics;
import unnamed.BaseItemAdapter;
import unnamed.BaseViewHolder;
import okhttp3.Call;
import okhttp3.Callback;
import unnamed.ImageListener;
import unnamed.ImagePicker;
import unnamed.ItemClickListener;
import kotlin.collections.CollectionsKt;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import unnamed.PickerBase;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import kotlin.text.StringsKt;

abstract public class BaseScreenshotFbFragment extends BaseFeedbackFragment {

    /** Where the screenshots are uploaded; AppInitializer.useServer points it at another server. */
    public static String uploadUrl = "https://api.prayer-app.example/feedback/upload";

    /**
     * Its data list holds the screenshots followed by the add button, so the code treats size - 1
     * as the button's position.
     */
    public BaseItemAdapter<Bitmap, BaseViewHolder> adapter;
    public PickerBase imagePicker;

    /**
     * Null means the current screenshots have not been uploaded yet; a non-null value makes
     * submitFeedback skip the upload.
     */
    private List<String> uploadedUrls;
    /**
     * The urls of the feedback being sent. A signed-in user's form is built only after the
     * account lookup, when uploadedUrls is already cleared.
     */
    private List<String> sentUrls;

    public final BaseItemAdapter<Bitmap, BaseViewHolder> getAdapter() {
        return adapter;
    }

    /**
     * A list set here is sent as it is on the next submitFeedback, with no upload.
     */
    public final void setUploadedUrls(List<String> uploadedUrls) {
        this.uploadedUrls = uploadedUrls;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The screenshot argument is optional; without it the grid starts with only the add
        // button.
        Bitmap screenshot = getArguments().getParcelable("screenshot");
        Bitmap addByn = BitmapFactory.decodeResource(getResources(), R.drawable.ic_add_gray);

        // Example: with a screenshot the data is [screenshot, add]; without one it is [add].
        List<Bitmap> data;
        if (screenshot == null) {
            data = CollectionsKt.mutableListOf(addByn);
        } else {
            data = CollectionsKt.mutableListOf(screenshot, addByn);
        }
        RecyclerView recyclerView = getRecyclerView();
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        // The same list is passed as both items and data, so both refer to one list.
        adapter = new ScreenshotAdapter(data, R.layout.item_feedback_screenshot, data);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnItemTouchListener(new ItemClickListener() {
            @Override
            public void onItemClick(BaseItemAdapter<?, ?> adapter, View view, int position) {
                int y = 0;
                if (adapter != null && adapter.getData() != null) {
                    // y is the item count, so y - 1 is the add button; with no data y stays 0, and
                    // no position equals -1.
                    y = adapter.getData().size();
                }
                // the last cell is the "add" button, any other cell removes its screenshot
                if (position == y - 1) {
                    initImagePicker();
                } else {
                    if (adapter != null) {
                        adapter.removeItem(position);
                    }
                }
            }
        });
    }

    public abstract RecyclerView getRecyclerView();

    private void initImagePicker() {
        // A new picker is built on each tap, limited to one image, with the camera turned off.
        imagePicker = new ImagePicker(this);
        imagePicker.setImageListener(pickerCallback);
        imagePicker.setAllowMultiple(false);
        imagePicker.setCameraEnabled(false);
        imagePicker.pick();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // imagePicker is assigned in initImagePicker, and is created again here if the fragment
        // was recreated before the result arrived.
        if (resultCode == Activity.RESULT_OK && requestCode == 3111) {
            if (imagePicker == null) {
                imagePicker = new ImagePicker(this);
                imagePicker.setImageListener(pickerCallback);
            }
            // The picker reports the outcome through pickerCallback.
            imagePicker.handleActivityResult(data);
        }
    }

    private final ImageListener pickerCallback = new ImageListener() {
        @Override
        public void onImagesChosen(List<ChosenImage> images) {
            // Only the first chosen image is used; empty results and empty paths are ignored.
            if (images == null || images.isEmpty()) {
                return;
            }
            ChosenImage image = images.get(0);
            String imgPath = image.getOriginalPath();
            if (imgPath == null || !(imgPath.length() > 0)) {
                return;
            }
            String imagePath = imgPath;
            if (!StringsKt.contains(imagePath, "://", false)) {
                imagePath = "file://" + imgPath;
            }
            // Loads the picked image through ImageLoader with the sizes 240 and 380. On success
            // the bitmap joins the grid; on error a toast is shown.
            ImageLoader.getInstance().loadBitmapSized(imagePath, 240, 380,
                    new ImageLoader.ImageCallback() {
                        @Override
                        public void onLoaded(String url, Bitmap bmp) {
                            // insert before the trailing "add" button
                            adapter.insertItem(adapter.getData().size() - 1, bmp);
                            // Hook that subclasses may override; it runs after each insert.
                            onImageLoaded();
                        }

                        @Override
                        public void onError(String url) {
                            Toast.makeText(getContext(), R.string.failed, Toast.LENGTH_SHORT).show();
                        }
                    });
        }

        @Override
        public void onError(String message) {
            // Picker errors are only logged, with "null" standing in for a missing message.
            Analytics.log("ImageChooseActivity", message == null ? "null" : message);
        }
    };

    public void onImageLoaded() {
    }

    @Override
    public void submitFeedback() {
        List<Bitmap> list = adapter.getData();
        // Drops the add button. Example: [s1, s2, add] gives subList(0, 2) = [s1, s2], and a grid
        // holding only the button gives an empty list.
        list = list.subList(0, adapter.getData().size() - 1);

        // screenshots are uploaded first, then the feedback is sent with their urls
        if (uploadedUrls == null && !list.isEmpty()) {
            uploadImages(list, new UploadCallback() {
                @Override
                public void onUploadSucceeded(List<String> result) {
                    // The second pass finds uploadedUrls set and takes the else branch.
                    uploadedUrls = result;
                    submitFeedback();
                }

                @Override
                public void onUploadFailed() {
                    // uploadedUrls stays null, so submitting again retries the upload.
                    Toast.makeText(getContext(), R.string.failed, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            sentUrls = uploadedUrls;
            super.submitFeedback();
            // Cleared once submitted, so a later submit uploads the current screenshots anew.
            uploadedUrls = null;
        }
    }

    @Override
    public JSONObject buildFeedbackJson() throws JSONException {
        JSONObject json = new JSONObject();
        // The "images" array keeps the order of sentUrls; an empty list still produces an empty
        // array.
        if (sentUrls != null) {
            JSONArray arr = new JSONArray();
            for (String path : sentUrls) {
                arr.put(path);
            }
            json.put("images", arr);
        }
        return json;
    }

    /**
     * Both methods are called through the Handler created in uploadImages, so they run on the
     * thread that started the upload.
     */
    public interface UploadCallback {
        void onUploadSucceeded(List<String> result);

        void onUploadFailed();
    }

    public final void uploadImages(List<Bitmap> list, final UploadCallback callback) {
        // The Handler binds to the calling thread's Looper, so uploadImages must run on a thread
        // that has one, such as the main thread.
        final Handler handler = new Handler();
        showProgressDialog();

        OkHttpClient client = new OkHttpClient();
        // Each screenshot becomes one "images" part named screenshot.png, and all of them go in a
        // single request.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Bitmap bmp : list) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] byteArray = baos.toByteArray();
            builder.addFormDataPart("images", "screenshot.png", RequestBody.create(MediaType.parse("image/png"), byteArray));
        }
        MultipartBody multipartBody = builder.build();
        Request request = new Request.Builder().url(uploadUrl).post(multipartBody).build();
        // enqueue runs the call on an OkHttp thread, and each result is posted back through the
        // handler before any UI or callback code runs.
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // Once the fragment is destroyed, neither callback runs and the progress dialog is
                // left as it is.
                if (isDestroyed) return;
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        callback.onUploadFailed();
                        dismissProgressDialog();
                    }
                };
                handler.post(r);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (isDestroyed) return;
                // Success needs a 2xx status and a body such as {"data": ["u1", "u2"]}, which
                // gives the list ["u1", "u2"].
                if (response != null && response.isSuccessful()) {
                    ResponseBody body = response.body();
                    if (body != null) {
                        String bodyStr;
                        bodyStr = body.string();

                        try {
                            JSONObject respBody = new JSONObject(bodyStr);
                            // A missing or null "data" field falls through to the failure path
                            // below.
                            if (respBody.has("data") && !respBody.isNull("data")) {
                                final List<String> list = new ArrayList<>();
                                JSONArray arr = respBody.getJSONArray("data");
                                for (int i = 0; i < arr.length(); i++) {
                                    list.add(arr.getString(i));
                                }

                                Runnable r = new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissProgressDialog();
                                        callback.onUploadSucceeded(list);
                                    }
                                };
                                handler.post(r);
                                return;
                            }
                        } catch (JSONException e) {
                            // a malformed response counts as a failed upload
                        }
                    }
                }
                // Reached on a non-2xx status, an empty body, bad JSON or missing data; each of
                // these ends in onUploadFailed.
                if (response != null) response.close();
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        callback.onUploadFailed();
                    }
                };
                handler.post(r);
            }
        });
    }

    /**
     * Maps view ids to views found under getView(), so each id is looked up once per view
     * hierarchy.
     */
    private HashMap viewCache = null;

    /**
     * Returns null before the view exists. A lookup that finds nothing is stored as null and is
     * tried again next time.
     */
    public View getCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            View view2 = getView();
            if (view2 == null) {
                return null;
            }
            view = view2.findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    public void clearCachedViews() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cached views belong to the destroyed hierarchy, so they are dropped before a new
        // hierarchy is created.
        clearCachedViews();
    }
}
