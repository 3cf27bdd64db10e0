/*
 * Drives an on-screen keyboard that is built from views already in a layout and that types into
 * one EditText. The constructor looks up four key layers (lower case, upper case, digits, symbols)
 * and the buttons in them by id, and writes a character onto each key. The letter and digit keys
 * can be shuffled with SecureRandom. A key press inserts the button's current label at the field's
 * cursor, and delete keys send a backspace event. Layer-switch buttons show one layer and hide the
 * other three. setEditText must be called before typed keys reach a field.
 */
package com.lorretec.eweixin.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.selnotix.kkplus.R;

import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class KeyboardUtil {

    /**
     * 小写键盘
     */
    public static final int MODE_CHAR_LOW = 1;
    /**
     * 大写键盘
     */
    public static final int MODE_CHAR_CAP = 2;
    /**
     * 数字键盘
     */
    public static final int MODE_DIGIT = 3;
    /**
     * 符号键盘
     */
    public static final int MODE_SYMBOL = 4;

    /**
     * 当前键盘模式
     */
    private int mode = MODE_CHAR_LOW;

    /**
     * 键盘View
     */
    private View keyboardView;

    /**
     * 所有字符（26个英文字母）
     */
    private String chars;

    /**
     * 所有数字（9个阿拉伯数字和0）
     */
    private String numbers;

    /**
     * 所有符号
     */
    private String symbols;

    /**
     * 是否随机
     */
    private boolean isKeyboardRandom;


    /**
     * 符号键盘View
     */
    private View symbolView;

    /**
     * 大写字母View
     */
    private View charCapView;

    /**
     * 小写字母View
     */
    private View charLowView;

    /**
     * 数字View
     */
    private View digitView;

    /**
     * 字母大写转小写
     */
    private Button cap_to_low;

    /**
     * 字母小写转大写
     */
    private Button low_to_cap;

    /**
     * 数字转字母
     */
    private Button digit_to_abc;

    /**
     * 大写字母转数字
     */
    private Button cap_char_to_digit;

    /**
     * 大写字母转符号
     */
    private Button cap_char_to_symbol;

    /**
     * 小写字母转数字
     */
    private Button low_char_to_digit;

    /**
     * 小写字母转符号
     */
    private Button low_char_to_symbol;

    /**
     * 数字转符号
     */
    private Button digit_to_symbol;

    /**
     * 符号转数字
     */
    private Button symbol_to_digit;
    /**
     * 符号转小写
     */
    private Button symbol_to_low;

    /**
     * 符号键盘按钮数组
     */
    private int[] symbolIds;

    /**
     * 数字键盘按钮数组
     */
    private int[] numIds;

    /**
     * 大写字符键盘按钮数组
     */
    private int[] capCharIds;

    /**
     * 小写字符键盘按钮数组
     */
    private int[] lowCharIds;

    /**
     * 删除按钮数组
     */
    private int[] deleteIds;

    /**
     * 其他按钮数组
     */
    private int[] otherIds;

    /**
     * 符号键盘按钮列表
     */
    private List<Button> symbolBtns;

    /**
     * 数字键盘按钮列表
     */
    private List<Button> numberBtns;

    /**
     * 大写字符键盘按钮列表
     */
    private List<Button> capCharBtns;

    /**
     * 小写字符键盘按钮列表
     */
    private List<Button> lowCharBtns;

    /**
     * 当前编辑框
     */
    private EditText ed;

    /**
     * 当前键盘所在的父根View
     */
    private View mRootView;


    /**
     * Uses the given view as the root for every id lookup, so all keyboard views must be inside it
     * or init fails when it casts or dereferences a missing view.
     */
    public KeyboardUtil(View mRootView, Context context) {
        this.mRootView = mRootView;
        init();
    }

    /**
     * Uses the window's decor view as the root, so the keyboard's ids are found anywhere in the
     * activity's window.
     */
    public KeyboardUtil(Activity activity, Context context) {
        mRootView = activity.getWindow().getDecorView();
        init();
    }

    /**
     * Sets up the key tables and then wires the views. The steps after the arrays run in a fixed
     * order: views and buttons are looked up before listeners, the visible layer and the key
     * labels are set from them, and the click handlers are attached last.
     */
    private void init() {
        mode = MODE_CHAR_LOW;
        // Each key list is matched to its id array by position. chars and the two letter arrays
        // all hold 26 entries, numbers and numIds hold 10, and symbols and symbolIds hold 28.
        // Changing one without the other throws in setKey.
        chars = "qwertyuiopasdfghjklzxcvbnm";
        numbers = "1234567890";
        symbols = "[]{}#%^*+=_\"|~<>€￡¥'-\\;()$&.";

        symbolBtns = new ArrayList<Button>();
        numberBtns = new ArrayList<Button>();
        capCharBtns = new ArrayList<Button>();
        lowCharBtns = new ArrayList<Button>();

        symbolIds = new int[]{R.id.symbol_row_one_1, R.id.symbol_row_one_2, R.id.symbol_row_one_3, R.id.symbol_row_one_4,
                R.id.symbol_row_one_5, R.id.symbol_row_one_6, R.id.symbol_row_one_7, R.id.symbol_row_one_8,
                R.id.symbol_row_one_9, R.id.symbol_row_one_A, R.id.symbol_row_two_1, R.id.symbol_row_two_2,
                R.id.symbol_row_two_3, R.id.symbol_row_two_4, R.id.symbol_row_two_5, R.id.symbol_row_two_6,
                R.id.symbol_row_two_7, R.id.symbol_row_two_8, R.id.symbol_row_two_9, R.id.symbol_row_two_A,
                R.id.symbol_row_three_1, R.id.symbol_row_three_2, R.id.symbol_row_three_3, R.id.symbol_row_three_4,
                R.id.symbol_row_three_5, R.id.symbol_row_three_6, R.id.symbol_row_three_7, R.id.symbol_row_three_8
        };

    numIds = new int[]{com.jrmf360.rplib.R.id.bt_line, com.jrmf360.rplib.R.id.select_complete_text, com.jrmf360.rplib.R.id.shadowLayer, com.jrmf360.rplib.R.id.info1,
                com.jrmf360.rplib.R.id.text_size_info, com.jrmf360.rplib.R.id.info2, com.jrmf360.rplib.R.id.text_size_info1, com.jrmf360.rplib.R.id.info3,
                com.jrmf360.rplib.R.id.text_size_info2, com.jrmf360.rplib.R.id.text_b};

    capCharIds = new int[]{com.jrmf360.rplib.R.id.discussingroup_save_contact, com.jrmf360.rplib.R.id.show_in_contacts, com.jrmf360.rplib.R.id.chatsearchlog_linearlayout, com.jrmf360.rplib.R.id.search_history,
                com.jrmf360.rplib.R.id.Local_search, com.jrmf360.rplib.R.id.group_exit, com.jrmf360.rplib.R.id.discuss_icon, com.jrmf360.rplib.R.id.group_name_title,
                com.jrmf360.rplib.R.id.scroll_layout, com.jrmf360.rplib.R.id.create_person_line, com.jrmf360.rplib.R.id.group_name_linearlayout, com.jrmf360.rplib.R.id.group_name_column,
                com.jrmf360.rplib.R.id.group_bulletin_linear, com.jrmf360.rplib.R.id.group_bulletin_column, com.jrmf360.rplib.R.id.group_bulletin, com.jrmf360.rplib.R.id.more,
                com.jrmf360.rplib.R.id.group_create_column, com.jrmf360.rplib.R.id.group_create, com.jrmf360.rplib.R.id.group_member_count_linearlayout, com.jrmf360.rplib.R.id.discuss_member_line,
                com.jrmf360.rplib.R.id.discuss_member, com.jrmf360.rplib.R.id.member_count, com.jrmf360.rplib.R.id.set_top_layout, com.jrmf360.rplib.R.id.message_report_layout,
                com.jrmf360.rplib.R.id.no_notice_layout, com.jrmf360.rplib.R.id.save_contact_layout};

    lowCharIds = new int[]{com.jrmf360.rplib.R.id.messageloadover, com.jrmf360.rplib.R.id.chat_session_listview, com.jrmf360.rplib.R.id.sendmessage_linearlayout, com.jrmf360.rplib.R.id.session_menu,
                com.jrmf360.rplib.R.id.session_btn, com.jrmf360.rplib.R.id.line1, com.jrmf360.rplib.R.id.change_type_space, com.jrmf360.rplib.R.id.change_type,
                com.jrmf360.rplib.R.id.send_to_msg, com.jrmf360.rplib.R.id.record_button, com.jrmf360.rplib.R.id.public_menu, com.jrmf360.rplib.R.id.menu_btn, com.jrmf360.rplib.R.id.menu1,
                com.jrmf360.rplib.R.id.menu_text1, com.jrmf360.rplib.R.id.submenu1, com.jrmf360.rplib.R.id.menu_line1, com.jrmf360.rplib.R.id.menu2, com.jrmf360.rplib.R.id.menu_text2,com.jrmf360.rplib.R.id.submenu2,
                com.jrmf360.rplib.R.id.face_btn,com.jrmf360.rplib.R.id.send_to,com.jrmf360.rplib.R.id.send_plus,com.jrmf360.rplib.R.id.send_image_layout,com.jrmf360.rplib.R.id.tools_gridview,
                com.jrmf360.rplib.R.id.face_main_layout,com.jrmf360.rplib.R.id.face_layout
        };

    deleteIds = new int[]{com.jrmf360.rplib.R.id.group_exit_layout, com.jrmf360.rplib.R.id.face_index, com.jrmf360.rplib.R.id.sidrbar,
                R.id.symbol_row_three_delete
        };

    otherIds = new int[]{com.jrmf360.rplib.R.id.message_report_control,com.jrmf360.rplib.R.id.list_layout,com.jrmf360.rplib.R.id.search_result_layout,com.jrmf360.rplib.R.id.ll,
                com.jrmf360.rplib.R.id.button_cancel,com.jrmf360.rplib.R.id.contact_list,com.jrmf360.rplib.R.id.no_result,com.jrmf360.rplib.R.id.progress_bar,R.id.symbol_row_four_2,com.jrmf360.rplib.R.id.dialog,com.jrmf360.rplib.R.id.text_s
        };

        // The container that showKeyboard, hideKeyboard, isVisibilty and getKeyboardHeight act on
        // as a whole.
        keyboardView = mRootView.findViewById(com.jrmf360.rplib.R.id.tv_support_banks);
        // initView must come before initListener and setMode, because both dereference the switch
        // buttons and layer views it assigns.
        initView();
        initButtons();
        initListener();
        // Starts on the lower-case layer, since init has just reset mode to MODE_CHAR_LOW.
        setMode(mode);
        // isKeyboardRandom is still false at this point, so the first labels are in fixed order. A
        // shuffle takes effect only on a later setKey.
        setKey();
        heardClick();
        deleteClick();
        otherClick();
    }

    /**
     * Reads the container's current laid-out height. Android returns 0 before the view has been
     * laid out.
     */
    public int getKeyboardHeight(){
        return keyboardView.getHeight();
    }

    private KeyboardListener keyboardListener;

    /**
     * Callbacks for the done button (onComple) and for showing and hiding the keyboard. Only one
     * listener is held at a time.
     */
    public interface KeyboardListener {

        public abstract void onComple();

        public abstract void onVisible();

        public abstract void onHide();
    }

    public void setKeyboardListener(KeyboardListener listener) {
        this.keyboardListener = listener;
    }

    /**
     * Notifies the listener before hiding. Because hideKeyboard also notifies, a done press
     * delivers onComple and then onHide.
     */
    private void compleClick(){
        if (keyboardListener != null) {
            keyboardListener.onComple();
        }
        hideKeyboard();
    }

    /**
     * Wires the extra keys to the same insert-label handler as the character keys. setKey never
     * writes to these buttons, so each one types whatever text its layout gives it.
     */
    private void otherClick() {
        for (int i = 0; i < otherIds.length; i++) {
            Button buttonClick = (Button) mRootView.findViewById(otherIds[i]);
            buttonClick(buttonClick);
        }
    }

    /**
     * Each of the four delete buttons sends a backspace to the field that is current when it is
     * clicked, not the one set at wiring time.
     */
    private void deleteClick() {
        for (int i = 0; i < deleteIds.length; i++) {
            Button buttonClick = (Button) mRootView.findViewById(deleteIds[i]);
            buttonClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDeleteClick(ed);
                }
            });
        }
    }

    /**
     * One header button only hides the keyboard, and the other completes input through
     * compleClick.
     */
    private void heardClick() {
        Button btHead = (Button) mRootView.findViewById(com.jrmf360.rplib.R.id.layout_step1);
        btHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
            }
        });

        Button compleHead = (Button) mRootView.findViewById(com.jrmf360.rplib.R.id.tv_tips);
        compleHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                compleClick();
            }
        });
    }

    /**
     * The label is read at click time, so when setKey relabels a button, what it types changes
     * without rebinding the listener.
     */
    private void buttonClick(Button button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                input(ed, ((Button) view).getText().toString());
            }
        });
    }

    /**
     * 初始化所有键盘按钮
     */
    private void initButtons() {
        // Each list is filled in its id array's order, so list index i is the button for id i,
        // which setKey relies on.
        for (int id : symbolIds) {
            Button button = ((Button) mRootView.findViewById(id));
            buttonClick(button);
            symbolBtns.add(button);
        }
        for (int id : numIds) {
            Button button = ((Button) mRootView.findViewById(id));
            buttonClick(button);
            numberBtns.add(button);
        }
        for (int id : capCharIds) {
            Button button = ((Button) mRootView.findViewById(id));
            buttonClick(button);
            capCharBtns.add(button);
        }
        for (int id : lowCharIds) {
            Button button = ((Button) mRootView.findViewById(id));
            buttonClick(button);
            lowCharBtns.add(button);
        }
    }

    /**
     * Sends only a key-down DEL event. The EditText handles it as a backspace, removing the
     * character before the cursor or the selected text.
     */
    private void onDeleteClick(EditText ed) {
        ed.dispatchKeyEvent(new KeyEvent(0L, 0L, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE));
    }

    /**
     * 插入字符串、数字、符号
     *
     * @param text
     */
    private void input(EditText ed, CharSequence text) {
        if (ed != null) {

            // Either value can be -1 when the field has no selection, and start can be greater
            // than end after a backward selection.
            int start = ed.getSelectionStart();
            int end = ed.getSelectionEnd();

            Editable editable = ed.getEditableText();

            int curIndex = Math.min(start, end);

            // Appends when there is no cursor or the cursor is at the end. For example, with "abc"
            // and the cursor at 3, 3 >= 3, so the text is appended. A selection from 1 to 2
            // instead replaces "b" with the typed text.
            if (curIndex < 0 || curIndex >= editable.length()) {
                editable.append(text);
            } else {
                editable = ed.getText();
                int min = Math.min(start, end);
                int max = Math.max(start, end);
                editable.replace(min, max, text);
            }
        }
    }

    /**
     * 设置键盘中的符号、数字、字符
     */
    private void setKey() {
        // Symbols are never shuffled. symbols[i] always goes to symbolIds[i].
        for (int id = 0; id < symbolIds.length; id++) {
            symbolBtns.get(id).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            symbolBtns.get(id).setText(symbols.charAt(id) + "");
        }

        // The list order decides which digit each button shows. Without random it is "1234567890",
        // so the first button shows 1.
        List<String> numList = getRandomNums();
        for (int id = 0; id < numIds.length; id++) {
            numberBtns.get(id).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            numberBtns.get(id).setText(numList.get(id) + "");
        }

        // One list feeds both letter layers, so both layers share positions. If the shuffle puts
        // "k" first, the first upper-case key shows K and the first lower-case key shows k.
        List<String> charList = getRandomChars();
        for (int id = 0; id < capCharIds.length; id++) {
            capCharBtns.get(id).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            capCharBtns.get(id).setText((charList.get(id)).toUpperCase() + "");
        }
        for (int id = 0; id < lowCharIds.length; id++) {
            lowCharBtns.get(id).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            lowCharBtns.get(id).setText(charList.get(id) + "");
        }
    }

    /**
     * 获取随机字符
     */
    private List<String> getRandomChars() {

        // Builds one single-letter string per entry of chars, in that string's order.
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < chars.length(); i++) {
            list.add(new StringBuilder(String.valueOf(chars.charAt(i))).toString());
        }

        if (isKeyboardRandom) {
            // A new SecureRandom is created on each call, so every relabel gives a fresh
            // permutation.
            Collections.shuffle(list, new SecureRandom());
        }

        return list;
    }


    /**
     * 获取随机数字
     */
    private List<String> getRandomNums() {
        // Same as getRandomChars, but for the ten digits.
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < numbers.length(); i++) {
            list.add(new StringBuilder(String.valueOf(numbers.charAt(i))).toString());
        }

        if (isKeyboardRandom) {
            Collections.shuffle(list, new SecureRandom());
        }
        return list;
    }

    /**
     * One shared listener serves all ten layer-switch buttons and tells them apart by reference.
     */
    private void initListener() {
        LayerButtonClickListener listener = new LayerButtonClickListener();
        cap_to_low.setOnClickListener(listener);
        low_to_cap.setOnClickListener(listener);
        digit_to_abc.setOnClickListener(listener);
        digit_to_symbol.setOnClickListener(listener);
        symbol_to_digit.setOnClickListener(listener);
        symbol_to_low.setOnClickListener(listener);
        cap_char_to_digit.setOnClickListener(listener);
        cap_char_to_symbol.setOnClickListener(listener);
        low_char_to_digit.setOnClickListener(listener);
        low_char_to_symbol.setOnClickListener(listener);
    }

    /**
     * 数字转字符、符号
     * 字符、符号转数字
     * 字符大小写转换
     * 字符与符号转换
     */
    public class LayerButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Compares the clicked view by identity with the stored buttons. For example,
            // symbol_to_low and digit_to_abc both go to the lower-case layer. A view that matches
            // none of the buttons changes nothing.
            if (v == cap_to_low) {
                setMode(MODE_CHAR_LOW);
            } else if (v == digit_to_abc) {
                setMode(MODE_CHAR_LOW);
            } else if (v == low_to_cap) {
                setMode(MODE_CHAR_CAP);
            } else if (v == cap_char_to_digit || v == low_char_to_digit) {
                setMode(MODE_DIGIT);
            } else if (v == cap_char_to_symbol || v == low_char_to_symbol) {
                setMode(MODE_SYMBOL);
            } else if (v == digit_to_symbol) {
                setMode(MODE_SYMBOL);
            } else if (v == symbol_to_digit) {
                setMode(MODE_DIGIT);
            } else if (v == symbol_to_low) {
                setMode(MODE_CHAR_LOW);
            }

        }
    }

    public void setEditText(EditText ed) {
        // Input-type changes run only when a different field is passed, so repeated calls with the
        // same field skip the reflection.
        if (this.ed == null || this.ed != ed) {
            this.ed = ed;
            setEditTextInputType(ed);
        }
    }

    private void setEditTextInputType(EditText ed) {
        // On API 10 and below, setting TYPE_NULL keeps the system soft keyboard from opening for
        // the field.
        if (Build.VERSION.SDK_INT <= 10) {
            ed.setInputType(InputType.TYPE_NULL);
        } else {
            try {
                Class<EditText> cls = EditText.class;
                Method setShowSoftInputOnFocus;
                // On newer APIs the public setShowSoftInputOnFocus(false) is found and called
                // through reflection. The field still takes focus and a cursor, but the system
                // keyboard stays closed.
                setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(ed, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Finds the four layer containers and the ten buttons that switch between them.
     */
    private void initView() {
        charCapView = mRootView.findViewById(com.jrmf360.rplib.R.id.tv_paytype_name);
        charLowView = mRootView.findViewById(com.jrmf360.rplib.R.id.tv_pswd_tips);
        digitView = mRootView.findViewById(com.jrmf360.rplib.R.id.btn_pay);
        symbolView = mRootView.findViewById(com.jrmf360.rplib.R.id.gpv_pswd);

        cap_to_low = (Button) mRootView.findViewById(com.jrmf360.rplib.R.id.group_members_count);
        low_to_cap = (Button) mRootView.findViewById(com.jrmf360.rplib.R.id.menu_line2);
        digit_to_abc = (Button) mRootView.findViewById(com.jrmf360.rplib.R.id.seekBar);
        digit_to_symbol = (Button) mRootView.findViewById(com.jrmf360.rplib.R.id.defaule_text);
        cap_char_to_digit = (Button) mRootView.findViewById(com.jrmf360.rplib.R.id.group_members);
        cap_char_to_symbol = (Button) mRootView.findViewById(com.jrmf360.rplib.R.id.owner_control);
        low_char_to_digit = (Button) mRootView.findViewById(com.jrmf360.rplib.R.id.menu3);
        low_char_to_symbol = (Button) mRootView.findViewById(com.jrmf360.rplib.R.id.menu_text3);
        symbol_to_digit = (Button) mRootView.findViewById(R.id.symbol_to_digit);
        symbol_to_low = (Button) mRootView.findViewById(R.id.symbol_to_low);
    }


    /**
     * Records the mode and applies it to the visible layer straight away. Callers can use it to
     * force a layer.
     */
    public void setMode(int mode) {
        this.mode = mode;
        updateLayerVisible(mode);
    }

    private void updateLayerVisible(int mode) {
        // Hides all four layers first, so that at most one is visible afterwards.
        charCapView.setVisibility(View.INVISIBLE);
        charLowView.setVisibility(View.INVISIBLE);
        digitView.setVisibility(View.INVISIBLE);
        symbolView.setVisibility(View.INVISIBLE);

        switch (mode) {
            case MODE_CHAR_CAP:
                charCapView.setVisibility(View.VISIBLE);
                break;

            case MODE_CHAR_LOW:
                charLowView.setVisibility(View.VISIBLE);
                break;

            case MODE_DIGIT:
                digitView.setVisibility(View.VISIBLE);
                break;

            case MODE_SYMBOL:
                symbolView.setVisibility(View.VISIBLE);
                break;

            // Any other mode value leaves all four layers invisible.
            default:
                break;
        }
    }


    /**
     * 显示键盘
     */
    public void showKeyboard() {
        // Relabels the keys only when going from hidden to shown, so with random enabled each
        // showing reshuffles, while a call on an already visible keyboard keeps the layout.
        int v = keyboardView.getVisibility();
        if (v == View.GONE || v == View.INVISIBLE) {
            setKey();
            keyboardView.setVisibility(View.VISIBLE);
        }

        // Fires onVisible on every call, even when the keyboard was already visible.
        if (keyboardListener!=null){
            keyboardListener.onVisible();
        }
    }

    /**
     * Returns true only for VISIBLE. INVISIBLE and GONE both count as hidden.
     */
    public boolean isVisibilty() {
        return keyboardView.getVisibility() == View.VISIBLE;
    }

    /**
     * 隐藏键盘
     */
    public void hideKeyboard() {
        int v = keyboardView.getVisibility();

        // onHide fires on every call, even when the keyboard is already hidden.
        if (keyboardListener!=null){
            keyboardListener.onHide();
        }

        if (v == View.VISIBLE) {
            // Uses GONE rather than INVISIBLE, so the container gives up its layout space.
            // showKeyboard treats both as hidden.
            keyboardView.setVisibility(View.GONE);
        }
    }



    /**
     * 设置键盘是否随机
     * @param flag
     */
    public void setKeyboardRandom(boolean flag) {
        // Takes effect at the next setKey, which runs when showKeyboard moves the keyboard from
        // hidden to shown.
        isKeyboardRandom = flag;
    }

    /**
     * 获取键盘是否随机
     */
    public boolean getKeyboardRandom() {
        return isKeyboardRandom;
    }
}
