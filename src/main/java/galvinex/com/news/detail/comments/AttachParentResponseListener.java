/*
 * Wraps a comment response listener: when a response carries data, that data is first handed the
 * parent comment through handleData, and then the wrapped listener is called with the same
 * response, even when that response is null.
 */
package galvinex.com.news.detail.comments;

final class AttachParentResponseListener<T> implements unnamed.RemoteCallbacks.ResponseListener<galvinex.com.news.detail.comments.CommentResponse> {
    @Override
    public final void onResponse(CommentResponse response) {
        if (response != null) {
            CommentData data = response.getData();
            if (data != null) {
                data.handleData(this.parent);
            }
        }
        this.listener.onResponse(response);
    }

    AttachParentResponseListener(Comment parent, unnamed.RemoteCallbacks.ResponseListener listener) {
        this.parent = parent;
        this.listener = listener;
    }

    final Comment parent;
    final unnamed.RemoteCallbacks.ResponseListener listener;
}
