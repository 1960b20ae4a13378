/*
 * ActiveAndroid queries over the ChannelItem table, reached through the single Companion instance.
 * Reads filter on the selected flag and the lang column. Writes target one row by channel_id and
 * change a single column.
 */
package galvinex.com.news.channel;

import com.activeandroid.query.Select;
import com.activeandroid.query.Update;

import java.util.List;

public final class ChannelDAO {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        public final List<ChannelItem> getAll() {
            List<ChannelItem> list = new Select().from(ChannelItem.class).execute();
            return list;
        }

        /**
         * Returns the channels shown for one language, ordered by ascending orderId so the saved
         * sort order is kept.
         */
        public final List<ChannelItem> getSelected(String lang) {
            List<ChannelItem> list = new Select().from(ChannelItem.class).where("selected = 1 and lang = ?", new Object[]{lang}).orderBy("orderId ASC").execute();
            return list;
        }

        /**
         * No orderBy here, so rows come back in whatever order the database returns them.
         */
        public final List<ChannelItem> getUnselected(String lang) {
            List<ChannelItem> list = new Select().from(ChannelItem.class).where("selected = 0 and lang = ?", new Object[]{lang}).execute();
            return list;
        }

        public final void updateOrder(ChannelItem channel) {
            (new Update(ChannelItem.class)).set("orderId = ?", new Object[]{channel.getOrderId()}).where("channel_id = ?", new Object[]{channel.getChannelId()}).execute();
        }

        /**
         * The boolean is stored as 1 or 0, matching the selected = 1 / selected = 0 filters used
         * by the two reads.
         */
        public final void updateSelected(ChannelItem channel) {
            (new Update(ChannelItem.class)).set("selected = ?", new Object[]{channel.isSelected() ? 1 : 0}).where("channel_id = ?", new Object[]{channel.getChannelId()}).execute();
        }
    }
}
