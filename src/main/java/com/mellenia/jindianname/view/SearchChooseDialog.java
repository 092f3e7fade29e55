/*
 * Shows a tabbed picker of books, authors and dynasties taken from the shared NameRepository, and
 * hands one tapped entry on to a SearchPage. onCreate binds each of the three ListViews to its own
 * adapter over the matching repository list. The tab labels route through onClick to selectTab,
 * which swaps the visible panel, and the close icon dismisses the dialog. Tapping a row calls
 * submitSearch with only that row's value filled in and the other two null. submitSearch forwards
 * the value to SearchPage.updateSelectedBooks and then closes the dialog.
 */
package com.mellenia.jindianname.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellenia.jindianname.AppUtils;
import com.mellenia.jindianname.R;
import com.mellenia.jindianname.repository.NameRepository;
import com.mellenia.jindianname.table.AuthorObject;
import com.mellenia.jindianname.table.BookObject;
import com.mellenia.jindianname.table.DynastyObject;

import java.util.List;

public class SearchChooseDialog extends Dialog implements View.OnClickListener {
    private BookAdapter bookAdapter;
    private ListView bookListView;
    private RelativeLayout bookLayout;
    private TextView bookTextView;
    private AuthorAdapter authorAdapter;
    private ListView authorListView;
    private RelativeLayout authorLayout;
    private TextView authorTextView;
    private DynastyAdapter dynastyAdapter;
    private ListView dynastyListView;
    private RelativeLayout dynastyLayout;
    private TextView dynastyTextView;
    /**
     * Repository singleton fetched in onCreate; the row click handlers read it again when a row is
     * tapped, not only when the lists are filled.
     */
    private NameRepository searchDataSource;
    /**
     * Receiver of the chosen value; it stays null until setSearchPage runs.
     */
    private SearchPage searchPage;
    private ImageView closeImage;
    /**
     * Marker images, one per tab; selectTab keeps only the chosen tab's marker visible.
     */
    private ImageView bookImage;
    private ImageView authorImage;
    private ImageView dynastyImage;

    /**
     * Tab codes passed to selectTab. selectTab compares against the literals 1, 2 and 3, so these
     * values must keep matching those literals.
     */
    int TAB_BOOK = 1;
    int TAB_AUTHOR = 2;
    int TAB_DYNASTY = 3;

    public SearchChooseDialog(Context ctx, int themeResId) {
        super(ctx, themeResId);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.dialog_search_choose);
        // A tap outside closes the dialog without sending any choice to searchPage, just like the
        // close icon.
        setCanceledOnTouchOutside(true);

        searchDataSource = NameRepository.getInstance();

        bookImage = (ImageView) findViewById(R.id.sf_book_iv);
        authorImage = (ImageView) findViewById(R.id.sf_author_iv);
        dynastyImage = (ImageView) findViewById(R.id.sf_dynasty_iv);

        closeImage = (ImageView) findViewById(R.id.dialog_close);
        // onClick tells the close icon and the three labels apart by view id, so each must keep
        // the id it is matched on there.
        closeImage.setOnClickListener(this);

        bookLayout = (RelativeLayout) findViewById(R.id.book_rl);
        authorLayout = (RelativeLayout) findViewById(R.id.authors_rl);
        dynastyLayout = (RelativeLayout) findViewById(R.id.dynasty_rl);

        bookTextView = (TextView) findViewById(R.id.sf_book);
        bookTextView.setOnClickListener(this);

        authorTextView = (TextView) findViewById(R.id.sf_author);
        authorTextView.setOnClickListener(this);

        dynastyTextView = (TextView) findViewById(R.id.sf_dynasty);
        dynastyTextView.setOnClickListener(this);

        authorListView = (ListView) findViewById(R.id.authors_lv);

        bookListView = (ListView) findViewById(R.id.books_lv);

        dynastyListView = (ListView) findViewById(R.id.dynasty_lv);

