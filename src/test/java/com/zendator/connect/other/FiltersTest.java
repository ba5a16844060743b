/*
 * Checks that three list adapters filter their shown list by a case-insensitive match on one field
 * each, and that StudentDocs reformats a fourteen-digit date. Each filter test builds two items
 * and asks the adapter's filter for a mixed-case fragment. It then reads the adapter's list field
 * through after, which waits until that field holds a new list.
 */
package com.zendator.connect.other;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import app.adapter.ContactAdapter;
import app.adapter.StaffDocAdapter;
import app.adapter.StuDocAdapter;

import com.zendator.connect.models.ContactStaff;
import com.zendator.connect.models.StudentDocs;
import com.zendator.connect.models.staff_doc_details;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class FiltersTest {

    /** Filters run on a worker thread and publish on the main looper. */
    private static <T> List<T> after(Runnable filter, Supplier<List<T>> shown) throws InterruptedException {
        // The list object held before the filter runs is captured so that its replacement can be
        // detected. Up to 200 rounds of 10 ms (about two seconds) are spent sleeping and draining
        // the main looper, so the filter's published results reach the adapter. If nothing
        // changes, the old list comes back and the size assertion fails.
        List<T> before = shown.get();
        filter.run();
        // The comparison is by identity, so the loop ends only when the field holds a different
        // list object. A filter that changed the old list in place would run the full two seconds.
        for (int i = 0; i < 200 && shown.get() == before; i++) {
            Thread.sleep(10);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        return shown.get();
    }

    @Test
    public void studentDocsMatchTheFacultyNameIgnoringCase() throws Exception {
        ArrayList<StudentDocs> docs = new ArrayList<>();
        for (String name : Arrays.asList("Ravi Kumar", "Meera Nair")) {
            StudentDocs doc = new StudentDocs();
            doc.setName(name);
            docs.add(doc);
        }
        StuDocAdapter adapter = new StuDocAdapter(RuntimeEnvironment.getApplication(), docs, null);
        // The fragment "kUMar" differs in case from every name and occurs in only one of the two,
        // so exactly one item should remain.
        List<StudentDocs> shown = after(() -> adapter.getFilter().filter("kUMar"), () -> adapter.docs);
        assertEquals(1, shown.size());
        assertEquals("Ravi Kumar", shown.get(0).getName());
    }

    @Test
    public void staffDocsMatchTheBatchIgnoringCase() throws Exception {
        ArrayList<staff_doc_details> docs = new ArrayList<>();
        for (String batch : Arrays.asList("16BTAG", "19BCA")) {
            staff_doc_details doc = new staff_doc_details();
            doc.setBatch(batch);
            docs.add(doc);
        }
        StaffDocAdapter adapter = new StaffDocAdapter(RuntimeEnvironment.getApplication(), docs, null);
        List<staff_doc_details> shown = after(() -> adapter.getFilter().filter("btag"), () -> adapter.docs);
        assertEquals(1, shown.size());
        assertEquals("16BTAG", shown.get(0).getBatch());
    }

    @Test
    public void contactsMatchTheNameIgnoringCase() throws Exception {
        ArrayList<ContactStaff> contacts = new ArrayList<>();
        for (String name : Arrays.asList("Ravi Kumar", "Meera Nair")) {
            ContactStaff contact = new ContactStaff();
            contact.setStname(name);
            contacts.add(contact);
        }
        ContactAdapter adapter = new ContactAdapter(RuntimeEnvironment.getApplication(), contacts);
        List<ContactStaff> shown = after(() -> adapter.getFilter().filter("nair"), () -> adapter.contacts);
        assertEquals(1, shown.size());
        assertEquals("Meera Nair", shown.get(0).getStname());
    }

    @Test
    public void studentDocDatesAreShownDayFirst() {
        StudentDocs doc = new StudentDocs();
        doc.setDateno("03152024143005");
        // The digits are read as month, day, year, hour, minute and second. For example, 03 15
        // 2024 14 30 05 is shown as 15-03-2024 14:30:05.
        assertEquals("15-03-2024 14:30:05", doc.getDateno());
        doc.setDateno("not a date");
        // A value that cannot be parsed leaves the earlier formatted date in place rather than
        // clearing it or throwing.
        assertEquals("15-03-2024 14:30:05", doc.getDateno());
    }
}
