/*
 * Runs each keyword search on a single-thread executor and posts the result back. A generation
 * counter lets only the newest search's result reach the adapter. Each search calls
 * SearchSingleTypeBaseActivity.search for every type from TYPE_CONTACT to TYPE_MESSAGE and adds
 * one block per type, including empty blocks; the no-result view shows when all blocks are empty.
 * An empty keyword clears the adapter and shows the search log instead. Tapping a log entry puts
 * its keyword into the box, and the text watcher then starts that search.
 */
package com.lorretec.eweixin.portalUI.search;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorretec.eweixin.portal.chat.ChatModule;
import com.lorretec.eweixin.portal.chat.ChatSearchInfo;
import com.lorretec.eweixin.portalUI.base.EWeixinManagedActivity;
import com.lorretec.eweixin.portalUI.search.adapter.SearchUnitAdapter;
import com.lorretec.eweixin.portalUI.search.bean.SearchUnitBean;
import com.selnotix.kkplus.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The search page of the main screens: as the box is typed in, a block each of the persons, public
 * accounts and messages found (see SearchSingleTypeBaseActivity); an empty box shows the search log.
 */
public class SearchActivity extends EWeixinManagedActivity {
    /**
     * A single thread runs searches one at a time in the order they were started.
     */
    private final ExecutorService searcher = Executors.newSingleThreadExecutor();
    private SearchUnitAdapter adapter;
    private EditText input;
    /** The latest search; an older one's results are dropped. */
    private int generation;

    @Override
    protected void childOnCreate() {
        super.childOnCreate();
        setContentView(R.layout.search_activity);
        input = (EditText) findViewById(R.id.search_input);
        adapter = new SearchUnitAdapter(this);
        ((ListView) findViewById(R.id.search_result_list)).setAdapter(adapter);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit starts a search; because the text is trimmed, a box holding only
                // spaces counts as empty.
                search(s.toString().trim());
            }
        });
        findViewById(R.id.search_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.search_log_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatModule.getInstance().clearChatSearchLog(SearchSingleTypeBaseActivity.LOG_TYPE);
                showLog();
            }
        });
        // The empty first call shows the search log on opening.
        search("");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When returning with an empty box, the log is read again so it shows any entries added
        // meanwhile.
        if (input.length() == 0) {
            showLog();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the executor and drops queued searches. A result still posted after this is
        // discarded by the isFinishing check.
        searcher.shutdownNow();
        super.onDestroy();
    }

    private void search(final String keyword) {
        // The counter is only changed and read on the main thread. For example, typing "a" then
        // "ab" gives generations 1 and 2, and a result for 1 that arrives after 2 started is
        // dropped.
        final int g = ++generation;
        findViewById(R.id.search_no_result).setVisibility(View.GONE);
        // The empty case also bumps the generation, so a pending result cannot replace the log
        // view with old blocks.
        if (keyword.isEmpty()) {
            adapter.setdata(null, "");
            showLog();
            return;
        }
        findViewById(R.id.search_log).setVisibility(View.GONE);
        searcher.execute(new Runnable() {
            @Override
            public void run() {
                final List<SearchUnitBean> blocks = new ArrayList<SearchUnitBean>();
                boolean found = false;
                // Covers each int from TYPE_CONTACT through TYPE_MESSAGE inclusive, one block per
                // value.
                for (int type = SearchSingleTypeBaseActivity.TYPE_CONTACT; type <= SearchSingleTypeBaseActivity.TYPE_MESSAGE; type++) {
                    List<?> data = SearchSingleTypeBaseActivity.search(type, keyword);
                    // Stays true once any type returns data.
                    found |= !data.isEmpty();
                    blocks.add(new SearchUnitBean(type, data));
                }
                final boolean any = found;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Applies the blocks only if no newer search started and the screen is not
                        // closing.
                        if (g == generation && !isFinishing()) {
                            adapter.setdata(blocks, keyword);
                            findViewById(R.id.search_no_result).setVisibility(any ? View.GONE : View.VISIBLE);
                        }
                    }
                });
            }
        });
    }

    /** The logged keywords, latest first; a tap searches one again. */
    private void showLog() {
        List<ChatSearchInfo> log = ChatModule.getInstance().getChatSearchLog(SearchSingleTypeBaseActivity.LOG_TYPE);
        LinearLayout list = (LinearLayout) findViewById(R.id.search_log_list);
        list.removeAllViews();
        for (final ChatSearchInfo entry : log) {
            TextView row = (TextView) getLayoutInflater().inflate(android.R.layout.simple_list_item_1, list, false);
            row.setText(entry.keyword);
            row.setTextColor(0xFF333333);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting the text fires afterTextChanged, which runs the search. The cursor
                    // then moves to the end.
                    input.setText(entry.keyword);
                    input.setSelection(input.length());
                }
            });
            list.addView(row);
        }
        // The whole log section is hidden when there are no entries.
        findViewById(R.id.search_log).setVisibility(log.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
