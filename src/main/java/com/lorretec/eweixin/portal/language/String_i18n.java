/*
 * Holds one text in three versions and picks one each time value() runs, so a language change
 * shows without rebuilding the object. When English or Hong Kong is chosen but that version is
 * null or empty, the zhCN text is returned.
 */
package com.lorretec.eweixin.portal.language;

/** A text in the app's three languages; value() picks the current one, falling back to simplified Chinese. */
public class String_i18n {
    private final String zhCN;
    private final String en;
    private final String zhTW;

    private String_i18n(String zhCN, String en, String zhTW) {
        this.zhCN = zhCN;
        this.en = en;
        this.zhTW = zhTW;
    }

    public static String_i18n newN18(String zhCN, String en, String zhTW) {
        return new String_i18n(zhCN, en, zhTW);
    }

    public String value() {
        LanguageManager.Language language = LanguageManager.getInstance().getCurrLanguage();
        if (language == LanguageManager.Language.en && en != null && en.length() > 0) {
            return en;
        }
        if (language == LanguageManager.Language.zh_hk && zhTW != null && zhTW.length() > 0) {
            return zhTW;
        }
        return zhCN;
    }
}
