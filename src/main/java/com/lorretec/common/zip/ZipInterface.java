package com.lorretec.common.zip;

/** Progress of a ZipUtil zip or unzip. */
public interface ZipInterface {
    void onStartTask();

    /** Percent done: by entries when unzipping, by bytes when zipping. */
    void onProgress(int percent);

    /** Done: 1 after an unzip, 0 after a zip. */
    void onEnd(int code);

    /** 1 for an exception, 990 for an entry whose path leaves the target folder. */
    void onFailed(int code);
}
