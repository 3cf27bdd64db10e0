/*
 * Robolectric tests of the search screen, opened from the main screen with ChatData's seeded group
 * and public account. search() types a keyword and pumps until an expected text is shown, bright()
 * reads the first highlighted range of a shown text, and back() finishes the top screen and waits
 * for the search screen again. Each test therefore chains open-and-return steps in a fixed order.
 * The last test calls TextHigBrightUtils directly to pin its highlighting and cutting.
 */
package com.lorretec.eweixin.portalUI.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorretec.eweixin.portal.rtc.RtcRoute;
import com.lorretec.eweixin.portalUI.chat.KKChatMessageActivity;
import com.lorretec.eweixin.portalUI.contact.ShowPersonDetailActivity;
import com.lorretec.eweixin.portalUI.publicservice.KKPublicChatActivity;
import com.lorretec.eweixin.portalUI.search.utils.TextHigBrightUtils;
import com.selnotix.kkplus.AppHarness;
import com.selnotix.kkplus.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    private final AppHarness host = new AppHarness();

    @After
    public void tearDown() {
        host.stop();
    }

    private void search(String keyword, String expected) {
        host.type(R.id.search_input, keyword);
        // ChatData.until waits up to 10 s and then throws an AssertionError listing the shown
        // texts.
        ChatData.until(host, () -> host.findText(expected) != null, expected);
    }

    /** The highlighted range of the shown text, "" when none. */
    private String bright(String text) {
        // The cast assumes the shown text is Spanned. Only the first ForegroundColorSpan's range
        // is returned, and "" when there is none.
        CharSequence shown = ((TextView) host.findText(text)).getText();
        ForegroundColorSpan[] spans = ((Spanned) shown).getSpans(0, shown.length(), ForegroundColorSpan.class);
        return spans.length == 0 ? "" : shown.subSequence(((Spanned) shown).getSpanStart(spans[0]), ((Spanned) shown).getSpanEnd(spans[0])).toString();
    }

    private void back() {
        // Needs the search screen to be directly under the top screen, because it waits for
        // SearchActivity to come back.
        host.top().finish();
        host.waitFor(SearchActivity.class);
    }

    @Test
    public void theMainScreensSearchFindsPersonsAccountsAndMessagesEachInItsBlockAndOpensThem() {
        ChatData.login(host);
        host.click(R.id.main_search);
        assertNotNull(host.waitFor(SearchActivity.class));

        // Waiting on the "公众号" block header means the results are in before the message block is
        // checked.
        search("news", "公众号");
        assertNotNull(host.findText("聊天记录"));
        assertEquals("News", bright("Company News"));
        ChatData.tap(host, "Company News");
        assertNotNull(host.waitFor(KKPublicChatActivity.class));
        back();

        search("li", "Li Si");
        assertEquals("Li", bright("Li Si"));
        assertNotNull(host.findText("联系人"));
        // "li" matches no account, so the account block is absent, not just empty.
        assertNull(host.findText("公众号"));
        ChatData.tap(host, "Li Si");
        assertEquals(RtcRoute.LISI, host.waitFor(ShowPersonDetailActivity.class).getIntent().getIntExtra("userID", 0));
        back();
        // The row's chat button opens the chat with the person.
        host.click(R.id.hodgepodge_line);
        assertEquals("Li Si", host.waitFor(KKChatMessageActivity.class).getTitleName());
        back();

        // Only the server has this older message (the login synced the last one).
        search("friday", "…se on Friday");
        // The hit is cut to "…se on Friday", and "Friday" is highlighted even though the keyword
        // was lower case.
        assertEquals("Friday", bright("…se on Friday"));
        ChatData.tap(host, "Project Team");
        assertEquals("Project Team", host.waitFor(KKChatMessageActivity.class).getTitleName());
    }

    @Test
    public void anEmptySearchShowsTheLogOfOpenedSearchesAndNoHitShowsNoResults() {
        ChatData.login(host);
        host.click(R.id.main_search);
        host.waitFor(SearchActivity.class);
        // Before any search the log is hidden.
        assertFalse(host.find(R.id.search_log).isShown());

        search("zzz", "没有找到相关结果");
        assertNull(host.findText("联系人"));
        assertNull(host.findText("聊天记录"));
        search("li", "Li Si");
        ChatData.tap(host, "Li Si");
        back();
        // Chatting with a found person logs the person's name.
        host.click(R.id.hodgepodge_line);
        back();

        // Clearing the input empties the result list, hides the no-result view and shows the log.
        host.type(R.id.search_input, "");
        host.pump(100);
        assertEquals(0, ((ListView) host.find(R.id.search_result_list)).getCount());
        assertFalse(host.find(R.id.search_no_result).isShown());
        assertTrue(host.find(R.id.search_log).isShown());
        // The newer entry, "Li Si" from the chat, is listed before "li", which was logged when Li
        // Si was opened from the results.
        assertEquals(" | Li Si | li", texts(R.id.search_log_list));
        // Tapping a log entry puts it back into the input and searches again.
        ChatData.tap(host, "li");
        assertEquals("li", ((TextView) host.find(R.id.search_input)).getText().toString());
        ChatData.until(host, () -> host.findText("联系人") != null, "the search again");

        host.type(R.id.search_input, "");
        // Clearing the log while the input is empty hides the log.
        host.click(R.id.search_log_clear);
        assertFalse(host.find(R.id.search_log).isShown());
    }

    private String texts(int id) {
        StringBuilder sb = new StringBuilder();
        android.view.ViewGroup list = (android.view.ViewGroup) host.find(id);
        for (int i = 0; i < list.getChildCount(); i++) {
            // " | " goes before every child, so the result starts with " | ".
            sb.append(" | ").append(((TextView) list.getChildAt(i)).getText());
        }
        return sb.toString();
    }

    /** Without the web server the messages are searched in the local store; a kind with more hits than a block shows lists them all. */
    @Test
    public void withoutTheWebServerTheLocalStoreIsSearchedAndMoreListsEveryHit() {
        host.startServer().server.authoriseDevice(AppHarness.DEVICE);
        // Four groups, each holding one "plan i" message, give four message hits.
        for (int i = 1; i <= 4; i++) {
            host.server.messages().createGroup(6000 + i, "Team " + i, "zhangsan", "lisi");
            host.server.messages().send("lisi", 1, 6000 + i, 1, ChatData.text("plan " + i), "");
        }
        RtcRoute.login(host);
        host.click(R.id.main_search);
        host.waitFor(SearchActivity.class);

        // The upper-case "PLAN" still matches "plan", so matching ignores case.
        search("PLAN", "聊天记录");
        View more = host.find(R.id.search_unit_more);
        assertTrue(more.isShown());
        // With four hits the block shows three rows plus the "more" button.
        assertEquals(3, ((android.view.ViewGroup) host.find(R.id.search_unit_rows)).getChildCount());
        more.performClick();
        host.waitFor(SearchSingleTypeBaseActivity.class);
        // The single-kind list must show all four sessions.
        ChatData.until(host, () -> ((ListView) host.find(R.id.search_single_list)).getCount() == 4, "4 sessions");
        assertEquals("plan", bright("plan 1"));
    }

    @Test
    public void theKeywordIsHighlightedWhereverAndHoweverItIsWrittenAndAHitIsCutToShow() {
        android.content.Context context = host.app;
        // Case is ignored: "li" matches at 0 ("Li"), 6 ("li") and 15 ("Li"), while "Si" at 3 has
        // no "l" and no span.
        Spanned text = TextHigBrightUtils.getBrightText(context, "li", "Li Si lives in Lijiang");
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(3, spans.length);
        assertEquals(0, text.getSpanStart(spans[0]));
        assertEquals(6, text.getSpanStart(spans[1]));
        assertEquals(15, text.getSpanStart(spans[2]));
        assertEquals(context.getResources().getColor(R.color.skin_kk_main_color), spans[0].getForegroundColor());
        assertEquals(0, TextHigBrightUtils.getBrightText(context, "", "Li Si").getSpans(0, 5, Object.class).length);
        // An empty keyword gives no spans, and "lisi" does not match "Li Si", because the space is
        // not skipped.
        assertEquals(0, TextHigBrightUtils.getBrightText(context, "lisi", "Li Si").getSpans(0, 5, Object.class).length);

        // Friday starts at 11 in "Release on Friday"; the cut keeps the 6 characters before it
        // ("se on ") and prefixes "…". "On Friday" has only 3 characters before the hit, so it
        // stays whole, and a missing keyword leaves the text unchanged.
        assertEquals("…se on Friday", TextHigBrightUtils.cutpostropheSting("FRIDAY", "Release on Friday", 6));
        assertEquals("On Friday", TextHigBrightUtils.cutpostropheSting("friday", "On Friday", 6));
        assertEquals("Release", TextHigBrightUtils.cutpostropheSting("x", "Release", 6));
    }
}
