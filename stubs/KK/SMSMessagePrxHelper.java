// Stand-in for the Ice-generated KK type SMSMessagePrxHelper (only the members the app calls).
package KK;

public final class SMSMessagePrxHelper {
    private SMSMessagePrxHelper() {
    }

    public static SMSMessagePrx uncheckedCast(Ice.ObjectPrx base) {
        if (base == null) {
            return null;
        }
        ProxyTarget target = new ProxyTarget(base, "KK.SMSMessage.ID");
        return new SMSMessagePrx() {
            @Override
            public void readSmsMessage(ReadSmsMessageRequest req, ReadSmsMessageResponseHolder holder) {
                target.server().messages().readSmsMessage(req, holder);
            }
        };
    }
}
