/*
 * Gathers from IMFileInfo.getSessionFiles every file whose name equals the passed file's name and
 * lists them as two-line text rows. The versions list and the row texts are filled together, so a
 * row's position is also its file's index in versions, which the click handler relies on. A tap
 * turns that record into a KKFile through the session and opens ShowFilePreviewActivity; with no
 * match, the list is hidden and the empty view shown.
 */
package com.lorretec.eweixin.portalUI.file;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lorretec.eweixin.portal.chat.ChatModule;
import com.lorretec.eweixin.portal.chat.ChatSession;
import com.lorretec.eweixin.portal.file.IMFileInfo;
import com.lorretec.eweixin.portal.file.KKFile;
import com.lorretec.eweixin.portalUI.base.TitleManageActivity;
import com.selnotix.kkplus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The versions of a file (extra "kkFileObj") in a session (extra "localSessionID"): every file of
 * that name sent there, newest first, with size, time and sender; a tap previews that version.
 */
public class FileHistoryListActivity extends TitleManageActivity {

    @Override
    protected void childOnCreate() {
        super.childOnCreate();
        setContentView(R.layout.m07_filemanage_classify_activity);
        setTitleName(getString(R.string.m07_record_action_sheet_menu_history));
        KKFile kkFile = (KKFile) getIntent().getSerializableExtra("kkFileObj");
        final String sessionId = getIntent().getStringExtra("localSessionID");
        final ChatSession session = ChatModule.getInstance().getSessionInfo(sessionId);
        final List<IMFileInfo> versions = new ArrayList<IMFileInfo>();
        List<String> rows = new ArrayList<String>();
        for (IMFileInfo f : IMFileInfo.getSessionFiles(sessionId)) {
            // Exact, case-sensitive match on the name; records without a name are skipped.
            if (f.fileName != null && f.fileName.equals(kkFile.name)) {
                versions.add(f);
                // First line the name, second the size, time and sender text from buildFileInfo.
                rows.add(f.fileName + "\n" + f.buildFileInfo(this));
            }
        }
        ListView list = (ListView) findViewById(R.id.tv_no_trade);
        // No matching file: the data view stands in for the list, and no adapter or listener is
        // set.
        if (versions.isEmpty()) {
            list.setVisibility(View.GONE);
            findViewById(R.id.data).setVisibility(View.VISIBLE);
            return;
        }
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                KKFile file = IMFileInfo.convertIMFileToKKFile(session, versions.get(position));
                // Marked as coming from the file manager before it is handed to the preview.
                file.from_activity_type = KKFile.FROM_ACTIVITY_TYPE.FILE_MANAGER;
                startActivity(new Intent(FileHistoryListActivity.this, ShowFilePreviewActivity.class)
                        .putExtra("kkFileObj", file).putExtra("localSessionId", sessionId));
            }
        });
    }

    @Override
    protected void onClickBack() {
        finish();
    }
}
