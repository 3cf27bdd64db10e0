/*
 * A single shared instance that passes each call straight to KKFileDAO's static methods. The two
 * writers change the kk_file table, and the two getters read one row, by uri or by path, returning
 * null when there is none.
 */
package com.lorretec.eweixin.portal.file;

/** The user's files by local path and by server uri (see KKFileDAO). */
public class KKFileManager {
    private static KKFileManager instance;

    public static synchronized KKFileManager getInstance() {
        if (instance == null) {
            instance = new KKFileManager();
        }
        return instance;
    }

    public void saveKKFile(KKFile file) {
        KKFileDAO.save(file);
    }

    public void updateKKFileURI(String path, String uri) {
        KKFileDAO.updateUrl(path, uri);
    }

    public KKFile getKKFileByURI(String uri) {
        return KKFileDAO.getUrlKKFile(uri);
    }

    public KKFile getKKFile(String path) {
        return KKFileDAO.getKKFile(path);
    }
}
