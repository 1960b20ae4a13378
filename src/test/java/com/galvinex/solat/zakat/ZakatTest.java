/*
 * Runs the zakat calculator from home grid item 10 against the local server, whose currency rates
 * end up in the "zakat" SharedPreferences. The first test fills a new USD calculation, checks the
 * nisab, total and zakat labels, then saves it and finds it in the database and the list. The
 * second stores a MYR calculation directly, opens it from its cell and lowers the amount below the
 * nisab. It then checks that the same single row is updated in place. collect gathers the visible
 * views of a given type, and texts turns the visible TextViews into strings.
 */
package com.galvinex.solat.zakat;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import com.activeandroid.query.Select;
import com.galvinex.solat.R;
import galvinex.com.mplus.Host;
import java.util.ArrayList;
import java.util.List;
import localserver.LocalServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The zakat calculator from grid item 10, with the rates the server holds. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ZakatTest {
    private static LocalServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Pre-order walk that adds each shown view that is an instance of type, descending into every
     * ViewGroup.
     */
    private static void collect(View v, Class<?> type, List<View> out) {
        if (type.isInstance(v) && v.isShown()) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), type, out);
        }
    }

    private static List<String> texts(View root) {
        List<View> views = new ArrayList<>();
        collect(root, TextView.class, views);
        List<String> out = new ArrayList<>();
        for (View v : views) out.add(((TextView) v).getText().toString());
        return out;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void calculationIsComparedWithTheNisabStoredAndListed() throws Exception {
        Activity zakat = Host.openGridItem(Host.home(), 10);
        SharedPreferences prefs = zakat.getSharedPreferences("zakat", Context.MODE_PRIVATE);
        // The USD key appears only once the rates have been stored, and the nisab conversion below
        // needs them.
        Host.waitUntil(() -> prefs.contains("USD"));

        zakat.findViewById(R.id.ab).performClick();
        ShadowLooper.idleMainLooper();
        Spinner currency = zakat.findViewById(R.id.zakat_currency);
        // Spinner items are compared as strings, and USD is selected by value instead of by
        // position.
        for (int i = 0; i < currency.getCount(); i++) {
            if ("USD".equals(currency.getItemAtPosition(i))) currency.setSelection(i);
        }
        ShadowLooper.idleMainLooper();
        ((EditText) zakat.findViewById(R.id.zakat_title)).setText("Savings 2026");
        List<View> inputs = new ArrayList<>();
        // Amounts go into the first and last visible inputs of the groups: 3000 + 1000.
        collect(zakat.findViewById(R.id.zakat_groups), EditText.class, inputs);
        ((EditText) inputs.get(0)).setText("3000");
        ((EditText) inputs.get(inputs.size() - 1)).setText("1000");
        // nisab 16108.54 MYR at 0.22 USD a ringgit
        assertEquals("Nisab: USD 3543.88", text(zakat, R.id.zakat_nisab));
        // A total of 4000 is above the 3543.88 nisab, so zakat is 2.5% of 4000 = 100.00.
        assertEquals("Total: USD 4000.00", text(zakat, R.id.zakat_total));
        assertEquals("Zakat: USD 100.00", text(zakat, R.id.zakat_due));

        zakat.findViewById(R.id.zakat_save).performClick();
        ShadowLooper.idleMainLooper();
        // executeSingle returns the one row the save is expected to write.
        ZakatIndex saved = new Select().from(ZakatIndex.class).executeSingle();
        assertEquals("Savings 2026", saved.title);
        assertEquals(100f, saved.zakat, 0.01f);
        RecyclerView list = zakat.findViewById(R.id.recyclerView);
        // Waits until the list is visible and one of its cells shows both the title and the zakat.
        Host.waitUntil(() -> list.isShown() && texts(list).contains("Savings 2026") && texts(list).contains("Zakat: USD 100.00"));
    }

    /** A saved calculation opens again from its cell; below the nisab no zakat is due, and the cell is updated in place. */
    @Test
    public void savedCalculationIsEditedInPlace() throws Exception {
        // 12500000 MYR is above the 16108.54 nisab, so the cell should show 2.5% of it, which is
        // 312500.00.
        ZakatIndex stored = new ZakatIndex();
        stored.title = "Gold";
        stored.currency = "MYR";
        stored.setAmounts(new float[]{12500000f}, 16108.54f);
        stored.save();
        Activity zakat = Host.openGridItem(Host.home(), 10);
        RecyclerView list = zakat.findViewById(R.id.recyclerView);
        Host.waitUntil(() -> texts(list).contains("Zakat: MYR 312500.00"));

        // Tapping the first cell loads the stored amount back into the first input.
        list.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        List<View> inputs = new ArrayList<>();
        collect(zakat.findViewById(R.id.zakat_groups), EditText.class, inputs);
        assertEquals("12500000", ((EditText) inputs.get(0)).getText().toString());
        ((EditText) inputs.get(0)).setText("16000");
        assertEquals("Zakat: MYR 0.00", text(zakat, R.id.zakat_due));
        zakat.findViewById(R.id.zakat_save).performClick();
        ShadowLooper.idleMainLooper();

        // Still one row after saving, so the edit updated the stored calculation instead of adding
        // one.
        assertEquals(1, new Select().from(ZakatIndex.class).execute().size());
        assertEquals(0f, new Select().from(ZakatIndex.class).<ZakatIndex>executeSingle().zakat, 0f);
        Host.waitUntil(() -> list.isShown() && list.getAdapter().getItemCount() == 1 && texts(list).contains("Zakat: MYR 0.00"));
    }
}
