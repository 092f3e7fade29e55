package com.mellenia.jindianname;

import android.app.Application;

import com.mellenia.jindianname.business.OItemObject;
import com.mellenia.jindianname.business.OItemResponse;
import com.mellenia.jindianname.repository.NameRepository;
import com.mellenia.jindianname.table.NameObject;
import com.mellenia.jindianname.table.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The operation banner's filter (job 2): v666 against the user's VIP state, sex against the favourites' sexes. */
@RunWith(RobolectricTestRunner.class)
public class BannerFilterTest {

    @Test
    public void itemsPassByVipStateAndTheSexMostFavourites() {
        Application app = RuntimeEnvironment.getApplication();
        NameRepository repo = NameRepository.getInstance();
        String[] urls = {"", "http://h/a", "http://h/a?v666=1", "http://h/a?v666=0", "http://h/a?sex=1",
                "http://h/a?sex=2", "http://h/a?v666=0&sex=2", "http://h/a?sex=2&v666=1"};
        List<OItemObject> items = new ArrayList<>();
        for (int i = 0; i < urls.length; i++) {
            OItemObject o = new OItemObject();
            o.title = String.valueOf(i);
            o.url = urls[i];
            items.add(o);
        }
        String[] names = {"志远", "劲松", "兰芷", "婵娟", "雨霏"};
        int[] sexes = {1, 1, 2, 2, 2};
        List<NameObject> added = new ArrayList<>();
        try {
            for (int i = 0; i < 3; i++) added.add(favourite(app, names[i], sexes[i]));
            // Not VIP, two boys' names to one girl's.
            assertEquals("1 3 4", titles(OItemResponse.getAcceptData(app, items)));

            UserInfo vip = new UserInfo();
            vip.setUid("u1");
            vip.setVip(true);
            repo.saveUserInfo(app, vip);
            for (int i = 3; i < 5; i++) added.add(favourite(app, names[i], sexes[i]));
            // VIP, now three girls' names to two boys'.
            assertEquals("1 2 5 7", titles(OItemResponse.getAcceptData(app, items)));
        } finally {
            repo.saveUserInfo(app, null);
            for (NameObject n : added) repo.removeFavorite(app, n);
        }
    }

    private static NameObject favourite(Application app, String name, int sex) {
        NameObject n = new NameObject();
        n.name = name;
        n.sex = sex;
        NameRepository.getInstance().addFavorite(app, n);
        return n;
    }

    private static String titles(List<OItemObject> list) {
        StringBuilder sb = new StringBuilder();
        for (OItemObject o : list) sb.append(sb.length() == 0 ? "" : " ").append(o.title);
        return sb.toString();
    }
}
