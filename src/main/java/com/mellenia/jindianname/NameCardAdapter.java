/*
 * Binds a list of NameObject entries to recycled name-card views, one card per name. Callers set
 * the names, the NameRepository and the hosting Activity before the list is drawn. For each card,
 * getView asks the repository for each character's first pinyin, its wuxing and the favorite
 * index, and it uses the activity to open the share and detail screens and to send a broadcast
 * when a favorite changes. Birth data is either one fixed value given through setBornData or is
 * rebuilt for each name by toBornData. That value decides whether the family name, the score row
 * and which bookmark icon are shown.
 */
package com.mellenia.jindianname;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellenia.jindianname.repository.NameRepository;
import com.mellenia.jindianname.table.BornDataObject;
import com.mellenia.jindianname.table.FromObject;
import com.mellenia.jindianname.table.NameObject;
import com.mellenia.jindianname.table.WordObject;

import java.util.List;

public class NameCardAdapter extends BaseAdapter {

    /**
     * Used only as the log tag in notifyFavoriteChange.
     */
    private static final String TAG = "c";

    private List<NameObject> names; //名字
    private BornDataObject bornData; //姓名测试结果的生日
    /**
     * Starts false in the constructor and only setBornData sets it. Nothing here resets it, so
     * once set, every later card uses the stored bornData.
     */
    private boolean bornDataFixed; //生日数据以传入值为准，不再分析每个名字返回的生日
    private LayoutInflater inflater;
    private Activity activity;
    private NameRepository wordRepository; //字库

    /**
     * The inflater's context is kept and reused later as the context for every repository findWord
     * lookup. Until setBornData is called, each card takes its birth data from its own name.
     */
    public NameCardAdapter(Context context) { //渲染名字卡片 自定义适配类，取出listview的数据呈现给页面
        inflater = LayoutInflater.from(context);
        bornDataFixed = false;
    }

    /**
     * Must be set before any card is clicked, because startShare, openDetail and
     * notifyFavoriteChange all start activities or send broadcasts through it.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Must be set before the first getView call, because every card binding reads words, wuxing
     * and the favorite index from it.
     */
    public void setWordRepository(NameRepository wordRepository) {
        this.wordRepository = wordRepository;
    }

    /**
     * The list is stored by reference, so changes made to it by the caller appear the next time
     * the list view asks for rows.
     */
    public void setNames(List<NameObject> names) {
        this.names = names;
    }

    /**
     * Sets the flag before storing the value. From here on, every card shows this birth data
     * instead of the data carried by each name.
     */
    public void setBornData(BornDataObject bornData) {
        bornDataFixed = true;
        this.bornData = bornData;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the adapter can be attached before setNames is
        // called.
        return names == null ? 0 : names.size();
    }

