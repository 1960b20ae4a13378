package galvinex.com.news.channel;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * A news channel of one language, stored in table TChannel. The bundled channel.json asset is read
 * into these with Gson (ChannelLoader). selected is written as 1 or 0, matching the "selected = 1"
 * and "selected = 0" filters of ChannelDAO; orderId is the place in the edit grid.
 */
@Table(name = "TChannel")
public final class ChannelItem extends Model {
    @Column(name = "channel_id")
    private int channelId;
    @Column(name = "name")
    private String name;
    @Column(name = "lang")
    private String lang;
    @Column(name = "selected")
    private boolean selected;
    @Column(name = "orderId")
    private int orderId;

    public ChannelItem() {
    }

    public int getChannelId() {
        return channelId;
    }

    public String getName() {
        return name;
    }

    public String getLang() {
        return lang;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }
}
