/*
 * Wraps a comment response listener in the same way as AttachParentResponseListener, but passes a
 * null parent to handleData; the wrapped listener still receives every response, including a null
 * one or one without data.
 */
package galvinex.com.news.detail.comments;

final class ClearDataResponseListener<T> implements unnamed.RemoteCallbacks.ResponseListener<galvinex.com.news.detail.comments.CommentResponse> {
    @Override
    public final void onResponse(CommentResponse response) {
        if (response != null) {
            CommentData data = response.getData();
            if (data != null) {
                data.handleData((Comment) null);
            }
        }
        this.listener.onResponse(response);
    }

    ClearDataResponseListener(unnamed.RemoteCallbacks.ResponseListener listener) {
        this.listener = listener;
    }

    final unnamed.RemoteCallbacks.ResponseListener listener;
}
