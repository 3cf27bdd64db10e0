// Replacement for the KK server's language service (hand-written, not its code): the language each user's client
// reported, which the server would use for the texts it sends that user.
package KK.server;

import KK.LanguageManagerPrx;
import KK.SetLanguageRequest;
import KK.SetLanguageResponse;
import KK.SetLanguageResponseHolder;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiPredicate;

public final class LanguageStore implements LanguageManagerPrx {
    private static final int BAD_LANGUAGE = 400;
    private static final int INVALID_VOUCHER = 402;
    private static final List<String> LANGUAGES = Arrays.asList("zh_cn", "en", "zh_hk");

    private final BiPredicate<Integer, String> session;
    private final Map<Integer, String> languages = new HashMap<>();

    /** session tells whether a user id and voucher make a logged-in session; only those may set a language. */
    public LanguageStore(BiPredicate<Integer, String> session) {
        this.session = session;
    }

    /** The language the user's client last reported; null when it never did. */
    public synchronized String language(int userID) {
        return languages.get(userID);
    }

    @Override
    public void setLanguage(SetLanguageRequest req, SetLanguageResponseHolder holder) {
        SetLanguageResponse resp = new SetLanguageResponse();
        holder.value = resp;
        if (!session.test(req.userID, req.userVoucher)) {
            resp.retCode = INVALID_VOUCHER;
        } else if (!LANGUAGES.contains(req.lang)) {
            resp.retCode = BAD_LANGUAGE;
        } else {
            synchronized (this) {
                languages.put(req.userID, req.lang);
            }
        }
    }
}
