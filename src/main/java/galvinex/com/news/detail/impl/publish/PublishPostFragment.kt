/*
 * Lets a signed-in user write a post around an image given in the fragment's "url" argument,
 * upload that image and submit the post. onViewCreated loads the bitmap into postImage and the
 * preview. A menu tap uploads it through uploadImages, which keeps the returned URLs in
 * uploadedImageUrls, and then createPost2 sends a filled-in copy of newsItem through the news
 * provider. Upload results come back on OkHttp's thread and are posted to a Handler made on the
 * calling thread. A progress dialog opened before the upload stays up until post creation
 * succeeds, fails or asks for login.
 */
package galvinex.com.news.detail.impl.publish

import android.content.DialogInterface
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast

import common.BitmapUtils
import common.network.ImageLoader

import galvinex.com.abs.AdMarker
import galvinex.com.common.AppInfo
import galvinex.com.common.base.MenuResourceProvider
import galvinex.com.news.R
import galvinex.com.news.detail.BaseNewsDetailFragment
import galvinex.com.news.detail.impl.community.NewsItemHolder
import galvinex.com.news.entity.NewsDetailInfo
import galvinex.com.news.entity.v2.NewsItem
import galvinex.com.news.provider.NewsListProviderFactory
import galvinex.com.news.provider.PostCreatedResponse

import com.galvinex.solat.common.ServerUrls

import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject

import java.io.ByteArrayOutputStream
import java.io.IOException

import unnamed.AuthorError
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import unnamed.LoginConstants
import okhttp3.MediaType
import okhttp3.MultipartBody
import unnamed.RemoteCallbacks
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

class PublishPostFragment : BaseNewsDetailFragment(), AdMarker, MenuResourceProvider {

    /**
     * Set only when the preview bitmap loads; while it is null the menu action does nothing.
     */
    var postImage: Bitmap? = null
    /**
     * Holds the URLs from a successful upload, so a later tap (after a failed post or a login)
     * posts again without uploading. It is reset to null on a JSON parse error.
     */
    var uploadedImageUrls: ArrayList<String>? = null

    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater?.inflate(R.layout.fragment_publish_post, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val imageUrl = arguments.getString("url")
        // The image is requested at 500 by 880. On error the preview stays empty and postImage
        // stays null, so nothing can be posted.
        ImageLoader.getInstance().loadBitmapSized(imageUrl, 500, 880, object : ImageLoader.ImageCallback {
            override fun onLoaded(url: String?, bitmap: Bitmap?) {
                postImage = bitmap
                view.findViewById<ImageView>(R.id.add_post_photo).setImageBitmap(bitmap)
            }

            override fun onError(url: String?) {

            }
        })
    }

    override fun bindItem(newsItem: NewsItem?) {
        if (AppInfo.isEnabled) {
            // Posts the fragment's own newsItem rather than the argument, and only when
            // AppInfo.isEnabled.
            EventBus.getDefault().post(NewsItemHolder(this.newsItem!!))
        }
    }

    override fun performFollow() {
        showDetail(NewsDetailInfo(newsItem), true)
    }

    override fun getMenuResId(): Int {
        return R.menu.simple_menu_post
    }

