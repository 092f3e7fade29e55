/*
 * Pages through repository name searches for a fixed birth record until an empty page comes back.
 * Along the way it checks the add-mode flag, the page sizes and that no name repeats. A listener
 * records each answer in a list that the loop polls by its count.
 */
package com.mellenia.jindianname;

import com.mellenia.jindianname.repository.NameRepository;
import com.mellenia.jindianname.table.BornDataObject;
import com.mellenia.jindianname.table.NameObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RepositoryRulesTest {

    /** Search pages as SearchResultPage asks for them: full pages, at most one short page, then an empty list. */
    @Test
    public void searchPagesRunOutIntoAnEmptyListWithoutRepeats() throws Exception {
        TestSupport.server();
        NameRepository repo = NameRepository.getInstance();
        // Copy-on-write, so listener callbacks and the polling test can use the list without a
        // lock.
        List<Object[]> answers = new CopyOnWriteArrayList<>();
        repo.setListener(new NameRepository.NameListListener() {
            @Override
            public void onNamesLoaded(List<NameObject> names, boolean addMode) {
                answers.add(new Object[]{names, addMode});
            }

            @Override
            public void onNamesFailed() {
                answers.add(new Object[]{null, null});
            }
        });
        BornDataObject born = new BornDataObject();
        born.firstname = "王";
        born.year = 2001;
        born.goParseWXBZ();
        int size = repo.getPageSize();
        Set<String> seen = new HashSet<>();
        List<NameObject> names;
        int page = 0;
        // Starting from a full page lets the first answer have any size up to the page size.
        int before = size;
        do {
            repo.searchNames(RuntimeEnvironment.getApplication(), false, null, born, 4, null, ++page);
            final int asked = page;
            // Each call must add exactly one answer, so the answer at page - 1 belongs to this
            // page.
            assertTrue(TestSupport.waitFor(() -> answers.size() == asked));
            names = (List<NameObject>) answers.get(page - 1)[0];
            // addMode must be false for the first page and true for every later one.
            assertEquals(page > 1, answers.get(page - 1)[1]);
            // only full pages are followed by more names
            assertTrue(names.size() <= size && (before == size || names.isEmpty()));
            for (NameObject n : names) {
                assertTrue(n.name, seen.add(n.name));
            }
            before = names.size();
        } while (!names.isEmpty());
        // More distinct names than fit on one page proves that at least two pages were served.
        assertTrue(seen.size() > size);
    }
}
