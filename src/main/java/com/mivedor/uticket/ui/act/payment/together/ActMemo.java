/*
 * Lets the user edit a memo of up to 200 characters and hands the text back to the calling screen.
 * The memo comes in and goes out through the MEMO_EXTRA extra: the OK button returns the text with
 * RESULT_OK, and the back button returns RESULT_OK with no data. A text watcher trims longer input
 * and updates a character counter. finish is overridden so that every exit hides the keyboard.
 */
package com.mivedor.uticket.ui.act.payment.together;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mivedor.uticket.R;
import com.mivedor.uticket.ui.custom.MyTopTitle;

import app.common.KeyboardAwareLayout;
import app.common.PointFormatter;
import app.common.ScreenTracker;

public class ActMemo extends Activity {
    private TextView characterCountView;
    private EditText memoEditText;

    private void setupViews() {
        MyTopTitle header = (MyTopTitle) findViewById(R.id.header);
        header.setTitleName(getString(R.string.insert_memo));
        header.setLeftButton(R.drawable.t_back_new, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PointFormatter.hideKeyboard(ActMemo.this, memoEditText);
                // Because no intent is attached, the caller gets RESULT_OK without a memo and has
                // to keep its previous text.
                ActMemo.this.setResult(Activity.RESULT_OK);
                ActMemo.this.finish();
            }
        });
        header.setRightTextButton(getString(R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The named target class only labels the intent; setResult hands it to the screen
                // that started this one.
                Intent intent = new Intent(ActMemo.this, ActTogetherPayStep1.class);
                intent.putExtra(ActTogetherPayStep1.MEMO_EXTRA, memoEditText.getText().toString());
                ActMemo.this.setResult(Activity.RESULT_OK, intent);
                ActMemo.this.finish();
            }
        });
        EditText editText = (EditText) findViewById(R.id.etMemo);
        this.memoEditText = editText;
        editText.setText(getIntent().getStringExtra(ActTogetherPayStep1.MEMO_EXTRA));
        Display disp = getWindowManager().getDefaultDisplay();
        disp.getWidth();
        int screenHeight = disp.getHeight();
        // Sets the edit box to half the display height, so a 1920 px tall display gives 960 px.
        this.memoEditText.setHeight(screenHeight / 2);
        this.characterCountView = (TextView) findViewById(R.id.tvCharacterCount);
        setupKeyboardListeners();
        this.memoEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence p1, int p2, int p3, int p4) {
            }

            @Override
            public void onTextChanged(CharSequence p1, int p2, int p3, int p4) {
                try {
                    // Memo is limited to 200 characters
                    String inputText = p1.toString();
                    // Trimming calls setText, which runs this watcher again with exactly 200
                    // characters, so that second pass only updates the counter. Pasting text to
                    // make 230 characters keeps the first 200 and moves the cursor to the end.
                    if (inputText.length() > 200) {
                        inputText = inputText.substring(0, 200);
                        memoEditText.setText(inputText);
                        memoEditText.setSelection(inputText.length());
                    }
                    // The counter text comes from the memo_character_count format filled with the
                    // current length after any trimming.
                    characterCountView.setText(String.format(getString(R.string.memo_character_count), Integer.valueOf(inputText.length())));
                } catch (Exception e) {
                } catch (Throwable th) {
                    throw th;
                }
            }

            @Override
            public void afterTextChanged(Editable p1) {
            }
        });
    }

    /**
     * Adds a KeyboardAwareLayout that fills the screen (-1 is MATCH_PARENT) on top of the content
     * so it can report keyboard shown and hidden events.
     */
    private void setupKeyboardListeners() {
        KeyboardAwareLayout keyboardLayout = new KeyboardAwareLayout(this);
        addContentView(keyboardLayout, new FrameLayout.LayoutParams(-1, -1));
        keyboardLayout.setOnShownKeyboard(new KeyboardAwareLayout.OnKeyboardShownListener() {
            @Override
            public void onKeyboardShown() {
                if (memoEditText != null) {
                    memoEditText.isFocused();
                }
            }
        });
        keyboardLayout.setOnHiddenKeyboard(new KeyboardAwareLayout.OnKeyboardHiddenListener() {
            @Override
            public void onKeyboardHidden() {
                if (memoEditText != null) {
                    memoEditText.getText().length();
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    }
                }, 400L);
            }
        });
    }

    @Override
    public void finish() {
        // Hides the keyboard on every way out, including both header buttons, before the activity
        // closes.
        PointFormatter.hideKeyboard(this, memoEditText);
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memo);
        setupViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenTracker.trackScreen(this, R.string.screen_memo);
    }
}
