/*
 * Packs files into zip archives in two ways: fileZip writes two or four named files through the
 * package's own ZipOutputStream and ZipEntry, while zipFolder uses java.util.zip and passes each
 * listed item to the recursive zipFiles, which walks directories depth-first. Entry names are
 * relative to each top-level item's parent, so a top-level directory's name becomes the first
 * segment of its entries. fileZip prints its errors, while zipFolder lets them propagate.
 */
package com.lorretec.common.zip;

import android.util.Log;

import com.lorretec.common.util.IOUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class UncompressZipFile {

    /**
     * Any IOException is printed to standard output and not rethrown, so the caller cannot tell a
     * finished archive from a partial one.
     */
    public static void fileZip(String fileName1, String fileName2, String inputFileName1, String inputFileName2, String inputFileName3, String inputFileName4, String outputpath){
        ZipOutputStream out = null;
        try{
            // The archive name is plain concatenation, so outputpath must end with a separator:
            // "/sdcard/out/", "a" and "b" give /sdcard/out/a_b.zip.
            out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(outputpath + fileName1 + "_" + fileName2 +".zip")));
            int fileListLen = 2;
            File[] fileArray = {new File(inputFileName1), new File(inputFileName2)};
            // Both optional names must be non-null; if only one is given, just the first two files
            // are packed.
            if(inputFileName3 != null && inputFileName4 != null) {
                fileListLen = 4;
                fileArray = new File[]{new File(inputFileName1), new File(inputFileName2), new File(inputFileName3), new File(inputFileName4)};
            }
            for(int j = 0 ; j < fileListLen; j++) {
                File in = fileArray[j];
                /* 缓冲区大小与文件大小相同 */
                byte[] buffer = new byte[(int) in.length()];
                FileInputStream fi = new FileInputStream(in);
                BufferedInputStream origin = null;
                try {
                    origin = new BufferedInputStream(fi);
                    /* 以源文件名在压缩包中新建条目 */
                    out.putNextEntry(new ZipEntry(in.getName()));
                    int count;
                    /* 空文件只写入条目,不读取内容 */
                    if((int)in.length() != 0) {
                        // Each read asks for up to the whole file length, so a file is usually
                        // copied in one pass, but shorter reads still loop until -1.
                        while ((count = origin.read(buffer, 0, (int) (in.length()))) != -1) {
                            out.write(buffer, 0, count);
                        }
                    }
                } catch (IOException e) {
                    // Rethrown so the outer handler prints it after this file's stream is closed;
                    // the remaining files are skipped.
                    throw e;
                } finally {
                    if (origin != null)
                        origin.close();
                }
            }
        } catch (IOException e) {
            System.out.println(e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }




    /**
     * Passing each item's parent folder makes its entries start at the item's own name, e.g.
     * /sdcard/docs gives entries under docs. finish completes the archive before IOUtil closes it.
     */
    public static void zipFolder(ArrayList<File> srcFileStrings, String zipFileString) throws Exception {
        java.util.zip.ZipOutputStream outZip   = null;
        try {
            outZip = new java.util.zip.ZipOutputStream(new FileOutputStream(zipFileString));
            for (Iterator it = srcFileStrings.iterator(); it.hasNext();){
                File f = (File) it.next();
                zipFiles(f.getParent() + java.io.File.separator , f.getName() , outZip);
            }
            outZip.finish();
        } finally {
            IOUtil.closeOutputStream(outZip);
        }
    }


    //文件打包
    private static void zipFiles(String folderString , String fileString , java.util.zip.ZipOutputStream zipOutputSteam) throws Exception {
        if(zipOutputSteam == null) {
            Log.e("DD","zipOut Is null");
            return;
        }
        java.io.File file = new java.io.File(folderString + fileString);

        // A regular file becomes one entry named by its path relative to folderString, copied in
        // 4096-byte chunks.
        if (file.isFile()) {
            java.util.zip.ZipEntry zipEntry = new java.util.zip.ZipEntry(fileString);
            FileInputStream inputStream = null;

            try {
                inputStream = new FileInputStream(file);
                zipOutputSteam.putNextEntry(zipEntry);
                int len;
                byte[] buffer = new byte[4096];
                while ((len = inputStream.read(buffer)) != -1) {
                    zipOutputSteam.write(buffer, 0, len);
                }
                zipOutputSteam.closeEntry();
            } finally {
                IOUtil.closeInputStream(inputStream);
            }
        } else {
            String  fileList[] = file.list();
            //如果有子文件夹需要压缩，为空的话就执行打包，防止空文件夹漏掉
            if (fileList.length <= 0){
                // The trailing separator is what marks this entry as a directory.
                java.util.zip.ZipEntry zipEntry = new java.util.zip.ZipEntry(fileString + java.io.File.separator);
                zipOutputSteam.putNextEntry(zipEntry);
                zipOutputSteam.closeEntry();
            }
            //压缩子目录的文件
            for (int i = 0; i < fileList.length; i++) {
                //例如folderString为/sdcard         fileString为/测试Android/AAA   down中为/sdcard/测试Android/AAA/xxx.xxx
                zipFiles(folderString, fileString + java.io.File.separator + fileList[i], zipOutputSteam);
            }
        }
    }
}
