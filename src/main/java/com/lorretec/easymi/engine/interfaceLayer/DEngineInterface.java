/*
 * A lazily created singleton facade that hands the UI the engine's transfer manager; getInstance
 * is synchronized, so concurrent first calls still create only one instance.
 */
package com.lorretec.easymi.engine.interfaceLayer;

import com.lorretec.easymi.engine.modal.transfer.TransferManager;

/** The engine's facade for the UI. */
public class DEngineInterface {
    private static DEngineInterface instance;

    private DEngineInterface() {
    }

    public static synchronized DEngineInterface getInstance() {
        if (instance == null) {
            instance = new DEngineInterface();
        }
        return instance;
    }

    public TransferManagerInterface getTransferManager() {
        // Returned through the interface type, so callers reach only the TransferManagerInterface
        // methods.
        return TransferManager.getInstance();
    }
}