        // Each adapter is attached before its data is set; getCount reports 0 while its list is
        // null, so this order never reads a null list.
        authorAdapter = new AuthorAdapter(getContext());
        authorListView.setAdapter(authorAdapter);
        authorAdapter.setAuthors(searchDataSource.getAuthors());
        authorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Only the author is passed; the book and dynasty are null. SearchPage reads only
                // the book, so this adds just an "all books" tag.
                SearchChooseDialog.this.submitSearch(null, searchDataSource.getAuthors().get(position).author, null);
            }
        });
        dynastyAdapter = new DynastyAdapter(getContext());
        dynastyListView.setAdapter(dynastyAdapter);
        dynastyAdapter.setDynasties(searchDataSource.getDynasties());
        dynastyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // position indexes a fresh getDynasties() result rather than the adapter's own
                // list, so it relies on the repository returning entries in the same order as when
                // the adapter was filled; the author and book handlers rely on the same thing.
                SearchChooseDialog.this.submitSearch(null, null, searchDataSource.getDynasties().get(position).dynasty);
            }
        });
        bookAdapter = new BookAdapter(getContext());
        bookListView.setAdapter(bookAdapter);
        bookAdapter.setBooks(searchDataSource.getBooks());
        bookListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Only the book is passed; author and dynasty go as null.
                SearchChooseDialog.this.submitSearch(searchDataSource.getBooks().get(position).book, null, null);
            }
        });
        // Only the three tab labels get the primary font here; row text gets it in each adapter's
        // getView.
        authorTextView.setTypeface(AppUtils.getTypeface(getContext(), AppUtils.FONT_PRIMARY));
        bookTextView.setTypeface(AppUtils.getTypeface(getContext(), AppUtils.FONT_PRIMARY));
        dynastyTextView.setTypeface(AppUtils.getTypeface(getContext(), AppUtils.FONT_PRIMARY));
    }

    @Override
    public void onClick(View view) {
        // Ids not listed below are ignored.
        int id = view.getId();
        if (id == R.id.sf_book) {
            selectTab(TAB_BOOK);
        } else if (id == R.id.sf_author) {
            selectTab(TAB_AUTHOR);
        } else if (id == R.id.sf_dynasty) {
            selectTab(TAB_DYNASTY);
        } else if (id == R.id.dialog_close) {
            dismiss();
        }
    }

    // 1 = books, 2 = authors, 3 = dynasties
    private void selectTab(int tab) {
        // Each branch makes one panel and one marker visible and hides the other two of each. It
        // also gives only the chosen label the highlight colour. A value outside 1 to 3 leaves
        // every view as it is. onCreate never calls this, so the first panel shown comes from the
        // layout.
        if (tab == 1) {
            bookLayout.setVisibility(View.VISIBLE);
            authorLayout.setVisibility(View.GONE);
            dynastyLayout.setVisibility(View.GONE);

            bookImage.setVisibility(View.VISIBLE);
            authorImage.setVisibility(View.GONE);
            dynastyImage.setVisibility(View.GONE);

            // Highlight colour for the chosen label; the other two labels go back to the grey
            // rgb(65, 65, 65).
            bookTextView.setTextColor(Color.rgb(197, 156, 31));
            authorTextView.setTextColor(Color.rgb(65, 65, 65));
            dynastyTextView.setTextColor(Color.rgb(65, 65, 65));
        } else if (tab == 2) {
            bookLayout.setVisibility(View.GONE);
            authorLayout.setVisibility(View.VISIBLE);
            dynastyLayout.setVisibility(View.GONE);

            bookImage.setVisibility(View.GONE);
            authorImage.setVisibility(View.VISIBLE);
            dynastyImage.setVisibility(View.GONE);

            bookTextView.setTextColor(Color.rgb(65, 65, 65));
            authorTextView.setTextColor(Color.rgb(197, 156, 31));
            dynastyTextView.setTextColor(Color.rgb(65, 65, 65));
        } else if (tab == 3) {
            bookLayout.setVisibility(View.GONE);
            authorLayout.setVisibility(View.GONE);
            dynastyLayout.setVisibility(View.VISIBLE);

            bookImage.setVisibility(View.GONE);
            authorImage.setVisibility(View.GONE);
            dynastyImage.setVisibility(View.VISIBLE);

            bookTextView.setTextColor(Color.rgb(65, 65, 65));
            authorTextView.setTextColor(Color.rgb(65, 65, 65));
            dynastyTextView.setTextColor(Color.rgb(197, 156, 31));
        }
    }

    private void submitSearch(String book, String author, String dynasty) {
        // Every call from this class fills exactly one of book, author and dynasty. This throws
        // NullPointerException if setSearchPage was never called, and in that case dismiss is not
        // reached.
        searchPage.updateSelectedBooks(false, book, author, dynasty);
        dismiss();
    }

    /**
     * Adapter for the book list. AuthorAdapter and DynastyAdapter below follow the same pattern
     * and share the item_search_choose row layout; they differ only in the item type and the field
     * shown.
     */
    static class BookAdapter extends BaseAdapter {
        List<BookObject> books;
        LayoutInflater inflater;

        public BookAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        /**
         * Only keeps the reference; getCount and getView read this list directly, so the rows
         * follow whatever list was last set.
         */
        public void setBooks(List<BookObject> list) {
            this.books = list;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so no rows are requested before setBooks is called.
            return this.books == null ? 0 : books.size();
        }

        @Override
        public Object getItem(int position) {
            // Throws if the list is null or position is not below getCount().
            return this.books.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the position itself, so ids are not stable if the list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BookViewHolder holder;
            // With no view to reuse, a row is inflated and its TextView is kept in a holder stored
            // as the view's tag. Recycled rows then get the TextView back from the tag without
            // calling findViewById.
            if (convertView == null) {
                holder = new BookViewHolder();
                convertView = inflater.inflate(R.layout.item_search_choose, null);
                holder.title = (TextView) convertView.findViewById(R.id.choose_title);
                convertView.setTag(holder);
            } else {
                holder = (BookViewHolder) convertView.getTag();
            }
            BookObject bookObject = this.books.get(position);
            holder.title.setText(bookObject.book);
            // The typeface is set on every bind, for new and recycled rows alike.
            holder.title.setTypeface(AppUtils.getTypeface(inflater.getContext(), AppUtils.FONT_PRIMARY));
            return convertView;
        }

        /**
         * Caches the row's title TextView for reuse through the view tag.
         */
        public final class BookViewHolder {
            public TextView title;

            public BookViewHolder() {
            }
        }
    }

    /**
     * Same pattern as BookAdapter, over AuthorObject entries and showing their author field.
     */
    static class AuthorAdapter extends BaseAdapter {
        List<AuthorObject> authors;
        LayoutInflater inflater;

        public AuthorAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void setAuthors(List<AuthorObject> list) {
            this.authors = list;
        }

        @Override
        public int getCount() {
            return this.authors == null ? 0 : authors.size();
        }

        @Override
        public Object getItem(int position) {
            // Throws if the list is null or position is out of range.
            return this.authors.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AuthorViewHolder holder;
            if (convertView == null) {
                holder = new AuthorViewHolder();
                convertView = inflater.inflate(R.layout.item_search_choose, null);
                holder.title = (TextView) convertView.findViewById(R.id.choose_title);
                convertView.setTag(holder);
            } else {
                holder = (AuthorViewHolder) convertView.getTag();
            }
            AuthorObject authorObject = this.authors.get(position);
            holder.title.setText(authorObject.author);
            holder.title.setTypeface(AppUtils.getTypeface(inflater.getContext(), AppUtils.FONT_PRIMARY));
            return convertView;
        }

        public final class AuthorViewHolder {
            public TextView title;

            public AuthorViewHolder() {
            }
        }
    }

    /**
     * Same pattern as BookAdapter, over DynastyObject entries and showing their dynasty field.
     */
    static class DynastyAdapter extends BaseAdapter {
        List<DynastyObject> dynasties;
        LayoutInflater inflater;

        public DynastyAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void setDynasties(List<DynastyObject> list) {
            this.dynasties = list;
        }

        @Override
        public int getCount() {
            // A null list counts as empty until setDynasties runs.
            return this.dynasties == null ? 0 : dynasties.size();
        }

        @Override
        public Object getItem(int position) {
            return this.dynasties.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DynastyViewHolder holder;
            if (convertView == null) {
                holder = new DynastyViewHolder();
                convertView = inflater.inflate(R.layout.item_search_choose, null);
                holder.title = (TextView) convertView.findViewById(R.id.choose_title);
                convertView.setTag(holder);
            } else {
                holder = (DynastyViewHolder) convertView.getTag();
            }
            DynastyObject dynastyObject = this.dynasties.get(position);
            holder.title.setText(dynastyObject.dynasty);
            holder.title.setTypeface(AppUtils.getTypeface(inflater.getContext(), AppUtils.FONT_PRIMARY));
            return convertView;
        }

        public final class DynastyViewHolder {
            public TextView title;

            public DynastyViewHolder() {
            }
        }
    }

    /**
     * Must be called before any row is tapped, because submitSearch uses this field without a null
     * check.
     */
    public void setSearchPage(SearchPage searchPage) {
        this.searchPage = searchPage;
    }
}
