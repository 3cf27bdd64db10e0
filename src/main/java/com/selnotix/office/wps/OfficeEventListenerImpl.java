/*
 * Binder-side listener that the WPS client calls back for menu, view, permission and file events.
 * Most callbacks return fixed answers, and isActionAllowed refuses a single action type. File
 * traffic runs through two static helpers. onOpenFile streams a local file to the client through
 * an OfficeOutputStream, and onSaveFile copies the bytes it sends through an OfficeInputStream
 * into a local file. Both copy in 64 KiB chunks and report 0 for success and -1 for an I/O
 * failure.
 */
package com.selnotix.office.wps;

import android.os.RemoteException;
import android.util.Log;

import cn.wps.moffice.client.ActionType;
import cn.wps.moffice.client.AllowChangeCallBack;
import cn.wps.moffice.client.OfficeEventListener;
import cn.wps.moffice.client.OfficeInputStream;
import cn.wps.moffice.client.OfficeOutputStream;
import cn.wps.moffice.client.ViewType;

import com.lorretec.common.util.IOUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * <p>内容摘要: 实现WPS sdk中以AIDL定义的各方法实现, 部分暂无使用</p>
 */

public class OfficeEventListenerImpl extends OfficeEventListener.Stub {

    protected MOfficeClientService service = null;

    public OfficeEventListenerImpl(MOfficeClientService service) {
        this.service = service;
    }

    @Override
    public int invoke(String action, String params) throws RemoteException {
        return 0;
    }

    @Override
    public void onMenuAtion(String agent, String id) throws RemoteException {
    }

    @Override
    public String getMenuText(String agent, String menuId) throws RemoteException {
        return null;
    }

    @Override
    public boolean isViewInVisible(String agent, ViewType viewType)
            throws RemoteException {
        return false;
    }

    @Override
    public boolean isActionAllowed(String agent, ActionType actionType)
            throws RemoteException {
        // Logs every query; a null actionType throws NullPointerException here, before the check.
        Log.d("OfficeEventListener", "isActionAllowed" + actionType.toString());
        // Only changing the comment user is refused; every other ActionType is allowed.
        if (actionType.equals(ActionType.AT_CHANGE_COMMENT_USER)) {
            return false;
        }
        return true;
    }

    @Override
    public boolean isViewForbidden(String agent, ViewType viewType)
            throws RemoteException {
        return false;
    }

    @Override
    public boolean isValidPackage(String packageName, String signature)
            throws RemoteException {
        return false;
    }

    @Override
    public void setAllowChangeCallBack(AllowChangeCallBack callback)
            throws RemoteException {
    }
    /**
     * Chunk size for both copy loops: a 150 KiB file moves as chunks of 64, 64 and 22 KiB.
     */
    private static final int BUFFER_SIZE = 64 * 1024;
    private boolean mIsValidPackage = true;
    /**
     * Delegates to normalOpenFile and returns 0 on success, or -1 when the file cannot be opened
     * or read.
     */
    public int onOpenFile(String filePath, final OfficeOutputStream outputStream)
            throws RemoteException {
        return normalOpenFile(filePath,outputStream);
    }

    /**
     *      use normal way to open a file.
     * @param filePath chose the file to open.
     * @param outputStream the data from app to wps.
     * @return if success return 0, otherwise reuturn -1.
     * @throws RemoteException
     */
    private static int normalOpenFile(String filePath, final OfficeOutputStream outputStream) throws RemoteException {
        byte[] buffer = new byte[BUFFER_SIZE];
        FileInputStream fileInputStream = null;

        try {
            File file = new File(filePath);
            // A missing or unreadable path throws FileNotFoundException, which is an IOException,
            // so the method returns -1.
            fileInputStream = new FileInputStream(file);

            int byteReaded = 0;
            // read returns -1 at end of file, which ends the loop; only the bytes actually read
            // are forwarded, so a short last chunk is not padded.
            while ((byteReaded = fileInputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, byteReaded);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            return -1;
        } finally {
            IOUtil.closeInputStream(fileInputStream);
            // Runs on success and failure alike, so the output stream is closed even when -1 is
            // returned.
            outputStream.close();
        }
        return 0;

    }

    /**
     * Returns 0 without any cleanup work.
     */
    public int onCloseFile() throws RemoteException {
        return 0;
    }

    public int onSaveFile(final OfficeInputStream inputStream,String filePath)
            throws RemoteException {
        return normalSaveFile(inputStream,filePath);
    }
    /**
     *      save the file using normal way.
     * @param inputStream receiver the data from wps
     * @param filePath chose the path to save file
     * @return if success return 0, otherwise return -1.
     * @throws RemoteException
     */
    private static int normalSaveFile(OfficeInputStream inputStream, String filePath) throws RemoteException {
        // A null stream returns -1 before any output file is created or truncated.
        if (inputStream == null) {
            return -1;
        }

        // One-element out-parameter: inputStream.read stores each chunk's byte count in
        // readedBytes[0].
        int[] readedBytes = new int[1];
        int ret = 0;
        byte[] buffer = new byte[BUFFER_SIZE];
        FileOutputStream fileOutputStream = null;

        try {
            // Creates or truncates the target file; if that fails, -1 is returned before anything
            // is read from the stream.
            fileOutputStream = new FileOutputStream(filePath);
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
        try {
            for(;;) {
                // Two stop conditions: a negative return code, or a count of zero or less in
                // readedBytes[0]. Either ends the copy, and the method then returns 0.
                ret = inputStream.read(buffer, readedBytes);
                if (ret < 0)
                    break;
                int bytes = readedBytes[0];
                if (bytes <= 0)
                    break;

                // Writes only the bytes reported for this chunk, so the saved file's length is the
                // sum of the reported counts.
                fileOutputStream.write(buffer, 0, bytes);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            return -1;
        }finally {
            if (fileOutputStream !=null) {
                try {
                    // A failure while closing is only printed; after a full copy the method still
                    // returns 0.
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }
}
