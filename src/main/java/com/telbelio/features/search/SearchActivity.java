/*
 * Turns the text in the search box into a result fragment for that keyword. The keyboard's search
 * action calls search(), which trims the text, hides the keyboard and hands the keyword to a fresh
 * SearchFragment through its arguments. The cancel text closes the screen. Nothing about earlier
 * searches is kept in the activity; the only state is the EditText.
 */
package com.telbelio.features.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.telbelio.R;
import com.telbelio.base.BaseActivity;

/**
 * Search box on top. Each search replaces the result area with a new SearchFragment for the
 * keyword, which shows the video and subject tabs.
 */
public class SearchActivity extends BaseActivity {
    private EditText mEtSearch;

    public static void start(Context context) {
        Intent intent = new Intent(context, SearchActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        init();
    }

    private void init() {
        mEtSearch = (EditText) findViewById(R.id.et_search);
        mEtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed; returning false for any other action lets
                // the EditText handle it as usual.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * An empty keyword is ignored.
     */
    private void search() {
        String keyValue = mEtSearch.getText().toString().trim();
        if (keyValue.isEmpty()) {
            return;
        }
        // The keyboard is closed before the results are swapped in, so they are not left under it.
        hideSoftInput();
        SearchFragment fragment = SearchFragment.instance();
        Bundle bundle = new Bundle();
        // The keyword travels in the arguments Bundle rather than through a constructor, so the
        // fragment can read it again if the system recreates it.
        bundle.putString(SearchFragment.KEY_VALUE, keyValue);
        fragment.setArguments(bundle);
        // replace drops whatever fragment was in search_container, so searching "a" and then "b"
        // leaves only the fragment for "b". No back-stack entry is added, so Back leaves the
        // screen instead of returning to the earlier result.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.search_container, fragment)
                .commit();
    }

    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService can return null, and then the keyboard is simply left open.
        if (imm != null) {
            imm.hideSoftInputFromWindow(mEtSearch.getWindowToken(), 0);
        }
    }
}
