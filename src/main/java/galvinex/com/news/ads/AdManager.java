package galvinex.com.news.ads;

import android.content.Context;
import android.view.View;

public interface AdManager {
    /**
     * Declares no methods; setListener takes it only as a type.
     */
    interface Callback {
    }

    void load(Context ctx, int itemsToLoad);

    void attach(View root);

    void setListener(Callback cb);

    void show();

    void pause();

    void resume();

    void release();
}