    @Override
    public Object getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position is used as the id, so an id follows the position and not the name when
        // the list changes.
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup viewGroup) {
        final NameObject nameObject = names.get(position);
        // Chooses the birth data for this card. For example, after setBornData(b) every card gets
        // b. Otherwise toBornData builds a new object from this name's own fields on each bind,
        // running its parse step every time the card is drawn.
        final BornDataObject bornDataRef = bornDataFixed ? bornData : toBornData(nameObject);
        ViewHolder holder;
        // A null v means no view can be recycled. The layout is inflated, and the child lookups
        // and typefaces are done once and cached in a new holder. A recycled view skips all of
        // this and reuses its holder.
        if (v == null) {
            holder = new ViewHolder(); //定义holder变量（存放各种UI对象）
            // 获取布局
            v = inflater.inflate(R.layout.item_name_card_4text, null);
            holder.scoreTitle = (TextView) v.findViewById(R.id.nc_score_title);
            // Score title, sources, dynasties, detail and share use the label font. Characters,
            // pinyin, wuxing, quotations and the score use the content font.
            holder.scoreTitle.setTypeface(AppUtils.getTypeface(v.getContext(), AppUtils.LABEL_FONT));
            holder.familyNameBg = (ImageView) v.findViewById(R.id.nc_namexing_bg);
            holder.familyNameChar = (TextView) v.findViewById(R.id.nc_namexing);
            holder.familyNameChar.setTypeface(AppUtils.getTypeface(v.getContext(), AppUtils.CONTENT_FONT));
            holder.familyNamePinyin = (TextView) v.findViewById(R.id.nc_pyxing);
            holder.familyNamePinyin.setTypeface(AppUtils.getTypeface(v.getContext(), AppUtils.CONTENT_FONT));
            holder.familyNameWuxing = (TextView) v.findViewById(R.id.nc_wxxing);
            holder.familyNameWuxing.setTypeface(AppUtils.getTypeface(v.getContext(), AppUtils.CONTENT_FONT));
            holder.familyNameBg2 = (ImageView) v.findViewById(R.id.nc_namexing_bg2);
            holder.familyNameChar2 = (TextView) v.findViewById(R.id.nc_namexing2);
            holder.familyNameChar2.setTypeface(AppUtils.getTypeface(v.getContext(), AppUtils.CONTENT_FONT));
            holder.familyNamePinyin2 = (TextView) v.findViewById(R.id.nc_pyxing2);
            holder.familyNamePinyin2.setTypeface(AppUtils.getTypeface(v.getContext(), AppUtils.CONTENT_FONT));
            holder.familyNameWuxing2 = (TextView) v.findViewById(R.id.nc_wxxing2);
            holder.familyNameWuxing2.setTypeface(AppUtils.getTypeface(v.getContext(), AppUtils.CONTENT_FONT));
            holder.nameChar0 = (TextView) v.findViewById(R.id.nc_name0);
            holder.nameChar0.setTypeface(AppUtils.getTypeface(v.getContext(), AppUtils.CONTENT_FONT));
            holder.nameChar1 = (TextView) v.findViewById(R.id.nc_name1);
            holder.nameChar1.setTypeface(AppUtils.getTypeface(v.getContext(), AppUtils.CONTENT_FONT));
            holder.wuxing0 = (TextView) v.findViewById(R.id.nc_wx0);
            holder.wuxing0.setTypeface(AppUtils.getTypeface(v.getContext(), AppUtils.CONTENT_FONT));
            holder.wuxing1 = (TextView) v.findViewById(R.id.nc_wx1);
            holder.wuxing1.setTypeface(AppUtils.getTypeface(v.getContext(), AppUtils.CONTENT_FONT));
            holder.pinyin0 = (TextView) v.findViewById(R.id.nc_py0);
            holder.pinyin0.setTypeface(AppUtils.getTypeface(v.getContext(), AppUtils.CONTENT_FONT));
            holder.pinyin1 = (TextView) v.findViewById(R.id.nc_py1);
            holder.pinyin1.setTypeface(AppUtils.getTypeface(v.getContext(), AppUtils.CONTENT_FONT));
            holder.context0 = (TextView) v.findViewById(R.id.ncc_t0);
            holder.context0.setTypeface(AppUtils.getTypeface(v.getContext(), AppUtils.CONTENT_FONT));
            holder.context1 = (TextView) v.findViewById(R.id.ncc_t1);
            holder.context1.setTypeface(AppUtils.getTypeface(v.getContext(), AppUtils.CONTENT_FONT));
            holder.context2 = (TextView) v.findViewById(R.id.ncc_t2);
            holder.context2.setTypeface(AppUtils.getTypeface(v.getContext(), AppUtils.CONTENT_FONT));
            holder.totalScore = (TextView) v.findViewById(R.id.nc_score);
            holder.totalScore.setTypeface(AppUtils.getTypeface(v.getContext(), AppUtils.CONTENT_FONT));
            holder.dynastyRow1 = (RelativeLayout) v.findViewById(R.id.ncc_rl1);
            holder.dynastyRow2 = (RelativeLayout) v.findViewById(R.id.ncc_rl2);
            holder.source0 = (TextView) v.findViewById(R.id.ncc_f0);
            holder.source0.setTypeface(AppUtils.getTypeface(v.getContext(), AppUtils.LABEL_FONT));
            holder.dynasty0 = (TextView) v.findViewById(R.id.ncc_dyna0);
            holder.dynasty0.setTypeface(AppUtils.getTypeface(v.getContext(), AppUtils.LABEL_FONT));
            holder.dynastySecond0 = (TextView) v.findViewById(R.id.ncc_dyna00);
            holder.dynastySecond0.setTypeface(AppUtils.getTypeface(v.getContext(), AppUtils.LABEL_FONT));
            holder.source1 = (TextView) v.findViewById(R.id.ncc_f1);
            holder.source1.setTypeface(AppUtils.getTypeface(v.getContext(), AppUtils.LABEL_FONT));
            holder.source2 = (TextView) v.findViewById(R.id.ncc_f2);
            holder.source2.setTypeface(AppUtils.getTypeface(v.getContext(), AppUtils.LABEL_FONT));
            holder.detail = (TextView) v.findViewById(R.id.nc_detail);
            holder.detail.setTypeface(AppUtils.getTypeface(v.getContext(), AppUtils.LABEL_FONT));
            holder.shareButton = (TextView) v.findViewById(R.id.nc_fwd_op_share);
            holder.shareButton.setTypeface(AppUtils.getTypeface(v.getContext(), AppUtils.LABEL_FONT));
            holder.dynasty1 = (TextView) v.findViewById(R.id.ncc_dyna1);
            holder.dynasty1.setTypeface(AppUtils.getTypeface(v.getContext(), AppUtils.LABEL_FONT));
            holder.dynastySecond1 = (TextView) v.findViewById(R.id.ncc_dyna11);
            holder.dynastySecond1.setTypeface(AppUtils.getTypeface(v.getContext(), AppUtils.LABEL_FONT));
            holder.dynasty2 = (TextView) v.findViewById(R.id.ncc_dyna2);
            holder.dynasty2.setTypeface(AppUtils.getTypeface(v.getContext(), AppUtils.LABEL_FONT));
            holder.dynastySecond2 = (TextView) v.findViewById(R.id.ncc_dyna22);
            holder.dynastySecond2.setTypeface(AppUtils.getTypeface(v.getContext(), AppUtils.LABEL_FONT));
            holder.favoriteSetIcon = (ImageView) v.findViewById(R.id.nc_favo_wscore);
            holder.favoriteUnsetIcon = (ImageView) v.findViewById(R.id.nc_favo_noscore);
            holder.shareIcon = (ImageView) v.findViewById(R.id.nc_share);
            holder.detailIcon = (ImageView) v.findViewById(R.id.nc_godetail);
            holder.shareRow = (RelativeLayout) v.findViewById(R.id.nc_share_rl);
            holder.detailRow = (RelativeLayout) v.findViewById(R.id.nc_godetail_rl);
            holder.contentLayout = (LinearLayout) v.findViewById(R.id.nc_content);
            holder.titleLayout = (RelativeLayout) v.findViewById(R.id.nc_title);
            holder.scoreRow = (RelativeLayout) v.findViewById(R.id.nc_score_rl);
            holder.nameBg0 = (ImageView) v.findViewById(R.id.nc_name0_bg);
            // Storing the holder as the view's tag is what lets the recycled branch below find
            // these child views again without searching.
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        // 绑定数据
        holder.nameChar0.setText(String.valueOf(nameObject.name.charAt(0)));
        // The name must have at least two characters. Only the first two are shown, one per
        // character slot.
        holder.nameChar1.setText(String.valueOf(nameObject.name.charAt(1)));

        //名字字库信息
        WordObject word0 = wordRepository.findWord(inflater.getContext(), String.valueOf(nameObject.name.charAt(0)));
        // Each character is looked up on its own, as a one-character string.
        WordObject word1 = wordRepository.findWord(inflater.getContext(), String.valueOf(nameObject.name.charAt(1)));
        if (word0 != null) {
            // Only the first pinyin of the word is shown. The else branch blanks the slot so a
            // recycled card does not keep the previous name's pinyin.
            holder.pinyin0.setText(word0.pinyins.get(0));
        } else {
            holder.pinyin0.setText("");
        }
        if (word1 != null) {
            holder.pinyin1.setText(word1.pinyins.get(0));
        } else {
            holder.pinyin1.setText("");
        }

        // Cleared first, so a recycled card keeps no element from its previous name.
        holder.wuxing0.setText("");
        holder.wuxing1.setText("");
        if (word0 != null) {
            String wuxing0 = wordRepository.getWuxing(word0.character);
            // Besides being displayed, the lookup result is written onto the returned WordObject's
            // wx field, even when it is null.
            word0.wx = wuxing0;
            if (wuxing0 != null) {
                // A non-null wuxing is shown wrapped in 【】 brackets. A null one leaves the slot
                // cleared above.
                holder.wuxing0.setText("【" + wuxing0 + "】");
            }
        }
        if (word1 != null) {
            String wuxing1 = wordRepository.getWuxing(word1.character);
            word1.wx = wuxing1;
            if (wuxing1 != null) {
                holder.wuxing1.setText("【" + wuxing1 + "】");
            }
        }

        //FROMOBJ
        List<FromObject> froms = nameObject.froms;
        // At most the first three sources are shown. A list with more entries has the rest
        // ignored, and a null or empty list takes the else branch.
        if (froms != null && froms.size() > 0) {
            FromObject fromObject0 = froms.get(0);
            holder.context0.setText(fromObject0.context);
            holder.source0.setText(AppUtils.formatSource(fromObject0));

            String dynasty0 = fromObject0.dynasty;
            // A dynasty of two or more characters is split across two views, one character each.
            // For example, a two-character dynasty puts its first character in dynasty0 and its
            // second in dynastySecond0. Characters after the second are not shown. A null or
            // one-character dynasty goes whole into dynasty0 and hides the second view.
            if (dynasty0 != null && dynasty0.length() > 1) {
                holder.dynasty0.setText(String.valueOf(dynasty0.charAt(0)));
                holder.dynastySecond0.setVisibility(View.VISIBLE);
                holder.dynastySecond0.setText(String.valueOf(dynasty0.charAt(1)));
            } else {
                holder.dynasty0.setText(dynasty0);
                holder.dynastySecond0.setVisibility(View.GONE);
            }

            // Extra rows follow the source count. One source hides rows 1 and 2, two sources show
            // only row 1, and three or more show both rows.
            if (froms.size() == 1) {
                holder.dynastyRow1.setVisibility(View.GONE);
                holder.dynastyRow2.setVisibility(View.GONE);
            } else if (froms.size() == 2) {
                holder.dynastyRow1.setVisibility(View.VISIBLE);
                holder.dynastyRow2.setVisibility(View.GONE);
                FromObject fromObject1 = froms.get(1);
                holder.context1.setText(fromObject1.context);
                holder.source1.setText(AppUtils.formatSource(fromObject1));
                String dynasty1 = fromObject1.dynasty;
                if (dynasty1 != null && dynasty1.length() > 1) {
                    holder.dynasty1.setText(String.valueOf(dynasty1.charAt(0)));
                    holder.dynastySecond1.setVisibility(View.VISIBLE);
                    holder.dynastySecond1.setText(String.valueOf(dynasty1.charAt(1)));
                } else {
                    holder.dynasty1.setText(dynasty1);
                    holder.dynastySecond1.setVisibility(View.GONE);
                }
            } else if (froms.size() >= 3) {
                holder.dynastyRow1.setVisibility(View.VISIBLE);
                holder.dynastyRow2.setVisibility(View.VISIBLE);
                FromObject fromObject1 = froms.get(1);
                holder.context1.setText(fromObject1.context);
                holder.source1.setText(AppUtils.formatSource(fromObject1));
                String dynasty1 = fromObject1.dynasty;
                if (dynasty1 != null && dynasty1.length() > 1) {
                    holder.dynasty1.setText(String.valueOf(dynasty1.charAt(0)));
                    holder.dynastySecond1.setVisibility(View.VISIBLE);
                    holder.dynastySecond1.setText(String.valueOf(dynasty1.charAt(1)));
                } else {
                    holder.dynasty1.setText(dynasty1);
                    holder.dynastySecond1.setVisibility(View.GONE);
                }
                FromObject fromObject2 = froms.get(2);
                holder.context2.setText(fromObject2.context);
                holder.source2.setText(AppUtils.formatSource(fromObject2));
                String dynasty2 = fromObject2.dynasty;
                if (dynasty2 != null && dynasty2.length() > 1) {
                    holder.dynasty2.setText(String.valueOf(dynasty2.charAt(0)));
                    holder.dynastySecond2.setVisibility(View.VISIBLE);
                    holder.dynastySecond2.setText(String.valueOf(dynasty2.charAt(1)));
                } else {
                    holder.dynasty2.setText(dynasty2);
                    holder.dynastySecond2.setVisibility(View.GONE);
                }
            }
        } else {
            // No source: a recycled card drops the previous name's quotation and source rows.
            holder.context0.setText("");
            holder.source0.setText("");
            holder.dynasty0.setText("");
            holder.dynastySecond0.setVisibility(View.GONE);
            holder.dynastyRow1.setVisibility(View.GONE);
            holder.dynastyRow2.setVisibility(View.GONE);
        }

        // The score text is only written when there is a family name. Otherwise the score row is
        // hidden further down, so older text left in it is not seen.
        if (!TextUtils.isEmpty(bornDataRef.firstname)) {
            holder.totalScore.setText(String.valueOf(nameObject.total_score));
        }

        // Family-name layout depends on its length. Null or empty hides both family slots and the
        // score row and shows favoriteUnsetIcon as the bookmark. One character fills the first
        // slot, and two characters fill both. A family name of three or more characters matches
        // none of these branches, so these views keep the state the view last had.
        if (TextUtils.isEmpty(bornDataRef.firstname)) {
            holder.familyNameChar.setVisibility(View.GONE);
            holder.familyNamePinyin.setVisibility(View.GONE);
            holder.familyNameWuxing.setVisibility(View.GONE);
            holder.familyNameBg.setVisibility(View.GONE);
            holder.familyNameChar2.setVisibility(View.GONE);
            holder.familyNamePinyin2.setVisibility(View.GONE);
            holder.familyNameWuxing2.setVisibility(View.GONE);
            holder.familyNameBg2.setVisibility(View.GONE);
            holder.scoreRow.setVisibility(View.GONE);
            // With no family name this icon is the card's bookmark control. The branches below
            // hide it whenever the score row is shown.
            holder.favoriteUnsetIcon.setVisibility(View.VISIBLE);
        } else if (bornDataRef.firstname.length() == 1) {
            holder.familyNameChar.setVisibility(View.VISIBLE);
            holder.familyNamePinyin.setVisibility(View.VISIBLE);
            holder.familyNameWuxing.setVisibility(View.VISIBLE);
            holder.familyNameBg.setVisibility(View.VISIBLE);
            holder.familyNameChar2.setVisibility(View.GONE);
            holder.familyNamePinyin2.setVisibility(View.GONE);
            holder.familyNameWuxing2.setVisibility(View.GONE);
            holder.familyNameBg2.setVisibility(View.GONE);
            holder.scoreRow.setVisibility(View.VISIBLE);
            holder.favoriteUnsetIcon.setVisibility(View.GONE);
            // Only the first character is used, and its pinyin and wuxing come from the same
            // repository lookups as the given-name characters.
            String familyChar1 = String.valueOf(bornDataRef.firstname.charAt(0));
            holder.familyNameChar.setText(familyChar1);
            WordObject familyWord1 = wordRepository.findWord(inflater.getContext(), String.valueOf(bornDataRef.firstname.charAt(0)));
            if (familyWord1 != null) {
                // A word with a null or empty pinyin list shows a blank pinyin instead of reading
                // index 0.
                if (familyWord1.pinyins != null && familyWord1.pinyins.size() > 0) {
                    holder.familyNamePinyin.setText(familyWord1.pinyins.get(0));
                } else {
                    holder.familyNamePinyin.setText("");
                }
                // The wuxing is looked up by the word's character field, and a null result blanks
                // the slot so recycled text does not stay.
                String familyWuxing1 = wordRepository.getWuxing(familyWord1.character);
                if (familyWuxing1 != null) {
                    holder.familyNameWuxing.setText("【" + familyWuxing1 + "】");
                } else {
                    holder.familyNameWuxing.setText("");
                }
            } else {
                holder.familyNamePinyin.setText("");
                holder.familyNameWuxing.setText("");
            }
        } else if (bornDataRef.firstname.length() == 2) {
            holder.familyNameChar.setVisibility(View.VISIBLE);
            holder.familyNamePinyin.setVisibility(View.VISIBLE);
            holder.familyNameWuxing.setVisibility(View.VISIBLE);
            holder.familyNameBg.setVisibility(View.VISIBLE);
            holder.familyNameChar2.setVisibility(View.VISIBLE);
            holder.familyNamePinyin2.setVisibility(View.VISIBLE);
            holder.familyNameWuxing2.setVisibility(View.VISIBLE);
            holder.familyNameBg2.setVisibility(View.VISIBLE);
            holder.scoreRow.setVisibility(View.VISIBLE);
            holder.favoriteUnsetIcon.setVisibility(View.GONE);
            // Two-character family names fill the first slot from charAt(0) and the second from
            // charAt(1), and each is looked up separately.
            String familyChar1 = String.valueOf(bornDataRef.firstname.charAt(0));
            holder.familyNameChar.setText(familyChar1);
            String familyChar2 = String.valueOf(bornDataRef.firstname.charAt(1));
            holder.familyNameChar2.setText(familyChar2);
            WordObject familyWord1 = wordRepository.findWord(inflater.getContext(), String.valueOf(bornDataRef.firstname.charAt(0)));
            if (familyWord1 != null) {
                if (familyWord1.pinyins != null && familyWord1.pinyins.size() > 0) {
                    holder.familyNamePinyin.setText(familyWord1.pinyins.get(0));
                } else {
                    holder.familyNamePinyin.setText("");
                }
                String familyWuxing1 = wordRepository.getWuxing(familyWord1.character);
                if (familyWuxing1 != null) {
                    holder.familyNameWuxing.setText("【" + familyWuxing1 + "】");
                } else {
                    holder.familyNameWuxing.setText("");
                }
            } else {
                holder.familyNamePinyin.setText("");
                holder.familyNameWuxing.setText("");
            }

            // The second family character goes through the same pinyin and wuxing rules as the
            // first, writing into the second slot's views.
            WordObject familyWord2 = wordRepository.findWord(inflater.getContext(), String.valueOf(bornDataRef.firstname.charAt(1)));
            if (familyWord2 != null) {
                if (familyWord2.pinyins != null && familyWord2.pinyins.size() > 0) {
                    holder.familyNamePinyin2.setText(familyWord2.pinyins.get(0));
                } else {
                    holder.familyNamePinyin2.setText("");
                }
                String familyWuxing2 = wordRepository.getWuxing(familyWord2.character);
                if (familyWuxing2 != null) {
                    holder.familyNameWuxing2.setText("【" + familyWuxing2 + "】");
                } else {
                    holder.familyNameWuxing2.setText("");
                }
            } else {
                holder.familyNamePinyin2.setText("");
                holder.familyNameWuxing2.setText("");
            }
        }

        //收藏按钮
        if (wordRepository.getFavoriteIndex().get(nameObject.name) != null) {
            if (holder.favoriteUnsetIcon.getVisibility() == View.VISIBLE) {
                holder.favoriteUnsetIcon.setImageResource(R.mipmap.ic_bookmark_focus);
            } else if (holder.scoreRow.getVisibility() == View.VISIBLE) {
                holder.favoriteSetIcon.setImageResource(R.mipmap.ic_bookmark_focus);
            }
        } else {
            if (holder.favoriteUnsetIcon.getVisibility() == View.VISIBLE) {
                holder.favoriteUnsetIcon.setImageResource(R.mipmap.ic_bookmark_normal);
            } else if (holder.scoreRow.getVisibility() == View.VISIBLE) {
                holder.favoriteSetIcon.setImageResource(R.mipmap.ic_bookmark_normal);
            }
        }

        //按钮事件
        holder.shareRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startShare(nameObject, bornDataRef);
            }
        });

        // The detail row, the content area and the title area all open the same detail screen.
        holder.detailRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDetail(nameObject, bornDataRef);
            }
        });

        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDetail(nameObject, bornDataRef);
            }
        });

        holder.titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDetail(nameObject, bornDataRef);
            }
        });

        // The share row, share icon and share button all start the same share screen.
        holder.shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startShare(nameObject, bornDataRef);
            }
        });

        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startShare(nameObject, bornDataRef);
            }
        });

        // Favorite state is read at click time, not bind time, so the toggle follows changes made
        // since the card was drawn. The icon is swapped, and the change broadcast sent, only when
        // the repository reports success. The cast to ImageView holds because this listener is set
        // on an ImageView.
        holder.favoriteSetIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean ok = false;
                // 取消收藏
                if (wordRepository.getFavoriteIndex().get(nameObject.name) != null) {
                    ok = wordRepository.removeFavorite(v.getContext(), nameObject);
                    if (ok) {
                        ImageView thumbFav = (ImageView) v;
                        thumbFav.setImageResource(R.mipmap.ic_bookmark_normal);
                        notifyFavoriteChange();
                    }
                } else { //add to favorite
                    ok = wordRepository.addFavorite(v.getContext(), nameObject);
                    if (ok) {
                        ImageView thumbFav = (ImageView) v;
                        thumbFav.setImageResource(R.mipmap.ic_bookmark_focus);
                        notifyFavoriteChange();
                    }
                }
            }
        });

        // Same toggle as favoriteSetIcon. Both icons carry it because only one of them is visible,
        // depending on whether a family name is present.
        holder.favoriteUnsetIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean ok = false;
                // 取消收藏
                if (wordRepository.getFavoriteIndex().get(nameObject.name) != null) {
                    ok = wordRepository.removeFavorite(v.getContext(), nameObject);
                    if (ok) {
                        ImageView thumbFav = (ImageView) v;
                        thumbFav.setImageResource(R.mipmap.ic_bookmark_normal);
                        notifyFavoriteChange();
                    }
                } else { //add to favorite
                    ok = wordRepository.addFavorite(v.getContext(), nameObject);
                    if (ok) {
                        ImageView thumbFav = (ImageView) v;
                        thumbFav.setImageResource(R.mipmap.ic_bookmark_focus);
                        notifyFavoriteChange();
                    }
                }
            }
        });

        return v;
    }


    /**
     * Holds the child views of one inflated card so a recycled card is bound without searching its
     * layout again. One instance is stored as each card view's tag.
     */
    public final class ViewHolder { //holder变量（存放各种UI对象）
        public LinearLayout contentLayout;
        public RelativeLayout titleLayout;
        public RelativeLayout scoreRow;
        // 姓氏
        public TextView scoreTitle;
        public TextView familyNameChar;
        public TextView familyNamePinyin;
        public TextView familyNameWuxing;
        public ImageView familyNameBg;
        public TextView familyNameChar2;
        public TextView familyNamePinyin2;
        public TextView familyNameWuxing2;
        public ImageView familyNameBg2;
        // 姓名第一字
        public TextView nameChar0;
        public TextView wuxing0;
        public TextView pinyin0;
        public ImageView nameBg0;
        // 姓名第二字
        public TextView nameChar1;
        public TextView wuxing1;
        public TextView pinyin1;
        // 姓名引用来源
        public RelativeLayout dynastyRow1;
        public RelativeLayout dynastyRow2;
        // 引用来源正文
        public TextView context0;
        public TextView context1;
        public TextView context2;
        // 第一个引用
        public TextView source0;
        public TextView dynasty0;
        public TextView dynastySecond0;
        // 第二个引用
        public TextView source1;
        public TextView dynasty1;
        public TextView dynastySecond1;
        // 第三个引用
        public TextView source2;
        public TextView dynasty2;
        public TextView dynastySecond2;
        // 操作按钮
        public RelativeLayout shareRow;
        public RelativeLayout detailRow;
        public ImageView shareIcon;
        public TextView shareButton;
        public ImageView detailIcon;
        public TextView detail;
        public TextView totalScore;
        public ImageView favoriteUnsetIcon;
        public ImageView favoriteSetIcon;
    }

    /**
     * Builds new birth data from a name's own fields: family name, sex and birth date and hour. It
     * then runs goParseWXBZ before returning. A null name gives null, and each call creates a new
     * object.
     */
    public BornDataObject toBornData(NameObject name) {
        if (name == null) {
            return null;
        }
        BornDataObject bornData = new BornDataObject();
        bornData.firstname = name.firstname;
        bornData.sex = name.sex;
        bornData.year = name.year;
        bornData.month = name.month;
        bornData.day = name.day;
        bornData.hour = name.hour;
        bornData.goParseWXBZ();
        return bornData;
    }

    /**
     * The name is sent as the text of its JSON form under EXTRA_TEXT, and the birth data under the
     * "borndata" key. Both are read inside the click, so activity must be set by then.
     */
    private void startShare(NameObject name, BornDataObject bornData) {
        Intent sendIntent = new Intent(activity, ShareActivity.class);
        sendIntent.putExtra(Intent.EXTRA_TEXT, name.toJSON().toString());
        sendIntent.putExtra("borndata", bornData);
        activity.startActivity(sendIntent);
    }

    /**
     * Unlike startShare, this passes the NameObject itself under "name", alongside the same
     * "borndata" extra.
     */
    private void openDetail(NameObject name, BornDataObject bornData) {
        Intent detailIntent = new Intent(activity, DetailActivity.class);
        detailIntent.putExtra("name", name);
        detailIntent.putExtra("borndata", bornData);
        activity.startActivity(detailIntent);
    }

    /**
     * Sends a broadcast with the action string ACTION_FAVORITE_CHANGE and an int extra under
     * BUNDLE_FAVORITE_FROM, so any receiver registered for that action can react. It logs at error
     * level each time it is called.
     */
    private void notifyFavoriteChange() {
        Log.e(TAG, "notifyFavoriteChange");
        Intent intent = new Intent();
        intent.setAction("ACTION_FAVORITE_CHANGE");
        intent.putExtra("BUNDLE_FAVORITE_FROM", 16);
        activity.sendBroadcast(intent);
    }

}
