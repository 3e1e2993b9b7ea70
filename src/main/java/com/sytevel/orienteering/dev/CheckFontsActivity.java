/*
 * Developer screen that checks how FontTextView draws its icon glyphs. It writes every char in
 * FontTextView.SUPPORT_CHARS next to its hex code into one text view, followed by a line of plain
 * text for comparison.
 */
package com.sytevel.orienteering.dev;

import android.os.Bundle;

import com.sytevel.orienteering.R;
import com.sytevel.orienteering.widget.activity.BaseRxFragmentActivity;
import com.sytevel.orienteering.widget.text.FontTextView;

public class CheckFontsActivity extends BaseRxFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_check_fonts);

        FontTextView tvIcons = findViewById(R.id.tv_icons);

        StringBuilder stringBuilder = new StringBuilder();

        for (int i = 0; i < FontTextView.SUPPORT_CHARS.length; i++) {

            char ch = FontTextView.SUPPORT_CHARS[i];
            // Each entry is the char, a space and its code in lower-case hex, e.g. 'A' gives "A
            // 41, ".
            stringBuilder.append(ch + String.format(" %x, ", (int) ch));

            // A break follows indexes 0, 3, 6 and so on, so the first line holds one entry and
            // each later full line three (indexes 1 to 3, then 4 to 6).
            if (i % 3 == 0) {
                stringBuilder.append("\n");
            }
        }

        stringBuilder.append("\nnormal string");

        tvIcons.setText(stringBuilder.toString());
    }
}
