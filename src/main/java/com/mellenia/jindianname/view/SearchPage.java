/*
 * A form view that collects a surname, an optional single character the name must contain, a sex,
 * a birth time and up to eight source books, then validates them and opens SearchResultActivity.
 * onFinishInflate loads the saved BornDataObject, wires every control and pre-fills surname, sex
 * and birth time from it. The two text watchers keep firstName and containChar in step with their
 * inputs. The birth time comes back through setBornTime from BornTimeDialog, and book choices
 * arrive through updateSelectedBooks, which keeps selectedBooks and the tag views in booksLayout
 * together. setActivity must be called before a search or dialog click, because the Intent and
 * both dialogs are built from that activity.
 */
package com.mellenia.jindianname.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mellenia.jindianname.AppUtils;
import com.mellenia.jindianname.R;
import com.mellenia.jindianname.SearchResultActivity;
import com.mellenia.jindianname.table.BornDataObject;

import java.util.HashSet;
import java.util.Iterator;

public class SearchPage extends RelativeLayout implements View.OnClickListener {
    private static final String TAG = "SearchPage";

    private TextView firstNameLabel;
    private TextView containLabel;
    private TextView fromLabel;
    private TextView chooseBooksButton;
    private TextView searchButton;
    private TextView bornTimeView;
    private TextView bornTimeChooseButton;
    private EditText firstNameInput;
    private EditText containInput;
    
    private TextView booksHint;

    private ImageView maleIcon;
    private ImageView femaleIcon;
    
    /**
     * Titles of the chosen books. It is a HashSet, so a title can never be held twice, and its
     * size drives both the eight-book limit and whether the hint is visible.
     */
    private HashSet<String> selectedBooks;
    
    private AutoWrapLinearlayout booksLayout;
    
    private boolean isMale;
    private String firstName;
    private String containChar;
    
    
    private Activity activity;

    /**
     * Shared, mutable birth record. It is loaded on inflate, edited by setBornTime and
     * startSearch, passed to BornTimeDialog and to the result Intent, and saved back after a
     * search.
     */
    private BornDataObject bornData;

