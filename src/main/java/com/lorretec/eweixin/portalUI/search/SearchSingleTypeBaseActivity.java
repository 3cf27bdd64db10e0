/*
 * Searches one kind of result, then shows or opens it, both as a screen of its own and through
 * static helpers that the search blocks call. childOnCreate reads the kind and keyword from the
 * intent and runs search on a new thread. It then hands the list to adapterOf on the UI thread,
 * and a tap on a row goes to open. titleOf, search and adapterOf all branch on the same kind
 * constants, and any value other than TYPE_CONTACT or TYPE_PUBLIC falls to the message branch.
 * adapterOf casts the list unchecked, so it must get the list that search returned for the same
 * kind.
 */
package com.lorretec.eweixin.portalUI.search;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.lorretec.eweixin.portal.chat.ChatModule;
import com.lorretec.eweixin.portal.chat.ChatSearchInfo;
import com.lorretec.eweixin.portal.chat.ChatSession;
import com.lorretec.eweixin.portal.chat.ChatSessionSearchVO;
import com.lorretec.eweixin.portal.chat.EMessageSessionType;
import com.lorretec.eweixin.portal.contact.ContactModule;
import com.lorretec.eweixin.portal.contact.PersonInfo;
import com.lorretec.eweixin.portal.publicservice.PublicServiceDAO;
import com.lorretec.eweixin.portal.publicservice.PublicSrv;
import com.lorretec.eweixin.portalUI.base.TitleManageActivity;
import com.lorretec.eweixin.portalUI.contact.ShowPersonDetailActivity;
import com.lorretec.eweixin.portalUI.search.adapter.SearchMaybeContactsAdapter;
import com.lorretec.eweixin.portalUI.search.adapter.SearchMessageAdapter;
import com.lorretec.eweixin.portalUI.search.adapter.SearchPublicAdapter;
import com.selnotix.kkplus.R;

import java.util.List;

/**
 * Every result of one kind (extras "type" and "keyword"), the search page's "more"; also the kinds'
 * search, rows and taps that the search page shares.
 */
public class SearchSingleTypeBaseActivity extends TitleManageActivity {
    /**
     * The kind values, passed as the "type" extra and kept in SearchUnitBean; SearchUnitBean
     * compares by them, so a sorted list puts contacts before public accounts and messages.
     */
    public static final int TYPE_CONTACT = 0;
    public static final int TYPE_PUBLIC = 1;
    public static final int TYPE_MESSAGE = 2;
    /** The search log's kind for the search page. */
    public static final int LOG_TYPE = 0;
    /**
     * The most message sessions asked for, both from the server and from the local store.
     */
    private static final int MAX_SESSIONS = 50;

    /** The rows of one kind's results: mList, highlighted with keyword. */
    public abstract static class SearchBaseAdapterImpl<T> extends BaseAdapter {
        protected final Context mContext;
        protected final List<T> mList;
        protected final String keyword;

        /**
         * Keeps the given list itself, so the adapter's rows follow later changes to that list
         * once it is told the data changed.
         */
        public SearchBaseAdapterImpl(Context context, List<T> list, String keyword) {
            mContext = context;
            mList = list;
            this.keyword = keyword;
        }

        @Override
        public int getCount() {
            // A null list throws here, so every adapter must be given a list, even an empty one.
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they shift whenever the list changes.
            return position;
        }
    }