    /**
     * Returns true for any item. The first tap uploads the image; later taps reuse the cached
     * URLs.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        postImage?.let {
            if (uploadedImageUrls == null) {
                uploadImages(listOf(it), object : UploadCallback {
                    override fun onUploadSuccess(imageUrls: List<String>) {
                        createPost2(imageUrls)
                    }

                    override fun onUploadFailed() {

                    }
                })
            } else {
                // This branch does not call uploadImages, which would open the dialog, so it opens
                // the dialog itself. This keeps the dismiss calls in createPost2 matched.
                showProgressDialog()
                createPost2(uploadedImageUrls!!)
            }
        }
        return true
    }

    private fun createPost2(imageUrls: List<String>) {
        val userTmp = user
        if (userTmp == null) {
            // The retry runs createPost2 again with the same URLs once login completes.
            requestLogin(Runnable {
                createPost2(imageUrls)
            }, LoginConstants.LAUNCHER.code6)
            dismissProgressDialog()
            return
        }
        // The copy keeps the source item's other fields. Only the title, text, author fields,
        // media, type 1 / subType 11 and authorId are set here.
        val post = NewsItem(newsItem)
        post.title = ""
        val content = view!!.findViewById<EditText>(R.id.add_post_input)
        post.brief = content.text.toString()
        post.ugc = userTmp.getUserName()
        post.ugcId = userTmp.getUserId()
        post.media = imageUrls.toTypedArray()
        post.ugcPicture = userTmp.picture
        post.type = 1
        post.subType = 11
        post.authorId = newsItem.authorId

        NewsListProviderFactory.createProvider().createPost(post, object : RemoteCallbacks.ResponseListener<PostCreatedResponse> {
            override fun onResponse(response: PostCreatedResponse?) {
                // Success needs a non-null data. The created post is then broadcast and the
                // activity closes. Otherwise the server's msg is shown, which is null when the
                // response itself is null.
                if (response?.data != null) {
                    dismissProgressDialog()
                    val postLoaded = response.data!!
                    EventBus.getDefault().post(NewsItemHolder(postLoaded))
                    activity.finish()
                } else {
                    dismissProgressDialog()
                    Toast.makeText(context, response?.msg, Toast.LENGTH_LONG).show()
                }
            }
        },
                object : RemoteCallbacks.ErrorCallback {
                    override fun onError(error: AuthorError?) {
                        dismissProgressDialog()
                        Toast.makeText(context, R.string.error, Toast.LENGTH_LONG).show()
                    }
                })
    }

    /**
     * Builds one multipart form. For each bitmap it scales it with BitmapUtils.scale(1000f),
     * encodes it as JPEG at quality 100, repeats the "function" and "type" fields and adds the
     * file under "files". The call is enqueued asynchronously.
     */
    fun uploadImages(images: List<Bitmap>, callback: UploadCallback) {
        // Bound to the calling thread's looper, so both callbacks and dialog dismissal run there.
        val handler = Handler()

        val url = ServerUrls.baseUrl + "file/upload"
        val httpBuilder = OkHttpClient()
        val requestBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)

        images.forEach {
            val byteArrayOutputStream = ByteArrayOutputStream()
            BitmapUtils.scale(it, 1000f).compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream)
            val byteArray = byteArrayOutputStream.toByteArray()

            requestBuilder.addFormDataPart("function", "community")
            requestBuilder.addFormDataPart("type", "image")
            val fileBody = RequestBody.create(MediaType.parse("image/jpeg"), byteArray)
            requestBuilder.addFormDataPart("files", "post.jpeg", fileBody)
        }

        val requestBody = requestBuilder.build()

        // Builder chain: target url, multipart body, build
        val request = Request.Builder().url(url).post(requestBody).build()
        val call = httpBuilder.newCall(request)

        call.enqueue(object : Callback {
            override fun onFailure(call: Call?, e: IOException?) {
                // Once the fragment is destroyed nothing is delivered, and the dialog is not
                // dismissed.
                if (isDestroyed) return
                handler.post {
                    callback.onUploadFailed()
                    dismissProgressDialog()
                }
            }

            override fun onResponse(call: Call?, response: Response?) {
                if (isDestroyed) return
                // Stays true unless a non-null "data" field is read as an array of URLs.
                var fail = true
                try {
                if (response != null && response.isSuccessful()) {
                    val body = response.body()
                    if (body != null) {
                        val returnVal = body.string()
                        val obj = JSONObject(returnVal)
                        // Expects a body like {"data": ["a","b"]}, which yields the two URLs in
                        // order. A data value that is not an array throws JSONException.
                        if (obj.has("data") && obj.isNull("data").not()) {
                            fail = false
                            uploadedImageUrls = ArrayList()
                            val jsonArray = obj.getJSONArray("data")
                            for (i in 0 until jsonArray.length()) {
                                val url1 = jsonArray.getString(i)
                                uploadedImageUrls!!.add(url1)
                            }
                            handler.post {
                                callback.onUploadSuccess(uploadedImageUrls!!)
                            }
                        }
                    }
                }
                } catch (e: JSONException) {
                    fail = true
                    // Drops a partly filled list so that the next tap uploads again.
                    uploadedImageUrls = null
                } finally {
                    // Closes the body on every path out of the try.
                    response?.body()?.close()
                }
                // On failure the dialog is dismissed before the callback runs.
                if (fail) {
                    handler.post {
                        dismissProgressDialog()
                        callback.onUploadFailed()
                    }
                }
            }

        })

        // Shown after the call is enqueued. Cancelling the dialog cancels the call, which OkHttp
        // reports through onFailure.
        showProgressDialog(DialogInterface.OnCancelListener {
            call.cancel()
        })
    }

    /**
     * Both methods run on the thread of the Handler created in uploadImages.
     */
    interface UploadCallback {
        fun onUploadSuccess(imageUrls: List<String>)

        fun onUploadFailed()
    }

    /**
     * Always returns true without showing anything, so performFollow has no visible effect here.
     */
    override fun showDetail(newsDetail: NewsDetailInfo?, pull: Boolean): Boolean {
        return true
    }

    override fun hideFollowProgress() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
