/*
 * Shows a pronunciation table and an analysis text for a full name, built from the surname in a
 * BornDataObject and a given-name string. bind stores both and decides from the surname length
 * whether the one- or two-character surname table applies. It then calls initCells, which hides
 * the unused table and wires the cell fields to the shown one, and updateContent, which looks up
 * each character with NameRepository.findWord and fills the cells and the text. onFinishInflate
 * must run before bind, and the cell fields are only set once bind has run.
 */
package com.mellenia.jindianname.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellenia.jindianname.AppUtils;
import com.mellenia.jindianname.R;
import com.mellenia.jindianname.repository.NameRepository;
import com.mellenia.jindianname.table.BornDataObject;
import com.mellenia.jindianname.table.WordObject;

public class FYinSubPage extends LinearLayout {
    private final static String TAG = "FYinSubPage";

    /**
     * Two alternative tables in the layout: singleLayout has four columns for a one-character
     * surname, and fxLayout has five for a two-character surname.
     */
    private LinearLayout singleLayout;
    private LinearLayout fxLayout;

    /**
     * Cells are named by row, then column. In updateContent, row 1 holds characters, row 2 holds
     * each word's first pinyin and row 3 holds each word's getPZText result. Columns from 2 onward
     * run through the surname characters, then the two given-name characters.
     */
    private TextView cell11Title;
    private TextView cell12Title;
    private TextView cell13Title;
    private TextView cell14Title;
    private TextView cell15Title;

    private TextView cell21Title;
    private TextView cell22Title;
    private TextView cell23Title;
    private TextView cell24Title;
    private TextView cell25Title;

    private TextView cell31Title;
    private TextView cell32Title;
    private TextView cell33Title;
    private TextView cell34Title;
    private TextView cell35Title;

    private TextView fayinLabel;
    private TextView fayinContent;

    // data other
    private NameRepository dataManager;
    /**
     * Inputs from the last bind and the words found for them. Each updateContent call overwrites
     * surnameWord, nameWord1 and nameWord2; secondSurnameWord is refreshed only when the surname
     * has two characters.
     */
    private BornDataObject bornData;
    private String name;
    /**
     * True when the surname has more than one character. It decides which table is used, which
     * fifth-column cells exist and which branch of updateContent runs.
     */
    private boolean isTwoCharSurname;
    private WordObject surnameWord;
    private WordObject secondSurnameWord;
    private WordObject nameWord1;
    private WordObject nameWord2;

    public FYinSubPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Single shared repository, used for every character lookup in updateContent.
        dataManager = NameRepository.getInstance();
        isTwoCharSurname = false;

        singleLayout = (LinearLayout) findViewById(R.id.detail_fayin_table_single_layout);
        fxLayout = (LinearLayout) findViewById(R.id.detail_fayin_table_fx_layout);

