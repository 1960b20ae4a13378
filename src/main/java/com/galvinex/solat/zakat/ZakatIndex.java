package com.galvinex.solat.zakat;

import com.activeandroid.DefaultModel;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * One saved zakat calculation: its title, the currency, every amount entered (in the
 * calculator's row order), their total, the nisab in force when it was saved and the zakat due.
 * Two indexes are equal when they are the same stored row.
 */
@Table(name = "ZakatIndex")
public class ZakatIndex extends DefaultModel {
    /** Zakat on wealth: 2.5% of the total once the total reaches the nisab. */
    public static final float RATE = 0.025f;

    @Column(name = "title")
    public String title;
    @Column(name = "currency")
    public String currency;
    @Column(name = "amounts")
    public float[] amounts;
    @Column(name = "total")
    public float total;
    @Column(name = "nisab")
    public float nisab;
    @Column(name = "zakat")
    public float zakat;
    @Column(name = "updatedAt")
    public long updatedAt;

    /**
     * Stores the amounts and works out their total and the zakat due against the nisab.
     */
    public void setAmounts(float[] amounts, float nisab) {
        this.amounts = amounts;
        this.nisab = nisab;
        float sum = 0f;
        if (amounts != null) {
            for (float amount : amounts) {
                sum += amount;
            }
        }
        this.total = sum;
        this.zakat = zakatDue(sum, nisab);
    }

    /** 2.5% of {@code total} when it reaches {@code nisab}, otherwise 0. */
    public static float zakatDue(float total, float nisab) {
        return total > 0f && total >= nisab ? total * RATE : 0f;
    }

    /** The amount stored for row {@code position}, or 0 when there is none. */
    public float amountAt(int position) {
        if (amounts == null || position < 0 || position >= amounts.length) {
            return 0f;
        }
        return amounts[position];
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ZakatIndex)) {
            return false;
        }
        Long id = getAAId();
        return id != null && id.equals(((ZakatIndex) o).getAAId());
    }

    @Override
    public int hashCode() {
        Long id = getAAId();
        return id != null ? id.hashCode() : System.identityHashCode(this);
    }

    @Override
    public String toString() {
        return "ZakatIndex(id=" + getAAId() + ", title=" + title + ", total=" + total + ", zakat=" + zakat + ")";
    }
}
