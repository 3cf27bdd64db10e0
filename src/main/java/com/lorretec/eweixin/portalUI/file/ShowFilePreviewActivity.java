/*
 * Resolves a local copy of the file, downloading it on a worker thread when none exists, then
 * shows it by type in views of one layout: pictures in an image view, text in a text view, and
 * Word, Excel, PowerPoint and PDF files through AlmeTixOfficeManager. The state text holds the
 * name and size and gathers failure messages, each also shown as a toast. The Office manager is
 * kept in a field so onDestroy can release it.
 */
package com.lorretec.eweixin.portalUI.file;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretec.common.util.BitmapUtil;
import com.lorretec.common.util.FileUtil;
import com.lorretec.easymi.Constants;
import com.lorretec.easymi.engine.modal.transfer.TransferManager;
import com.lorretec.easymi.portal.app.AppModule;
import com.lorretec.eweixin.portal.file.KKFile;
import com.lorretec.eweixin.portal.file.KKFileManager;
import com.lorretec.eweixin.portalUI.base.TitleManageActivity;
import com.selnotix.kkplus.R;
import com.selnotix.office.almetix.AlmeTixOfficeManager;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * The preview of a chat file (extra "kkFileObj"): downloaded first when there is no local copy,
 * then a picture or a text is shown, and Office documents are opened through the iAppOffice plugin.
 */
public class ShowFilePreviewActivity extends TitleManageActivity {
    /**
     * The most bytes of a text file shown: 256 × 1024 = 262144; longer files are cut there.
     */
    private static final int MAX_TEXT = 256 * 1024;
    private KKFile kkFile;
    private TextView state;
    private AlmeTixOfficeManager office;

    @Override
    protected void childOnCreate() {
        super.childOnCreate();
        setContentView(R.layout.m07_file_preview_activity);
        kkFile = (KKFile) getIntent().getSerializableExtra("kkFileObj");
        state = (TextView) findViewById(R.id.file_preview_state);
        setTitleName(kkFile.name);
        // A local copy skips the downloading message and the worker thread.
        String path = localPath();
        if (path != null) {
            show(path);
            return;
        }
        state.setText(R.string.m07_file_downloading);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread; the result is handed back with runOnUiThread because
                // views may only be touched there.
                final String saved = download();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null path means there was no url or the transfer failed.
                        if (saved == null) {
                            state.setText(R.string.m07_file_download_fail);
                        } else if (!isFinishing()) {
                            show(saved);
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onClickBack() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Set only when an Office file was opened, so other types have nothing to release.
        if (office != null) {
            office.unInit();
        }
        super.onDestroy();
    }

    /** The file's local copy: its own path, or the copy kept for its uri; null when none. */
    private String localPath() {
        // The file's own path wins when it points to an existing file; otherwise the record
        // KKFileManager keeps for the same url is tried.
        if (kkFile.path != null && new File(kkFile.path).isFile()) {
            return kkFile.path;
        }
        KKFile kept = KKFileManager.getInstance().getKKFileByURI(kkFile.url);
        return kept != null && kept.path != null && new File(kept.path).isFile() ? kept.path : null;
    }

    /** Downloads the file and records it with its origin; the app is told, which reports it to the sender. */
    private String download() {
        if (kkFile.url == null) {
            return null;
        }
        // Files go under a folder named from the hex of the url's hash, keeping only the last path
        // part of the name, e.g. "a/b.txt" is saved as "b.txt"; equal names from different urls
        // thus land in different folders.
        File file = new File(Constants.ROOTDIR + "file/" + Integer.toHexString(kkFile.url.hashCode()), new File(kkFile.name).getName());
        // The folder must exist before the transfer writes into it.
        file.getParentFile().mkdirs();
        // Any nonzero return from downloadAppRes counts as failure.
        if (TransferManager.getInstance().downloadAppRes(AppModule.getInstance().getDefaultAppID(), kkFile.url, file.getPath(), true) != 0) {
            return null;
        }
        kkFile.path = file.getPath();
        // Recording the path lets localPath find this copy by url next time.
        KKFileManager.getInstance().saveKKFile(kkFile);
        // Only receivers holding the permission named by Constants.KK_BC_SECURE get the broadcast.
        sendBroadcast(new Intent("EWeixin.KK.download_success").putExtra("EWeixin.KK.download_success_path", kkFile.path),
                Constants.KK_BC_SECURE);
        return kkFile.path;
    }

    private void show(String path) {
        // Falls back to the file name on disk when the record has no name.
        String name = kkFile.name == null ? new File(path).getName() : kkFile.name;
        state.setText(name + "  " + com.lorretec.common.log.FileUtil.formetFileSize(new File(path).length()));
        switch (KKFile.MIME_TYPE.valueOf(KKFile.getMineTypeFromName(name))) {
            case PICTURE:
                ImageView image = (ImageView) findViewById(R.id.file_preview_image);
                // Loaded through BitmapUtil with bounds of 1080 by 1920 rather than at full size.
                image.setImageBitmap(BitmapUtil.getScaledBitmap2(path, 1080, 1920));
                image.setVisibility(View.VISIBLE);
                break;
            case TXT:
                TextView text = (TextView) findViewById(R.id.file_preview_text);
                try {
                    byte[] data = FileUtil.readFileContent(path);
                    // Decoded as UTF-8 from at most the first MAX_TEXT bytes.
                    text.setText(new String(data, 0, Math.min(data.length, MAX_TEXT), StandardCharsets.UTF_8));
                    text.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    fail(R.string.m07_file_no_preview);
                }
                break;
            case WORD:
            case EXCEL:
            case PPT:
            case PDF:
                // The type is the text after the last dot, e.g. "plan.docx" gives "docx"; a name
                // without a dot passes the whole name.
                openOffice(path, name.substring(name.lastIndexOf('.') + 1));
                break;
            // Every other type is reported as having no preview.
            default:
                fail(R.string.m07_file_no_preview);
        }
    }

    /** Opens an Office document read-only once the plugin's licence is registered. */
    private void openOffice(String path, String type) {
        // A new manager per call; the field is what onDestroy releases.
        office = new AlmeTixOfficeManager(this);
        office.setFileName(path);
        office.setFileType(type);
        office.setReadOnly(true);
        office.setOnOpenResultListener(new AlmeTixOfficeManager.OnOpenResultListener() {
            @Override
            public void openSuccess() {
            }

            @Override
            public void openFail() {
                fail(R.string.m07_file_office_open_fail);
            }
        });
        // Open failures come back through the listener set above and licence failures through
        // registerFail; both end in fail.
        office.init(new AlmeTixOfficeManager.OnRegisterResultListener() {
            @Override
            public void registerSuccess() {
                office.appOpen(false);
            }

            @Override
            public void registerFail() {
                fail(R.string.m07_file_office_licence_fail);
            }
        });
    }

    private void fail(int message) {
        // Appended on a new line, so several failures stack under the name and size.
        state.append("\n" + getString(message));
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