    public SearchPage(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Must run before the widgets are filled, because the surname, sex and birth-time defaults
        // set below all read from it.
        bornData = AppUtils.loadBornData(this.getContext()); 
        
        TextView title = (TextView) this.findViewById(R.id.title);
        title.setTypeface(AppUtils.getTypeface(this.getContext(),
                AppUtils.FONT_TEXT));

        
        selectedBooks = new HashSet<String>();
        booksLayout = (AutoWrapLinearlayout) findViewById(R.id.searchfrom_books_ll);
        
        
        
        firstNameLabel = (TextView) this.findViewById(R.id.firstname_tv);
        firstNameLabel.setTypeface(AppUtils.getTypeface(this.getContext(),
                AppUtils.FONT_TEXT));
        
        containLabel = (TextView) this.findViewById(R.id.searchcontain_tv);
        containLabel.setTypeface(AppUtils.getTypeface(this.getContext(),
                AppUtils.FONT_TEXT));

        fromLabel = (TextView) this.findViewById(R.id.searchfrom_tv);
        fromLabel.setTypeface(AppUtils.getTypeface(this.getContext(),
                AppUtils.FONT_TEXT));

      
      chooseBooksButton = (TextView) this.findViewById(R.id.searchfrom_choose);
      chooseBooksButton.setTypeface(AppUtils.getTypeface(this.getContext(),
              AppUtils.FONT_TEXT));
      chooseBooksButton.setOnClickListener(this);


        searchButton = (TextView) this.findViewById(R.id.btn_goto_search);
        searchButton.setOnClickListener(this);
        searchButton.setTypeface(AppUtils.getTypeface(this.getContext(),
                AppUtils.FONT_BUTTON));
        
        containInput = (EditText) this.findViewById(R.id.searchcontain_et);
        containInput.setTypeface(AppUtils.getTypeface(this.getContext(), AppUtils.FONT_TEXT));
        // Only afterTextChanged does any work; the other two callbacks are required by TextWatcher
        // and are left empty.
        containInput.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                containChar = s.toString();                
            }
        });

        TextView bornTimeLabel = (TextView) this.findViewById(R.id.born_tv);
        bornTimeLabel.setTypeface(AppUtils.getTypeface(this.getContext(),
                AppUtils.FONT_TEXT));
        
        bornTimeView = (TextView) this.findViewById(R.id.born_time);
        bornTimeView.setTypeface(AppUtils.getTypeface(this.getContext(),
                AppUtils.FONT_TEXT));
        

        bornTimeChooseButton = (TextView) this
                .findViewById(R.id.born_time_choose);
        bornTimeChooseButton.setTypeface(AppUtils.getTypeface(this.getContext(),
                AppUtils.FONT_TEXT));
        bornTimeChooseButton.setOnClickListener(this);
        
        booksHint = (TextView) this.findViewById(R.id.searchfrom_books);
        booksHint.setTypeface(AppUtils.getTypeface(this.getContext(),
                AppUtils.FONT_TEXT));

        firstNameInput = (EditText) this.findViewById(R.id.firstname_et);
        firstNameInput
                .setTypeface(AppUtils.getTypeface(this.getContext(), AppUtils.FONT_TEXT));
        
        // Pre-fills the surname and puts the cursor after it. This happens before the watcher is
        // attached, so firstName is set separately further down.
        if (bornData.firstname != null && bornData.firstname.length() > 0) {
          firstNameInput.setText(bornData.firstname);
          firstNameInput.setSelection(bornData.firstname.length());
        }
        firstNameInput.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                firstName = s.toString();
                
            }
        });

        maleIcon = (ImageView) this.findViewById(R.id.ic_sex_male_iv);
        maleIcon.setOnClickListener(this);
        femaleIcon = (ImageView) this.findViewById(R.id.ic_sex_female_iv);
        femaleIcon.setOnClickListener(this);
        
        // A stored sex of 1 means male; any other value, including 0, starts the page on female.
        isMale = bornData.sex == 1;
        firstName = bornData.firstname;
        // The contained character is not restored from saved data, so each visit starts with no
        // such constraint.
        containChar = null;
        

        setSex(isMale);
        
        // A year of 0 marks an unset birth time. Once a time is set, the text turns dark gray so
        // it reads as a real value rather than the default text.
        if (bornData.year != 0) {
            bornTimeView.setTextColor(Color.rgb(37, 45, 47));
        }
        bornTimeView.setText(bornData.getBornTimeText());
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ic_sex_male_iv:
                setSex(true);
                break;
            case R.id.ic_sex_female_iv:
                setSex(false);
                break;
            case R.id.searchfrom_choose:
                // Eight selected books is the ceiling: at eight or more a toast is shown and the
                // chooser is not opened.
                if (selectedBooks.size() >= 8) {
                    Toast.makeText(getContext(), "选择达到上限啦", Toast.LENGTH_SHORT).show();
                } else {
                    openBookChooser();
                }
                break;
            case R.id.btn_goto_search:
                startSearch();
                break;
            case R.id.born_time_choose:
                openBornTimeDialog();
                break;
        }
    }

    private void openBornTimeDialog() {
        // The dialog is given this page so it can report the chosen time back through setBornTime.
        BornTimeDialog dialog = new BornTimeDialog(bornData, this,
                this.activity, com.mellenia.jindianname.R.style.VIPDialog);
        dialog.show();
    }

    /**
     * Called from BornTimeDialog. It overwrites only the time fields of bornData, and those are
     * persisted only when a search is started.
     */
    public void setBornTime(int year, int month, int day, int hour) {
        bornData.year = year;
        bornData.month = month;
        bornData.day = day;
        bornData.hour = hour;
        bornTimeView.setTextColor(Color.rgb(37, 45, 47));
        bornTimeView.setText(bornData.getBornTimeText());
    }

    private void setSex(boolean isMale) {
        this.isMale = isMale;
        if (isMale) {
            maleIcon.setImageResource(R.mipmap.ic_sex_male_focus);
            femaleIcon.setImageResource(R.mipmap.ic_sex_female_normal);
        } else {
            maleIcon.setImageResource(R.mipmap.ic_sex_male_normal);
            femaleIcon.setImageResource(R.mipmap.ic_sex_female_focus);
        }
    }

    /**
     * Stops at the first failed check in checkInput, which has already shown its own toast.
     */
    private void startSearch() {
        if (!checkInput()) {
            return;
        }
        Intent intent = new Intent(activity, SearchResultActivity.class);
        intent.putExtra("firstname", firstName);
        intent.putExtra("containchar", containChar);
        intent.putExtra("directlyfrombook", false);
        // Surname and sex are copied into bornData before it is attached, so the result screen and
        // the saved copy both see them. Sex is stored as 1 for male and 2 for female.
        bornData.firstname = firstName;
        bornData.sex = isMale ? 1 : 2;
        intent.putExtra("borndata", bornData);
        
        // Joins the set with commas, so {A, B} gives "A,B". The order follows HashSet iteration,
        // not the order of selection, and with no books the extra is left out altogether.
        if (selectedBooks.size() > 0) {
            Iterator<String> itr = selectedBooks.iterator();
            int i = 0;
            String books = "";
            while (itr.hasNext()) {
                if (i == 0) {
                    books = itr.next();
                } else {
                    books = books + "," + itr.next();
                }
                i ++;
            }
            
            intent.putExtra("books", books);
        }
        
        activity.startActivity(intent);
        // Saved after the activity start call, so the stored data includes this search's surname
        // and sex.
        AppUtils.saveBornData(getContext(), bornData);
    }

    /**
     * Checks run in a fixed order and the first failure wins: an empty surname, any non-Chinese
     * character, more than two characters, more than one contained character, and finally an unset
     * birth year.
     */
    private boolean checkInput() {
        if (TextUtils.isEmpty(firstName)) {
            Toast.makeText(getContext(), "请输入姓氏！", Toast.LENGTH_SHORT).show();
            return false;
        }
        boolean hasNonChinese = false;
        int count = firstName.length();
        for (int i = 0; i < count; i ++) {
            // Each character is tested as its own one-character string, and the first failure ends
            // the loop.
            if (!AppUtils.isChineseChar(String.valueOf(firstName.charAt(i)))) {
              hasNonChinese = true;
              break;
            }
        }
        
        if (hasNonChinese) {
            Toast.makeText(getContext(), "请输入最多2个汉字！", Toast.LENGTH_SHORT).show();
            return false;
        }
        
        if (firstName.length() > 2) {
            Toast.makeText(getContext(), "请输入最多2个汉字！", Toast.LENGTH_SHORT).show();
            return false;
        }
        
        // An empty contained character is allowed and means no constraint.
        if (!TextUtils.isEmpty(containChar) && containChar.length() > 1) {
            Toast.makeText(getContext(), "只能设置1个包含汉字！", Toast.LENGTH_SHORT).show();
            return false;
        }

        
        if (bornData.year == 0) {
            Toast.makeText(getContext(), "为了更好地进行名字解析，请设定出生时辰！", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }
    
    private void openBookChooser() {
        SearchChooseDialog chooseDialog = new SearchChooseDialog(activity, R.style.ShengDialog);
        chooseDialog.setSearchPage(this);
        chooseDialog.show();
    }
    
    /**
     * There are three cases. The all-books label clears every selection and tag and shows the
     * hint. isNeedClear replaces the selection with this one book. Otherwise the book is added
     * once and duplicates are ignored. A null or empty name adds an all-books tag without touching
     * selectedBooks, and author and dynasty are not read here.
     */
    public void updateSelectedBooks(boolean isNeedClear, String shengBook, String author, String dynasty) {
        
        if (shengBook != null && shengBook.length() > 0) {
            if (shengBook.equals(getResources().getString(R.string.searchbook_allbook))) {
                selectedBooks.clear();
                booksLayout.removeAllViews();
                booksHint.setVisibility(View.VISIBLE);
            } else if (isNeedClear) {
                // Clearing the set first makes its size 1 after the add, which makes addBookTag
                // drop the old tags, so exactly one tag remains.
                selectedBooks.clear();
                
                selectedBooks.add(shengBook);
                
                addBookTag(shengBook);
            } else {
                if (!selectedBooks.contains(shengBook)) {
                    selectedBooks.add(shengBook);
                    addBookTag(shengBook);
                }
            }
        } else {
            addBookTag(getResources().getString(R.string.searchbook_allbook));
        }
    }
    
    private void addBookTag(String bookname) {
        if (bookname == null || bookname.length() == 0) {
            booksHint.setVisibility(View.VISIBLE);
            return;
        }
        
        // A set size of one means this is the first tag, so earlier views such as an all-books tag
        // are removed first; later additions keep the existing tags.
        if (selectedBooks.size() == 1) {
            booksLayout.removeAllViews();
        }
        
        RelativeLayout item = (RelativeLayout) View
                .inflate(getContext(), R.layout.choose_book, null);
        TextView title = (TextView) item.findViewById(R.id.book_name_tv);
        title.setTypeface(AppUtils.getTypeface(getContext(), AppUtils.FONT_TEXT));
        title.setText(bookname);
        
        // The title is stored on the view so the click handler can remove the matching entry from
        // selectedBooks.
        item.setTag(bookname);
        
        // Tapping a tag removes both the view and its title from the set, and brings the hint back
        // once nothing is left.
        item.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                booksLayout.removeView(v);
                
                String bookName = (String) v.getTag();
                selectedBooks.remove(bookName);
                
                if (selectedBooks.size() == 0) {
                    booksHint.setVisibility(View.VISIBLE);
                }
            }
        });
        

        
        booksLayout.addView(item);
        
        booksHint.setVisibility(View.GONE);
    }
    
    /**
     * Replaces the current selection with one book, by taking the isNeedClear path of
     * updateSelectedBooks.
     */
    public void setBookDirectly(String bookname) {
        updateSelectedBooks(true, bookname, null, null);
    }
}