        fayinLabel = (TextView) findViewById(R.id.fayin_analytics_label);
        fayinLabel.setTypeface(AppUtils.getTypeface(getContext(), AppUtils.FONT_SECONDARY));
        fayinContent = (TextView) findViewById(R.id.fayin_analytics_content);
        fayinContent.setTypeface(AppUtils.getTypeface(getContext(), AppUtils.FONT_PRIMARY));
    }

    /**
     * bornData and its firstname must be non-null here, because firstname.length() is read before
     * any check. For example, firstname "AB" sets isTwoCharSurname and selects the five-column
     * table, while "A" selects the four-column one.
     */
    public void bind(BornDataObject bornData, String name) {
        this.bornData = bornData;
        this.name = name;

        if (this.bornData.firstname.length() > 1)
            isTwoCharSurname = true;
        else
            isTwoCharSurname = false;

        initCells();

        updateContent();
    }

    /**
     * Table chosen by the last initCells call. Every cell lookup searches only inside it, because
     * the same cell ids are looked up in whichever table is active.
     */
    private LinearLayout activeLayout;

    private void initCells() {
        if (isTwoCharSurname) {
            activeLayout = fxLayout;
            singleLayout.setVisibility(View.GONE);
        } else {
            activeLayout = singleLayout;
            fxLayout.setVisibility(View.GONE);
        }

        cell11Title = (TextView) activeLayout.findViewById(R.id.cell_11_title);
        cell11Title.setTypeface(AppUtils.getTypeface(getContext(), AppUtils.FONT_PRIMARY));
        cell12Title = (TextView) activeLayout.findViewById(R.id.cell_12_title);
        cell12Title.setTypeface(AppUtils.getTypeface(getContext(), AppUtils.FONT_PRIMARY));
        cell13Title = (TextView) activeLayout.findViewById(R.id.cell_13_title);
        cell13Title.setTypeface(AppUtils.getTypeface(getContext(), AppUtils.FONT_PRIMARY));
        cell14Title = (TextView) activeLayout.findViewById(R.id.cell_14_title);
        cell14Title.setTypeface(AppUtils.getTypeface(getContext(), AppUtils.FONT_PRIMARY));

        // Only the fx layout has a fifth column. In the single case cell15, cell25 and cell35 stay
        // null, and they are only touched under isTwoCharSurname.
        if (isTwoCharSurname) {
            cell15Title = (TextView) activeLayout.findViewById(R.id.cell_15_title);
            cell15Title.setTypeface(AppUtils.getTypeface(getContext(), AppUtils.FONT_PRIMARY));
        }

        cell21Title = (TextView) activeLayout.findViewById(R.id.cell_21_title);
        cell21Title.setTypeface(AppUtils.getTypeface(getContext(), AppUtils.FONT_PRIMARY));
        cell22Title = (TextView) activeLayout.findViewById(R.id.cell_22_title);
        cell22Title.setTypeface(AppUtils.getTypeface(getContext(), AppUtils.FONT_PRIMARY));
        cell23Title = (TextView) activeLayout.findViewById(R.id.cell_23_title);
        cell23Title.setTypeface(AppUtils.getTypeface(getContext(), AppUtils.FONT_PRIMARY));
        cell24Title = (TextView) activeLayout.findViewById(R.id.cell_24_title);
        cell24Title.setTypeface(AppUtils.getTypeface(getContext(), AppUtils.FONT_PRIMARY));

        if (isTwoCharSurname) {
            cell25Title = (TextView) activeLayout.findViewById(R.id.cell_25_title);
            cell25Title.setTypeface(AppUtils.getTypeface(getContext(), AppUtils.FONT_PRIMARY));
        }

        cell31Title = (TextView) activeLayout.findViewById(R.id.cell_31_title);
        cell31Title.setTypeface(AppUtils.getTypeface(getContext(), AppUtils.FONT_PRIMARY));
        cell32Title = (TextView) activeLayout.findViewById(R.id.cell_32_title);
        cell32Title.setTypeface(AppUtils.getTypeface(getContext(), AppUtils.FONT_PRIMARY));
        cell33Title = (TextView) activeLayout.findViewById(R.id.cell_33_title);
        cell33Title.setTypeface(AppUtils.getTypeface(getContext(), AppUtils.FONT_PRIMARY));
        cell34Title = (TextView) activeLayout.findViewById(R.id.cell_34_title);
        cell34Title.setTypeface(AppUtils.getTypeface(getContext(), AppUtils.FONT_PRIMARY));

        if (isTwoCharSurname) {
            cell35Title = (TextView) activeLayout.findViewById(R.id.cell_35_title);
            cell35Title.setTypeface(AppUtils.getTypeface(getContext(), AppUtils.FONT_PRIMARY));
        }
    }

    /**
     * Returns early without bound data. name must have at least two characters. findWord must find
     * both of name's characters, since nameWord1 and nameWord2 are used without null checks. If
     * surnameWord or secondSurnameWord is missing, its cells and the analysis text keep whatever they
     * showed before.
     */
    public void updateContent() {
        if (bornData == null || bornData.firstname == null)
            return;

        // Each lookup passes the application context and a one-character string. Only the first
        // two characters of name are looked up, so any further characters never appear in the
        // table or the text.
        surnameWord = dataManager.findWord(getContext().getApplicationContext(), String.valueOf(bornData.firstname.charAt(0)));

        if (isTwoCharSurname)
            secondSurnameWord = dataManager.findWord(getContext().getApplicationContext(), String.valueOf(bornData.firstname.charAt(1)));

        nameWord1 = dataManager.findWord(getContext().getApplicationContext(), String.valueOf(name.charAt(0)));
        nameWord2 = dataManager.findWord(getContext().getApplicationContext(), String.valueOf(name.charAt(1)));

        // The first surname character is taken straight from bornData, so this cell is filled even
        // when findWord returned null for it.
        cell12Title.setText(String.valueOf(bornData.firstname.charAt(0)));

        if (isTwoCharSurname) {
            cell13Title.setText(String.valueOf(bornData.firstname.charAt(1)));
            cell14Title.setText(nameWord1.character);
            cell15Title.setText(nameWord2.character);

            if (surnameWord != null)
                cell22Title.setText(surnameWord.pinyins.get(0));
            if (secondSurnameWord != null)
                cell23Title.setText(secondSurnameWord.pinyins.get(0));
            cell24Title.setText(nameWord1.pinyins.get(0));
            cell25Title.setText(nameWord2.pinyins.get(0));

            if (surnameWord != null)
                cell32Title.setText(surnameWord.getPZText());
            if (secondSurnameWord != null)
                cell33Title.setText(secondSurnameWord.getPZText());
            cell34Title.setText(nameWord1.getPZText());
            cell35Title.setText(nameWord2.getPZText());

            // The analysis text needs both surname words; otherwise fayinContent keeps its
            // previous text. The format string gets two arguments: the whole name wrapped in 【】
            // inside a font tag, and the four getPZ results joined and quoted. For example,
            // surname AB with name CD gives 【ABCD】 and the PZ values of A, B, C and D in that
            // order.
            if (surnameWord != null && secondSurnameWord != null) {
                String first4 = surnameWord.character + secondSurnameWord.character;
                String pz4 = surnameWord.getPZ() + secondSurnameWord.getPZ();
                String n1 = nameWord1.character;
                String n2 = nameWord2.character;

                String pingyiString = String.format(getResources().getString(R.string.pingyi_dianpin_analytics),
                        "<font color=\"#c49b2f\">【" + first4 + n1 + n2 + "】</font>",
                        "<font color=\"#c49b2f\">'" + pz4 + nameWord1.getPZ() + nameWord2.getPZ() + "'</font>");

                // buildToneNote receives the flag and the first pinyin type of each character. Its
                // result is appended to the formatted text, and Html.fromHtml renders the whole
                // string so that the font color tags take effect.
                String lianpin = AppUtils.buildToneNote(isTwoCharSurname, surnameWord.pinyinTypes.get(0), secondSurnameWord.pinyinTypes.get(0), nameWord1.pinyinTypes.get(0), nameWord2.pinyinTypes.get(0));

                fayinContent.setText(Html.fromHtml(pingyiString + lianpin));
            }
        } else {
            cell13Title.setText(nameWord1.character);
            cell14Title.setText(nameWord2.character);
            if (surnameWord != null)
                cell22Title.setText(surnameWord.pinyins.get(0));
            cell23Title.setText(nameWord1.pinyins.get(0));
            cell24Title.setText(nameWord2.pinyins.get(0));

            if (surnameWord != null)
                cell32Title.setText(surnameWord.getPZText());
            cell33Title.setText(nameWord1.getPZText());
            cell34Title.setText(nameWord2.getPZText());

            // Same analysis for a three-character name, with no 【】 around the name. buildToneNote
            // receives 0 in the second-surname slot.
            if (surnameWord != null) {
                String first3 = surnameWord.character;
                String pz3 = surnameWord.getPZ();

                String n1 = nameWord1.character;
                String n2 = nameWord2.character;

                String pingyiString = String.format(getResources().getString(R.string.pingyi_dianpin_analytics),
                        "<font color=\"#c49b2f\">" + first3 + n1 + n2 + "</font>",
                        "<font color=\"#c49b2f\">'" + pz3 + nameWord1.getPZ() + nameWord2.getPZ() + "'</font>");

                String lianpin = AppUtils.buildToneNote(isTwoCharSurname, surnameWord.pinyinTypes.get(0), 0, nameWord1.pinyinTypes.get(0), nameWord2.pinyinTypes.get(0));

                fayinContent.setText(Html.fromHtml(pingyiString + lianpin));
            }
        }
    }
}
