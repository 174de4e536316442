/*
 * Runs a search screen that switches one container between a history page and a results page. The
 * keyword comes from the toolbar edit box or from a pick in history. onPostCreate builds the
 * custom toolbar, attaches the edit listeners, then creates or recovers both fragments and shows
 * history. Keywords from the keyboard's search action, the toolbar button or onKeywordSelected all
 * reach search. search records the keyword in HistoryStore, either adding it or refreshing its
 * timestamp, puts it in the edit box, hides the keyboard and shows the results. showingResult
 * decides whether the toolbar button searches or toggles the filter panel, and whether back
 * returns to history.
 */
package com.brilazo.daguzhe.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brilazo.common.util.AppUtils;
import com.brilazo.common.util.ViewUtils;
import com.brilazo.daguzhe.R;
import com.brilazo.daguzhe.database.HistoryStore;
import com.brilazo.daguzhe.fragments.SearchChidFragment;
import com.brilazo.daguzhe.fragments.SearchHisFragment;

public class SearchActivity extends AppCompatActivity implements SearchHisFragment.KeywordListener {
    /**
     * Fragment tags, used both to add the pages and to find them again after a recreation.
     */
    private static String HISTORY_TAG = "history";
    private static String RESULT_TAG = "result";
    TextView searchButton;
    private Context context;
    private EditText searchEdit;
    private SearchHisFragment historyFragment;
    private SearchChidFragment resultFragment;
    /**
     * True while the results page is visible. It changes the toolbar button label, the button's
     * action and back handling.
     */
    private boolean showingResult = false;
    /**
     * The last keyword searched. It lets repeated submissions of the same word be skipped and is
     * passed to the results fragment.
     */
    private String keyword;

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        View titleView = View.inflate(context, R.layout.actionbar_search, null);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(titleView);
        // Both toolbar icons are drawn at 18 dp: the back icon in gray and the search icon in the
        // title color.
        ViewUtils.setTintedIcon(titleView, R.id.img_back, R.raw.nav_ic_back_18x18, Color.parseColor("#929292"), AppUtils.dpToPx(context, 18.0F));
        ViewUtils.setTintedIcon(titleView, R.id.img_seach, R.raw.nav_ic_search_18px, ContextCompat.getColor(context, R.color.color_class_title), AppUtils.dpToPx(context, 18.0F));
        titleView.findViewById(R.id.lin_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        searchButton = (TextView) titleView.findViewById(R.id.tv_search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With history showing the button searches and saves the typed text. With results
                // showing it toggles the filter panel.
                if (!showingResult) {
                    search(searchEdit.getText().toString().trim(), true);
                }else {
                    openFilter();
                }
            }
        });
        // Assigned after the click listener is set. That works because the listener only reads
        // searchEdit when clicked.
        searchEdit = (EditText) titleView.findViewById(R.id.tv_search_content);
    }

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, SearchActivity.class);
        context.startActivity(intent);
    }

    private void bindListeners() {
        searchEdit.setText("");
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent key) {
                // Accepts the keyboard's search action, or an Enter key event when the keyboard
                // sends one.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (key != null && key.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    String keyword = searchEdit.getText().toString().trim();
                    // Skips empty text and the keyword already shown. History is saved here, so
                    // search is called with needSave false and the word is not stored twice.
                    if (!TextUtils.isEmpty(keyword) && !keyword.equals(SearchActivity.this.keyword)) {
                        if(!HistoryStore.getInstance(context).hasHistory(keyword)) {
                            HistoryStore.getInstance(context).addHistory(keyword);
                        }else {
                            HistoryStore.getInstance(context).updateHistory(keyword, System.currentTimeMillis());
                        }
                        if (historyFragment != null) {
                            historyFragment.refreshHistory();
                        }
                        SearchActivity.this.keyword = keyword;
                        search(keyword, false);
                    }
                    // Every search action is consumed, even a skipped one, so the keyboard does
                    // not act on it further.
                    return true;
                }
                return false;
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            int selectionStart;
            int selectionEnd;
            @Override
            public void afterTextChanged(Editable s) {

                if (!TextUtils.isEmpty(searchEdit.getText().toString())) {
                    selectionStart = searchEdit.getSelectionStart();
                    selectionEnd = searchEdit.getSelectionEnd();
                    // Caps the text at 40 by AppUtils.getGbkLength. While it is over, the
                    // character just before the cursor is deleted. For example, with the cursor at
                    // 41 it removes the range 40 to 41, and both positions move back by one.
                    while (AppUtils.getGbkLength(s.toString()) > 40) {
                        s.delete(selectionEnd - 1, selectionStart);
                        selectionStart--;
                        selectionEnd--;
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

        });
    }

    private void search(String keyword, boolean needSave) {
        // An empty keyword does nothing, so neither the history nor the page changes.
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        this.keyword = keyword;
        // An existing entry only has its timestamp refreshed, so a keyword is never stored twice.
        if (needSave && !TextUtils.isEmpty(keyword)) {
            if (HistoryStore.getInstance(context).hasHistory(keyword)) {
                HistoryStore.getInstance(context).updateHistory(keyword, System.currentTimeMillis());
            }else {
                HistoryStore.getInstance(context.getApplicationContext()).addHistory(keyword);
            }
        }
        searchEdit.setText(keyword);
        // Moves the cursor to the end of the inserted keyword.
        searchEdit.setSelection(keyword.length());
        AppUtils.hideKeyboard(context, getWindow().getDecorView());
        showResult();
    }

    private void updateButtonText() {
        // Shows "筛选" (filter) while results are visible and "搜索" (search) otherwise, matching what
        // the click listener does.
        searchButton.setText(showingResult ? "筛选" : "搜索");
    }

    private void initFragments() {
        // After a recreation the manager already holds the restored pages under their tags.
        FragmentManager manager = getSupportFragmentManager();
        Fragment history = manager.findFragmentByTag(HISTORY_TAG);
        Fragment result = manager.findFragmentByTag(RESULT_TAG);
        // Reuses fragments the manager restored, or makes new ones on a first start.
        historyFragment = history != null ? (SearchHisFragment) history : SearchHisFragment.newInstance();
        resultFragment = result != null ? (SearchChidFragment) result : SearchChidFragment.newInstance();
        showHistory();
    }

    /**
     * Hides the results page if it exists, then adds the history page on first use or refreshes
     * and shows it after that.
     */
    private void showHistory() {
        showingResult = false;
        updateButtonText();
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        Fragment resultPage = manager.findFragmentByTag(RESULT_TAG);
        if (resultPage != null) {
            transaction.hide(resultPage);
        }
        Fragment histroyPage = manager.findFragmentByTag(HISTORY_TAG);
        if (histroyPage == null) {
            transaction.add(R.id.frame_content, historyFragment, HISTORY_TAG);
        }else {
            historyFragment.refreshHistory();
            transaction.show(histroyPage);
        }
        // commitAllowingStateLoss does not throw when state has already been saved, but the change
        // can then be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    private void showResult() {
        // With results already visible, the fragment just reruns the search with the new keyword.
        if (showingResult) {
            resultFragment.search(keyword);
        }else {
            showingResult = true;
            updateButtonText();
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            Fragment histroyPage = manager.findFragmentByTag(HISTORY_TAG);
            if (histroyPage != null) {
                transaction.hide(histroyPage);
            }
            Fragment resultPage = manager.findFragmentByTag(RESULT_TAG);
            if (resultPage == null) {
                // On first add the keyword is handed over before attaching. Later shows call
                // search directly instead.
                if (!TextUtils.isEmpty(keyword)) {
                    resultFragment.setKeyword(keyword);
                }
                transaction.add(R.id.frame_content, resultFragment, RESULT_TAG);
            } else {
                transaction.show(resultPage);
                resultFragment.search(keyword);
            }
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Toggles the results page's filter panel, if the results fragment exists.
     */
    private void openFilter() {
        if (resultFragment != null) {
            resultFragment.toggleChoiceView();
        }
    }
    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        context = this;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // These steps run in order: the toolbar creates searchEdit and searchButton, bindListeners
        // uses searchEdit, and initFragments ends in showHistory, which sets the button label.
        ButterKnife.bind(this);
        initToolbar();
        bindListeners();
        initFragments();
    }

    @Override
    public void onKeywordSelected(String hotWord, boolean needSave) {
        // A pick equal to the current keyword is ignored. Any other pick is searched and always
        // saved to history.
        if (hotWord.equals(keyword)) {
            return;
        }
        this.keyword = hotWord;
        search(hotWord, true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on results clears the box and keyword, resets the filter choices and returns to
        // history. Back on history falls through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && showingResult) {
            searchEdit.setText("");
            keyword = "";
            if (resultFragment != null) {
                resultFragment.clearChoice();
            }
            showHistory();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
