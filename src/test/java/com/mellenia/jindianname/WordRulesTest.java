/*
 * Robolectric tests of how WordObject turns tone-marked pinyin into a tone number, 平 or 仄 and its
 * name, of an empty meaning list, and of what the repository and DetailActivity do with a
 * character the dictionary lacks. Words are built from small JSON strings so each case names only
 * the pinyin under test.
 */
package com.mellenia.jindianname;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.mellenia.jindianname.repository.NameRepository;
import com.mellenia.jindianname.table.BornDataObject;
import com.mellenia.jindianname.table.NameObject;
import com.mellenia.jindianname.table.WordObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Character rules: tones and 平仄 of tone-marked pinyin, and a character the dictionary lacks. */
@RunWith(RobolectricTestRunner.class)
public class WordRulesTest {

    /**
     * Builds minimal JSON: each pinyin becomes an object in pinyinlist, with commas only between
     * them, plus one fixed meaning group; word("de", "dì") gives
     * [{"pinyin":"de"},{"pinyin":"dì"}].
     */
    private static WordObject word(String... pinyins) {
        StringBuilder list = new StringBuilder();
        for (String p : pinyins) list.append(list.length() == 0 ? "" : ",").append("{\"pinyin\":\"").append(p).append("\"}");
        return WordObject.fromJSON("{\"character\":\"字\",\"pinyinlist\":[" + list + "],\"ziyilist\":[[{\"ziyi\":\"1、义\"}]]}");
    }

    /**
     * Joins the first reading's tone with getPZ and getPZText so one equality checks all three;
     * "hǎo" gives 3, 仄 and 上声, so "3仄上声".
     */
    private static String tone(WordObject w) {
        return w.pinyinTypes.get(0) + w.getPZ() + w.getPZText();
    }

    @Test
    public void toneMarksGiveTheToneAndItsPingZe() {
        assertEquals("1平阴平", tone(word("fāng")));
        assertEquals("2平阳平", tone(word("yún")));
        assertEquals("3仄上声", tone(word("hǎo")));
        assertEquals("4仄去声", tone(word("yuè")));
        // The same four tones hold when the mark sits on ü.
        assertEquals("1平阴平", tone(word("lǖ")));
        assertEquals("2平阳平", tone(word("lǘ")));
        assertEquals("3仄上声", tone(word("nǚ")));
        assertEquals("4仄去声", tone(word("lǜ")));
        // No mark (a light tone) counts as 阴平; each reading keeps its own tone.
        assertEquals(Arrays.asList(1, 4, 2), word("de", "dì", "dí").pinyinTypes);
    }

    @Test
    public void aWordWithNoMeaningGroupShowsNoMeaning() {
        assertEquals("", WordObject.fromJSON("{\"character\":\"字\",\"pinyinlist\":[],\"ziyilist\":[]}").getDisplayString());
    }

    @Test
    public void aCharacterTheDictionaryLacksIsNullAndItsSurnameShowsNoPinyinOnTheDetailPage() {
        Application app = RuntimeEnvironment.getApplication();
        NameRepository repo = NameRepository.getInstance();
        assertNull(repo.findWord(app, "冼"));
        WordObject yu = repo.findWord(app, "雨");
        // 雨 is found, with tone 3 and wx 水, checked as one string.
        assertEquals("3仄上声水", tone(yu) + yu.wx);

        NameObject name = new NameObject();
        name.name = "雨霏";
        BornDataObject born = new BornDataObject();
        born.firstname = "冼";
        born.year = 2024;
        born.month = 1;
        born.day = 4;
        born.hour = 15;
        born.goParseWXBZ();
        Intent intent = new Intent(app, DetailActivity.class).putExtra("name", name).putExtra("borndata", born);
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();

        // The missing surname shows as empty pinyin while the given name still shows yǔ, and the
        // tabs are visible, so the page was built.
        assertEquals("", ((TextView) detail.findViewById(R.id.nc_pyxing)).getText().toString());
        assertEquals("yǔ", ((TextView) detail.findViewById(R.id.nc_py0)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.dt_tabhost).getVisibility());
    }
}
