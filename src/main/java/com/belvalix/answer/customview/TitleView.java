/*
 * Title bar that shows the coin balance stored by AccountManager. The page calls refreshCoin to
 * redraw it, and setCanUpdateCoin(false) makes refreshCoin leave the shown value as it is.
 */
package com.belvalix.answer.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.liquid.box.R;

import ddcg.AccountManager;

public class TitleView extends LinearLayout {
    private TextView cashTv;
    /**
     * Starts as true, so refreshCoin updates the text until a caller turns it off.
     */
    private boolean canUpdateCoin = true;

    public TitleView(Context context) {
        this(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.title_view, this, true);
        cashTv = findViewById(R.id.cash_tv);
    }

    public void setCanUpdateCoin(boolean canUpdateCoin) {
        this.canUpdateCoin = canUpdateCoin;
    }

    public void refreshCoin() {
        if (canUpdateCoin) {
            // The balance is read at call time, and this view does not listen for changes, so the
            // text stays as it is until refreshCoin runs again.
            cashTv.setText(String.valueOf(AccountManager.getInstance().getBalance()));
        }
    }
}
