// Stand-in for the Ice-generated KK type KKException (only the members the app calls).
package KK;

public class KKException extends Ice.UserException {
    @Override
    public String ice_name() {
        return "KK::KKException";
    }

    @Override
    protected void __writeImpl(IceInternal.BasicStream os) {
        os.startWriteSlice("::KK::KKException", -1, true);
        os.endWriteSlice();
    }

    @Override
    protected void __readImpl(IceInternal.BasicStream is) {
        is.startReadSlice();
        is.endReadSlice();
    }
}
