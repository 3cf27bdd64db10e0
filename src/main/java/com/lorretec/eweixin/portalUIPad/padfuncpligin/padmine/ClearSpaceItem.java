/*
 * Shows how much space the "messageRes" folder under Constants.ROOTDIR takes, in megabytes, and
 * deletes that folder when the clear button is tapped. getItemView builds the view, keeps the size
 * label in a field and fills it once. The clear button deletes through FileUtil.deleteDir, shows a
 * success or failure toast based on its return value, and then calls showSize again. The header
 * button ends the item through finish.
 */
package com.lorretec.eweixin.portalUIPad.padfuncpligin.padmine;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.selnotix.kkplus.R;
import com.lorretec.common.util.FileUtil;
import com.lorretec.easymi.Constants;
import com.lorretec.eweixin.commonUI.containerframework.BaseItem;
import com.lorretec.eweixin.portalUI.utils.CustemToast;

import java.io.File;
import java.util.Locale;

import org.apache.commons.io.FileUtils;

/** Clear space: what the chat pictures and voices take, and a button that deletes them. */
public class ClearSpaceItem extends BaseItem {
    /**
     * Set in getItemView and written by showSize, so showSize must not run before getItemView has
     * stored it.
     */
    private TextView size;

    public ClearSpaceItem(Activity context) {
        super(context);
    }

    @Override
    public View getItemView() {
        View view = View.inflate(context, R.layout.pad_my_clear_space, null);
        ((TextView) view.findViewById(R.id.title)).setText(R.string.m05_str_clearspace_cleartitle);
        view.findViewById(R.id.symbol_row_one_7).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        size = (TextView) view.findViewById(R.id.pad_clear_size);
        view.findViewById(R.id.pad_clear_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean cleared = FileUtil.deleteDir(Constants.ROOTDIR + "messageRes");
                CustemToast.showToast(context, context.getString(
                        cleared ? R.string.m05_str_clearspace_clearsucc : R.string.m05_str_clearspace_clearfail));
                // The size is read again whatever deleteDir returned, so a partial delete still
                // shows the bytes that are left.
                showSize();
            }
        });
        showSize();
        return view;
    }

    private void showSize() {
        File dir = new File(Constants.ROOTDIR + "messageRes");
        // A missing folder, as after a full clear, counts as 0 and never reaches sizeOfDirectory,
        // which rejects a path that is not a directory.
        long bytes = dir.isDirectory() ? FileUtils.sizeOfDirectory(dir) : 0;
        // Bytes become megabytes with two decimals: 3670016 / 1024 / 1024 = 3.50. Locale.ROOT
        // keeps the point as the separator on every device locale.
        size.setText(context.getString(R.string.pad_clearspace_size,
                String.format(Locale.ROOT, "%.2f", bytes / 1024d / 1024d)));
    }
}
