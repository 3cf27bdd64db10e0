/*
 * Extracts and creates zip archives. The three unzip overloads read entries in order with the
 * package's ZipInputStream, reject any entry whose name contains "../" or whose canonical target
 * lies outside the output directory, and write directories and files beneath it. The overload
 * taking a ZipInterface reports start, percent progress, end or a failure code, counting entries
 * first with getZipEntryCount. zip writes one file, or each child of a directory, through
 * java.util.zip.ZipOutputStream via the recursive zipFiles, reporting progress by accumulated byte
 * length.
 */
package com.lorretec.common.zip;

import com.lorretec.common.log.Log;
import com.lorretec.common.util.FileUtil;
import com.lorretec.common.util.IOUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ZipUtil {
    private static String TAG="zipUtil";

    /**
     * Stops at the first escaping entry without raising an error, leaving earlier entries on disk.
     * I/O errors are printed and swallowed. Directories are made one level per mkdir and file
     * parents are not created, so a file whose folder no earlier entry made fails and ends the
     * extraction.
     */
    public static void unzip(InputStream inputStream, String targetPath) {
        ZipInputStream zipInputStream = null;
        try {
            zipInputStream = new ZipInputStream(inputStream);
            ZipEntry zipEntry = zipInputStream.getNextEntry();
            File saveFile = null;
            while (zipEntry != null) {
                //条目路径跳出目标目录时停止解压
                if (zipEntry.getName().contains("../")
                        || !isInsideDir(new File(targetPath + File.separator + zipEntry.getName()), targetPath)) {
                    break;
                }
                //判断目标文件夹是否存在，如果不存在则新建
                new File(targetPath).mkdir();
                if(!zipEntry.isDirectory()){
                    saveFile = new File(targetPath + File.separator + zipEntry.getName());
                    saveFile.createNewFile();
                    FileOutputStream fileOutputStream = new FileOutputStream(saveFile);
                    try {
                        int size = 0;
                        // Copies one byte per read, taking -1 as the end of the current entry
                        // before getNextEntry advances.
                        while ((size = zipInputStream.read()) != -1) {
                            fileOutputStream.write(size);
                        }
                    } finally {
                        FileUtil.closeOutputStream(fileOutputStream);
                    }
                } else {
                    String fileName = zipEntry.getName();
                    // Drops the last character, expected to be the trailing separator of a
                    // directory entry name.
                    fileName = fileName.substring(0, fileName.length() - 1);
                    saveFile = new File(targetPath + File.separator + fileName);
                    saveFile.mkdir();
                }
                //获取下一个目标文件
                zipEntry = zipInputStream.getNextEntry();
            }
            zipInputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            FileUtil.closeInputStream(zipInputStream);
        }
    }


    /**
     *  检查并创建 file需要的父亲目录
     * @param  file
     *        目标文件
     * @return boolean
     *         true
     *         目标文件已经存在或者父亲目录创建成功
     *         false
     *         目标文件不存在并且父亲目录没有被新建
     * */
    private static boolean isInsideDir(File file, String baseDir) throws IOException {
        // Canonical paths resolve ".." segments and symbolic links, so the check compares real
        // locations; getCanonicalPath may throw IOException.
        String base = new File(baseDir + File.separator).getCanonicalPath();
        String path = file.getCanonicalPath();
        // The added separator stops sibling names from matching: base /data/out gives prefix
        // /data/out/, so /data/outside/a fails while /data/out/a passes.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.equals(base) || path.startsWith(prefix);
    }

    /**
     * Returns true when the file exists; otherwise returns mkdirs on the parent, which is false
     * when the parent already exists, so false is not a failure. Both callers ignore the result.
     */
    private static boolean checkAndCreateParentDirs(File file)
    {
        if(!file.exists())
        {
            //创建父亲文件夹
            return file.getParentFile().mkdirs();
        }
        return true;
    }


    /**
     *  解压文件
     * @param  zipFileName
     *        解压文件名 (包含完整绝对路径)
     * @param  outPutPath
     *        解压输出的位置
     * @param  zi
     *        进度回调,可以为null
     * @return void
     * @throws Exception
     * */
    public static void unzip(String zipFileName, String outPutPath, ZipInterface zi) throws Exception {
        ZipInputStream inZip = null;
        // Floats keep the percentage from integer truncation until the final cast.
        float sumZipEntryCount = 0;// zip中文件的总数
        float zipEntryIndex = 0;//当前处理文件的下标
        float perSumIndex = 0;//当前处理百分比
        try {
            inZip = new ZipInputStream(new FileInputStream(zipFileName));
            ZipEntry zipEntry = null;
            String szName = "";
            if(zi != null){
                zi.onStartTask();
                // Counting costs a second full read of the archive, done only when progress is
                // reported.
                sumZipEntryCount = getZipEntryCount(zipFileName);
            }
            while ((zipEntry = inZip.getNextEntry()) != null) {
                zipEntryIndex++;
                if(zi != null){
                    // The third of four entries gives 3/4*100 = 75; progress fires as each entry
                    // starts, so the last entry reports 100 before it is written.
                    perSumIndex = zipEntryIndex/sumZipEntryCount*100;
                    zi.onProgress((int) perSumIndex);
                    Log.debug(TAG,sumZipEntryCount+"");
                    Log.debug(TAG,zipEntryIndex+"");
                    Log.debug(TAG,(int)perSumIndex+"");
                }
                szName = zipEntry.getName();
                if(szName.contains("../")
                        || !isInsideDir(new File(outPutPath + File.separator + szName), outPutPath)) {
                    // An escaping entry gets code 990 and ends extraction with no exception and no
                    // onEnd; entries already written stay.
                    if(zi!=null) zi.onFailed(990);
                    return;
                }
                if (zipEntry.isDirectory()) {

                    File folder = new File(outPutPath + File.separator + szName);
                    // mkdirs creates every missing level, unlike the single mkdir in the stream
                    // overload.
                    folder.mkdirs();

                }
                else {
                    File file = new File(outPutPath + File.separator + szName);


                    // Parents are made here because a file entry may come before its directory
                    // entry, or without one.
                    checkAndCreateParentDirs(file);

                    file.createNewFile();
                    // 获取文件的输出流
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        int len;
                        byte[] buffer = new byte[1024];
                        // 读取（字节）字节到缓冲区
                        while ((len = inZip.read(buffer)) != -1) {
                            // 从缓冲区（0）位置写入（字节）字节
                            out.write(buffer, 0, len);
                        }
                        out.flush();
                    } finally {
                        FileUtil.closeOutputStream(out);
                    }
                }
            }
            if(zi!=null) zi.onEnd(1);
        }catch(Exception e){
            // Exceptions report code 1 and are rethrown, so the listener and the caller both see
            // the failure.
            if(zi!=null) zi.onFailed(1);
            throw e;
        }finally{
            FileUtil.closeInputStream(inZip);
        }
    }

    /**
     *  解压文件
     * @param  zipFileName
     *        解压文件名 (包含完整绝对路径)
     * @param  outPutPath
     *        解压输出的位置
     * @return void
     * @throws Exception
     * */
    public static void unzip(String zipFileName, String outPutPath) throws Exception {
        ZipInputStream inZip = null;
        try {
            inZip = new ZipInputStream(new FileInputStream(zipFileName));
            ZipEntry zipEntry = null;
            String szName = "";
            while ((zipEntry = inZip.getNextEntry()) != null) {
                szName = zipEntry.getName();
                // An escaping entry ends extraction silently, leaving earlier entries extracted.
                if(szName.contains("../")
                        || !isInsideDir(new File(outPutPath + File.separator + szName), outPutPath)) return;

                if (zipEntry.isDirectory()) {

                    File folder = new File(outPutPath + File.separator + szName);
                    folder.mkdirs();

                }
                else {
                    File file = new File(outPutPath + File.separator + szName);
                    System.out.println("fileName>>"+outPutPath + File.separator + szName);

                    checkAndCreateParentDirs(file);

                    file.createNewFile();
                    // 获取文件的输出流
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        int len;
                        byte[] buffer = new byte[1024];
                        // 读取（字节）字节到缓冲区
                        while ((len = inZip.read(buffer)) != -1) {
                            // 从缓冲区（0）位置写入（字节）字节
                            out.write(buffer, 0, len);
                        }
                        out.flush();
                    } finally {
                        FileUtil.closeOutputStream(out);
                    }
                }
            }
        }finally{
            FileUtil.closeInputStream(inZip);
        }
    }



    /**
     * On an I/O error the trace is printed and the count so far is returned, e.g. 2 if reading the
     * third entry fails.
     */
    private static float getZipEntryCount(String zipFileName){
        float ret = 0.0f;
        ZipEntry zipEntry = null;
        ZipInputStream inZip = null;
        try {
            inZip = new ZipInputStream(new FileInputStream(zipFileName));
            while ((zipEntry = inZip.getNextEntry()) != null) {
                ret++;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            FileUtil.closeInputStream(inZip);
        }
        return ret;
    }


    /**
     * 压缩目录
     * @param  src
     *        要压缩的文件或文件夹的绝对路径
     * @param  dst
     *        输出的位置
     * @return void
     * */
    public static void zip(String src, String dst, ZipInterface zi) throws Exception {
        // onStartTask fires before dst is opened, so a failure to open it is followed by
        // onFailed(1).
        if(zi!=null) zi.onStartTask();
        java.util.zip.ZipOutputStream outZip   = null;
        try {
            // dst is created before src is checked: if src does not exist, an archive with no
            // entries is left at dst and neither onEnd nor onFailed is called.
            outZip = new java.util.zip.ZipOutputStream(new FileOutputStream(dst));
            File f = new File(src);
            float zipLength = 0;
            float zipTotalLength = 0;
            int percent=0;
            if (f.exists()) {
                if (f.isDirectory()) {
                    Log.info(TAG,"this is Directory! so we zip it's all chilren's file");
                    // The total sums File.length of direct children only, so a subdirectory counts
                    // the length the file system reports for the directory itself, not its
                    // contents.
                    for(String str:f.list()){
                        zipTotalLength+=new File(src+"/"+str).length();
                    }
                    for (String s : f.list()) {
                        File f1 = new File(src+"/"+s);
                        // Passing src as the folder names entries relative to src: src /sdcard/a
                        // with child x.txt gives the entry x.txt, without a leading a/.
                        ZipUtil.zipFiles(f1.getParent() + File.separator, f1.getName(), outZip);
                        if(zi!=null){
                            zipLength+=f1.length();
                            // Percent is the cumulative share of the total: children of 300 and
                            // 100 bytes report 75, then 100.
                            percent=(int)(zipLength/zipTotalLength*100);
                            Log.debug(TAG,percent+"");
                            zi.onProgress(percent);
                        }
                    }
                }
                if (f.isFile()) {
                    Log.info(TAG,"this is file! so we just zip this file");
                    ZipUtil.zipFiles(f.getParent() + File.separator, f.getName(), outZip);
                    if(zi!=null) zi.onProgress(100);
                }
                // onEnd receives 0 here, while the progress unzip passes 1.
                if(zi!=null) zi.onEnd(0);
            }
        }catch(Exception e){
            Log.error(TAG,"zipError",e);
            if(zi!=null) zi.onFailed(1);
            throw e;
        } finally {
            try {
                if (outZip != null) {
                    // finish writes the archive's closing records before close; an IOException
                    // here is only printed, so it does not replace an exception already being
                    // thrown.
                    outZip.finish();
                    outZip.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Same depth-first walk as UncompressZipFile.zipFiles, logging through the package's Log:
     * files become entries named by their path relative to folderString, and an empty directory
     * becomes an entry ending in a separator.
     */
    private static void zipFiles(String folderString , String fileString , java.util.zip.ZipOutputStream zipOutputSteam) throws Exception {
        if(zipOutputSteam == null) {
            Log.debug("DD","zipOut Is null");
            return;
        }
        java.io.File file = new java.io.File(folderString + fileString);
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
                // Each entry is closed before the next putNextEntry opens another.
                zipOutputSteam.closeEntry();
            } finally {
                IOUtil.closeInputStream(inputStream);
            }
        } else {
            String  fileList[] = file.list();
            //空文件夹也写入条目
            if (fileList.length <= 0){
                java.util.zip.ZipEntry zipEntry = new java.util.zip.ZipEntry(fileString + File.separator);
                zipOutputSteam.putNextEntry(zipEntry);
                zipOutputSteam.closeEntry();
            }

            for (int i = 0; i < fileList.length; i++) {
                //例如folderString为/sdcard         fileString为/测试Android/AAA   down中为/sdcard/测试Android/AAA/xxx.xxx
                zipFiles(folderString, fileString + File.separator + fileList[i], zipOutputSteam);
            }
        }
    }







}