    @Override
    protected void childOnCreate() {
        super.childOnCreate();
        // Without the extra the kind is contacts; without "keyword" the keyword is null.
        final int type = getIntent().getIntExtra("type", TYPE_CONTACT);
        final String keyword = getIntent().getStringExtra("keyword");
        setContentView(R.layout.search_single_type_activity);
        setTitleName(getString(titleOf(type)));
        final ListView list = (ListView) findViewById(R.id.search_single_list);
        // getItemAtPosition asks the adapter, so the tap gets the same object the row shows, which
        // open then dispatches on by its class.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                open(SearchSingleTypeBaseActivity.this, parent.getItemAtPosition(position), keyword);
            }
        });
        // search blocks on the server or the database, so it runs off the UI thread; the adapter
        // is only set back on the UI thread.
        new Thread() {
            @Override
            public void run() {
                final List<?> found = search(type, keyword);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        list.setAdapter(adapterOf(SearchSingleTypeBaseActivity.this, type, found, keyword));
                    }
                });
            }
        }.start();
    }

    @Override
    protected void onClickBack() {
        finish();
    }

    public static int titleOf(int type) {
        return type == TYPE_CONTACT ? R.string.search_type_contact : type == TYPE_PUBLIC ? R.string.search_type_public
                : R.string.search_type_message;
    }

    /** The kind's results for the keyword: persons, the user's public accounts, or sessions with messages (from the server, else the local store). Blocking. */
    public static List<?> search(int type, String keyword) {
        if (type == TYPE_CONTACT) {
            return ContactModule.getInstance().searchPersons(keyword);
        }
        if (type == TYPE_PUBLIC) {
            return PublicServiceDAO.searchMyPublicSrv(keyword);
        }
        // Only a null server result falls back to the local search; an empty server list is
        // returned as it is.
        List<ChatSessionSearchVO> found = ChatModule.getInstance().searchMsgServer(keyword, MAX_SESSIONS);
        return found != null ? found : ChatModule.getInstance().searchMsgLocal(keyword, MAX_SESSIONS);
    }

    @SuppressWarnings("unchecked")
    public static BaseAdapter adapterOf(Context context, int type, List<?> list, String keyword) {
        // Any kind other than contact or public gets the message adapter, which matches the
        // fallthrough in search.
        return type == TYPE_CONTACT ? new SearchMaybeContactsAdapter(context, (List<PersonInfo>) list, keyword)
                : type == TYPE_PUBLIC ? new SearchPublicAdapter(context, (List<PublicSrv>) list, keyword)
                : new SearchMessageAdapter(context, (List<ChatSessionSearchVO>) list, keyword);
    }

    /** Opens a result (the person's profile, the account's or the messages' chat) and logs the keyword. */
    public static void open(Context context, Object item, String keyword) {
        // The keyword is logged before the item is looked at, so each open of any kind adds an
        // entry to the log.
        ChatSearchInfo log = new ChatSearchInfo();
        log.type = LOG_TYPE;
        log.keyword = keyword;
        ChatModule cm = ChatModule.getInstance();
        cm.insertChatSearchLog(log);
        if (item instanceof PersonInfo) {
            // A person opens the profile screen by userID; no chat is started for a person.
            context.startActivity(new Intent(context, ShowPersonDetailActivity.class).putExtra("userID", ((PersonInfo) item).userID));
            return;
        }
        ChatSession session;
        if (item instanceof PublicSrv) {
            PublicSrv srv = (PublicSrv) item;
            // The account's local session is found by its sid; if there is none, one is started,
            // named after the account.
            session = cm.getChatSession(cm.getLocalSessionId(EMessageSessionType.Service, srv.sid));
            session = session != null ? session : cm.startChatSession(EMessageSessionType.Service, srv.sid, srv.name, false);
        } else {
            // Any item that is neither a person nor an account is taken as a message result; an
            // object of another class throws ClassCastException here.
            ChatSessionSearchVO vo = (ChatSessionSearchVO) item;
            // The result is looked up by the server's session id; if it is not held locally, a
            // session is started from the result's kind, id and name.
            session = cm.getChatSessionByServerSessionId(vo.serverSessionID);
            session = session != null ? session : cm.startChatSession(vo.sessionType, vo.typeID, vo.typeName, false);
        }
        // Both branches end here, so gotoSession gets either the session found or the one just
        // started.
        cm.gotoSession(session);
    }
}
